/*
 * Shows one out-of-office registration (外出登记) fetched from the server by the "Id" extra, and lets
 * the user approve or reject it. onCreate builds the views in showUI and then starts a refresh.
 * The refresh listener calls getClockOutInfo, which fills the text fields and rebuilds the shared
 * photoList and logList that the two RecyclerView adapters read. The approve and reject buttons
 * open a remark dialog, whose OK button calls postApproval. Both a successful approval and a
 * successful edit or re-registration screen end this activity with RESULT_OK, so the caller learns
 * the record changed.
 */
package com.renrinex.parent.clock.beout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.facebook.drawee.view.SimpleDraweeView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.clock.model.PhotoModel
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

import me.iwf.photopicker.PhotoPreview

@ContentView(R.layout.ui_clock_out_detail)
class ClockOutDetailUI : BaseActivity() {
    //列表适配器
    private var adapter: ClockOutApprovalLogAdapter? = null

    //日志列表项修饰
    private var itemDecoration: RecyclerView.ItemDecoration? = null

    //照片列表适配器
    private var photoAdapter: BaseAdapter<PhotoModel>? = null

    //照片列表项修饰
    private var photoItemDecoration: RecyclerView.ItemDecoration? = null

    //审批日志列表数据
    private val logList = ArrayList<ClockOutApprovalLogBean>()

    //照片列表数据
    val photoList = ArrayList<PhotoModel>()

    /**
     * Order matters here: showUI registers the refresh listener, so startRefresh must come after
     * it, or the first load (getClockOutInfo) would never run.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showUI()
        val refresh = findViewById<View>(R.id.refresh) as TwinklingRefreshLayout
        refresh.startRefresh()
    }

    @Event(value = [R.id.iv_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(v: View) {
        onBackPressed()
    }

    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(v: View) {
        // The "Id" extra is the one goUI stored. Request code 1 is the only code onActivityResult
        // acts on, so a successful edit closes this screen too.
        val id = intent.getStringExtra("Id")
        ClockOutUpdateUI.goUI(this, id, 0, 1)
    }

    @Event(value = [R.id.tv_clock_out_again], type = View.OnClickListener::class)
    private fun onClickAgain(v: View) {
        val id = intent.getStringExtra("Id")
        // Same record and request code as the edit button, with third argument 1 instead of 0.
        // This button is only made visible for a refused record when Type is 0.
        ClockOutUpdateUI.goUI(this, id, 1, 1)
    }

    @Event(value = [R.id.tv_clock_out_fail], type = View.OnClickListener::class)
    private fun onClickFail(v: View) {
        // The key "fail" is matched again in dialogApproval and postApproval, where it becomes
        // allow "2". The keys must stay identical in all three places.
        dialogApproval("fail")
    }

    @Event(value = [R.id.tv_clock_out_success], type = View.OnClickListener::class)
    private fun onClickSuccess(v: View) {
        dialogApproval("success")
    }

    private fun showUI() {
        val title = findViewById<View>(R.id.tv_bar_title) as AppCompatTextView
        title.setText("外出登记")

        //下拉刷新
        val headerView = SinaRefreshView(this)
        headerView.setArrowResource(R.mipmap.arrow)
        headerView.setTextColor(-0x8BA2A4)
        (findViewById<View>(R.id.refresh) as TwinklingRefreshLayout).setHeaderView(headerView)
        //上拉加载更多
        val loadingView = LoadingView(this)
        (findViewById<View>(R.id.refresh) as TwinklingRefreshLayout).setBottomView(loadingView)

        // A vertical list for the approval log. Its rows are built in getClockOutInfo as log
        // entries, separators and a success marker.
        val rvClockOutLog = findViewById<View>(R.id.ryr_clock_out_log) as RecyclerView
        rvClockOutLog.setLayoutManager(LinearLayoutManager(this))
        //配置审批日志列表
        (findViewById<View>(R.id.ryr_clock_out_log) as RecyclerView).removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.transparent))
        (findViewById<View>(R.id.ryr_clock_out_log) as RecyclerView).addItemDecoration(itemDecoration!!)
        // The adapter holds the same logList instance, so getClockOutInfo refreshes it by clearing
        // and refilling logList and calling notifyDataSetChanged, never by replacing the adapter.
        adapter = ClockOutApprovalLogAdapter(logList)
        (findViewById<View>(R.id.ryr_clock_out_log) as RecyclerView).adapter = adapter
        (findViewById<View>(R.id.ryr_clock_out_log) as RecyclerView).setNestedScrollingEnabled(false)

        (findViewById<View>(R.id.refresh) as TwinklingRefreshLayout).setEnableLoadmore(false)
        (findViewById<View>(R.id.refresh) as TwinklingRefreshLayout).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Every pull-down fetches the full record again. The onFinish callback in
                // getClockOutInfo is what stops the refresh animation.
                getClockOutInfo()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getClockOutInfo()
            }
        })

        //配置照片列表
        (findViewById<View>(R.id.rv_clock_out_photo) as RecyclerView).removeItemDecoration(photoItemDecoration)
        (findViewById<View>(R.id.rv_clock_out_photo) as RecyclerView).layoutManager = GridLayoutManager(this, 4)
        // A four-column grid bound to photoList. The lambda binds each cell's image and opens a
        // full-screen preview on tap.
        photoAdapter = BaseAdapter<PhotoModel>(R.layout.item_photo_czone, photoList) { holder, item, position ->
            //照片列表
            holder.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(item.imageUrl)
            holder.findViewById<SimpleDraweeView>(R.id.img_photo_add).setOnClickListener {
                // Collects every photo URL so the preview can swipe across all of them, opening at
                // the tapped position. The !! throws if any model has a null imageUrl.
                val reviewList = ArrayList<String>()
                for (i in 0 until photoList.size) {
                    reviewList.add(photoList[i].imageUrl!!)
                }
                // The delete button is hidden because the preview is view-only. Removing a photo
                // would not change the record.
                PhotoPreview.builder()
                        .setPhotos(reviewList)
                        .setCurrentItem(position)
                        .setShowDeleteButton(false)
                        .start(this@ClockOutDetailUI)
            }
        }

        (findViewById<View>(R.id.rv_clock_out_photo) as RecyclerView).adapter = photoAdapter
        (findViewById<View>(R.id.rv_clock_out_photo) as RecyclerView).setNestedScrollingEnabled(false)
    }

    /**
     * Requests service Teacher_Attend.GetOut for this out_id and writes the "info" object into the
     * screen. It runs on each refresh and on the first load from onCreate.
     */
    private fun getClockOutInfo() {
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Attend.GetOut"
        params["out_id"] = intent.getStringExtra("Id")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            // Stops both the refresh and the load-more indicator, so whichever one was started is
            // reset.
            override fun onFinish() {
                (findViewById<View>(R.id.refresh) as TwinklingRefreshLayout).finishRefreshing()
                (findViewById<View>(R.id.refresh) as TwinklingRefreshLayout).finishLoadmore()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(mResult: String) {
                // Every read below uses getString or getInt, which throw JSONException if a key is
                // absent. Nothing in this callback catches it.
                val info = JSONObject(mResult).getJSONObject("info")


                // The top-right action is only managed when Type is 0. It reads "修改" (edit) when
                // is_update is 1 and is blanked otherwise. Other Type values leave the text as
                // laid out.
                if (intent.getIntExtra("Type", -1) == 0) {
                    if (info.getInt("is_update") == 1) {
                        val backRight = findViewById<View>(R.id.tv_bar_right) as AppCompatTextView
                        backRight.setText("修改")
                    } else {
                        val backRight = findViewById<View>(R.id.tv_bar_right) as AppCompatTextView
                        backRight.setText("")
                    }
                }

                val tvClockOutDepartMent = findViewById<View>(R.id.tv_clock_out_approval_department) as AppCompatTextView
                tvClockOutDepartMent.setText(info.getString("org_name"))

                val imgTeacherLogo = findViewById<View>(R.id.img_teacher_logo) as SimpleDraweeView
                imgTeacherLogo.setImageURI(info.getString("create_user_avatar"))

                //登记人员
                val tvTeacherName = findViewById<View>(R.id.tv_teacher_name) as AppCompatTextView
                tvTeacherName.text = info.getString("create_user_name")

                val tvTeacherAllowStr = findViewById<View>(R.id.tv_teacher_allow_str) as AppCompatTextView
                tvTeacherAllowStr.text = info.getString("allow_text")

                // allow is the approval status: 0 is orange, 1 is green, and 2 is red and also
                // shows the refusal panel with its reason. Any other value keeps the layout's
                // default color.
                when (info.getInt("allow")) {
                    0 -> {
                        val tvTeacherAllow = findViewById<View>(R.id.tv_teacher_allow_str) as AppCompatTextView
                        tvTeacherAllow.setTextColor(ContextCompat.getColor(this@ClockOutDetailUI, R.color.front_orange))
                    }
                    1 -> {
                        val tvTeacherAllow = findViewById<View>(R.id.tv_teacher_allow_str) as AppCompatTextView
                        tvTeacherAllow.setTextColor(ContextCompat.getColor(this@ClockOutDetailUI, R.color.front_green))
                    }
                    2 -> {
                        val tvTeacherAllow = findViewById<View>(R.id.tv_teacher_allow_str) as AppCompatTextView
                        tvTeacherAllow.setTextColor(ContextCompat.getColor(this@ClockOutDetailUI, R.color.front_red))

                        val teacherRefuse = findViewById<View>(R.id.lin_clock_out_refuse) as LinearLayout
                        teacherRefuse.visibility = View.VISIBLE
                        val tvTeacherRefuse = findViewById<View>(R.id.tv_clock_out_refuse) as AppCompatTextView
                        tvTeacherRefuse.text = info.getString("reason")

                        // For a refused record, Type 0 shows the register-again button and Type 1
                        // hides it. Other Type values leave its layout visibility.
                        when (intent.getIntExtra("Type", -1)) {
                            0 -> {
                                //显示再次登记按钮
                                val tvAgain = findViewById<View>(R.id.tv_clock_out_again) as TextView
                                tvAgain.visibility = View.VISIBLE
                            }
                            1 -> {
                                //隐藏再次登记按钮
                                val tvAgain = findViewById<View>(R.id.tv_clock_out_again) as TextView
                                tvAgain.visibility = View.GONE
                            }
                        }
                    }
                }

                val tvClockOutAddress = findViewById<View>(R.id.tv_clock_out_address) as AppCompatTextView
                tvClockOutAddress.text = info.getString("placce")

                val tvClockOutReason = findViewById<View>(R.id.tv_clock_out_reason) as AppCompatTextView
                tvClockOutReason.setText(info.getString("out_reason"))

                val tvClockOutTime = findViewById<View>(R.id.tv_clock_out_time) as AppCompatTextView
                tvClockOutTime.text = info.getString("out_dates_text")

                val tvClockOutApprover = findViewById<View>(R.id.tv_clock_out_approver) as AppCompatTextView
                tvClockOutApprover.setText(info.getString("examine_user_name"))

                val tvClockOutCC = findViewById<View>(R.id.tv_clock_out_cc) as AppCompatTextView
                tvClockOutCC.setText(info.getString("to_user_names"))

                //照片列表
                photoList.clear()
                // image_show holds at most one image, so the grid gets either one PhotoModel or is
                // hidden. For example, a non-empty value gives photoList.size == 1, and the grid
                // is shown.
                if (info.getString("image_show").length > 0) {
                    (findViewById<View>(R.id.rv_clock_out_photo) as RecyclerView).visibility = View.VISIBLE
                    val photoModelPart = PhotoModel("", info.getString("image_show"), "")
                    photoList.add(photoModelPart)
                    (findViewById<View>(R.id.rv_clock_out_photo) as RecyclerView).adapter!!.notifyDataSetChanged()
                } else {
                    (findViewById<View>(R.id.rv_clock_out_photo) as RecyclerView).visibility = View.GONE
                }

                //审批日志列表
                logList.clear()
                var logItemBean: ClockOutApprovalLogBean
                val logs = info.getJSONArray("examine_logs")
                // Each log becomes a type-0 entry followed by a type-1 separator row, so n logs
                // give 2n rows.
                for (m in 0 until logs.length()) {
                    val log = logs.getJSONObject(m)
                    logItemBean = ClockOutApprovalLogBean()
                    logItemBean.recordType = 0
                    logItemBean.teacherLogo = log.getString("avatar")
                    logItemBean.teacherName = log.getString("name")
                    logItemBean.recordContent = log.getString("log")
                    logItemBean.recordDate = log.getString("log_time")
                    logItemBean.recordColor = "gray"
                    logList.add(logItemBean)
                    logItemBean = ClockOutApprovalLogBean()
                    logItemBean.recordType = 1
                    logList.add(logItemBean)
                }
                // Drops the trailing separator. For 3 logs the 6 rows become 5: log, sep, log,
                // sep, log. With no logs nothing is removed.
                if (logList.size != 0) {
                    logList.removeAt(logList.size - 1)
                }
                // An approved record (allow 1) gets a separator plus a type-2 success marker. 3
                // logs then give 7 rows. With 0 logs the list is separator, marker.
                if (info.getInt("allow") == 1) {
                    //添加成功占位提示
                    logItemBean = ClockOutApprovalLogBean()
                    logItemBean.recordType = 1
                    logList.add(logItemBean)
                    logItemBean = ClockOutApprovalLogBean()
                    logItemBean.recordType = 2
                    logList.add(logItemBean)
                }
                (findViewById<View>(R.id.ryr_clock_out_log) as RecyclerView).adapter!!.notifyDataSetChanged()

                //是否显示未审批部分
                if (info.getInt("examine_btn") == 1) {
                    val linClockOutApproval = findViewById<View>(R.id.lin_clock_out_approval) as LinearLayout
                    linClockOutApproval.visibility = View.VISIBLE
                } else {
                    val linClockOutApproval = findViewById<View>(R.id.lin_clock_out_approval) as LinearLayout
                    linClockOutApproval.visibility = View.GONE
                }
            }
        })
    }

    /**
     * Builds the remark dialog for "fail" or "success". Tapping outside cancels it without sending
     * anything. Only the OK button leads to postApproval.
     */
    private fun dialogApproval(approvalStr: String) {
        // Inflated with a null parent because the view is handed to DialogUtil.getCenterDialog
        // rather than attached to this activity's hierarchy.
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_clock_approval_remark, null)
        val remarkDialog = DialogUtil.getCenterDialog(this, view)
        remarkDialog.setCanceledOnTouchOutside(true)
        remarkDialog.show()


        val remarkTitle = view.findViewById<View>(R.id.tv_clock_approval_remark_title) as TextView
        when (approvalStr) {
            "fail" -> remarkTitle.text = "拒绝外出登记"
            "success" -> remarkTitle.text = "同意外出登记"
        }

        val remarkOK = view.findViewById<View>(R.id.tv_clock_approval_remark_ok) as TextView
        val remarkContent = view.findViewById<View>(R.id.edit_clock_approval_remark) as EditText
        //审批处理事件
        remarkOK.setOnClickListener {
            when (approvalStr) {
                "fail" -> //拒绝外出登记
                    if (remarkContent.text.toString().length == 0) {
                        Toast.makeText(this@ClockOutDetailUI, "请在备注出填写拒绝理由", Toast.LENGTH_SHORT).show()
                    } else {
                        // The remark dialog closes before the request is sent. A failed request
                        // therefore needs the dialog reopened from the button.
                        remarkDialog.dismiss()
                        //审批操作
                        postApproval(approvalStr, remarkContent.text.toString())
                    }
                "success" -> {
                    //同意外出登记
                    remarkDialog.dismiss()

                    //审批操作
                    postApproval(approvalStr, remarkContent.text.toString())
                }
            }
        }
    }

    /**
     * Sends the decision to Teacher_Attend.ExamineOut with out_id and the remark as "reason". The
     * inherited dialog is shown first and blocks outside touches until onFinish dismisses it.
     */
    private fun postApproval(approvalStr: String, approvalRemark: String) {
        dialog!!.show()
        dialog!!.setCanceledOnTouchOutside(false)
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Attend.ExamineOut"
        // These allow codes match the statuses getClockOutInfo colors: "2" is shown as refused in
        // red, and "1" as approved in green.
        when (approvalStr) {
            "fail" -> //拒绝外出登记
                params["allow"] = "2"
            "success" -> //同意外出登记
                params["allow"] = "1"
        }
        params["reason"] = approvalRemark
        params["out_id"] = intent.getStringExtra("Id")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onFinish() {
                dialog!!.dismiss()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // On success it shows the server's "msg", returns RESULT_OK and closes. If "msg" is
            // missing, the JSONException is only printed and the screen stays open.
            override fun onSuccess(mResult: String) {
                try {
                    val jsonObject = JSONObject(mResult)
                    val msg = jsonObject.getString("msg")
                    Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is the one both update launches use. After a successful edit or
        // re-registration, this detail screen closes and passes RESULT_OK on to its own caller.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    companion object {

        /**
         * 跳转
         */
        fun goUI(baseActivity: Activity, id: String, type: Int, requestCode: Int) {
            val intent = Intent(baseActivity, ClockOutDetailUI::class.java)
            intent.putExtra("Id", id)
            intent.putExtra("Type", type)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }
}
