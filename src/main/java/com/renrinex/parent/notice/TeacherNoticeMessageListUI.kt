/*
 * Shows the messages left on one notice as a pull-to-refresh list, where each message carries a
 * visibility state and its nested replies. onCreate builds the adapter and refresh listener, then
 * starts a refresh that loads page 1 through getMessageList into the shared mList. Tapping a
 * visibility badge calls postVisible, and the reply icon opens a dialog whose send button calls
 * postComment. After a successful post, both edit the matching item in mList in place and redraw
 * instead of reloading. The notice id travels in the "Id" intent extra that goUI sets.
 */
package com.renrinex.parent.notice

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.HashMap

import org.json.JSONObject
import org.xutils.x

class TeacherNoticeMessageListUI : BaseListUI() {
    /**
     * Sent as page_size with every list request.
     */
    private val pageSize = 10
    /**
     * One-based page counter. A refresh sets it to 1, load-more raises it before the request, and
     * a successful response overwrites it with the server's "page".
     */
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // startRefresh fires the onRefresh set up in showUI, so the first load takes the same path
        // as a manual pull. This only works because showUI has already registered the listener.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    companion object {
        /**
         * The id is stored under "Id", the key that getMessageList and postComment read back from
         * the intent.
         */
        fun goUI(context: Activity, id: String, requestCode: Int) {
            val intent = Intent(context, TeacherNoticeMessageListUI::class.java)
            intent.putExtra("Id", id)
            context.startActivityForResult(intent, requestCode)
        }
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "留言"
        // Runs for each bound row and reads fields straight from the JSONObject in mList.
        // getString and getInt throw if a key is absent. The click listeners capture this row's
        // position and later use it to index mList.
        mBaseAdapter = BaseAdapter(R.layout.item_notice_message, mList) { view, item, position ->
            view.findViewById<SimpleDraweeView>(R.id.img_notice_user_logo).setImageURI(item.getString("avatar"))
            view.findViewById<AppCompatTextView>(R.id.tv_notice_user_name).text = item.getString("name_str")
            // show_status: 0 = private, 1 = public; tapping toggles it
            when (item.getInt("show_status")) {
                // Both branches bind the same handler; only the visuals differ, because
                // postVisible itself flips the stored value.
                0 -> {
                    view.findViewById<LinearLayoutCompat>(R.id.lin_notice_visibility).setBackgroundResource(R.drawable.btn_notice_private)
                    view.findViewById<AppCompatImageView>(R.id.img_notice_visibility).setImageResource(R.mipmap.icon_word_private)
                    view.findViewById<AppCompatTextView>(R.id.tv_notice_visibility).text = "不公开"
                    view.findViewById<LinearLayoutCompat>(R.id.lin_notice_visibility).setOnClickListener {
                        postVisible(position)
                    }
                }

                1 -> {
                    view.findViewById<LinearLayoutCompat>(R.id.lin_notice_visibility).setBackgroundResource(R.drawable.btn_notice_public)
                    view.findViewById<AppCompatImageView>(R.id.img_notice_visibility).setImageResource(R.mipmap.icon_word_public)
                    view.findViewById<AppCompatTextView>(R.id.tv_notice_visibility).text = "公开"
                    view.findViewById<LinearLayoutCompat>(R.id.lin_notice_visibility).setOnClickListener {
                        postVisible(position)
                    }
                }
            }
            view.findViewById<AppCompatTextView>(R.id.tv_notice_time).text = item.getString("create_time_text")
            view.findViewById<AppCompatTextView>(R.id.tv_notice_content).text = item.getString("content")

            // Row views are recycled, so the reply container is emptied first. Without this,
            // replies from a previously bound item would pile up under this one.
            view.findViewById<LinearLayoutCompat>(R.id.lin_notice_comment).removeAllViews()
            val replys = item.getJSONArray("replys")
            for (i in 0 until replys.length()) {
                // Inflated with attachToRoot false so the reply gets layout params from the
                // container and is then added explicitly below.
                val replyView = LayoutInflater.from(view.findViewById<LinearLayoutCompat>(R.id.lin_notice_comment).context).inflate(R.layout.item_notice_comment, view.findViewById<LinearLayoutCompat>(R.id.lin_notice_comment), false)
                replyView.findViewById<TextView>(R.id.tv_comment_user).text = replys.getJSONObject(i).getString("name_str")
                replyView.findViewById<TextView>(R.id.tv_comment_content).text = replys.getJSONObject(i).getString("content")
                replyView.findViewById<TextView>(R.id.tv_comment_time).text = replys.getJSONObject(i).getString("create_time_text")
                view.findViewById<LinearLayoutCompat>(R.id.lin_notice_comment).addView(replyView)
            }
            // An item with no replies hides the container so the row reserves no space for it.
            if (replys.length() == 0) {
                view.findViewById<LinearLayoutCompat>(R.id.lin_notice_comment).visibility = View.GONE
            } else {
                view.findViewById<LinearLayoutCompat>(R.id.lin_notice_comment).visibility = View.VISIBLE
            }

            view.findViewById<AppCompatImageView>(R.id.img_notice_reply).setOnClickListener { dialogComment(position) }
        }

        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter
        // Load-more starts disabled and is switched on only when a response reports further pages.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                page = 1
                getMessageList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // Raised before the request; onError in getMessageList steps it back if this page
                // fails.
                page += 1
                getMessageList()
            }
        })
    }

    /**
     * Opens a reply dialog that closes on an outside tap. Sending dismisses it first, then passes
     * the typed text unchanged to postComment for the message at position.
     */
    fun dialogComment(position: Int) {
        val mView = LayoutInflater.from(this).inflate(R.layout.dialog_czone_dynamic_comment, null)
        val mDialog = DialogUtil.getMenuDialog(this, mView)
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()
        mView.findViewById<AppCompatEditText>(R.id.edit_dynamic_comment_reply).hint = "回复"
        mView.findViewById<AppCompatTextView>(R.id.tv_dynamic_comment_cancel).setOnClickListener {
            mDialog.dismiss()
        }
        mView.findViewById<AppCompatTextView>(R.id.tv_dynamic_comment_reply).setOnClickListener {
            mDialog.dismiss()
            postComment(position, mView.findViewById<AppCompatEditText>(R.id.edit_dynamic_comment_reply).text.toString())
        }
    }

    /**
     * The request carries only the comment id and no target state. On success, the local
     * show_status is flipped: 0 becomes 1, and any other value becomes 0.
     */
    fun postVisible(position: Int) {
        val map = HashMap<String, String>()
        map["service"] = "Approve_Approve.ShowNotifyComment"
        map["comment_id"] = mList[position].getString("id")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                mList[position].put("show_status", if (mList[position].getInt("show_status") == 0) 1 else 0)
                mBaseAdapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // No progress dialog is shown for this call, so there is nothing to close here.
            override fun onFinish() {

            }
        })
    }

    private fun postComment(position: Int, content: String) {
        // Shown for the whole request and closed in onFinish, which runs after both success and
        // error.
        dialog.show()
        val sharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        val map = HashMap<String, String>()
        map["service"] = "Approve_Approve.SubmitComment"
        // id names the notice; comment_id names the message being answered.
        map["id"] = intent.getStringExtra("Id")
        map["comment_id"] = mList[position].getString("id")
        map["content"] = content
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // The reply is built locally instead of refetched. The name is the stored
                // "_Teacher_Name" (empty if unset) followed by "回复", and the time is the device
                // clock as day/month and 24-hour time. Appending it to the item's replys array
                // makes the binder show it on the redraw below.
                val reply = JSONObject()
                reply.put("name_str", sharedPreferences.getString("_Teacher_Name", "") + "回复")
                reply.put("content", content)
                val calendar = Calendar.getInstance()
                val dateFormat = SimpleDateFormat("dd/MM HH:mm")
                reply.put("create_time_text", dateFormat.format(calendar.time))
                mList[position].getJSONArray("replys").put(reply)
                mBaseAdapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }

    private fun getMessageList() {
        val map = HashMap<String, String>()
        map["service"] = "Approve_Approve.GetNotifyComments"
        map["id"] = intent.getStringExtra("Id")
        map["page"] = page.toString()
        map["page_size"] = pageSize.toString()
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // The response is expected to hold info.page, info.page_count and info.items.
                val info = JSONObject(mResult).getJSONObject("info")
                page = info.getInt("page")
                // For example, page 2 with page_count 3 enables load-more, while page 3 with
                // page_count 3 disables it.
                if (page < info.getInt("page_count")) {
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(true)
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
                }
                // Only a first-page response clears mList; later pages append. This way a refresh
                // replaces the list and load-more extends it.
                if (page == 1) mList.clear()

                val items = info.getJSONArray("items")
                for (i in 0 until items.length()) {
                    val item = items.getJSONObject(i)
                    mList.add(item)
                }
                // The empty-state view depends on the merged list, not on this response alone.
                if (mList.size == 0) findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE else findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                mBaseAdapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                // A failed load-more returns to the last loaded page; a refresh stays on page 1.
                if (page > 1) page -= 1
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Both calls are made whichever gesture started the request, so the active
                // indicator stops in every case.
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }
}
