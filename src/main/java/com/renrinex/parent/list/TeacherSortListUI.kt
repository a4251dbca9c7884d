/*
 * An Android activity that lets the user pick staff members from a searchable list grouped by
 * first letter, then hands the picks back to the caller. The caller starts it through goUI with a
 * multi-select flag, ids to pre-check and a request type. onCreate builds the views in showUI,
 * then getTeacherList fetches the staff, sorts them into dataList and copies them into showList,
 * which the adapter draws. Typing in the search box refills showList from dataList. Check state
 * lives on the shared model objects, so it survives filtering; isOk refreshes the done button
 * after every change, and returnTeacherList packs the checked entries into the result.
 */
package com.renrinex.parent.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.info.SelectInfo
import com.renrinex.parent.list.model.TeacherSortModel
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.sidebar.SideBar

import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

class TeacherSortListUI : BaseSortListUI() {

    companion object {
        private const val Param_Multiple = "Multiple"
        private const val Param_IntentList = "IntentList"
        private const val Param_RequestType = "RequestType"

        /**
         * The result comes back to the caller's onActivityResult under requestCode. Ids in
         * intentList start out checked, and requestType picks which service is queried.
         */
        fun goUI(mContext: Activity, isMultiple: Boolean, intentList: ArrayList<String>, requestType: String, requestCode: Int) {
            val intent = Intent(mContext, TeacherSortListUI::class.java)
            intent.putExtra(Param_Multiple, isMultiple)
            intent.putExtra(Param_IntentList, intentList)
            intent.putExtra(Param_RequestType, requestType)
            mContext.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * Matched as a substring of each name; the initial empty text matches every row.
     */
    private var searchStr = ""
    private lateinit var baseAdapter: BaseAdapter<TeacherSortModel>
    private val intentList = ArrayList<String>()
    /**
     * Both lists hold the same model objects, so toggling a row through showList also changes the
     * entry in dataList.
     */
    private val dataList = ArrayList<TeacherSortModel>()
    /**
     * The adapter keeps this exact list instance, so it must be changed in place and never
     * reassigned.
     */
    val showList = ArrayList<TeacherSortModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        // showUI has to run first: it fills intentList and sets the adapter, and the network
        // callback reads both.
        super.onCreate(savedInstanceState)
        // 初始化界面
        showUI()
        // 加载列表数据
        getTeacherList()
    }

    /**
     * Tapping still refreshes the list and button in single mode, although btnMultiple then
     * changes no check state.
     */
    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        // 全选
        btnMultiple()
    }

    @Event(value = [R.id.tv_list_ok], type = View.OnClickListener::class)
    private fun onClickOk(view: View) {
        returnTeacherList()
    }

    /**
     * 返回选择的人员
     */
    private fun returnTeacherList() {
        // Reads dataList rather than showList, so picks hidden by the current search are still
        // returned.
        val infoList = dataList.filter { it.isCheck }
        val selectList = ArrayList<SelectInfo>()
        selectList.addAll(infoList.map { SelectInfo(it.jsonInfo.getString("id"), it.jsonInfo.getString("user_name")) })
        val idList = ArrayList<String>()
        idList.addAll(infoList.map { it.jsonInfo.getString("id") })
        val nameList = ArrayList<String>()
        nameList.addAll(infoList.map { it.jsonInfo.getString("user_name") })
        val intent = Intent()
        // The same selection list is put under two keys, followed by id and name lists in matching
        // order.
        intent.putExtra("SelectList", selectList)
        intent.putExtra("info", selectList)
        intent.putExtra("TeacherIdList", idList)
        intent.putExtra("TeacherNameList", nameList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * 界面
     */
    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "选择教职工"
        findViewById<AppCompatTextView>(R.id.tv_list_ok).visibility = View.VISIBLE
        // 已选中的id列表
        intentList.addAll(intent.getStringArrayListExtra(Param_IntentList))
        // In single mode the right label is blank, and btnMultiple ignores taps on it.
        if (intent.getBooleanExtra(Param_Multiple, false)) {
            findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "全选"
        } else {
            findViewById<AppCompatTextView>(R.id.tv_bar_right).text = ""
        }
        // 顶部视图
        val topView = View.inflate(this, R.layout.ui_teacher_sort_list_top, null)
        findViewById<LinearLayout>(R.id.lin_top_view).addView(topView)
        // 搜索框
        topView.findViewById<EditText>(R.id.edit_teacher_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            // Every keystroke filters again from the full dataList.
            override fun onTextChanged(s: CharSequence?, p1: Int, p2: Int, p3: Int) {
                searchStr = s.toString()
                // 更新列表
                updateDataList()
            }

        })
        // 列表适配器
        baseAdapter = BaseAdapter<TeacherSortModel>(R.layout.item_teacher_sort, showList) { holderView, itemInfo, showPosition ->
            // 首字母标题
            if (showPosition == getPositionForSection(getSectionForPosition(showPosition))) {
                holderView.findViewById<AppCompatTextView>(R.id.tv_teacher_flag).visibility = View.VISIBLE
                holderView.findViewById<AppCompatTextView>(R.id.tv_teacher_flag).text = itemInfo.letters
            } else {
                holderView.findViewById<AppCompatTextView>(R.id.tv_teacher_flag).visibility = View.GONE
            }
            // 老师名字
            holderView.findViewById<AppCompatTextView>(R.id.tv_teacher_name).text = itemInfo.name
            // 老师手机号
            holderView.findViewById<AppCompatTextView>(R.id.tv_teacher_tel).text = itemInfo.jsonInfo.getString("mobile")
            // 老师部门
            holderView.findViewById<AppCompatTextView>(R.id.tv_teacher_department).text = itemInfo.jsonInfo.getString("orgPosition")
            // 选中状态
            holderView.findViewById<AppCompatImageView>(R.id.img_student_check).setImageResource(if (itemInfo.isCheck) {
                R.mipmap.icon_checkbox_checked
            } else {
                R.mipmap.icon_checkbox_unchecked
            })
            // showPosition indexes the filtered showList, not dataList.
            holderView.setOnClickListener {
                checkStudent(showPosition)
            }
            // 老师人数
            if (showPosition == showList.size - 1) {
                holderView.findViewById<AppCompatTextView>(R.id.tv_student_count).visibility = View.VISIBLE
                holderView.findViewById<AppCompatTextView>(R.id.tv_student_count).text = "共" + showList.size + "人"
            } else {
                holderView.findViewById<AppCompatTextView>(R.id.tv_student_count).visibility = View.GONE
            }
        }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter = baseAdapter
        findViewById<SideBar>(R.id.sidebar_letter).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // Uses the letter's character code; -1 means no visible row starts with that
                // letter, so the list does not scroll.
                val position = getPositionForSection(s[0].toInt())
                if (position != -1) {
                    findViewById<RecyclerView>(R.id.ryr_base_sort).layoutManager.scrollToPosition(position)
                }
            }

        })
    }


    private fun updateDataList() {
        showList.clear()
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
        // The match is case-sensitive and keeps the sorted order of dataList.
        showList.addAll(dataList.filter { it.name.contains(searchStr) })
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
    }

    internal fun getSectionForPosition(position: Int): Int {
        // Returns a character code, e.g. "B" gives 66 and "#" gives 35.
        return showList[position].letters[0].toInt()
    }

    internal fun getPositionForSection(section: Int): Int {
        for (i in 0 until showList.size) {
            val sortStr = showList[i].letters
            // Letters are already uppercase or "#", so upper-casing does not change the match.
            val firstChar = sortStr.toUpperCase()[0]
            if (firstChar.toInt() == section) {
                return i
            }
        }
        return -1
    }


    /**
     * 获取教职工名单
     */
    private fun getTeacherList() {
        val postParam = HashMap<String, String>()
        // For notify, sms and meeting, the request type is also posted as "type"; every other
        // value falls back to the address-book service.
        when (intent.getStringExtra(Param_RequestType)) {
            "notify", "sms", "meeting" -> {
                postParam["service"] = "Approve_Approve.GetMyOrgTeachers"
                postParam["type"] = intent.getStringExtra(Param_RequestType)
            }
            else -> {
                postParam["service"] = "Information_TeacherService.GetAddressBook"
            }
        }
        NetUtils.post(this, BaseApplication.Teacher_App_Url, postParam, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val jsonObject = JSONObject(mResult)
                // The array key depends on the same request type: "items" for the org-teacher
                // service, "book_list" otherwise. A missing key throws out of onSuccess.
                val info = jsonObject.getJSONObject("info")
                val teacherList = when (intent.getStringExtra(Param_RequestType)) {
                    "notify", "sms", "meeting" -> {
                        info.getJSONArray("items")
                    }
                    else -> {
                        info.getJSONArray("book_list")
                    }
                }
                for (i in 0 until teacherList.length()) {
                    val itemInfo = teacherList.getJSONObject(i)
                    val sortModel = TeacherSortModel()
                    // id
                    sortModel.id = itemInfo.getString("id")
                    // 是否被选择
                    sortModel.isCheck = false
                    // An item is checked if its id appears anywhere in intentList; duplicate ids
                    // have no extra effect.
                    for (intentId in intentList) {
                        if (intentId == sortModel.id) {
                            sortModel.isCheck = true
                        }
                    }
                    // jsonInfo
                    sortModel.jsonInfo = itemInfo
                    // 教职工姓名
                    sortModel.name = itemInfo.getString("user_name")
                    // 教职工姓名拆分后的首字母
                    val firstLetters = itemInfo.getString("user_name_index")
                    // 取首字母
                    val firstLetter = firstLetters.take(1).toUpperCase()
                    // 正则表达式，判断首字母是否是英文字母
                    val sortString = Regex("[A-Z]").matches(firstLetter)
                    if (sortString) {
                        // 设置首字母
                        sortModel.letters = firstLetter.toUpperCase()
                    } else {
                        // 设置首字母
                        sortModel.letters = "#"
                    }

                    dataList.add(sortModel)
                }
                // 按首字母排序，"#"排在最后
                dataList.sortWith(Comparator { o1, o2 ->
                    if (o1.letters == o2.letters) {
                        0
                    } else if (o1.letters == "#") {
                        1
                    } else if (o2.letters == "#") {
                        -1
                    } else {
                        o1.letters.compareTo(o2.letters)
                    }
                })
                // 重置position
                for (i in 0 until dataList.size) {
                    // position records each item's index in the sorted dataList.
                    dataList[i].position = i
                }
                // Appends without clearing showList and ignores any search text already typed.
                showList.addAll(dataList)
                // 更新列表
                findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
                isOk()
            }

            override fun onError(mErrorStr: String) {
                // Uses the application context, so the toast does not depend on this activity.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }

        })
    }


    /**
     * In multi mode the row toggles. In single mode every entry in dataList is cleared, hidden
     * ones included, and the tapped row is then checked, so tapping an already checked row leaves
     * it checked.
     */
    internal fun checkStudent(showPosition: Int) {
        if (intent.getBooleanExtra(Param_Multiple, false)) {
            // 多选状态
            // 更新选中状态
            showList[showPosition].isCheck = !showList[showPosition].isCheck
        } else {
            // 单选状态
            // 清空之前选择
            for (sortModel in dataList) {
                sortModel.isCheck = false
            }
            // 更新选中状态
            showList[showPosition].isCheck = true
        }

        // 更新列表
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
        isOk()
    }


    /**
     * 右上角标题，全选/取消
     */
    private fun btnMultiple() {
        // 更新选中状态
        if (intent.getBooleanExtra(Param_Multiple, false)) {
            for (sortModel in dataList) {
                // The label is read before it flips. "全选" checks every entry in dataList, even
                // rows hidden by the search, and any other label unchecks them all.
                sortModel.isCheck = findViewById<AppCompatTextView>(R.id.tv_bar_right).text == "全选"
            }
            findViewById<AppCompatTextView>(R.id.tv_bar_right).text = if (findViewById<AppCompatTextView>(R.id.tv_bar_right).text == "全选") {
                "取消"
            } else {
                "全选"
            }
        }
        // 更新列表
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
        isOk()
    }

    /**
     * The button starts gray and turns blue as soon as one checked entry is found, and the early
     * return stops the scan there. With nothing checked it stays gray and reads "完成(已选0人)".
     */
    private fun isOk() {
        findViewById<AppCompatTextView>(R.id.tv_list_ok).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_gray))
        findViewById<AppCompatTextView>(R.id.tv_list_ok).text = "完成(已选" + dataList.filter { it.isCheck }.size + "人)"
        dataList.forEach {
            if (it.isCheck) {
                findViewById<AppCompatTextView>(R.id.tv_list_ok).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_blue))
                return
            }
        }
    }

}
