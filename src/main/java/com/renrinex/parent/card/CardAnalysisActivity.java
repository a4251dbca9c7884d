/*
 * Shows a bill analysis screen whose only content is a pie chart of four fixed slices. onCreate
 * runs the base setup first, then sets the title, then styles the chart and loads its data. The
 * title view and chart are @ViewInject fields, so they must be filled by injection before ShowView
 * and ShowPieChart touch them, which is why both calls come after super.onCreate. The back arrow
 * in the title bar is wired through the @Event annotation rather than a listener set in code.
 */
package com.renrinex.parent.card;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;

import java.util.ArrayList;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_card_analysis)
public class CardAnalysisActivity extends BaseActivity{

    private String TAG = CardAnalysisActivity.class.getName();

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.pChart)
    private PieChart pChart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        ShowPieChart();
    }

    @Event(value = {R.id.tv_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    private void ShowView() {
        tv_bar_title.setText("账单分析");
    }

    private void ShowPieChart() {

        // The 20-unit left and right margins leave room for the value labels that SetPieChartData
        // draws outside the slices at the end of connector lines.
        pChart.setExtraOffsets(20.f, 0.f, 20.f, 0.f);
        // With percent values off, the raw entry values reach the formatter, and because 15, 35,
        // 40 and 10 sum to 100 the PercentFormatter labels still read as shares, e.g. 35 shows as
        // "35.0 %".
        pChart.setUsePercentValues(false);

        pChart.setDrawCenterText(false);//是否绘制文字
        pChart.setDrawHoleEnabled(true);
        pChart.setRotationEnabled(true);
        // A radius of 0 draws no translucent ring around the centre hole.
        pChart.setTransparentCircleRadius(0);//设置圆中间空心的大小
        pChart.setRotationAngle(0);//设置PieChart图最一开始偏移的角度
        pChart.setRotationEnabled(true);//表示是否启用图表旋转功能
        pChart.getDescription().setEnabled(false);

        //不显示图例
        Legend l = pChart.getLegend();
        l.setEnabled(false);

        // The slices sweep in over 1500 ms.
        pChart.animateX(1500);

        SetPieChartData(5);
    }


    /**
     * 设置饼图的数据
     * @param nums 未使用
     */
    private void SetPieChartData(int nums){
        // Labels start at 1 because of i+1, giving "1小块" through "4小块" for the four entries below.
        ArrayList<String> mPartNames = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            mPartNames.add((i+1)+"小块");
        }
        ArrayList<PieEntry> values = new ArrayList<>();
        values.add(new PieEntry(15, mPartNames.get(0)));
        values.add(new PieEntry(35, mPartNames.get(1)));
        values.add(new PieEntry(40, mPartNames.get(2)));
        values.add(new PieEntry(10, mPartNames.get(3)));
        PieDataSet dataSet = new PieDataSet(values, "颜色指示");
        dataSet.setSliceSpace(0f);   // 设置个饼状图之间的距离
        dataSet.setSelectionShift(3f); // 设置饼状Item被选中时变化的距离
        // Colors are applied to slices in order, so the first entry gets RED and the fourth CYAN;
        // with four colors for four entries each slice gets its own color, and a fifth entry would
        // reuse the first.
        ArrayList<Integer> colors = new ArrayList<>();   //设置饼图颜色
        //饼状图的颜色
        colors.add(Color.RED);
        colors.add(Color.GREEN);
        colors.add(Color.BLUE);
        colors.add(Color.CYAN);
        dataSet.setColors(colors);
        dataSet.setValueLinePart1OffsetPercentage(80.f);//设置折线中第一段起始位置相对于PieChart中心点的偏移量占PieChart半径的比例
        // The two connector segments are sized as fractions, and together with the outside value
        // position they decide how far labels sit from the pie.
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setValueTextColor(ContextCompat.getColor(this, R.color.front_gray));//设置数值文本颜色
        dataSet.setValueLineColor(ContextCompat.getColor(this, R.color.front_gray));//设置连接线颜色
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);//数值显示在饼图外侧
        //数据设置
        PieData data = new PieData(dataSet);
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(ContextCompat.getColor(this, R.color.front_gray));
        data.setValueTypeface(Typeface.DEFAULT);    //饼状图上字体样式不变
        //装填数据
        pChart.setData(data);
        // Clears any highlighted slice so the new data starts with nothing selected.
        pChart.highlightValues(null);
        // Forces a redraw so the chart shows the data just set.
        pChart.invalidate();
    }

}
