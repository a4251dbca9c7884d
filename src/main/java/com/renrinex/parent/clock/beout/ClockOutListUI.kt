/*
 * Shows a four-tab list screen: a ScrollIndicatorView of titles is bound to a ViewPager through
 * IndicatorViewPager, and its adapter creates one ClockOutListFragment per tab, passing each a
 * code string picked by position. The title bar's left button goes back and its right button opens
 * ClockOutUpdateUI. An activity result with request code 1 and RESULT_OK makes every
 * ClockOutListFragment held by the fragment manager reload through getClockOutList. All view setup
 * happens once, in showUI, called from onCreate.
 */
package com.renrinex.parent.clock.beout

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.shizhefei.view.indicator.IndicatorViewPager
import com.shizhefei.view.indicator.ScrollIndicatorView
import com.shizhefei.view.indicator.slidebar.ColorBar
import com.shizhefei.view.indicator.transition.OnTransitionTextListener
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.BaseFragment
import com.renrinex.parent.utils.DisplayUtil

import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event

@ContentView(R.layout.ui_clock_out_list)
class ClockOutListUI : BaseActivity() {


    /**
     * Null until showUI builds it, so the !! in showUI is reached only after assignment.
     */
    private var indicatorViewPager: IndicatorViewPager? = null
    private lateinit var mViewPagerTitleAdapter: ViewPagerTitleAdapter
    /**
     * These four fields hold the latest fragment built for each tab and are overwritten whenever
     * getFragmentForPage runs again for that position.
     */
    private var mClockOutListFragmentAll: ClockOutListFragment? = null
    private var mClockOutListFragmentWait: ClockOutListFragment? = null
    private var mClockOutListFragmentAgree: ClockOutListFragment? = null
    private var mClockOutListFragmentRefuse: ClockOutListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }

    @Event(value = [R.id.tv_bar_left], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    //添加
    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        // Opens the editor screen to add a new entry.
        ClockOutUpdateUI.goUI(this, "", 1, 1)
    }

    private fun showUI() {
        findViewById<AppCompatTextView>(R.id.tv_bar_title).apply {
            text = "外出登记"
        }
        findViewById<AppCompatTextView>(R.id.tv_bar_right).apply {
            text = "添加"
        }


        findViewById<ScrollIndicatorView>(R.id.indicator_clock_out).apply {
            setOnTransitionListener(
                    OnTransitionTextListener().setColor(
                            Color.parseColor("#43a1f9"),
                            Color.parseColor("#030303"))
                            .setSize(16f, 16f)
            )
        }
        // The slide bar uses the same colour as the selected tab text and a height argument of 10.
        findViewById<ScrollIndicatorView>(R.id.indicator_clock_out).setScrollBar(ColorBar(this, Color.parseColor("#43a1f9"), 10))

        // With four tabs, a limit of 4 keeps every page attached from any position, so no tab
        // fragment is destroyed while swiping.
        findViewById<ViewPager>(R.id.viewPager_clock_out).setOffscreenPageLimit(4)


        indicatorViewPager = IndicatorViewPager(findViewById<ScrollIndicatorView>(R.id.indicator_clock_out),
                findViewById<ViewPager>(R.id.viewPager_clock_out))
        mViewPagerTitleAdapter = ViewPagerTitleAdapter(supportFragmentManager)
        indicatorViewPager!!.setAdapter(mViewPagerTitleAdapter)
    }


    /**
     * Fragment-backed adapter; its tab count comes from titleArray, so titles and
     * getFragmentForPage must stay in the same order.
     */
    private inner class ViewPagerTitleAdapter(fragmentManager: FragmentManager) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {
        private val titleArray = arrayOf("全部", "待审批", "已通过", "已拒绝")

        override fun getCount(): Int {
            return titleArray.size
        }

        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
            // A recycled tab view is reused; the cast below requires the root of tab_gossip_title
            // to be a TextView, or it throws ClassCastException.
            val view = convertView ?: LayoutInflater.from(this@ClockOutListUI).inflate(R.layout.tab_gossip_title, container, false)
            (view as TextView).apply {
                text = titleArray[position]
                // Tab width is the measured text width times 1.2 plus the value of dpToPx for 20,
                // e.g. text measuring 50 px gives 60 px plus that padding.
                width = (getTextWidth(this) * 1.2f).toInt() + DisplayUtil.dpToPx(this@ClockOutListUI, 20)
            }

            return view
        }

        /**
         * Builds a new fragment on every call and pairs tab 0..3 with codes "-1", "0", "1", "2";
         * positions outside 0..3 get null, which getCount's limit of 4 keeps from being asked.
         */
        override fun getFragmentForPage(position: Int): BaseFragment? {
            when (position) {
                0 -> {
                    mClockOutListFragmentAll = ClockOutListFragment.newInstance("-1")
                    return mClockOutListFragmentAll
                }
                1 -> {
                    mClockOutListFragmentWait = ClockOutListFragment.newInstance("0")
                    return mClockOutListFragmentWait
                }
                2 -> {
                    mClockOutListFragmentAgree = ClockOutListFragment.newInstance("1")
                    return mClockOutListFragmentAgree
                }
                3 -> {
                    mClockOutListFragmentRefuse = ClockOutListFragment.newInstance("2")
                    return mClockOutListFragmentRefuse
                }
                else -> return null
            }

        }

        //计算文字长度
        private fun getTextWidth(textView: TextView?): Int {
            if (textView == null) {
                return 0
            }
            val bounds = Rect()
            val text = textView.text.toString()
            textView.paint.getTextBounds(text, 0, text.length, bounds)
            // Left offset plus width equals the right edge of the text bounds, so any leading
            // offset is counted too.
            return bounds.left + bounds.width()
        }


        /**
         * Reports every page as changed, so a notifyDataSetChanged drops and rebuilds all pages
         * through getFragmentForPage.
         */
        override fun getItemPosition(`object`: Any?): Int {
            return PagerAdapter.POSITION_NONE
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any other request code or a cancelled result leaves the lists as they are.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {

            // The fragments are taken from the fragment manager, because one restored after the
            // activity was recreated skips getFragmentForPage and leaves its field null; the
            // offscreen limit set in showUI makes the pager create every tab.
            supportFragmentManager.fragments.filterIsInstance<ClockOutListFragment>().forEach {
                it.getClockOutList()
            }
        }
    }


    companion object {
        fun goUI(baseActivity: Activity) {
            // Started with startActivity, so this screen returns no result to the caller.
            val intent = Intent(baseActivity, ClockOutListUI::class.java)
            baseActivity.startActivity(intent)
        }
    }
}
