/*
 * Binds one exam record to each item_testrecord row. It writes the year, time, name, type, range
 * and arrangement text, and wires the row's look button to testRecordAdapterListener. The owning
 * activity must register that listener through onSetTestRecordAdapterListenerListener before any
 * tap.
 */
package com.renrinex.parent.myclass

import android.view.View

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.myclass.info.TestRecordBean

class TestRecordAdapter : BaseRecyclerViewAdapter<TestRecordBean.InfoBean.ItemsBean>() {
    override fun onResultLayoutResId(): Int {
        return R.layout.item_testrecord

    }

    override fun onBindData(holder: BaseRecyclerViewAdapter.BaseViewHolder?, position: Int, itemData: TestRecordBean.InfoBean.ItemsBean?) {
        // A new click listener is attached on every bind, so a recycled row always reports the
        // item it currently shows.
        holder!!.getView<View>(R.id.item_testRecord_lookTv).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Throws if no listener was registered.
                testRecordAdapterListener!!.onMoreClick(itemData)
            }
        })
        // The year and semester are joined with no separator between them.
        holder?.setText(R.id.item_testRecord_codeTv, itemData!!.school_year + itemData.semester)
        holder?.setText(R.id.item_testRecord_timeTv, itemData!!.release_time)
        holder?.setText(R.id.item_testRecord_nameTv, itemData!!.exam_name)
        // The itemData!! calls above have already ruled out a null item. A null type_name or
        // exam_range, however, is rendered as the text "null" by the string template.
        holder?.setText(R.id.item_testRecord_typeTv, "类型：${itemData?.type_name}  范围：${itemData?.exam_range}")
        holder?.setText(R.id.item_testRecord_addressTv, "考试安排：${itemData?.exam_arrange}")
    }

    interface TestRecordAdapterListener {
        fun onMoreClick(itemData: TestRecordBean.InfoBean.ItemsBean?)
    }

    /**
     * Starts as null and is set only through the setter below.
     */
    var testRecordAdapterListener: TestRecordAdapterListener? = null
    fun onSetTestRecordAdapterListenerListener(testRecordAdapterListener: TestRecordAdapterListener) {
          this.testRecordAdapterListener = testRecordAdapterListener
    }
}
