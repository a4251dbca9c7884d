/*
 * Shows a leave-registration screen with four tabs, each a ClockLeaveListFragment filtered by a
 * status string: "-1" for all, then "0", "1" and "2". onCreate calls showUI, which sets the bar
 * texts and joins the scroll indicator and the ViewPager through IndicatorViewPager. Its adapter,
 * the inner ViewPagerTitleAdapter, makes the tab views and creates the fragments, and stores each
 * fragment in the matching activity field. The back and add bar views are bound to handlers
 * through xUtils @Event annotations. A result with request code 1 and RESULT_OK makes every list
 * fragment held by the fragment manager reload.
 */
package com.renrinex.parent.clock.leave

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

@ContentView(R.layout.ui_clock_leave_list)
class ClockLeaveListUI : BaseActivity() {

    private var indicatorViewPager: IndicatorViewPager? = null
    private var mViewPagerTitleAdapter: ViewPagerTitleAdapter? = null
    /**
     * 0: 待审批
     * 1: 已通过
     * 2: 已拒绝
     */
    private var mClockLeaveListFragmentAll: ClockLeaveListFragment? = null
    /**
     * Each field is set when the adapter creates its page's fragment: the all field gets "-1", and
     * positions 1, 2 and 3 get "0", "1" and "2", matching the list above.
     */
    private var mClockLeaveListFragmentWait: ClockLeaveListFragment? = null
    private var mClockLeaveListFragmentAgree: ClockLeaveListFragment? = null
    private var mClockLeaveListFragmentRefuse: ClockLeaveListFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }

    /**
     * 返回
     */
    @Event(value = [R.id.view_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    /**
     * 添加
     */
    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(view: View) {
        ClockLeaveUpdateUI.goUI(this, "", 1, 1)
    }

    /**
     * 显示界面
     */
    private fun showUI() {
        // 标题栏
        val tvBarTitle: AppCompatTextView = findViewById(R.id.tv_bar_title)
        tvBarTitle.setText("请假登记")
        // 标题栏右边文字
        val tvBarRight: AppCompatTextView = findViewById(R.id.tv_bar_right)
        tvBarRight.setText("添加")
        // 状态栏指示器
        val scrollIndicatorView: ScrollIndicatorView = findViewById(R.id.indicator_clock_leave)
        // Selected tabs use #43a1f9 and unselected ones #030303; both sizes are 16, so only the
        // colour changes as the pager scrolls.
        scrollIndicatorView.onTransitionListener = OnTransitionTextListener().setColor(Color.parseColor("#43a1f9"), Color.parseColor("#030303")).setSize(16.0f, 16.0f)
        // The slide bar is drawn in the same colour as the selected tab text.
        scrollIndicatorView.scrollBar = ColorBar(this, Color.parseColor("#43a1f9"), 10)
        // 滚动条界面
        val viewPager: ViewPager = findViewById(R.id.viewPager_clock_leave)
        // A limit of 4 with four pages keeps every fragment alive once created, so the fragment
        // manager still holds all of them when onActivityResult reloads the lists.
        viewPager.offscreenPageLimit = 4
        indicatorViewPager = IndicatorViewPager(scrollIndicatorView, viewPager)
        mViewPagerTitleAdapter = ViewPagerTitleAdapter(supportFragmentManager)
        indicatorViewPager!!.adapter = mViewPagerTitleAdapter
    }

    private inner class ViewPagerTitleAdapter(fragmentManager: FragmentManager) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {
        private val titleArray = arrayOf("全部", "待审批", "已通过", "已拒绝")

        override fun getCount(): Int {
            return titleArray.size
        }

        /**
         * Reuses convertView when the indicator passes one, and inflates tab_gossip_title only
         * when it is null.
         */
        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
            var view = convertView
            if (view == null) {
                view = LayoutInflater.from(this@ClockLeaveListUI).inflate(R.layout.tab_gossip_title, container, false)
            }
            // The cast requires tab_gossip_title's root view to be a TextView.
            val tvTitle: TextView = view as TextView
            tvTitle.text = titleArray[position]
            // Width is the measured text width times 1.2 plus 20 dp: if the text measures 50 px
            // and 20 dp converts to 40 px, the tab is 60 + 40 = 100 px wide.
            tvTitle.width = (getTextWidth(tvTitle) * 1.2f).toInt() + DisplayUtil.dpToPx(this@ClockLeaveListUI, 20)
            return view
        }

        /**
         * Every call builds a new fragment and overwrites that page's field; a position outside
         * 0..3 gets null.
         */
        override fun getFragmentForPage(position: Int): BaseFragment? {
            when (position) {
                0 -> {
                    mClockLeaveListFragmentAll = ClockLeaveListFragment.newInstance("-1")
                    return mClockLeaveListFragmentAll
                }
                1 -> {
                    mClockLeaveListFragmentWait = ClockLeaveListFragment.newInstance("0")
                    return mClockLeaveListFragmentWait
                }
                2 -> {
                    mClockLeaveListFragmentAgree = ClockLeaveListFragment.newInstance("1")
                    return mClockLeaveListFragmentAgree
                }
                3 -> {
                    mClockLeaveListFragmentRefuse = ClockLeaveListFragment.newInstance("2")
                    return mClockLeaveListFragmentRefuse
                }
                else -> return null
            }
        }

        /**
         * Measures the current text with the view's own paint; a null view gives 0.
         */
        private fun getTextWidth(textView: TextView?): Int {
            if (null == textView) {
                return 0
            }
            val rect = Rect()
            val string = textView.text.toString()
            textView.paint.getTextBounds(string, 0, string.length, rect)
            // Left plus width is the right edge of the text bounds, so any left bearing is counted
            // in the width.
            return rect.left + rect.width()
        }

        /**
         * POSITION_NONE makes ViewPager treat every page as removed whenever notifyDataSetChanged
         * runs, so it asks the adapter for the pages again.
         */
        override fun getItemPosition(`object`: Any?): Int {
            return PagerAdapter.POSITION_NONE
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lists reload only for request code 1 with RESULT_OK. The fragments are taken from the
        // fragment manager, because one restored after the activity was recreated skips
        // getFragmentForPage and leaves its field null.
        if (1 == requestCode && Activity.RESULT_OK == resultCode) {
            supportFragmentManager.fragments.filterIsInstance<ClockLeaveListFragment>().forEach {
                it.getClockLeaveList()
            }
        }
    }

    companion object {
        /**
         * Starts the screen with startActivity, so the caller gets no result back.
         */
        fun goUI(baseActivity: Activity) {
            val intent = Intent(baseActivity, ClockLeaveListUI::class.java)
            baseActivity.startActivity(intent)
        }
    }
}
