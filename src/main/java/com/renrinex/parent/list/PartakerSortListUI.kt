/*
 * A student picker screen: it loads a class's participants from the server, groups them under an
 * initial letter and filters them by typed text. It returns the checked students' ids and names to
 * the activity that started it. onCreate builds the views and then requests the list, and the
 * success callback fills dataList, sorts it and copies it into showList, which backs the adapter.
 * showList and dataList hold the same model objects, so a check made on a filtered row stays set
 * on the full list that returnStudentList and isOk scan.
 */
package com.renrinex.parent.list

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.View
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

import kotlinx.android.synthetic.main.item_student_sort.view.*
import kotlinx.android.synthetic.main.ui_student_sort_list_top.view.*

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

class PartakerSortListUI : BaseSortListUI() {

    /**
     * Substring filter for names; the empty default matches every name because contains("") is
     * true.
     */
    private var searchStr = ""
    /**
     * Full sorted list from the server. Selection is always read from here, so students hidden by
     * the current search still count.
     */
    private val dataList = ArrayList<StudentSortModel>()
    private var baseAdapter: BaseAdapter<StudentSortModel>? = null
    /**
     * Filtered list the adapter shows; adapter positions, the section lookups and checkStudent all
     * index into this list, not dataList.
     */
    internal val showList = ArrayList<StudentSortModel>()
    private val studentPinyinComparator = StudentPinyinComparator()

    /**
     * The adapter is attached in showUI, and the request callback calls notifyDataSetChanged on
     * it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        getStudentList()
    }

    companion object {
        /**
         * The ClassesId and Multiple extras are read later by getStudentList, showUI, checkStudent
         * and btnMultiple; the result arrives in the caller's onActivityResult under requestCode.
         */
        fun goUI(mContext: Activity, classesId: String, classesName: String, isMultiple: Boolean, requestCode: Int) {
            val intent = Intent(mContext, PartakerSortListUI::class.java)
            intent.putExtra("ClassesId", classesId)
            intent.putExtra("ClassesName", classesName)
            intent.putExtra("Multiple", isMultiple)
            mContext.startActivityForResult(intent, requestCode)
        }
    }

    @Event(value = [(R.id.tv_bar_right)], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        btnMultiple()
    }

    @Event(value = [(R.id.tv_list_ok)], type = View.OnClickListener::class)
    private fun onClickOk(view: View) {
        returnStudentList()
    }

    /**
     * Collects checked students from dataList in its sorted order. With nothing checked it leaves
     * through onBackPressed without calling setResult.
     */
    private fun returnStudentList() {
        val studentIdList = ArrayList<String>()
        val studentNameList = ArrayList<String>()
        for (studentModel in dataList) {
            if (studentModel.isCheck) {
                val jsonObject = studentModel.jsonInfo
                try {
                    studentIdList.add(jsonObject.getString("id"))
                    studentNameList.add(jsonObject.getString("name"))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }
        if (studentIdList.size == 0) {
            onBackPressed()
        } else {
            val intent = Intent()
            // Selecting every student is reported as the whole class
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
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "选择学生"

        findViewById<AppCompatTextView>(R.id.tv_list_ok).visibility = View.VISIBLE

        // In multiple mode the right bar button starts as select-all. In single mode it is blank,
        // and a click on it then only refreshes the list.
        if (intent.getBooleanExtra("Multiple", false)) {
            findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "全选"
        } else {
            findViewById<AppCompatTextView>(R.id.tv_bar_right).text = ""
        }


        val topView = View.inflate(this, R.layout.ui_student_sort_list_top, null)
        findViewById<LinearLayout>(R.id.lin_top_view).addView(topView)
        // Every keystroke rebuilds showList from dataList.
        topView.edit_student_search.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchStr = s.toString()
                updateDataList()
            }

            override fun afterTextChanged(s: Editable?) {}
        })


        // A row shows the letter header only when it is the first row of its group. For letters
        // [A, A, B], row 0 finds 'A' first at 0 and shows it, row 1 also finds 0 and hides it, and
        // row 2 finds 'B' at 2 and shows it.
        baseAdapter = BaseAdapter(R.layout.item_student_sort, showList) { itemView, studentSortModel, position ->
            if (position == getPositionForSection(getSectionForPosition(position))) {
                itemView.tv_student_flag.visibility = View.VISIBLE
                itemView.tv_student_flag.text = studentSortModel.letters
            } else {
                itemView.tv_student_flag.visibility = View.GONE
            }
            itemView.tv_student_name.text = studentSortModel.name
            itemView.img_student_check.setImageResource(
                if (studentSortModel.isCheck)
                    R.mipmap.icon_checkbox_checked
                else
                    R.mipmap.icon_checkbox_unchecked
            )
            // The position captured at bind time indexes showList, so it must match the list the
            // adapter was last notified about.
            itemView.setOnClickListener {
                checkStudent(position)
            }
            // Only the last row shows the total, e.g. "共3人" for three shown students.
            if (position == showList.size - 1) {
                itemView.tv_student_count.visibility = View.VISIBLE
                itemView.tv_student_count.text = "共" + showList.size + "人"
            } else
                itemView.tv_student_count.visibility = View.GONE
        }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter = baseAdapter
        findViewById<SideBar>(R.id.sidebar_letter).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener {
            override fun onTouchingLetterChanged(s: String) {
                // The letter's char code is the section key; -1 means no shown student has that
                // letter, so the list does not scroll.
                val position = getPositionForSection(s[0].toInt())
                if (position != -1) {
                    findViewById<RecyclerView>(R.id.ryr_base_sort).layoutManager.scrollToPosition(position)
                }
            }
        })

    }

    /**
     * The first notify reports the emptied list and the second reports the refilled one. Matching
     * is case-sensitive against the name.
     */
    private fun updateDataList() {
        showList.clear()
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
        for (model in dataList) {
            val name = model.name
            if (name.contains(searchStr)) {
                showList.add(model)
            }
        }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
    }

    internal fun getSectionForPosition(position: Int): Int {
        // Returns the char code of the group letter, which is 'A'..'Z' (65–90) or '#' (35).
        return showList[position].letters[0].toInt()

    }


    /**
     * Linear scan that returns the first showList index whose letter code equals section, or -1
     * when none does.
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

    /**
     * Request parameters depend on the stored user type. A teacher sends the ClassesId extra to
     * the teacher endpoint, and anyone else sends the stored student id to the parent endpoint.
     */
    private fun getStudentList() {
        val pres = BaseSharedPreferences.getSharedPreferences(this)
        val map = HashMap<String, String>()

        val netUrl: String
        if (pres.getString("_User_Type", "") == "teacher") {
            map["service"] = "Teacher_ClassQzone.GetParticipants"
            netUrl = BaseApplication.Teacher_App_Url
            map["org_id"] = intent.getStringExtra("ClassesId")
        } else {
            map["service"] = "Information_ClassQzone.GetParticipants"
            netUrl = BaseApplication.Parent_App_Url
            map["student_number"] = pres.getString("_Student_Id", "")
        }
        NetUtils.post(this, netUrl, map, object : NetUtils.NetCallBackListener<Any?> {
            override fun onSuccess(mResult: String) {
                // Expects info.items to be an array of objects, each with id, name and name_index.
                val jsonObject = JSONObject(mResult)
                val resultJsonObject = jsonObject.getJSONObject("info")
                val itemsJsonArray = resultJsonObject.getJSONArray("items")

                for (i in 0 until itemsJsonArray.length()) {
                    val infoObject = itemsJsonArray.getJSONObject(i)
                    val studentModel = StudentSortModel()
                    studentModel.id = infoObject.getString("id")
                    studentModel.jsonInfo = infoObject
                    studentModel.name = infoObject.getString("name")
                    val nameIndex = infoObject.getString("name_index")
                    // An empty name_index gives "", which puts the student in the "#" group.
                    val sortString = nameIndex.take(1).toUpperCase()
                    if (sortString.matches("[A-Z]".toRegex())) {
                        studentModel.letters = sortString.toUpperCase()
                    } else {
                        studentModel.letters = "#"
                    }
                    dataList.add(studentModel)

                }

                // Sorting must finish before positions are assigned, so each position equals the
                // model's index in the sorted dataList.
                Collections.sort(dataList, studentPinyinComparator)

                for (i in dataList.indices) {
                    val studentSortModel = dataList[i]
                    studentSortModel.position = i
                }

                // showList starts as the full list.
                showList.addAll(dataList)
                findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {

            }
        })
    }

    internal fun checkStudent(showPosition: Int) {
        // In multiple mode a tap toggles only the tapped student.
        if (intent.getBooleanExtra("Multiple", false)) {
            showList[showPosition].isCheck = !showList[showPosition].isCheck
        } else {
            // Single-choice mode unchecks every student in dataList before checking the tapped one.
            for (model in dataList) {
                model.isCheck = false
            }
            showList[showPosition].isCheck = true
        }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
        // The OK button colour is refreshed after every change to the checks.
        isOk()
    }

    private fun btnMultiple() {
        // "全选" checks every student in dataList, including those hidden by search; the label then
        // becomes "取消", and the next press unchecks all.
        if (intent.getBooleanExtra("Multiple", false)) {
            for (model in dataList) {
                model.isCheck = findViewById<AppCompatTextView>(R.id.tv_bar_right).text == "全选"
            }
            findViewById<AppCompatTextView>(R.id.tv_bar_right).text =
                if (findViewById<AppCompatTextView>(R.id.tv_bar_right).text == "全选") "取消" else "全选"
        }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
        isOk()
    }

    /**
     * Blue when at least one student in dataList is checked, gray otherwise; this only changes the
     * colour, and the OK click handler still runs either way.
     */
    private fun isOk() {
        for (studentModel in dataList) {
            if (studentModel.isCheck) {
                findViewById<AppCompatTextView>(R.id.tv_list_ok).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_blue))
                return
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_list_ok).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_gray))
    }


}
