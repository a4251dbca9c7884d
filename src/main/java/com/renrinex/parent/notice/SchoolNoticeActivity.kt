/*
 * Shows a paged list of school notices from the "Information_TeacherService.GetNotifyList" teacher
 * endpoint. Paging follows the same callback pattern as the approval list, but here the page count
 * and items come straight from info. Tapping a row opens its open_url in WebActivity. A row's more
 * control opens a menu dialog, which is built once and then reused.
 */
package com.renrinex.parent.notice

import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseRecyclerViewActivity
import com.renrinex.parent.notice.info.SchoolNoticeBean
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.utils.MapParams
import com.renrinex.parent.utils.NetUtil
import com.renrinex.parent.web.WebActivity

class SchoolNoticeActivity : BaseRecyclerViewActivity<SchoolNoticeBean.InfoBean.ItemsBean>() {

    companion object {
        fun inVoke(activity: BaseActivity) {
            val intent: Intent = Intent(activity, SchoolNoticeActivity::class.java)
            intent.putExtra("TITLE", "校内通知")
            activity.startActivity(intent)
        }
    }

    override fun onHttpRequest(mapParams: MapParams) {
        NetUtil.onPost_Teacher(this, "Information_TeacherService.GetNotifyList", mapParams, SchoolNoticeBean::class.java, object : NetUtil.NetCallBackListener<SchoolNoticeBean> {
            override fun onSuccess(m: SchoolNoticeBean?) {
                dialog!!.dismiss()
                onAddData(m!!.info.page_count, m.info.items)
            }

            override fun onError(erro: String?) {
                dialog!!.dismiss()
                onFailData(erro)
            }

        })
    }

    /**
     * Stays null until the first onShowDialog call. After that it holds the same dialog and its
     * listeners for every later tap.
     */
    var mDialog: Dialog? = null

    var mAdapter: SchoolNoticeAdapter? = null

    /**
     * The return type narrows to SchoolNoticeAdapter, which Kotlin allows because an override may
     * return a subtype.
     */
    override fun onResultAdapter(): SchoolNoticeAdapter {
        mAdapter = SchoolNoticeAdapter()
        // The item passed to onMoreClick is not forwarded, so the dialog is the same whichever row
        // opened it.
        mAdapter!!.onSetSchoolNoticeAdapterListener(object : SchoolNoticeAdapter.SchoolNoticeAdapterListener {
            override fun onMoreClick(itemData: SchoolNoticeBean.InfoBean.ItemsBean?) {
                onShowDialog()
            }

        })
        return mAdapter!!
    }

    override fun onItemClick(position: Int, item: SchoolNoticeBean.InfoBean.ItemsBean) {
        WebActivity.inVoke(this@SchoolNoticeActivity, "通知详情", item.open_url)
    }

    override fun onInitView() {
        super.onInitView()


    }

    /**
     * Inflates the dialog and wires it up only on the first call, then shows it. Later calls skip
     * straight to show.
     */
    fun onShowDialog() {
        if (mDialog == null) {
            val view: View = LayoutInflater.from(this).inflate(R.layout.dialog_school_notice, null)
            mDialog = DialogUtil.getMenuDialog(this, view)
            // These listeners are attached inside the null check, so each button gets exactly one
            // listener for the life of the activity.
            view.findViewById<TextView>(R.id.dialog_schoolNotice_cancelTv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mDialog!!.dismiss()
                }

            })
            view.findViewById<TextView>(R.id.dialog_schoolNotice_updateTv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mDialog!!.dismiss()
                }

            })
            view.findViewById<TextView>(R.id.dialog_schoolNotice_delTv).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    mDialog!!.dismiss()
                }

            })
        }
        // Runs on every call, whether the dialog was just built or reused.
        mDialog!!.show()
    }
}
