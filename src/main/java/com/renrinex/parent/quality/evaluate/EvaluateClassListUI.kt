/*
 * Lists the classes available for quality evaluation and opens the student list of the class the
 * user taps. onCreate builds the row adapter and the pull-to-refresh listener, then starts a
 * refresh whose listener calls getClassList. That request replaces the list contents, redraws the
 * adapter and shows a no-data view when nothing comes back. Its finish callback ends the refresh
 * animation. The school year, term and current values from the launching intent are passed
 * unchanged to the next screen, along with the tapped class id.
 */
package com.renrinex.parent.quality.evaluate

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.list.BaseAdapter
import com.renrinex.parent.list.BaseListUI
import com.renrinex.parent.network.NetUtils

import org.json.JSONObject
import org.xutils.x

/**
 * 综合素质评价-选择班级
 */
class EvaluateClassListUI : BaseListUI(){
    companion object {
        /**
         * Passes the values as the extras SchoolYear, Term and Current, which this screen only
         * forwards.
         */
        fun goUI(baseActivity: BaseActivity,schoolYear:String,term:String,current:String){
            val intent = Intent(baseActivity,EvaluateClassListUI::class.java)
            intent.putExtra( "SchoolYear", schoolYear )
            intent.putExtra( "Term", term )
            intent.putExtra( "Current", current )
            baseActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        // startRefresh fires the listener set in showUI, so the first load follows the same path
        // as a manual pull. For that reason showUI must run first.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    private fun showUI(){
        val tvBarTitle = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        tvBarTitle.text = "选择班级"

        // Binds each row to one class object: its name is shown, and its id opens
        // EvaluateStudentListUI together with the forwarded extras.
        mBaseAdapter = BaseAdapter(R.layout.item_classes,mList) { view: View, item: JSONObject, _: Int ->
            val tvClassesName = view.findViewById<AppCompatTextView>(R.id.tv_classes_name)
            tvClassesName.text = item.getString("name")
            view.setOnClickListener{
                EvaluateStudentListUI.goUI(this@EvaluateClassListUI,item.getString("id"),intent.getStringExtra("SchoolYear"),intent.getStringExtra("Term"),intent.getStringExtra("Current"))
            }
        }
        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter

        // Only pull-to-refresh is used. The whole class list arrives in a single response with no
        // paging.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter(){
            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)
                getClassList()
            }
        })
    }

    //获取班级列表
    private fun getClassList(){
        val sharedpreferences = BaseSharedPreferences.getSharedPreferences(this)
        val prams = HashMap<String, String>()
        val url: String
        // Only the base URL differs by user type. Both branches request the same service name.
        if (sharedpreferences.getString("_User_Type", "") == "teacher") {
            url = BaseApplication.Teacher_App_Url
            prams["service"] = "Teacher_Class.GetClassList"
        } else {
            url = BaseApplication.Parent_App_Url
            prams["service"] = "Teacher_Class.GetClassList"
        }
        // Asks for the class list in the studentlist form, which EvaluateStudentListUI then builds
        // on.
        prams["data_type"] = "studentlist"
        NetUtils.post(this, url, prams, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                // The list is cleared before refilling, so each refresh replaces rows instead of
                // appending duplicates.
                mList.clear()
                val jsonObject = JSONObject(mResult).getJSONObject("info")
                val resultArray = jsonObject.getJSONArray("class_list")
                // When the array is empty the range 0..-1 has no elements, so the list stays empty
                // and the no-data view is shown.
                for (i in 0..(resultArray.length()-1)) {
                    mList.add(resultArray.getJSONObject(i))
                }
                mBaseAdapter!!.notifyDataSetChanged()

                if(mList.size==0){
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                }else{
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
                // Ends the refresh animation started in onCreate or by the user's pull, and also
                // ends any load-more state.
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }
}
