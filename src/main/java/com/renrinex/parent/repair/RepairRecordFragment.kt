/*
 * Loads a paged list of repair records for a single status and shows it through
 * RepairRecordAdapter. The arguments from onNewIntent supply the status, which is sent with every
 * request, and the repairType, which onInitData uses to pick the request method. Results go to
 * onAddData along with the page count, and errors go to onFailData. An OK result with request code
 * 2 re-runs requestHttp(true). Tapping a row opens the record's detail, and tapping the phone row
 * opens a call confirmation dialog.
 */
package com.renrinex.parent.repair

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseRecyclerViewAdapter
import com.renrinex.parent.base.BaseRecyclerViewFragment
import com.renrinex.parent.repair.info.RepairRecordBean
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.utils.MapParams
import com.renrinex.parent.utils.NetUtil

class RepairRecordFragment : BaseRecyclerViewFragment<RepairRecordBean.InfoBean.RepairListBean.ItemsBean>() {
    /**
     * The default of 1 holds until onInitData copies the value from the arguments.
     */
    var repairType: Int = 1
    /**
     * This method is used while repairType is not 2; onInitData switches it when repairType is 2.
     */
    var methodName: String = "Repair_Index.GetRepairIndex"
    override fun onHttpRequest(mapParams: MapParams) {
        val map = mapParams
        // The status is "wait" or "handle" from onNewIntent; missing arguments would throw here.
        map["status"] = arguments.getString("status")
        NetUtil.onPost_Teacher(
            activity,
            methodName,map,
            RepairRecordBean::class.java,
            object : NetUtil.NetCallBackListener<RepairRecordBean> {
                override fun onSuccess(m: RepairRecordBean?) {
                    // page_count and items both come from info.repair_list, and a null response
                    // body throws through the !!.
                    onAddData(
                        m!!.info.repair_list.page_count,
                        m!!.info.repair_list.items
                    )
                }

                override fun onError(erro: String?) {
                    onFailData(erro)
                }
            })
    }

    override fun onResultAdapter(): BaseRecyclerViewAdapter<RepairRecordBean.InfoBean.RepairListBean.ItemsBean> {
        mAdapter = RepairRecordAdapter()
        mAdapter.setOnClickListener(object : BaseRecyclerViewAdapter.OnClickListener{
            override fun onClicked(view: View?, holder: BaseRecyclerViewAdapter.BaseViewHolder?, position: Int) {
                // Looks up the row's handler name and phone by position in the adapter's current
                // data list.
                ShowPhone(mAdapter.dataList[position].repair_handleuser_name, mAdapter.dataList[position].repair_handleuser_mobile)
            }
        })
        return mAdapter
    }

    override fun onItemClick(
        position: Int,
        itemData: RepairRecordBean.InfoBean.RepairListBean.ItemsBean
    ) {
        // Opens the detail screen with this fragment's repairType and the id of the tapped item.
        RepairDetailActivity.inVoke(activity as BaseActivity, repairType, itemData.id)
    }

    companion object{
        /**
         * Fragments must be built here so that the arguments hold both keys read later in
         * onInitData and onHttpRequest.
         */
        fun onNewIntent(status: String,repairType: Int): RepairRecordFragment {
            val fragment = RepairRecordFragment()
            val bundle = Bundle()
            bundle.putString("status",status)
            bundle.putInt("repairType",repairType)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onInitData() {
        repairType = arguments.getInt("repairType")

        // A repairType of 2 selects the handle index method; any other value, including 1, keeps
        // the default.
        if(repairType == 2){
            methodName = "Repair_Index.RepairHandleIndex"
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // This is the same check the activity applies before it forwards the result.
        if (requestCode == 2 && Activity.RESULT_OK == resultCode) {
            requestHttp(true)
        }
    }

    private fun ShowPhone(mName:String,mPhone: String){  //显示拨打弹窗
        val inflate = LayoutInflater.from(context).inflate(R.layout.dialog_phone, null)
        var tv_phone = inflate.findViewById<TextView>(R.id.tv_phone)
        var dialog_phone_cancel = inflate.findViewById<TextView>(R.id.dialog_phone_cancel)
        var dialog_phone_ok = inflate.findViewById<TextView>(R.id.dialog_phone_ok)
        // For example, an mName of "A" and an mPhone of "123" display "A:123".
        tv_phone.text = "" + mName + ":" + mPhone
        val mDialog = DialogUtil.getCenterDialog(activity, inflate)
        dialog_phone_cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mDialog.dismiss()
            }
        })
        dialog_phone_ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mDialog.dismiss()
                // ACTION_DIAL opens the dialer with the number filled in, such as "tel:123" for
                // the example above, and leaves the user to place the call.
                val intent = Intent(Intent.ACTION_DIAL)
                val data = Uri.parse("tel:" + mPhone)
                intent.setData(data)
                startActivity(intent)
            }
        })
        mDialog.show()

    }
}
