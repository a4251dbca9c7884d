/*
 * Shows the meeting leave approval list as four swipeable tabs, with one
 * MeetingLeaveApprovalListFragment per tab, each created with its own status key. onCreate calls
 * showUI, which links a ScrollIndicatorView to a ViewPager through IndicatorViewPager and installs
 * the inner adapter. The adapter supplies both the sized tab labels and the page fragments. When a
 * screen opened with request code 1 returns RESULT_OK, onActivityResult calls setArgType on every
 * list fragment the support fragment manager holds. Other screens open this one through goUI.
 */
package com.renrinex.parent.meeting.leave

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

/**
 * 页面控制器[会议请假审批列表]
 */
@ContentView(R.layout.ui_meeting_leave_approval_list)
class MeetingLeaveApprovalListUI : BaseActivity() {

    /**
     * Assigned once in showUI and kept for the life of the activity.
     */
    private var mViewPagerTitleAdapter: ViewPagerTitleAdapter? = null
    /**
     * Non-null only after showUI has run, which the !! on the adapter call relies on.
     */
    private var indicatorViewPager: IndicatorViewPager? = null

    /**
     * Holds the fragment most recently built for position 0. getFragmentForPage replaces it each
     * time it builds that page, and the three fields below work the same way.
     */
    private var mMeetingLeaveApprovalListFragmentAll: MeetingLeaveApprovalListFragment? = null
    private var mMeetingLeaveApprovalListFragmentWait: MeetingLeaveApprovalListFragment? = null
    private var mMeetingLeaveApprovalListFragmentAgree: MeetingLeaveApprovalListFragment? = null
    private var mMeetingLeaveApprovalListFragmentRefuse: MeetingLeaveApprovalListFragment? = null


    /**
     * showUI looks up views from the layout, so it runs only after super.onCreate.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }

    /**
     * xUtils binds this method as the click handler of iv_back, and it only forwards to
     * onBackPressed.
     */
    @Event(value = [R.id.iv_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) {
        onBackPressed()
    }

    private fun showUI() {
        val mTvBarTitle = findViewById<View>(R.id.tv_bar_title) as AppCompatTextView
        mTvBarTitle.text = "会议请假审批"

        //设置顶部滑动indicator的属性
        val indicatorView = findViewById<View>(R.id.indicator_approval) as ScrollIndicatorView
        // The first color is for the selected tab and the second for the others. Both sizes are
        // 16, so only the color changes as the tabs slide.
        indicatorView.setOnTransitionListener(OnTransitionTextListener().setColor(Color.parseColor("#43a1f9"), Color.parseColor("#030303")).setSize(16f, 16f))//设置文字的颜色渐变
        //设置滑动条颜色
        indicatorView.setScrollBar(ColorBar(this, Color.parseColor("#43a1f9"), 10))//第三个参数是滑动条的高度，单位是像素
        val viewpager = findViewById<View>(R.id.viewPager_approval) as ViewPager
        // There are four pages, so a limit of 3 keeps every page alive once created, from any
        // starting tab.
        viewpager.offscreenPageLimit = 3
        //绑定indicator与ViewPager
        indicatorViewPager = IndicatorViewPager(indicatorView, findViewById<View>(R.id.viewPager_approval) as ViewPager)

        // Using supportFragmentManager puts the page fragments in
        // supportFragmentManager.fragments, which is the list onActivityResult walks.
        mViewPagerTitleAdapter = ViewPagerTitleAdapter(supportFragmentManager)
        indicatorViewPager!!.setAdapter(mViewPagerTitleAdapter)
    }

    /**
     * When request code 1 returns RESULT_OK, every list fragment held by the fragment manager
     * reloads, including fragments restored after the activity is recreated.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Other request codes, and results other than RESULT_OK, are left to super.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                // The safe cast skips any fragment that is not a list fragment.
                for (fragment in supportFragmentManager.fragments) {
                    (fragment as? MeetingLeaveApprovalListFragment)?.setArgType()
                }
            }
        }
    }


    /**
     * Declared inner so it can use the activity as a Context and write the activity's fragment
     * fields.
     */
    private inner class ViewPagerTitleAdapter : IndicatorViewPager.IndicatorFragmentPagerAdapter {

        /**
         * Titles are indexed by page position and must stay in the same order as the cases in
         * getFragmentForPage. getCount reads its size from this array.
         */
        private val mHolidayTitle = arrayOf("全部", "待审批", "已通过", "已拒绝")

        constructor(fragmentManager: FragmentManager) : super(fragmentManager)

        override fun getCount(): Int {
            return mHolidayTitle.size
        }

        /**
         * Reuses convertView when one is supplied. The tab layout root must be a TextView, or the
         * cast below fails.
         */
        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
            var convertView = convertView
            if (convertView == null) {
                convertView = LayoutInflater.from(this@MeetingLeaveApprovalListUI).inflate(R.layout.tab_gossip_title, container, false)
            }
            val textView = convertView as TextView
            textView.text = mHolidayTitle[position]
            val padding = DisplayUtil.dpToPx(this@MeetingLeaveApprovalListUI, 20)
            // Width is the measured text width times 1.2, plus 20 dp. For example, 50 px of text
            // with 20 dp equal to 40 px gives 60 + 40 = 100 px.
            val width = (getTextWidth(textView) * 1.2F).toInt() + padding
            textView.width = width
            return convertView
        }

        /**
         * Each call builds a new fragment and overwrites the matching field.
         * Positions outside 0..3 return null.
         */
        override fun getFragmentForPage(position: Int): BaseFragment? {
            // The status keys are "all", "waiting", "success" and "fail", in tab order.
            when (position) {
                0 -> {
                    mMeetingLeaveApprovalListFragmentAll = MeetingLeaveApprovalListFragment.newInstance("all")
                    return mMeetingLeaveApprovalListFragmentAll
                }
                1 -> {
                    mMeetingLeaveApprovalListFragmentWait = MeetingLeaveApprovalListFragment.newInstance("waiting")
                    return mMeetingLeaveApprovalListFragmentWait
                }
                2 -> {
                    mMeetingLeaveApprovalListFragmentAgree = MeetingLeaveApprovalListFragment.newInstance("success")
                    return mMeetingLeaveApprovalListFragmentAgree
                }
                3 -> {
                    mMeetingLeaveApprovalListFragmentRefuse = MeetingLeaveApprovalListFragment.newInstance("fail")
                    return mMeetingLeaveApprovalListFragmentRefuse
                }
            }
            return null
        }


        /**
         * Measures the current text with the TextView's own paint, so the result follows its text
         * size. A null view gives 0.
         */
        private fun getTextWidth(textView: TextView?): Int {
            if (textView == null) {
                return 0
            }
            val bound = Rect()
            val text = textView.text.toString()
            textView.paint.getTextBounds(text, 0, text.length, bound)
            // Adds bound.left to the box width so the value reaches the right edge of the glyphs,
            // not just the box width.
            return bound.left + bound.width()
        }

        /**
         * Reports every page as changed, so after a data-set change the pager rebuilds its pages
         * instead of keeping the old ones.
         */
        override fun getItemPosition(obj: Any?): Int {
            return PagerAdapter.POSITION_NONE
        }
    }


    companion object {
        /**
         * Starts this screen with no extras and without asking for a result.
         */
        fun goUI(baseActivity: Activity) {
            val intent = Intent(baseActivity, MeetingLeaveApprovalListUI::class.java)
            baseActivity.startActivity(intent)
        }
    }
}
