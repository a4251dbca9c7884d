/*
 * Fetches one student's result for an exam, with an optional subject, and shows three things: the
 * score, grade and class rankings in an auto-scrolling pager with dot indicators, and a bar chart
 * of how many students fall in each score section. Arguments from newInstance are read in
 * onCreate, and onViewCreated starts GetExam. The response parser fills the score, rebuilds
 * mRankingList before the dots and pager, stores the score sections in mJsonArrayRanking, and then
 * draws the chart. The chart's x-axis labels, its bars and its tap listener all read that same
 * array, so it must be set before ShowChart runs.
 */
package com.renrinex.parent.examination;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.shizhefei.view.viewpager.RecyclingPagerAdapter;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.utils.DisplayUtil;
import com.renrinex.parent.view.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 成绩分析的成绩排名界面
 */
public class ExaminationAnalysisRankFragment extends BaseFragment {
    private String TAG = ExaminationAnalysisRankFragment.class.getName();
    /**
     * Bundle keys written by newInstance and read back in onCreate; the two sides must use the
     * same constants.
     */
    private static final String SUBJECT_ID = "subjectid";
    private static final String EXAM_ID = "examid";
    private static final String STUDENT_NUM = "studentnum";
    @ViewInject(R.id.tv_exam_score)
    private AppCompatTextView tv_exam_score;
    @ViewInject(R.id.tv_exam_paragraph)
    private AppCompatTextView tv_exam_paragraph;
    @ViewInject(R.id.tv_exam_grade_num)
    private AppCompatTextView tv_exam_grade_num;
    @ViewInject(R.id.tv_exam_class_num)
    private AppCompatTextView tv_exam_class_num;
    @ViewInject(R.id.ranking_viewPager)
    private AutoScrollViewPager ranking_viewPager;
    @ViewInject(R.id.bChart)
    private BarChart bChart;

    /**
     * Read in GetExam for the stored user type and student id, which choose the endpoint and the
     * student number sent.
     */
    SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(getContext());
    private String mSubjectId; //科目ID
    private String mExamId; //考试ID
    /**
     * Sent only on the teacher path; on the parent path the student id stored in preferences is
     * used instead.
     */
    private String mStudentNum = ""; //学生Id，用于老师查看
    /**
     * Holds exactly two strings after a successful response, grade ranking first and class ranking
     * second. Its size sets both the pager's page count and the number of dots, so a page index is
     * also a dot index.
     */
    private ArrayList<String> mRankingList = new ArrayList<>(); //排名集合
    /**
     * Each element is an object with begin, end, num and class_num. An element's array index is
     * its bar's x value and the index the axis formatter looks up. The array is empty until a
     * response arrives.
     */
    private JSONArray mJsonArrayRanking = new JSONArray(); //段落集合
    @ViewInject(R.id.lin_points)
    private LinearLayout lin_points;
    /**
     * Kept in the same order and size as mRankingList by ShowDot, so switchPoint can index it by
     * page position.
     */
    private List<ImageView> mDots = new ArrayList<>();

    public ExaminationAnalysisRankFragment() {
        // Required empty public constructor
    }

    public static ExaminationAnalysisRankFragment newInstance(String subjectId, String examId, String studentNum) {
        ExaminationAnalysisRankFragment fragment = new ExaminationAnalysisRankFragment();
        Bundle args = new Bundle();
        args.putString(SUBJECT_ID, subjectId);
        args.putString(EXAM_ID, examId);
        args.putString(STUDENT_NUM, studentNum);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mSubjectId = getArguments().getString(SUBJECT_ID);
            mExamId = getArguments().getString(EXAM_ID);
            // Bundle.getString with a default returns "" both when the key is absent and when null
            // was stored, so a null studentNum from newInstance arrives here as "".
            mStudentNum = getArguments().getString(STUDENT_NUM, "");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_examination_analysis_ranking, container, false);
        // Binds the @ViewInject fields to views in this layout. This must happen before
        // onViewCreated touches bChart or the text views.
        x.view().inject(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //如果数据为空
        bChart.setNoDataText("没有数据");
        // The chart is configured only later, from the response handler, because its axes and bars
        // need the downloaded sections.
        GetExam();
    }

    /**
     * 显示渲染图表
     */
    private void ShowChart() {
        bChart.getDescription().setEnabled(false);

        bChart.setDrawGridBackground(true);//设置GRID_BACKGROUND是否显示
        bChart.setGridBackgroundColor(Color.WHITE);//设置GRID_BACKGROUND颜色
// point click listener
        bChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {

            @Override
            public void onValueSelected(Entry e, Highlight h) {
                JSONObject jsonObject = null;
                try {
                    // The entry's data is the section JSONObject attached in generateData. It is
                    // turned into text and parsed again to read its fields; for example, begin 90
                    // and end 100 show "90-100".
                    jsonObject = new JSONObject(e.getData().toString());
                    tv_exam_paragraph.setText(jsonObject.getString("begin") + "-" + jsonObject.getString("end"));
                    tv_exam_grade_num.setText(jsonObject.getString("num"));
                    tv_exam_class_num.setText(jsonObject.getString("class_num"));
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        XAxis xAxis = bChart.getXAxis();
//设置X轴
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        xAxis.setTextColor(Color.BLACK);
        // With granularity 1, labels fall only on whole x values, which line up with section
        // indices.
        xAxis.setGranularity(1f);
//设置X轴显示的label数（设置了setGranularity(1f)后，有合并数据的功能，如果不设置setLabelCount()，默认是4个，多余的数据会合并）
        xAxis.setLabelCount(7);
//设置X轴坐标显示文字
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                try {
                    // The axis value is cast to an index into the sections; for example, 2.0 reads
                    // the third section, and a begin of "80" gives "80分". An index past the end,
                    // or a missing key, raises JSONException and falls back to the raw index plus
                    // "分".
                    JSONObject jsonObject = mJsonArrayRanking.getJSONObject((int) value);
                    return jsonObject.getString("begin") + "分";
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return (int) value + "分";
            }
        });
//设置Y轴
        YAxis yAxis = bChart.getAxisLeft();
        yAxis.setTextColor(Color.BLACK);
        // No headroom above the tallest bar, and the axis starts at zero, so bar heights are true
        // counts.
        yAxis.setSpaceTop(0f);
        yAxis.setAxisMinimum(0f);
        yAxis.setGranularity(1f);
//将Y轴的坐标实数进行格式化
        yAxis.setValueFormatter(new IAxisValueFormatter() {

            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // Counts are whole people, so the fractional part is dropped; for example, 12.0
                // shows "12人".
                return (int) value + "人";
            }
        });

//不显示Y轴右边的坐标实数
        YAxis yAxisRight = bChart.getAxisRight();
        yAxisRight.setEnabled(false);

        // generateData reads mJsonArrayRanking at this moment, so the array must already hold the
        // new sections.
        bChart.setData(generateData());
//显示的是左下角的设置：
        Legend mLegend = bChart.getLegend();
        mLegend = bChart.getLegend();
//不显示图例
        mLegend.setEnabled(false);
//false，将条形宽度与类别和组条形之间的间距匹配，true，精确拟合。
        bChart.setFitBars(true);
        // Animates bars growing along Y over 700 ms each time the chart is shown.
        bChart.animateY(700);
    }

    /**
     * 通过实体类生成实际数据集
     */
    private BarData generateData() {

        ArrayList<BarEntry> entries = new ArrayList<>();

        // Builds one bar per section, with x as its index, height as the section's "num" and data
        // as the section object for the tap listener. A section whose "num" fails to parse is
        // skipped, which leaves a gap at that x.
        for (int index = 0; index < mJsonArrayRanking.length(); index++) {
            try {
                JSONObject jsonObject = mJsonArrayRanking.getJSONObject(index);
                entries.add(new BarEntry(
                        index,
                        jsonObject.getInt("num"), jsonObject)); // one entry per score section
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        BarDataSet d = new BarDataSet(entries, "分数");
        d.setDrawValues(false);
        d.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Labels a bar value as a whole number of people, like the Y axis does.
                return (int)entry.getY() + "人";
            }
        });
        // All bars share one color, taken from the fragment's context.
        d.setColor(ContextCompat.getColor(getContext(), R.color.chart_bar_unchecked));

        ArrayList<IBarDataSet> sets = new ArrayList<>();
        sets.add(d);

        BarData cd = new BarData(sets);
        //柱宽
        cd.setBarWidth(0.9f);
        return cd;
    }

    /**
     * 显示排名列表
     */
    private RecyclingPagerAdapter mRankingAdapter = new RecyclingPagerAdapter() {
        @Override
        public View getView(int position, View convertView, ViewGroup container) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_examination_ranking, container, false);
                // Injects tv_ranking_name into the holder once per newly inflated view; recycled
                // views reuse the holder from the tag.
                x.view().inject(viewHolder, convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_ranking_name.setText(mRankingList.get(position));
            return convertView;
        }

        @Override
        public int getCount() {
            return mRankingList.size();
        }

        class ViewHolder {
            @ViewInject(R.id.tv_ranking_name)
            private AppCompatTextView tv_ranking_name;
        }
    };

    private void ShowRanking(){
        ranking_viewPager.setAdapter(mRankingAdapter);
        // Pages change every 4000 ms, and the first automatic change also waits 4000 ms.
        ranking_viewPager.setInterval(4 * 1000);
        ranking_viewPager.startAutoScroll(4 * 1000);
        ranking_viewPager.setSlideBorderMode(2);
        ranking_viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the highlighted dot on the visible page. This relies on mDots having one
                // dot per ranking entry.
                switchPoint(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Rebuilds the indicator row: it clears the old dots, then adds one 5 dp dot with a 5 dp left
     * margin per ranking entry, all unchecked except the first.
     */
    private void ShowDot(){
        mDots.clear();
        lin_points.removeAllViews();
        for(int i=0;i<mRankingList.size();i++){
            ImageView imageView = new ImageView(getContext());
            int width = DisplayUtil.dpToPx(getContext(), 5);
            int height = DisplayUtil.dpToPx(getContext(), 5);
            int margin = DisplayUtil.dpToPx(getContext(), 5);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height);
            layoutParams.setMargins(margin, 0, 0, 0);
            imageView.setLayoutParams(layoutParams);
            imageView.setImageResource(R.mipmap.icon_dot_unchecked);
            lin_points.addView(imageView);

            mDots.add(imageView);
            // Runs on every pass but always marks index 0, so with two rankings the row reads
            // checked, unchecked.
            mDots.get(0).setImageResource(R.mipmap.icon_dot_checked);
        }

    }

    /**
     * 切换点
     */
    private void switchPoint(int index) {
        // Every dot is reset first, so exactly one stays checked. index must be below
        // mDots.size().
        for (ImageView iv : mDots) {
            iv.setImageResource(R.mipmap.icon_dot_unchecked);
        }
        mDots.get(index).setImageResource(R.mipmap.icon_dot_checked);
    }

    /**
     * 获取考试信息
     */
    private void GetExam() {
        RequestParams requestParams = null;
        // A stored type of "teacher" uses the teacher URL, service name and the student number
        // passed in; any other value, including none, uses the parent URL, service name and the
        // stored student id.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            requestParams = ServiceUrl.GetRequestParams(getContext(), BaseApplication.Teacher_App_Url);
            requestParams.addQueryStringParameter("service", "Exam_IndexTeacher.GetRankingInfo");
            requestParams.addQueryStringParameter("student_number", mStudentNum);
        } else {
            requestParams = ServiceUrl.GetRequestParams(getContext(), BaseApplication.Parent_App_Url);
            requestParams.addQueryStringParameter("service", "Exam_Index.GetRankingInfo");
            requestParams.addQueryStringParameter("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }

        requestParams.addQueryStringParameter("exam_id", mExamId);
        // exam_id is always sent, but subject_id only when it is non-empty, so "" leaves the
        // subject out of the request.
        if (!mSubjectId.equals(""))
            requestParams.addQueryStringParameter("subject_id", mSubjectId);

        // The signature is built from the request as it stands, so every other parameter is added
        // before this call and the signature itself goes last.
        String SignatureString = ServiceUrl.SortRequestParams(requestParams);
        requestParams.addQueryStringParameter("signature", SignatureString);

        x.http().post(requestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            private void AnalysisData(JSONObject result) {
                try {
                    // Status is checked on two levels: the outer ret must be 200 and data.code
                    // must be 0. Either failure shows the matching msg as a toast and leaves the
                    // views unchanged.
                    int _Main_Code = result.getInt("ret");
                    if (_Main_Code != 200)
                        Toast.makeText(getContext(), result.getString("msg"), Toast.LENGTH_SHORT).show();
                    else {
                        JSONObject _Service_Data = result.getJSONObject("data");
                        int _Service_Code = _Service_Data.getInt("code");
                        if (_Service_Code == 0) {
                            JSONObject jsonObject = _Service_Data.getJSONObject("info");
                            tv_exam_score.setText("我的成绩:" + jsonObject.getString("student_allscore"));
                            // Clearing first means a repeated response replaces the two rankings
                            // instead of adding more pages.
                            mRankingList.clear();
                            mRankingList.add("年级排名:" + jsonObject.getString("grade_ranking"));
                            mRankingList.add("班级排名:" + jsonObject.getString("class_ranking"));
                            // Dots are built before the pager starts, so page-change callbacks
                            // always find a dot at each position.
                            ShowDot();
                            ShowRanking();
                            mJsonArrayRanking = jsonObject.getJSONArray("score_section");
                            // Fills the detail fields with the first section so they are not blank
                            // before a bar is tapped. With an empty array they stay as they were,
                            // and the chart gets a data set with no bars.
                            if(mJsonArrayRanking.length() != 0) {
                                try {
                                    JSONObject object = mJsonArrayRanking.getJSONObject(0);
                                    tv_exam_paragraph.setText(object.getString("begin") + "-" + object.getString("end"));
                                    tv_exam_grade_num.setText(object.getString("num"));
                                    tv_exam_class_num.setText(object.getString("class_num"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                            ShowChart();
                        } else {
                            Toast.makeText(getContext(), _Service_Data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException ex) {
                    Log.d(TAG, ex.toString());
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Uses the application context from x.app() for the failure toast instead of the
                // fragment's context.
                Toast.makeText(x.app(), "网络连接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
            }
        });
    }
}
