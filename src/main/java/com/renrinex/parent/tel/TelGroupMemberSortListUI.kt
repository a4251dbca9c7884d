/*
 * Shows the members of one phone group, named by the group id passed in the intent, as a list
 * grouped by letter. The list can be filtered by name, scrolled with a side letter bar, tapped to
 * open the dialer, long-pressed to delete a member, and extended by picking teachers in another
 * screen. getMemberList fills dataList, sorted and tagged with section letters, then copies it
 * into showList; the adapter renders showList, so filtering and deletions change that list and
 * then notify the adapter. Any add or delete the server confirms sets needUpdate, so pressing back
 * returns RESULT_OK to the caller.
 */
package com.renrinex.parent.tel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseSortListUI
import com.renrinex.parent.list.TeacherSortListUI
import com.renrinex.parent.list.model.TeacherPinyinComparator
import com.renrinex.parent.list.model.TeacherSortModel
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.sidebar.SideBar

import java.util.Collections

import kotlinx.android.synthetic.main.dialog_group_member_delete.view.*
import kotlinx.android.synthetic.main.item_tel_member.view.*
import kotlinx.android.synthetic.main.ui_teacher_sort_list_top.view.*

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

class TelGroupMemberSortListUI : BaseSortListUI() {

    /**
     * Assigned in showUI, which onCreate runs before getMemberList starts the network request
     * whose callback refreshes this adapter.
     */
    private lateinit var baseAdapter: BaseAdapter<TeacherSortModel>

    /**
     * Current search text; the empty default matches every name, because contains("") is always
     * true.
     */
    private var searchStr: String = ""
    /**
     * Set only after the server confirms an add or a delete; onBackPressed reads it to decide
     * whether to report RESULT_OK.
     */
    private var needUpdate: Boolean = false
    /**
     * Full sorted member list from the last fetch; showList below is the filtered subset that is
     * displayed.
     */
    private var dataList: ArrayList<TeacherSortModel> = arrayListOf()
    /**
     * Kept as one instance and changed in place, because this is the list handed to the adapter in
     * showUI.
     */
    private var showList: ArrayList<TeacherSortModel> = arrayListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        getMemberList()
    }

    /**
     * Orders dataList after each fetch; the section headers rely on rows with the same letter
     * being next to each other.
     */
    private val teacherPinyinComparator = TeacherPinyinComparator()

    /**
     * Collects the ids of all current members from dataList, not from the filtered list, and opens
     * the teacher picker with request code 2 so that onActivityResult handles the picked ids.
     */
    @Event(value = [R.id.middle_bar_layout], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        val selectList = arrayListOf<String>()
        for (teacher in dataList) {
            selectList.add(teacher.id)
        }
        TeacherSortListUI.goUI(this, true, selectList, "", 2)
    }

    override fun onBackPressed() {
        // With changes, the screen sets RESULT_OK and finishes itself; otherwise it falls back to
        // the default back behaviour.
        when {
            needUpdate -> {
                setResult(Activity.RESULT_OK)
                finish()
            }
            !needUpdate -> super.onBackPressed()
        }
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = intent.getStringExtra("GroupName")
        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "添加成员"

        val topView = View.inflate(this, R.layout.ui_teacher_sort_list_top, null)
        findViewById<LinearLayout>(R.id.lin_top_view).addView(topView)
        // Every keystroke stores the text and rebuilds showList through updateDataList.
        topView.edit_teacher_search.addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                searchStr = p0.toString()
                updateDataList()
            }

            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }
        })
        baseAdapter = BaseAdapter(R.layout.item_tel_member, showList) { itemView, teacherSortModel, index ->
            if (index == getPositionForSection(getSectionForPosition(index))) {
                itemView.tv_member_flag.visibility = View.VISIBLE
                itemView.tv_member_flag.text = teacherSortModel.letters
            } else {
                itemView.tv_member_flag.visibility = View.GONE
            }

            itemView.tv_member_name.text = teacherSortModel.name
            itemView.tv_member_tel.text = teacherSortModel.jsonInfo.getString("mobile")

            // The last row carries a footer with the size of the filtered list, for example 共3人
            // for three shown members.
            if (index == showList.size - 1) {
                itemView.tv_member_count.visibility = View.VISIBLE
                itemView.tv_member_count.text = "共" + showList.size + "人"
            } else {
                itemView.tv_member_count.visibility = View.GONE
            }

            itemView.setOnLongClickListener {
                dialogMemberDelete(teacherSortModel)
                return@setOnLongClickListener true
            }

            itemView.setOnClickListener {
                //拨打电话  android.intent.action.DIAL是跳转到拨号界面，数据会填充到拨号界面
                val intent = Intent(Intent.ACTION_DIAL)
                // The number is read back from the row's text view, which was filled from the
                // member's "mobile" field.
                intent.data = Uri.parse("tel:" + itemView.tv_member_tel.text.toString())
                startActivity(intent)
            }
        }

        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter = this@TelGroupMemberSortListUI.baseAdapter

        findViewById<SideBar>(R.id.sidebar_letter).setOnTouchingLetterChangedListener {
            // it[0].toInt() is the character code of the letter the user touched, for example 66
            // for "B". Rows are tagged with uppercase letters or "#", so the codes match what
            // getPositionForSection compares.
            val position = getPositionForSection(it[0].toInt())
            // -1 means no shown member has that letter, so the list does not move.
            if (position != -1) {
                findViewById<RecyclerView>(R.id.ryr_base_sort).layoutManager.scrollToPosition(position)
            }
        }
    }

    /**
     * Asks for confirmation before deleting. Touches outside the dialog do not close it, and only
     * the OK button calls deleteMember.
     */
    internal fun dialogMemberDelete(teacherSortModel: TeacherSortModel) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_group_member_delete, null)
        val mDialog = DialogUtil.getCenterDialog(this, view)
        view.tv_member_title.text = teacherSortModel.name
        view.tv_member_no.setOnClickListener {
            mDialog.dismiss()
        }
        view.tv_member_ok.setOnClickListener {
            mDialog.dismiss()
            deleteMember(teacherSortModel)
        }
        mDialog.setCanceledOnTouchOutside(false)
        mDialog.show()
    }

    /**
     * Posts DelGroupUser for this group and teacher. On success it removes the member from both
     * lists locally instead of fetching the list again. If the reply cannot be parsed or has no
     * "msg", the exception is printed and the lists stay unchanged. onFinish closes the progress
     * dialog in every case.
     */
    private fun deleteMember(teacherSortModel: TeacherSortModel) {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val map = hashMapOf<String, String>()
        map["service"] = "Information_UserMobileGroup.DelGroupUser"
        map["group_id"] = intent.getStringExtra("GroupId")
        map["teacher_id"] = teacherSortModel.id
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val resultObj = JSONObject(mResult)
                    Toast.makeText(x.app(), resultObj.getString("msg"), Toast.LENGTH_SHORT).show()
                    showList.remove(teacherSortModel)
                    dataList.remove(teacherSortModel)
                    needUpdate = true
                    findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }

        })
    }

    /**
     * Rebuilds showList as the members whose name contains searchStr, a case-sensitive substring
     * match. The filter keeps dataList order, so the letter sections stay together.
     */
    private fun updateDataList() {
        showList.clear()
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
        dataList.filterTo(showList) {
            it.name.contains(searchStr)
        }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
    }

    /**
     * Returns the character code of the row's letter, for example "B" gives 66 and "#" gives 35.
     */
    internal fun getSectionForPosition(position: Int): Int {
        return showList[position].letters[0].toInt()
    }

    /**
     * Linear scan that returns the first row whose letter has this code, or -1 when there is none.
     */
    internal fun getPositionForSection(section: Int): Int {
        for (i in 0 until showList.size) {
            val sortStr = showList[i].letters
            val firstChar = sortStr.toUpperCase()[0]
            if (firstChar.toInt() == section) {
                return i
            }
        }

        return -1
    }

    private fun getMemberList() {
        val map = hashMapOf<String, String>()
        map["service"] = "Information_UserMobileGroup.GetGroupUsers"
        map["group_id"] = intent.getStringExtra("GroupId")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onFinish() {
            }

            // Both lists are cleared first, so a reload after addGroupMember replaces the old
            // content rather than adding to it.
            override fun onSuccess(mResult: String) {
                dataList.clear()
                showList.clear()
                val resultObject = JSONObject(mResult)
                val itemArray = resultObject.getJSONObject("info").getJSONArray("items")
                for (i in 0 until itemArray.length()) {
                    val itemObject = itemArray.getJSONObject(i)
                    val teacherSortModel = TeacherSortModel()
                    teacherSortModel.id = itemObject.getString("id")
                    teacherSortModel.jsonInfo = itemObject
                    teacherSortModel.name = itemObject.getString("user_name")

                    val sortStr = itemObject.getString("user_name_index")
                    // The section letter comes from the first character of user_name_index, not
                    // from the name. For example "zhang" gives "Z", while "1abc" or an empty index
                    // gives "#", because take(1) of an empty string does not match [A-Z].
                    val firstChar = sortStr.take(1).toUpperCase()
                    if (firstChar.matches(Regex("[A-Z]"))) {
                        teacherSortModel.letters = firstChar.toUpperCase()
                    } else {
                        teacherSortModel.letters = "#"
                    }

                    dataList.add(teacherSortModel)
                }

                // 根据a-z进行排序源数据
                Collections.sort(dataList, teacherPinyinComparator)
                // After sorting, each model records its index in the full list.
                for (i in dataList.indices) {
                    dataList[i].position = i
                }
                // showList receives every fetched member, whatever the current search text is.
                showList.addAll(dataList)
                findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Code 1: on RESULT_OK, starts a refresh of the TwinklingRefreshLayout.
            1 -> {
                if (resultCode != Activity.RESULT_OK) return
                findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
            }
            2 -> {
                if (resultCode != Activity.RESULT_OK) return
                // With RESULT_OK, data is asserted to be non-null; the picker's ids come in the
                // "TeacherIdList" extra.
                val idList = data!!.getStringArrayListExtra("TeacherIdList")

                // 本次选中的全部Teacher
                val allTeacherList = arrayListOf<String>()

                // Converting to a set drops repeated ids, for example [a, b, a] becomes a, b; the
                // later distinct() then finds nothing more to remove.
                val idSet = idList.toSet()
                for (id in idSet) {
                    allTeacherList.add(id)
                }

                val newTeacherList = arrayListOf<String>()
                newTeacherList.addAll(allTeacherList)
                val oldTeacherList = arrayListOf<String>()
                oldTeacherList.addAll(newTeacherList.distinct())

                // 拼接Teacher id
                val teacherIdsStr = StringBuffer()
                // Joins the ids with commas and drops the trailing comma, so a and b become "a,b";
                // an empty selection sends an empty string.
                for (i in oldTeacherList.indices) {
                    teacherIdsStr.append(oldTeacherList[i] + ",")
                }
                if (oldTeacherList.size > 0)
                    teacherIdsStr.deleteCharAt(teacherIdsStr.length - 1)

                addGroupMember(teacherIdsStr.toString())
            }
        }
    }

    /**
     * Posts AddGroup with the group id, the group name and the joined ids. On success it sets
     * needUpdate and fetches the member list again to show the result; the progress dialog closes
     * in onFinish.
     */
    private fun addGroupMember(memberIds: String) {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val map = hashMapOf<String, String>()
        map["service"] = "Information_UserMobileGroup.AddGroup"
        map["group_id"] = intent.getStringExtra("GroupId")
        map["group_name"] = intent.getStringExtra("GroupName")
        map["group_user_ids"] = memberIds
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val resultObj = JSONObject(mResult)
                    Toast.makeText(x.app(), resultObj.getString("msg"), Toast.LENGTH_SHORT).show()
                    needUpdate = true
                    getMemberList()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }

        })
    }

    companion object {
        /**
         * Opens this screen for a result, passing the "GroupId" and "GroupName" extras that its
         * requests and title read; the caller gets RESULT_OK only when members were changed.
         */
        fun goUI(baseActivity: Activity, groupId: String, groupName: String, requestCode: Int) {
            val intent = Intent(baseActivity, TelGroupMemberSortListUI::class.java)
            intent.putExtra("GroupId", groupId)
            intent.putExtra("GroupName", groupName)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }
}
