/*
 * Binds one approval notice row: title, applicant with a label prefix, creation time, and a status
 * badge. The badge's text and background color are chosen from is_published. It also holds a
 * listener field that the owning activity fills in.
 */
package com.renrinex.parent.notice

import android.widget.TextView

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.notice.info.ApproveNoticeBean

class ApproveNoticeAdapter : BaseRecyclerViewAdapter<ApproveNoticeBean.InfoBean.NotifyListBean.ItemsBean>() {

    interface ApproveNoticeAdapterListener {
        fun onMoreClick(itemData: ApproveNoticeBean.InfoBean.NotifyListBean.ItemsBean?)
    }

    override fun onResultLayoutResId(): Int {
        return R.layout.item_approve_notice
    }

    override fun onBindData(holder: BaseViewHolder?, position: Int, itemData: ApproveNoticeBean.InfoBean.NotifyListBean.ItemsBean?) {
        // A null item throws here, before any view of the holder is written.
        itemData!!
        holder!!.setText(R.id.item_approveNotice_titleTv, itemData.subject)
        holder.setText(R.id.item_approveNotice_applyNameTv, "申请人：" + itemData.apply_user)
        holder.setText(R.id.item_approveNotice_timeTv, itemData.create_time)
        var stateTv: TextView = holder.getView(R.id.item_approveNotice_stateTv) as TextView
        // "1" gets the agreed label on green, "2" the pending label on red, and "3" the not-agreed
        // label on gray. Any other value sets nothing on the badge.
        when (itemData.is_published) {
            "1" -> {
                stateTv.text = "已同意"
                stateTv.setBackgroundResource(R.color.bg_green)

            }
            "2" -> {
                stateTv.text = "待审批"
                stateTv.setBackgroundResource(R.color.front_red)

            }
            "3" -> {

                stateTv.text = "未同意"
                stateTv.setBackgroundResource(R.color.btn_bg_gray)
            }
            else -> {
            }
        }
    }

    /**
     * Set by ApproveNoticeActivity right after it builds this adapter. It is null until then.
     */
    var approveNoticeAdapterListener: ApproveNoticeAdapterListener? = null


}
