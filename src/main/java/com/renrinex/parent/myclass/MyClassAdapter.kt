/*
 * Binds each class entry to one item_my_class row and shows only its name in item_myClass_tv.
 * MyClassActivity supplies the list and calls notifyDataSetChanged after appending to it.
 */
package com.renrinex.parent.myclass

import android.content.Context
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseHolderView
import com.renrinex.parent.base.BaseListAdapter
import com.renrinex.parent.myclass.info.MyClassBean

class MyClassAdapter(context: Context?, list: List<MyClassBean.InfoBean.ClassListBean>):
        BaseListAdapter<MyClassBean.InfoBean.ClassListBean>(context, list) {

    override fun onBindData(holder: BaseHolderView?, position: Int, itemData: MyClassBean.InfoBean.ClassListBean?) {
        // A null holder or item throws here.
        holder!!.setText(R.id.item_myClass_tv,itemData!!.name)

    }

    override fun onResultLayoutResId(): Int {
        return R.layout.item_my_class
    }


}
