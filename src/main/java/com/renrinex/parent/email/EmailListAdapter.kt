/*
 * Fills one item_email row per email: remind_logo is loaded as a circular image, and the sender
 * name, send time, subject and content are set as text. Both holder and itemData are
 * force-unwrapped, so the base adapter has to pass non-null values.
 */
package com.renrinex.parent.email

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.email.info.EmailListBean
import com.renrinex.parent.utils.ImgManager

class EmailListAdapter : BaseRecyclerViewAdapter<EmailListBean.InfoBean.ItemsBean>()
{
    override fun onResultLayoutResId(): Int = R.layout.item_email

    override fun onBindData(holder: BaseRecyclerViewAdapter.BaseViewHolder?, position: Int, itemData: EmailListBean.InfoBean.ItemsBean?)
    {
        ImgManager.loadCircleImage(mContext, itemData!!.remind_logo, holder!!.getImageView(R.id.item_email_iv))
        holder.setText(R.id.item_email_titleTv, itemData.user_name)
        holder.setText(R.id.item_email_timeTv, itemData.send_time)
        holder.setText(R.id.item_email_title2Tv, itemData.subject)
        holder.setText(R.id.item_email_contentTv, itemData.content)
    }
}
