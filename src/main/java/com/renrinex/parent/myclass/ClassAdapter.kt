/*
 * Binds each student row with a name and a circular avatar, and shows a letter heading only on the
 * first row of each index letter. updateListView swaps the backing list and redraws, so the
 * headings follow whatever list the activity passes in. Row clicks go to classAdapterListener,
 * which must be set before any click.
 */
package com.renrinex.parent.myclass

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseHolderView
import com.renrinex.parent.base.BaseListAdapter
import com.renrinex.parent.myclass.info.ClassStudentBean.InfoBean.StudentListBean
import com.renrinex.parent.utils.ImgManager

class ClassAdapter(context: Context?, list: List<StudentListBean>) : BaseListAdapter<StudentListBean>(context, list), SectionIndexer {

    var classAdapterListener: ClassAdapterListener? = null

    override fun onResultLayoutResId(): Int {
        return R.layout.item_my_class;
    }

    override fun onBindData(holder: BaseHolderView?, position: Int, itemData: StudentListBean?) {
        holder!!.getView<View>(R.id.item_myClass_avatarIv).visibility = View.VISIBLE
        holder.setText(R.id.item_myClass_tv, itemData!!.name)
        ImgManager.loadCircleImage(context, itemData.avatar, holder.getView<View>(R.id.item_myClass_avatarIv) as ImageView)
        val section = getSectionForPosition(position)
        // A heading shows only where a row is its letter's first row, e.g. rows L, L, W show
        // headings at positions 0 and 2, while position 1 finds L first at 0 and hides its
        // heading.
        if (position == getPositionForSection(section)) {
            (holder.getView<View>(R.id.item_myClass_catalogTv) as TextView).visibility = View.VISIBLE
            (holder.getView<View>(R.id.item_myClass_catalogTv) as TextView).text = getItem(position).janeFirst
        } else {
            // The explicit hide matters because a reused row view may still show a heading from
            // the row it showed before.
            holder.getView<View>(R.id.item_myClass_catalogTv).visibility = View.GONE
        }
        holder.getView<View>(R.id.item_myClass_layout).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                classAdapterListener!!.onItemClick(itemData)
            }
        })
    }


    fun updateListView(list: List<StudentListBean>) {
        // The adapter now refers to the caller's list object itself.
        mList = list
        notifyDataSetChanged()
    }

    /**
     * Despite its name, the parameter is a section code; janeFirst is upper-cased before the
     * comparison, and -1 means no row matches.
     */
    override fun getPositionForSection(position: Int): Int {
        for (i in 0..count - 1) {
            val sortStr = mList[i]!!.janeFirst!!.toUpperCase()
            if (sortStr[0].toInt() == position) {
                return i
            }
        }
        return -1
    }

    override fun getSectionForPosition(sectionIndex: Int): Int {
        // Returns the code of the row's first index character without upper-casing it.
        return mList[sectionIndex]!!.janeFirst!![0].toInt()
    }

    override fun getSections(): Array<Any>? {
        return null
    }

    interface ClassAdapterListener {
        fun onItemClick(itemData: StudentListBean?)
    }
}
