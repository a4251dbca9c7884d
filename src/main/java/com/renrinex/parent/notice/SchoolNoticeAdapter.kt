/*
 * Binds each school-notice item to the item_school_notice row: subject, type name, a line of send
 * time plus publisher, content, and a circular image from remind_logo. A tap on the row's doIv
 * view passes the bound item to the SchoolNoticeAdapterListener. That listener must be set through
 * onSetSchoolNoticeAdapterListener or the property before any tap.
 */
package com.renrinex.parent.notice

import android.view.View
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.notice.info.SchoolNoticeBean
import com.renrinex.parent.utils.ImgManager

/**
 * 校园公告适配器
 */
class SchoolNoticeAdapter : BaseRecyclerViewAdapter<SchoolNoticeBean.InfoBean.ItemsBean>() {
    var schoolNoticeAdapterListener: SchoolNoticeAdapterListener? = null

    override fun onBindData(holder: BaseRecyclerViewAdapter.BaseViewHolder?, position: Int, itemData: SchoolNoticeBean.InfoBean.ItemsBean?) {
        // The listener is read only when the tap happens, so rows bind without one, but a tap
        // while it is null throws at the !! dereference.
        holder!!.getView<View>(R.id.item_schoolNotice_doIv).setOnClickListener {
            schoolNoticeAdapterListener!!.onMoreClick(itemData)
        }
        holder.setText(R.id.item_schoolNotice_titleTv, itemData!!.subject)
        holder.setText(R.id.item_schoolNotice_typeTv, itemData.type_name)
        // Send time, two spaces, then the publisher label and the user name, all in one text view.
        holder.setText(R.id.item_schoolNotice_title2Tv, itemData.send_time + "  发布人：" + itemData.user_name)
        holder.setText(R.id.item_schoolNotice_contentTv, itemData.content)
        // iv
        ImgManager.loadCircleImage(mContext, itemData.remind_logo, holder.getImageView(R.id.item_schoolNotice_iv))
    }

    override fun onResultLayoutResId(): Int {
        return R.layout.item_school_notice
    }

    fun onSetSchoolNoticeAdapterListener(schoolNoticeAdapterListener: SchoolNoticeAdapterListener) {
        this.schoolNoticeAdapterListener = schoolNoticeAdapterListener
    }

    interface SchoolNoticeAdapterListener {
        fun onMoreClick(itemData: SchoolNoticeBean.InfoBean.ItemsBean?)
    }

}
