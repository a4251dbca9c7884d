/*
 * Binds one repair record per row: the number, the send time, the labelled requester, type,
 * address and detail with each value shown in a dark colour, then the handler's name and phone.
 * Taps on the phone row are passed to the adapter's mOnClickListener with the row position, and
 * the owning fragment decides what happens next.
 */
package com.renrinex.parent.repair

import android.text.Html
import android.view.View
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.repair.info.RepairRecordBean

class RepairRecordAdapter : BaseRecyclerViewAdapter<RepairRecordBean.InfoBean.RepairListBean.ItemsBean>(){
    override fun onResultLayoutResId(): Int {
        return R.layout.item_repairrecord
    }

    override fun onBindData(
        holder: BaseViewHolder?,
        position: Int,
        itemData: RepairRecordBean.InfoBean.RepairListBean.ItemsBean?
    ) {
        // holder and itemData are forced non-null, so a null value for either one throws here.
        holder!!.setText(R.id.item_repairRecord_codeTv,("编号：" + itemData!!.number))
        holder.setText(R.id.item_repairRecord_timeTv,itemData!!.send_time)

        // Html.fromHtml renders the label as plain text and the value inside the font tag in
        // colour #030303.
        holder.setText(R.id.item_repairRecord_nameTv,Html.fromHtml("报修人： <font color='#030303'>${itemData!!.repair_user_name}</font>"))
        holder.setText(R.id.item_repairRecord_typeTv,Html.fromHtml("类型： <font color='#030303'>${itemData!!.equip_type_name}</font>"))
        holder.setText(R.id.item_repairRecord_addressTv,Html.fromHtml("地址： <font color='#030303'>${itemData!!.address}</font>"))
        holder.setText(R.id.item_repairRecord_detailTv,Html.fromHtml("详情： <font color='#030303'>${itemData!!.content}</font>"))

        holder.setText(R.id.tv_repair_person,"维修人："+itemData!!.repair_handleuser_name)
        holder.setText(R.id.tv_repair_phone,itemData!!.repair_handleuser_mobile)

        // The listener captures the position at bind time, and mOnClickListener must already be
        // set before any row is bound.
        holder.setOnClickListener(View.OnClickListener {
            mOnClickListener.onClicked(holder.itemView,holder,position)
        },R.id.lin_repair_phone)
    }
}
