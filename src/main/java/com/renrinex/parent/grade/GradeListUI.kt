/*
 * Shows the signed-in user's grades as a list that can be pulled to refresh. onCreate builds the
 * list, then starts a refresh, and the refresh listener calls getGradeList to post a request. The
 * response replaces mList, redraws the adapter and shows or hides the empty view. The RequestType
 * extra set by goUI decides whether tapping a row opens the attendance class list.
 */
package com.renrinex.parent.grade

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.attendance.AttendanceClassListUI
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration
import org.json.JSONObject
import org.xutils.x

/**
 * Description：我的年级
 */
class GradeListUI : BaseListUI() {

    companion object {
        /**
         * 跳转 GradeListUI
         * @param baseActivity Activity
         */
        fun goUI(baseActivity: Activity,requestType: Int,requestCode: Int) {
            val intent = Intent(baseActivity, GradeListUI::class.java)
            // The row click listener reads this value back; only 0 opens the attendance screen,
            // and any other value, or -1 when the extra is missing, leaves row taps doing nothing.
            intent.putExtra("RequestType",requestType)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // This must run after showUI, because showUI sets the refresh listener whose onRefresh
        // starts the first getGradeList request.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "我的年级"
        // Removing the decoration held from before, then adding a new one, keeps dividers from
        // stacking up if this setup runs again.
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)
        // Each item is a JSONObject from the response: long_name fills the row, and id is passed
        // on when the row is tapped.
        mBaseAdapter = BaseAdapter(R.layout.item_classes, mList, { view, item, position ->
            val tvClassesName = view.findViewById<AppCompatTextView>(R.id.tv_classes_name)
            tvClassesName.text = item.getString("long_name")
            view.setOnClickListener {
                if (intent.getIntExtra("RequestType",-1) == 0) {
                    val class_id = item.getString("id")
                    AttendanceClassListUI.goUI(this, class_id)
                }
            }
        })
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter
        // Load-more is switched off, so the list only reloads through pull-to-refresh; onLoadMore
        // would fetch the whole list again anyway.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getGradeList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getGradeList()
            }
        })
    }

    /** 获取我的年级列表 */
    private fun getGradeList() {
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        val itemsForm = hashMapOf<String, String>()
        var gradeListUrl = BaseApplication.Parent_App_Url
        // Teachers post to the teacher URL with only the service name; all other users post to the
        // parent URL and also send the stored student number.
        if (sharedPreferences.getString("_User_Type","") == "teacher") {
            gradeListUrl = BaseApplication.Teacher_App_Url
            itemsForm["service"] = "Teacher_GradeDirector.GetMyGrades"
        } else {
            itemsForm["service"] = "Teacher_GradeDirector.GetMyGrades"
            itemsForm["student_number"] = sharedPreferences.getString("_Student_Id","")
        }
        NetUtils.post(this, gradeListUrl, itemsForm, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // The response must contain an info object that holds an items array.
                val resultObj = JSONObject(mResult).getJSONObject("info").getJSONArray("items")
                // Clearing first makes each refresh replace the list rather than add to it; a
                // response with 3 items leaves exactly 3 rows.
                mList.clear()
                (0 until resultObj.length()).mapTo(mList) { resultObj.getJSONObject(it) }
                // mBaseAdapter is set in showUI, which runs before any refresh can start.
                mBaseAdapter!!.notifyDataSetChanged()
                if (mList.size == 0) {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                }else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Both indicators are stopped, since a reload may have been started by either
                // refresh or load-more.
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }
}
