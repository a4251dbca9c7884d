/*
 * Shows a class's notices in a pull-to-refresh RecyclerView and opens a detail screen for a tapped
 * row. goUI starts this screen with the class id in the "ClassesId" extra, which later requests
 * and the add button read back. onCreate wires the adapter and refresh listener in showUI, then
 * starts a refresh whose handler resets page to 1 and calls getNoticeList. That method posts to
 * the teacher or parent service, chosen by the stored user type. Its callbacks refill mList,
 * toggle the empty-data view and end the refresh indicators.
 */
package com.renrinex.parent.czone.notice

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils

import java.util.HashMap

import kotlinx.android.synthetic.main.item_czone_notice.view.*

import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

class CzoneNoticeListUI : BaseListUI() {
    /**
     * 1-based page number sent as "page"; onRefresh sets it back to 1.
     */
    private var page = 1
    private var pageSize = 10
    private val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)

    companion object {
        // The class id passed here becomes the "ClassesId" extra that getNoticeList and
        // onClickRight read back.
        fun goUI(mBaseActivity: BaseActivity, classesId: String) {
            val intent = Intent(mBaseActivity, CzoneNoticeListUI::class.java)
            intent.putExtra("ClassesId", classesId)
            mBaseActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // Starts the refresh set up in showUI, so the first load runs through the same onRefresh
        // path as a pull-down.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    /**
     * Toolbar add button opens the update screen for the same class id.
     */
    @Event(value = [R.id.v_tool_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        CzoneNoticeUpdateActivity.goUI(this@CzoneNoticeListUI, intent.getStringExtra("ClassesId"), 0)
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "公告"
        findViewById<AppCompatImageView>(R.id.img_bar_right).setImageResource(R.mipmap.icon_bar_add)
        // Binds each JSONObject in mList to a row; the photo marker is hidden when "cover" is an
        // empty string and shown otherwise.
        mBaseAdapter = BaseAdapter(R.layout.item_czone_notice, mList) { view, item, i ->
            view.tv_czone_notice_title.text = item.getString("title")
            view.tv_czone_notice_time.text = item.getString("time_text")
            view.tv_czone_notice_photo.visibility = if (item.getString("cover") == "") View.GONE else View.VISIBLE
            // The notice title is passed as the detail screen's content, together with time_text
            // and cover.
            view.setOnClickListener {
                val title = item.getString("title")
                val time = item.getString("time_text")
                val photo = item.getString("cover")
                CzoneNoticeShowUI.goUI(this, title, time, photo)
            }

        }
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter
        // Load-more is switched off, so only pull-down refresh triggers onRefresh.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                page = 1
                getNoticeList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                page++
                getNoticeList()
            }
        })

    }

    /**
     * Builds the form parameters for one page of notices and posts them; the callbacks below
     * update mList and the refresh layout.
     */
    private fun getNoticeList() {
        val sharedPreferences: SharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        val map = HashMap<String, String>()
        map["class_id"] = intent.getStringExtra("ClassesId")
        map["page"] = page.toString()
        map["page_size"] = pageSize.toString()
        val uri: String
        // A stored type of "teacher" selects the teacher service and URL; any other value,
        // including a missing one, selects the parent service, which also sends the student
        // number.
        if (this.sharedPreferences.getString("_User_Type", "") == "teacher") {
            map["service"] = "Teacher_ClassQzone.GetNoticeList"
            uri = BaseApplication.Teacher_App_Url
        } else {
            map["service"] = "Information_ClassQzone.GetNoticeList"
            uri = BaseApplication.Parent_App_Url
            map["student_number"] = sharedPreferences.getString("_Student_Id", "")
        }
        NetUtils.post(this, uri, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                mList.clear()
                // The response is expected to hold an "info" object with an "items" array; each
                // item is added to mList as-is.
                val jsonObject = JSONObject(mResult)
                val info = jsonObject.getJSONObject("info")
                val items = info.getJSONArray("items")
                if (page == 1) {
                    mList.clear()
                }
                for (i in 0 until items.length()) {
                    val item = items.getJSONObject(i)
                    mList.add(item)
                }
                // Shows the no-data view when nothing was loaded and hides it otherwise.
                if (mList.size == 0) {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
                mBaseAdapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                // Undoes a load-more increment so a retry asks for the same page again; page 1
                // stays at 1.
                if (page > 1) page--
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Stops both the refresh and load-more indicators.
            override fun onFinish() {
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A RESULT_OK result for request code 0 reloads the list from page 1.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
        }

    }
}
