/*
 * Binds phone book entries (name and mobile) into list rows and acts as a SectionIndexer for them.
 * An entry's section is the char code of the first character of janeFirst. A row shows its catalog
 * header only when it is the first index with that section, so the list should arrive grouped by
 * letter. Clicks go to an externally set listener, and updateListView swaps the whole list.
 */
package com.renrinex.parent.tel

import android.content.Context
import android.view.View
import android.widget.SectionIndexer
import android.widget.TextView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseHolderView
import com.renrinex.parent.base.BaseListAdapter
import com.renrinex.parent.tel.info.TelDiretoryBean
import java.util.Locale

class TelDiretoryAdapter(context: Context, list: List<TelDiretoryBean.InfoBean.BookListBean>) : BaseListAdapter<TelDiretoryBean.InfoBean.BookListBean>(context, list), SectionIndexer {

    override fun getSections(): Array<Any>? {
        return null
    }

    /**
     * Scans rows in order and returns the first index whose uppercased first character code equals
     * the section, or -1 if none matches; for example, section 66 finds the first entry starting
     * with B.
     */
    override fun getPositionForSection(position: Int): Int {
        for (i in 0 until count) {
            if (mList[i].janeFirst!!.uppercase(Locale.getDefault())[0].code == position) {
                return i
            }
        }
        return -1
    }

    /**
     * Must be assigned before any phone layout is clicked, because the click handler dereferences
     * it with !!.
     */
    var telDiretoryAdapterListener: TelDiretoryAdapterListener ?= null
    override fun onBindData(holder: BaseHolderView?, position: Int, itemData: TelDiretoryBean.InfoBean.BookListBean?) {
        // A row at index 3 starting with A shows the header only if no earlier row maps to the
        // same section.
        if (position == getPositionForSection(getSectionForPosition(position))) {
            holder!!.getView<TextView>(R.id.item_telDiretory_catalogTv).visibility = View.VISIBLE

            holder.getView<TextView>(R.id.item_telDiretory_catalogTv).setText(getItem(position).janeFirst)
        } else {
            holder!!.getView<View>(R.id.item_telDiretory_catalogTv).visibility = View.GONE
        }

        holder.getView<TextView>(R.id.item_telDiretory_titleTv).setText(getItem(position).user_name)
        holder.getView<TextView>(R.id.item_telDiretory_telTv).setText(getItem(position).mobile)

        holder.getView<View>(R.id.item_telDiretory_telLayout).setOnClickListener {
            telDiretoryAdapterListener!!.onItemClick(itemData)
        }
    }

    override fun getSectionForPosition(sectionIndex: Int): Int {
        //以该位置item首字母的char值作为分区
        return mList.get(sectionIndex).janeFirst!![0].code
    }

    fun updateListView(list: List<TelDiretoryBean.InfoBean.BookListBean>) {
        mList = list
        notifyDataSetChanged()
    }

    interface TelDiretoryAdapterListener {
        fun onItemClick(itemData: TelDiretoryBean.InfoBean.BookListBean?)
    }

    override fun onResultLayoutResId(): Int = R.layout.item_tel_diretory

}
