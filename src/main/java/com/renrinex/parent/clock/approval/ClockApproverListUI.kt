/*
 * Activity that shows approvers fetched from the server, lets the user pick one or several, and
 * returns the picks to the caller. goUI starts it for a result and passes an approval type and a
 * multiple-choice flag. onCreate sets up the header, the confirm button and the adapter, then
 * posts the request. Row taps go through checkApprover and the header button goes through
 * btnMultiple. Both then call isOk to recolor the confirm button. Confirming packs the checked ids
 * and names into the result intent.
 */
package com.renrinex.parent.clock.approval

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.clock.model.ApproverModel
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils

import kotlinx.android.synthetic.main.item_student_sort.view.*
import org.json.JSONObject
import org.xutils.view.annotation.Event
import org.xutils.x

/**
 * 打卡 审批人列表
 *
 */

class ClockApproverListUI : BaseListUI() {

    /**
     * Shared by the adapter, the network callback and the selection methods; each model's check
     * flag is the only record of what is selected.
     */
    var approverList = ArrayList<ApproverModel>()

    var approverAdapter: BaseAdapter<ApproverModel>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // showUI must run before getApprovalList, because onSuccess fetches the RecyclerView's
        // adapter with !! and needs it to exist already.
        showUI()

        getApprovalList()
    }

    /**
     * The header right button only changes selection in multiple mode; in single mode it has no
     * label.
     */
    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        btnMultiple()
    }

    @Event(value = [R.id.tv_list_ok], type = View.OnClickListener::class)
    private fun onClickOk(view: View) {
        returnStudentList()
    }

    /**
     * 返回审批人列表
     */

    private fun returnStudentList() {
        // Walks approverList in order, so an id and a name at the same index belong to the same
        // approver.
        val ApproverIdList = ArrayList<String>()
        val ApproverNameList = ArrayList<String>()
        (0 until approverList.size)
                .map { approverList[it] }
                .filter { it.check }
                .forEach {
                    ApproverIdList.add(it.userId)
                    ApproverNameList.add(it.userName)
                }

        // With nothing checked it leaves as Back does, without setting RESULT_OK or any extras.
        if (ApproverIdList.size == 0) {
            onBackPressed()
            return
        }
        val intent = Intent()
        // When the checked count equals mList's size, both lists shrink to a single entry, id "0"
        // and name 全班. For example, 3 checked against 3 gives ["0"] and ["全班"].
        if (ApproverIdList.size == mList.size) {
            ApproverIdList.clear()
            ApproverIdList.add("0")
            ApproverNameList.clear()
            ApproverNameList.add("全班")
        }
        intent.putExtra("ApproverIdList", ApproverIdList)
        intent.putExtra("ApproverNameList", ApproverNameList)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }


    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "选择审批人"

        findViewById<AppCompatTextView>(R.id.tv_list_ok).visibility = View.VISIBLE

        // The label 全选 also serves as the select-all state that btnMultiple reads and flips.
        when (intent.getBooleanExtra("Multiple", false)) {
            true -> findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "全选"
            false -> findViewById<AppCompatTextView>(R.id.tv_bar_right).text = ""
        }

        // Only pull-to-refresh is turned off, so the list loads once, in onCreate.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableRefresh(false)

        approverAdapter = BaseAdapter(R.layout.item_student_sort, approverList) { view, mModel, mPosition ->
            view.tv_student_flag.visibility = View.GONE
            view.tv_student_name.text = mModel.userName
            view.img_student_check.setImageResource(if (mModel.check) R.mipmap.icon_checkbox_checked else R.mipmap.icon_checkbox_unchecked)

            view.setOnClickListener { checkApprover(mPosition) }

            // The total "共N人" is shown only under the last row and hidden on every other row.
            if (mPosition == approverList.size - 1) {
                view.tv_student_count.visibility = View.VISIBLE
                view.tv_student_count.text = "共" + approverList.size + "人"
            } else {
                view.tv_student_count.visibility = View.GONE
            }
        }

        findViewById<RecyclerView>(R.id.ryr_base).adapter = approverAdapter
    }

    private fun getApprovalList() {
        val share = BaseSharedPreferences.getSharedPreferences(this)

        val params = HashMap<String, String>()
        var url = ""
        // The stored user type picks the base URL. Only the teacher branch sends a type, which is
        // -1 when the caller gave no ApprovalType.
        if (share.getString("_User_Type", "") == "teacher") {
            params["service"] = "Teacher_Attend.GetExamineUsers"
            params["type"] = intent.getIntExtra("ApprovalType", -1).toString()
            url = BaseApplication.Teacher_App_Url
        } else {
            params["service"] = "Teacher_Attend.GetExamineUsers"
            url = BaseApplication.Parent_App_Url
        }

        NetUtils.post(this, url, params, object : NetUtils.NetCallBackListener<Any> {

            override fun onSuccess(mResult: String) {
                mList.clear()
                // Expects info.items to be an array of objects with id and user_name; org.json
                // throws JSONException if a key is missing. Every model starts unchecked.
                val jResult = JSONObject(mResult).getJSONObject("info").getJSONArray("items")
                for (i in 0 until jResult.length()) {
                    val item = jResult.getJSONObject(i)
                    val model = ApproverModel(item.getString("id"), item.getString("user_name"), false)
                    approverList.add(model)
                }
                findViewById<RecyclerView>(R.id.ryr_base).adapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {

            }
        })
    }


    internal fun checkApprover(mListPosition: Int) {
        when (intent.getBooleanExtra("Multiple", false)) {
            // Multiple mode toggles the tapped row. Single mode clears every row and then checks
            // the tapped one, so at most one stays checked.
            true -> approverList[mListPosition].check = !(approverList[mListPosition].check)
            false -> {
                approverList.forEach { it.check = false }
                approverList[mListPosition].check = true
            }
        }

        findViewById<RecyclerView>(R.id.ryr_base).adapter.notifyDataSetChanged()
        isOk()
    }


    private fun btnMultiple() {
        if (intent.getBooleanExtra("Multiple", false)) {
            // The label is read before it is flipped. Under 全选, every row becomes checked and the
            // label becomes 取消; under 取消, every row is cleared and the label goes back to 全选.
            approverList.forEach { it.check = findViewById<AppCompatTextView>(R.id.tv_bar_right).text == "全选" }
            findViewById<AppCompatTextView>(R.id.tv_bar_right).text =
                    if (findViewById<AppCompatTextView>(R.id.tv_bar_right).text == "全选") "取消" else "全选"
        }

        findViewById<RecyclerView>(R.id.ryr_base).adapter.notifyDataSetChanged()
        isOk()
    }


    /**
     * Turns blue on the first checked approver and returns early. Otherwise, including an empty
     * list, it turns gray.
     */
    private fun isOk() {
        approverList.forEach {
            if (it.check) {
                findViewById<AppCompatTextView>(R.id.tv_list_ok).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_blue))
                return
            }
        }
        findViewById<AppCompatTextView>(R.id.tv_list_ok).setBackgroundColor(ContextCompat.getColor(this, R.color.bg_gray))
    }


    companion object {
        /**
         * @param approvalType 审批类型
         * @param isMultiple  是否多选
         */
        fun goUI(mContext: Activity, approvalType: Int, isMultiple: Boolean, requestCode: Int) {
            // These extra keys must match the ones read in showUI, checkApprover, btnMultiple and
            // getApprovalList.
            val intent = Intent(mContext, ClockApproverListUI::class.java)
            intent.putExtra("ApprovalType", approvalType)
            intent.putExtra("Multiple", isMultiple)
            mContext.startActivityForResult(intent, requestCode)
        }

    }

}
