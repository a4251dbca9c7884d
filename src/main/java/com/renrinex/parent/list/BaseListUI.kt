/*
 * Open base activity for a pull-to-refresh list of JSON rows. On create it installs a Sina-style
 * header with an arrow and text colour, plus a loading footer, on the refresh layout. It gives the
 * RecyclerView a vertical linear layout and a spaced divider, then turns load-more off. It also
 * holds a JSONObject list, a nullable adapter slot and the divider decoration as public fields.
 * None of these is read here except the decoration, which is set once in showUI.
 */
package com.renrinex.parent.list

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.lcodecore.tkrefreshlayout.footer.LoadingView
import com.lcodecore.tkrefreshlayout.header.SinaRefreshView
import com.renrinex.parent.R
import com.renrinex.parent.base.BaseActivity
import com.renrinex.parent.view.divider.SpacesItemDecoration

import kotlinx.android.synthetic.main.ui_base_list.*

import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event

@ContentView(R.layout.ui_base_list)
open class BaseListUI : BaseActivity() {

    val mList: ArrayList<JSONObject> = ArrayList()

    var mBaseAdapter: BaseAdapter<JSONObject>? = null

    var itemDecoration: RecyclerView.ItemDecoration? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        showUI()
    }

    private fun showUI() {
        var headerView = SinaRefreshView(this)
        headerView.setArrowResource(R.mipmap.arrow)
        // The ARGB colour is written as a negative Int literal because a hex value with the top
        // alpha bits set does not fit in Kotlin's Int type.
        headerView.setTextColor(-0x8BA2A4)
        refresh.setHeaderView(headerView)

        var bottomView = LoadingView(this)
        refresh.setBottomView(bottomView)

        // A RecyclerView shows no rows until it has a layout manager.
        ryr_base.layoutManager = LinearLayoutManager(this)

        // Keeping the instance in itemDecoration lets it be removed later, since
        // removeItemDecoration needs the same object.
        itemDecoration = SpacesItemDecoration(0, 2, ContextCompat.getColor(this, R.color.line_divider))
        ryr_base.addItemDecoration(itemDecoration)

        //是否启用加载更多
        refresh.setEnableLoadmore(false)
    }

    /**
     * Back icon click, bound by view id, simply closes the screen.
     */
    @Event(value = [R.id.iv_bar_back], type = View.OnClickListener::class)
    private fun onClickBack(view: View) = onBackPressed()
}
