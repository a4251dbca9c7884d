/*
 * Shows address-book entries as rows with a checkbox, a name, a mobile number and a letter header.
 * It implements SectionIndexer by using the character code of each entry's janeFirst as that
 * entry's section. onBindData calls getSectionForPosition and then getPositionForSection, so only
 * the first entry with a given letter shows the header. Entries that share a letter therefore need
 * to be adjacent in mList. Taps go to classAddressBookAdapterListener, and updateListView swaps in
 * a new list.
 */
package com.renrinex.parent.sms.adapter

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseHolderView
import com.renrinex.parent.base.BaseListAdapter
import com.renrinex.parent.sms.info.ParentsAddressBookBean
import java.util.Locale

class ParentsAddressBookAdapter(context: Context, list: List<ParentsAddressBookBean.InfoBean.OrgListBean>) : BaseListAdapter<ParentsAddressBookBean.InfoBean.OrgListBean>(context, list), SectionIndexer {

    /**
     * Must be set before any row's phone layout is tapped, because the click handler dereferences
     * it with !!.
     */
    var classAddressBookAdapterListener: ClassAddressBookAdapterListener? = null

    override fun getSectionForPosition(sectionIndex: Int): Int {
        // The argument is treated as a list position, and the result is the code of janeFirst's
        // first character as stored, for example 'B' gives 66; a null or empty janeFirst throws.
        return mList[sectionIndex].janeFirst!![0].toInt()
    }

    override fun getPositionForSection(position: Int): Int {
        // Scans linearly for the first entry whose uppercased first character code equals the
        // argument, and returns -1 when no entry matches.
        for (i in 0 until count) {
            val str = mList[i].janeFirst!!.uppercase(Locale.getDefault())
            val firstCoader = str[0].toInt()
            if (firstCoader == position) {
                return i
            }
        }
        return -1
    }

    override fun getSections(): Array<Any?>? {
        return null
    }

    override fun onResultLayoutResId(): Int {
        return R.layout.item_tel_diretory
    }

    override fun onBindData(holder: BaseHolderView?, position: Int, itemData: ParentsAddressBookBean.InfoBean.OrgListBean?) {
        // For janeFirst values A, A, B, position 1 gets section 65, whose first position is 0, so
        // its header stays hidden.
        val section = getSectionForPosition(position)
        val iv_select = holder!!.getView(R.id.item_telDiretory_selectIv) as ImageView
        iv_select.visibility = View.VISIBLE
        if (itemData!!.isSelect) {
            iv_select.setImageResource(R.mipmap.icon_checkbox_checked)
        } else {
            iv_select.setImageResource(R.mipmap.icon_checkbox_unchecked)
        }
        val catalogTv = holder.getView(R.id.item_telDiretory_catalogTv) as TextView
        // Show the letter header only on the first item of each section
        if (position == getPositionForSection(section)) {
            catalogTv.visibility = View.VISIBLE
            catalogTv.text = getItem(position).janeFirst
        } else {
            catalogTv.visibility = View.GONE
        }
        (holder.getView(R.id.item_telDiretory_titleTv) as TextView).text = getItem(position).parents_name
        (holder.getView(R.id.item_telDiretory_telTv) as TextView).text = getItem(position).parents_mobile
        holder.getView<View>(R.id.item_telDiretory_telLayout).setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                classAddressBookAdapterListener!!.onItemClick(itemData)
            }
        })
    }

    fun updateListView(list:List<ParentsAddressBookBean.InfoBean.OrgListBean>) {
        // Replaces the backing list and redraws every row, so the new list should already be
        // grouped by janeFirst.
        mList = list
        notifyDataSetChanged()
    }

    interface ClassAddressBookAdapterListener{
        fun onItemClick(itemData: ParentsAddressBookBean.InfoBean.OrgListBean?)
    }

}
