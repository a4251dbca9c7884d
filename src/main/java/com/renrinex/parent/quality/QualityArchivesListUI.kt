/*
 * Shows a refreshable list of one student's archive entries fetched from the server, where a
 * teacher can open an edit screen for an entry and anyone can open the entry's preview page. goUI
 * starts the screen with the class id, student number and student name as extras, and the row
 * handlers and the request read them back from the intent. onCreate builds the adapter and the
 * refresh listener in showUI before starting the refresh, so the first load goes through the
 * listener into getArchivesList. Each successful fetch replaces mList entirely and switches the
 * empty-state view, and a RESULT_OK return from the edit screen, opened with request code 1, loads
 * the list again.
 */
package com.renrinex.parent.quality

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration
import com.renrinex.parent.web.WebActivity
import org.json.JSONObject
import org.xutils.x

/**
 * 档案管理
 */
class QualityArchivesListUI : BaseListUI() {
    /**
     * The caller gets this screen's result under requestCode in its own onActivityResult.
     */
    companion object {
        fun goUI(
            baseActivity: Activity,
            classId: String,
            studentNumber: String,
            studentName: String,
            requestCode: Int
        ) {
            baseActivity.startActivityForResult(
                Intent(baseActivity, QualityArchivesListUI::class.java).apply {
                    // These keys must match the getStringExtra keys used in the row click handlers
                    // and in getArchivesList.
                    putExtra("ClassId", classId)
                    putExtra("StudentNumber", studentNumber)
                    putExtra("StudentName", studentName)
                },
                requestCode
            )
        }
    }
    /**
     * The stored "_User_Type" value controls whether the edit button shows and which base URL the
     * request uses.
     */
    val sharedPreferences: SharedPreferences = BaseSharedPreferences.getSharedPreferences(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // showUI has to run first, because starting the refresh invokes the onRefresh listener it
        // installs, and that listener does the initial load.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "档案列表"
        // Removing the old decoration before replacing it keeps a second showUI call from stacking
        // two dividers.
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(
            0,
            2,
            ContextCompat.getColor(this, R.color.line_divider)
        )
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)
        mBaseAdapter =
            BaseAdapter<JSONObject>(R.layout.item_quality_archives, mList, { itemView, item, po ->
                val tvArchivesUpdate =
                    itemView.findViewById<TextView>(R.id.tv_archives_update)
                // Only teachers see the edit button. For parents and students it is hidden. For
                // any other or missing user type the visibility is not touched, so a recycled row
                // keeps whatever state it had before.
                if (sharedPreferences.getString("_User_Type", "") == "teacher") {
                    tvArchivesUpdate.visibility = View.VISIBLE
                } else if (sharedPreferences.getString("_User_Type", "") == "parents") {
                    tvArchivesUpdate.visibility = View.GONE
                } else if (sharedPreferences.getString("_User_Type", "") == "student") {
                    tvArchivesUpdate.visibility = View.GONE
                }

                itemView.findViewById<TextView>(R.id.tv_archives_title).text = item.getString("title")
                itemView.findViewById<TextView>(R.id.tv_archives_time).text =
                    item.getString("update_time_text")

                itemView.findViewById<TextView>(R.id.tv_archives_update).let {
                    it.setOnClickListener {
                        // The edit handler needs a nested "data" object with "type" and
                        // "class_qzone_ids_arr", and the getters throw JSONException if either is
                        // missing. The array is passed on as its JSON text.
                        var data = item.getJSONObject("data")
                        var title = item.getString("title")
                        var classId = intent.getStringExtra("ClassId")
                        var StudentNumber = intent.getStringExtra("StudentNumber")
                        var StudentName = intent.getStringExtra("StudentName")
                        var atype = data.getString("type")
                        var class_qzone_ids_arr = data.getJSONArray("class_qzone_ids_arr").toString()

                        // Request code 1 matches the check in onActivityResult, so a successful
                        // edit reloads this list.
                        QualityArchivesUpdateUI.goUI(
                            this,
                            title,
                            classId,
                            StudentNumber,
                            StudentName,
                            atype,
                            class_qzone_ids_arr,
                            1
                        )
                    }
                }

                itemView.findViewById<TextView>(R.id.tv_archives_look).let {
                    it.setOnClickListener {
                        // Both the look button and the whole row open the same preview URL
                        // together with the student number. An empty URL opens nothing, and a
                        // missing "preview_url" key throws.
                        var url = item.getString("preview_url")
                        if (url.isNotEmpty()) {
                            WebActivity.goUI(this, intent.getStringExtra("StudentNumber"), item.getString("preview_url"))
                        }
                    }
                }

                itemView.setOnClickListener {
                    var url = item.getString("preview_url")
                    if (url.isNotEmpty()) {
                        WebActivity.goUI(this, intent.getStringExtra("StudentNumber"), item.getString("preview_url"))
                    }
                }
            })
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getArchivesList()
            }

            // Load-more is disabled above, but if it still fires it reloads the whole list instead
            // of appending a page.
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getArchivesList()
            }
        })
    }

    private fun getArchivesList() {
        var paramMap = HashMap<String, String>()
        var url = ""
        // All three user types call the same service name, and only the teacher type uses the
        // teacher base URL. Any other user type leaves url empty.
        if (sharedPreferences.getString("_User_Type", "") == "teacher") {
            url = BaseApplication.Teacher_App_Url
            paramMap["service"] = "Teacher_Class.GetStudentArchives"
        } else if (sharedPreferences.getString("_User_Type", "") == "parents") {
            url = BaseApplication.Parent_App_Url
            paramMap["service"] = "Teacher_Class.GetStudentArchives"
        } else if (sharedPreferences.getString("_User_Type", "") == "student") {
            url = BaseApplication.Parent_App_Url
            paramMap["service"] = "Teacher_Class.GetStudentArchives"
        }
        paramMap["student_number"] = intent.getStringExtra("StudentNumber")
        NetUtils.post(this, url, paramMap, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val infoObj = JSONObject(mResult)
                // The response must have the shape {"info":{"items":[...]}}, and a missing key
                // throws inside onSuccess.
                val dataArr = infoObj.getJSONObject("info").getJSONArray("items")
                // Clearing before refilling makes each fetch replace the list. For example, a
                // three-item response after a refresh leaves exactly three rows, not six.
                mList.clear()
                val size = dataArr.length()
                (0 until size).forEach { i ->
                    mList.add(dataArr.getJSONObject(i))
                }
                mBaseAdapter!!.notifyDataSetChanged()
                // The no-data view is shown only when the server returned zero items.
                if (mList.size == 0) {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Both the refresh and load-more indicators are stopped here, so neither spinner stays
            // on screen after the request ends.
            override fun onFinish() {
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A refetch happens only when the edit screen (request code 1) returns RESULT_OK. A
        // cancelled edit leaves the list unchanged.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                getArchivesList()
            }
        }
    }
}
