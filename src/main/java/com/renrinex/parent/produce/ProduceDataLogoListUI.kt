/*
 * Shows a single-choice list of logos built from a JSON array passed in the launching intent, and
 * returns the chosen logo to the caller. goUI turns the array into a string extra and starts the
 * screen for a result. onCreate calls showUI, which parses that extra into dataSourceList and
 * binds the list to the RecyclerView. Tapping a row calls checkItem, which leaves one item checked
 * and copies its url and value into dataLogoUrl and dataLogo. The right bar button sends those two
 * strings back with RESULT_OK, or shows a toast while nothing is picked.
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
import kotlinx.android.synthetic.main.item_data_logo.view.*
import org.json.JSONArray
import org.xutils.view.annotation.Event

class ProduceDataLogoListUI : BaseListUI() {
    companion object {
        /**
         * The array travels as its string form because showUI rebuilds it with JSONArray. The
         * caller gets the result in onActivityResult under requestCode.
         */
        fun goUI(mBaseActivity: Activity, produceLogoJsonArray: JSONArray,requestCode: Int) {
            val intent = Intent(mBaseActivity, ProduceDataLogoListUI::class.java)
            intent.putExtra("ProduceLogoJsonArray",produceLogoJsonArray.toString())
            mBaseActivity.startActivityForResult(intent,requestCode)

        }
    }
    private var dataSourceList=ArrayList<LogoInfo>()
    private lateinit var dataSourceAdapter: BaseAdapter<LogoInfo>
    /**
     * Both hold the chosen item's url and value. They stay empty until checkItem runs, and
     * onClickRight treats an empty dataLogo as no selection.
     */
    private var dataLogoUrl=""
    private var dataLogo=""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }
    @Event(type = View.OnClickListener::class, value = [R.id.tv_bar_right])
    private fun onClickRight(view : View){
        if (dataLogo==""){
            Toast.makeText(this,"请选择图标",Toast.LENGTH_SHORT).show()
        }else{
            val intent = Intent()
            intent.putExtra("DataLogoUrl",dataLogoUrl)
            intent.putExtra("DataLogo",dataLogo)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }
    private fun showUI(){
        (findViewById(R.id.tv_bar_title) as AppCompatTextView).text="添加数据源图标"
        (findViewById(R.id.tv_bar_right) as AppCompatTextView).text="完成"
        val produceLogoJsonArray=intent.getStringExtra("ProduceLogoJsonArray")
        val jsonArray= JSONArray(produceLogoJsonArray)
        // An empty array gives the empty range 0..-1, so the list stays empty. Each object must
        // have string keys value, url and title, or getString throws JSONException.
        for (i in 0..(jsonArray.length()-1)){
            val dataKey=jsonArray.getJSONObject(i).getString("value")
            val dataLogo=jsonArray.getJSONObject(i).getString("url")
            val dataName=jsonArray.getJSONObject(i).getString("title")
            // Every item starts unchecked, so no row shows as selected when the screen opens.
            val dataSourceInfo= LogoInfo(dataKey,dataLogo,dataName,false)
            dataSourceList.add(dataSourceInfo)
        }
        dataSourceAdapter=BaseAdapter<LogoInfo>(R.layout.item_data_logo,dataSourceList){ itemView, t, position ->
            itemView.img_data_logo.setImageURI(t.dataLogo)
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
     * Clears every flag, then checks only the tapped row, so at most one item is checked. For
     * example, tapping row 2 after row 0 unchecks row 0 and stores row 2's url and value.
     * notifyDataSetChanged rebinds all rows so each checkbox icon follows its flag.
     */
    fun checkItem(position: Int){
        for (i in 0..(dataSourceList.size-1)){
            dataSourceList[i].dataCheck=false
        }
        dataSourceList[position].dataCheck=true
        dataLogoUrl=dataSourceList[position].dataLogo
        dataLogo=dataSourceList[position].dataKey
        (findViewById(R.id.ryr_base) as RecyclerView).adapter.notifyDataSetChanged()
    }
}
