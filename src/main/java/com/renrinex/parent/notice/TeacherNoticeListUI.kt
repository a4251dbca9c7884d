/*
 * Shows a teacher's notice list, loaded page by page from the teacher server by getNoticeList and
 * drawn through a BaseAdapter over mList. Pull-to-refresh resets the page to 1; load-more advances
 * it, and each response decides whether load-more stays enabled. The same response fills userType
 * and userTypeList, which the bar's add button and the popup of showUserType use to open
 * TeacherNoticeUpdateUI with mode 0 for "class" or 1 for "parents". The "Type" extra passed by
 * goUI selects the flow, and returning from an editor with RESULT_OK reloads page 1.
 */
package com.renrinex.parent.notice

import android.content.Context
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.sms.adapter.SmsUserTypeListAdapter
import com.renrinex.parent.view.divider.SpacesItemDecoration

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * 通知列表
 *
 */

class TeacherNoticeListUI : BaseListUI() {

    /**
     * Page number to request, starting at 1; onSuccess overwrites it with the page the server
     * reports, and onError steps it back so a failed load-more can be retried.
     */
    private var page = 1
    private var pageSize = 10
    /**
     * Either "class" or "parents" selects editor mode 0 or 1; any other value, including the empty
     * string set when the server sends no add_type, makes the add button do nothing.
     */
    private var userType = ""
    /**
     * Options from add_type_select; more than one of them makes the add button show a popup
     * instead of opening the editor directly.
     */
    private var userTypeList = arrayListOf<JSONObject>()


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // Called after showUI so that the refresh listener is already set; starting the refresh
        // runs onRefresh, which loads page 1.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    @Event(R.id.img_bar_back, type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    /**
     * Both the text and the image on the right of the bar start the notice creation flow.
     */
    @Event(value = [R.id.tv_bar_right, R.id.img_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        noticeGoUI()
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "通知"
        findViewById<AppCompatImageView>(R.id.img_bar_right).setImageResource(R.mipmap.icon_bar_add)
        // Fills each row from one notice JSONObject; getString throws if any of these keys is
        // missing from an item.
        mBaseAdapter = BaseAdapter<JSONObject>(R.layout.item_teacher_notice, mList) { view, item, _ ->
            view.findViewById<AppCompatTextView>(R.id.tv_notice_status).text = item.getString("is_published_text")
            // The unread badge is hidden only when comment_number is exactly "0".
            view.findViewById<AppCompatTextView>(R.id.tv_notice_unread).visibility = if (item.getString("comment_number") == "0") View.GONE else View.VISIBLE
            view.findViewById<AppCompatTextView>(R.id.tv_notice_unread).text = item.getString("comment_number")
            view.findViewById<AppCompatTextView>(R.id.tv_notice_type).text = item.getString("type_text")
            // The photo marker is shown for any non-empty images value.
            if (item.getString("images") == "") {
                view.findViewById<AppCompatImageView>(R.id.tv_notice_photo).visibility = View.GONE
            } else {
                view.findViewById<AppCompatImageView>(R.id.tv_notice_photo).visibility = View.VISIBLE
            }
            view.findViewById<AppCompatTextView>(R.id.tv_notice_success).text = item.getString("remind_read_number")
            // For example, remind_read_number "3" and remind_total_number "10" show "3" followed
            // by "/10条".
            view.findViewById<AppCompatTextView>(R.id.tv_notice_all).text = "/" + item.getString("remind_total_number") + "条"
            view.findViewById<AppCompatTextView>(R.id.tv_notice_time).text = item.getString("create_time_text")
            view.findViewById<AppCompatTextView>(R.id.tv_notice_title).text = item.getString("subject")

            view.findViewById<AppCompatTextView>(R.id.tv_notice_update).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // push_range "1" opens the editor in mode 0, every other value in mode 1,
                    // passing the notice id so that notice is edited.
                    when (item.getString("push_range")) {
                        "1" -> {
                            TeacherNoticeUpdateUI.goUI(this@TeacherNoticeListUI, intent.getIntExtra("Type", -1), 0, item.getString("id"), 1)
                        }
                        else -> {
                            TeacherNoticeUpdateUI.goUI(this@TeacherNoticeListUI, intent.getIntExtra("Type", -1), 1, item.getString("id"), 1)
                        }
                    }

                }

            })



            // Tapping the row itself opens the notice's open_url in the web screen along with its
            // id.
            view.setOnClickListener(object : View.OnClickListener {

                override fun onClick(v: View?) {
                    TeacherNoticeWebActivity.goUI(this@TeacherNoticeListUI, item.getString("open_url"), item.getString("id"))
                }
            })

        }

        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter


        // Load-more stays off until a response reports more pages than the current one.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)

        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // A refresh always restarts from the first page, which makes onSuccess replace the
                // list.
                page = 1
                this@TeacherNoticeListUI.getNoticeList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                // The page is raised before the request; onError lowers it again if the load
                // fails.
                page++
                this@TeacherNoticeListUI.getNoticeList()
            }
        })

    }

    /**
     * Posts the list service with the current page and page size, then updates paging, user-type
     * options and the list from the "info" object of the reply.
     */
    private fun getNoticeList() {
        val map = HashMap<String, String>()
        map.put("service", "Approve_Approve.GetNotifyList")
        map.put("page", page.toString())
        map.put("page_size", pageSize.toString())
        NetUtils.post(this@TeacherNoticeListUI, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {

            override fun onSuccess(mResult: String) {
                val mObj = JSONObject(mResult)
                val mInfoObj = mObj.getJSONObject("info")
                // With page 2 and page_count 3 load-more is enabled; with page 3 of 3 it is
                // disabled.
                page = mInfoObj.getInt("page")
                if (page < mInfoObj.getInt("page_count")) {
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(true)
                } else {
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
                }

                // A reply without add_type clears any earlier value.
                if (mInfoObj.has("add_type")) {
                    userType = mInfoObj.getString("add_type")
                }else if(!mInfoObj.has("add_type")){
                    userType = ""
                }


                if (mInfoObj.has("add_type_select")) {
                    val mListArray = mInfoObj.getJSONArray("add_type_select")
                    userTypeList.clear()
                    for (i in 0..(mListArray.length() - 1)) {
                        val mItemObj = mListArray.getJSONObject(i)
                        userTypeList.add(mItemObj)
                    }
                    // When only one option exists, its type replaces add_type so the add button
                    // can open the editor without asking.
                    if (userTypeList.size == 1) {
                        userType = userTypeList.get(0).getString("type")
                    }

                }
                // Page 1 replaces the current rows; any later page appends to them.
                if (page == 1) {
                    mList.clear()
                }

                val mListArray = mInfoObj.getJSONArray("items")
                for (i in 0..(mListArray.length() - 1)) {
                    val mItemObj = mListArray.getJSONObject(i)
                    mList.add(mItemObj)
                }

                // The empty placeholder shows only when no rows were loaded at all.
                if (mList.size == 0) {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
                mBaseAdapter!!.notifyDataSetChanged()

            }

            override fun onError(mErrorStr: String) {
                // Never goes below 1, so a failed refresh still requests page 1 the next time.
                if (page > 1) {
                    page--
                }
                // Uses the application context, so the toast does not depend on this activity.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Runs after success or error and stops both the refresh and the load-more animations.
            override fun onFinish() {
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }

    /**
     * A Type of 0 always opens the editor in mode 0; a Type of 1 asks through the popup when
     * several options exist, or else follows userType; any other Type, including the -1 default,
     * does nothing.
     */
    private fun noticeGoUI() {
        when (intent.getIntExtra("Type", -1)) {
            0 -> {
                TeacherNoticeUpdateUI.goUI(this@TeacherNoticeListUI, intent.getIntExtra("Type", -1), 0, "", 1)
            }
            1 -> {
                val isMultiSelect = userTypeList.size > 1
                if (isMultiSelect == true) {
                    showUserType()
                } else if (isMultiSelect == false) {
                    if(userType=="class"){
                        TeacherNoticeUpdateUI.goUI(this@TeacherNoticeListUI, intent.getIntExtra("Type", -1), 0, "", 1)
                    }else if(userType=="parents"){
                        TeacherNoticeUpdateUI.goUI(this@TeacherNoticeListUI, intent.getIntExtra("Type", -1), 1, "", 1)
                    }



                }
            }
            else -> {

            }
        }

    }

    /**
     * Shows the user-type options as a full-width popup anchored below the top bar.
     */
    private fun showUserType() {
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_sms_user, null, false)
        val popupWindow = PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true)
        // The transparent background lets the outside-touchable popup be dismissed by touches
        // outside it.
        popupWindow.setBackgroundDrawable(ColorDrawable(0))
        popupWindow.isOutsideTouchable = true
        popupWindow.isTouchable = true
        popupWindow.showAsDropDown(findViewById<RelativeLayout>(R.id.rli_bar_top), 0, 0)


        val ryrUserType = view!!.findViewById<RecyclerView>(R.id.ryr_sms_usertype)
        val mAdapter = SmsUserTypeListAdapter(userTypeList)
        ryrUserType!!.layoutManager = LinearLayoutManager(this)
        ryrUserType.addItemDecoration(SpacesItemDecoration(0, 1, ContextCompat.getColor(this@TeacherNoticeListUI, R.color.line_divider)))
        ryrUserType.adapter = mAdapter
        mAdapter.setOnItemClickListener(object : SmsUserTypeListAdapter.OnItemClickListener {
            override fun onClick(position: Int) {
                // The popup closes first; the chosen option's type is then stored and opens the
                // matching editor mode.
                popupWindow.dismiss()
                try {
                    userType = userTypeList.get(position).getString("type")
                    if(userType=="class"){
                        TeacherNoticeUpdateUI.goUI(this@TeacherNoticeListUI, intent.getIntExtra("Type", -1), 0, "", 1)
                    }else if(userType=="parents"){
                        TeacherNoticeUpdateUI.goUI(this@TeacherNoticeListUI, intent.getIntExtra("Type", -1), 1, "", 1)
                    }
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        })


    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 1 is handled, the same number that every TeacherNoticeUpdateUI.goUI
        // call here passes last; a successful result reloads from page 1.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            page = 1
            getNoticeList()
        }
    }

    companion object {
        /**
         * The type passed here is stored as the "Type" extra, and every read of it in this screen
         * falls back to -1 when it is absent.
         */
        fun goUI(context: Context, type: Int) {
            val intent = Intent(context, TeacherNoticeListUI::class.java).putExtra("Type", type)
            context.startActivity(intent)
        }
    }

}
