/*
 * Shows four ClockApprovalListFragment pages in a ViewPager tied to a scrolling tab indicator,
 * with status filters all, waiting, success and fail. The right-hand title-bar text is the shared
 * state. New fragments receive it through newInstance. Choosing from the picker, or a
 * request-code-1 RESULT_OK result, pushes it again to every ClockApprovalListFragment in
 * supportFragmentManager through setArgType. showUI runs from onCreate and must come first,
 * because it builds the adapter and fills the picker's options.
 */
package com.renrinex.parent.clock.approval

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v4.content.ContextCompat
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bigkoo.pickerview.builder.OptionsPickerBuilder
import com.bigkoo.pickerview.listener.OnOptionsSelectListener
import com.bigkoo.pickerview.view.OptionsPickerView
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

@ContentView(R.layout.ui_clock_approval_list)
class ClockApprovalListUI : BaseActivity() {

    /**
     * This is assigned in showUI, which is why the adapter assignment right after it can use !!.
     */
    private var indicatorViewPager: IndicatorViewPager? = null
    private var mViewPagerTitleAdapter: ViewPagerTitleAdapter? = null
    /**
     * This and the next three fields are reassigned every time getFragmentForPage builds the
     * matching page, so each holds only the newest instance.
     */
    private var mClockApprovalListFragmentAll: ClockApprovalListFragment? = null
    private var mClockApprovalListFragmentWait: ClockApprovalListFragment? = null
    private var mClockApprovalListFragmentAgree: ClockApprovalListFragment? = null
    private var mClockApprovalListFragmentRefuse: ClockApprovalListFragment? = null

    /**
     * These are the picker options; the picker's selected index is used directly as an index into
     * this list.
     */
    private var clockTypeList = ArrayList<String>()

    companion object {
        fun goUI(baseActivity: Activity) {
            baseActivity.startActivity(
                Intent(baseActivity, ClockApprovalListUI::class.java)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
    }

    @Event(value = [R.id.iv_left], type = View.OnClickListener::class)
    private fun onClickBack(v: View) {
        onBackPressed()
    }

    /**
     * The right title text both shows the current type and opens the picker.
     */
    @Event(value = [R.id.tv_bar_right], type = View.OnClickListener::class)
    private fun onClickRight(v: View) {
        showClockPickerView()
    }

    private fun showUI() {
        // The initial right text matches the first clockTypeList entry, so fragments created
        // before any pick get that type.
        findViewById<AppCompatTextView>(R.id.tv_bar_title).text = "考勤审批"
        findViewById<AppCompatTextView>(R.id.tv_bar_right).text = "请假登记"

        // Selected and unselected tabs share size 16, so the transition changes only the colour.
        findViewById<ScrollIndicatorView>(R.id.indicator_approval).onTransitionListener =
            OnTransitionTextListener()
                .setColor(Color.parseColor("#43a1f9"), Color.parseColor("#030303"))
                .setSize(16F, 16F)

        findViewById<ScrollIndicatorView>(R.id.indicator_approval).setScrollBar(
            ColorBar(
                this,
                Color.parseColor("#43a1f9"),
                10
            )
        )

        // With four pages, a limit of 3 keeps every visited page alive, so the setArgType loops
        // reach all of them.
        findViewById<ViewPager>(R.id.viewPager_approval).setOffscreenPageLimit(3)

        indicatorViewPager = IndicatorViewPager(
            findViewById<ScrollIndicatorView>(R.id.indicator_approval),
            findViewById<ViewPager>(R.id.viewPager_approval)
        )

        // Passing supportFragmentManager puts the pages into supportFragmentManager.fragments, the
        // collection that the type updates iterate.
        mViewPagerTitleAdapter = ViewPagerTitleAdapter(supportFragmentManager)
        indicatorViewPager!!.adapter = mViewPagerTitleAdapter

        // The order here fixes the picker indices, and index 0 matches the initial title text.
        clockTypeList.add("请假登记")
        clockTypeList.add("外出登记")
        clockTypeList.add("补卡申请")
    }

    private fun showClockPickerView() {
        // The chosen type is written to the title bar first, then read back from it for every
        // list fragment currently held by the fragment manager.
        val pvOptions: OptionsPickerView<String> =
            OptionsPickerBuilder(this, OnOptionsSelectListener { options1, _, _, _ ->
                findViewById<AppCompatTextView>(R.id.tv_bar_right).text = clockTypeList[options1]

                /**
                 * 更新请假类型
                 */
                supportFragmentManager.fragments.filterIsInstance<ClockApprovalListFragment>().forEach {
                    it.setArgType(findViewById<AppCompatTextView>(R.id.tv_bar_right).text.toString())
                }
            })
                .setTitleText("选择考勤")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black)) //设置选中项文字颜色
                .setContentTextSize(20)
                .build<String>()

        // The list is passed as it stands, so options1 in the select listener indexes the same
        // clockTypeList.
        pvOptions.setPicker(clockTypeList)
        pvOptions.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The title text is not changed here, so the fragments receive the type they already had.
        // Any other result is only passed to super.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            /**
             * 更新请假类型
             */
            supportFragmentManager.fragments.filterIsInstance<ClockApprovalListFragment>().forEach {
                it.setArgType(findViewById<AppCompatTextView>(R.id.tv_bar_right).text.toString())
            }
        }
    }

    /**
     * This is an inner class so it can read the activity's views and fragment fields.
     */
    private inner class ViewPagerTitleAdapter(fragmentManager: FragmentManager) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {

        private val mHolidayTitle = arrayOf(
            "全部",
            "待审批",
            "已通过",
            "已拒绝"
        )

        /**
         * Four titles give four tabs and pages; getFragmentForPage covers positions 0 to 3 and
         * returns null otherwise.
         */
        override fun getCount(): Int {
            return mHolidayTitle.size
        }

        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
            var view = convertView
            // A supplied convertView is reused. The inflated layout's root must be a TextView or
            // the cast below fails.
            if (view == null) {
                view = LayoutInflater.from(this@ClockApprovalListUI)
                    .inflate(R.layout.tab_gossip_title, container, false)
            }
            // 左边间距
            val paddingLeft = DisplayUtil.dpToPx(this@ClockApprovalListUI, 20)
            val tv = view as TextView
            tv.text = mHolidayTitle[position]
            // For example, if the text measures 60 px and paddingLeft comes to 40 px, the tab is
            // 60*1.2=72, plus 40, so 112 px wide.
            tv.width = (getTextWidth(tv) * 1.2f).toInt() + paddingLeft

            return view
        }

        /**
         * Each call makes a fresh fragment from the title text at that moment, so pages built
         * after a pick start with the new type.
         */
        override fun getFragmentForPage(position: Int): BaseFragment? {
            return when (position) {
                0 -> {
                    mClockApprovalListFragmentAll = ClockApprovalListFragment.newInstance(
                        findViewById<AppCompatTextView>(R.id.tv_bar_right).text.toString(),
                        "all"
                    )
                    mClockApprovalListFragmentAll
                }
                1 -> {
                    mClockApprovalListFragmentWait = ClockApprovalListFragment.newInstance(
                        findViewById<AppCompatTextView>(R.id.tv_bar_right).text.toString(),
                        "waiting"
                    )
                    mClockApprovalListFragmentWait
                }
                2 -> {
                    mClockApprovalListFragmentAgree = ClockApprovalListFragment.newInstance(
                        findViewById<AppCompatTextView>(R.id.tv_bar_right).text.toString(),
                        "success"
                    )
                    mClockApprovalListFragmentAgree
                }
                3 -> {
                    mClockApprovalListFragmentRefuse = ClockApprovalListFragment.newInstance(
                        findViewById<AppCompatTextView>(R.id.tv_bar_right).text.toString(),
                        "fail"
                    )
                    mClockApprovalListFragmentRefuse
                }
                else -> null
            }
        }

        override fun getItemPosition(`object`: Any?): Int {
            // POSITION_NONE makes the pager treat every page as removed whenever the data set is
            // reported changed, so all pages are rebuilt.
            return PagerAdapter.POSITION_NONE
        }

        /**
         * Returns the right edge of the drawn text rather than the advance width. For example,
         * bounds left 2 and width 58 give 60. A null view gives 0.
         */
        private fun getTextWidth(textView: TextView?): Int {
            if (textView == null) {
                return 0
            }
            val bounds = Rect()
            val text = textView.text.toString()
            val paint = textView.paint
            paint.getTextBounds(text, 0, text.length, bounds)
            return bounds.left + bounds.width()
        }
    }
}
