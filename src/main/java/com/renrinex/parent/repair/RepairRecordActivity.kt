/*
 * Hosts a two-page pager of repair records, with one RepairRecordFragment for the "wait" status
 * and one for the "handle" status, and a tab indicator kept in step with the pager. Both pages get
 * the repairType extra, which is read with a default of 1 whenever it is missing. Tapping a tab
 * moves the pager, and swiping the pager moves the indicator, so the two stay matched from either
 * side. Only when repairType is 1 does a right-hand action offer a new repair request. An OK
 * result with request code 2 is passed on to the first fragment the fragment manager holds.
 */
package com.renrinex.parent.repair

import android.content.Intent
import android.support.v4.view.ViewPager
import android.view.View
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.base.FragmentAdapter
import com.renrinex.parent.view.SimpleViewPagerIndicator

class RepairRecordActivity : BaseActivity() {
    override fun onResultLayoutResId(): Int {
        return R.layout.activity_repair_record
    }

    override fun onBindData() {
        super.onBindData()

        findViewById<SimpleViewPagerIndicator>(R.id.repairRecord_indicator).initWith(this)
        findViewById<SimpleViewPagerIndicator>(R.id.repairRecord_indicator).setLineForTextView(true)
        // Tab 0 matches the pager's first page, which is the "wait" fragment added first below.
        findViewById<SimpleViewPagerIndicator>(R.id.repairRecord_indicator).setFirstPosition(0)
        // Title index i lines up with page i of the adapter: 0 is the "wait" list and 1 is the
        // "handle" list.
        findViewById<SimpleViewPagerIndicator>(R.id.repairRecord_indicator).setTitles(arrayOf("未接收", "已接收"), object : SimpleViewPagerIndicator.TitleListener{
            override fun titleOnClick(position: Int) {
                // A tap updates the indicator and switches the page. When the page actually
                // changes, setting currentItem also fires onPageSelected below, which scrolls the
                // indicator to the same tab again.
                findViewById<SimpleViewPagerIndicator>(R.id.repairRecord_indicator).scroll(position)
                findViewById<ViewPager>(R.id.repairRecord_viewpager).currentItem = position
            }

            override fun createView(position: Int): View? {
                return null
            }

        })

        // The order of this list sets the page order: index 0 is "wait" and index 1 is "handle",
        // matching the titles above.
        val items = ArrayList<RepairRecordFragment>()
        items.add(RepairRecordFragment.onNewIntent("wait", intent.getIntExtra("repairType",1)))
        items.add(RepairRecordFragment.onNewIntent("handle", intent.getIntExtra("repairType",1)))

        findViewById<ViewPager>(R.id.repairRecord_viewpager).adapter = FragmentAdapter(supportFragmentManager, items)

        // For example, a repairType of 1 or a missing extra shows the action, while a repairType
        // of 2 shows none.
        if(intent.getIntExtra("repairType",1) == 1){
            onSetRight("申请报修", View.OnClickListener {
                EquipmentRepairActivity.inVoke(this,"",2)
            })
        }


        findViewById<ViewPager>(R.id.repairRecord_viewpager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener{
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageSelected(position: Int) {
                // This keeps the indicator's scroll position and highlighted text in step after a
                // swipe, as well as after a tab tap.
                findViewById<SimpleViewPagerIndicator>(R.id.repairRecord_indicator).scroll(position)
                findViewById<SimpleViewPagerIndicator>(R.id.repairRecord_indicator).changeTextView(position)
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 2 with RESULT_OK is forwarded. fragments[0] is the first fragment the
        // manager currently holds, and it is cast to RepairRecordFragment, so a different fragment
        // type there makes the cast throw.
        if (requestCode == 2 && RESULT_OK == resultCode) {
            val fragment = supportFragmentManager.fragments[0] as RepairRecordFragment
            fragment?.onActivityResult(requestCode,resultCode,data)
        }
    }

    companion object {
        /**
         * This is the entry point for the screen: repairType decides which list method the
         * fragments call and whether the request action appears.
         */
        fun inVoke(activity: BaseActivity, title: String, repairType:Int) {
            val intent = Intent(activity, RepairRecordActivity::class.java)
            intent.putExtra("TITLE", title)
            intent.putExtra("repairType", repairType)
            activity.startActivity(intent)
        }
    }
}
