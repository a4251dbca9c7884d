/*
 * Lists a class's exam records one page at a time, using the paging flow inherited from
 * BaseRecyclerViewActivity. inVoke stores the title and class_id. onHttpRequest adds class_id to
 * each request and passes the result to onAddData or onFailData. A row tap and the adapter's look
 * button lead to the same place: both open TestRecordDetailsActivity with the item's id as ExamId
 * and the same class_id as ClassesId.
 */
package com.renrinex.parent.myclass

import android.content.Intent

import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseRecyclerViewActivity
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.myclass.info.TestRecordBean
import com.renrinex.parent.utils.MapParams
import com.renrinex.parent.utils.NetUtil

class TestRecordActivity : BaseRecyclerViewActivity<TestRecordBean.InfoBean.ItemsBean>() {

    companion object {
        fun inVoke(activity: BaseActivity, className: String, classId: String) {
            val intent = Intent(activity, TestRecordActivity::class.java)
            intent.putExtra("TITLE", className)
            intent.putExtra("class_id", classId)
            activity.startActivity(intent)
        }
    }

    /**
     * Uses the same two extras as the onMoreClick handler in onResultAdapter, so either path opens
     * the same detail screen.
     */
    override fun onItemClick(position: Int, itemData: TestRecordBean.InfoBean.ItemsBean) {
        val intent = Intent(this@TestRecordActivity, TestRecordDetailsActivity::class.java)
        intent.putExtra("ExamId", itemData.id)
        intent.putExtra("ClassesId", getIntent().getStringExtra("class_id"))
        startActivity(intent)
    }

    override fun onHttpRequest(mapParams: MapParams) {
        // class_id comes from the extra that inVoke stored, and it is added to the parameters this
        // method receives.
        mapParams.put("class_id", getIntent().getStringExtra("class_id"))
        NetUtil.onPost_Teacher(this, "Teacher_Class.GetExamList", mapParams, TestRecordBean::class.java, object : NetUtil.NetCallBackListener<TestRecordBean> {
            // An error adds no page.
            override fun onError(erro: String?) {
                onFailData(erro)
            }

            override fun onSuccess(m: TestRecordBean?) {
                // m!! throws on a null response. page_count and items are passed on to the base
                // class.
                onAddData(m!!.info.page_count, m.info.items)
            }
        })
    }

    override fun onResultAdapter(): BaseRecyclerViewAdapter<TestRecordBean.InfoBean.ItemsBean> {

        var adapter = TestRecordAdapter()
        // The adapter dereferences this listener with !! on each look-button tap, so it must be
        // set here before the adapter is returned.
        adapter.onSetTestRecordAdapterListenerListener(object : TestRecordAdapter.TestRecordAdapterListener {
            override fun onMoreClick(itemData: TestRecordBean.InfoBean.ItemsBean?) {
                val intent = Intent(this@TestRecordActivity, TestRecordDetailsActivity::class.java)
                intent.putExtra("ExamId", itemData!!.id)
                intent.putExtra("ClassesId", getIntent().getStringExtra("class_id"))
                startActivity(intent)
            }
        })
        return adapter
    }
}
