/*
 * Shows the school year and term pairs for the signed-in user and opens a follow-up screen when
 * one is tapped. onCreate builds the list and then starts a pull-to-refresh. The refresh listener
 * calls getSchoolYearList, which posts to the teacher or parent endpoint. Its response refills the
 * shared mList and redraws through mBaseAdapter. showUI must run before any refresh, because the
 * success callback dereferences mBaseAdapter with !!. The "Role" intent extra decides which screen
 * a tapped row opens.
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
 * 选择学年学期列表 UI
 */
class EvaluateSchoolYearListUI: BaseListUI() {

    companion object {
        /**
         * Role is read back in the row click handler, where only 0, 1 and 2 lead anywhere.
         */
        fun goUI(baseActivity: BaseActivity, role:Int, studentNumber:String) {
            val intent = Intent(baseActivity,EvaluateSchoolYearListUI::class.java)
            intent.putExtra("Role",role)
            intent.putExtra("StudentNumber",studentNumber)
            baseActivity.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // This must come first: it creates mBaseAdapter and installs the refresh listener that the
        // next line depends on.
        showUI()

        // Starts the refresh so the listener set in showUI fetches the list on first display.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).startRefresh()
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "选择学年学期"

        // Each row's label is school_year followed directly by term. For example, "X" and "Y" give
        // "XY". "(当前学期)" is appended only when the item has "current" equal to "1". Any other
        // value, or no "current" key, gives the plain label.
        mBaseAdapter = BaseAdapter<JSONObject>(R.layout.item_classes, mList) { view, item, _ ->

                if (item.has("current")) {
                    val current = item.getString("current")
                    if (current == "1") {
                        view.findViewById<AppCompatTextView>(R.id.tv_classes_name).text =
                                item.getString("school_year") + item.getString("term") + "(当前学期)"
                    } else {
                        view.findViewById<AppCompatTextView>(R.id.tv_classes_name).text =
                                item.getString("school_year") + item.getString("term")
                    }
                } else {
                    view.findViewById<AppCompatTextView>(R.id.tv_classes_name).text =
                            item.getString("school_year") + item.getString("term")
                }

                view.setOnClickListener {

                    // Role comes from the launching intent and defaults to -1 when absent. -1,
                    // like any value other than 0, 1 or 2, matches no branch, so the tap does
                    // nothing.
                    when(intent.getIntExtra("Role",-1)) {
                        // Role 0 opens the class list for the tapped year and term, passing the
                        // current flag along.
                        0 -> {
                            val schoolYear = item.getString("school_year")
                            val term = item.getString("term")
                            // optString gives "" when an item lacks "current", as the label code
                            // above tolerates its absence.
                            val current = item.optString("current")
                            EvaluateClassListUI.goUI(this@EvaluateSchoolYearListUI,schoolYear
                                    , term, current)
                        }
                        1 -> {
                            // The student id and name come from shared preferences, not from the
                            // StudentNumber extra. They fall back to "" when unset.
                            val sharedPreferences =
                                    BaseSharedPreferences.getSharedPreferences(this@EvaluateSchoolYearListUI)
                            // 学年
                            val schoolYear = item.getString("school_year")
                            // 学期
                            val term = item.getString("term")
                            // 学生学号
                            val studentNumber = sharedPreferences.getString("_Student_Id","")
                            // 学生姓名
                            val studentName = sharedPreferences.getString("_Student_Name", "")
                            // 是否当前
                            val current = item.optString("current")

                            // Two empty strings fill the positions between term and studentNumber,
                            // and the last argument is fixed at 1.
                            EvaluateUpdateUI.goUI(this@EvaluateSchoolYearListUI,schoolYear,
                                    term,"","",studentNumber,studentName,current,1)
                        }
                        2 -> {
                            // Role 2 collects the same values as role 1 and makes the same call
                            // with the same arguments.
                            val sharedPreferences =
                                    BaseSharedPreferences.getSharedPreferences(this@EvaluateSchoolYearListUI)
                            // 学年
                            val schoolYear = item.getString("school_year")
                            // 学期
                            val term = item.getString("term")
                            // 学生学号
                            val studentNumber = sharedPreferences.getString("_Student_Id","")
                            // 学生姓名
                            val studentName = sharedPreferences.getString("_Student_Name", "")
                            // 是否当前
                            val current = item.optString("current")

                            EvaluateUpdateUI.goUI(this@EvaluateSchoolYearListUI,schoolYear,
                                    term,"","",studentNumber,studentName,
                                    current,1)
                        }
                    }
                }
        }

        findViewById<RecyclerView>(R.id.ryr_base).adapter = mBaseAdapter

        // 没上拉加载
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setEnableLoadmore(false)

        // With load-more disabled, a pull-down refresh is the only way to refetch the list.
        findViewById<TwinklingRefreshLayout>(R.id.refresh).setOnRefreshListener(object : RefreshListenerAdapter() {

            override fun onRefresh(refreshLayout: TwinklingRefreshLayout?) {
                super.onRefresh(refreshLayout)

                getSchoolYearList()
            }
        })
    }

    /**
     * 获取学年学期列表
     */
    private fun getSchoolYearList() {
        val sharedPreferences =
                BaseSharedPreferences.getSharedPreferences(this@EvaluateSchoolYearListUI)

        val params = HashMap<String,String>()

        val url:String
        // A user type of "teacher" selects the teacher endpoint and sends only the service name.
        // Any other type, including an unset one, uses the parent endpoint and adds
        // student_number.
        if (sharedPreferences.getString("_User_Type","") == "teacher") {
            // 教师登录
            // 得到接口地址
            url = BaseApplication.Teacher_App_Url

            params["service"] = "Information_ClassQzone.getYearSemesterList"

        } else {
            // 家长登录
            // 得到接口地址
            url = BaseApplication.Parent_App_Url

            params["service"] = "Information_ClassQzone.getYearSemesterList"
            // This sends "" when no student id is stored.
            params["student_number"] = sharedPreferences.getString("_Student_Id","")
        }

        // 请求
        NetUtils.post(this@EvaluateSchoolYearListUI, url, params, object : NetUtils.NetCallBackListener<Any> {

            override fun onSuccess(mResult: String) {
                // The list is cleared before refilling, so each refresh replaces the rows instead
                // of appending to them.
                mList.clear()

                // This expects a response shaped like {"info":{"items":[...]}}. org.json throws if
                // "info" or "items" is missing.
                val info = JSONObject(mResult).getJSONObject("info")
                val items = info.getJSONArray("items")

                // When items is empty, the range 0..-1 is empty and no rows are added.
                for (i in 0..(items.length()-1)) {
                    mList.add(items.getJSONObject(i))
                }

                // 刷新列表
                mBaseAdapter!!.notifyDataSetChanged()

                // 判断布局
                if (mList.size == 0) {
                    // The no-data panel is shown only when the response had zero items; otherwise
                    // it is hidden.
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.VISIBLE
                } else {
                    findViewById<LinearLayout>(R.id.lin_no_data).visibility = View.GONE
                }
            }

            override fun onError(mErrorStr: String) {
                // The application context from xUtils is used for the toast.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            // This runs after both success and error, so the refresh spinner stops either way.
            override fun onFinish() {
                // 关闭刷新
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishRefreshing()
                // 关闭加载更多
                findViewById<TwinklingRefreshLayout>(R.id.refresh).finishLoadmore()
            }
        })
    }
}
