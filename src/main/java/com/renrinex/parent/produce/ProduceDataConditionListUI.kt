/*
 * Lets the user check exactly one recommendation condition from a JSON array sent by goUI and
 * returns its index to the caller. showUI keeps the entries whose selectrange contains
 * RequestRange and lists them. Tapping a row runs checkItem, which moves the check mark and stores
 * dataPosition. The right bar button then returns both positions with RESULT_OK.
 */
package com.renrinex.parent.produce

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import org.json.JSONArray
import org.xutils.view.annotation.Event

/**
 * 数据源推荐条件
 */
class ProduceDataConditionListUI : BaseListUI() {

    companion object {
        /**
         * The array travels as its toString text and is parsed again in showUI, and the answer
         * reaches the caller's onActivityResult under requestCode.
         */
        fun goUI(mBaseActivity: Activity, dataJsonArray: JSONArray, requestPosition: Int, requestRange: String, requestCode: Int) {
            val intent = Intent(mBaseActivity, ProduceDataConditionListUI::class.java)
            intent.putExtra("DataJsonArray", dataJsonArray.toString())
            intent.putExtra("RequestPosition", requestPosition)
            intent.putExtra("RequestRange", requestRange)
            mBaseActivity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * This list holds only the filtered entries, in JSON order, so DataPosition indexes this list
     * and not the JSON array. For example, with entries A[x], B[y] and C[x,y] and range x, the
     * list is A, C, and picking C returns 1, not 2.
     */
    var dataSourceList: ArrayList<DataInfo> = arrayListOf()
    var dataSourceAdapter: BaseAdapter<DataInfo>? = null
    /**
     * This stays -1 until checkItem runs.
     */
    var dataPosition: Int = -1

    /**
     * 初始化数据
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }

    //点击事件
    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        // A value of -1 means no row was tapped, so nothing is returned and the screen stays open.
        if (dataPosition == -1) {
            Toast.makeText(this, "请选择推荐条件", Toast.LENGTH_SHORT).show()
        } else {
            val intent = Intent()
            // This echoes the RequestPosition given to goUI unchanged, or -1 if it was missing.
            intent.putExtra("RequestPosition", getIntent().getIntExtra("RequestPosition", -1))
            intent.putExtra("DataPosition", dataPosition)
            setResult(Activity.RESULT_OK, intent)
            finish()
        }
    }

    /**
     * 显示列表
     */
    private fun showUI() {
        //设置标题
        val tv_bar_title = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        tv_bar_title.setText("设置推荐条件")
        //设置右侧
        val tv_bar_right = findViewById<AppCompatTextView>(R.id.tv_bar_right)
        tv_bar_right.setText("完成")
        //获取数据
        val strDataJSON = intent.getStringExtra("DataJsonArray")
        //转换对象数组
        val jsonArray = JSONArray(strDataJSON)
        //循环转换数组
        for (i in 0 until jsonArray.length()) {
            //获取选择范围
            val selectRange = jsonArray.getJSONObject(i).getJSONArray("selectrange")
            //判断选择范围是否存在
            for (j in 0 until selectRange.length()) {
                // An entry matches when any of its selectrange strings equals RequestRange
                // exactly.
                if (intent.getStringExtra("RequestRange") == selectRange.getString(j)) {
                    //添加数据
                    val strTitle = jsonArray.getJSONObject(i).getString("title")
                    val dataInfo = DataInfo(strTitle, false)
                    dataSourceList.add(dataInfo)
                    // Stopping here adds an entry only once, even if its selectrange repeats the
                    // range.
                    break
                }
            }
        }
        //设置列表适配器
        dataSourceAdapter = BaseAdapter(R.layout.item_data_source, dataSourceList, { v, item, position ->
            val tv_data_title = v.findViewById<AppCompatTextView>(R.id.tv_data_title)
            tv_data_title.setText(item.dataName)
            // The icon is set from dataCheck on every bind, so a recycled row shows no stale check
            // mark.
            if (item.dataCheck) {
                v.findViewById<AppCompatImageView>(R.id.img_data_check).setImageResource(R.mipmap.icon_checkbox_checked)
            } else {
                v.findViewById<AppCompatImageView>(R.id.img_data_check).setImageResource(R.mipmap.icon_checkbox_unchecked)
            }
            v.setOnClickListener {
                checkItem(position)
            }
        })
        val ryr_base = findViewById<RecyclerView>(R.id.ryr_base)
        ryr_base.setAdapter(dataSourceAdapter)
        val refresh = findViewById<TwinklingRefreshLayout>(R.id.refresh)
        // The list is built locally in one pass, so pull-to-refresh and load-more are turned off.
        refresh.setEnableRefresh(false)
        refresh.setEnableLoadmore(false)

        // The empty-state view is set only here, because the list never changes size after showUI.
        if (dataSourceList.size == 0) {
            val lin_no_data = findViewById<LinearLayout>(R.id.lin_no_data)
            lin_no_data.visibility = View.VISIBLE
        } else {
            val lin_no_data = findViewById<LinearLayout>(R.id.lin_no_data)
            lin_no_data.visibility = View.GONE
        }
    }

    /**
     * 条目选择
     */
    internal fun checkItem(position: Int) {
        //取消选择全部条目
        for (i in 0 until dataSourceList.size) {
            // Every flag is cleared first, so at most one row is checked.
            dataSourceList[i].dataCheck = false
        }
        //选择当前条目
        dataSourceList[position].dataCheck = true
        //记录选择位置
        dataPosition = position
        //刷新列表
        val ryr_base = findViewById<RecyclerView>(R.id.ryr_base)
        // A full refresh also redraws the previously checked row, whose position is not stored.
        ryr_base.getAdapter().notifyDataSetChanged()
    }
}
