/*
 * Shows one student's career-plan entries and lets the user open each entry in QualityPlanUpdateUI
 * for editing. The student number comes in through goUI. onCreate wires the divider, row binder
 * and refresh listener in showUI, then starts a refresh that calls getPlanInfo. That call fills
 * the inherited mList and redraws the adapter. Each row's edit label opens the editor with request
 * code 1, and onActivityResult matches that code to reload the list.
 */
package com.renrinex.parent.quality

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.view.divider.SpacesItemDecoration

import java.util.HashMap

import org.json.JSONObject
import org.xutils.x

class QualityPlanListUI : BaseListUI() {


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // The refresh fires the onRefresh listener set in showUI, so showUI has to run before this
        // line.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    @SuppressLint("SetTextI18n")
    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "生涯规划"
        // Clears the decoration held by the inherited field before replacing it, so dividers are
        // not stacked.
        findViewById<RecyclerView>(R.id.ryr_base).removeItemDecoration(itemDecoration)
        itemDecoration = SpacesItemDecoration(0, 2,
                ContextCompat.getColor(this, R.color.line_divider))
        findViewById<RecyclerView>(R.id.ryr_base).addItemDecoration(itemDecoration)

        // getString throws when "title" or "content" is absent, so each item from the server must
        // carry both keys.
        mBaseAdapter = BaseAdapter(R.layout.item_quality_plan, mList) { view: View, item: JSONObject, position: Int ->
            val tv_plan_name = view.findViewById<TextView>(R.id.tv_plan_name)
            tv_plan_name.text = item.getString("title")

            val tv_plan_content = view.findViewById<TextView>(R.id.tv_plan_content)
            // An empty content string hides the view entirely, and the row shrinks to the title
            // line.
            if (item.getString("content").isNotEmpty()){
                tv_plan_content.visibility= View.VISIBLE
            }else{
                tv_plan_content.visibility= View.GONE
            }
            tv_plan_content.text = item.getString("content")

            // Registered on every bind, so a recycled row's label always edits the item currently
            // shown in it, not an earlier one.
            view.findViewById<TextView>(R.id.tv_plan_update).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View) {
                        val name = item.getString("title")
                        val content = item.getString("content")
                        // "type" is read only here, so items without it still display but throw
                        // when the edit label is tapped.
                        val type = item.getString("type")
                        // Request code 1 is the value onActivityResult checks before reloading.
                        QualityPlanUpdateUI.goUI(this@QualityPlanListUI, name, content,type, 1)
                    }
                }
            )

        }
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter

        // Load-more is off, so pull-to-refresh drives reloads. onLoadMore repeats the whole fetch
        // rather than paging.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getPlanInfo()
            }

            override fun onLoadMore(refreshLayout: TwinklingRefreshLayout?) {
                super.onLoadMore(refreshLayout)
                getPlanInfo()
            }
        })
    }


    private fun getPlanInfo() {
        val mUrl: String
        val params = HashMap<String, String>()

        val sp: SharedPreferences = BaseSharedPreferences.getSharedPreferences(this)
        // Every recognised user type asks for the same Parents_StudentsCareer service. Only
        // "teacher" switches the base URL to the teacher endpoint.
        if (sp.getString("_User_Type", "") == "teacher") {
            mUrl = BaseApplication.Teacher_App_Url
            params.put("service", "Parents_StudentsCareer.GetStudentCareerList")
        } else if (sp.getString("_User_Type", "") == "parents") {
            mUrl = BaseApplication.Parent_App_Url
            params.put("service", "Parents_StudentsCareer.GetStudentCareerList")
        } else if (sp.getString("_User_Type", "") == "student") {
            mUrl = BaseApplication.Parent_App_Url
            params.put("service", "Parents_StudentsCareer.GetStudentCareerList")
        } else {
            // An unrecognised or missing user type posts to an empty URL with no service
            // parameter.
            mUrl = ""
        }
        // Reads the extra that goUI stored under "StudentNumber".
        params.put("student_number", intent.getStringExtra("StudentNumber"))

        NetUtils.post(this, mUrl, params, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val mResultJsonObject = JSONObject(mResult)
                // The reply must have the form {"info":{"items":[...]}}. If either key is missing,
                // a JSONException is thrown before mList is cleared, and the previous rows remain.
                val itemsJSONArray = mResultJsonObject.getJSONObject("info").getJSONArray("items")
                mList.clear()
                // An empty array gives the range 0..-1, which has no steps. Five items give i = 0
                // through 4, keeping server order.
                for (i in 0..(itemsJSONArray.length() - 1)) {
                    val jsonObject = itemsJSONArray.getJSONObject(i)
                    mList.add(jsonObject)
                }
                // The adapter was created in showUI before the first refresh, so this assertion
                // does not fail on a normal load.
                mBaseAdapter!!.notifyDataSetChanged()
                if (mList.size == 0) { // 没有数据显示
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // Stops both indicators because either gesture could have triggered this request.
            override fun onFinish() {
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }


    companion object {
        /**
         * Callers pass their own request code, and the list's result reaches them through
         * onActivityResult.
         */
        fun goUI(baseActivity: Activity, studentNumber: String, requestCode: Int) {
            val intent = Intent(baseActivity, QualityPlanListUI::class.java)
            intent.putExtra("StudentNumber", studentNumber)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Request 1 is the edit screen opened from a row, so the list reloads only after that
        // screen returns OK.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            getPlanInfo()
        }
    }

}
