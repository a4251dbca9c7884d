/*
 * Pages through one class's leave requests for a teacher. The base list activity calls
 * onHttpRequest with its parameters. This adds class_id and posts to the leave-approval index
 * endpoint. It then hands page_count and items to onAddData, or passes the error text to
 * onFailData. Tapping a row opens the detail screen with request code 2, and a RESULT_OK returned
 * under that code reloads the list.
 */
package com.renrinex.parent.myclass

import android.app.Activity
import android.content.Intent
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseRecyclerViewActivity
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.myclass.info.LeaveApplyBean
import com.renrinex.parent.utils.MapParams
import com.renrinex.parent.utils.NetUtil

//请假申请
class LeaveApplyActivity : BaseRecyclerViewActivity<LeaveApplyBean.InfoBean.LeaveListBean.ItemsBean>() {

    companion object {
        fun inVoke(activity: BaseActivity, class_name: String,class_id: String) {
            val intent = Intent(activity, LeaveApplyActivity::class.java)
            intent.putExtra("TITLE", class_name)
            intent.putExtra("class_id", class_id)
            activity.startActivity(intent)
        }
    }

    override fun onResultAdapter(): BaseRecyclerViewAdapter<LeaveApplyBean.InfoBean.LeaveListBean.ItemsBean> {
        return LeaveApplyAdapter()
    }

    override fun onHttpRequest(mapParams: MapParams) {
        mapParams.put("class_id",intent.getStringExtra("class_id"))
        NetUtil.onPost_Teacher(this, "Teacher_ClassLeave.GetLeaveApprovalIndex", mapParams, LeaveApplyBean::class.java, object : NetUtil.NetCallBackListener<LeaveApplyBean> {
            override fun onSuccess(m: LeaveApplyBean?) {
                // m is force-unwrapped, so a null parsed body throws here instead of reaching
                // onFailData.
                onAddData(m!!.info.leave_list.page_count,m!!.info.leave_list.items)
            }

            override fun onError(erro: String?) {
                onFailData(erro)
            }
        })
    }

    override fun onItemClick(position: Int, item: LeaveApplyBean.InfoBean.LeaveListBean.ItemsBean) {
        LeaveApplyDetailActivity.inVoke(this,item.id,2)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The 2 must match the request code that onItemClick passes to
        // LeaveApplyDetailActivity.inVoke. The detail screen sets RESULT_OK only after a
        // successful submit.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            requestHttp(true)
        }
    }

}
