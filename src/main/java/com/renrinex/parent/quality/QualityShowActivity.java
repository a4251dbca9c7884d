/*
 * Shows one student's quality evaluation: a radar chart with an overall grade and title at the
 * top, and below it a tab strip over a pager that holds one fragment per category. onCreate builds
 * the tab and pager pair, then getQualityInfo posts the student number and parses the "info" reply
 * into the term list, the radar axes, and the matching tab and fragment lists before refreshing
 * the adapter. The selected school year and term are kept in two fields that are shared by the
 * picker, the trend screen and each new category fragment. Choosing a term, or returning with
 * RESULT_OK on request code 0, reloads the whole page.
 */
package com.renrinex.parent.quality;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.github.mikephil.charting.charts.RadarChart;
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
import com.renrinex.parent.quality.model.QualitySchoolYearOptionModel;
import com.renrinex.parent.quality.view.RadarChartQuality;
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

@ContentView(R.layout.activity_quality_show)
public class QualityShowActivity extends BaseActivity {

    @ViewInject(R.id.img_bar_center)
    private AppCompatImageView img_bar_center;

    @ViewInject(R.id.indicator_quality)
    private ScrollIndicatorView indicator_quality;

    @ViewInject(R.id.viewPager_quality)
    private ViewPager viewPager_quality;

    @ViewInject(R.id.tv_text)
    private AppCompatTextView tv_right_text;

    private IndicatorViewPager indicatorViewPager;

    private QualityTitleAdapter mQualityTitleAdapter;

    /**
     * The initializer runs when the activity object is constructed, before onCreate, and passes
     * the activity itself as the context.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    @ViewInject(R.id.tv_quality_title)
    private AppCompatTextView tv_quality_title;

    @ViewInject(R.id.tv_quality_grade)
    private AppCompatTextView tv_quality_grade;

    @ViewInject(R.id.mRadarChartAll)
    private RadarChart mRadarChartAll;

    // 顶部标题
    @ViewInject(R.id.tv_center)
    private TextView tv_bar_title;

    // 已经获取到的学年学期
    private ArrayList<QualitySchoolYearOptionModel> mSchoolYearOptionList = new ArrayList<>();

    // 当前学年学期
    private String mCurrentSchoolYear = "";
    /**
     * An empty string means no term has been chosen yet. getQualityInfo fills these fields from
     * the entry flagged current only while they are empty, so a term picked by the user survives
     * later reloads.
     */
    private String mCurrentTerm = "";

    // 雷达图列表
    private ArrayList<JSONObject> mRadarAllList = new ArrayList<>();
    /**
     * Holds one spider_chart entry per tab. Index k here must describe the same category as index
     * k in mQualityList, because the adapter reads the two lists by the same position.
     */
    private ArrayList<JSONObject> mQualityTitleList = new ArrayList<>();

    // 各类素质列表
    private ArrayList<QualityBranchFragment> mQualityList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // showUI must run first, because it creates mQualityTitleAdapter, which the request
        // callback later refreshes.
        showUI();
        getQualityInfo();
    }

    private void showUI() {
        tv_bar_title.setText("选择日期");

        img_bar_center.setImageResource(R.mipmap.icon_down_black);

        // Only the teacher user type gets the edit label; any other type keeps whatever the layout
        // gives tv_text.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            tv_right_text.setText("修改");
        }

        mRadarChartAll.setNoDataText("暂无数据");

        // The selected tab text is colored #43a1f9 and unselected tabs #030303, both at size 14.
        indicator_quality.setOnTransitionListener(new OnTransitionTextListener().setColor(Color.parseColor("#43a1f9"), Color.parseColor("#030303")).setSize(14, 14));
        indicator_quality.setScrollBar(new ColorBar(this, Color.parseColor("#43a1f9"), 4));

        // Keeps up to five pages on each side of the current one alive, so category fragments are
        // not torn down while the user swipes between them.
        viewPager_quality.setOffscreenPageLimit(5);
        indicatorViewPager = new IndicatorViewPager(indicator_quality, viewPager_quality);
        mQualityTitleAdapter = new QualityTitleAdapter(getSupportFragmentManager());
        // Both lists start empty, so the adapter reports zero tabs until the first reply arrives.
        indicatorViewPager.setAdapter(mQualityTitleAdapter);
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_trend, type = View.OnClickListener.class)
    private void onClickTrend(View view) {
        // The year and term are still empty strings if this is tapped before the first reply has
        // set them.
        QualityTrendTabUI.Companion.goUI(this, getIntent().getStringExtra("StudentId"),mCurrentSchoolYear,mCurrentTerm,1);
    }

    @Event(value = R.id.ll_center, type = View.OnClickListener.class)
    private void onClickTitle(View view) {
        ShowSchoolYearPickerView();
    }

    @Event(value = R.id.tv_text, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        // Opens the score editor for the same student id that this screen received in its intent.
        QualityScoreUpdateActivity.goUI(this, getIntent().getStringExtra("StudentId"));
    }

    /**
     * 学年选择
     */
    private void ShowSchoolYearPickerView() {
        // 1级导航
        OptionsPickerView pickerView = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int options1, int options2, int options3, View v) {
                // 选中的学年学期
                if (options1 >= mSchoolYearOptionList.size()) {
                    return;
                }
                mCurrentSchoolYear = mSchoolYearOptionList.get(options1).getSchoolYear();
                mCurrentTerm = mSchoolYearOptionList.get(options1).getTerm();
                // Uses the model's picker text, which can differ in format from the space-joined
                // title that getQualityInfo writes.
                tv_bar_title.setText(mSchoolYearOptionList.get(options1).getPickerViewText());

                // The fields are no longer empty at this point, so the reload keeps this choice
                // instead of the entry flagged current.
                getQualityInfo();
            }
        })
                .setTitleText("选择学年")// 标题文字
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))// 分割线颜色
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))// 设置选中项文字颜色
                .setContentTextSize(20).build();

        // The picker shows the list as it was loaded when it opened; before the first reply that
        // list is empty.
        pickerView.setPicker(mSchoolYearOptionList);
        pickerView.show();
    }

    /**
     * 获取素质
     */
    private void getQualityInfo() {
        // The dialog comes from BaseActivity and is dismissed in onFinish.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        String url;
        HashMap<String, String> params = new HashMap<>();

        // The stored user type decides both the service name and the base URL of the request.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            params.put("service", "Teacher_Evaluate.AnalyseIndex");
            url = BaseApplication.Teacher_App_Url;
        } else {
            params.put("service", "Parents_Evaluate.AnalyseIndex");
            url = BaseApplication.Parent_App_Url;
        }

        // The request carries only the student number; the selected term is used on the client
        // side, in fragments and the trend screen.
        params.put("student_number", getIntent().getStringExtra("StudentId"));

        NetUtils.post(this, url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object obj) {
                try {
                    // Parsing stops at the first missing or mistyped key. Anything already updated
                    // stays as it is, for example a refilled term list next to an unchanged chart.
                    JSONObject mJSONObject = new JSONObject(obj.toString()).getJSONObject("info");

                    // 学年学期
                    JSONArray mSchoolYearArray = mJSONObject.getJSONArray("terms");

                    // The list is cleared so that repeated loads do not append duplicate terms.
                    mSchoolYearOptionList.clear();
                    for (int i = 0; i < mSchoolYearArray.length(); i++) {
                        JSONObject mSchoolYearDetailObject = mSchoolYearArray.getJSONObject(i);

                        QualitySchoolYearOptionModel mQualitySchoolYearOptionModel = new QualitySchoolYearOptionModel();
                        mQualitySchoolYearOptionModel.setSchoolYear(mSchoolYearDetailObject.getString("school_year"));
                        mQualitySchoolYearOptionModel.setTerm(mSchoolYearDetailObject.getString("term"));

                        mSchoolYearOptionList.add(mQualitySchoolYearOptionModel);

                        // 当前
                        if (mSchoolYearDetailObject.getInt("current") == 1) {
                            if (mCurrentSchoolYear.equals("")) {
                                mCurrentSchoolYear = mQualitySchoolYearOptionModel.getSchoolYear();
                            }

                            if (mCurrentTerm.equals("")) {
                                mCurrentTerm = mQualitySchoolYearOptionModel.getTerm();
                            }

                            // The title is built from the fields, so after a picker choice it
                            // shows that choice, not the flagged entry.
                            tv_bar_title.setText(mCurrentSchoolYear + " " + mCurrentTerm);
                        }
                    }

                    // 顶部雷达图
                    JSONObject mTopCategoryObject = mJSONObject.getJSONObject("topCategory");
                    // The spider_chart entries are used twice: as the radar axes here, and as the
                    // category tabs below.
                    JSONArray mRadarAllArray = mTopCategoryObject.getJSONArray("spider_chart");
                    mRadarAllList.clear();
                    for (int j = 0; j < mRadarAllArray.length(); j++) {
                        mRadarAllList.add(mRadarAllArray.getJSONObject(j));
                    }
                    setRadarAllChart();

                    // 顶部综合成绩
                    tv_quality_grade.setText(mTopCategoryObject.getString("leave"));

                    // A state of 1 puts the warning icon to the left of the grade. setBounds is
                    // required because setCompoundDrawables draws with the drawable's own bounds.
                    if (mTopCategoryObject.getInt("warn_score_total_state") == 1) {
                        Drawable mDrawable = getResources().getDrawable(R.mipmap.icon_quality_waring);
                        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                        tv_quality_grade.setCompoundDrawables(mDrawable, null, null, null);
                    } else {
                        tv_quality_grade.setCompoundDrawables(null, null, null, null);
                    }

                    // 顶部标题
                    tv_quality_title.setText(mTopCategoryObject.getString("title"));

                    // 各类素质
                    mQualityTitleList.clear();
                    mQualityList.clear();
                    // Adds one tab and one fragment per spider_chart entry, in the same order, so
                    // position k refers to the same category in both lists.
                    for (int k = 0; k < mRadarAllArray.length(); k++) {
                        mQualityTitleList.add(mRadarAllArray.getJSONObject(k));
                        // Each fragment receives the year and term as they stand after the term
                        // loop above.
                        mQualityList.add(QualityBranchFragment.newInstance(getIntent().getStringExtra("StudentId"), mRadarAllArray.getJSONObject(k).getString("id"), mCurrentSchoolYear, mCurrentTerm));
                    }

                    // Together with POSITION_NONE in the adapter, this rebuilds every tab and page
                    // from the new lists.
                    mQualityTitleAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                // Uses the application context from xUtils, so the toast does not depend on this
                // activity.
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * ChartAllRadar
     */
    private void setRadarAllChart() {
        // Three parallel lists with one entry per radar axis: the numeric value, its label text
        // and the axis title.
        ArrayList<Long> mLongs = new ArrayList<>();
        ArrayList<String> mStrings = new ArrayList<>();
        ArrayList<String> mStrings1 = new ArrayList<>();

        for (int i = 0; i < mRadarAllList.size(); i++) {
            try {
                // The same key is read twice. getLong drops any fraction, so "85.6" becomes 85,
                // while getString keeps "85.6" for the label.
                mLongs.add(mRadarAllList.get(i).getLong("total_cate_rate"));
                mStrings.add(mRadarAllList.get(i).getString("total_cate_rate"));
                mStrings1.add(mRadarAllList.get(i).getString("title"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The fill color is the stroke color with alpha 0x45, the same hue drawn translucent.
        new RadarChartQuality(mRadarChartAll, this).showRadarChart(mLongs, mStrings, mStrings1, Color.parseColor("#fe9f9f"), Color.parseColor("#45fe9f9f"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 0 with RESULT_OK triggers a reload; any other result leaves the page
        // as it is.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getQualityInfo();
        }
    }

    /**
     * 使用indicatorViewPager控制viewPager 和 indicator
     */
    private class QualityTitleAdapter extends IndicatorViewPager.IndicatorFragmentPagerAdapter {

        public QualityTitleAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            // The count comes from the title list, while getFragmentForPage indexes mQualityList,
            // so both lists must always have the same size.
            return mQualityTitleList.size();
        }

        @Override
        public View getViewForTab(int position, View convertView, ViewGroup container) {
            // A reused tab view has its warning icon reset below.
            if (convertView == null) {
                // The inflated root is cast to TextView below, so this layout's root must be a
                // TextView.
                convertView = LayoutInflater.from(QualityShowActivity.this).inflate(R.layout.tab_gossip_title, container, false);
            }

            TextView textView = (TextView) convertView;

            Drawable drawable = getResources().getDrawable(R.mipmap.icon_quality_waring);

            try {
                textView.setText(mQualityTitleList.get(position).getString("title"));

                // The warning flag is per category: 1 shows the icon, and any other value clears
                // it, which also resets a reused view.
                if (mQualityTitleList.get(position).getInt("warn_score_top_state")==1) {
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    textView.setCompoundDrawables(drawable, null, null, null);
                } else {
                    textView.setCompoundDrawables(null, null, null, null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Measured after the text is set, so the width matches this tab's title.
            int textWidth = getTextWidth(textView);
            // Converts 20dp to pixels; the result is a pixel count despite the variable name.
            int textWidthDp = DisplayUtil.dpToPx(QualityShowActivity.this, 20);
            // Tab width is the text width times 1.2 plus 20dp; 100px of text at density 2
            // gives 120 + 40 = 160px.
            textView.setWidth((int) (textWidth * 1.2f) + textWidthDp);

            return convertView;
        }

        @Override
        public BaseFragment getFragmentForPage(int position) {
            return mQualityList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and recreate every page on notifyDataSetChanged,
            // so fragments built by a reload replace the old ones.
            return PagerAdapter.POSITION_NONE;
        }

        /**
         * Returns left offset plus glyph width of the current text; the caller sizes the tab from
         * it.
         */
        private int getTextWidth(TextView textView) {
            if (textView == null) return 0;
            Rect bounds = new Rect();
            String text = textView.getText().toString();
            // Measures only the glyph bounds, without padding. bounds.left can be nonzero, which
            // is why the method adds it to the width.
            textView.getPaint().getTextBounds(text, 0, text.length(), bounds);
            return bounds.left + bounds.width();
        }
    }

    /**
     * The StudentId extra set here is read by every request and by every screen this activity
     * opens.
     */
    public static void goUI(Context context, String studentId) {
        Intent intent = new Intent(context, QualityShowActivity.class);
        intent.putExtra("StudentId", studentId);
        context.startActivity(intent);
    }
}
