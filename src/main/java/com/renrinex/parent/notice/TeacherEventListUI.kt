/*
 * Shows a paged list of teacher reminders fetched from the teacher service, with the title and
 * request type taken from the RequestType extra. onCreate builds the adapter and refresh listener,
 * then starts a refresh, which resets page to 1 and calls getNoticeList. getNoticeList fills the
 * shared mList that the adapter renders and turns load-more on or off from the server's page
 * count. Tapping a row posts a read mark for it and opens the matching screen. The bar's right
 * button marks reminders read in bulk and then starts a fresh refresh.
 */
package com.renrinex.parent.notice

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import android.content.Intent
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.education.EducationListActivity
import com.renrinex.parent.holiday.HolidayDetailsActivity
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity
import com.renrinex.parent.vote.StudentVoteListActivity
import com.renrinex.parent.web.WebActivity
import com.renrinex.parent.web.WebArticleActivity
import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

class TeacherEventListUI : BaseListUI() {
    /**
     * Current page. Pull-to-refresh resets it to 1 and load-more adds 1. A successful response
     * then overwrites it with the page the server reports.
     */
    private var page = 1
    private var pageSize = 10

    companion object {
        /**
         * The request type given here is read back both for the title and as the type parameter of
         * the list request.
         */
        fun goUI(context: Activity, requestType: String, requestCode: Int) {
            val intent = Intent(context, TeacherEventListUI::class.java)
            // 请求类型
            intent.putExtra("RequestType", requestType)
            context.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // This must follow showUI, since startRefresh fires the onRefresh listener that showUI
        // installs, and that listener loads page 1.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        flagRed()
    }

    private fun showUI() {
        // title
        when (intent.getStringExtra("RequestType")) {
            "0" -> findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "待处理事件"
            "1" -> findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "待查看消息"
        }
        // tv_bar_right
        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "全部标记已读"
        // adapter
        mBaseAdapter = BaseAdapter<JSONObject>(R.layout.item_remind, mList) { view: View, item: JSONObject, position: Int ->
            view.findViewById<AppCompatImageView>(R.id.img_dynamic_unread).visibility = if (item.getString("remind_flag") == "0") View.VISIBLE else View.INVISIBLE
            view.findViewById<SimpleDraweeView>(R.id.img_dynamic_logo).setImageURI(item.getString("remind_logo"))
            view.findViewById<AppCompatTextView>(R.id.tv_dynamic_type).text = item.getString("name")
            view.findViewById<AppCompatTextView>(R.id.tv_dynamic_time).text = item.getString("remind_time")
            view.findViewById<AppCompatTextView>(R.id.tv_dynamic_title).text = item.getString("content")
            view.findViewById<AppCompatTextView>(R.id.tv_dynamic_remark).text = item.getString("remind_remarks")
            // The read request and the navigation start together; navigation does not wait for the
            // read call to finish.
            view.setOnClickListener {
                postRead(position, item.getString("id"))
                clickApp(item.getString("open_type"), item.getString("open_id"), item.getString("notification_type"), item.getString("remind_url"))
            }
        }
        val recyclerView = findViewById<RecyclerView>(R.id.ryr_base)
        recyclerView.adapter = mBaseAdapter
        // TwinklingRefreshLayout
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Resetting to 1 makes the success handler clear mList before adding rows, so the
                // list is replaced, not appended.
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
     * Posts a bulk read mark with type "1". On success it restarts the refresh to reload page 1
     * with updated flags. The dialog is dismissed in onFinish, whatever the outcome.
     */
    private fun flagRed() {
        dialog.show()
        val maps = HashMap<String, String>()
        maps["service"] = "Information_TeacherService.MultiSignRemindRead"
        maps["type"] = "1"
        NetUtils.post(this, BaseApplication.Teacher_App_Url, maps, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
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
     * Marks one reminder read by its id. On success it patches the local item at position, so the
     * marker clears without a reload. position indexes mList as it was at bind time.
     */
    fun postRead(position: Int, content_id: String) {
        val maps = HashMap<String, String>()
        maps["service"] = "Information_TeacherService.SignRemindRead"
        maps["content_id"] = content_id
        NetUtils.post(this, BaseApplication.Teacher_App_Url, maps, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                mList[position].put("remind_flag", "2")
                findViewById<RecyclerView>(R.id.ryr_base).adapter.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }
        })
    }

    /**
     * For "app", only the vote, edusurvey, eduleave, edureward and develop_article types open a
     * screen. Every other type, and any open_type other than "app" or "url", returns without
     * navigating.
     */
    fun clickApp(open_type: String, open_id: String, notification_type: String, remind_url: String) {
        /*
        open_type: app-内置, url-外链
        notification_type:
        email 邮箱,
        edunotice 教育通知通告,
        news 新闻,
        vote 投票,
        eduexam 考试,
        edureward 奖惩,
        eduhomework 家庭作业,
        edusurvey 问卷调查,
        eduxjszask 咨询,
        attendance 考勤,
        mind_evaluating 心理测评,
        recorded_broadcast 校园广播,
        school_exit 离校,
        eduleave 请假,
        develop_article 文章
         */
        val bundle = Bundle()
        if (open_type == "app") {
            when (notification_type) {
                "email" -> {
                }
                "edunotice" -> {
                }
                "news" -> {
                }
                "vote" -> {
                    StudentVoteListActivity.goUI(this)
                }
                "eduexam" -> {
                }
                "eduhomework" -> {
                }
                "edusurvey" -> {
                    StudentQuestionNaireListActivity.goUI(this)
                }
                "eduxjszask" -> {
                }
                "attendance" -> {
                }
                "mind_evaluating" -> {
                }
                "recorded_broadcast" -> {
                }
                "school_exit" -> {
                }
                "eduleave" -> {
                    HolidayDetailsActivity.goUI(this, open_id)
                }
                "edureward" -> {
                    // For rewards, open_id is passed on as the StudentNum extra.
                    bundle.putString("StudentNum", open_id)
                    startActivity(Intent(this, EducationListActivity::class.java).putExtras(bundle))
                }
                "develop_article" -> {
                    WebArticleActivity.goUI(this, open_id)
                }
            }
        } else if (open_type == "url") {
            WebActivity.goUI(this, remind_url)
        }
    }

    private fun getNoticeList() {
        val maps = HashMap<String, String>()
        maps["service"] = "Information_TeacherService.GetMessage"
        // Same RequestType extra that set the title, so the list matches the heading.
        maps["type"] = intent.getStringExtra("RequestType")
        maps["page"] = page.toString()
        maps["page_size"] = pageSize.toString()
        NetUtils.post(this, BaseApplication.Teacher_App_Url, maps, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val json_info = JSONObject(mResult).getJSONObject("info")
                val remind_list = json_info.getJSONObject("remind_list")
                // Example: with page_count 3, page 1 or 2 enables load-more, and page 3 disables
                // it.
                page = remind_list.getInt("page")
                if (page < remind_list.getInt("page_count")) {
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(true)
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
                }
                // 刷新数据
                if (page == 1) {
                    mList.clear()
                }
                // list
                val json_items = remind_list.getJSONArray("items")
                var i = 0
                val length = json_items.length()
                while (i < length) {
                    mList.add(json_items.getJSONObject(i))
                    i++
                }
                // 无数据
                if (mList.size == 0) {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
                // adapter
                mBaseAdapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                // This undoes the load-more increment, so the next attempt asks for the same page.
                // For example, a failed page 3 drops back to 2, and retrying asks for 3 again.
                // Page 1 never goes below 1.
                if (page > 1) {
                    page--
                }
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Both indicators are finished on every outcome, so the spinner stops after either
                // a refresh or a load-more.
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }
}
