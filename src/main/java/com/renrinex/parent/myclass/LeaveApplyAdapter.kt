/*
 * Binds one leave request into an item_leave_apply row. Type, reason, student name and creation
 * time go straight into text views, and the allow code picks the status label and its background
 * color.
 */
package com.renrinex.parent.myclass

import android.view.View
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.myclass.info.LeaveApplyBean

class LeaveApplyAdapter : BaseRecyclerViewAdapter<LeaveApplyBean.InfoBean.LeaveListBean.ItemsBean>() {

    override fun onResultLayoutResId(): Int {
        return R.layout.item_leave_apply
    }

    override fun onBindData(holder: BaseViewHolder?, position: Int, itemData: LeaveApplyBean.InfoBean.LeaveListBean.ItemsBean?) {
        holder!!.setText(R.id.item_leaveApply_typeTv,itemData!!.leave_type)
        holder!!.setText(R.id.item_leaveApply_contentTv,itemData!!.leave_reason)
        holder!!.setText(R.id.item_leaveApply_nameTv,itemData!!.student_name)
        holder!!.setText(R.id.item_leaveApply_timeTv,itemData!!.create_time)

        // "0" is pending (red), "1" agreed (green) and "2" refused (gray). Any other value leaves
        // the status view untouched, so a reused row keeps whatever label and color it had before.
        when (itemData!!.allow){
            "0"->{
                holder!!.setText(R.id.item_leaveApply_stateTv,"待审批")
                holder!!.getView<View>(R.id.item_leaveApply_stateTv).setBackgroundResource(R.color.front_red)
            }
            "1"->{
                holder!!.setText(R.id.item_leaveApply_stateTv,"已同意")
                holder!!.getView<View>(R.id.item_leaveApply_stateTv).setBackgroundResource(R.color.bg_green)
            }
            "2"->{
                holder!!.setText(R.id.item_leaveApply_stateTv,"未同意")
                holder!!.getView<View>(R.id.item_leaveApply_stateTv).setBackgroundResource(R.color.front_gray)
            }
        }
    }

}
