/*
 * Shows one ingredient record, loaded by the "Id" extra, and lets the user record how much was
 * used, delete the record or open its edit screen. onCreate attaches the log list, then
 * getCookInfo posts a GetDetail request. Its success handler fills the views, caches the image
 * URLs in cookLogo and the remaining amount in cookSurplus, and refills mList, which the adapter
 * shows. The use dialog checks input against cookSurplus and calls updateCook, which reloads the
 * details on success. Delete finishes with RESULT_OK, and coming back from the edit screen with
 * RESULT_OK reloads; every request shows the inherited progress dialog and hides it in onFinish.
 */
package com.renrinex.parent.cook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.widget.Toast

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DialogUtil
import com.renrinex.parent.view.divider.SpacesItemDecoration

import kotlinx.android.synthetic.main.item_cook_log.view.*
import kotlinx.android.synthetic.main.ui_cook_details.*

import me.iwf.photopicker.PhotoPreview

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * No setContentView call appears in this class; the layout is named by this annotation, and every
 * synthetic view reference below comes from it.
 */
@ContentView(R.layout.ui_cook_details)
class CookDetailsUI : BaseActivity() {

    /**
     * Holds the integer "surplus" from the latest detail response and is the upper bound the use
     * dialog accepts; it is 0 until the first load succeeds, so before then only 0 passes.
     */
    private var cookSurplus = 0  //剩余量
    /**
     * Kept so showUI can remove its earlier decoration before adding a new one; on the first call
     * it is still null.
     */
    private var itemDecoration: RecyclerView.ItemDecoration? = null          //列表分隔器
    private var mBaseAdapter: BaseAdapter<JSONObject>? = null  //列表
    /**
     * Image URLs from "images_arr", cleared at the start of each detail load; the preview opens
     * only when it is not empty.
     */
    private var cookLogo = ArrayList<String>()
    /**
     * The adapter gets this same list, so loads change it in place and then call
     * notifyDataSetChanged instead of creating a new adapter.
     */
    private val mList = ArrayList<JSONObject>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI must run before getCookInfo because the response handler reads
        // rcyc_cook_log.adapter with !! and needs the adapter already attached.
        showUI()
        getCookInfo()
    }

    //显示信息
    private fun showUI() {
        tv_bar_title.text = "食材详情"
        tv_bar_right.text = "编辑"

        rcyc_cook_log.layoutManager = LinearLayoutManager(this)
        rcyc_cook_log.removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0, 10, ContextCompat.getColor(this, R.color.transparent))
        rcyc_cook_log.addItemDecoration(itemDecoration)
        // Each log row shows the item's "message" and "create_time_text"; getString throws if a
        // log object lacks either key.
        mBaseAdapter = BaseAdapter(R.layout.item_cook_log, mList) { view, item, _ ->
            view.tv_cook_log.text = item.getString("message")
            view.tv_cook_log_time.text = item.getString("create_time_text")
        }
        rcyc_cook_log.adapter = mBaseAdapter
    }

    //返回
    @Event(type = View.OnClickListener::class, value = [R.id.img_bar_back])
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    //编辑
    @Event(type = View.OnClickListener::class, value = [R.id.tv_bar_right])
    private fun onClickRight(view: View) {
        // Request code 1 is the value onActivityResult checks, so a RESULT_OK from the edit screen
        // triggers a reload.
        CookAddUI.goUI(this, intent.getStringExtra("Id"), 1)

    }

    //图片点击
    @Event(type = View.OnClickListener::class, value = [R.id.img_cook_logo])
    private fun onClickLogo(view: View) {
        // The preview always starts at the first image, the same one shown in img_cook_logo.
        if (cookLogo.size != 0) {
            PhotoPreview.builder()
                    .setPhotos(cookLogo)
                    .setCurrentItem(0)
                    .setShowDeleteButton(false)
                    .start(this)
        }
    }

    //删除
    @Event(type = View.OnClickListener::class, value = [R.id.btn_cook_remove])
    private fun onClickDelete(view: View) {
        dialogRemoveDataSource()
    }

    //删除弹窗
    private fun dialogRemoveDataSource() {
        //初始化自定义样式Dialog
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null)
        // Each tap inflates and builds a new dialog, so no dialog state carries over between taps.
        val centerDialog = DialogUtil.getCenterDialog(this, view)
        centerDialog.setCanceledOnTouchOutside(true)//外部点击取消
        centerDialog.show()
        val tv_warning_title = view.findViewById<AppCompatTextView>(R.id.tv_warning_title)
        val btn_no = view.findViewById<AppCompatTextView>(R.id.btn_warning_no)
        val btn_yes = view.findViewById<AppCompatTextView>(R.id.btn_warning_yes)
        //改变提示信息
        tv_warning_title.text = "删除该条采购记录"
        btn_no.setOnClickListener {
            centerDialog.dismiss()
        }

        btn_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The confirm dialog closes before the request starts, so only the progress dialog
                // stays on screen during the call.
                centerDialog.dismiss()
                removeCook()
            }
        })
    }

    //删除接口
    private fun removeCook() {
        dialog.show()
        // Outside touches cannot close the progress dialog while the delete is running; onFinish
        // dismisses it.
        dialog.setCanceledOnTouchOutside(false)
        val params = HashMap<String, String>()
        params.put("service", "Teacher_Purchase.DeleteAction")
        params.put("id", intent.getStringExtra("Id"))

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val json = JSONObject(mResult)
                    Toast.makeText(x.app(), json.getString("msg"), Toast.LENGTH_SHORT).show()
                    // RESULT_OK tells the screen that opened this one through goUI that the record
                    // is gone; if the reply is not valid JSON, the exception is only printed and
                    // the screen stays open.
                    setResult(Activity.RESULT_OK)
                    finish()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }


    //使用
    @Event(type = View.OnClickListener::class, value = [R.id.btn_cook_update])
    private fun onClickUpdate(view: View) {
        dialogUpdateDataSource()
    }

    //使用弹窗
    private fun dialogUpdateDataSource() {
        //初始化自定义样式Dialog
        val view = LayoutInflater.from(this).inflate(R.layout.dialog_cook_surplus, null)
        val centerDialog = DialogUtil.getCenterDialog(this, view)
        centerDialog.setCanceledOnTouchOutside(true)//外部点击取消
        centerDialog.show()
        val tv_warning_title = view.findViewById<AppCompatTextView>(R.id.tv_warning_title)
        val edit_warning_num = view.findViewById<AppCompatEditText>(R.id.edit_warning_num)
        // The field starts with the current remaining amount, so confirming without editing uses
        // up everything that is left.
        edit_warning_num.text = Editable.Factory.getInstance().newEditable(cookSurplus.toString())
        val btn_no = view.findViewById<AppCompatTextView>(R.id.btn_warning_no)
        val btn_yes = view.findViewById<AppCompatTextView>(R.id.btn_warning_yes)
        //改变提示信息
        tv_warning_title.text = "请输入使用数量"
        btn_no.setOnClickListener {
            centerDialog.dismiss()
        }

        btn_yes.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // An empty entry, like one that is not a whole number, gets the error toast.
                if (edit_warning_num.text.toString() != "") {
                    // With cookSurplus 5: "3" passes; "7" and "-2" fall outside 0..5; "abc" parses
                    // to null, becomes -1 and fails, so every failure shows the toast and leaves
                    // the dialog open.
                    if ((edit_warning_num.text.toString().toIntOrNull() ?: -1) in 0..cookSurplus) {
                        centerDialog.dismiss()
                        // The raw text is sent, not the parsed number, so an entry such as "03"
                        // passes as 3 and goes out as "03".
                        updateCook(edit_warning_num.text.toString())
                    } else {
                        Toast.makeText(this@CookDetailsUI, "请输入正确的使用数量", Toast.LENGTH_SHORT).show()
                    }
                } else {
                    Toast.makeText(this@CookDetailsUI, "请输入正确的使用数量", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    //使用接口
    private fun updateCook(num: String) {
        dialog.show()
        dialog.setCanceledOnTouchOutside(false)
        val params = HashMap<String, String>()
        params.put("service", "Teacher_Purchase.UseAction")
        params.put("id", intent.getStringExtra("Id"))
        params.put("number", num)

        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                try {
                    val json = JSONObject(mResult)
                    Toast.makeText(x.app(), json.getString("msg"), Toast.LENGTH_SHORT).show()
                    // The record is reloaded from the server instead of being changed locally, so
                    // the surplus, the rates, the state and the logs all come from the new
                    // response.
                    getCookInfo()
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }

    //请求食材详细信息接口
    private fun getCookInfo() {
        dialog.show()
        val params = HashMap<String, String>()
        params.put("service", "Teacher_Purchase.GetDetail")
        params.put("id", intent.getStringExtra("Id"))
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // Unlike the delete and use handlers, this parsing has no try, so a JSONException
                // from a missing key or bad reply escapes onSuccess.
                val json = JSONObject(mResult)
                val resultJson = json.getJSONObject("info")  //主节点
                //食材图片
                cookLogo.clear()
                // If "images_arr" is absent or not an array, cookLogo stays empty but the count
                // label and image keep whatever they showed before.
                if (resultJson.has("images_arr")) {
                    if (resultJson.get("images_arr") is JSONArray) {
                        val listJsonArray = resultJson.getJSONArray("images_arr")
                        for (i in 0 until listJsonArray.length()) {
                            val listJson = listJsonArray.getString(i)
                            cookLogo.add(listJson)
                        }
                        if (cookLogo.size == 0) {
                            tv_cook_logo_num.visibility = View.GONE
                        } else {
                            tv_cook_logo_num.visibility = View.VISIBLE
                            // For three URLs the label reads "共3张" and the first URL is loaded
                            // into the image.
                            tv_cook_logo_num.text = "共" + cookLogo.size + "张"
                            img_cook_logo.setImageURI(cookLogo[0])
                        }
                    }
                }
                tv_cook_type.text = resultJson.getString("category_name")
                tv_cook_from.text = resultJson.getString("source")
                tv_cook_addr.text = resultJson.getString("address")
                // The total is the "number" string with the "unit" string appended, with no
                // separator.
                tv_cook_surplus_all.text = resultJson.getString("number") + resultJson.getString("unit")
                // Read as an int for validating the use dialog, while "surplus_text" is shown
                // unchanged for display.
                cookSurplus=resultJson.getInt("surplus")
                tv_cook_surplus.text = resultJson.getString("surplus_text")
                tv_cook_percent_all.text = resultJson.getString("used_rate")
                tv_cook_percent.text = resultJson.getString("surplus_rate")
                tv_cook_name.text = resultJson.getString("name")
                tv_cook_date.text = resultJson.getString("times_text")
                // State 1 gets the blue badge with red days, 2 the red badge with gray days, 3
                // shows no day count, and any other value shows no badge and green days.
                when (resultJson.getInt("state")) {
                    1 -> { //快过期状态
                        tv_cook_status.text = "快过期"
                        tv_cook_status.setBackgroundResource(R.drawable.corner_cook_status_waring)
                        tv_cook_status.setTextColor(ContextCompat.getColor(this@CookDetailsUI, R.color.front_blue))
                        tv_cook_status_text.text = "仅剩"
                        tv_cook_day.visibility = View.VISIBLE
                        // "validity_days" is read in every branch except state 3, so a used-up
                        // record does not need that key.
                        tv_cook_day.text = resultJson.getString("validity_days")
                        tv_cook_day.setTextColor(ContextCompat.getColor(this@CookDetailsUI, R.color.front_red))
                        tv_cook_day_text.visibility = View.VISIBLE
                        tv_cook_day_text.text = "天"
                        tv_cook_day_text.setTextColor(ContextCompat.getColor(this@CookDetailsUI, R.color.front_red))
                    }
                    2 -> { //已过期状态
                        tv_cook_status.text = "已过期"
                        tv_cook_status.setBackgroundResource(R.drawable.corner_cook_status_error)
                        tv_cook_status.setTextColor(ContextCompat.getColor(this@CookDetailsUI, R.color.front_red))
                        tv_cook_status_text.text = "已过期"
                        tv_cook_day.visibility = View.VISIBLE
                        tv_cook_day.text = resultJson.getString("validity_days")
                        tv_cook_day.setTextColor(ContextCompat.getColor(this@CookDetailsUI, R.color.front_gray))
                        tv_cook_day_text.visibility = View.VISIBLE
                        tv_cook_day_text.text = "天"
                        tv_cook_day_text.setTextColor(ContextCompat.getColor(this@CookDetailsUI, R.color.front_gray))

                    }
                    3 -> { //已用完状态
                        tv_cook_status.text = "已用完"
                        tv_cook_status.setBackgroundResource(R.drawable.corner_cook_status_over)
                        tv_cook_status.setTextColor(ContextCompat.getColor(this@CookDetailsUI, R.color.front_green))
                        tv_cook_status_text.text = ""
                        // The day view stays visible but empty, and tv_cook_day_text carries the
                        // used-up message alone.
                        tv_cook_day.visibility = View.VISIBLE
                        tv_cook_day.text = ""
                        tv_cook_day_text.visibility = View.VISIBLE
                        tv_cook_day_text.text = "用完了"
                        tv_cook_day_text.setTextColor(ContextCompat.getColor(this@CookDetailsUI, R.color.front_gray))
                    }
                    else -> {  //普通状态
                        // The badge text colour is not set here, so after a reload it keeps the
                        // colour from the previous state.
                        tv_cook_status.text = ""
                        tv_cook_status.setBackgroundResource(R.color.transparent)
                        tv_cook_status_text.text = "还剩"
                        tv_cook_day.visibility = View.VISIBLE
                        tv_cook_day.text = resultJson.getString("validity_days")
                        tv_cook_day.setTextColor(ContextCompat.getColor(this@CookDetailsUI, R.color.front_green))
                        tv_cook_day_text.visibility = View.VISIBLE
                        tv_cook_day_text.text = "天"
                        tv_cook_day_text.setTextColor(ContextCompat.getColor(this@CookDetailsUI, R.color.front_green))
                    }
                }
                //添加记录列表
                mList.clear()
                // Unlike "images_arr", "logs" is not checked with has first, so get throws if it
                // is missing; a value that is not an array leaves the list empty.
                if (resultJson.get("logs") is JSONArray) {
                    val listJsonArray = resultJson.getJSONArray("logs")
                    for (i in 0 until listJsonArray.length()) {
                        val listJson = listJsonArray.getJSONObject(i)
                        mList.add(listJson)
                    }
                }
                // The adapter assigned in showUI is never cleared, so !! does not fail here.
                rcyc_cook_log.adapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                dialog.dismiss()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the edit screen is opened with request code 1, and only its RESULT_OK reloads the
        // details.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getCookInfo()
        }
    }

    companion object {
        //跳转
        fun goUI(baseActivity: Activity, id: String, requestCode: Int) {
            val intent = Intent(baseActivity, CookDetailsUI::class.java)
            intent.putExtra("Id", id)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

}
