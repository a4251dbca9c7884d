/*
 * Binds homework items to item_student_work rows and forwards each row's look and edit buttons to
 * one listener that the activity registers. That listener must be set with
 * onSetStudentWorkAdapterListenerListener before any button is tapped.
 */
package com.renrinex.parent.myclass

import android.view.View
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.myclass.info.StudentWorkBean

class StudentWorkAdapter : BaseRecyclerViewAdapter<StudentWorkBean.InfoBean.HomeworkListBean.ItemsBean>() {
    override fun onResultLayoutResId(): Int {
        return R.layout.item_student_work
    }

    var studentWorkAdapterListener: StudentWorkAdapterListener? = null

    override fun onBindData(holder: BaseViewHolder?, position: Int, itemData: StudentWorkBean.InfoBean.HomeworkListBean.ItemsBean?) {
        // Listeners are set again on every bind, so a recycled holder reports the item it now
        // shows, not the one it held before.
        holder!!.getView<View>(R.id.item_studentWork_lookTv).setOnClickListener({
            studentWorkAdapterListener!!.onLookClick(itemData)
        })

        holder!!.getView<View>(R.id.item_studentWork_edtTv).setOnClickListener({
            studentWorkAdapterListener!!.onEditClick(itemData)
        })

        // School year and term are joined directly, with no separator between them.
        holder!!.setText(R.id.item_studentWork_codeTv, "" + itemData!!.school_year + itemData!!.term)
        holder!!.setText(R.id.item_studentWork_nameTv, "发布班级：" + itemData!!.send_to_name)
        holder!!.setText(R.id.item_studentWork_contentTv, itemData!!.title)
        holder!!.setText(R.id.item_studentWork_timeTv, itemData!!.send_time)
    }


    /**
     * The item is nullable by type; the activity's implementations assert it is non-null.
     */
    interface StudentWorkAdapterListener {
        fun onLookClick(itemData: StudentWorkBean.InfoBean.HomeworkListBean.ItemsBean?)

        fun onEditClick(itemData: StudentWorkBean.InfoBean.HomeworkListBean.ItemsBean?)
    }

    fun onSetStudentWorkAdapterListenerListener(studentWorkAdapterListener: StudentWorkAdapterListener) {
        this.studentWorkAdapterListener = studentWorkAdapterListener
    }
}
