/*
 * Shows article columns as tabs over a ViewPager and fills them from a network request. onCreate
 * first builds the indicator, pager and an empty adapter in showUI, then getArticleColumn posts a
 * request with the stored student id. On success the column list in mArticleList is replaced and
 * the adapter notified, so tabs and pages are rebuilt from it. Each tab shows a column's "name",
 * and each page is an ArticleFragment built from the column's "id". showUI must run before the
 * request because the success callback dereferences mArticleAdapter with !!.
 */
package com.renrinex.parent.article

import android.content.Context
import android.content.Intent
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

import org.json.JSONObject
import org.xutils.view.annotation.ContentView
import org.xutils.view.annotation.Event
import org.xutils.x

@ContentView(R.layout.activity_article_ui)
class ArticleUI: BaseActivity() {
    /**
     * Shared by the network callback and the adapter; holds one JSON object per column in response
     * order, and stays empty until the first successful response, so the pager starts with zero
     * pages.
     */
    private val mArticleList: ArrayList<JSONObject> = ArrayList()
    private var mArticleAdapter: ArticleAdapter? = null

    companion object {
        /**
         * Starts the activity with no extras, because the student id is read from shared
         * preferences, not passed in.
         */
        fun goUI(mBaseActivity: Context) {
            val mIntent = Intent(mBaseActivity, ArticleUI::class.java)
            mBaseActivity.startActivity(mIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showUI()
        getArticleColumn()
    }

    private fun getArticleColumn() {
        // Despite its name, this holds the "_Student_Id" preference, or an empty string when the
        // key is absent.
        val mphone_number = BaseSharedPreferences.getSharedPreferences(this).getString("_Student_Id", "")
        val mParam = HashMap<String, String>()
        mParam["service"] = "Information_Develop.GetDevelopArticlesToParents"
        mParam["student_number"] = mphone_number

        NetUtils.post(this, BaseApplication.Parent_App_Url, mParam, object : NetUtils.NetCallBackListener<Any> {
            override fun onSuccess(mResult: String) {
                val mJsonObject = JSONObject(mResult)
                val mClassListArray = mJsonObject.getJSONObject("info").getJSONArray("class_list")
                // Clearing first makes a repeated success replace the columns instead of appending
                // duplicates; a response without "info" or "class_list" throws from getJSONObject
                // or getJSONArray before this point.
                mArticleList.clear()
                for (i in 0 until mClassListArray.length()) {
                    mArticleList.add(mClassListArray.getJSONObject(i))
                }
                // Together with getItemPosition returning POSITION_NONE, this makes the pager
                // rebuild every tab and page from the new list.
                mArticleAdapter!!.notifyDataSetChanged()
            }

            override fun onError(mErrorStr: String) {
                // Uses the application context from xUtils for the toast.
                Toast.makeText(x.app(), mErrorStr, Toast.LENGTH_SHORT).show()
            }

            override fun onFinish() {

            }
        })
    }

    private fun showUI() {
        val mTitleTextView = findViewById(R.id.tv_bar_title) as AppCompatTextView
        mTitleTextView.text = "发展辅导"

        (findViewById(R.id.indicator_article) as ScrollIndicatorView).setOnTransitionListener(OnTransitionTextListener().setColor(ContextCompat.getColor(this, R.color.tab_checked), ContextCompat.getColor(this, R.color.front_black)).setSize(16f, 16f))
        (findViewById(R.id.indicator_article) as ScrollIndicatorView).setScrollBar(ColorBar(this, ContextCompat.getColor(this, R.color.tab_checked), 4))

        (findViewById(R.id.viewPager_article) as ViewPager).setOffscreenPageLimit(5)

        // The adapter is created before the request is sent, so the success callback always finds
        // it set.
        mArticleAdapter = ArticleAdapter(supportFragmentManager)
        IndicatorViewPager(findViewById(R.id.indicator_article) as ScrollIndicatorView, findViewById(R.id.viewPager_article) as ViewPager).setAdapter(mArticleAdapter)
    }

    @Event(R.id.iv_bar_back, type = View.OnClickListener::class)
    private fun onClickBack(mView: View) {
        // Bound to the back icon through the xUtils @Event annotation.
        onBackPressed()
    }

    private inner class ArticleAdapter(fragmentManager: FragmentManager) : IndicatorViewPager.IndicatorFragmentPagerAdapter(fragmentManager) {
        override fun getCount(): Int {
            return mArticleList.size
        }

        override fun getViewForTab(position: Int, convertView: View?, container: ViewGroup): View {
            var mConvertView = convertView
            if (mConvertView == null) {
                // Inflates only when the indicator offers no recycled view to reuse.
                mConvertView = LayoutInflater.from(this@ArticleUI).inflate(R.layout.tab_gossip_title, container, false)
            }
            val mTabTextView = mConvertView as TextView?
            mTabTextView!!.text = mArticleList[position].getString("name")
            // Widens the tab past its text, e.g. a text width of 100 px gives 120 plus
            // DisplayUtil.dpToPx(this, 20).
            mTabTextView.width = (getTextWidth(mTabTextView) * 1.2f).toInt() + DisplayUtil.dpToPx(this@ArticleUI, 20)
            return mTabTextView
        }

        override fun getFragmentForPage(position: Int): BaseFragment {
            val mphone_number = BaseSharedPreferences.getSharedPreferences(this@ArticleUI)
                    .getString("_Student_Id", "")
            // Each page gets its column's "id" plus the same stored student id; a column without
            // "id" throws here.
            val mArticleFragment = ArticleFragment.newInstance(mArticleList[position].getString("id"), mphone_number)
            return mArticleFragment
        }

        private fun getTextWidth(mTextView: TextView?): Int {
            if (mTextView == null) return 0
            val mRect = Rect()
            val mDaliy = mTextView.text.toString()
            mTextView.paint.getTextBounds(mDaliy, 0, mDaliy.length, mRect)
            // Adding left to width measures from the draw origin, e.g. bounds with left 2 and
            // width 98 give 100.
            return mRect.width() + mRect.left
        }

        override fun getItemPosition(`object`: Any?): Int {
            // Reports every existing page as gone, so notifyDataSetChanged drops and recreates
            // pages instead of keeping stale fragments.
            return PagerAdapter.POSITION_NONE
        }
    }


}
