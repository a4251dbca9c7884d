/*
 * Shows a paged list of notices that need approval, fetched from the
 * "Approve_Approve.GetNotifyVerifyList" teacher endpoint. onHttpRequest posts the given paging
 * params. Its callback dismisses the loading dialog, then passes the page count and items to
 * onAddData, or the error text to onFailData. Tapping a row opens ApproveNoticeDetailActivity with
 * request code 2. When that screen returns RESULT_OK, the list is requested again, so a decision
 * made there shows up here.
 */
package com.renrinex.parent.notice

import android.content.Intent

import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseRecyclerViewActivity
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.notice.info.ApproveNoticeBean
import com.renrinex.parent.utils.MapParams
import com.renrinex.parent.utils.NetUtil

class ApproveNoticeActivity : BaseRecyclerViewActivity<ApproveNoticeBean.InfoBean.NotifyListBean.ItemsBean>() {
    companion object {
        fun inVoke(activity: BaseActivity) {
            val intent: Intent = Intent(activity, ApproveNoticeActivity::class.java)
            intent.putExtra("TITLE", "公告")
            activity.startActivity(intent)
        }
    }

    override fun onHttpRequest(mapParams: MapParams) {
        NetUtil.onPost_Teacher(this, "Approve_Approve.GetNotifyVerifyList", mapParams, ApproveNoticeBean::class.java, object : NetUtil.NetCallBackListener<ApproveNoticeBean> {
            override fun onSuccess(m: ApproveNoticeBean?) {
                dialog!!.dismiss()
                // The page count and items sit under info.notify_list, one level deeper than in
                // the school notice response.
                onAddData(m!!.info.notify_list.page_count, m.info.notify_list.items)
            }

            override fun onError(erro: String?) {
                dialog!!.dismiss()
                onFailData(erro)
            }
        })
    }

    override fun onResultAdapter(): BaseRecyclerViewAdapter<ApproveNoticeBean.InfoBean.NotifyListBean.ItemsBean> {
        mAdapter = ApproveNoticeAdapter()
        mAdapter!!.approveNoticeAdapterListener = object : ApproveNoticeAdapter.ApproveNoticeAdapterListener {
            override fun onMoreClick(itemData: ApproveNoticeBean.InfoBean.NotifyListBean.ItemsBean?) {

            }

        }
        return mAdapter!!
    }

    override fun onItemClick(position: Int, itemData: ApproveNoticeBean.InfoBean.NotifyListBean.ItemsBean) {
        // is_published is passed as the detail screen's state, which decides which buttons it
        // shows. The request code 2 must match the check in onActivityResult.
        ApproveNoticeDetailActivity.inVoke(this, itemData.open_url, "详情", itemData.is_published, itemData.id, 2)
    }

    var mAdapter: ApproveNoticeAdapter? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result from the detail screen that reports success triggers the reload. A
        // cancelled or back-pressed detail screen leaves the list as it is.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            requestHttp(true)

        }
    }

}
