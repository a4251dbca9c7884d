/*
 * Shows a class's students as a letter-grouped, searchable list and opens a per-student screen
 * chosen by the caller. goUI starts the activity with the class id, class name and click type as
 * extras. onCreate builds the views and then requests the roster. The network callback fills
 * dataList in pinyin order and copies it into showList, which the adapter renders. Typing in the
 * search box rebuilds showList from dataList. Section headers and the side-bar jump both rely on
 * each item's one-character letters value, found by scanning showList.
 */
package com.renrinex.parent.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.model.StudentPinyinComparator
import com.renrinex.parent.list.model.StudentSortModel
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.quality.QualityArchivesListUI
import com.renrinex.parent.quality.QualityShowActivity
import com.renrinex.parent.view.sidebar.SideBar
import org.json.JSONObject
import org.xutils.x
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

class StudentSortListClickUI : BaseSortListUI() {

    companion object {
        /**
         * The click type later decides which screen a row opens, and the class id is sent with the
         * roster request.
         */
        fun goUI(mContext: Activity, classesId: String, classesName: String, clickType: String, requestCode: Int) {
            val intent = Intent(mContext, StudentSortListClickUI::class.java)
            intent.putExtra("ClassesId", classesId)
            intent.putExtra("ClassesName", classesName)
            intent.putExtra("ClickType", clickType)
            mContext.startActivityForResult(intent, requestCode)
        }
    }

    /*ClickType:
    Quality
    Archives 成长档案
    */

    private var baseAdapter: BaseAdapter<StudentSortModel>? = null

    /**
     * Current text of the search box. When it is empty every student matches, since contains("")
     * is true.
     */
    private var searchStr = ""

    /**
     * Holds the full roster in pinyin order, filled by the network response. showList is the
     * filtered copy of it that the adapter binds.
     */
    private val dataList = ArrayList<StudentSortModel>()
    internal val showList = ArrayList<StudentSortModel>()

    /**
     * 根据拼音来排列列表里面的数据类
     */
    private val studentPinyinComparator = StudentPinyinComparator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showUI()

        getStudentList()
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "选择学生"
        val topView = View.inflate(this, R.layout.ui_student_sort_list_top, null)
        findViewById<LinearLayout>(R.id.lin_top_view).addView(topView)
        topView.findViewById<EditText>(R.id.edit_student_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(p0: Editable?) {
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {
                // Each keystroke refilters at once. The adapter reads showList directly, so
                // updateDataList must notify it after every change.
                searchStr = p0.toString()
                updateDataList()
            }
        })

        // The letter header shows only on the first row of its group. With letters A, A, B, row 1
        // maps to section 65, whose first row is 0, so its header is hidden. Row 2 maps to 66,
        // first found at 2, so its header shows.
        baseAdapter = BaseAdapter(R.layout.item_student_sort, showList) { view, item, pos ->
            if (pos == getPositionForSection(getSectionForPosition(pos))) {
                view.findViewById<AppCompatTextView>(R.id.tv_student_flag).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.tv_student_flag).text = item.letters

            } else {
                view.findViewById<AppCompatTextView>(R.id.tv_student_flag).visibility = View.GONE
            }

            view.findViewById<AppCompatTextView>(R.id.tv_student_name).text = item.name

            // A row tap only ever navigates here, so the check mark is always hidden.
            view.findViewById<AppCompatImageView>(R.id.img_student_check).visibility = View.GONE

            view.findViewById<RelativeLayout>(R.id.rl_student).setOnClickListener {
                // ClickType is read at tap time, and an unknown or missing type makes the tap do
                // nothing. Both targets take student_id from the row's raw JSON.
                when (intent.getStringExtra("ClickType")) {
                    "Quality" -> {
                        QualityShowActivity.goUI(this, item.jsonInfo.getString("student_id"))
                    }
                    "Archives" -> {
                        QualityArchivesListUI.goUI(this, intent.getStringExtra("ClassesId"), item.jsonInfo.getString("student_id"), item.name, 1)
                    }
                    else -> {
                    }
                }
            }

            // Only the last row carries the total, so with 3 matching students the third row shows
            // 共3人.
            if (pos == showList.size - 1) {
                view.findViewById<AppCompatTextView>(R.id.tv_student_count).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.tv_student_count).text = "共" + showList.size + "人"
            } else {
                view.findViewById<AppCompatTextView>(R.id.tv_student_count).visibility = View.GONE
            }
        }

        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter = baseAdapter


        findViewById<SideBar>(R.id.sidebar_letter).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // 该字母首次出现的位置
                val position = getPositionForSection(s[0].toInt())
                // -1 means no shown student has that letter, so the list stays where it is.
                // Touching "C" looks up section 67.
                if (position != -1) {
                    findViewById<RecyclerView>(R.id.ryr_base_sort).layoutManager.scrollToPosition(position)
                }
            }

        })
    }

    private fun updateDataList() {
        // The view is notified once after the clear and again after the refill. Filtering keeps
        // dataList's pinyin order.
        showList.clear()
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()

        dataList.filter { it.name.contains(searchStr) }.forEach { showList.add(it) }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
    }

    internal fun getSectionForPosition(position: Int): Int {
        // The section is the character code of the row's letter, so 'B' gives 66. letters always
        // holds one character, because getStudentList sets it to a single letter or "#".
        return showList[position].letters[0].toInt()
    }

    internal fun getPositionForSection(section: Int): Int {
        // Scans showList in its current order and returns the first match. Uppercasing changes
        // nothing for stored values, which are already uppercase or "#".
        for (i in 0 until showList.size) {
            val sortStr = showList[i].letters
            val firstChar = sortStr.toUpperCase()
            if (firstChar[0].toInt() == section) {
                return i
            }
        }
        return -1
    }

    private fun getStudentList() {

        val sp = BaseSharedPreferences.getSharedPreferences(this)

        var url: String = ""
        val paramsMap = HashMap<String, String>()

        // Teachers query the teacher service. Any other or missing user type is handled as a
        // parent, which also sends the stored student id.
        when (sp.getString("_User_Type", "")) {
            "teacher" -> {
                url = BaseApplication.Teacher_App_Url
                paramsMap["service"] = "Teacher_Class.GetClassStudentList"
            }
            else -> {
                url = BaseApplication.Parent_App_Url
                paramsMap["service"] = "Information_Class.GetClassStudentList"
                paramsMap["student_number"] = sp.getString("_Student_Id", "")
            }
        }
        paramsMap["class_id"] = intent.getStringExtra("ClassesId")

        NetUtils.post(this, url, paramsMap, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {

                // These getters throw JSONException when info, student_list, id, name or
                // name_index is absent.
                val jsonData = JSONObject(mResult).getJSONObject("info")
                val classStudentData = jsonData.getJSONArray("student_list")
                for (i in 0 until classStudentData.length()) {
                    val jsonItem = classStudentData.getJSONObject(i)
                    val sortModel = StudentSortModel()
                    sortModel.id = jsonItem.getString("id")
                    sortModel.jsonInfo = jsonItem
                    sortModel.name = jsonItem.getString("name")
                    // 取拼音首字母
                    val pinyin = jsonItem.getString("name_index")
                    // An empty name_index gives "". Any initial outside A–Z, or none, is grouped
                    // under "#".
                    val sortString = pinyin.take(1).toUpperCase()
                    // A name_index of "zhang" gives "Z", while "3abc" gives "3" and falls to "#".
                    if (sortString.matches("[A-Z]".toRegex())) {
                        sortModel.letters = sortString.toUpperCase()
                    } else {
                        sortModel.letters = "#"
                    }
                    dataList.add(sortModel)
                }
                // The loop after the sort records each student's index in the sorted order.
                Collections.sort(dataList, studentPinyinComparator)

                for (i in 0 until dataList.size) {
                    dataList[i].position = i
                }

                // showList starts as the whole sorted roster, and the adapter shows it after the
                // next notify.
                showList.addAll(dataList)
                findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {

                // Shows the error text using the application context from xUtils.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }

        })

    }

}
