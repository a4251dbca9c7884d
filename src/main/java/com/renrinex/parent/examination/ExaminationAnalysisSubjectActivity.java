/*
 * Shows one student's per-subject exam analysis, compared against a chosen group. The screen reads
 * the exam id and student number from the intent extras and then selects the class tab, which
 * starts the first load. Each of the three tab buttons restyles the tabs, sets placeholder labels
 * and posts a signed request whose select_type is "section", "class" or "grade". The response
 * callback refills three shared JSON lists. Each list feeds one chart: a radar of beat rates, a
 * two-series bar chart of average against student score, and a single-series bar chart read from
 * the partial list.
 */
package com.renrinex.parent.examination;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IRadarDataSet;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.report.view.BarChartPartial;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_examination_analysis_subject)
public class ExaminationAnalysisSubjectActivity extends BaseActivity {

    private String TAG = ExaminationAnalysisSubjectActivity.class.getName();
    /**
     * Read on every request for "_User_Type", which picks the teacher or parent endpoint, and, for
     * parents, for "_Student_Id".
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_subject_score)
    private AppCompatTextView tv_subject_score;
    @ViewInject(R.id.tv_subject_class)
    private AppCompatTextView tv_subject_class;
    @ViewInject(R.id.tv_subject_year)
    private AppCompatTextView tv_subject_year;

    @ViewInject(R.id.tv_subject_radar_single)
    private AppCompatTextView tv_subject_radar_single;
    @ViewInject(R.id.tv_subject_radar_score)
    private AppCompatTextView tv_subject_radar_score;
    @ViewInject(R.id.tv_subject_radar_part)
    private AppCompatTextView tv_subject_radar_part;
    @ViewInject(R.id.tv_subject_radar_average)
    private AppCompatTextView tv_subject_radar_average;

    @ViewInject(R.id.mRadarChart)
    private RadarChart mRadarChart;

    @ViewInject(R.id.mBarChart)
    private BarChart mBarChart;

    @ViewInject(R.id.mBarChartPartial)
    private BarChart mBarChartPartial;

    /**
     * One object per subject from "subject_beat_list", read by SetRadarData and also, lazily, by
     * the radar axis label formatter each time the chart draws.
     */
    private ArrayList<JSONObject> mRadarList = new ArrayList<JSONObject>();

    /**
     * One object per subject from "average_score_list", feeding the average/student bar chart in
     * SetAverageChartBar.
     */
    private ArrayList<JSONObject> mAverageList = new ArrayList<JSONObject>();

    /**
     * One object per subject from "partial_subject_list", feeding mBarChartPartial in
     * SetBarChartPartial.
     */
    private ArrayList<JSONObject> mPartialList = new ArrayList<JSONObject>();

    private String mExamId = "";
    /**
     * Sent as student_number only when the stored user type is "teacher"; parents send their
     * stored "_Student_Id" instead.
     */
    private String mStudentNum = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();

        // Tab 1 is the class comparison, so the screen opens with the class tab highlighted and a
        // "class" request already in flight.
        ClickBtn(1);
    }

    /**
     * Builds the request for the given selection, with the endpoint and service name chosen by
     * user type, and posts it asynchronously. Every tab click calls this, so several requests can
     * be outstanding at once, and whichever response arrives last decides what the charts show.
     */
    private void GetSubjectAnalysis(final String mCheckSubject) {
        RequestParams params = null;
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            params = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
            params.addQueryStringParameter("service", "Exam_IndexTeacher.GetAverageInfo");
            params.addQueryStringParameter("student_number", mStudentNum);
        }else  {
            params = ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
            params.addQueryStringParameter("service", "Exam_Index.GetAverageInfo");
            params.addQueryStringParameter("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        params.addQueryStringParameter("exam_id", mExamId);
        params.addQueryStringParameter("select_type", mCheckSubject);
        // The signature is computed over the parameters added so far, so it has to be added last;
        // a parameter added after this line would not be covered by it.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));
        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject s) {
                Log.d(TAG, s.toString());
                AnalysisData(s);
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                throwable.printStackTrace();
            }

            @Override
            public void onCancelled(CancelledException e) {
                e.printStackTrace();
            }

            @Override
            public void onFinished() {

            }

            // Two levels of status are checked: the envelope "ret" must be 200 and then
            // "data.code" must be 0. Otherwise the matching "msg" is shown as a toast and nothing
            // is redrawn.
            private void AnalysisData(JSONObject s) {
                try {
                    int mRet = s.getInt("ret");
                    if (mRet != 200) {
                        Toast.makeText(ExaminationAnalysisSubjectActivity.this, s.getString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        JSONObject mData = s.getJSONObject("data");
                        int mCode = mData.getInt("code");
                        if (mCode == 0) {
                            JSONObject mInfo = mData.getJSONObject("info");
                            // The label is prefixed to match the selection; for example "class"
                            // with subject_beat_averag "85" gives "班级:85%". Any other selection
                            // value leaves the placeholder text set by ClickBtn.
                            if (mCheckSubject.equals("section")) {
                                tv_subject_radar_part.setText("同分数段:" + mInfo.getString("subject_beat_averag") + "%");
                            } else if (mCheckSubject.equals("class")) {
                                tv_subject_radar_part.setText("班级:" + mInfo.getString("subject_beat_averag") + "%");
                            } else if (mCheckSubject.equals("grade")) {
                                tv_subject_radar_part.setText("年级:" + mInfo.getString("subject_beat_averag") + "%");
                            }

                            JSONArray mSubject_beat_list = mInfo.getJSONArray("subject_beat_list");
                            // Cleared before refilling so that subjects from an earlier response,
                            // possibly for another selection, do not linger in the list.
                            mRadarList.clear();
                            for (int i = 0; i <mSubject_beat_list.length(); i++) {
                                JSONObject mObject = mSubject_beat_list.getJSONObject(i);
                                mRadarList.add(mObject);
                            }
                            // Configuration runs before the data is set, and on every response, so
                            // the 1400 ms radar animation replays on each load.
                            ShowRadarChart();
                            SetRadarData();


                            // The three arrays are processed in order. A JSONException, such as a
                            // missing key, jumps to the catch, so charts already redrawn keep the
                            // new data while the later ones keep the old data.
                            JSONArray mAverage_score_list = mInfo.getJSONArray("average_score_list");
                            mAverageList.clear();
                            for (int i = 0; i < mAverage_score_list.length(); i++) {
                                JSONObject mObject = mAverage_score_list.getJSONObject(i);
                                mAverageList.add(mObject);
                            }
                            SetAverageChartBar();

                            JSONArray mPartial_subject_list = mInfo.getJSONArray("partial_subject_list");
                            mPartialList.clear();
                            for (int i = 0; i < mPartial_subject_list.length(); i++) {
                                JSONObject mObject = mPartial_subject_list.getJSONObject(i);
                                mPartialList.add(mObject);
                            }
                            SetBarChartPartial();

                        } else {
                            Toast.makeText(ExaminationAnalysisSubjectActivity.this, mData.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Missing "ExamId" or "StudentNum" extras fall back to "". The no-data texts shown here are
     * what each chart displays until its first data set arrives.
     */
    private void ShowView() {
        Bundle mBundle = this.getIntent().getExtras();
        mExamId = mBundle.getString("ExamId", "");
        mStudentNum = mBundle.getString("StudentNum", "");
        
        tv_bar_title.setText("学科分析报告");

        tv_subject_radar_single.setText("单科击败率");
        tv_subject_radar_score.setText("我的分数");

        mRadarChart.setNoDataText("没有数据");

        mBarChart.setNoDataText("没有数据");

        mBarChartPartial.setNoDataText("没有数据");

    }

    /**
     * Draws one bar per entry of mPartialList. The x positions are the indices 0..n-1, the heights
     * are the "value" strings parsed as floats, and the labels are the subject names.
     */
    private void SetBarChartPartial() {
        BarChartPartial mBarChartManager = new BarChartPartial(mBarChartPartial, this);

        ArrayList<Float> xValues = new ArrayList<>();
        for (int i = 0; i < mPartialList.size(); i++) {
            xValues.add((float) i);
        }

        List<Float> yValues = new ArrayList<>();
        for (int i = 0; i < mPartialList.size(); i++) {
            JSONObject mObject = mPartialList.get(i);

            try {
                // "value" arrives as a string; for example "12.5" becomes 12.5f.
                yValues.add(Float.parseFloat(mObject.getString("value")));
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        List<Integer> colors = new ArrayList<Integer>();
        colors.add(ContextCompat.getColor(this, R.color.chart_bar_unchecked));
        colors.add(ContextCompat.getColor(this, R.color.chart_bar_checked));

        List<String> names = new ArrayList<String>();
        names.add("平均分");
        names.add("我的分数");

        List<String> mName = new ArrayList<>();
        for (int i = 0; i < mPartialList.size(); i++) {
            JSONObject mObject = mPartialList.get(i);
            try {
                mName.add(mObject.getString("subject_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // The manager gets, in this order, the positions, the values, an empty series label, the
        // subject names and then the checked and unchecked colours.
        mBarChartManager.showBarChart(xValues, yValues, "", mName,
                ContextCompat.getColor(this, R.color.chart_bar_checked), ContextCompat.getColor(this, R.color.chart_bar_unchecked));

    }

    /**
     * Builds two series over the same x positions: series 0 holds each subject's average score and
     * series 1 holds the student's score. Each series is paired by index with the names "平均分" and
     * "我的分数" and with the colours list.
     */
    private void SetAverageChartBar() {
        BarChartPartial mBarChartManager = new BarChartPartial(mBarChart, this);

        ArrayList<Float> xValues = new ArrayList<>();
        for (int i = 0; i < mAverageList.size(); i++) {
            xValues.add((float) i);
        }

        List<List<Float>> yValues = new ArrayList<>();
        // k picks the series, so the outer loop runs exactly twice and each inner pass reads one
        // field from every subject.
        for (int k = 0; k < 2; k++) {
            List<Float> value = new ArrayList<>();
            for (int i = 0; i < mAverageList.size(); i++) {
                JSONObject mObject = mAverageList.get(i);

                switch (k) {
                    case 0:
                        try {
                            // getLong drops any fraction, so an average of 85.5 is drawn as 85.0.
                            value.add((float) mObject.getLong("average_score"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case 1:
                        try {
                            value.add((float) mObject.getLong("student_score"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
            }
            yValues.add(value);
        }

        List<Integer> colors = new ArrayList<Integer>();
        colors.add(ContextCompat.getColor(this, R.color.chart_bar_unchecked));
        colors.add(ContextCompat.getColor(this, R.color.chart_bar_checked));

        List<String> names = new ArrayList<String>();
        names.add("平均分");
        names.add("我的分数");

        List<String> mName = new ArrayList<String>();
        for (int i = 0; i < mAverageList.size(); i++) {
            JSONObject mObject = mAverageList.get(i);
            try {
                mName.add(mObject.getString("subject_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mBarChartManager.showBarChart(xValues, yValues, names, mName, colors);
        // The subject count is passed along with 0, after showBarChart has already set the data.
        mBarChartManager.setXAxis(mAverageList.size(), 0, mAverageList.size());
    }

    /**
     * Styles the radar. The y axis is fixed to 0–100 with its labels hidden, so both beat-rate
     * series, which are percentages, share one scale, and a value of 50 reaches halfway out on the
     * web.
     */
    private void ShowRadarChart() {
        mRadarChart.setBackgroundColor(ContextCompat.getColor(this, R.color.front_white));
        mRadarChart.getDescription().setEnabled(false);

        mRadarChart.setWebLineWidth(1f);
        mRadarChart.setWebColor(Color.LTGRAY);
        mRadarChart.setWebLineWidthInner(1f);
        mRadarChart.setWebColorInner(Color.LTGRAY);
        mRadarChart.setWebAlpha(100);

        mRadarChart.animateXY(
                1400, 1400,
                Easing.EasingOption.EaseInOutQuad,
                Easing.EasingOption.EaseInOutQuad);

        XAxis xAxis = mRadarChart.getXAxis();
        xAxis.setTextSize(10f);
        xAxis.setYOffset(0f);
        xAxis.setXOffset(0f);
        xAxis.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                // The axis passes each spoke's index as a float. With 5 subjects, indices 0–4 give
                // that subject's name, while 5 or above gives "". A failed lookup also gives "".
                if (value >= mRadarList.size()) {
                    return "";
                }
                try {
                    JSONObject mObject = mRadarList.get((int) value);
                    return mObject.getString("subject_name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return "";
            }
        });

        xAxis.setTextColor(ContextCompat.getColor(this, R.color.front_black));

        YAxis yAxis = mRadarChart.getYAxis();
        yAxis.setLabelCount(5, false);
        yAxis.setTextSize(10f);
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(100f);
        yAxis.setDrawLabels(false);

        Legend l = mRadarChart.getLegend();
        l.setEnabled(false);
    }

    /**
     * Builds two radar series from mRadarList, one entry per subject in list order. Series 1 holds
     * "averag_beat", the group's beat rate, and series 2 holds "student_beat", the student's own
     * rate. Both values arrive as strings and are parsed to floats.
     */
    private void SetRadarData() {

        ArrayList<RadarEntry> entries1 = new ArrayList<>();
        ArrayList<RadarEntry> entries2 = new ArrayList<>();
        for (int i = 0; i < mRadarList.size(); i++) {
            float val1;
            float val2;
            JSONObject mObject = mRadarList.get(i);
            try {
                val1 = Float.valueOf(mObject.getString("averag_beat"));
                entries1.add(new RadarEntry(val1));

                val2 = Float.valueOf(mObject.getString("student_beat"));
                entries2.add(new RadarEntry(val2));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        RadarDataSet set1 = new RadarDataSet(entries1, "同分数段");
        set1.setColor(ContextCompat.getColor(this, R.color.chart_bar_unchecked));
        set1.setFillColor(ContextCompat.getColor(this, R.color.chart_bar_unchecked_transparent));
        set1.setDrawFilled(true);
        set1.setLineWidth(2f);
        set1.setDrawHighlightCircleEnabled(true);
        set1.setDrawHighlightIndicators(false);
        set1.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // Labels show the entry's value with a percent sign; for example 72.5 becomes
                // "72.5%".
                return entry.getY() + "%";
            }
        });

        RadarDataSet set2 = new RadarDataSet(entries2, "单科击败率");
        set2.setColor(ContextCompat.getColor(this, R.color.chart_bar_checked));
        set2.setFillColor(ContextCompat.getColor(this, R.color.chart_bar_checked_transparent));
        set2.setDrawFilled(true);
        set2.setLineWidth(2f);
        set2.setDrawHighlightCircleEnabled(true);
        set2.setDrawHighlightIndicators(false);
        set2.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return entry.getY() + "%";
            }
        });

        List<IRadarDataSet> sets = new ArrayList<>();
        sets.add(set1);
        sets.add(set2);

        RadarData data = new RadarData(sets);
        data.setValueTextSize(8f);
        // Turning values off at the data level affects every set, so set2 has to be turned back on
        // afterwards. The result is that only the student's beat rates are labelled on the chart.
        data.setDrawValues(false);
        set2.setDrawValues(true);
        // This colour applies to every set's value text, though only set2 draws its values.
        data.setValueTextColor(ContextCompat.getColor(this, R.color.front_black));
        mRadarChart.setData(data);
        // Forces a redraw with the new data, which also applies the axis formatter to the
        // refreshed mRadarList.
        mRadarChart.invalidate();
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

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
     * Resets all three tabs to the unchecked background and orange text, then marks only the
     * chosen tab: 0 for score band, 1 for class and 2 for grade. It also sets placeholder radar
     * labels and requests that selection. Any other tag leaves every tab unchecked and sends no
     * request.
     */
    private void ClickBtn(int mTag) {
        tv_subject_score.setBackgroundResource(R.drawable.btn_examination_subject_left_unchecked);
        tv_subject_class.setBackgroundResource(R.drawable.btn_examination_subject_center_unchecked);
        tv_subject_year.setBackgroundResource(R.drawable.btn_examination_subject_right_unchecked);

        tv_subject_score.setTextColor(ContextCompat.getColor(this, R.color.front_orange));
        tv_subject_class.setTextColor(ContextCompat.getColor(this, R.color.front_orange));
        tv_subject_year.setTextColor(ContextCompat.getColor(this, R.color.front_orange));

        switch (mTag) {
            case 0:
                tv_subject_score.setBackgroundResource(R.drawable.btn_examination_subject_left_checked);
                tv_subject_score.setTextColor(ContextCompat.getColor(this, R.color.front_white));
                // Placeholder only; a successful response overwrites this with the prefixed
                // beat-rate percentage.
                tv_subject_radar_part.setText("同分数段");
                tv_subject_radar_average.setText("同分数段平均分");
                GetSubjectAnalysis("section");
                break;
            case 1:
                tv_subject_class.setBackgroundResource(R.drawable.btn_examination_subject_center_checked);
                tv_subject_class.setTextColor(ContextCompat.getColor(this, R.color.front_white));
                tv_subject_radar_part.setText("班级");
                tv_subject_radar_average.setText("班级平均分");
                GetSubjectAnalysis("class");
                break;
            case 2:
                tv_subject_year.setBackgroundResource(R.drawable.btn_examination_subject_right_checked);
                tv_subject_year.setTextColor(ContextCompat.getColor(this, R.color.front_white));
                tv_subject_radar_part.setText("年级");
                tv_subject_radar_average.setText("年级平均分");
                GetSubjectAnalysis("grade");
                break;
        }
    }
}
