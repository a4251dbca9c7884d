/*
 * Shows one patch-clock record loaded from the server by the "Id" extra, and lets an approver
 * accept or reject it. goUI starts the screen for a result. onCreate builds the views in showUI
 * and then starts a refresh, whose listener calls getClockPatchInfo to fill the header fields, the
 * photo grid and the approval log. The "Type" extra, together with the server's state, decides
 * whether the approval buttons or the re-submit link appear. Approving goes through dialogApproval
 * and then postApproval, and a successful post returns RESULT_OK and closes the screen.
 */
package com.renrinex.parent.clock.patch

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
import com.renrinex.parent.clock.leave.ClockLeaveApprovalLogAdapter
import com.renrinex.parent.clock.leave.ClockLeaveApprovalLogBean
import com.renrinex.parent.clock.model.PhotoModel
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration

import kotlinx.android.synthetic.main.ui_clock_patch_detail.*

import me.iwf.photopicker.PhotoPreview

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

import java.util.ArrayList
import java.util.HashMap

@ContentView(R.layout.ui_clock_patch_detail)
class ClockPatchDetailUI : BaseActivity() {

    /**
     * Kept in a field so showUI can remove the previous decoration before adding a new one, which
     * stops spacing from stacking if the setup runs again.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * The same list instance is handed to the log adapter, so getClockPatchInfo clears and refills
     * it in place and then notifies the adapter rather than replacing it.
     */
    private val logList = ArrayList<ClockLeaveApprovalLogBean>()
    private var adapter: ClockLeaveApprovalLogAdapter? = null

    private var photoItemDecoration: RecyclerView.ItemDecoration? = null
    /**
     * Assigned only in showUI, so showUI must run before anything reads photoAdapter.
     */
    private lateinit var photoAdapter: BaseAdapter<PhotoModel>
    /**
     * Filled by getClockPatchInfo with at most one photo, and read in full by the preview click so
     * the clicked position lines up with the image list.
     */
    val photoList = ArrayList<PhotoModel>()

    companion object {
        // The caller gets requestCode back in its onActivityResult. Type is later matched against
        // 0 and 1 only, so any other value leaves the approval and re-submit views at their layout
        // visibility.
        fun goUI(baseActivity: Activity, id: String, type: Int, requestCode: Int) {
            val intent = Intent(baseActivity, ClockPatchDetailUI::class.java)
            intent.putExtra("Id", id)
            intent.putExtra("Type", type)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before startRefresh, because the listener that actually loads the record is
        // installed inside showUI.
        showUI()
        // The first load goes through the pull-to-refresh path: startRefresh fires onRefresh,
        // which calls getClockPatchInfo.
        refresh.startRefresh()
    }

    /**
     * 返回
     */
    @Event(value = [R.id.img_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    /**
     * 再次补卡
     */
    @Event(value = [R.id.tv_clock_patch_again], type = View.OnClickListener::class)
    private fun onClickAgain(view: View) {
        val clockPatchId = intent.getStringExtra("Id")
        // Request code 1 is the value onActivityResult checks before passing RESULT_OK up to this
        // screen's caller.
        ClockPatchUpdateUI.goUI(this, clockPatchId, 1)
    }

    /**
     * 拒绝理由
     */
    @Event(value = [R.id.btn_clock_approval_fail], type = View.OnClickListener::class)
    private fun onClickFail(view: View) {
        // The "fail" and "success" strings pick both the dialog title and the state value that
        // postApproval sends.
        dialogApproval("fail")
    }

    /**
     * 同意补卡
     */
    @Event(value = [R.id.btn_clock_approval_success], type = View.OnClickListener::class)
    private fun onClickSuccess(view: View) {
        dialogApproval("success")
    }

    /**
     * 显示UI
     */
    private fun showUI() {
        // 设置Title栏
        tv_bar_title.text = "补卡登记"

        // 设置RecycleView
        val refreshHeader = SinaRefreshView(this)
        refreshHeader.setArrowResource(R.mipmap.arrow)
        refreshHeader.setTextColor(-0x8ba2a4)
        refresh.setHeaderView(refreshHeader)

        val loadingView = LoadingView(this)
        refresh.setBottomView(loadingView)

        ryr_clock_patch_log.layoutManager = LinearLayoutManager(this)

        // On the first call itemDecoration is still null. The new decoration is created right
        // after the old one is removed.
        ryr_clock_patch_log.removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.transparent))
        ryr_clock_patch_log.addItemDecoration(itemDecoration)

        adapter = ClockLeaveApprovalLogAdapter(logList)
        ryr_clock_patch_log.adapter = adapter
        ryr_clock_patch_log.isNestedScrollingEnabled = false

        // Load-more is switched off, so onLoadMore is not triggered by the user. If it ever ran,
        // it would reload the whole record just like onRefresh.
        refresh.setEnableLoadmore(false)
        refresh.setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getClockPatchInfo()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getClockPatchInfo()
            }
        })

        // 设置照片的RecycleView
        rv_clock_patch_photo.removeItemDecoration(photoItemDecoration)
        // Photos are laid out four per row.
        rv_clock_patch_photo.layoutManager = GridLayoutManager(this, 4)
        // For each photo, the bind lambda sets the image and attaches a click handler that opens a
        // full preview starting at that photo's position.
        photoAdapter = BaseAdapter(R.layout.item_photo_czone, photoList) { view, item, pos ->
            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setImageURI(item.imageUrl)
            view.findViewById<SimpleDraweeView>(R.id.img_photo_add).setOnClickListener({
                // URLs are copied in list order so that pos indexes the same photo inside the
                // preview.
                val images = ArrayList<String>()
                for (i in 0 until photoList.size) {
                    images.add(photoList.get(i).imageUrl!!)
                }
                PhotoPreview.builder()
                        .setPhotos(images)
                        .setCurrentItem(pos)
                        .setShowDeleteButton(false)
                        .start(this)
            })
        }
        rv_clock_patch_photo.adapter = photoAdapter
        rv_clock_patch_photo.isNestedScrollingEnabled = false
    }

    /**
     * 获取补卡详情
     */
    private fun getClockPatchInfo() {
        // The server call is selected by the "service" value, and the record is identified by the
        // Id extra under the name duty_id.
        val map = HashMap<String, String>()
        map.put("service", "Teacher_Attend.GetDuty")
        map.put("duty_id", intent.getStringExtra("Id"))

        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val jsonObject = JSONObject(mResult).getJSONObject("info")

                img_teacher_logo.setImageURI(jsonObject.getString("create_user_avatar"))
                tv_teacher_name.text = jsonObject.getString("create_user_name")
                tv_teacher_allow_str.text = jsonObject.getString("state_text")
                // The numeric state picks the status colour and which extra panels appear. For
                // example, state 7 turns the text red, shows the refusal panel with
                // repair_examine_remark, and shows the re-submit link only when Type is 0. State 6
                // turns the text orange and shows the approval buttons only when Type is 1. States
                // not listed keep the default colour.
                when (jsonObject.getInt("state")) {
                    1 -> tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPatchDetailUI, R.color.front_green))
                    2 -> tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPatchDetailUI, R.color.front_orange))
                    3 -> tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPatchDetailUI, R.color.front_orange))
                    6 -> {
                        tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPatchDetailUI, R.color.front_orange))
                        // A missing Type extra yields -1, which matches neither branch, so
                        // visibility stays unchanged.
                        when(intent.getIntExtra("Type", -1)) {
                            0 -> lin_clock_patch_approval.visibility = View.GONE
                            1 -> lin_clock_patch_approval.visibility = View.VISIBLE
                        }
                    }
                    7 -> {
                        tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPatchDetailUI, R.color.front_red))
                        lin_clock_patch_refuse.visibility = View.VISIBLE
                        tv_clock_patch_refuse.text = jsonObject.getString("repair_examine_remark")
                        when(intent.getIntExtra("Type", -1)) {
                            0 -> tv_clock_patch_again.visibility = View.VISIBLE
                            1 -> tv_clock_patch_again.visibility = View.GONE
                        }
                    }
                    8 -> tv_teacher_allow_str.setTextColor(ContextCompat.getColor(this@ClockPatchDetailUI, R.color.front_green))
                }
                tv_clock_patch_reason.text = jsonObject.getString("remark")
                // duty_type 1 or 2 chooses the label placed before config_time. Any other value
                // leaves the text untouched.
                when (jsonObject.getInt("duty_type")) {
                    1 -> tv_clock_patch_no.text = "上班时间" + jsonObject.getString("config_time")
                    2 -> tv_clock_patch_no.text = "下班时间" + jsonObject.getString("config_time")
                }
                tv_clock_patch_time.text = jsonObject.getString("register_date")
                tv_clock_patch_approver.text = jsonObject.getString("examine_user_name")
                tv_clock_patch_cc.text = jsonObject.getString("to_user_names")

                // image_show is treated as a single URL. A non-empty value replaces photoList with
                // one PhotoModel, and an empty value hides the grid.
                val imgStr = jsonObject.getString("image_show")
                if (!imgStr.isEmpty() && imgStr.length > 0) {
                    rv_clock_patch_photo.visibility = View.VISIBLE
                    photoList.clear()
                    val photoUrl = jsonObject.getString("image_show")
                    val photo = PhotoModel("", photoUrl, "")
                    photoList.add(photo)
                    // This adapter is photoAdapter, the one set in showUI, so notifying it redraws
                    // the photoList contents.
                    rv_clock_patch_photo.adapter.notifyDataSetChanged()
                } else {
                    rv_clock_patch_photo.visibility = View.GONE
                }

                // 补卡记录
                logList.clear()
                val logJSONArray = jsonObject.getJSONArray("examine_logs")
                for (i in 0 until logJSONArray.length()) {
                    val logJsonObject = logJSONArray.getJSONObject(i)

                    // Each log entry is added as a recordType 0 row, then followed by a recordType
                    // 1 bean that carries no data.
                    val logBean = ClockLeaveApprovalLogBean()
                    logBean.recordType = 0
                    logBean.teacherLogo = logJsonObject.getString("avatar")
                    logBean.teacherName = logJsonObject.getString("name")
                    logBean.recordContent = logJsonObject.getString("log")
                    logBean.recordDate = logJsonObject.getString("log_time")
                    logBean.recordColor = "gray"
                    logList.add(logBean)

                    val verBean = ClockLeaveApprovalLogBean()
                    verBean.recordType = 1
                    logList.add(verBean)
                }
                // Drops the data-less bean that follows the last entry. For example, two logs
                // build [0,1,0,1], which becomes [0,1,0]. With no logs the list stays empty and
                // nothing is removed.
                if (logList.size != 0) logList.removeAt(logList.size - 1)
                // For state 8 or 1, a recordType 1 bean and a recordType 2 bean are appended. Two
                // logs then give [0,1,0,1,2].
                if (jsonObject.getInt("state") == 8 || jsonObject.getInt("state") == 1) {
                    val verBean = ClockLeaveApprovalLogBean()
                    verBean.recordType = 1
                    logList.add(verBean)

                    val bean = ClockLeaveApprovalLogBean()
                    bean.recordType = 2
                    logList.add(bean)
                }

                ryr_clock_patch_log.adapter.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                // Uses the application context from xUtils to show the error toast.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Both indicators are stopped because either onRefresh or onLoadMore can have
                // started this request.
                refresh.finishRefreshing()
                refresh.finishLoadmore()
            }
        })
    }

    /**
     * 同意/拒绝申请
     */
    private fun dialogApproval(approvalStr: String) {
        val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_clock_approval_remark, null)
        val mDialog = DialogUtil.getCenterDialog(this, dialogView)
        // Tapping outside the dialog cancels it without sending anything.
        mDialog.setCanceledOnTouchOutside(true)
        mDialog.show()

        val tvTitle = dialogView.findViewById<TextView>(R.id.tv_clock_approval_remark_title)
        when (approvalStr) {
            "success" -> tvTitle.text = "同意补卡申请"
            "fail" -> tvTitle.text = "拒绝补卡申请"
        }

        val tvOK = dialogView.findViewById<TextView>(R.id.tv_clock_approval_remark_ok)
        val remark = dialogView.findViewById<EditText>(R.id.edit_clock_approval_remark)
        // Pressing OK only sends the decision. Closing the dialog any other way leaves the record
        // unchanged.
        tvOK.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                when (approvalStr) {
                    "success" -> {
                        // Approval is sent even when the remark is empty.
                        mDialog.dismiss()
                        postApproval(approvalStr, remark.text.toString())
                    }
                    "fail" -> {
                        // A rejection needs a non-empty remark. Otherwise a toast asks for a
                        // reason and the dialog stays open for another try.
                        if (remark.text.toString().isEmpty() || remark.text.toString().length == 0) {
                            Toast.makeText(this@ClockPatchDetailUI, "请在备注出填写拒绝理由", Toast.LENGTH_SHORT).show()
                        } else {
                            mDialog.dismiss()
                            postApproval(approvalStr, remark.text.toString())
                        }
                    }
                }
            }
        })
    }

    /**
     * 处理审批
     */
    private fun postApproval(approvalStr: String, approvalRemark: String) {
        // dialog is shown and locked against outside taps while the request runs, and onFinish
        // dismisses it.
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)

        val map = HashMap<String, String>()
        map.put("service", "Teacher_Attend.ExamineRepair")
        // "success" sends state "2" and "fail" sends state "-1".
        when (approvalStr) {
            "success" -> map.put("state", "2")
            "fail" -> map.put("state", "-1")
        }
        map.put("remark", approvalRemark)
        map.put("duty_id", intent.getStringExtra("Id"))

        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // Once the reply parses, its msg is shown and RESULT_OK goes back to the caller of
                // goUI before the screen closes. If the reply does not parse, the stack trace is
                // printed and the screen stays open.
                try {
                    val json = JSONObject(mResult)
                    Toast.makeText(x.app(), json.getString("msg"), Toast.LENGTH_SHORT).show()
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

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request code 1 comes from onClickAgain. When the update screen reports OK, this screen
        // reports OK to its own caller and closes, so the caller is told of the change.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

}
