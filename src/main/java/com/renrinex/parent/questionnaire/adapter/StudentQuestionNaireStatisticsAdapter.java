/*
 * Renders questionnaire answer statistics in a RecyclerView, one row per
 * StudentQuestionNaireStatisticsHolder, whose getStatisticsType value picks the row kind: 1 for a
 * pie chart and 2 for a stack of progress-bar lines. Each item's getJsonData array holds objects
 * with "answer" and "rate". Single-choice rows pass that array to SetPieChartData, which builds
 * slices, gives them cycled colours and styles labels outside the pie. Multi-choice rows inflate
 * one line per object into a LinearLayout that is cleared on each bind. Both kinds number their
 * title from the row position plus one.
 */
package com.renrinex.parent.questionnaire.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.renrinex.parent.R;
import com.renrinex.parent.questionnaire.holder.StudentQuestionNaireStatisticsHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StudentQuestionNaireStatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These codes must equal the values getStatisticsType returns, because getItemViewType passes
     * that value through unchanged.
     */
    private final int StatisticsTypeSingle = 1;//单选
    private final int StatisticsTypeMulti = 2;//多选


    /**
     * Six colour strings; SetPieChartData gives slice i the colour at i % 6, so a seventh answer
     * reuses the first colour.
     */
    private String[] COLOR = {"#61ABE7", "#45DAE8", "#77E284", "#B7EF70", "#FDC874", "#F7906E",};

    /**
     * The constructor swaps in the caller's own list, so this initial empty list is replaced.
     */
    private ArrayList<StudentQuestionNaireStatisticsHolder> mList = new ArrayList<>();
    private Context mContext;

    public StudentQuestionNaireStatisticsAdapter(ArrayList<StudentQuestionNaireStatisticsHolder> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case StatisticsTypeSingle:
                View single = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_statistics_single, parent, false);
                return new StatisticsPieHolder(single);
            case StatisticsTypeMulti:
                View multi = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_question_statistics_multi, parent, false);
                return new StatisticsColumnHolder(multi);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StudentQuestionNaireStatisticsHolder mStudentQuestionNaireStatisticsHolder = mList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case StatisticsTypeSingle:
                StatisticsPieHolder mStatisticsPieHolder = (StatisticsPieHolder) holder;
                // The title is the one-based position, a dot and the name, e.g. position 0 with
                // name "A" gives "1.A".
                mStatisticsPieHolder.tv_questionnaire_title.setText((mStatisticsPieHolder.getAdapterPosition() + 1) + "." + mStudentQuestionNaireStatisticsHolder.getStatisticsName());
                SetPieChartData(mStatisticsPieHolder.pChart, mStudentQuestionNaireStatisticsHolder.getJsonData());
                break;
            case StatisticsTypeMulti:
                StatisticsColumnHolder mStatisticsColumnHolder = (StatisticsColumnHolder) holder;
                mStatisticsColumnHolder.tv_questionnaire_title.setText((mStatisticsColumnHolder.getAdapterPosition() + 1) + "." + mStudentQuestionNaireStatisticsHolder.getStatisticsName());

                JSONArray jsonData = mStudentQuestionNaireStatisticsHolder.getJsonData();
                // 复用的条目先清掉上次添加的行
                mStatisticsColumnHolder.lin_questionnaire_value.removeAllViews();
                // Each line is inflated with the container as parent but not attached, so it gets
                // that container's layout params and is then added explicitly; a malformed object
                // is logged and skipped while the others still show.
                for (int i = 0; i <jsonData.length(); i++) {
                    try {
                        JSONObject json = jsonData.getJSONObject(i);
                        View colView = LayoutInflater.from(mContext).inflate(R.layout.item_question_statistics_column, mStatisticsColumnHolder.lin_questionnaire_value, false);
                        ProgressBar progress = (ProgressBar) colView.findViewById(R.id.progress);
                        // "rate" is read as an int for the bar and as a string for the label, e.g.
                        // 35 fills the bar to 35 and shows "35%".
                        progress.setProgress(json.getInt("rate"));
                        AppCompatTextView tv_student_questionnaire_value = (AppCompatTextView) colView.findViewById(R.id.tv_student_questionnaire_value);
                        tv_student_questionnaire_value.setText(json.getString("answer"));
                        AppCompatTextView tv_student_questionnaire_percent = (AppCompatTextView) colView.findViewById(R.id.tv_student_questionnaire_percent);
                        tv_student_questionnaire_percent.setText(json.getString("rate") + "%");
                        mStatisticsColumnHolder.lin_questionnaire_value.addView(colView);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The statistics type is returned as-is, so it also serves as the view type.
        return mList.get(position).getStatisticsType();
    }

    /**
     * 饼形统计，每项数据：
     * {
     * "answer": ...,//回答的内容
     * "rate": ...//占比
     * }
     */
    private class StatisticsPieHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.pChart)
        private PieChart pChart;
        @ViewInject(R.id.tv_questionnaire_title)
        private AppCompatTextView tv_questionnaire_title;

        /**
         * The chart is configured once, when the holder is created, so a rebind of a reused holder
         * only has to replace the data.
         */
        public StatisticsPieHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);

            //设置间距等
            pChart.setExtraOffsets(20, 0, 20, 0);
            // Slices keep the raw "rate" numbers; the PercentFormatter set in SetPieChartData only
            // adds a percent sign to them.
            pChart.setUsePercentValues(false);
            pChart.setDrawCenterText(false);
            pChart.setDrawHoleEnabled(true);
            pChart.setRotationEnabled(true);
            pChart.setTransparentCircleRadius(0);
            pChart.setRotationAngle(0);
            pChart.setRotationEnabled(true);
            pChart.getDescription().setEnabled(false);
            pChart.getLegend().setEnabled(false);
            pChart.animateX(1500);
        }
    }

    /**
     * 回答的内容
     */
    private class StatisticsColumnHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_questionnaire_title)
        private AppCompatTextView tv_questionnaire_title;
        @ViewInject(R.id.lin_questionnaire_value)
        private LinearLayout lin_questionnaire_value;

        public StatisticsColumnHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * 配置PieChart饼形统计表
     */
    private void SetPieChartData(PieChart pChart, JSONArray jsonData) {
        // Each slice takes "rate" as its value (read as a long, then passed to PieEntry), "answer"
        // as its label and the whole JSONObject as attached data; an object that fails to parse is
        // logged and gets no slice.
        ArrayList<PieEntry> entries = new ArrayList<>();
        for (int i = 0; i < jsonData.length(); i++) {
            try {
                entries.add(new PieEntry(jsonData.getJSONObject(i).getLong("rate"), jsonData.getJSONObject(i).getString("answer"), jsonData.getJSONObject(i)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        PieDataSet dataSet = new PieDataSet(entries, "颜色指示");
        //设置每个块状块距离 块状块之间的间隔
        dataSet.setSliceSpace(0);
        //当条块点亮的时候的间距
        dataSet.setSelectionShift(3);
        // The colour list is sized by the array length, not by the number of slices built, and
        // colours are matched to slices by index.
        ArrayList<Integer> colors = new ArrayList<>();
        for (int i = 0; i < jsonData.length(); i++) {
            colors.add(Color.parseColor(COLOR[i % 6]));
        }
        dataSet.setColors(colors);
        // 引线的长度
        dataSet.setValueLinePart1OffsetPercentage(80f);
        // These are the lengths of the two segments of the line joining a slice to its outside
        // label; the label needs this line because OUTSIDE_SLICE places it off the slice.
        dataSet.setValueLinePart1Length(0.2f);
        dataSet.setValueLinePart2Length(0.4f);
        dataSet.setValueTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
        dataSet.setValueLineColor(ContextCompat.getColor(mContext, R.color.front_gray));
        // 数值显示在块外
        dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

        // The chart holds this single data set, so text settings made on the PieData apply to
        // every slice label.
        PieData data = new PieData(dataSet);
        //设置数值显示类型
        data.setValueFormatter(new PercentFormatter());
        data.setValueTextSize(14f);
        data.setValueTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
        data.setValueTypeface(Typeface.DEFAULT);
        // 为饼状图设置数据
        pChart.setData(data);
        // 取消原本的选中
        pChart.highlightValues(null);
        // 刷新
        pChart.invalidate();
    }

    /**
     * Item的点击事件接口
     */
    public interface OnItemClickListener {
        void onClick(int position, int whichChild);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
