/*
 * Shows the students of one class as a searchable, letter-grouped list, lets the user check one or
 * several, and returns the checked ids and names to the calling activity. goUI starts the screen
 * with the class id and a multiple-choice flag, onCreate builds the views and then requests the
 * students, and the network callback fills a sorted master list and copies it into the displayed
 * list. The search box refilters the displayed list from the master list on each change. Both
 * lists hold the same model objects, so check state set through the displayed list survives
 * filtering and is what the OK button collects.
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
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.model.StudentPinyinComparator
import com.renrinex.parent.list.model.StudentSortModel
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.sidebar.SideBar

import java.util.Collections

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

class StudentSortListUI : BaseSortListUI() {

    companion object {
        /**
         * Starts the screen for a result; the extra keys written here are the ones read back
         * through intent in showUI, getStudentList, checkStudent and btnMultiple.
         */
        fun goUI(mContext: Activity,
                 classesId: String, classesName: String,
                 isMultiple: Boolean,
                 requestCode: Int) {
            val intent = Intent(mContext, StudentSortListUI::class.java)
            intent.putExtra("ClassesId", classesId)
            intent.putExtra("ClassesName", classesName)
            intent.putExtra("Multiple", isMultiple)
            mContext.startActivityForResult(intent, requestCode)
        }
    }

    private var baseAdapter: BaseAdapter<StudentSortModel>? = null
    /**
     * Substring the displayed names must contain; while it is empty every name matches.
     */
    private var searchStr = ""
    /**
     * Every loaded student in sorted order; check state is cleared, counted and returned from this
     * list, so hidden students still count.
     */
    private val dataList = ArrayList<StudentSortModel>()
    /**
     * Filtered subset of dataList that the adapter displays; positions given to click handlers and
     * section lookups index into this list, not dataList.
     */
    val showList = ArrayList<StudentSortModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI must run first because the network callback notifies the adapter that showUI
        // attaches to the RecyclerView.
        showUI()
        getStudentList()
    }


    @Event(type = View.OnClickListener::class, value = [R.id.tv_bar_right])
    private fun onClickRight(view: View) {
        btnMultiple()
    }

    @Event(type = View.OnClickListener::class, value = [R.id.tv_list_ok])
    private fun onClickOk(view: View) {
        returnStudentList()
    }

    /**
     * 回传数据
     */
    private fun returnStudentList() {
        val studentIdList = ArrayList<String>()
        val studentNameList = ArrayList<String>()
        // Walks dataList rather than showList so checked students hidden by the current search are
        // still returned.
        for (studentSortModel in dataList) {
            if (studentSortModel.isCheck) {
                val jsonObject = studentSortModel.jsonInfo
                try {
                    studentIdList.add(jsonObject.getString("id"))
                    studentNameList.add(jsonObject.getString("name"))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
        // With nothing checked the screen is left without calling setResult.
        if (studentIdList.size == 0) {
            onBackPressed()
            return
        }
        val intent = Intent()
        // When every loaded student is checked, a single id "0" named "全班" replaces the lists,
        // e.g. 30 of 30 checked returns ["0"] and ["全班"].
        if (studentIdList.size == dataList.size) {
            studentIdList.clear()
            studentIdList.add("0")
            studentNameList.clear()
            studentNameList.add("全班")
        }
        intent.putExtra("StudentIdList", studentIdList)
        intent.putExtra("StudentNameList", studentNameList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    private fun showUI() {
        val tvBarTitle = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        tvBarTitle.text = "选择学生"
        val tvSure = findViewById<AppCompatTextView>(R.id.tv_list_ok)
        tvSure.visibility = View.VISIBLE
        // In multiple mode the right button shows "全选", the exact text btnMultiple compares
        // against; single mode leaves it blank.
        if (intent.getBooleanExtra("Multiple", false)) {
            val tvBarRight = findViewById<AppCompatTextView>(R.id.tv_bar_right)
            tvBarRight.text = "全选"
        } else {
            val tvBarRight = findViewById<AppCompatTextView>(R.id.tv_bar_right)
            tvBarRight.text = ""
        }


        val topView = View.inflate(this, R.layout.ui_student_sort_list_top, null)
        findViewById<LinearLayout>(R.id.lin_top_view).addView(topView)
        val searchEdittext = topView.findViewById<EditText>(R.id.edit_student_search)
        searchEdittext.addTextChangedListener(object : TextWatcher {


            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {

            }

            // Every text change rebuilds showList from dataList through updateDataList.
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {
                searchStr = charSequence.toString()
                updateDataList()
            }

            override fun afterTextChanged(editable: Editable?) {

            }
        })

        // Binds one row of showList; the letter header is shown only on the first row of its
        // section, e.g. with letters A, A, B row 1 finds section start 0 and hides it, while row 2
        // finds 2 and shows "B".
        baseAdapter = BaseAdapter(R.layout.item_student_sort, showList, { holder, item, i ->
            val current = i
            val section = getSectionForPosition(i)
            val nextSection = getPositionForSection(section)
            if (current == nextSection) {
                val tvStudentFlag = holder.findViewById<AppCompatTextView>(R.id.tv_student_flag)
                tvStudentFlag.visibility = View.VISIBLE
                val findViewById = holder.findViewById<AppCompatTextView>(R.id.tv_student_flag)
                findViewById.text = item.letters
            } else {
                val tvStudentFlag = holder.findViewById<AppCompatTextView>(R.id.tv_student_flag)
                tvStudentFlag.visibility = View.GONE
            }
            val tvStudentName = holder.findViewById<AppCompatTextView>(R.id.tv_student_name)
            tvStudentName.text = item.name
            val imgStudentCheck = holder.findViewById<AppCompatImageView>(R.id.img_student_check)
            imgStudentCheck.setImageResource(if (item.isCheck) R.mipmap.icon_checkbox_checked else R.mipmap.icon_checkbox_unchecked)
            // The click passes the showList position, which checkStudent uses to index showList.
            holder.setOnClickListener(View.OnClickListener { checkStudent(i) })
            // Only the last row shows the count, and it counts showList, so it reflects the
            // current filter.
            if (i == showList.size - 1) {
                val tvStudentCount = holder.findViewById<AppCompatTextView>(R.id.tv_student_count)
                tvStudentCount.visibility = View.VISIBLE
                tvStudentCount.text = "共" + showList.size + "人"
            } else {
                val tvStudentCount = holder.findViewById<AppCompatTextView>(R.id.tv_student_count)
                tvStudentCount.visibility = View.GONE
            }
        })
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter = baseAdapter
        findViewById<SideBar>(R.id.sidebar_letter).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                //该字母首次出现的位置
                val position = getPositionForSection(s[0].toInt())
                if (position != -1) {
                    findViewById<RecyclerView>(R.id.ryr_base_sort).layoutManager.scrollToPosition(position)
                }
            }
        })
    }

    /**
     * 更新显示数据
     */
    private fun updateDataList() {
        showList.clear()
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
        for (studentSortModel in dataList) {
            val name = studentSortModel.name
            // The match is case-sensitive and keeps dataList order, so the filtered list stays
            // sorted.
            if (name.contains(searchStr)) {
                showList.add(studentSortModel)
            }
        }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
    }

    /**
     * Returns the character code of the row's first letter, e.g. "B" gives 66; letters holds an
     * upper-case letter or "#" as set in onSuccess.
     */
    fun getSectionForPosition(position: Int): Int {
        return showList[position].letters[0].toInt()
    }

    /**
     * Linear scan returning the first displayed row whose letter code equals the section; because
     * showList is sorted, that row starts its group.
     */
    fun getPositionForSection(section: Int): Int {
        for (i in showList.indices) {
            val sortStr = showList[i].letters.toUpperCase()
            val firstChar = sortStr[0].toInt()
            if (firstChar == section) {
                return i
            }
        }
        return -1
    }

    /**
     * 获取班级学生信息
     */
    private fun getStudentList() {
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        val map = HashMap<String, String>()
        var url: String
        // Teachers and other users call different services and base URLs; only the non-teacher
        // request adds the stored student number.
        if (sharedPreferences.getString("_User_Type", "") == "teacher") {
            map.put("service", "Teacher_Class.GetClassStudentList")
            url = BaseApplication.Teacher_App_Url
        } else {
            map.put("service", "Information_Class.GetClassStudentList")
            url = BaseApplication.Parent_App_Url
            map["student_number"] = sharedPreferences.getString("_Student_Id", "")
        }
        map["class_id"] = intent.getStringExtra("ClassesId")
        NetUtils.post(this, url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // Expects the response shaped as info.student_list, an array of objects with id,
                // name and name_index.
                val studentList = JSONObject(mResult).getJSONObject("info").getJSONArray("student_list")
                val length = studentList.length()
                for (i in 0 until length) {
                    val jsonObject = studentList.getJSONObject(i)
                    val studentSortModel = StudentSortModel()
                    studentSortModel.id = jsonObject.getString("id")
                    studentSortModel.jsonInfo = jsonObject
                    studentSortModel.name = jsonObject.getString("name")
                    // The section letter is the upper-cased first character of name_index;
                    // anything outside A–Z, such as "3x", falls into "#".
                    val sort = jsonObject.getString("name_index").take(1).toUpperCase()

                    if (sort.matches(Regex("[A-Z]"))) {
                        studentSortModel.letters = sort.toUpperCase()
                    } else {
                        studentSortModel.letters = "#"
                    }
                    dataList.add(studentSortModel)
                }

                // 根据a-z进行排序源数据
                Collections.sort(dataList, studentPinyinComparator)
                for (j in 0 until dataList.size) {
                    // Stores each student's index in the sorted dataList.
                    dataList[j].position = j
                }

                // After loading, the whole sorted list is displayed.
                showList.addAll(dataList)
                findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
            }

            override fun onFinish() {

            }

            override fun onError(mErrorStr: String) {
                // On failure the error text is shown as a toast and both lists stay as they were.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }
        })
    }

    /**
     * 点击选择
     */
    fun checkStudent(showPosition: Int) {
        if (intent.getBooleanExtra("Multiple", false)) {
            // Multiple mode toggles only the tapped student.
            showList[showPosition].isCheck = !showList[showPosition].isCheck
        } else {
            // Single mode clears every student first, including those hidden by the search, so at
            // most one student stays checked.
            for (sortModel in dataList) {
                sortModel.isCheck = false
            }
            showList[showPosition].isCheck = true
        }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
        // The adapter refresh redraws the checkboxes and isOk recolours the OK button from
        // dataList.
        isOk()
    }

    /**
     * Initialised when the activity object is constructed, so it is ready before onSuccess sorts
     * with it.
     */
    private val studentPinyinComparator = StudentPinyinComparator()

    private fun btnMultiple() {
        // Select-all only acts in multiple mode; single mode just refreshes.
        if (intent.getBooleanExtra("Multiple", false)) {
            for (studentSortModel in dataList) {
                // While the label reads "全选" every student, hidden ones included, becomes checked
                // and the label changes to "取消"; pressing again unchecks all and restores "全选".
                studentSortModel.isCheck = findViewById<AppCompatTextView>(R.id.tv_bar_right).text == "全选"
            }
            findViewById<AppCompatTextView>(R.id.tv_bar_right).text = if (findViewById<AppCompatTextView>(R.id.tv_bar_right).text == "全选") "取消" else "全选"
        }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
        isOk()
    }

    /**
     * Colours the OK button blue when any student in dataList is checked and gray otherwise; it
     * only changes the colour, and returnStudentList handles an empty choice itself.
     */
    private fun isOk() {
        for (studentSortModel in dataList) {
            if (studentSortModel.isCheck) {
                findViewById<AppCompatTextView>(R.id.tv_list_ok).setBackgroundColor(ContextCompat.getColor(this@StudentSortListUI, R.color.bg_blue))
                return
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_list_ok).setBackgroundColor(ContextCompat.getColor(this@StudentSortListUI, R.color.bg_gray))
    }
}
