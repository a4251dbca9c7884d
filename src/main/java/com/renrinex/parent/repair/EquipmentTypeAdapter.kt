/*
 * Fills a simple one-line list row with each equipment type's code_name, centred in the platform's
 * text1 view.
 */
package com.renrinex.parent.repair

import android.content.Context
import android.view.Gravity
import android.widget.TextView
import com.renrinex.parent.base.BaseHolderView
import com.renrinex.parent.base.BaseListAdapter
import com.renrinex.parent.repair.info.EquipmentTypeBean

class EquipmentTypeAdapter(context: Context?, list: List<EquipmentTypeBean.InfoBean.TypeListBean>) : BaseListAdapter<EquipmentTypeBean.InfoBean.TypeListBean>(context, list) {
    override fun onBindData(holder: BaseHolderView?, position: Int, itemData: EquipmentTypeBean.InfoBean.TypeListBean?) {
        // The view is looked up by android.R.id.text1 because the row layout comes from the
        // platform.
        val tv = holder!!.getView(android.R.id.text1) as TextView
        tv.gravity = Gravity.CENTER
        tv.text = itemData!!.code_name
    }

    override fun onResultLayoutResId(): Int {
        return android.R.layout.simple_list_item_1
    }
}
