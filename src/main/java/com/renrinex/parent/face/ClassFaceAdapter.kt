/*
 * Binds class students into list rows that show an avatar, a name, a colour-coded face-collection
 * status and an alphabetical catalog header. It implements SectionIndexer, and each section is the
 * character code of a student's janeFirst initial. onBindData asks getSectionForPosition for the
 * row's section and getPositionForSection for where that section first occurs, and shows the
 * header only on that first row. Row taps go to classFaceAdapterListener, which must be assigned
 * before any tap. updateListView swaps in a new list and redraws.
 */
package com.renrinex.parent.face

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.SectionIndexer
import android.widget.TextView

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseHolderView
import com.renrinex.parent.base.BaseListAdapter
import com.renrinex.parent.myclass.info.ClassStudentBean
import com.renrinex.parent.utils.ImgManager

class ClassFaceAdapter(context: Context?, list: List<ClassStudentBean.InfoBean.StudentListBean>) : BaseListAdapter<ClassStudentBean.InfoBean.StudentListBean>(context, list), SectionIndexer {
    override fun onBindData(holder: BaseHolderView?, position: Int, itemData: ClassStudentBean.InfoBean.StudentListBean?) {
        (holder!!.getView(R.id.item_myClass_avatarIv) as ImageView).visibility = View.VISIBLE
        val avatarIv = holder.getView(R.id.item_myClass_avatarIv) as ImageView
        holder.setText(R.id.item_myClass_tv, itemData!!.name)
        ImgManager.loadCircleImage(context, itemData!!.avatar, avatarIv)
        // 采集状态
        val stateTv = holder.getView<TextView>(R.id.item_myClass_stateTv)
        stateTv.visibility = View.VISIBLE
        // Status -1 and 3 get a red label, 0 and 1 share the same blue label, and 2 gets green;
        // any other value leaves the label as the reused row had it.
        when (itemData!!.statu) {
            -1 -> {
                holder.setText(R.id.item_myClass_stateTv, "未采集")
                stateTv.setBackgroundResource(R.color.front_red)
            }
            0 -> {
                holder.setText(R.id.item_myClass_stateTv, "处理中")
                stateTv.setBackgroundResource(R.color.front_blue)
            }
            1 -> {
                holder.setText(R.id.item_myClass_stateTv, "处理中")
                stateTv.setBackgroundResource(R.color.front_blue)
            }
            2 -> {
                holder.setText(R.id.item_myClass_stateTv, "采集成功")
                stateTv.setBackgroundResource(R.color.bg_green)
            }
            3 -> {
                holder.setText(R.id.item_myClass_stateTv, "采集失败")
                stateTv.setBackgroundResource(R.color.front_red)
            }
            else -> {
            }
        }
        // For a janeFirst of "Bob" the section is 66, and the header shows only if this row is the
        // first whose uppercased initial is 66, so students sharing an initial must sit together
        // in the list.
        val section = getSectionForPosition(position)
        //如果当前位置等于该分类首字母的Position,则认为是第一次出现
        if (position == getPositionForSection(section)) {
            (holder!!.getView(R.id.item_myClass_catalogTv) as TextView).visibility = View.VISIBLE
            (holder!!.getView(R.id.item_myClass_catalogTv) as TextView).text = getItem(position).janeFirst
        } else {
            holder.getView<View>(R.id.item_myClass_catalogTv).visibility = View.GONE
        }
        holder.getView<View>(R.id.item_myClass_layout).setOnClickListener { classFaceAdapterListener!!.onItemClick(itemData) }
    }

    fun updateListView(list: List<ClassStudentBean.InfoBean.StudentListBean>) {
        this.mList = list
        this.notifyDataSetChanged()
    }

    override fun onResultLayoutResId(): Int {
        return R.layout.item_my_class
    }

    /**
     * Scans the list in order and returns the first index whose uppercased initial code equals
     * section, or -1 if none matches; a null or empty janeFirst throws.
     */
    override fun getPositionForSection(section: Int): Int {
        for (i in 0..count - 1) {
            val sortStr = mList[i].janeFirst!!.toUpperCase()
            val firstChar = sortStr[0].toInt()
            if (firstChar == section) {
                return i
            }
        }
        return -1
    }

    override fun getSectionForPosition(position: Int): Int {
        return mList[position].janeFirst!![0].toInt()
    }


    override fun getSections(): Array<Any>? {
        return null
    }

    public var classFaceAdapterListener: ClassFaceAdapterListener? = null

    interface ClassFaceAdapterListener {
        fun onItemClick(itemData: ClassStudentBean.InfoBean.StudentListBean?)
    }
}
