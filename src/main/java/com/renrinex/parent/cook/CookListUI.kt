/*
 * Shows a paged, filterable list of stock items fetched from the teacher service, and lets the
 * user open, add or filter them. onCreate builds the views and the refresh listener first, then
 * loads the category options and selects the first tab. Every filter change (tab, category, date,
 * keyword, return from a child screen) only updates fields and calls startRefresh, whose onRefresh
 * sets page to 1 and runs getCookList. getCookList reads those fields when it sends the request,
 * and its reply replaces or extends mList and updates the badge counts and the load-more state.
 */
package com.renrinex.parent.cook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.builder.TimePickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.listener.OnTimeSelectListener
import com.facebook.drawee.view.SimpleDraweeView
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.model.PickerInfo
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.text.SimpleDateFormat

import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.ui_cook_list)
class CookListUI : BaseActivity() {

    companion object {
        /**
         * Starts this screen for a result under the caller's own request code, so the caller's
         * onActivityResult decides what a return means.
         */
        fun goUI(baseActivity: Activity, requestCode: Int) {
            val intent = Intent(baseActivity, CookListUI::class.java)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Order matters: showUI must install the adapter and the refresh listener before
        // btnCook(0) calls startRefresh. Otherwise the first onRefresh would have no listener to
        // reach getCookList, and mBaseAdapter!! in the reply would be null.
        super.onCreate(savedInstanceState)
        showUI()
        // The category request runs in parallel with the first list load; until it answers,
        // pickerTypeList is empty and the type picker shows no options.
        getCookTag()
        btnCook(0)
    }

    private fun showUI() {
        // The title starts with the same label as the "all" entry that getCookTag puts first in
        // the picker list.
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "全部"
        findViewById<AppCompatImageView>(R.id.img_bar_center).setImageResource(R.mipmap.icon_down_black)
        findViewById<AppCompatImageView>(R.id.img_bar_right).setImageResource(R.mipmap.icon_cook_calendar)
        val topLoadingView = SinaRefreshView(this)
        topLoadingView.setArrowResource(R.mipmap.arrow)
        topLoadingView.setTextColor(-9151140)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setHeaderView(topLoadingView)
        val bottomLoadingView = LoadingView(this)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setBottomView(bottomLoadingView)
        findViewById<RecyclerView>(R.id.ryr_base).layoutManager = LinearLayoutManager(this)
        // Removes whatever decoration was stored before storing the new one, so a second call to
        // showUI would not add a second copy of the spacing.
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration) 
        itemDecoration = SpacesItemDecoration(0,
                20,ContextCompat.getColor(this,R.color.transparent))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)
        // Binds one JSONObject per row. Rows are recycled, so the branches below set the text and
        // visibility of the status and day views on every bind, and no earlier row's values carry
        // over.
        mBaseAdapter = BaseAdapter(R.layout.item_cook,mList) {
            view,item,_ ->
            view.findViewById<SimpleDraweeView>(R.id.img_cook_logo).setImageURI(item.getString("cover"))
            view.findViewById<AppCompatTextView>(R.id.tv_cook_type).text = item.getString("category_name")
            view.findViewById<AppCompatTextView>(R.id.tv_cook_name).text = item.getString("name")
            view.findViewById<AppCompatTextView>(R.id.tv_cook_unit).text = item.getString("number") + item.getString("unit")
            // A row shows the surplus label only when "surplus_text" is non-empty; an empty string
            // hides the view entirely, and no blank gap is left.
            if (item.getString("surplus_text") == ""){
                view.findViewById<AppCompatTextView>(R.id.tv_cook_surplus).visibility = View.GONE
            }else{
                view.findViewById<AppCompatTextView>(R.id.tv_cook_surplus).visibility = View.VISIBLE
                view.findViewById<AppCompatTextView>(R.id.tv_cook_surplus).text = item.getString("surplus_text")
            }
            // Every branch below sets the status text and background and the text and visibility
            // of both day views. State 3 blanks the day count and shows only the "used up" text;
            // any state other than 1, 2 or 3 gets a transparent badge and a green remaining-days
            // count.
            when(item.getInt("state")){
                //即将过期1，已过期2，已用完3
                1->{
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status).text = "快过期"
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status).setBackgroundResource(R.drawable.corner_cook_status_waring)
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status).setTextColor(ContextCompat.getColor(this,R.color.front_blue))
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status_text).text = "仅剩"
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day).visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day).text = item.getString("validity_days")
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day).setTextColor(ContextCompat.getColor(this,R.color.front_red))
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).text = "天"
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).setTextColor(ContextCompat.getColor(this,R.color.front_red))
                }
                2->{
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status).text = "已过期"
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status).setBackgroundResource(R.drawable.corner_cook_status_error)
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status).setTextColor(ContextCompat.getColor(this,R.color.front_red))
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status_text).text = "已过期"
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day).visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day).text = item.getString("validity_days")
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day).setTextColor(ContextCompat.getColor(this,R.color.front_gray))
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).text = "天"
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).setTextColor(ContextCompat.getColor(this,R.color.front_gray))
                }
                3->{
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status).text = "已用完"
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status).setBackgroundResource(R.drawable.corner_cook_status_over)
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status).setTextColor(ContextCompat.getColor(this,R.color.front_green))
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status_text).text = ""
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day).visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day).text = ""
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).text = "用完了"
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).setTextColor(ContextCompat.getColor(this,R.color.front_gray))
                }
                else->{
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status).text = ""
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status).setBackgroundResource(R.color.transparent)
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_status_text).text = "还剩"
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day).visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day).text = item.getString("validity_days")
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day).setTextColor(ContextCompat.getColor(this,R.color.front_green))
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).visibility = View.VISIBLE
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).text = "天"
                    view.findViewById<AppCompatTextView>(R.id.tv_cook_day_text).setTextColor(ContextCompat.getColor(this,R.color.front_green))
                }
            }
            view.setOnClickListener {
                // Opens the detail screen with request code 1; a RESULT_OK from it is handled in
                // onActivityResult, which clears the keyword and reloads.
                CookDetailsUI.goUI(this,item.getString("id"),1)
            }
        }
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            // A pull-down or startRefresh resets to the first page; getCookList then clears mList
            // when the reply reports page 1.
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                page = 1
                getCookList()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                // Page is incremented before the request. If the request fails, onError steps it
                // back, so the next load-more asks for the same page again.
                super.onLoadMore(refreshLayout)
                page += 1
                getCookList()
            }
        })

    }

    @Event(value = [R.id.img_bar_left],type = View.OnClickListener::class)
    private fun onClickBack(view:View){
        onBackPressed()
    }

    @Event(value = [R.id.ll_bar_center],type = View.OnClickListener::class)
    private fun onClickTitle(view:View){
        showTypePickerView()
    }

    private var pickerTypeList = ArrayList<PickerInfo>()
    private var pickerTypeId: String? = ""
    /**
     * The picker is built anew on each open from the current pickerTypeList, so categories that
     * arrive after the first open show on the next open.
     */
    private fun showTypePickerView(){
        val optionsPickerView = OptionsPickerBuilder(this,
                OnOptionsSelectListener { options1, _, _, _ ->
                    if (options1 !in pickerTypeList.indices) return@OnOptionsSelectListener
                    // The chosen id is only stored here; it reaches the server as category_id when
                    // the refresh started on the next line calls getCookList.
                    pickerTypeId = pickerTypeList[options1].pickerId
                    findViewById<AppCompatTextView>(R.id.tv_bar_title).text = pickerTypeList[options1].pickerViewText
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
                }).setTitleText("选择分类")
                .setDividerColor(ContextCompat.getColor(this,R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this,R.color.front_black))
                .setContentTextSize(20).build<PickerInfo>()
        optionsPickerView.setPicker(pickerTypeList)
        optionsPickerView.show()
    }

    @Event(value = [R.id.img_bar_right],type = View.OnClickListener::class)
    private fun onClickCalendar(view:View){
        showDatePickerView()
    }

    /**
     * Empty means no date filter. A picked date is sent as both start_date and end_date, so the
     * list is limited to that single day.
     */
    private var pickerDate = ""
    private fun showDatePickerView(){
        // The type array enables only the first three fields (year, month, day), matching the
        // yyyy-MM-dd text formatted on selection, e.g. a pick of the 5th of March gives
        // "<year>-03-05".
        val timePickerView = TimePickerBuilder(this,
                OnTimeSelectListener { date, _ ->
                    val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd")
                    pickerDate = simpleDateFormat.format(date)
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
                }).setType(booleanArrayOf(true, true, true, false,false,false ))
                .setTitleText("选择时间")
                .setDividerColor(ContextCompat.getColor(this,R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this,R.color.front_black))
                .setContentTextSize(20).build()
        timePickerView.show()
    }

    @Event(value = [R.id.tv_cook_key_search],type = View.OnClickListener::class)
    private fun onClickCookKey(view:View){
        // The search button sends no keyword itself; getCookList reads edit_cook_key when the
        // refresh runs.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    @Event(value = [R.id.ll_cook_today],type = View.OnClickListener::class)
    private fun onClickCookToday(view:View){
        btnCook(0)
    }

    @Event(value = [R.id.ll_cook_waring],type = View.OnClickListener::class)
    private fun onClickCookWaring(view:View){
        btnCook(1)
    }

    @Event(value = [R.id.ll_cook_error],type = View.OnClickListener::class)
    private fun onClickCookError(view:View){
       btnCook(2)
    }

    @Event(value = [R.id.ll_cook_all],type = View.OnClickListener::class)
    private fun onClickCookAll(view:View){
        btnCook(3)
    }

    @Event(value = [R.id.ll_cook_add],type = View.OnClickListener::class)
    private fun onClickCookAdd(view:View){
        // Opens the add screen with request code 1, the same code as the detail screen, so a
        // successful add also triggers the keyword clear and reload in onActivityResult.
        CookAddUI.goUI(this,"",1)
    }

    private var mBaseAdapter: BaseAdapter<JSONObject>? = null
    private var itemDecoration:RecyclerView.ItemDecoration? = null
    /**
     * Fills pickerTypeList with a leading "all" entry whose id is "0", then one entry per server
     * category using its id and title. Each call appends, so a second call would duplicate the
     * entries.
     */
    private fun getCookTag(){
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Purchase.GetOtherInfos"
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any>{
            override fun onSuccess(mResult: String) {
                val result = JSONObject(mResult).getJSONObject("info").getJSONArray("categorys")
                val allJson =  JSONObject()
                val allInfo = PickerInfo("0","全部",allJson)
                pickerTypeList.add(allInfo)
                for (i in 0 until result.length()){
                    val item = result.getJSONObject(i)
                    val itemId = item.getString("id")
                    val itemName = item.getString("title")
                    val itemInfo = PickerInfo(itemId,itemName,item)
                    pickerTypeList.add(itemInfo)
                }
            }

            override fun onError(mErrorStr: String) {
                // A failed category load leaves pickerTypeList empty, so the picker opens with no
                // options and the guard in its listener ignores any selection.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }
        })

    }

    /**
     * Holds every loaded row across pages; the adapter reads this same list, so changes here must
     * be followed by notifyDataSetChanged.
     */
    private val mList = ArrayList<JSONObject>()
    private var page = 1
    private var pageSize = 10
    /**
     * Server list type sent with each request; btnCook maps tab index 0, 1, 2, 3 to type 1, 2, 3,
     * 0.
     */
    private var type = 1
    /**
     * Sends the current page, page size, type, category, keyword and date. The reply sets the
     * "soon" and "overdue" badges, the load-more switch and mList, then shows the empty-state view
     * when the merged list has no rows.
     */
    private fun getCookList(){
        val params = HashMap<String, String>()
        params["service"] = "Teacher_Purchase.GetLists"
        params["page"] = page.toString()
        params["page_size"] = pageSize.toString()
        params["type"] = type.toString()
        // Until a category is picked, pickerTypeId keeps its initial empty string and that is what
        // is sent.
        params["category_id"] = pickerTypeId.toString()
        params["keyword"] = findViewById<AppCompatEditText>(R.id.edit_cook_key).text.toString()
        params["start_date"] = pickerDate
        params["end_date"] = pickerDate
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any>{
            override fun onSuccess(mResult: String) {
                val result = JSONObject(mResult).getJSONObject("info")
                val countsObj = result.getJSONObject("counts")
                // A badge is hidden when its count is zero; its text is still updated below, so
                // the count is current when it next becomes visible.
                if (countsObj.getInt("soon") == 0){
                    findViewById<AppCompatTextView>(R.id.tv_cook_waring_num).visibility = View.GONE
                }else{
                    findViewById<AppCompatTextView>(R.id.tv_cook_waring_num).visibility = View.VISIBLE
                }
                findViewById<AppCompatTextView>(R.id.tv_cook_waring_num).text = countsObj.getString("soon")
                if (countsObj.getInt("overdue") == 0){
                    findViewById<AppCompatTextView>(R.id.tv_cook_error_num).visibility = View.GONE
                }else{
                    findViewById<AppCompatTextView>(R.id.tv_cook_error_num).visibility = View.VISIBLE
                }
                findViewById<AppCompatTextView>(R.id.tv_cook_error_num).text = countsObj.getString("overdue")
                // The server's page value overwrites the local counter, and that value decides
                // both the clear below and the load-more state.
                page = result.getInt("page")
                // Load-more stays on only while pages remain: page 2 of 3 enables it, page 3 of 3
                // disables it.
                if (page < result.getInt("page_count")){
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(true)
                }else{
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
                }
                val listArray = result.getJSONArray("items")
                // Only a first-page reply clears the list; a later page is appended after the rows
                // already shown.
                if (page == 1){
                    mList.clear()
                }
                for (i in 0 until listArray.length()){
                    val item = listArray.getJSONObject(i)
                    mList.add(item)
                }
                mBaseAdapter!!.notifyDataSetChanged()
                // The empty-state check runs after the merge, so a later page with no items never
                // shows it while earlier rows remain.
                if (mList.size == 0){
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // A failed list request only shows the message. mList and the badges keep their
                // previous content, and a failed load-more steps the page counter back.
                if (page > 1) page -= 1
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Both the header and the footer animations are stopped whichever gesture started
                // the request, on success and on error alike.
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }

    /**
     * Selects one of four tabs: every icon and label is first reset to its unchecked look, then
     * the chosen one is highlighted and type is set. Changing tab clears the date filter, keeps
     * the category and keyword, and reloads from page 1.
     */
    private fun btnCook(index:Int){
        pickerDate = ""
        findViewById<AppCompatImageView>(R.id.img_cook_today).setImageResource(R.mipmap.icon_cook_today_unchecked)
        findViewById<AppCompatImageView>(R.id.img_cook_waring).setImageResource(R.mipmap.icon_cook_waring_unchecked)
        findViewById<AppCompatImageView>(R.id.img_cook_error).setImageResource(R.mipmap.icon_cook_error_unchecked)
        findViewById<AppCompatImageView>(R.id.img_cook_all).setImageResource(R.mipmap.icon_cook_all_unchecked)
        findViewById<AppCompatTextView>(R.id.tv_cook_today).setTextColor(ContextCompat.getColor(this,R.color.front_gray))
        findViewById<AppCompatTextView>(R.id.tv_cook_waring).setTextColor(ContextCompat.getColor(this,R.color.front_gray))
        findViewById<AppCompatTextView>(R.id.tv_cook_error).setTextColor(ContextCompat.getColor(this,R.color.front_gray))
        findViewById<AppCompatTextView>(R.id.tv_cook_all).setTextColor(ContextCompat.getColor(this,R.color.front_gray))
        // Example: index 3 (the "all" tab) highlights img_cook_all and sends type 0, while index 0
        // sends type 1. Any other index leaves every tab unchecked and type unchanged.
        when(index){
            0 ->{
                findViewById<AppCompatImageView>(R.id.img_cook_today).setImageResource(R.mipmap.icon_cook_today_checked)
                findViewById<AppCompatTextView>(R.id.tv_cook_today).setTextColor(ContextCompat.getColor(this,R.color.front_blue))
                type = 1
            }
            1 ->{
                findViewById<AppCompatImageView>(R.id.img_cook_waring).setImageResource(R.mipmap.icon_cook_waring_checked)
                findViewById<AppCompatTextView>(R.id.tv_cook_waring).setTextColor(ContextCompat.getColor(this,R.color.front_blue))
                type = 2
            }
            2 ->{
                findViewById<AppCompatImageView>(R.id.img_cook_error).setImageResource(R.mipmap.icon_cook_error_checked)
                findViewById<AppCompatTextView>(R.id.tv_cook_error).setTextColor(ContextCompat.getColor(this,R.color.front_blue))
                type = 3
            }
            3 ->{
                findViewById<AppCompatImageView>(R.id.img_cook_all).setImageResource(R.mipmap.icon_cook_all_checked)
                findViewById<AppCompatTextView>(R.id.tv_cook_all).setTextColor(ContextCompat.getColor(this,R.color.front_blue))
                type = 0
            }
        }
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both child screens use request code 1; a RESULT_OK from either empties the keyword field
        // before the reload, so the fresh list is not filtered by an old search.
        when(requestCode){
            1->{
                if (resultCode == Activity.RESULT_OK){
                    findViewById<AppCompatEditText>(R.id.edit_cook_key).setText(Editable.Factory.getInstance().newEditable(""))
                    findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
                }
            }
        }
    }
}
