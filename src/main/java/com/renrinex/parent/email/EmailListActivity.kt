/*
 * Shows a paged list of emails. The base recycler activity gets its adapter from onResultAdapter,
 * its data from onHttpRequest and its tap handling from onItemClick. A successful response hands
 * page_count and the items to onAddData, and a failure hands the message to onFailData. Tapping an
 * item opens its open_url in a web page.
 */
package com.renrinex.parent.email

import android.content.Intent

import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseRecyclerViewActivity
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.email.info.EmailListBean
import com.renrinex.parent.utils.MapParams
import com.renrinex.parent.utils.NetUtil
import com.renrinex.parent.web.WebActivity

class EmailListActivity : BaseRecyclerViewActivity<EmailListBean.InfoBean.ItemsBean>()
{
    override fun onResultAdapter(): BaseRecyclerViewAdapter<EmailListBean.InfoBean.ItemsBean>
    {
        return EmailListAdapter()
    }

    override fun onHttpRequest(mapParams: MapParams)
    {
        // The request carries the page the base class asks for. Both callbacks dismiss the dialog, so it
        // closes on error as well as on success.
        NetUtil.onPost_Teacher(this, "Information_TeacherService.GetEmailList", mapParams, EmailListBean::class.java, object : NetUtil.NetCallBackListener<EmailListBean>
        {
            override fun onError(erro: String?)
            {
                dialog!!.dismiss()
                onFailData(erro)
            }

            override fun onSuccess(list: EmailListBean?)
            {
                dialog!!.dismiss()
                onAddData(list!!.info.page_count, list!!.info.items)
            }
        })
    }


    override fun onItemClick(position: Int, item: EmailListBean.InfoBean.ItemsBean)
    {
        // The page title is fixed and the item's open_url is passed on unchanged, so each listed
        // item needs a usable URL.
        WebActivity.inVoke(this, "阅读邮件", item.open_url)
    }

    companion object
    {
        // Starts the list screen, with its heading text in the TITLE extra.
        fun inVoke(activity: BaseActivity)
        {
            val intent = Intent(activity, EmailListActivity::class.java)
            intent.putExtra("TITLE", "邮箱列表")
            activity.startActivity(intent)
        }
    }

}
