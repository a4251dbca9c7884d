/*
 * Shows a list of cost entries passed in as a JSON array string and, when selection is enabled,
 * lets the user tick one and return its id. goUI packs the extras, onCreate builds the adapter in
 * showUI and then fills mList in showData, and checkList records the choice that onClickRight
 * sends back. The current choice is kept both in each entry's "is_checked" field and in
 * selectPosition.
 */
package com.renrinex.parent.cost

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.view.divider.SpacesItemDecoration
import org.json.JSONArray
import org.xutils.view.annotation.Event

class CostSelectListUI : BaseListUI() {
    companion object {
        /**
         * isCanSelect is inverted: 0 makes the list selectable, and any other value makes it
         * read-only.
         */
        fun goUI(baseActivity: Activity, clickPosition: Int, isCanSelect: Int, title: String, jsonArraySelect: JSONArray, requestCode: Int) {
            val intent = Intent(baseActivity, CostSelectListUI::class.java)
            intent.putExtra("ClickPosition", clickPosition)
            intent.putExtra("CanSelect", isCanSelect)
            intent.putExtra("Title", title)
            // The array travels as its string form and is parsed back in showData.
            intent.putExtra("List", jsonArraySelect.toString())
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    /**
     * -1 means nothing has been chosen yet; only checkList changes it.
     */
    private var selectPosition = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI must run first, because showData dereferences mBaseAdapter with !!.
        showUI()
        showData()
    }

    //获取费用单选择列表数据
    private fun showData() {
        val jsonArray = JSONArray(intent.getStringExtra("List"))
        mList.clear()
        for (i in 0 until jsonArray.length()) {
            // Each entry must be an object with "is_checked" (int), "name", "money" and "id", or
            // binding or returning throws.
            val jsonObject = jsonArray.getJSONObject(i)
            mList.add(jsonObject)
        }
        mBaseAdapter!!.notifyDataSetChanged()
        if (mList.size == 0) {
            findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
        } else {
            findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
        }
    }

    //点击右上角按钮
    @Event(R.id.tv_bar_right, type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        // Taps do nothing until an item is chosen, so a read-only list never returns a result.
        if (selectPosition != -1) {
            val intent = Intent()
            // Echoes the caller's row index, defaulting to 0, so the caller knows which row opened
            // this screen.
            intent.putExtra("ClickPosition", getIntent().getIntExtra("ClickPosition", 0))
            intent.putExtra("SelectId", mList[selectPosition].getString("id"))
            setResult(RESULT_OK, intent)
            finish()
        }
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = intent.getStringExtra("Title")
        // A missing extra defaults to 1, which is read-only, so only 0 changes the right button's
        // label.
        if (intent.getIntExtra("CanSelect", 1) == 0) {
            findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "选择"
        }
        //去掉分隔线
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        //添加分隔线
        itemDecoration = SpacesItemDecoration(0, 2, ContextCompat.getColor(this, R.color.line_divider))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)
        //初始化适配器
        mBaseAdapter = BaseAdapter(R.layout.item_cost_select, mList) { itemView, item, position ->
            //设置选择选项的勾选图片
            itemView.findViewById<ImageView>(R.id.img_cost_select).setImageResource(if (item.getInt("is_checked") == 0) R.mipmap.icon_checkbox_unchecked else R.mipmap.icon_checkbox_checked)
            //设置费用单名称
            itemView.findViewById<TextView>(R.id.tv_cost_select_title).text = item.getString("name")
            //设置费用单金额
            itemView.findViewById<TextView>(R.id.tv_cost_select_price).text = "¥" + item.getString("money")
            //选择项的点击事件
            itemView.setOnClickListener {
                // Clicks are ignored unless selection was enabled.
                if (intent.getIntExtra("CanSelect", 1) == 0) {
                    checkList(position)
                }
            }
        }
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableRefresh(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
    }

    //选择列表项
    fun checkList(position: Int) {
        // Single choice: clear every flag, then set one. For example, choosing 2 after 0 resets 0
        // to 0 and sets 2 to 1.
        for (i in 0 until mList.size) {
            mList[i].put("is_checked", 0)
        }
        mList[position].put("is_checked", 1)
        selectPosition = position
        // A full refresh redraws every checkbox image from the updated flags.
        findViewById<RecyclerView>(R.id.ryr_base).adapter.notifyDataSetChanged()
    }
}
