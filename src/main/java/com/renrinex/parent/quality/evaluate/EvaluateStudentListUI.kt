/*
 * Shows a class's students as a letter-grouped list for evaluation, marks each as evaluated or
 * not, and opens the evaluation editor for a tapped student. onCreate builds the adapter and
 * side-bar listener before fetching. The response is then loaded into mList, which the adapter
 * already holds, and shown through notifyDataSetChanged. The four extras set by goUI are read
 * again for the request and when opening the editor. A RESULT_OK result with request code 1
 * fetches the list again.
 */
package com.renrinex.parent.quality.evaluate

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseSortListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.sidebar.SideBar
import com.renrinex.parent.view.sidebar.SortModel

import java.util.Collections

import org.json.JSONObject
import org.xutils.x

class EvaluateStudentListUI : BaseSortListUI() {

    companion object {
        /**
         * Stores the four strings under the extra keys this activity reads back later, so the keys
         * must match the ones used in getStudentList and the click handler.
         */
        fun goUI(baseActivity: BaseActivity
                 , classId: String
                 , schoolYear: String
                 , term: String
                 , current: String) {
            val mIntent = Intent(baseActivity, EvaluateStudentListUI::class.java)
            mIntent.putExtra("ClassId", classId)
            mIntent.putExtra("SchoolYear", schoolYear)
            mIntent.putExtra("Term", term)
            mIntent.putExtra("Current", current)
            baseActivity.startActivity(mIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showUI()

        getStudentList()
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "选择学生"

        // A row shows its letter header only when it is the first row carrying that letter. For
        // example, with letters A, A, B, rows 0 and 2 show a header and row 1 hides it.
        mBaseAdapter = BaseAdapter<SortModel>(
                R.layout.item_evaluate_student_sort, mList, { view: View, item: SortModel, i: Int ->
            if (i == getPositionForSection(getSectionForPosition(i))) {
                view.findViewById<AppCompatTextView>(R.id.tv_student_flag).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.tv_student_flag).text = item.getLetters()
            } else {
                view.findViewById<AppCompatTextView>(R.id.tv_student_flag).visibility = View.GONE
            }
            view.findViewById<AppCompatTextView>(R.id.tv_student_name).text = item.getName()

            // A missing is_comment, or any value other than 1, counts as not evaluated.
            if (item.getJsonInfo().has("is_comment") && item.getJsonInfo().getInt("is_comment") == 1) {
                view.findViewById<AppCompatTextView>(R.id.tv_student_evaluate).text = "已评"
                view.findViewById<AppCompatTextView>(R.id.tv_student_evaluate).setTextColor(
                        ContextCompat.getColor(this@EvaluateStudentListUI, R.color.front_red)
                )
            } else {
                view.findViewById<AppCompatTextView>(R.id.tv_student_evaluate).text = "未评"
                view.findViewById<AppCompatTextView>(R.id.tv_student_evaluate).setTextColor(
                        ContextCompat.getColor(this@EvaluateStudentListUI, R.color.front_gray)
                )
            }
            // The click passes this row's JSON id and student_id along with the same class, year,
            // term and Current extras this screen received. org.json's getString throws
            // JSONException if either key is absent.
            view.setOnClickListener {
                EvaluateUpdateUI.goUI(this@EvaluateStudentListUI, intent.getStringExtra("SchoolYear")
                        , intent.getStringExtra("Term")
                        , intent.getStringExtra("ClassId")
                        , item.getJsonInfo().getString("id")
                        , item.getJsonInfo().getString("student_id")
                        , item.getName()
                        , intent.getStringExtra("Current"), 1)
            }
        })

        findViewById<RecyclerView>(R.id.ryr_base_sort).setAdapter(mBaseAdapter)
        // The touched letter's first character code is the section. A result of -1 means no
        // student has that letter, so the list does not scroll.
        findViewById<SideBar>(R.id.sidebar_letter).setOnTouchingLetterChangedListener {
            val position = getPositionForSection(it[0].toInt())
            if (position != -1) {
                findViewById<RecyclerView>(R.id.ryr_base_sort).layoutManager.scrollToPosition(position)
            }
        }
    }

    /**
     * Returns the character code of the row's letter, for example 'B' gives 66. Letters set in
     * getStudentList are never empty, so index 0 exists.
     */
    internal fun getSectionForPosition(position: Int): Int {
        return mList[position].getLetters()[0].toInt()
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    internal fun getPositionForSection(section: Int): Int {
        // A linear scan returns the first index whose uppercased letter matches. Headers group
        // correctly only when rows with the same letter sit next to each other after sorting.
        var i = 0
        val j = mList.size
        while (i < j) {
            val sortStr = mList[i].getLetters()
            val firstChar = sortStr.toUpperCase()[0]
            if (firstChar.toInt() == section) {
                return i
            }
            i++
        }
        return -1
    }

    private fun getStudentList() {
        val sp = BaseSharedPreferences.getSharedPreferences(this)
        val param = HashMap<String, String>()
        val mUrl: String
        // Teachers use the teacher service and base URL. Every other user type uses the parent
        // service and also sends the stored student number.
        if (sp.getString("_User_Type", "") == "teacher") {
            param["service"] = "Teacher_Class.GetClassStudentList"
            mUrl = BaseApplication.Teacher_App_Url
        } else {
            param["service"] = "Information_Class.GetClassStudentList"
            mUrl = BaseApplication.Parent_App_Url
            param["student_number"] = sp.getString("_Student_Id", "")
        }
        param["class_id"] = intent.getStringExtra("ClassId")
        param["type"] = "evaluate_is_comment"
        param["school_year"] = intent.getStringExtra("SchoolYear")
        param["term"] = intent.getStringExtra("Term")

        NetUtils.post(this, mUrl, param, object : NetUtils.NetCallBackListener<Any?> {
            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {

            }

            override fun onSuccess(mResult: String) {
                // The list is cleared first, so a refetch replaces the rows instead of appending
                // duplicates.
                mList.clear()

                val mArray = JSONObject(mResult)
                        .getJSONObject("info").getJSONArray("student_list")

                var i = 0
                val j = mArray.length()
                while (i < j) {
                    val itemJson = mArray.getJSONObject(i)

                    val model = SortModel()
                    model.setJsonInfo(itemJson)
                    model.setName(itemJson.getString("name"))

                    // For example, a name_index of "zhang" gives "Z", while "3a" gives "3" and
                    // falls under "#".
                    val pinyin = itemJson.getString("name_index")
                    // An empty name_index gives "", which is grouped under "#" below.
                    val sortString = pinyin.take(1).toUpperCase()
                    if (sortString.matches("[A-Z]".toRegex())) {
                        model.setLetters(sortString.toUpperCase())
                    } else {
                        model.setLetters("#")
                    }
                    mList.add(model)

                    // Sorting runs after every add inside the loop. The final order matches
                    // sorting once after the loop.
                    Collections.sort(mList, mPinyinComparator)

                    i++
                }

                // mBaseAdapter is non-null here because showUI assigned it in onCreate before the
                // request was sent.
                mBaseAdapter!!.notifyDataSetChanged()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Refetches the list so the evaluated marks reflect changes made in the editor.
        if (resultCode == RESULT_OK && requestCode == 1) {
            getStudentList()
        }
    }
}
