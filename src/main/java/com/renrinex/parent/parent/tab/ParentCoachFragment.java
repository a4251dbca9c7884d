/*
 * Shows teaching articles as swipeable pages under a scrolling tab strip, one page per column
 * fetched from the server. onViewCreated first builds the indicator, pager and adapter in ShowUI,
 * then GetArticleColumn posts a request for the current student's columns. The response fills
 * mArticleList, which the adapter reads for its count, tab titles and page fragments, and
 * notifyDataSetChanged rebuilds the tabs and pages from it. The student number sent with the
 * request and handed to each page comes from the "_Student_Id" preference, empty when unset.
 */
package com.renrinex.parent.parent.tab;

import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.renrinex.parent.R;
import com.renrinex.parent.article.ArticleFragment;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 家长中心教学
 */

public class ParentCoachFragment extends BaseFragment {

    //viewPager
    @ViewInject(R.id.viewPager)
    private ViewPager viewPager;
    //视图指示器
    @ViewInject(R.id.indicatorView)
    private ScrollIndicatorView indicatorView;
    //视图指示器页
    private IndicatorViewPager indicatorViewPager;

    /**
     * Column JSON objects from the last successful response, in server order; the adapter reads it
     * by position for every count, title and page, so a change only shows after
     * notifyDataSetChanged.
     */
    private ArrayList<JSONObject> mArticleList = new ArrayList<>();
    private ArticleAdapter mArticleAdapter;
    private SharedPreferences mSharedPreferences;

    public ParentCoachFragment() {
        mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
    }

    //创建一个新的fragment返回给Activity
    public static ParentCoachFragment newInstance() {
        ParentCoachFragment fragment = new ParentCoachFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();
    }

    //初始化主界面
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_parent_coach, container, false);
        x.view().inject(this, view);
        return view;
    }

    //理解为所有View初始化完成，为view设置属性
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // ShowUI must run first, because GetArticleColumn returns without sending anything while
        // mArticleAdapter is still null.
        ShowUI();
        GetArticleColumn();
    }

    //获取教学文章类型
    public void GetArticleColumn() {
        if (mArticleAdapter == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Information_Develop.GetDevelopArticlesToParents");
        map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        NetUtils.post(getActivity(), BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject mJsonObject = new JSONObject(result.toString());
                    JSONArray mArray = mJsonObject.getJSONObject("info")
                            .getJSONArray("class_list");
                    // The list is cleared only after "info" and "class_list" are found, so a
                    // response missing either leaves the old columns in place.
                    mArticleList.clear();
                    for (int i = 0 ; i < mArray.length() ; i ++){
                        mArticleList.add(mArray.getJSONObject(i));
                    }
                    // With getItemPosition returning POSITION_NONE, the pager removes and re-adds
                    // every page to match the new list.
                    mArticleAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            @Override
            public void onError(String ex) {
                // A failure only shows a short toast; the pager keeps whatever columns it already
                // had, which is none on first load.
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onFinish() {

            }
        });
    }

    private void ShowUI() {
        // Selected tab text is front_blue and unselected text front_black, both at size 16, so
        // switching tabs changes only the colour.
        indicatorView.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(getContext(), R.color.front_blue), ContextCompat.getColor(getContext(), R.color.front_black)).setSize(16,16));
        // The slide bar under the selected tab is front_blue, with 10 as its height.
        indicatorView.setScrollBar(new ColorBar(getContext(), ContextCompat.getColor(getContext(), R.color.front_blue), 10));
        // Keeps up to five pages on each side of the current one alive, so moving among nearby
        // columns does not recreate their fragments.
        viewPager.setOffscreenPageLimit(5);
        indicatorViewPager = new IndicatorViewPager(indicatorView, viewPager);
        mArticleAdapter = new ArticleAdapter(getChildFragmentManager());
        indicatorViewPager.setAdapter(mArticleAdapter);
    }

    /**
     * Pager adapter backed directly by mArticleList: page count, tab titles and page fragments are
     * all read from it by position.
     */
    private class ArticleAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter{

        public ArticleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mArticleList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Recycled tab views are reused; the layout's root must be a TextView, since it is
            // cast below.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.tab_gossip_title, container, false);
            }
            TextView mTabTitle = (TextView) convertView;
            try {
                mTabTitle.setText(mArticleList.get(position).getString("name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Tab width is the measured text width times 1.2 plus dpToPx of 20; e.g. text 100 px
            // wide gives 120 plus that padding.
            mTabTitle.setWidth((int) (this.getTextWidth(mTabTitle) * 1.2f) + DisplayUtil.dpToPx(getContext(), 20));
            return mTabTitle;
        }

        @Override
        public BaseFragment getFragmentForPage(int position) {
            try {
                // Each page gets the column's "id" and the student number read from preferences at
                // the moment the page is created.
                return ArticleFragment.newInstance(mArticleList.get(position).getString("id"), mSharedPreferences.getString("_Student_Id", ""));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            Paint paint;
            paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bounds);
            // left plus width equals the bounds' right edge, so any leading offset is counted;
            // e.g. left 2 and width 98 give 100.
            return bounds.left + bounds.width();
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting every page as no longer present makes the pager remove and re-add all
            // pages after notifyDataSetChanged instead of keeping them at their old positions.
            return FragmentPagerAdapter.POSITION_NONE;
        }
    }
}
