/*
 * Binds a letter-sorted list of SortModel students to check rows in a RecyclerView. Each row shows
 * the name, the "leave_type" JSON entries and a checked or unchecked icon from isCheck. A letter
 * header appears only on the first row of each letter group. Taps go to the listener, which must
 * be registered with setOnItemClickListener before any tap.
 */
package com.renrinex.parent.check.adapter

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.renrinex.parent.R
import com.renrinex.parent.view.sidebar.SortModel

import org.json.JSONException

class StudentCheckAdapter(list: ArrayList<SortModel>, private val mContext: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    //  学生数据源
    private var mCheckList: ArrayList<SortModel> = list
    // 条目点击接口
    interface OnItemClickListener {
        fun onClick(position: Int)
    }
    /**
     * Stays null until setOnItemClickListener is called, and the click handler dereferences it
     * with !!, so a tap before registration throws.
     */
    private var mOnItemClickListener: OnItemClickListener?=null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflate = LayoutInflater.from(parent.context).inflate(R.layout.item_student_check, parent, false)
        return CheckHolder(inflate)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val viewHolder = holder as CheckHolder
        val sortModel = mCheckList[viewHolder.adapterPosition]
        // For letters A, A, B the sections are 65, 65 and 66, and their first indexes are 0, 0 and
        // 2. So rows 0 and 2 show a header and row 1 hides it.
        if (viewHolder.adapterPosition == getPositionForSection(getSectionForPosition(position))) {
            viewHolder.tv_student_flag.visibility = View.VISIBLE
            viewHolder.tv_student_flag.text = sortModel.letters
        } else {
            viewHolder.tv_student_flag.visibility = View.GONE
        }
        try {
            viewHolder.tv_student_name.text = sortModel.name
            // 获取异常考勤
            if (sortModel.jsonInfo.has("leave_type")) {
                val jsonArray = sortModel.jsonInfo.getJSONArray("leave_type")
                val stringBuffer = StringBuffer()
                for (i in 0 until jsonArray.length()) {
                    stringBuffer.append(" ${jsonArray.getString(i)}")
                }
                viewHolder.tv_student_abnormal.text = stringBuffer.toString()
            } else {
                viewHolder.tv_student_abnormal.text = ""
            }
            viewHolder.img_student_check.setImageResource(if (sortModel.isCheck) {
                R.mipmap.icon_check_checked
            } else {
                R.mipmap.icon_check_unchecked
            })
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        viewHolder.lin_student_click.setOnClickListener {
            // Reads adapterPosition at tap time, so the reported index follows later moves or
            // removals of the row.
            mOnItemClickListener!!.onClick(viewHolder.adapterPosition)
        }
    }

    override fun getItemCount(): Int {
        return mCheckList.size
    }

    fun setOnItemClickListener(onItemClickListener: OnItemClickListener){
        mOnItemClickListener=onItemClickListener
    }

    /**
     * 根据当前位置获取分类的首字母的Char ascii值
     */
    private fun getSectionForPosition(position: Int): Int {
        // Returns the code of the first character of letters as it stands. An empty letters string
        // throws.
        return mCheckList[position].letters[0].toInt()
    }

    /**
     * 根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
     */
    fun getPositionForSection(section: Int): Int {
        // Scans linearly, upper-casing each row's first character before comparing it to section.
        // Returns the first match, or -1 when no row starts with it.
        for (i in 0 until mCheckList.size) {
            val letter = mCheckList[i].letters.toUpperCase()

            val firstChar = letter[0]
            if (firstChar.toInt() == section) {
                return i
            }
        }

        return -1
    }

    private inner class CheckHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        //  点击布局
        val lin_student_click: LinearLayout = itemView.findViewById(R.id.lin_student_click) as LinearLayout
        //  字母标记
        val tv_student_flag: AppCompatTextView = itemView.findViewById(R.id.tv_student_flag) as AppCompatTextView
        //  学生姓名
        val tv_student_name: AppCompatTextView = itemView.findViewById(R.id.tv_student_name) as AppCompatTextView
        //  异常考勤
        val tv_student_abnormal: AppCompatTextView = itemView.findViewById(R.id.tv_student_abnormal) as AppCompatTextView
        //  学生选择
        val img_student_check: AppCompatImageView = itemView.findViewById(R.id.img_student_check) as AppCompatImageView
    }
}
