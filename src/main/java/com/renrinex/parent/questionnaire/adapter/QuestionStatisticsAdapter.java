/*
 * Renders questionnaire statistics rows in a RecyclerView, choosing one of three layouts by each
 * StatisticsHolder's statistics type: a title, a pie chart or a column chart. getItemViewType
 * feeds onCreateViewHolder, which inflates the layout and builds the holder, and onBindViewHolder
 * switches on the same type. Only pie rows receive data: the pie holder styles its PieChart once
 * when created, and every bind calls SetPieChartData to load a fixed two-slice data set and
 * redraw.
 */
package com.renrinex.parent.questionnaire.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.renrinex.parent.R;
import com.renrinex.parent.questionnaire.holder.StatisticsHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 问卷试题统计
 */

public class QuestionStatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<StatisticsHolder> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * View-type codes: getStatisticsType has to return 0, 1 or 2 to match a layout in
     * onCreateViewHolder.
     */
    private final int StatisticsTitle = 0, StatisticsTypePie = 1, StatisticsTypeColumn = 2;

    public QuestionStatisticsAdapter(ArrayList<StatisticsHolder> list, Context mContext) {
        mList = list;
        this.mContext = mContext;
    }

    /**
     * Inflates with attachToRoot false so RecyclerView attaches the row while the parent's layout
     * params still apply.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case StatisticsTitle:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_statistics_title, parent, false);
                return new StatisticsTitleHolder(v);
            case StatisticsTypePie:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_statistics_pie, parent, false);
                return new StatisticsPieHolder(v);
            case StatisticsTypeColumn:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_statistics_column, parent, false);
                return new StatisticsColumnHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final StatisticsHolder mHolder = mList.get(holder.getAdapterPosition());
        int type = holder.getItemViewType();
        switch (type) {
            case StatisticsTitle:
                final StatisticsTitleHolder mStatisticsTitleHolder = (StatisticsTitleHolder) holder;
                break;
            case StatisticsTypePie:
                final StatisticsPieHolder mStatisticsPieHolder = (StatisticsPieHolder) holder;
                // Data is loaded on every bind because the chart view can be recycled from another
                // row; styling stays in the holder constructor so it runs once per chart view.
                SetPieChartData(mStatisticsPieHolder.pChart);
                break;
            case StatisticsTypeColumn:
                final StatisticsColumnHolder mStatisticsColumnHolder = (StatisticsColumnHolder) holder;
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Read straight from the item; both onCreateViewHolder and onBindViewHolder branch on this
        // value.
        return mList.get(position).getStatisticsType();
    }

    private class StatisticsTitleHolder extends RecyclerView.ViewHolder {
        public StatisticsTitleHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    private class StatisticsPieHolder extends RecyclerView.ViewHolder{
        /**
         * Filled by the inject call in the constructor, which must run before any setup below
         * touches the chart.
         */
        @ViewInject(R.id.pChart)
        private PieChart pChart;
        public StatisticsPieHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
            // Adds 20 on the left and right so the value labels, drawn outside the slices by
            // SetPieChartData, have room.
            pChart.setExtraOffsets(20, 0.f, 20, 0.f);
            // Entries are passed as raw values; the percent sign comes from the PercentFormatter
            // set in SetPieChartData, and because the two entries add up to 100 the raw numbers
            // already read as shares.
            pChart.setUsePercentValues(false);// 不使用百分比显示
            pChart.setDrawCenterText(false);// 不绘制中间文字
            // The center hole stays, but a transparent circle radius of 0 removes the translucent
            // ring drawn around it.
            pChart.setDrawHoleEnabled(true);
            pChart.setRotationEnabled(true);// 能否拖动
            pChart.setTransparentCircleRadius(0f);
            pChart.setRotationAngle(0); // 初始旋转角度
            pChart.setRotationEnabled(true);// 可以手动旋转
            pChart.getDescription().setEnabled(false);//不显示说明
            pChart.getLegend().setEnabled(false);//不显示标注
            pChart.animateX(1500);// 数据显示动画
        }
    }

    private class StatisticsColumnHolder extends RecyclerView.ViewHolder{
        public StatisticsColumnHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position,int option);
    }

    /**
     * Builds a fixed two-slice data set, independent of the row's item, and pushes it into the
     * given chart; mContext is needed here for the gray color lookups.
     */
    private void SetPieChartData(PieChart pChart){
        List<String> playerName = new ArrayList<>();
        playerName.add("是");
        playerName.add("否");
        List<PieEntry> ptr = new ArrayList<PieEntry>();
        // Two equal entries of 50 give two half-circle slices, and with the PercentFormatter each
        // label reads as 50 with a percent sign.
        ptr.add(new PieEntry(50.000f,playerName.get(0)));
        ptr.add(new PieEntry(50.000f,playerName.get(1)));
        // The label names the data set for the legend, which the holder turns off, so it is not
        // drawn.
        PieDataSet pds = new PieDataSet(ptr,"颜色指示");
        pds.setSliceSpace(0.0f);//设置个饼状图之间的距离
        pds.setSelectionShift(3);//点击选中的扇区偏移量
        List<Integer> colors = new ArrayList<>();
        // Colors go to slices in entry order: the first color to the first entry, the second to
        // the second.
        colors.add(Color.parseColor("#5eaaea"));
        colors.add(Color.parseColor("#3ad9ea"));
        pds.setColors(colors);
        // 饼图文字从圆心到指示线的距离
        pds.setValueLinePart1OffsetPercentage(80.f);
        // 饼图内容指示线线长
        pds.setValueLinePart1Length(0.2f);
        // 饼图内容指示线曲线长
        pds.setValueLinePart2Length(.4f);
        // 饼图内容颜色
        pds.setValueTextColor(ContextCompat.getColor(mContext,R.color.front_gray));
        // 饼图内容指示线颜色
        pds.setValueLineColor(ContextCompat.getColor(mContext,R.color.front_gray));
        // 设置饼图内容在圆内或者圆外
        pds.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);
        // Text size, color and typeface set on PieData apply to every data set it holds, so the
        // gray set on pds above is applied again here.
        PieData pd = new PieData(pds);
        pd.setValueFormatter(new PercentFormatter());
        pd.setValueTextSize(14);
        pd.setValueTextColor(ContextCompat.getColor(mContext,R.color.front_gray));
        pd.setValueTypeface(Typeface.DEFAULT);
        pChart.setData(pd);
        // Clears any slice left highlighted from an earlier bind of this recycled chart, then
        // invalidate forces a redraw with the new data.
        pChart.highlightValues(null);
        pChart.invalidate();
    }
}
