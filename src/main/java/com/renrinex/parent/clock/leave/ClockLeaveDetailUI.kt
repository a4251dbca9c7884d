/*
 * Shows one leave-registration request with its approval history, and lets an approver accept or
 * reject it. onCreate builds the views in showUI and then starts a pull refresh. The refresh
 * listener calls getClockLeaveInfo, which posts the "Teacher_Attend.GetLeave" request and fills
 * the header, the photo grid and the log list from the returned "info" object. The "Id" and "Type"
 * intent extras set by goUI feed each request and decide which action controls appear. A
 * successful approval, or RESULT_OK from the edit screen opened with request code 1, sets
 * RESULT_OK and closes this screen.
 */
package com.renrinex.parent.clock.leave

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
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

import kotlinx.android.synthetic.main.ui_clock_leave_detail.*

import me.iwf.photopicker.PhotoPreview

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/** 打卡模块 请假登记详情 */
@ContentView(R.layout.ui_clock_leave_detail)
class ClockLeaveDetailUI : BaseActivity() {

    /**
     * Rows of three kinds, told apart by recordType: 0 for a log entry, 1 for a separator and 2
     * for the final approved marker. The adapter holds this same list, so it is cleared, refilled
     * and then followed by notifyDataSetChanged.
     */
    private val logList = arrayListOf<ClockLeaveApprovalLogBean>()
    private lateinit var adapter: ClockLeaveApprovalLogAdapter
    /**
     * Kept so showUI can remove the previous decoration before adding a new one; it is null on the
     * first call.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Backs photoAdapter; getClockLeaveInfo puts at most one entry in it, built from the
     * "image_show" string.
     */
    val photoList = arrayListOf<PhotoModel>()
    private lateinit var photoAdapter: BaseAdapter<PhotoModel>
    private var photoItemDecoration: RecyclerView.ItemDecoration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showUI()

        // Triggers the listener's onRefresh, which performs the first load; showUI must run first
        // so that the listener is already attached.
        refresh.startRefresh()
    }

    @Event(R.id.img_back, type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    /** 修改申请 */
    @Event(R.id.tv_bar_right, type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        // Opens the edit screen with mode 0. onClickAgain passes 1 instead, and both use request
        // code 1, which onActivityResult checks for.
        val id = intent.getStringExtra("Id")
        ClockLeaveUpdateUI.goUI(this, id, 0, 1)
    }

    /** 再次申请 */
    @Event(R.id.tv_clock_leave_again, type = View.OnClickListener::class)
    private fun onClickAgain(view: View) {
        val id = intent.getStringExtra("Id")
        ClockLeaveUpdateUI.goUI(this, id, 1, 1)
    }

    @Event(R.id.tv_clock_leave_fail, type = View.OnClickListener::class)
    private fun onClickFail(view: View) {

        // The "fail" key selects the reject title, makes the remark mandatory and sends allow=2 in
        // postApproval.
        dialogApproval("fail")
    }

    @Event(R.id.tv_clock_leave_success, type = View.OnClickListener::class)
    private fun onClickSuccess(view: View) {

        // The "success" key selects the approve title, accepts an empty remark and sends allow=1.
        dialogApproval("success")
    }

    private fun showUI() {

        tv_bar_title.text = "请假登记申请"

        /** 下拉刷新 */
        val head = SinaRefreshView(this)
        head.setArrowResource(R.mipmap.arrow)
        head.setTextColor(-0x8ba2a4)
        refresh.setHeaderView(head)

        /** 上拉刷新 */
        val bottom = LoadingView(this)
        refresh.setBottomView(bottom)

        /** 审批记录 列表 */
        ryr_clock_leave_log.layoutManager = LinearLayoutManager(this)
        // Removing before adding keeps decorations from stacking if showUI runs again; removing
        // null on the first run is expected here.
        ryr_clock_leave_log.removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(
                0,
                0,
                ContextCompat.getColor(this, R.color.transparent)
        )
        ryr_clock_leave_log.addItemDecoration(itemDecoration)
        adapter = ClockLeaveApprovalLogAdapter(logList)
        ryr_clock_leave_log.adapter = adapter
        ryr_clock_leave_log.isNestedScrollingEnabled = false
        // Load-more is off, so only onRefresh fires in practice; both handlers reload the whole
        // record rather than append.
        refresh.setEnableLoadmore(false)

        /** 刷新监听 */
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getClockLeaveInfo()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getClockLeaveInfo()
            }
        })

        /** 照片列表 */
        rv_clock_leave_photo.removeItemDecoration(photoItemDecoration)
        rv_clock_leave_photo.layoutManager = GridLayoutManager(this, 4)
        // Each grid cell shows its image, and tapping it opens a preview of every photo, starting
        // at the tapped position.
        photoAdapter = BaseAdapter(R.layout.item_photo_czone, photoList) { view, item, position ->

            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(item.imageUrl)

            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setOnClickListener {

                // 图片查看器
                val photoUrls = arrayListOf<String>()
                // Collects all URLs so the preview can swipe through the whole list, not just the
                // tapped photo.
                photoList.indices.forEach {
                    photoUrls.add(photoList[it].imageUrl!!)
                }
                PhotoPreview.builder()
                        .setPhotos(photoUrls)
                        .setCurrentItem(position)
                        .setShowDeleteButton(false)
                        .start(this)
            }
        }
        rv_clock_leave_photo.adapter = photoAdapter
        rv_clock_leave_photo.isNestedScrollingEnabled = false
    }

    /** 请假登记详情 */
    private fun getClockLeaveInfo() {

        /** 参数 */
        val params = hashMapOf<String, String>()
        params["service"] = "Teacher_Attend.GetLeave"
        // Same request id that the edit, reapply and approval calls use.
        params["leave_id"] = intent.getStringExtra("Id")

        val url = BaseApplication.Teacher_App_Url

        NetUtils.post(this, url, params, object : NetUtils.NetCallBackListener<Any> {

            override fun onSuccess(mResult: String) {

                val jsonObject = JSONObject(mResult)
                val info = jsonObject.getJSONObject("info")

                // Only in Type 0 does the right bar button read "修改", and only when is_update is
                // 1. Otherwise its text is blanked, and in other types it is left as the layout
                // set it.
                if (intent.getIntExtra("Type", -1) == 0) {
                    /** 是否可以修改 */
                    if (info.getInt("is_update") == 1) {
                        tv_bar_right.text = "修改"
                    } else {
                        tv_bar_right.text = ""
                    }
                }
                /** 审批部门 */
                tv_clock_leave_approval_department.text = info.getString("org_name")

                /** 申请人 */
                img_teacher_logo.setImageURI(info.getString("create_user_avatar"))
                tv_teacher_name.text = info.getString("create_user_name")
                tv_teacher_allow_str.text = info.getString("allow_text")
                // Colours the status text: 0 pending in orange, 1 approved in green, 2 rejected in
                // red, which also reveals the refusal reason. Any other value keeps the default
                // colour.
                when (info.getInt("allow")) {
                    0 -> tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockLeaveDetailUI, R.color.front_orange))//待审批
                    1 -> tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockLeaveDetailUI, R.color.front_green))//同意
                    2 -> {//拒绝
                        tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockLeaveDetailUI, R.color.front_red))
                        lin_clock_leave_refuse.visibility = View.VISIBLE
                        tv_clock_leave_refuse.text = info.getString("reason")
                        // On rejection, Type 0 shows the reapply button and Type 1 hides it; any
                        // other Type leaves its visibility unchanged.
                        when (intent.getIntExtra("Type", -1)) {
                            0->{
                                /** 再次申请 */
                                tv_clock_leave_again.visibility = View.VISIBLE
                            }
                            1->{
                                tv_clock_leave_again.visibility = View.GONE
                            }
                        }
                    }
                }

                /** 请假类别 */
                tv_clock_leave_type.text = info.getString("leave_type_text")

                /** 请假事由 */
                tv_clock_leave_reason.text = info.getString("leave_reason")

                /** 请假日期 */
                tv_clock_leave_time.text = info.getString("leave_dates_text")

                /** 审批人 */
                tv_clock_leave_approver.text = info.getString("examine_user_name")

                /** 抄送人 */
                tv_clock_leave_cc.text = info.getString("to_user_names")

                // When "image_show" is empty the grid is only hidden; photoList keeps any earlier
                // entry.
                if (info.getString("image_show").isNotEmpty()) {
                    rv_clock_leave_photo.visibility = View.VISIBLE
                    photoList.clear()
                    val imgUrl = info.getString("image_show")
                    val photoInfo = PhotoModel("", imgUrl, "")
                    photoList.add(photoInfo)
                    rv_clock_leave_photo.adapter?.notifyDataSetChanged()
                } else {
                    rv_clock_leave_photo.visibility = View.GONE
                }

                // Log rows are interleaved with separators. For logs A, B and C this builds A,
                // sep, B, sep, C, sep, and the trailing separator is then removed, leaving 5 rows.
                logList.clear()
                val examineLogs = info.getJSONArray("examine_logs")
                (0 until examineLogs.length()).forEach {
                    val examineLogsObject = examineLogs.getJSONObject(it)
                    //审批记录
                    val logBean = ClockLeaveApprovalLogBean()
                    logBean.recordType = 0
                    logBean.teacherLogo = examineLogsObject.getString("avatar")
                    logBean.teacherName = examineLogsObject.getString("name")
                    logBean.recordContent = examineLogsObject.getString("log")
                    logBean.recordDate = examineLogsObject.getString("log_time")
                    logBean.recordColor = "gray"
                    logList.add(logBean)

                    /** 分隔项 */
                    val separatorBean = ClockLeaveApprovalLogBean()
                    separatorBean.recordType = 1
                    logList.add(separatorBean)
                }
                // The guard keeps removeAt from running on an empty list when there are no logs.
                if (logList.size != 0) {
                    /** 去除末尾多余的分隔项 */
                    logList.removeAt(logList.size - 1)
                }

                // Approved requests get a separator and a type 2 marker appended. With 3 logs that
                // gives 7 rows; with no logs the list starts with a separator.
                if (info.getInt("allow") == 1) {
                    val separatorBean = ClockLeaveApprovalLogBean()
                    separatorBean.recordType = 1
                    logList.add(separatorBean)

                    val okBean = ClockLeaveApprovalLogBean()
                    okBean.recordType = 2
                    logList.add(okBean)
                }
                ryr_clock_leave_log.adapter?.notifyDataSetChanged()

                // The server decides through examine_btn whether this user sees the approve/reject
                // bar.
                if (info.getInt("examine_btn") == 1) {
                    lin_clock_leave_approval.visibility = View.VISIBLE
                } else {
                    lin_clock_leave_approval.visibility = View.GONE
                }
            }

            // Uses the application context from x.app() to show the error toast.
            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Ends both the header and footer indicators, since either listener callback may have
            // started this request.
            override fun onFinish() {
                refresh.finishRefreshing()
                refresh.finishLoadmore()
            }
        })
    }

    /** 审批理由对话框 */
    private fun dialogApproval(approvalStr: String) {

        /** 加载视图 */
        val remarkView = LayoutInflater.from(this).inflate(R.layout.dialog_clock_approval_remark, null)
        /** 居中对话框 */
        val mDialog = DialogUtil.getCenterDialog(this, remarkView)
        // Tapping outside closes the dialog without sending anything.
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()

        val tvRemarkTitle = remarkView.findViewById<TextView>(R.id.tv_clock_approval_remark_title)
        when (approvalStr) {
            "fail" -> tvRemarkTitle.text = "拒绝请假申请"
            "success" -> tvRemarkTitle.text = "同意请假申请"
        }

        /** 确定 */
        val tvRemarkOK = remarkView.findViewById<TextView>(R.id.tv_clock_approval_remark_ok)
        val editRemark = remarkView.findViewById<EditText>(R.id.edit_clock_approval_remark)
        tvRemarkOK.setOnClickListener {
            when (approvalStr) {
                "fail" -> {
                    // A rejection needs a remark. When the remark is empty, the dialog stays open
                    // and a toast asks for a reason.
                    if (editRemark.text.toString().isEmpty()) {
                        Toast.makeText(this, "请在备注出填写拒绝理由", Toast.LENGTH_SHORT).show()
                    } else {
                        mDialog.dismiss()
                        postApproval(approvalStr, editRemark.text.toString())
                    }
                }

                "success" -> {
                    mDialog.dismiss()
                    postApproval(approvalStr, editRemark.text.toString())
                }
            }
        }
    }

    /** 提交审批结果 */
    private fun postApproval(approvalStr: String, approvalRemark: String) {

        // The progress dialog cannot be dismissed by an outside tap; onFinish closes it.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        /** 参数 */
        val params = hashMapOf<String, String>()
        params["service"] = "Teacher_Attend.ExamineLeave"
        // Uses the same codes as the "allow" field read in getClockLeaveInfo: 2 is refused and 1
        // is approved.
        when (approvalStr) {
            "fail" -> params["allow"] = "2"
            "success" -> params["allow"] = "1"
        }
        params["reason"] = approvalRemark
        params["leave_id"] = intent.getStringExtra("Id")

        val url = BaseApplication.Teacher_App_Url

        NetUtils.post(this, url, params, object : NetUtils.NetCallBackListener<Any> {

            override fun onSuccess(mResult: String) {

                // If parsing fails, only the stack trace is printed and the screen stays open.
                try {
                    val jsonObject = JSONObject(mResult)
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show()
                    // Tells the caller, which opened this screen with startActivityForResult, that
                    // the request changed.
                    setResult(Activity.RESULT_OK)
                    finish()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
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
     * 普通UI跳转
     */
    companion object {
        /**
         * Starts this screen for a result with the caller's request code. The type becomes the
         * "Type" extra: 0 allows the edit label and the reapply button, and 1 hides reapply.
         */
        fun goUI(
                baseActivity: Activity,
                id: String,
                type: Int,
                requestCode: Int
        ) {

            val intent = Intent(baseActivity, ClockLeaveDetailUI::class.java)
            intent.putExtra("Id", id)
            intent.putExtra("Type", type)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 is what both onClickRight and onClickAgain pass to
        // ClockLeaveUpdateUI.goUI. When that screen returns OK, this one passes OK on to its own
        // caller and closes instead of reloading.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
