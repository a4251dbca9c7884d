/*
 * Shows evaluation records as a row of category tabs above a ViewPager, with one list fragment per
 * category. onCreate wires up the indicator, pager and adapter, then fetches the top categories.
 * The response fills two parallel lists, titles and fragments, with a synthetic first entry of id
 * "0" placed ahead of the server items, and notifyDataSetChanged rebuilds the tabs and pages. The
 * right bar button opens QualityUpdateActivity, and a matching result makes every fragment reload
 * its list.
 */
package com.renrinex.parent.quality;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.text.TextPaint;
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
import com.renrinex.parent.base.BaseActivity;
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
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 类功能描述:综合素质评价
 */


@ContentView(R.layout.activity_quality_list)
public class QualityListActivity extends BaseActivity {

    @ViewInject(R.id.indicator_quality)
    private ScrollIndicatorView indicator_quality;
    @ViewInject(R.id.viewPager_quality)
    private ViewPager viewPager_quality;
    @ViewInject(R.id.img_bar_right)
    private AppCompatImageView img_bar_right;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    private IndicatorViewPager indicatorViewPager;
    /**
     * Read for _User_Type and _Student_Id, which choose the service name, the endpoint and the
     * extra student parameter.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
    /**
     * Titles and fragments are index-aligned: tab i shows entry i here and page i is entry i of
     * mQualityList, so getQualityTitle clears and appends both together.
     */
    private ArrayList<JSONObject> mQualityTitleList = new ArrayList<>();
    private QualityTitleAdapter mQualityTitleAdapter;
    private ArrayList<QualityListFragment> mQualityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run before getQualityTitle, because the network callback calls
        // notifyDataSetChanged on mQualityTitleAdapter, which ShowView creates.
        ShowView();
        getQualityTitle();
    }

    private void ShowView() {
        tv_bar_title.setText("综合素质评价");
        img_bar_right.setImageResource(R.mipmap.icon_bar_add);

        indicator_quality.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.parseColor("#43a1f9"),
                Color.parseColor("#030303")).setSize(16, 16));
        indicator_quality.setScrollBar(new ColorBar(this, Color.parseColor("#43a1f9"), 10));
        // Keeps up to five pages on each side of the current one alive, so nearby tabs keep their
        // fragments' views while the user swipes.
        viewPager_quality.setOffscreenPageLimit(5);
        indicatorViewPager = new IndicatorViewPager(indicator_quality, viewPager_quality);
        mQualityTitleAdapter = new QualityTitleAdapter(getSupportFragmentManager());
        // The adapter starts empty, and getCount returns 0 until the categories arrive.
        indicatorViewPager.setAdapter(mQualityTitleAdapter);

    }

    @Event(value = R.id.img_bar_left, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.img_bar_right, type = View.OnClickListener.class)
    private void onClickAdd(View view) {
        QualityUpdateActivity.goUI(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 0 with RESULT_OK triggers a reload, and each fragment then issues its
        // own getQualityList request.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            for (int i = 0; i < mQualityList.size(); i++) {
                mQualityList.get(i).getQualityList();
            }
        }
    }

    private void getQualityTitle() {
        // The progress dialog ignores outside taps until onFinish dismisses it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> map = new HashMap<>();
        String url = "";
        // Teacher and parent accounts call different services on different base URLs, and parents
        // also send the student number. Any other _User_Type leaves the map without a service and
        // the url empty.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_Evaluate.GetTopCategorys");
            url = BaseApplication.Teacher_App_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {
            map.put("service", "Parents_Evaluate.GetTopCategorys");
            map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
            url = BaseApplication.Parent_App_Url;
        }
        NetUtils.post(this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject datas = new JSONObject(object.toString());
                    JSONArray data = datas.getJSONObject("info").getJSONArray("items");
                    // Both lists are cleared, so a repeated call replaces the tabs instead of
                    // appending to them.
                    mQualityTitleList.clear();
                    mQualityList.clear();

                    // A synthetic first category with id "0" goes ahead of the server's items, and
                    // its fragment requests with category_id "0".
                    JSONObject mTopJsonObject = new JSONObject();
                    mTopJsonObject.put("id","0");
                    mTopJsonObject.put("title","全部");
                    mQualityTitleList.add(mTopJsonObject);
                    mQualityList.add(QualityListFragment.newInstance(mTopJsonObject.getString("id")));

                    for (int i = 0; i < data.length(); i++) {
                        mQualityTitleList.add(data.getJSONObject(i));
                        mQualityList.add(QualityListFragment.newInstance(data.getJSONObject(i).getString("id")));
                    }
                    // If parsing throws partway, the lists keep whatever was added so far and this
                    // notify is skipped.
                    mQualityTitleAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Feeds the indicator from mQualityTitleList and the pager from mQualityList by the same
     * position.
     */
    private class QualityTitleAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public QualityTitleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return mQualityTitleList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // Recycled tab views are reused, and the cast below needs tab_gossip_title's root view
            // to be a TextView.
            if (convertView == null) {
                convertView = LayoutInflater.from(QualityListActivity.this).inflate(R.layout.tab_gossip_title, container, false);
            }
            TextView textView = (TextView) convertView;
            try {
                textView.setText(mQualityTitleList.get(position).getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The tab is 1.2 times the measured text width plus 20 dp of padding. For example,
            // text measuring 100 px gives 120 px plus whatever DisplayUtil.dpToPx returns for 20.
            textView.setWidth(((int) (getTextWidth(textView) * 1.2f)) + DisplayUtil.dpToPx(QualityListActivity.this, 20));
            return convertView;
        }

        @Override
        public BaseFragment getFragmentForPage(int position) {
            return mQualityList.get(position);
        }


        /**
         * Measures the drawn bounds of the current text with the view's own paint. Left plus width
         * gives the right edge measured from the drawing origin. A null view returns 0.
         */
        private int getTextWidth(TextView textView) {
            if (textView == null) {
                return 0;
            }
            Rect bound = new Rect();
            String text = textView.getText().toString();
            TextPaint paint = textView.getPaint();
            paint.getTextBounds(text, 0, text.length(), bound);
            int width = bound.left + bound.width();
            return width;
        }

        /**
         * POSITION_NONE makes the pager drop and re-fetch every page on notifyDataSetChanged. This
         * is needed because getQualityTitle swaps in new fragment instances.
         */
        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    }


    /**
     * Starts the screen with a plain Intent that carries no extras.
     */
    public static void goUI(Context context) {
        Intent mIntent = new Intent(context, QualityListActivity.class);
        context.startActivity(mIntent);
    }
}
