/*
 * Lets the user pick devices from a server-fetched list and returns the chosen ids and names to
 * the calling activity. goUI starts it with ids already chosen, and showUI copies them into
 * selectList, builds the row adapter and installs the refresh listener. Starting the refresh calls
 * getDeviceList, which refills mList and redraws the rows. Tapping a row's checkbox toggles that
 * id in selectList, and the done button turns the selection into the result.
 */
package com.renrinex.parent.inout

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * 出入校设备列表界面
 */

class InOutDeviceListUI : BaseListUI() {

    /**
     * Ids currently checked. It may hold ids absent from the loaded list, and it is never cleared
     * on refresh, so checks survive a reload.
     */
    private val selectList = ArrayList<String>()

    companion object {
        // The caller receives ResultIdList and ResultNameList in its activity result under
        // requestCode.
        fun goUI(baseActivity: Activity, selectList: ArrayList<String>, requestCode: Int) {
            val intent = Intent(baseActivity, InOutDeviceListUI::class.java)
            intent.putExtra("SelectList", selectList)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // showUI must run first: startRefresh fires the listener that showUI installs, and that
        // listener does the first load.
        showUI()

        (findViewById(R.id.refresh) as TwinklingRefreshLayout).startRefresh()
    }

    @Event(R.id.tv_list_ok, type = View.OnClickListener::class)
    private fun onClickOk(view: View) {
        val intent = Intent()
        val resultIdList = ArrayList<String>()
        val resultNameList = ArrayList<String>()

        // Both lists use the same filter over mList, so they share length and order and index i
        // pairs an id with its name. Example: mList ids [a,b,c] and selectList [c,x,a] give ids
        // [a,c]; x is dropped because no loaded device has it.
        mList.filter {
            selectList.contains(it.getString("id"))
        }.mapTo(resultIdList) {
            it.getString("id")
        }
        mList.filter {
            selectList.contains(it.getString("id"))
        }.mapTo(resultNameList) {
            it.getString("name")
        }
        intent.putExtra("ResultIdList", resultIdList)
        intent.putExtra("ResultNameList", resultNameList)
        setResult(RESULT_OK, intent)
        finish()
    }

    private fun showUI() {
        selectList.addAll(intent.getStringArrayListExtra("SelectList"))
        (findViewById(R.id.tv_bar_title) as AppCompatTextView).text = "设备列表"
        (findViewById(R.id.tv_list_ok) as AppCompatTextView).visibility = View.VISIBLE
        (findViewById(R.id.tv_list_ok) as AppCompatTextView).setBackgroundColor(ContextCompat.getColor(this, R.color.front_blue))
        (findViewById(R.id.tv_list_ok) as AppCompatTextView).text = "完成"
        (findViewById(R.id.ryr_base) as RecyclerView).removeItemDecoration(itemDecoration)
        // The old decoration is removed first so that row spacing is not applied twice.
        itemDecoration = SpacesItemDecoration(0, 2, ContextCompat.getColor(this, R.color.line_divider))
        (findViewById(R.id.ryr_base) as RecyclerView).addItemDecoration(itemDecoration)
        mBaseAdapter = BaseAdapter(R.layout.item_inout_device, mList) { view, item, position ->
            (view.findViewById(R.id.tv_device_name) as AppCompatTextView).text = item.getString("name")
            // The check icon is worked out from selectList on every bind, not kept in the view, so
            // recycled rows show the right state.
            val isCheck = selectList.contains(item.getString("id"))
            if (isCheck) {
                (view.findViewById(R.id.img_device_check) as AppCompatImageView).setImageResource(R.mipmap.icon_checkbox_checked)
            } else if (!isCheck) {
                (view.findViewById(R.id.img_device_check) as AppCompatImageView).setImageResource(R.mipmap.icon_checkbox_unchecked)
            }
            (view.findViewById(R.id.img_device_check) as AppCompatImageView).setOnClickListener {
                // The state is read again at click time because the selection may have changed
                // since this row was bound; notifyDataSetChanged then redraws every row.
                val isInnerCheck = selectList.contains(item.getString("id"))
                if (isInnerCheck) {
                    selectList.remove(item.getString("id"))
                } else if (!isInnerCheck) {
                    selectList.add(item.getString("id"))
                }
                (findViewById(R.id.ryr_base) as RecyclerView).adapter.notifyDataSetChanged()
            }
        }
        (findViewById(R.id.ryr_base) as RecyclerView).adapter = mBaseAdapter

        (findViewById(R.id.refresh) as TwinklingRefreshLayout).setEnableLoadmore(false)
        (findViewById(R.id.refresh) as TwinklingRefreshLayout).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                // Runs on pull-down and on the startRefresh call in onCreate.
                getDeviceList()
            }

            // Load-more is disabled above, so this does nothing beyond the default.
            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
            }
        })
    }

    /**
     * Expects a response shaped {"info":{"list":[...]}}, whose entries each have id and name. The
     * whole list is replaced on each load.
     */
    private fun getDeviceList() {
        val params = HashMap<String, String>()
        params.put("service", "Teacher_ClassLeave.GetSchoolDevice")
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val info = JSONObject(mResult)
                val jsonDeviceList = info.getJSONObject("info").getJSONArray("list")
                mList.clear()
                for (i in 0..jsonDeviceList.length() - 1) {
                    val item = jsonDeviceList.getJSONObject(i)
                    mList.add(item)
                }
                mBaseAdapter!!.notifyDataSetChanged()
                // An empty response shows the no-data view instead of the list.
                if (mList.size == 0) {
                    (findViewById(R.id.lin_no_data) as LinearLayout).visibility = View.VISIBLE
                } else {
                    (findViewById(R.id.lin_no_data) as LinearLayout).visibility = View.GONE
                }
            }

            // The current list is kept and only a short message is shown.
            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Both indicators are stopped so the pull gesture can be used again.
            override fun onFinish() {
                (findViewById(R.id.refresh) as TwinklingRefreshLayout).finishRefreshing()
                (findViewById(R.id.refresh) as TwinklingRefreshLayout).finishLoadmore()
            }

        })
    }


}
