/*
 * Draws a pie chart of reader counts for a chosen month and lets a slice tap open a detail screen.
 * onCreate sets the title and empty-chart text, writes the current month into the month label and
 * requests data with that label as select_month. The response sets the center total and replaces
 * the shared mChartPie list with the returned items. ShowPieChart then restyles the chart, and
 * SetPieChartData builds the slices, colors and tap listener from that list. Choosing another
 * month in the picker rewrites the label and repeats the request.
 */
package com.renrinex.parent.student.development;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_development_read_grade)
public class DevelopmentReadGradeActivity extends BaseActivity {

    private String TAG = DevelopmentReadGradeActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.tv_development_month)
    private AppCompatTextView tv_development_month;

    @ViewInject(R.id.pChart)
    private PieChart pChart;

    /**
     * Raw item objects from the last response; each becomes both a slice and that slice's attached
     * data, read back on tap.
     */
    private ArrayList<JSONObject> mChartPie = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: the month label must be filled before GetReadPie reads it as
        // select_month.
        ShowView();
        ShowNowDate();
        GetReadPie();
    }

    private void ShowView() {
        tv_bar_title.setText("学生阅读量");
        // Shown by the chart while it holds no data, such as before the first response arrives.
        pChart.setNoDataText("暂无数据");
    }

    // 点击事件-返回按钮
    @SuppressWarnings("unused")
    @Event(value = R.id.img_back, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    // 点击事件-日期选择
    @SuppressWarnings("unused")
    @Event(value = R.id.lin_development_month, type = View.OnClickListener.class)
    private void onClickMonth(View v) {
        ShowTimePickerView();
    }

    // 后台请求阅读量饼图数据
    private void GetReadPie(){
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Information_DevelopStatistics.GetDevelopArticlesGradeReader");
        params.put("select_month",tv_development_month.getText().toString());
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    JSONObject info = jsonObject.getJSONObject("info");

                    // The total appears in the chart center above a second-line label; with allsum
                    // 0 the center reads 0 over the same label.
                    int allSum = info.getInt("allsum");
                    if (allSum != 0){
                        pChart.setCenterText(String.valueOf(allSum) + "\n总人数");
                    }else {
                        pChart.setCenterText(String.valueOf(0) + "\n总人数");
                    }

                    JSONArray items = info.getJSONArray("items");
                    // Items are copied in response order, and that order sets both slice order and
                    // the color index each slice gets.
                    mChartPie.clear();
                    for (int i = 0; i < items.length() ; i++) {
                        mChartPie.add(items.getJSONObject(i));
                    }

                    ShowPieChart();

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

            }
        });
    }

    // 日期年月选择器
    private void ShowTimePickerView() {
        // Only the year and month columns of the picker are enabled by the setType flags.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
                // Same yyyy-MM form as ShowNowDate, then the chart is reloaded for the picked
                // month.
                tv_development_month.setText(sdf.format(date));

                GetReadPie();

            }
        }).setType(new boolean[]{true, true, false, false, false, false})
                .setTitleText("选择要跳转的年月")
                .setDividerColor(ContextCompat.getColor(this,R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this,R.color.front_black)) //设置选中项文字颜色
                .setContentTextSize(20).build();
        pvTime.show();
    }

    private void ShowNowDate() {
        Calendar now = Calendar.getInstance();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM");
        tv_development_month.setText(sdf.format(now.getTime()));
    }

    // 绘制饼图
    private void ShowPieChart(){
        // Clearing drops the previous month's data before style and new data are applied, so
        // repeated loads do not stack data.
        pChart.clear();
        pChart.notifyDataSetChanged();
        pChart.setExtraOffsets(0, 0, 0, 0);
        pChart.setUsePercentValues(false);
        pChart.setDrawCenterText(true);
        pChart.setCenterTextSize(16f);
        pChart.setCenterTextColor(ContextCompat.getColor(this,R.color.front_black));
        // The hole leaves room for the center total text.
        pChart.setDrawHoleEnabled(true);
        pChart.setRotationEnabled(true);
        // A radius of 0 removes the translucent ring around the hole.
        pChart.setTransparentCircleRadius(0.0f);
        pChart.setRotationAngle(0);
        pChart.setRotationEnabled(true);
        pChart.getDescription().setEnabled(false);
        // Slice labels are hidden; names appear only in the bottom legend, which is fed by the
        // PieEntry labels.
        pChart.setDrawEntryLabels(false);
        Legend legend1 = pChart.getLegend();
        legend1.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);
        legend1.setVerticalAlignment(Legend.LegendVerticalAlignment.BOTTOM);
        legend1.setOrientation(Legend.LegendOrientation.HORIZONTAL);
        legend1.setDrawInside(false);
        legend1.setDirection(Legend.LegendDirection.LEFT_TO_RIGHT);
        legend1.setForm(Legend.LegendForm.SQUARE);
        legend1.setTextSize(14f);
        legend1.setEnabled(true);

        // Animates the drawing along the x axis over 1500 ms.
        pChart.animateX(1500);

        SetPieChartData();
    }

    //饼图 设置数据
    private void SetPieChartData() {

        // The listener is set again on every load; it turns the JSON object attached to the tapped
        // entry back into text and parses it.
        pChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, Highlight h) {
                try {
                    JSONObject jsonObject = new JSONObject(e.getData().toString());
                    // Slices whose id is the string "0" open nothing. Others open the detail
                    // screen with Title, Id, Date and Type extras; Type is fixed to grade and Date
                    // is taken from the month label.
                    if (!jsonObject.getString("id").equals("0")){
                        Bundle extra = new Bundle();
                        extra.putString("Title",jsonObject.getString("name"));
                        extra.putString("Id",jsonObject.getString("id"));
                        extra.putString("Date",tv_development_month.getText().toString());
                        extra.putString("Type","grade");
                        startActivity(new Intent(DevelopmentReadGradeActivity.this,DevelopmentReadGradeDetailsActivity.class).putExtras(extra));
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }

            @Override
            public void onNothingSelected() {

            }
        });

        ArrayList<PieEntry> yValues = new ArrayList<>();
        for (int i = 0; i < mChartPie.size(); i++) {
            try {
                // The slice value is the item's sum_readers_user_num and its label is the name.
                // The whole item is attached as entry data for the tap handler. An item missing a
                // field is skipped after printing.
                yValues.add(new PieEntry(mChartPie.get(i).getLong("sum_readers_user_num"),mChartPie.get(i).getString("name"),mChartPie.get(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        PieDataSet dataSet = new PieDataSet(yValues, "");

        dataSet.setSliceSpace(0f);
        // A highlighted slice is pushed outward by 3 dp.
        dataSet.setSelectionShift(3f);

        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < mChartPie.size(); i++) {
            try {
                // Id 0 slices are always gray. Others take a palette by list size: with more than
                // four items, index i uses PieColor[i % 12], so the item at index 13 uses entry 1.
                // With four or fewer items, PieColorLittle[i] is used directly.
                if (mChartPie.get(i).getInt("id") != 0){
                    if (mChartPie.size() > 4){
                        colors.add(Color.parseColor(BaseApplication.PieColor[i % 12]));
                    }else {
                        colors.add(Color.parseColor(BaseApplication.PieColorLittle[i]));
                    }
                }else {
                    colors.add(Color.parseColor("#dfdfdf"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        dataSet.setColors(colors);

        dataSet.setDrawValues(false);

        dataSet.setValueLinePart1OffsetPercentage(80.f);
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setValueTextColor(ContextCompat.getColor(this,R.color.front_gray));
        dataSet.setValueLineColor(ContextCompat.getColor(this,R.color.front_gray));
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        //设置折点

        PieData data = new PieData(dataSet);
        // Values are truncated to whole numbers and suffixed with 人, so 12.0 shows as 12人.
        data.setValueFormatter(new IValueFormatter() {
            @Override
            public String getFormattedValue(float value, Entry entry, int dataSetIndex, ViewPortHandler viewPortHandler) {
                return (int)value + "人";
            }
        });
        data.setValueTextSize(14f);
        data.setValueTextColor(ContextCompat.getColor(this,R.color.front_gray));
        data.setValueTypeface(Typeface.DEFAULT);
        pChart.setData(data);

        // Passing null clears any highlight, so no slice appears selected after a reload.
        pChart.highlightValues(null);

        // Forces a redraw with the new data and styling.
        pChart.invalidate();
    }
}
