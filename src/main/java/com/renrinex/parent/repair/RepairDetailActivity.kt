/*
 * Shows one repair request, loaded by the "repair_id" intent extra, and lets the user start or
 * finish it. onBindData wires the phone, action and yes/no buttons, sets up the image grid, then
 * calls onGetData. onGetData posts Repair_Index.GetRepairInfo and fills the views, the image list
 * and the stored contact name and phone. onStartRepair posts RepairStart, and onFinishRepair posts
 * RepairEnd and then reloads through onGetData. Each request shows the inherited dialog before
 * posting and dismisses it in both callbacks.
 */
package com.renrinex.parent.repair

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.support.v7.widget.AppCompatTextView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.DataBean
import com.renrinex.parent.repair.info.ImageInfo
import com.renrinex.parent.repair.info.RepairDetailBean
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.utils.NetUtil
import com.renrinex.parent.view.ReGridView

class RepairDetailActivity : BaseActivity() {

    /**
     * Feedback dialog, built on the first onShowDialog call and reused after that, so text typed
     * in its EditText stays between showings.
     */
    var mDialog: Dialog? = null
    /**
     * Read from the intent in onBindData. Only value 1 lets onGetData toggle the lin_repair_ok
     * row.
     */
    var repairType = 1
    /**
     * Backing list shared with mImageAdapter. onGetData clears and refills this same instance, so
     * it must not be replaced after the adapter is built.
     */
    var mImageList: MutableList<ImageInfo>?=null
    var mImageAdapter:ImageAdapter?=null

    override fun onResultLayoutResId(): Int {
        return R.layout.activity_repair_detail

    }
    /**
     * Empty until onGetData succeeds. Tapping the phone button before that shows ":" and dials
     * "tel:".
     */
    var repairName:String=""
    var repairPhone:String=""
    override fun onBindData() {
        super.onBindData()

        // The lambda reads the fields when clicked, so it always uses the latest loaded contact.
        onSetRight(R.mipmap.icon_repair_phone, View.OnClickListener {
            ShowPhone(repairName,repairPhone)
        })

        findViewById<TextView>(R.id.repairDetail_doTv)!!.setOnClickListener {
            // The branch depends on the button's displayed text. Only an exact match with this
            // literal starts the repair, and any other label opens the feedback dialog.
            if(findViewById<TextView>(R.id.repairDetail_doTv).text.toString().equals("立即去维修")) {
                onStartRepair()
            }else{
                onShowDialog()
            }
        }
        // Defaults to 1 when the extra is absent.
        repairType = intent.getIntExtra("repairType", 1)
        mImageList=ArrayList()
        mImageAdapter= ImageAdapter(this@RepairDetailActivity,mImageList!!)
        findViewById<ReGridView>(R.id.repairDetail_fileGridView).adapter=mImageAdapter

        // An empty content string makes onFinishRepair leave out handle_content.
        findViewById<AppCompatTextView>(R.id.tv_repair_no).setOnClickListener {
            onFinishRepair("", "uncomplete")
        }
        findViewById<AppCompatTextView>(R.id.tv_repair_yes).setOnClickListener {
            onFinishRepair("", "complete")
        }
        // Runs last so the adapter and listeners exist before the response arrives.
        onGetData()

    }

    /**
     * On success this only toasts the server message. It does not reload, so the status and button
     * label stay as they were.
     */
    fun onStartRepair() {
        dialog!!.show()
        val map = HashMap<String, String?>()
        map["repair_id"] = intent.getStringExtra("repair_id")
        NetUtil.onPost_Teacher(this, "Repair_Index.RepairStart", map, DataBean::class.java, object : NetUtil.NetCallBackListener<DataBean> {
            override fun onSuccess(m: DataBean?) {
                dialog!!.dismiss()
                Toast.makeText(this@RepairDetailActivity, m!!.msg, Toast.LENGTH_SHORT).show()
            }

            override fun onError(erro: String?) {
                Toast.makeText(this@RepairDetailActivity, erro, Toast.LENGTH_SHORT).show()
                dialog!!.dismiss()
            }
        })
    }

    /**
     * status is "complete" or "uncomplete" from every caller. For example, onFinishRepair("",
     * "complete") sends only repair_id and status.
     */
    fun onFinishRepair(content: String, status: String) {
        dialog!!.show()
        val map = HashMap<String, String?>()
        map["repair_id"] = intent.getStringExtra("repair_id")
        map["status"] = status
        if (!TextUtils.isEmpty(content)) {
            map["handle_content"] = content
        }
        NetUtil.onPost_Teacher(this, "Repair_Index.RepairEnd", map, DataBean::class.java, object : NetUtil.NetCallBackListener<DataBean> {
            override fun onSuccess(m: DataBean?) {
                dialog!!.dismiss()
                // Reloads so the new status and the lin_repair_ok visibility show.
                onGetData()
                Toast.makeText(this@RepairDetailActivity, m!!.msg, Toast.LENGTH_SHORT).show()
            }

            override fun onError(erro: String?) {
                Toast.makeText(this@RepairDetailActivity, erro, Toast.LENGTH_SHORT).show()
                dialog!!.dismiss()
            }
        })
    }

    fun onGetData() {
        dialog!!.show()
        val map = HashMap<String, String?>()
        map["repair_id"] = intent.getStringExtra("repair_id")
        NetUtil.onPost_Teacher(this, "Repair_Index.GetRepairInfo", map, RepairDetailBean::class.java, object : NetUtil.NetCallBackListener<RepairDetailBean> {
            override fun onSuccess(m: RepairDetailBean?) {
                dialog!!.dismiss()
                repairName=m!!.info.repair_user_name
                repairPhone=m.info.repair_user_mobile
                findViewById<TextView>(R.id.repairDetail_sateTv)!!.text = "维修进度：" + m.info.status_name
                findViewById<TextView>(R.id.repairDetail_sateTimeTv)!!.text = m.info.send_time
                // The time field prefers complete_time, then handle_time, then the send_time
                // already set. For example, if complete_time is empty and handle_time is set,
                // handle_time is shown.
                if (!TextUtils.isEmpty(m.info.complete_time)) {
                    findViewById<TextView>(R.id.repairDetail_sateTimeTv)!!.text = m.info.complete_time
                } else if (!TextUtils.isEmpty(m.info.handle_time)) {
                    findViewById<TextView>(R.id.repairDetail_sateTimeTv)!!.text = m.info.handle_time
                }
                findViewById<TextView>(R.id.repairDetail_codeTv)!!.text = m.info.number
                findViewById<TextView>(R.id.repairDetail_timeTv)!!.text = m.info.send_time
                findViewById<TextView>(R.id.repairDetail_nameTv)!!.text = m.info.repair_user_name
                findViewById<TextView>(R.id.repairDetail_addressTv)!!.text = m.info.address
                findViewById<TextView>(R.id.repairDetail_typeTv)!!.text = m.info.equip_type_name
                findViewById<TextView>(R.id.repairDetail_detailTv)!!.text = m.info.content

                // Clears first so a reload after RepairEnd does not append duplicate images.
                mImageList!!.clear()
                if(m.info.image_arr!=null&&m.info.image_arr.size>0){
                    for(s in m.info.image_arr){
                        // Each URL string is wrapped with an empty second field.
                        mImageList!!.add(ImageInfo(s,""))
                    }
                    mImageAdapter!!.notifyDataSetChanged()
                }else{
                    findViewById<TextView>(R.id.repairDetail_fileTv)!!.visibility=View.GONE
                }


                // The status drives visibility only for type 1. "handle" or "wait" shows the
                // yes/no row and any other status hides it. For other types the row keeps its
                // layout visibility.
                if (repairType == 1) {
                    when(m.info.status){
                        "handle","wait"->{
                            findViewById<LinearLayout>(R.id.lin_repair_ok).visibility=View.VISIBLE
                        }
                        else ->{
                            findViewById<LinearLayout>(R.id.lin_repair_ok)!!.visibility = View.GONE
                        }
                    }

                }
            }

            override fun onError(erro: String?) {
                Toast.makeText(this@RepairDetailActivity, erro, Toast.LENGTH_SHORT).show()
                dialog!!.dismiss()
            }
        })
    }

    /**
     * The click handlers capture edt from the first inflation. Later calls just re-show the same
     * dialog with its typed text.
     */
    fun onShowDialog() {
        if (mDialog == null) {
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_repair, null)
            val edt = dialogView.findViewById<EditText>(R.id.repair_edt)
            dialogView.findViewById<TextView>(R.id.repair_closeTv).setOnClickListener {
                mDialog!!.dismiss()
            }
            dialogView.findViewById<TextView>(R.id.repair_unFinishTv).setOnClickListener {
                mDialog!!.dismiss()
                // Dismisses before posting, so the loading dialog from onFinishRepair is the only
                // one visible.
                onFinishRepair(edt.text.toString(), "uncomplete")
            }
            dialogView.findViewById<TextView>(R.id.repair_finishTv).setOnClickListener {
                mDialog!!.dismiss()
                onFinishRepair(edt.text.toString(), "complete")
            }
            mDialog = DialogUtil.getCenterDialog(this, dialogView)
        }
        mDialog!!.show()
    }


    /**
     * Builds a new dialog on every call and shows "name:phone". ACTION_DIAL opens the dialer with
     * the number filled in but does not place the call.
     */
    private fun ShowPhone(mName:String,mPhone:String){
        val view= LayoutInflater.from(this).inflate(R.layout.dialog_phone,null)
        val mTextPhone=view.findViewById<TextView>(R.id.tv_phone)
        val mTextCancel=view.findViewById<TextView>(R.id.dialog_phone_cancel)
        val mTextOk=view.findViewById<TextView>(R.id.dialog_phone_ok)
        mTextPhone.setText("${mName}:${mPhone}")
        val phoneDialog= DialogUtil.getCenterDialog(this,view)
        mTextCancel.setOnClickListener {
            phoneDialog.dismiss()
        }
        mTextOk.setOnClickListener {
            phoneDialog.dismiss()
            val phoneIntent=Intent(Intent.ACTION_DIAL)
            phoneIntent.data=Uri.parse("tel:${mPhone}")
            startActivity(phoneIntent)
        }
        phoneDialog.show()
    }


    companion object {
        /**
         * Sets the title extra to the report title, then overrides it for repairType 2. repair_id
         * is the key every request in this activity sends.
         */
        fun inVoke(activity: BaseActivity, repairType: Int, repair_id: String) {
            val intent = Intent(activity, RepairDetailActivity::class.java)
            intent.putExtra("TITLE", "报修详情")
            if (repairType == 2) {
                intent.putExtra("TITLE", "维修详情")
            }
            intent.putExtra("repairType", repairType)
            intent.putExtra("repair_id", repair_id)
            activity.startActivity(intent)
        }
    }
}
