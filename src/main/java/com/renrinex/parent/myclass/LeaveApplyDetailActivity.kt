/*
 * Shows one leave request and lets the teacher approve or refuse it. onBindData loads the record
 * by record_id and fills the views. While allow is "0" the action bar is shown; otherwise the
 * teacher's answer block and an agree or disagree stamp appear. Approving goes through a dialog
 * that collects a remark, while refusing from the screen sends no remark. Both paths end in
 * onSubmitLeaveApply, which posts the decision, sets RESULT_OK and finishes so the caller can
 * reload.
 */
package com.renrinex.parent.myclass

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.DataBean
import com.renrinex.parent.myclass.info.LeaveApplyDetailBean
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.utils.NetUtil

class LeaveApplyDetailActivity : BaseActivity() {

    /**
     * Created on the first approve tap and reused after that, so a remark typed earlier is still
     * in its EditText when the dialog reopens.
     */
    var mDialog: Dialog? =null

    companion object {
        fun inVoke(activity: BaseActivity, record_id:String,requstCode:Int) {
            val intent = Intent(activity, LeaveApplyDetailActivity::class.java)
            intent.putExtra("TITLE", "详情")
            intent.putExtra("record_id", record_id)
            // Started for a result so the list screen can refresh when this one finishes with
            // RESULT_OK.
            activity.startActivityForResult(intent,requstCode)
        }
    }

    override fun onResultLayoutResId(): Int {
        return R.layout.activity_leave_apply_detail
    }

    override fun onInitView() {
        super.onInitView()

        findViewById<TextView>(R.id.leaveApplyDetail_okTv).setOnClickListener(View.OnClickListener {
            onShowDialog()
        })

        findViewById<TextView>(R.id.leaveApplyDetail_cancelTv).setOnClickListener(View.OnClickListener {
            // Refusing from the screen sends allow "2" with an empty remark, which
            // onSubmitLeaveApply leaves out of the request.
            onSubmitLeaveApply("2","")
        })
    }

    override fun onBindData() {
        super.onBindData()
        onGetData()
    }

    /**
     * Posts record_id to the approval-info endpoint. m is force-unwrapped in onSuccess, so a null
     * body throws rather than showing a toast.
     */
    fun onGetData(){
        var map= hashMapOf(
                Pair("record_id",intent.getStringExtra("record_id"))
        )

        NetUtil.onPost_Teacher(this, "Teacher_ClassLeave.GetLeaveApprovalInfo", map, LeaveApplyDetailBean::class.java, object : NetUtil.NetCallBackListener<LeaveApplyDetailBean> {
            override fun onError(erro: String?) {
                Toast.makeText(this@LeaveApplyDetailActivity,erro,Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(m: LeaveApplyDetailBean?) {
                findViewById<TextView>(R.id.leaveApplyDetail_typeTv).setText(m!!.info.leave_info.leave_type)
                findViewById<TextView>(R.id.leaveApplyDetail_nameTv).setText(m!!.info.leave_info.student_name)
                findViewById<TextView>(R.id.leaveApplyDetail_timeTv).setText(m!!.info.leave_info.create_time)

                findViewById<TextView>(R.id.leaveApplyDetail_type2Tv).setText(m!!.info.leave_info.leave_type)
                findViewById<TextView>(R.id.leaveApplyDetail_applyTimeTv).setText(m!!.info.leave_info.begin_time)
                findViewById<TextView>(R.id.leaveApplyDetail_applyCountTv).setText(m!!.info.leave_info.end_time)
                findViewById<TextView>(R.id.leaveApplyDetail_studentContentTv).setText(m!!.info.leave_info.leave_reason)
                // An empty remark leaves whatever text the layout already has in that view.
                if (!TextUtils.isEmpty(m!!.info.leave_info.allow_remarks)){
                    findViewById<TextView>(R.id.leaveApplyDetail_teacherContentTv).setText(m!!.info.leave_info.allow_remarks)
                }

                // Only "0" shows the action bar; "1" gets the agree stamp and every other value
                // gets the disagree stamp.
                if (m!!.info.leave_info.allow=="0"){
                    var layout=findViewById<LinearLayout>(R.id.leaveApplyDetail_layout)
                    layout.visibility= View.VISIBLE
                }else{
                    var layout=findViewById<RelativeLayout>(R.id.leaveApplyDetail_teacherContentLayout)
                    layout.visibility= View.VISIBLE
                    findViewById<View>(R.id.leaveApplyDetail_lineView).visibility= View.VISIBLE
                    findViewById<TextView>(R.id.leaveApplyDetail_teacherTv).visibility= View.VISIBLE
                    findViewById<ImageView>(R.id.leaveApplyDetail_stateIv).visibility= View.VISIBLE
                    if (m!!.info.leave_info.allow=="1"){
                        findViewById<ImageView>(R.id.leaveApplyDetail_stateIv).setImageResource(R.mipmap.ic_agree)
                    }else{
                        findViewById<ImageView>(R.id.leaveApplyDetail_stateIv).setImageResource(R.mipmap.ic_disagree)
                    }
                }
            }
        })
    }

    fun onShowDialog(){
        // The click handlers capture this first inflated view, so they keep reading the same
        // EditText on every later show.
        if (mDialog==null){
            var view=LayoutInflater.from(this).inflate(R.layout.dialog_leave_apply,null)
            mDialog= DialogUtil.getCenterDialog(this,view)
            // Despite its id, this button closes the dialog and also submits a refusal ("2") with
            // the typed remark.
            view.findViewById<TextView>(R.id.dialog_leaveApply_cancelTv).setOnClickListener(View.OnClickListener {
                mDialog!!.dismiss()
                var edt=view.findViewById<EditText>(R.id.dialog_leaveApply_edt)
                onSubmitLeaveApply("2",edt.text.toString())
            })
            view.findViewById<TextView>(R.id.dialog_leaveApply_okTv).setOnClickListener(View.OnClickListener {
                mDialog!!.dismiss()
                var edt=view.findViewById<EditText>(R.id.dialog_leaveApply_edt)
                onSubmitLeaveApply("1",edt.text.toString())
            })
        }
        mDialog!!.show()
    }

    fun onSubmitLeaveApply(allow:String,allow_remarks:String){
        // The inherited dialog stays up until one of the two callbacks dismisses it.
        dialog.show()
        var map= hashMapOf(
                Pair("record_id",intent.getStringExtra("record_id")),
                Pair("allow",allow)
        )

        // The allow_remarks key is sent only when the remark is non-empty.
        if (!TextUtils.isEmpty(allow_remarks)){
            map.put("allow_remarks",allow_remarks)
        }

        NetUtil.onPost_Teacher(this, "Teacher_ClassLeave.GetLeaveApprovalPost", map, DataBean::class.java, object : NetUtil.NetCallBackListener<DataBean> {
            override fun onError(erro: String?) {
                dialog.dismiss()
                Toast.makeText(this@LeaveApplyDetailActivity,erro,Toast.LENGTH_SHORT).show()
            }

            override fun onSuccess(m: DataBean?) {
                dialog.dismiss()
                Toast.makeText(this@LeaveApplyDetailActivity,m!!.msg,Toast.LENGTH_SHORT).show()
                // This RESULT_OK is what makes LeaveApplyActivity reload its list under request
                // code 2.
                setResult(Activity.RESULT_OK)
                finish()
            }
        })
    }

}
