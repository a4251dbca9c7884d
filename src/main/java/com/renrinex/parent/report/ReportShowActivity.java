/*
 * Shows one exam report for a student. It fetches the report over the network and fills three
 * sections. The first section is a score summary with a per-subject bar chart. The second is a
 * per-subject ranking with a line chart. The third compares subjects with a radar chart and two
 * bar charts. onCreate calls showUI to prepare the charts and the subject tab strip, then
 * getReport to fill every section from one response. Selecting a subject tab calls getReportRank,
 * which refreshes only section two. The score, class and year buttons call getReportSubject, which
 * refreshes only section three. Each section's data is kept in a JSONObject list that its
 * chart-drawing method rebuilds from. The StudentId and ReportId intent extras, set by goUI, are
 * re-read by every request. isMultipleClass, set from the first response, decides how the
 * segmented buttons are drawn and whether the grade option is shown.
 */
package com.renrinex.parent.report;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.report.view.BarChartAverage;
import com.renrinex.parent.report.view.BarChartMine;
import com.renrinex.parent.report.view.BarChartPartial;
import com.renrinex.parent.report.view.LineChartStudentNum;
import com.renrinex.parent.report.view.RadarChartSubject;
import com.renrinex.parent.utils.DisplayUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_report_show)
public class ReportShowActivity extends BaseActivity {

    /**
     * Five charts: my score per subject, student count per rank range, subject radar, average
     * comparison and partial subjects; each gets its empty-state text in showUI and is drawn only
     * by its own set method.
     */
    @ViewInject(R.id.mBarChartScoreMine)
    private BarChart mBarChartScoreMine;
    @ViewInject(R.id.mLineChartStudentNum)
    private LineChart mLineChartStudentNum;
    @ViewInject(R.id.mRadarChart)
    private RadarChart mRadarChart;
    @ViewInject(R.id.mBarChartScoreAverage)
    private BarChart mBarChartScoreAverage;
    @ViewInject(R.id.mBarChartPartial)
    private BarChart mBarChartPartial;

    @ViewInject(R.id.tv_report_title)
    private AppCompatTextView tv_report_title;
    /**
     * The top and bottom content views are both filled from the same "class" field of the report
     * response.
     */
    @ViewInject(R.id.tv_report_content_top)
    private AppCompatTextView tv_report_content_top;
    @ViewInject(R.id.tv_report_content_bottom)
    private AppCompatTextView tv_report_content_bottom;

    //第一部分展示
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;     //成绩-标题
    @ViewInject(R.id.tv_report_score_mine)
    private AppCompatTextView tv_report_score_mine;    //第一部分-我的总分
    @ViewInject(R.id.tv_report_score_highest_class)
    private AppCompatTextView tv_report_score_highest_class;    //第一部分-班级最高分
    @ViewInject(R.id.tv_report_rank_highest_class)
    private AppCompatTextView tv_report_rank_highest_class;     // 班级排名
    @ViewInject(R.id.tv_report_score_avg_class)
    private AppCompatTextView tv_report_score_avg_class;    //第一部分-班级平均分
    /**
     * In each score-difference block the key view holds the number, the value view holds the unit
     * and the content view holds the caption.
     */
    @ViewInject(R.id.tv_report_score_diff_first_key)
    private AppCompatTextView tv_report_score_diff_first_key;   //第一部分-分差-第一块
    @ViewInject(R.id.tv_report_score_diff_first_value)
    private AppCompatTextView tv_report_score_diff_first_value;     // 分差-第一块
    @ViewInject(R.id.tv_report_score_diff_first_content)
    private AppCompatTextView tv_report_score_diff_first_content;   // 分差-第一块
    @ViewInject(R.id.tv_report_score_diff_last_key)
    private AppCompatTextView tv_report_score_diff_last_key;    // 分差-第二块
    @ViewInject(R.id.tv_report_score_diff_last_value)
    private AppCompatTextView tv_report_score_diff_last_value;  // 分差-第二块
    @ViewInject(R.id.tv_report_score_diff_last_content)
    private AppCompatTextView tv_report_score_diff_last_content;    // 分差-第二块
    /**
     * Shown with an up or down icon, or hidden, according to scoreDiffBeforeAsc in getReport.
     */
    @ViewInject(R.id.img_report_score_diff_last_arrow)
    private AppCompatImageView img_report_score_diff_last_arrow;    //  分差-第二块箭头
    @ViewInject(R.id.tv_report_score_remark)
    private AppCompatTextView tv_report_score_remark;       // 底部评语

    //第二部分展示
    @ViewInject(R.id.tv_report_rank_remark)
    private AppCompatTextView tv_report_rank_remark;    //排名-标题

    //科目的左右索引
    @ViewInject(R.id.siv_report_subject)
    private ScrollIndicatorView siv_report_subject;
    /**
     * Reads mSubjectList directly rather than a copy, so notifyDataSetChanged must be called after
     * that list changes for the tab strip to show it.
     */
    private SubjectIndicatorPagerAdapter mSubjectIndicatorPagerAdapter;

    @ViewInject(R.id.tv_report_rank_subject_score)
    private AppCompatTextView tv_report_rank_subject_score;     // 成绩
    @ViewInject(R.id.tv_report_rank_subject_class)
    private AppCompatTextView tv_report_rank_subject_class; // 班级排名
    @ViewInject(R.id.tv_report_rank_subject_year)
    private AppCompatTextView tv_report_rank_subject_year;  // 年级排名
    //第三部分展示
    @ViewInject(R.id.tv_report_subject_remark)
    private AppCompatTextView tv_report_subject_remark;     //科目-标题
    @ViewInject(R.id.tv_subject_radar_part)
    private AppCompatTextView tv_subject_radar_part;    //雷达图所在部分
    @ViewInject(R.id.tv_subject_radar_average)
    private AppCompatTextView tv_subject_radar_average; //雷达图-平均占比
    //第三部分-左右选择
    @ViewInject(R.id.tv_subject_score)
    private AppCompatTextView tv_subject_score;
    @ViewInject(R.id.tv_subject_class)
    private AppCompatTextView tv_subject_class;
    @ViewInject(R.id.tv_subject_year)
    private AppCompatTextView tv_subject_year;

    /**
     * Grade-rank row; hidden together with the year button when the report is for a single class.
     */
    @ViewInject(R.id.lin_report_rank_subject_year)
    private LinearLayout lin_report_rank_subject_year;

    /**
     * Filled only in getReport from examRank.chartSubject, one object per subject, and drawn by
     * setMineChartBar.
     */
    private ArrayList<JSONObject> mMineList = new ArrayList<>();   //展示条形图
    /**
     * Subject tabs in display order; a tab's position in the indicator is its index here, which is
     * how the select listener finds its subject_id.
     */
    private ArrayList<JSONObject> mSubjectList = new ArrayList<>();
    /**
     * Rank-range rows for the line chart; first filled by getReport, then cleared and refilled by
     * each getReportRank response.
     */
    private ArrayList<JSONObject> mStudentNumList = new ArrayList<>();
    /**
     * Per-subject beat percentages for the radar chart; cleared before every fill, in both
     * getReport and getReportSubject.
     */
    private ArrayList<JSONObject> mRadarList = new ArrayList<>();
    /**
     * Average versus student score per subject; getReportSubject clears it before refilling.
     */
    private ArrayList<JSONObject> mAverageList = new ArrayList<>();
    /**
     * Partial-subject values for the last bar chart; getReportSubject clears it before refilling.
     */
    private ArrayList<JSONObject> mPartialList = new ArrayList<>();
    /**
     * Stays true until the first response arrives and sets it from statistic_obj == 0. When true,
     * the class button is the middle segment and the year option is visible. When false, the class
     * button becomes the right-hand segment and the year views are hidden.
     */
    private boolean isMultipleClass = true;    // 标题-是否拥有多个班级，学生家长端成绩报告第三部分

    /**
     * showUI must run before getReport, because getReport's success callback calls
     * notifyDataSetChanged on the adapter that showUI creates.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showUI();
        getReport();
    }

    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    /**
     * The three segmented buttons map to indices 0, 1 and 2 in ClickBtn, which sends select_type
     * section, class or grade.
     */
    @Event(value = R.id.tv_subject_score, type = View.OnClickListener.class)
    private void onClickScore(View v) {
        ClickBtn(0);
    }

    @Event(value = R.id.tv_subject_class, type = View.OnClickListener.class)
    private void onClickClass(View v) {
        ClickBtn(1);
    }

    @Event(value = R.id.tv_subject_year, type = View.OnClickListener.class)
    private void onClickYear(View v) {
        ClickBtn(2);
    }

    /**
     * Resets all three buttons to the unchecked drawable and blue text first, then restyles only
     * the chosen one, so exactly one segment looks selected. It also sets the radar labels, then
     * requests section three for that type. For example, type 1 with isMultipleClass false gives
     * the class button the right-checked drawable, because it is the last visible segment. A type
     * other than 0 to 2 leaves all three unchecked and sends no request.
     */
    private void ClickBtn(int type) {
        tv_subject_score.setBackgroundResource(R.drawable.btn_report_subject_left_unchecked);
        tv_subject_year.setBackgroundResource(R.drawable.btn_report_subject_right_unchecked);

        tv_subject_score.setTextColor(ContextCompat.getColor(this, R.color.front_blue));
        tv_subject_year.setTextColor(ContextCompat.getColor(this, R.color.front_blue));
        tv_subject_class.setTextColor(ContextCompat.getColor(this, R.color.front_blue));

        // The unchecked shape of the class button depends on whether it is the middle or the last
        // visible segment.
        if (isMultipleClass) {
            tv_subject_class.setBackgroundResource(R.drawable.btn_report_subject_center_unchecked);
        } else {
            tv_subject_class.setBackgroundResource(R.drawable.btn_report_subject_right_unchecked);
        }

        switch (type) {
            case 0:
                tv_subject_score.setBackgroundResource(R.drawable.btn_report_subject_left_checked);
                tv_subject_score.setTextColor(ContextCompat.getColor(this, R.color.front_white));
                // Placeholder until the getReportSubject response replaces it with the label plus
                // the percentage; if the request fails, this text stays.
                tv_subject_radar_part.setText("同分数段");
                tv_subject_radar_average.setText("同分数段平均分");
                getReportSubject("section");
                break;
            case 1:
                if (isMultipleClass) {
                    tv_subject_class.setBackgroundResource(R.drawable.btn_report_subject_center_checked);
                } else {
                    tv_subject_class.setBackgroundResource(R.drawable.btn_report_subject_right_checked);
                }
                tv_subject_class.setTextColor(ContextCompat.getColor(this, R.color.front_white));
                tv_subject_radar_part.setText("班级");
                tv_subject_radar_average.setText("班级平均分");
                getReportSubject("class");
                break;
            case 2:
                tv_subject_year.setBackgroundResource(R.drawable.btn_report_subject_right_checked);
                tv_subject_year.setTextColor(ContextCompat.getColor(this, R.color.front_white));
                tv_subject_radar_part.setText("年级");
                tv_subject_radar_average.setText("年级平均分");
                getReportSubject("grade");
                break;
        }
    }

    /**
     * Prepares the views before any data arrives. It sets the empty-state text on every chart,
     * attaches the subject adapter to the tab strip, and applies the blue/gray text transition and
     * the blue underline bar. It also registers the tab select listener that drives section two.
     */
    private void showUI() {
        // Charts keep showing this text until a set method gives them data; getReport skips
        // drawing when a list is empty, so an empty section keeps this message.
        mBarChartScoreMine.setNoDataText("暂无数据");
        mLineChartStudentNum.setNoDataText("暂无数据");
        mRadarChart.setNoDataText("暂无数据");
        mBarChartScoreAverage.setNoDataText("暂无数据");
        mBarChartPartial.setNoDataText("暂无数据");

        mSubjectIndicatorPagerAdapter = new SubjectIndicatorPagerAdapter();
        siv_report_subject.setAdapter(mSubjectIndicatorPagerAdapter);

        int selectColor = ContextCompat.getColor(this, R.color.front_blue);
        int unSelectColor = ContextCompat.getColor(this, R.color.front_gray);
        siv_report_subject.setOnTransitionListener(new OnTransitionTextListener().setColor(selectColor, unSelectColor));

        ColorBar colorBar = new ColorBar(this, ContextCompat.getColor(this, R.color.front_blue), 4);
        siv_report_subject.setScrollBar(colorBar);

        // select is an index into mSubjectList, valid because the adapter's count is that list's
        // size. A missing subject_id raises JSONException, which is logged, and no ranking request
        // is made.
        siv_report_subject.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
            @Override
            public void onItemSelected(View selectItemView, int select, int preSelect) {
                try {
                    getReportRank(mSubjectList.get(select).getString("subject_id"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Loads the whole report and fills all three sections in order. The inherited dialog is shown
     * here and dismissed in onFinish. Every field is read with getString/getInt/getJSONObject, so
     * a missing key throws JSONException and stops filling at that point. Views and charts filled
     * before it keep their new values; the rest keep their old ones.
     */
    private void getReport() {
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Parents_Report.ExamReport");
        // StudentId and ReportId come from goUI's extras; the same two values are sent by
        // getReportSubject and getReportRank.
        map.put("student_number", getIntent().getStringExtra("StudentId"));
        map.put("exam_id", getIntent().getStringExtra("ReportId"));

        NetUtils.post(this, BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject result = new JSONObject(object.toString());
                    JSONObject info = result.getJSONObject("info");

                    // statistic_obj 0 means several classes are compared, which enables the grade
                    // option. Either way the class button is styled as checked, matching the
                    // initial section three, which is labelled with the class prefix below.
                    isMultipleClass = info.getInt("statistic_obj") == 0;  // 是否为多班级的展示
                    if (isMultipleClass) {
                        lin_report_rank_subject_year.setVisibility(View.VISIBLE);
                        tv_subject_year.setVisibility(View.VISIBLE);
                        tv_subject_class.setBackgroundResource(R.drawable.btn_report_subject_center_checked);
                    } else {
                        lin_report_rank_subject_year.setVisibility(View.GONE);
                        tv_subject_year.setVisibility(View.GONE);
                        tv_subject_class.setBackgroundResource(R.drawable.btn_report_subject_right_checked);
                    }
                    tv_subject_class.setTextColor(ContextCompat.getColor(ReportShowActivity.this, R.color.front_white));

                    tv_bar_title.setText(info.getString("unit_name"));  //第一部分标题
                    tv_report_title.setText(info.getString("title"));   //报告标题
                    tv_report_content_bottom.setText(info.getString("class"));  //    报告正文
                    tv_report_content_top.setText(info.getString("class"));

                    //第一部分信息
                    JSONObject examRank = info.getJSONObject("examRank");
                    JSONObject statistics = examRank.getJSONObject("statistics");
                    tv_report_score_mine.setText(statistics.getString("myScoreTotal"));   //我的总分
                    tv_report_score_highest_class.setText(statistics.getString("classHighestScore")); //班级最高分
                    tv_report_rank_highest_class.setText(statistics.getString("classRank"));   //班级排名
                    tv_report_score_avg_class.setText(statistics.getString("classAvg"));    //班级平均分
                    // The key view gets the numeric difference from the first-placed score, and
                    // the value view gets the unit.
                    tv_report_score_diff_first_key.setText(statistics.getString("scoreDiffFirst"));   // 与第一名分差
                    tv_report_score_diff_first_value.setText("分");
                    tv_report_score_diff_first_content.setText(statistics.getString("scoreDiffFirstText"));
                    tv_report_score_diff_last_key.setText(statistics.getString("scoreDiffBefore")); // 与上次分差
                    tv_report_score_diff_last_value.setText("分");
                    tv_report_score_diff_last_content.setText("本次与上次成绩对比");

                    // scoreDiffBeforeAsc picks the trend style. -1 gives green text and the down
                    // icon, 0 gives gray text and no icon, and 1 gives red text and the up icon.
                    // Any other value leaves the colors and icon as the layout defines them.
                    switch (statistics.getInt("scoreDiffBeforeAsc")) {
                        case -1:
                            tv_report_score_diff_last_key.setTextColor(ContextCompat.getColor(ReportShowActivity.this, R.color.front_green));
                            tv_report_score_diff_last_value.setTextColor(ContextCompat.getColor(ReportShowActivity.this, R.color.front_green));
                            img_report_score_diff_last_arrow.setVisibility(View.VISIBLE);
                            img_report_score_diff_last_arrow.setImageResource(R.drawable.icon_parent_analysis_exam_down);
                            break;
                        case 0:
                            tv_report_score_diff_last_key.setTextColor(ContextCompat.getColor(ReportShowActivity.this, R.color.front_gray));
                            tv_report_score_diff_last_value.setTextColor(ContextCompat.getColor(ReportShowActivity.this, R.color.front_gray));
                            img_report_score_diff_last_arrow.setVisibility(View.GONE);
                            break;
                        case 1:
                            tv_report_score_diff_last_key.setTextColor(ContextCompat.getColor(ReportShowActivity.this, R.color.front_red));
                            tv_report_score_diff_last_value.setTextColor(ContextCompat.getColor(ReportShowActivity.this, R.color.front_red));
                            img_report_score_diff_last_arrow.setVisibility(View.VISIBLE);
                            img_report_score_diff_last_arrow.setImageResource(R.drawable.icon_parent_analysis_exam_up);
                            break;
                    }
                    tv_report_score_remark.setText(examRank.getString("notice"));    //第一部分评价语

                    //第一部分总分展示
                    JSONArray chartSubject = examRank.getJSONArray("chartSubject");
                    for (int i = 0; i < chartSubject.length(); i++) {
                        mMineList.add(chartSubject.getJSONObject(i));
                    }
                    if (mMineList.size() != 0) {
                        setMineChartBar();
                    }

                    //第二部分-标题
                    JSONObject analyseRank = info.getJSONObject("analyseRank");
                    tv_report_rank_remark.setText(analyseRank.getString("title"));

                    //第二部分-左右索引科目信息
                    JSONArray subject_list = analyseRank.getJSONArray("subject_list");
                    for (int i = 0; i < subject_list.length(); i++) {
                        mSubjectList.add(subject_list.getJSONObject(i));
                    }
                    mSubjectIndicatorPagerAdapter.notifyDataSetChanged();

                    //第二部分-排名信息
                    //第一个数据是默认的第一科排名
                    tv_report_rank_subject_score.setText(analyseRank.getString("my_score"));    // 成绩
                    tv_report_rank_subject_class.setText(analyseRank.getString("class_ranking"));   // 班级排名
                    tv_report_rank_subject_year.setText(analyseRank.getString("grade_ranking"));    //年级排名
                    JSONArray chart_ranking = analyseRank.getJSONArray("chart_ranking");
                    for (int i = 0; i < chart_ranking.length(); i++) {
                        mStudentNumList.add(chart_ranking.getJSONObject(i));
                    }
                    if (mStudentNumList.size() != 0) {
                        setStudentNumLineChart();
                    }

                    //第三部分
                    JSONObject analyseSuject = info.getJSONObject("analyseSuject");
                    // Section three initially shows class-level data, so it uses the class prefix,
                    // e.g. subject_beat_averag "80" gives "班级:80%".
                    tv_subject_radar_part.setText("班级:" + analyseSuject.getString("subject_beat_averag") + "%");  //设置第一个所在部分
                    tv_report_subject_remark.setText(analyseSuject.getString("title")); //第三部分-标题
                    //第三部分-分科目信息
                    JSONArray subject_beat_list = analyseSuject.getJSONArray("subject_beat_list");
                    // Clearing first keeps the radar data from being appended to anything already
                    // in the list.
                    mRadarList.clear();
                    for (int i = 0; i < subject_beat_list.length(); i++) {
                        mRadarList.add(subject_beat_list.getJSONObject(i));
                    }
                    if (mRadarList.size() != 0) {
                        setSubjectRadarChart();
                    }

                    //第三部分-平均分
                    JSONArray average_score_list = analyseSuject.getJSONArray("average_score_list");
                    for (int i = 0; i < average_score_list.length(); i++) {
                        mAverageList.add(average_score_list.getJSONObject(i));
                    }
                    if (mAverageList.size() != 0) {
                        setAverageChartBar();
                    }

                    //第三部分-薄弱科目
                    JSONArray partial_subject_list = analyseSuject.getJSONArray("partial_subject_list");
                    for (int i = 0; i < partial_subject_list.length(); i++) {
                        mPartialList.add(partial_subject_list.getJSONObject(i));
                    }
                    if (mPartialList.size() != 0) {
                        setPartialBarChart();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                Toast.makeText(x.app(), e, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reloads only section three for one comparison scope. mSubject is the select_type sent and
     * must be "section", "class" or "grade" for the percentage label to be set. It is final so the
     * callback can read it. The response replaces the radar, average and partial lists. All three
     * charts are redrawn without the non-empty checks that getReport applies.
     */
    private void getReportSubject(final String mSubject) {
        dialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Parents_Report.ExamReportSuject");
        map.put("student_number", getIntent().getStringExtra("StudentId"));
        map.put("exam_id", getIntent().getStringExtra("ReportId"));
        map.put("select_type", mSubject);
        NetUtils.post(this, BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject result = new JSONObject(object.toString());
                    JSONObject info = result.getJSONObject("info");

                    //第三部分
                    if (mSubject.equals("section")) {
                        tv_subject_radar_part.setText("同分数段:" + info.getString("subject_beat_averag") + "%");  //设置第一个所在部分
                    } else if (mSubject.equals("class")) {
                        tv_subject_radar_part.setText("班级:" + info.getString("subject_beat_averag") + "%");  //设置第一个所在部分
                    } else if (mSubject.equals("grade")) {
                        tv_subject_radar_part.setText("年级:" + info.getString("subject_beat_averag") + "%");  //设置第一个所在部分
                    }
                    tv_report_subject_remark.setText(info.getString("title")); //第三部分-标题


                    //第三部分-分科目信息
                    JSONArray subject_beat_list = info.getJSONArray("subject_beat_list");
                    // Each list is cleared before refilling so data from the previously selected
                    // scope does not pile up behind the new entries.
                    mRadarList.clear();
                    for (int i = 0; i < subject_beat_list.length(); i++) {
                        mRadarList.add(subject_beat_list.getJSONObject(i));
                    }
                    setSubjectRadarChart();

                    //第三部分-平均分
                    JSONArray average_score_list = info.getJSONArray("average_score_list");
                    mAverageList.clear();
                    for (int i = 0; i < average_score_list.length(); i++) {
                        mAverageList.add(average_score_list.getJSONObject(i));
                    }
                    setAverageChartBar();

                    //第三部分-薄弱科目
                    mPartialList.clear();
                    JSONArray partial_subject_list = info.getJSONArray("partial_subject_list");
                    for (int i = 0; i < partial_subject_list.length(); i++) {
                        mPartialList.add(partial_subject_list.getJSONObject(i));
                    }
                    setPartialBarChart();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                Toast.makeText(x.app(), e, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Reloads only section two for one subject. It updates the score, class rank and grade rank
     * texts, then replaces mStudentNumList and redraws the line chart. The grade-rank text is set
     * even when its row is hidden for a single-class report.
     */
    private void getReportRank(String subject_id) {
        dialog.show();
        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Parents_Report.ExamReportRanking");
        map.put("student_number", getIntent().getStringExtra("StudentId"));
        map.put("exam_id", getIntent().getStringExtra("ReportId"));
        map.put("subject_id", subject_id);
        NetUtils.post(this, BaseApplication.Parent_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject result = new JSONObject(object.toString());
                    JSONObject info = result.getJSONObject("info");

                    //第二部分-排名信息
                    tv_report_rank_subject_score.setText(info.getString("my_score"));    // 成绩
                    tv_report_rank_subject_class.setText(info.getString("class_ranking"));   // 班级排名
                    tv_report_rank_subject_year.setText(info.getString("grade_ranking"));    //年级排名
                    JSONArray chart_ranking = info.getJSONArray("chart_ranking");
                    // Clearing keeps the previous subject's rank ranges out of the new chart.
                    mStudentNumList.clear();
                    for (int i = 0; i < chart_ranking.length(); i++) {
                        mStudentNumList.add(chart_ranking.getJSONObject(i));
                    }
                    setStudentNumLineChart();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String e) {
                Toast.makeText(x.app(), e, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Builds a grouped bar chart with one x slot per subject at 0..n-1 and two series. Series 0 is
     * the student's score, colored per bar by score_level A, B, C or D, with any other level
     * falling back to the same color as the average series. Series 1 is the class average in a
     * single color. Labels are subject_name in the same order. getLong drops any fractional part,
     * so a score of 87.5 is plotted as 87.
     */
    private void setMineChartBar() {
        BarChartMine mBarChartMine = new BarChartMine(mBarChartScoreMine, this);
        ArrayList<Float> xValues = new ArrayList<>();
        for (int i = 0; i < mMineList.size(); i++) {
            xValues.add((float) i);
        }

        List<List<Float>> yValues = new ArrayList<>();
        List<List<Integer>> colors = new ArrayList<>();
        for (int j = 0; j < 2; j++) {
            List<Float> y = new ArrayList<>();
            List<Integer> color = new ArrayList<>();
            for (int i = 0; i < mMineList.size(); i++) {
                JSONObject data = mMineList.get(i);
                switch (j) {
                    case 0:     // 我的分数，颜色按分数等级
                        try {
                            y.add((float) data.getLong("score"));
                            if (data.getString("score_level").equals("A")) {
                                color.add(Color.parseColor("#f48283"));
                            } else if (data.getString("score_level").equals("B")) {
                                color.add(Color.parseColor("#e5a4f0"));
                            } else if (data.getString("score_level").equals("C")) {
                                color.add(Color.parseColor("#f6b17e"));
                            } else if (data.getString("score_level").equals("D")) {
                                color.add(Color.parseColor("#93b68c"));
                            } else {
                                color.add(Color.parseColor("#4da9fc"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:     // 班级平均分
                        try {
                            y.add((float) data.getLong("class_avg"));
                            color.add(Color.parseColor("#4da9fc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            yValues.add(y);
            colors.add(color);
        }

        List<String> mEntryLabels = new ArrayList<>();
        mEntryLabels.add("我的分数");
        mEntryLabels.add("平均分");

        List<String> mlabels = new ArrayList<>();
        for (int i = 0; i < mMineList.size(); i++) {
            JSONObject data = mMineList.get(i);
            try {
                mlabels.add(data.getString("subject_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mBarChartMine.showBarChart(xValues, yValues, mEntryLabels, mlabels, colors);
        mBarChartMine.setXAxis(mMineList.size(), 0, mMineList.size());

        // 设置间距
        float ratio = (float) mlabels.size() / (float) 7;
        mBarChartScoreMine.resetZoom();
        mBarChartScoreMine.zoom(ratio, 1, 0, 0);
    }

    /**
     * Same layout as setMineChartBar, but series 0 is average_score in one color and series 1 is
     * student_score in another. There is no level-based coloring, and both values are truncated to
     * whole numbers by getLong.
     */
    private void setAverageChartBar() {
        BarChartAverage mBarChartAverageChart = new BarChartAverage(mBarChartScoreAverage, this);
        ArrayList<Float> xValues = new ArrayList<>();
        for (int i = 0; i < mAverageList.size(); i++) {
            xValues.add((float) i);
        }

        List<List<Float>> yValues = new ArrayList<>();
        List<List<Integer>> colors = new ArrayList<>();
        for (int j = 0; j < 2; j++) {
            List<Float> y = new ArrayList<>();
            List<Integer> color = new ArrayList<>();

            for (int i = 0; i < mAverageList.size(); i++) {
                JSONObject data = mAverageList.get(i);
                switch (j) {
                    case 0:     // 平均分
                        try {
                            y.add((float) data.getLong("average_score"));   //平均分
                            color.add(Color.parseColor("#f48283"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:     // 我的分数
                        try {
                            y.add((float) data.getLong("student_score"));   // 我的分数
                            color.add(Color.parseColor("#4da9fc"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }

            yValues.add(y);
            colors.add(color);
        }

        List<String> mEntryLabels = new ArrayList<>();
        mEntryLabels.add("平均分");
        mEntryLabels.add("我的分数");


        List<String> mlabels = new ArrayList<>();
        for (int i = 0; i < mAverageList.size(); i++) {
            JSONObject data = mAverageList.get(i);
            try {
                mlabels.add(data.getString("subject_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mBarChartAverageChart.showBarChart(xValues, yValues, mEntryLabels, mlabels, colors);
        mBarChartAverageChart.setXAxis(mAverageList.size(), 0, mAverageList.size());

        // 设置间距
        float ratio = (float) mlabels.size() / (float) 7;
        mBarChartScoreAverage.fitScreen();
        mBarChartScoreAverage.moveViewToX(0f);
        mBarChartScoreAverage.zoom(ratio, 1, 0, 0);
    }


    /**
     * Turns each rank-range row into a class count, a grade count and an x label joined as
     * begin-end. For example, begin 1 and end 10 give "1-10". A row missing any key stops adding
     * fields for that row, and the exception is logged.
     */
    private void setStudentNumLineChart() {
        ArrayList<Integer> mClassList = new ArrayList<>();
        ArrayList<Integer> mYearList = new ArrayList<>();
        ArrayList<String> mRankList = new ArrayList<>();

        for (int i = 0; i < mStudentNumList.size(); i++) {
            try {
                mClassList.add(mStudentNumList.get(i).getInt("class_num"));
                mYearList.add(mStudentNumList.get(i).getInt("grade_num"));
                mRankList.add(mStudentNumList.get(i).getString("begin") + "-" + mStudentNumList.get(i).getString("end"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        LineChartStudentNum mStudentNumChart = new LineChartStudentNum(mLineChartStudentNum, this);
        mStudentNumChart.showLineChart(mClassList, mYearList, mRankList);
        mStudentNumChart.setXAxis(mStudentNumList.size(), 0, mStudentNumList.size());

        // 设置间距
        float ratio = (float) mStudentNumList.size() / (float) 5;
        mLineChartStudentNum.fitScreen();
        mLineChartStudentNum.moveViewToX(0f);
        mLineChartStudentNum.zoom(ratio, 1, 0, 0);
    }

    /**
     * Reads the average and student beat values as ints with the subject names, index-aligned, and
     * hands all three lists to the radar helper in one call.
     */
    private void setSubjectRadarChart() {
        ArrayList<Integer> AverageList = new ArrayList<>();
        ArrayList<Integer> StudentList = new ArrayList<>();
        ArrayList<String> SubjectNameList = new ArrayList<>();
        for (int i = 0; i < mRadarList.size(); i++) {
            try {
                AverageList.add(mRadarList.get(i).getInt("averag_beat"));
                StudentList.add(mRadarList.get(i).getInt("student_beat"));
                SubjectNameList.add(mRadarList.get(i).getString("subject_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        RadarChartSubject mChartSubject = new RadarChartSubject(mRadarChart, this);
        mChartSubject.showRadarChart(AverageList, StudentList, SubjectNameList);
    }

    /**
     * Uses one series with x slots 0..n-1. Each y value is parsed from the "value" string, and x
     * labels come from subject_name. The two bar colors are passed straight to showBarChart.
     */
    private void setPartialBarChart() {
        BarChartPartial mBarChartPartialChart = new BarChartPartial(mBarChartPartial, this);
        ArrayList<Float> xValues = new ArrayList<>();
        ArrayList<Float> yValues = new ArrayList<>();
        ArrayList<String> mLabelsX = new ArrayList<>();
        for (int i = 0; i < mPartialList.size(); i++) {
            xValues.add((float) i);
            try {
                yValues.add(Float.parseFloat(mPartialList.get(i).getString("value")));
                mLabelsX.add(mPartialList.get(i).getString("subject_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        List<Integer> colors = new ArrayList<>();
        colors.add(Color.parseColor("#f6b17e"));
        colors.add(Color.parseColor("#f48283"));

        List<String> mEntryLabels = new ArrayList<>();
        mEntryLabels.add("平均分");
        mEntryLabels.add("我的分数");

        mBarChartPartialChart.showBarChart(xValues, yValues, "", mLabelsX, Color.parseColor("#f6b17e"), Color.parseColor("#f48283"));
    }

    /**
     * Feeds the tab strip from mSubjectList, producing one centered text tab per subject in list
     * order.
     */
    private class SubjectIndicatorPagerAdapter extends Indicator.IndicatorAdapter {
        @Override
        public int getCount() {
            return mSubjectList.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled view is reused; otherwise a tab view is inflated. The layout's root must
            // be a TextView, because the cast below fails on anything else.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_parent_analysis_attendance_xml, parent, false);
            }
            TextView textView = (TextView) convertView;


            // Padding, gravity, a fixed 50dp width and 14sp text are applied on every bind, so a
            // recycled view always ends up with the same look.
            textView.setPadding(0, 0, 0, 0);
            textView.setGravity(Gravity.CENTER);
            textView.setWidth(DisplayUtil.dpToPx(getApplicationContext(), 50));
            textView.setTextSize(14);

            try {
                textView.setText(mSubjectList.get(position).getString("subject_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }


    /**
     * @param context
     * @param StudentId 学生ID
     * @param ReportId 报告ID
     */
    public static void goUI(Context context, String StudentId, String ReportId) {
        // The extra keys must stay "StudentId" and "ReportId", because all three request methods
        // read exactly these names through getIntent.
        Intent mIntent = new Intent(context, ReportShowActivity.class);
        mIntent.putExtra("StudentId", StudentId);
        mIntent.putExtra("ReportId", ReportId);
        context.startActivity(mIntent);
    }
}
