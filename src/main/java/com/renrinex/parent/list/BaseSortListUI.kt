/*
 * Open base activity for a list of SortModel rows with a letter index sidebar. On create it gives
 * the RecyclerView a vertical linear layout and a 1-spaced divider. It then links the sidebar to a
 * flag TextView so the sidebar can show the current letter there. It holds the row list, a
 * PinyinComparator instance and a nullable adapter slot as public fields, and none of them is used
 * in this class.
 */
package com.renrinex.parent.list

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.view.divider.SpacesItemDecoration
import com.renrinex.parent.view.sidebar.PinyinComparator
import com.renrinex.parent.view.sidebar.SortModel

import kotlinx.android.synthetic.main.ui_base_sort_list.*

import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event

@ContentView(R.layout.ui_base_sort_list)
open class BaseSortListUI : BaseActivity() {

    val mList: ArrayList<SortModel> = ArrayList()

    val mPinyinComparator = PinyinComparator()

    var mBaseAdapter: BaseAdapter<SortModel>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showUI()
    }

    private fun showUI() {
        // The layout manager must be set before the list can lay out any rows.
        ryr_base_sort.layoutManager = LinearLayoutManager(this)
        //分割线
        ryr_base_sort.addItemDecoration(SpacesItemDecoration(0, 1, ContextCompat.getColor(this, R.color.line_divider)))
        //字母索引
        sidebar_letter.setTextView(tv_letter_flag_dialog)
    }

    /**
     * Back icon click, bound by view id, closes the screen.
     */
    @Event(value = [R.id.iv_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) = onBackPressed()
}
