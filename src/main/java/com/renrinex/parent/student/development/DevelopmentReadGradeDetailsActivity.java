/*
 * Shows how much reading was done for one organisation and month: a total, a list of reader counts
 * per reading type, and a pie chart of those counts. onCreate sets up the header from the
 * launching intent's extras, draws the chart once with no data, and then posts a request. The
 * request's success callback adds each returned item to mChartPie, adds a row for it to
 * lin_read_type, and redraws the chart from that list. The intent extras Title, Type, Id and Date
 * are read throughout, so whoever starts this screen must supply them. mChartPie is the only state
 * shared between the network callback and the chart-building methods.
 */
package com.renrinex.parent.student.development;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.classes.ClassesActivity;
import com.renrinex.parent.net.NetUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_development_read_grade_details)
public class DevelopmentReadGradeDetailsActivity extends BaseActivity {

    @ViewInject(R.id.pChart)
    private PieChart pChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Header setup runs first, so the no-data text and the class-analysis link's visibility
        // are set before the chart is first drawn.
        ShowView();

        // This first draw uses the still-empty mChartPie; the chart is rebuilt once the request
        // returns.
        ShowPieChart();
        GetReadAnalysis();
    }

    private String TAG = DevelopmentReadGradeDetailsActivity.class.getName();

    /**
     * 页面头部
     **/
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;//页面标题

    /**
     * 阅读量统计
     **/
    //阅读类型
    @ViewInject(R.id.lin_read_type)
    private LinearLayout lin_read_type;
    @ViewInject(R.id.tv_read_volume)
    private AppCompatTextView tv_read_volume;//总阅读量
    /**
     * Holds the server's "items" entries in response order. Each one must hold "name",
     * "sum_readers_user_num" and "id", which SetPieChartData reads by index.
     */
    private ArrayList<JSONObject> mChartPie = new ArrayList<>();

    /**
     * 班级分析
     **/
    @ViewInject(R.id.tv_read_classes_analysis)
    private AppCompatTextView tv_read_classes_analysis;//班级分析

    private void ShowView() {
        tv_bar_title.setText(getIntent().getStringExtra("Title") + "阅读量分析");
        pChart.setNoDataText("暂无数据");
        // Only a Type of "grade" shows the class-analysis link; every other value hides it.
        if (getIntent().getStringExtra("Type").equals("grade")) {
            tv_read_classes_analysis.setVisibility(View.VISIBLE);
        } else {
            tv_read_classes_analysis.setVisibility(View.GONE);
        }
    }

    @Event(type = View.OnClickListener.class, value = {R.id.img_bar_back})
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_read_classes_analysis})
    private void onClickClassesAnalysis(View view) {
        // All of this screen's extras, including Id, Date and Type, are passed on unchanged, so
        // the next screen sees the same selection.
        Bundle s = getIntent().getExtras();
        startActivity(new Intent(this, ClassesActivity.class).putExtras(s));
    }

    /**
     * 设置饼图
     **/
    private void ShowPieChart() {
        // Clearing first lets this method run again after the data arrives without keeping the old
        // chart data.
        pChart.clear();
        pChart.notifyDataSetChanged();
        pChart.setExtraOffsets(0, 0, 0, 0);
        //禁用百分比
        pChart.setUsePercentValues(false);
        pChart.setDrawCenterText(true);
        pChart.setCenterTextSize(16f);
        pChart.setCenterTextColor(ContextCompat.getColor(this, R.color.front_black));
        pChart.setDrawHoleEnabled(true);

        pChart.setRotationEnabled(true);
        pChart.setTransparentCircleRadius(0);
        //初始旋转角度
        pChart.setRotationAngle(0);
        //可以手动旋转
        pChart.setRotationEnabled(true);
        pChart.getDescription().setEnabled(false);
        pChart.setDrawEntryLabels(false);
        Legend mLegend = pChart.getLegend();  //设置比例图
        mLegend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        mLegend.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        mLegend.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        mLegend.setDrawInside(false);
        mLegend.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        mLegend.setForm(Legend.LegendForm.SQUARE);
        mLegend.setTextSize(14f);
        mLegend.setEnabled(true);
        pChart.animateX(1500);
        // The data is built last, so every styling call above is already in place when it is
        // attached.
        SetPieChartData();
    }

    /**
     * 饼状图数据
     */
    private void SetPieChartData() {
        //设置饼图
        ArrayList<PieEntry> series = new ArrayList<>();
        // Each item becomes one slice, sized by its reader count and labelled with its name, with
        // the whole JSON object kept as the entry's data. Entry labels are turned off, so the name
        // appears only in the legend. An item missing either field is skipped after its stack
        // trace is printed.
        for (int i = 0; i < mChartPie.size(); i++) {
            try {
                series.add(new PieEntry(mChartPie.get(i).getLong("sum_readers_user_num"), mChartPie.get(i).getString("name"), mChartPie.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PieDataSet pieDataSet = new PieDataSet(series, "");
        pieDataSet.setSliceSpace(0);
        //选中饼图放大范围
        pieDataSet.setSelectionShift(3f);
        //饼图扇区颜色设置
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < mChartPie.size(); i++) {
            try {
                // The colour is chosen by item index. An item with id 0 is always grey. Otherwise,
                // more than four items cycle through PieColor by i % 12 (index 13 gives 13 % 12 =
                // 1, the same colour as index 1), while four or fewer take PieColorLittle[i]
                // directly.
                if (mChartPie.get(i).getInt("id") == 0) {//区分其他 颜色
                    colors.add(Color.parseColor("#dfdfdf"));
                } else {
                    if (mChartPie.size() > 4) {
                        colors.add(Color.parseColor(BaseApplication.PieColor[i % 12]));
                    } else {
                        colors.add(Color.parseColor(BaseApplication.PieColorLittle[i]));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        pieDataSet.setColors(colors);
        //设置饼图不主动显示数据
        pieDataSet.setDrawValues(false);
        //设置显示数据的样式
        pieDataSet.setValueLinePart1OffsetPercentage(80);
        // These line and outside-slice settings only affect how values look if value drawing is
        // turned on, since setDrawValues(false) hides them here.
        pieDataSet.setValueLinePart1Length(0.2f);
        pieDataSet.setValueLinePart2Length(0.4f);
        pieDataSet.setValueTextColor(ContextCompat.getColor(this, R.color.front_gray));
        pieDataSet.setValueLineColor(ContextCompat.getColor(this, R.color.front_gray));
        pieDataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        //数据显示样式
        PieData pieData = new PieData(pieDataSet);
        pieData.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                // The count is cast to int and the unit 人 is appended, so a value of 12.0 renders
                // as "12人".
                return ((int) value) + "人";
            }
        });
        pieData.setValueTextSize(14f);
        pieData.setValueTextColor(ContextCompat.getColor(this, R.color.front_gray));
        //设置文字类型
        Typeface tfLight = Typeface.DEFAULT;
        pieData.setValueTypeface(tfLight);
        pChart.setData(pieData); //设置数据
        //清除选中高亮
        pChart.highlightValues(null);
        pChart.invalidate();
    }

    /**
     * 获取阅读分析
     */
    private void GetReadAnalysis() {
        // The parameters are the service name plus the organisation id, month and type, all taken
        // straight from the intent extras.
        HashMap<String, String> ParamsMap = new HashMap<>();
        ParamsMap.put("service", "Information_DevelopStatistics.GetDevelopArticlesReader");
        ParamsMap.put("org_id", getIntent().getStringExtra("Id"));
        ParamsMap.put("select_month", getIntent().getStringExtra("Date"));
        ParamsMap.put("select_type", getIntent().getStringExtra("Type"));
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, ParamsMap, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject InfoJson = new JSONObject(response.toString()).getJSONObject("info");
                    // The total line is the Date extra, then the label, then the server's "allsum"
                    // value as a string.
                    tv_read_volume.setText(getIntent().getStringExtra("Date") + "总阅读量:" + InfoJson.getString("allsum"));
                    JSONArray ArrayJson = InfoJson.getJSONArray("items");
                    for (int i = 0; i < ArrayJson.length(); i++) {
                        JSONObject mObject = ArrayJson.getJSONObject(i);
                        // Each item goes into mChartPie for the chart and into its own inflated
                        // row, so the list and the chart show the same entries in the same order.
                        mChartPie.add(mObject);
                        // The row is inflated without a parent; it gets default layout params when
                        // it is added to lin_read_type.
                        View mView = LayoutInflater.from(DevelopmentReadGradeDetailsActivity.this).inflate(R.layout.item_read_type, null, false);
                        AppCompatTextView tv_read_type_name = mView.findViewById(R.id.tv_read_type_name);
                        AppCompatTextView tv_read_type_volume = mView.findViewById(R.id.tv_read_type_volume);
                        tv_read_type_name.setText(mObject.getString("name"));
                        tv_read_type_volume.setText(mObject.getString("sum_readers_user_num") + "(人)");
                        lin_read_type.addView(mView);
                    }
                    // The chart is rebuilt only after every item has been added. A JSONException
                    // part-way through stops the loop and skips this redraw, but rows already
                    // added stay on screen.
                    ShowPieChart();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String message) {
                // On failure the message is shown as a short toast using the application context,
                // and the chart and list are left as they were.
                Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
            }
        });
    }

}
