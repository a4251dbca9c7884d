/*
 * Shows a tabbed screen of comprehensive quality evaluation trends for one student. onCreate first
 * links a scroll indicator to a ViewPager through an IndicatorViewPager and the inner adapter. It
 * then posts a trend request whose URL and service depend on the stored user type. Each returned
 * item fills two parallel lists: one drives the tab titles, the other holds a QualityTreadFragment
 * built from that item's JSON. The adapter is then told to rebuild. The network callback writes
 * both lists and the adapter reads them, so they must always have the same size.
 */
package com.renrinex.parent.quality

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.ColorBar
import com.shizhefei.view.indicator.transition.OnTransitionTextListener
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseApplication
import com.renrinex.parent.base.BaseFragment
import com.renrinex.parent.base.BaseSharedPreferences
import com.renrinex.parent.network.NetUtils
import com.renrinex.parent.utils.DisplayUtil

import org.json.JSONException
import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.x

/**
 * 综合素质评价-趋势
 */
@ContentView(value = R.layout.ui_quality_trend_tab)
class QualityTrendTabUI : BaseActivity() {

    companion object {
        /**
         * Starts the screen for a result and passes the student number, school year and term as
         * the extras StudentNumber, CurrentSchoolYear and CurrentTerm.
         */
        fun goUI(baseActivity: Activity, studentNumber: String, currentSchoolYear: String, currentTerm: String, requestCode: Int) {
            val intent = Intent(baseActivity, QualityTrendTabUI::class.java)
            intent.putExtra("StudentNumber", studentNumber)
            intent.putExtra("CurrentSchoolYear", currentSchoolYear)
            intent.putExtra("CurrentTerm", currentTerm)
            baseActivity.startActivityForResult(intent, requestCode)
        }
    }

    private var indicatorViewPager: IndicatorViewPager? = null
    private var mQualityTitleAdapter: QualityTitleAdapter? = null
    /**
     * Holds the raw JSON item for each tab. Its size is the tab count, and index i matches the
     * fragment at the same index in mQualityList.
     */
    private val mQualityTitleList: java.util.ArrayList<JSONObject> = java.util.ArrayList<JSONObject>()
    /**
     * Holds the fragment for each page. It is rebuilt from scratch on every successful response,
     * in step with mQualityTitleList.
     */
    private val mQualityList: java.util.ArrayList<QualityTreadFragment> = java.util.ArrayList<QualityTreadFragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // showUI must run before getTrendTab because the success callback calls
        // notifyDataSetChanged on the adapter created in showUI.
        showUI()
        getTrendTab()
    }

    private fun showUI() {
        val tvBarTitle = findViewById<AppCompatTextView>(R.id.tv_bar_title)
        tvBarTitle.text = "综合素质评价趋势"

        // Selected tab text is blue and unselected text is near-black. Both use size 14, so
        // switching tabs does not change their size.
        findViewById<ScrollIndicatorView>(R.id.indicator_quality)!!.setOnTransitionListener(OnTransitionTextListener().setColor(Color.parseColor("#43a1f9"), Color.parseColor("#030303")).setSize(14f, 14f))
        findViewById<ScrollIndicatorView>(R.id.indicator_quality)!!.setScrollBar(ColorBar(this, Color.parseColor("#43a1f9"), 4))
        // Keeps up to five pages on each side of the current one alive, so swiping between trend
        // fragments does not recreate them.
        findViewById<ViewPager>(R.id.viewPager_quality)!!.offscreenPageLimit = 5
        indicatorViewPager = IndicatorViewPager(findViewById<ScrollIndicatorView>(R.id.indicator_quality), findViewById<ViewPager>(R.id.viewPager_quality))
        mQualityTitleAdapter = QualityTitleAdapter(supportFragmentManager)
        indicatorViewPager!!.adapter = mQualityTitleAdapter
    }

    private fun getTrendTab() {
        val prams = java.util.HashMap<String, String>()
        var url = ""
        val sharedpreferences = BaseSharedPreferences.getSharedPreferences(this)
        // Teachers use the teacher endpoint and service. Parents and students both use the parent
        // endpoint and the Parents_Evaluate service.
        if (sharedpreferences.getString("_User_Type", "") == "teacher") {//教师查家长的话
            url = BaseApplication.Teacher_App_Url
            prams["service"] = "Teacher_Evaluate.GetEvaluateTrend"
        } else if (sharedpreferences.getString("_User_Type", "") == "parents") {//家长自己查的话
            url = BaseApplication.Parent_App_Url
            prams["service"] = "Parents_Evaluate.GetEvaluateTrend"
        } else if (sharedpreferences.getString("_User_Type", "") == "student") {//学生查的话
            url = BaseApplication.Parent_App_Url
            prams["service"] = "Parents_Evaluate.GetEvaluateTrend"
        }
        // The student number is read from the extra that goUI puts in the intent.
        prams["student_number"] = intent.getStringExtra("StudentNumber")
        NetUtils.post(this, url, prams, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val jsonObject = JSONObject(mResult).getJSONObject("info")
                val jsonArray = jsonObject.getJSONArray("items")
                // Both lists are cleared together before refilling, so a repeated response
                // replaces the tabs instead of appending to them.
                mQualityTitleList.clear()
                mQualityList.clear()
                var i = 0
                val j = jsonArray.length()
                while (i < j) {
                    mQualityTitleList.add(jsonArray.getJSONObject(i))
                    // Each fragment receives its item serialized back to a string, the same object
                    // whose title labels the matching tab.
                    val qualityJson = jsonArray.getJSONObject(i).toString()
                    mQualityList.add(QualityTreadFragment.newInstance(qualityJson))
                    i++
                }
                // Combined with POSITION_NONE in the adapter, this rebuilds every tab view and
                // page from the refreshed lists.
                mQualityTitleAdapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {
            }

        })

    }

    /**
     * Reads the outer lists directly, so the tab count, tab views and fragments always reflect the
     * last stored response.
     */
    private inner class QualityTitleAdapter(fragmentManager: FragmentManager) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {
        override fun getCount(): Int {
            return mQualityTitleList.size
        }

        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
            val view = LayoutInflater.from(this@QualityTrendTabUI).inflate(R.layout.tab_gossip_title, container, false)
            val textView = view as TextView?
            val drawable: Drawable = resources.getDrawable(R.mipmap.icon_quality_waring)
            try {
                textView!!.text = mQualityTitleList[position].getString("title")
                // The warning icon goes left of the title only when warn_score_top_state is
                // present and equals 1. Bounds are set first because setCompoundDrawables draws
                // with the drawable's existing bounds.
                if(mQualityTitleList[position].has("warn_score_top_state")&&mQualityTitleList[position].getInt("warn_score_top_state")==1){
                    drawable.setBounds(0, 0, drawable.minimumWidth, drawable.minimumHeight)
                    textView.setCompoundDrawables(drawable, null, null, null)
                }
            } catch (e: JSONException) {
                // A missing title or a non-integer warn value skips the remaining styling, but the
                // tab is still sized and returned.
                e.printStackTrace()
            }
            // The width is measured after the title is set, so it reflects the actual tab text.
            val textWidth = getTextWidth(textView)
            val paddingPading = DisplayUtil.dpToPx(this@QualityTrendTabUI, 20)
            // Width is the text width times 1.2 plus 20dp. For example, 100px measured at
            // density 2 gives 120 + 40 = 160px.
            textView!!.width = (textWidth * 1.2f).toInt() + paddingPading
            return view
        }

        override fun getFragmentForPage(position: Int): BaseFragment {
            return mQualityList[position]
        }

        /**
         * Returning POSITION_NONE makes the ViewPager drop and recreate every page on
         * notifyDataSetChanged, so fragments from a new response are shown instead of cached ones.
         */
        override fun getItemPosition(`object`: Any?): Int {
            return PagerAdapter.POSITION_NONE
        }

        private fun getTextWidth(textView: TextView?): Int {
            if (textView == null) {
                return 0
            }
            val bounds = Rect()
            val text = textView!!.text.toString()
            val paint = textView!!.paint
            paint.getTextBounds(text, 0, text.length, bounds)
            // Left plus width equals the right edge of the text bounds, so any leading offset of
            // the first glyph is counted. For example, left 2 and width 98 give 100.
            return bounds.left + bounds.width()
        }
    }

}
