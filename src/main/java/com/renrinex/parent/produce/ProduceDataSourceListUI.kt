/*
 * Shows a single-choice list of data source names from a JSON array passed in the launching
 * intent, and returns the index of the chosen one. goUI puts the array's string form in an extra
 * and starts the screen for a result. showUI parses it into dataSourceList, one unchecked entry
 * per object's name, and binds the list to the RecyclerView. A row tap calls checkItem, which
 * leaves one item checked and stores its index in dataPosition. The right bar button sends that
 * index back with RESULT_OK, or shows a toast while it is still -1.
 */
package com.renrinex.parent.produce

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import kotlinx.android.synthetic.main.item_data_source.view.*
import org.json.JSONArray
import org.xutils.view.annotation.Event

class ProduceDataSourceListUI : BaseListUI() {
    companion object {
        fun goUI(mBaseActivity: Activity, produceDataSourceJsonArray: JSONArray,requestCode: Int) {
            val intent = Intent(mBaseActivity, ProduceDataSourceListUI::class.java)
            intent.putExtra("ProduceDataSourceJsonArray",produceDataSourceJsonArray.toString())
            mBaseActivity.startActivityForResult(intent,requestCode)

        }
    }
    var dataSourceAdapter: BaseAdapter<DataInfo>?=null
    var dataSourceList=ArrayList<DataInfo>()
    /**
     * -1 means nothing is chosen. Otherwise it is an index into dataSourceList, which matches the
     * position in the passed JSON array because items are added in array order.
     */
    var dataPosition=-1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }
    @Event(type = View.OnClickListener::class, value = [R.id.tv_bar_right])
    private fun onClickRight(view : View){
        if (dataPosition==-1){
            Toast.makeText(this,"请选择数据源",Toast.LENGTH_SHORT).show()
        }else{
            val intent = Intent()
            // Only the index is returned, and it refers to the position in the array given to
            // goUI.
            intent.putExtra("DataSourcePosition",dataPosition)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }
    private fun showUI(){
        (findViewById(R.id.tv_bar_title) as AppCompatTextView).text="添加数据源"
        (findViewById(R.id.tv_bar_right) as AppCompatTextView).text="完成"
        val produceDataSourceJsonArray=intent.getStringExtra("ProduceDataSourceJsonArray")
        val jsonArray= JSONArray(produceDataSourceJsonArray)
        // An empty array gives the empty range 0..-1 and an empty list. Each object needs a string
        // name, or getString throws JSONException.
        for (i in 0..(jsonArray.length()-1)){
            val dataName=jsonArray.getJSONObject(i).getString("name")
            val dataSourceInfo= DataInfo(dataName, false)
            dataSourceList.add(dataSourceInfo)
        }
        dataSourceAdapter=BaseAdapter<DataInfo>(R.layout.item_data_source,dataSourceList){ itemView, t, position ->
            itemView.tv_data_title.text=t.dataName
            if (t.dataCheck){
                itemView.img_data_check.setImageResource(R.mipmap.icon_checkbox_checked)
            }else{
                itemView.img_data_check.setImageResource(R.mipmap.icon_checkbox_unchecked)
            }
            itemView.setOnClickListener {
                checkItem(position)
            }
        }
        (findViewById(R.id.ryr_base) as RecyclerView).adapter=dataSourceAdapter
        (findViewById(R.id.refresh) as TwinklingRefreshLayout).setEnableLoadmore(false)
    }

    /**
     * Unchecks all items, checks only the tapped one and records its position. For example,
     * tapping row 3 sets dataPosition to 3. notifyDataSetChanged redraws every row's checkbox
     * icon.
     */
    fun checkItem(position: Int){
        for (i in 0..(dataSourceList.size-1)){
            dataSourceList[i].dataCheck=false
        }
        dataSourceList[position].dataCheck=true
        dataPosition=position
        (findViewById(R.id.ryr_base) as RecyclerView).adapter.notifyDataSetChanged()
    }
}
