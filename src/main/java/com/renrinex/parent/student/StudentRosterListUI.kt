/*
 * Shows one class's students in a list grouped by letter, with a search field and each student's
 * parents, and lets the user call a parent or open a student's details. onCreate builds the views
 * and the adapter first, then posts a request; its response fills dataList, sorts it and copies it
 * into showList, which is the list the adapter draws. Typing in the search field rebuilds showList
 * from dataList by name, so dataList keeps every student while showList holds the matches. Each
 * row finds its letter header through getSectionForPosition and getPositionForSection, and both
 * read showList.
 */
package com.renrinex.parent.student

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseSortListUI
import com.renrinex.parent.list.model.StudentPinyinComparator
import com.renrinex.parent.list.model.StudentSortModel
import com.renrinex.parent.myclass.ClassStudentDetailsActivity
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.sidebar.SideBar

import java.util.ArrayList
import java.util.Collections
import java.util.HashMap

import org.json.JSONObject
import org.xutils.x

class StudentRosterListUI : BaseSortListUI() {

    private var baseAdapter: BaseAdapter<StudentSortModel>?=null
    /**
     * Substring matched against student names. While it is empty every name matches, so the whole
     * list shows.
     */
    private var searchStr = ""
    /**
     * Every student from the response, sorted by the comparator and given positions. Search reads
     * it but never changes it.
     */
    private val dataList = ArrayList<StudentSortModel>()
    /**
     * The adapter is built on this same list object. Code therefore clears and refills it in place
     * and then notifies the adapter, rather than assigning a new list.
     */
    internal val showList = ArrayList<StudentSortModel>()
    private val studentPinyinComparator = StudentPinyinComparator()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI must run first because it sets the adapter. Both updateDataList and the response
        // handler call notifyDataSetChanged on it.
        showUI()
        getStudentList()
    }

    private fun showUI() {
        findViewById<SideBar>(R.id.sidebar_letter).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "选择学生"
        val emptyView = View.inflate(this, R.layout.ui_student_sort_list_top, null)
        findViewById<LinearLayout>(R.id.lin_top_view).addView(emptyView)
        emptyView.findViewById<EditText>(R.id.edit_student_search).addTextChangedListener(object : TextWatcher{
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                searchStr = s.toString()
                updateDataList()
            }
        })
        // Rows are recycled, so each branch below sets visibility both ways. Otherwise a reused
        // row would keep the header, parents or count from an earlier student.
        baseAdapter = BaseAdapter(R.layout.item_student_roster, showList) { holder, item, position ->
            if (position == getPositionForSection(getSectionForPosition(position))) {
                holder.findViewById<AppCompatTextView>(R.id.tv_student_flag).visibility = View.VISIBLE
                holder.findViewById<AppCompatTextView>(R.id.tv_student_flag).text = item.letters
            } else {
                holder.findViewById<AppCompatTextView>(R.id.tv_student_flag).visibility = View.GONE
            }
            val jsoninfo = item.getJsonInfo()
            holder.findViewById<SimpleDraweeView>(R.id.img_student_logo).setImageURI(jsoninfo.getString("avatar"))
            holder.findViewById<TextView>(R.id.tv_student_name).text = item.name
            // A study_way of 0 picks the first label, and any other number picks the second.
            holder.findViewById<TextView>(R.id.tv_student_studyway).text = if (jsoninfo.getInt("study_way") == 0) "住读" else "走读"
            val jsonArray = jsoninfo.getJSONArray("parents")
            // Parent rows from a previously bound student are cleared first. Without this, each
            // rebind would append another set.
            holder.findViewById<LinearLayout>(R.id.lin_student_parents).removeAllViews()
            for (i in 0 until jsonArray.length()){
                val rowInfo = jsonArray.getJSONObject(i)
                // The view is inflated with attachToRoot false so that the layout params come from
                // the container. It is then added explicitly below.
                val rowView = LayoutInflater.from(holder.context).inflate(R.layout.item_student_roster_parents, holder.findViewById<LinearLayout>(R.id.lin_student_parents), false)
                rowView.findViewById<TextView>(R.id.tv_parents_position).text = "家长${i+1}"
                rowView.findViewById<TextView>(R.id.tv_parents_name).text = rowInfo.getString("name")
                // Comparing as a string works for a numeric 1 too, because org.json getString
                // converts numbers to their text form.
                if (rowInfo.getString("show_app") == "1"){
                    rowView.findViewById<TextView>(R.id.tv_parents_app).visibility = View.VISIBLE
                }else{
                    rowView.findViewById<TextView>(R.id.tv_parents_app).visibility = View.GONE
                }
                if (rowInfo.getString("show_wechat") == "1"){
                    rowView.findViewById<TextView>(R.id.tv_parents_weixin).visibility = View.VISIBLE
                }else{
                    rowView.findViewById<TextView>(R.id.tv_parents_weixin).visibility = View.GONE
                }
                // Each listener captures its own rowInfo, so a tap dials that parent's number.
                rowView.findViewById<LinearLayout>(R.id.lin_parent_phone).setOnClickListener {
                    diaPhone(rowInfo.getString("name"), rowInfo.getString("mobile_phone"))
                }
                holder.findViewById<LinearLayout>(R.id.lin_student_parents).addView(rowView)

            }
            holder.findViewById<LinearLayout>(R.id.rl_student).setOnClickListener {
                val intent = Intent(this, ClassStudentDetailsActivity::class.java)
                intent.putExtra("id", jsoninfo.getString("student_id"))
                startActivityForResult(intent, 0)
            }
            // Only the last row shows the total, built from the current showList size. With 3
            // matches the text ends up with 3.
            if (position == showList.size-1){
                holder.findViewById<AppCompatTextView>(R.id.tv_student_count).visibility = View.VISIBLE
                holder.findViewById<AppCompatTextView>(R.id.tv_student_count).text = "共${showList.size}人"
            }else{
                holder.findViewById<AppCompatTextView>(R.id.tv_student_count).visibility = View.GONE
            }
        }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter = baseAdapter
        findViewById<SideBar>(R.id.sidebar_letter).setOnTouchingLetterChangedListener(object : SideBar.OnTouchingLetterChangedListener{
            override fun onTouchingLetterChanged(s: String) {

                // The sidebar passes a letter, and its character code is the section. A letter
                // with no students returns -1, and no scroll happens.
                val position = getPositionForSection(s[0].toInt())
                if (position != -1) {
                    findViewById<RecyclerView>(R.id.ryr_base_sort).layoutManager.scrollToPosition(position)
                }
            }
        })

    }
    /**
     * Opens a confirm dialog naming the parent. The call starts only after the OK tap.
     */
    internal fun diaPhone(name: String, phone: String) {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null)
        val mDialog = DialogUtil.getCenterDialog(this, view)
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()
        view.findViewById<AppCompatTextView>(R.id.tv_warning_title).text = "是否拨打电话给$name？"
        view.findViewById<AppCompatTextView>(R.id.tv_warning_cancel).setOnClickListener {
            mDialog.dismiss()
        }
        view.findViewById<AppCompatTextView>(R.id.tv_warning_ok).setOnClickListener {
            mDialog.dismiss()
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // If CALL_PHONE is not granted yet, only the permission request is made, with code
                // 1001. That tap does not place the call.
                if (checkSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                    val intent = Intent(Intent.ACTION_CALL)
                    val data = Uri.parse("tel:${phone}")
                    intent.data = data
                    startActivity(intent)
                }
                else
                    requestPermissions(arrayOf(Manifest.permission.CALL_PHONE), 1001)
            } else {
                TODO("VERSION.SDK_INT < M")
            }
        }
    }

    private fun updateDataList() {
        // The search term is rebuilt from the whole of dataList each time, so deleting characters
        // brings earlier matches back.
        showList.clear()
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
        for (stu in dataList){
            val name = stu.getName()
            // The match is a case-sensitive substring test. Kept students stay in dataList's
            // sorted order, so the letter grouping still holds.
            if (name.contains(searchStr)) showList.add(stu)
        }
        findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
    }

    internal fun getSectionForPosition(position: Int): Int {
        // Returns the character code of the row's first letter, such as 65 for A or 35 for #.
        // Letters are always set non-empty when the list is loaded.
        return showList[position].getLetters()[0].toInt()
    }

    /**
     * Does a linear scan for the first row whose uppercased first letter has this code. It returns
     * -1 when no row has that code, which callers check.
     */
    internal fun getPositionForSection(section: Int): Int {
        for (i in 0 until showList.size) {
            val sortStr = showList[i].getLetters()
            val firstChar = sortStr.toUpperCase()[0].toInt()
            if (firstChar == section) {
                return i
            }
        }
        return -1
    }
    private fun getStudentList(){
        val param = HashMap<String, String>()
        param.put("service", "Teacher_Class.GetClassStudentList")
        // Reads the class id that goUI puts under the same key.
        param.put("class_id", intent.getStringExtra("ClassesId"))
        param.put("type", "parents_list")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, param, object : NetUtils.NetCallBackListener<Any>{
            override fun onFinish() {

            }

            override fun onSuccess(mResult: String) {
                val jsoninfo = JSONObject(mResult)
                // The response must hold info.student_list. A missing key makes org.json throw a
                // JSONException out of this callback.
                val json = jsoninfo.getJSONObject("info").getJSONArray("student_list")
                for (i in 0 until json.length()){
                    val row = json.getJSONObject(i)
                    val model = StudentSortModel()
                    model.setId(row.getString("id"))
                    model.setJsonInfo(row)
                    model.setName(row.getString("name"))
                    val indexStr = row.getString("name_index")
                    // A leading A–Z letter becomes the row's letter, and anything else, an empty
                    // name_index too, files the student under "#".
                    val firstStr = indexStr.take(1).toUpperCase()
                    if (Regex("[A-Z]").matches(firstStr)){
                        model.setLetters(firstStr.toUpperCase())
                    }else{
                        model.setLetters("#")
                    }
                    dataList.add(model)
                }
                // Sorting happens before positions are assigned, so each stored position equals
                // the student's index in the sorted dataList.
                Collections.sort(dataList, studentPinyinComparator)
                for (num in 0 until dataList.size) {
                    dataList[num].setPosition(num)
                }
                // The whole sorted list is shown at first, and the search field narrows it later.
                showList.addAll(dataList)
                findViewById<RecyclerView>(R.id.ryr_base_sort).adapter.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                // On failure the message is shown as a toast, and the list stays empty.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }
        })
    }

    companion object {

        /**
         * Opens this screen for a result, with the given request code. The class id key must match
         * the one getStudentList reads.
         */
        fun goUI(mContext: Activity, classesId: String, classesName: String, clickType: String, requestCode: Int){
            val intent = Intent(mContext, StudentRosterListUI::class.java)
            intent.putExtra("ClassesId", classesId)
            intent.putExtra("ClassesName", classesName)
            intent.putExtra("ClickType", clickType)
            mContext.startActivityForResult(intent, requestCode)
        }
    }
}
