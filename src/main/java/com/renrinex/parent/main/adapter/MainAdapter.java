/*
 * Shows a child's home screen as one RecyclerView built from a mixed list of MainHolder rows. Each
 * row's getMainType code (0 to 6) picks one of seven layouts: header, task, task footer, notice,
 * chart, record title and record. getItemViewType turns the code into a view type,
 * onCreateViewHolder inflates the matching layout and binds its views by xUtils injection, and
 * onBindViewHolder fills the views from the same row. Taps either start WebActivity or
 * TaskDetailsActivity directly or go out through OnItemClickListener. Header tab changes reach
 * that listener through a Handler 500 ms later, and the chart row builds its LineChart data in
 * ChartDataLine.
 */
package com.renrinex.parent.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.IndicatorViewPager;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.shizhefei.view.indicator.transition.OnTransitionTextListener;
import com.renrinex.parent.R;
import com.renrinex.parent.main.holder.MainHolder;
import com.renrinex.parent.task.TaskDetailsActivity;
import com.renrinex.parent.utils.DisplayUtil;
import com.renrinex.parent.view.MarqueeTextView;
import com.renrinex.parent.web.WebActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * The constructor replaces this with the caller's own list object, not a copy, so the row
     * count and every bind read whatever that list holds at the time.
     */
    private List<MainHolder> mMainList = new ArrayList<>();

    /**
     * Y-axis labels indexed by grade value: index 0 is empty so the zero baseline stays
     * unlabelled, and grades 1 to 5 map to the five labels in order, e.g. a value of 3 shows
     * mGrade[3].
     */
    private final String[] mGrade = {"","极差","差","良","优","极优"};

    private FragmentManager mFragmentManager;

    /**
     * Set through setOnItemClickListener; the click handlers and the Handler call it directly, so
     * it has to be set before the user can tap a row or change a tab.
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * The view-type values equal the row codes 0 to 6, so getItemViewType maps each code to
     * itself; MainHead also serves as the Handler's message code for tab selections.
     */
    private final int MainHead = 0;
    private final int MainTask = 1;
    private final int MainTaskFoot = 2;
    private final int MainMessage = 3;
    private final int MainChart = 4;
    private final int MainRecordTitle = 5;
    private final int MainRecord = 6;

    /**
     * Built with the no-argument Handler, so it runs on the Looper of the thread that creates the
     * adapter. Messages whose what is MainHead carry arg1 = 0 and arg2 = the selected tab index,
     * and both are passed straight to onClickTask.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MainHead:
                    mOnItemClickListener.onClickTask(msg.arg1,msg.arg2);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    };

    /**
     * The context is used for color lookups, the tab ColorBar and starting activities.
     */
    public MainAdapter(List<MainHolder> list, Context context, FragmentManager FManager){
        mContext = context;
        mMainList = list;
        mFragmentManager = FManager;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView;
        RecyclerView.ViewHolder holder;
        switch (viewType) {
            case MainHead:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_head, parent, false);
                holder = new MainHeadHolder(mView);
                break;
            case MainTask:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_task, parent, false);
                MainTaskHolder mMainTaskHolder = new MainTaskHolder(mView);
                holder = mMainTaskHolder;
                break;
            case MainTaskFoot:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_task_foot, parent, false);
                MainTaskHolder mMainTaskHolderFoot = new MainTaskHolder(mView);
                holder = mMainTaskHolderFoot;
                break;
            case MainMessage:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_notice, parent, false);
                MainMessageHolder mMainMessageHolder = new MainMessageHolder(mView);
                holder = mMainMessageHolder;
                break;
            case MainChart:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_chart, parent, false);
                MainChartHolder mMainChartHolder = new MainChartHolder(mView);
                holder = mMainChartHolder;
                break;
            case MainRecordTitle:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_record_head, parent, false);
                MainRecordHeadHolder mMainRecordHeadHolder = new MainRecordHeadHolder(mView);
                holder = mMainRecordHeadHolder;
                break;
            case MainRecord:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_record, parent, false);
                MainRecordHolder mMainRecordHolder = new MainRecordHolder(mView);
                holder = mMainRecordHolder;
                break;
            // getItemViewType only ever returns 0 to 6, so this branch is never reached from this
            // adapter; it inflates the header layout as a fallback.
            default:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_head, parent, false);
                MainHeadHolder mMainHolder = new MainHeadHolder(mView);
                holder = mMainHolder;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The row is fetched by the holder's adapter position, while the layout switch below
        // recomputes the type from the position argument.
        final  MainHolder mMainHolder = mMainList.get(holder.getAdapterPosition());
        switch (getItemViewType(position)) {
            case MainHead:
                final MainHeadHolder mMainHeadHolder = (MainHeadHolder) holder;
                mMainHeadHolder.tv_main_name.setText(mMainHolder.getKidName());
                mMainHeadHolder.tv_main_grade.setText(mMainHolder.getKidGrade());

                // Selected and unselected tabs get the same size and the same TabChecked color, so
                // only the ColorBar under the current tab shows which one is selected.
                final float unSelectSize = 14;
                final float selectSize = unSelectSize * 1.0f;

                mMainHeadHolder.indicator_subject.setOnTransitionListener(new OnTransitionTextListener().setColor(ContextCompat.getColor(mContext, R.color.TabChecked), ContextCompat.getColor(mContext, R.color.TabChecked)).setSize(selectSize, unSelectSize));
                mMainHeadHolder.indicator_subject.setScrollBar(new ColorBar(mContext, ContextCompat.getColor(mContext, R.color.TabChecked), 4));

                // A new TaskSubjectAdapter is built on every bind, so a recycled header always
                // shows the tabs from the current row's task list.
                mMainHeadHolder.indicator_subject.setAdapter(new TaskSubjectAdapter(mMainHolder));
                mMainHeadHolder.indicator_subject.setOnItemSelectListener(new Indicator.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(View selectItemView, int select, int preSelect) {
                        // Each selection posts its own message 500 ms ahead and earlier ones are
                        // not removed. For example, picking the third tab sends select = 2, and
                        // half a second later the listener receives onClickTask(0, 2).
                        Message message = new Message();
                        message.what = MainHead;
                        message.arg1 = 0;
                        message.arg2 = select;
                        mHandler.sendMessageDelayed(message,500);
                    }
                });

                mMainHeadHolder.rlin_main_message.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the tap happens, not when the row was bound,
                        // so it follows any later moves of the row.
                        mOnItemClickListener.onClick(1,mMainHeadHolder.getAdapterPosition());
                    }
                });

                break;
            case MainTask:
                MainTaskHolder mMainTaskHolder = (MainTaskHolder) holder;
                // The task type title is wrapped in corner brackets before it is shown.
                mMainTaskHolder.tv_task_title.setText("「" + mMainHolder.getTaskTypeTitle() + "」");
                mMainTaskHolder.tv_task_content.setText(mMainHolder.getTaskContent());
                mMainTaskHolder.tv_task_time.setText(mMainHolder.getTaskTime());
                mMainTaskHolder.lin_task.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Rows of type "notice" open WebActivity with the row's task values passed
                        // as the "Url" extra; every other type opens TaskDetailsActivity with the
                        // task id.
                        if (mMainHolder.getTaskType().equals("notice")) {
                            mContext.startActivity(new Intent(mContext, WebActivity.class).putExtra("Url",mMainHolder.getTaskValues()));
                        } else {
                            mContext.startActivity(new Intent(mContext, TaskDetailsActivity.class).putExtra("TaskId",mMainHolder.getTaskId()));
                        }
                    }
                });
                break;
            case MainTaskFoot:
                // Bound exactly like a task row; only the inflated layout differs.
                MainTaskHolder mMainTaskFootHolder = (MainTaskHolder) holder;
                mMainTaskFootHolder.tv_task_title.setText("「" + mMainHolder.getTaskTypeTitle() + "」");
                mMainTaskFootHolder.tv_task_content.setText(mMainHolder.getTaskContent());
                mMainTaskFootHolder.tv_task_time.setText(mMainHolder.getTaskTime());
                mMainTaskFootHolder.lin_task.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mMainHolder.getTaskType().equals("notice")) {
                            mContext.startActivity(new Intent(mContext, WebActivity.class).putExtra("Url",mMainHolder.getTaskValues()));
                        } else {
                            mContext.startActivity(new Intent(mContext, TaskDetailsActivity.class).putExtra("TaskId",mMainHolder.getTaskId()));
                        }
                    }
                });
                break;
            case MainMessage:
                final MainMessageHolder mMainMessageHolder = (MainMessageHolder) holder;
                mMainMessageHolder.tv_main_notice.setText(mMainHolder.getKidMessage());
                // Turned on after the text is set, so the notice scrolls with its current content.
                mMainMessageHolder.tv_main_notice.setMarqueeEnable(true);
                mMainMessageHolder.lin_main_notice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the same type code 1 as the header's message area; the adapter
                        // position tells the two apart.
                        mOnItemClickListener.onClick(1,mMainMessageHolder.getAdapterPosition());
                    }
                });
                break;
            case MainChart:
                final MainChartHolder mMainChartHolder = (MainChartHolder) holder;
                mMainChartHolder.tv_chart_head.setText(mMainHolder.getKidName() + "的学习情况分析");


                // Each element is an object with "date", "grades", "speed_grades" and
                // "efficiency_grades", one per day in list order.
                final JSONArray mJsonChart = mMainHolder.getLevelList();

                // With no days the chart is cleared, which drops any data a recycled holder still
                // shows, and the rest of the chart setup is skipped.
                if (mJsonChart.length() == 0) {
                    mMainChartHolder.chart.clear();
                    break;
                }

                // X values are list indexes, so granularity 1 gives at most one label per day, up
                // to 10 labels, with no vertical grid lines.
                XAxis xAxis = mMainChartHolder.chart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setAxisMinimum(0f);
                xAxis.setGranularity(1f);
                xAxis.setLabelCount(10);
                xAxis.setTextSize(10f);
                xAxis.setDrawGridLines(false);
                // Turns an x index back into that day's "date" string. Indexes past the list give
                // an empty label; the helper series runs to x = 9, so with 3 days x 0 to 2 show
                // dates and x 3 to 9 stay blank. A missing "date" also leaves the label empty.
                xAxis.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        String date = "";
                        if ((int) value >= mJsonChart.length()) {
                            date = "";
                        }else {
                            try {
                                date = mJsonChart.getJSONObject((int) value).getString("date");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        return date;
                    }
                });

                // The axis starts at 0 with integer steps, so labels fall on whole grades and
                // match mGrade's indexes.
                YAxis yYAxisLeft = mMainChartHolder.chart.getAxisLeft();
                yYAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
                yYAxisLeft.setAxisMinimum(0f);
                yYAxisLeft.setGranularity(1f);

                // Truncates the tick value to an int and uses it as an mGrade index; e.g. a tick
                // at 4.0 shows mGrade[4]. The helper series keeps the axis range at 0 to 5.
                yYAxisLeft.setValueFormatter(new IAxisValueFormatter() {
                    @Override
                    public String getFormattedValue(float value, AxisBase axis) {
                        return mGrade[(int) value];
                    }
                });

                // The right axis is switched off completely, so grade names appear only on the
                // left.
                YAxis yYAxisRight = mMainChartHolder.chart.getAxisRight();
                yYAxisRight.setDrawAxisLine(false);
                yYAxisRight.setDrawGridLines(false);
                yYAxisRight.setAxisMinimum(0f);
                yYAxisRight.setEnabled(false);

                // With touch off the chart handles no gestures, so drags over it go to the
                // surrounding list.
                mMainChartHolder.chart.setTouchEnabled(false);

                mMainChartHolder.chart.getDescription().setEnabled(false);
                mMainChartHolder.chart.getLegend().setEnabled(true);

                mMainChartHolder.chart.setData(ChartDataLine(mJsonChart));

                // The two-second rise animation runs on every bind, including when a recycled
                // chart row scrolls back into view.
                mMainChartHolder.chart.animateY(2000);
                mMainChartHolder.chart.invalidate();

                mMainChartHolder.tv_task_list.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Type 0 is the code for the task-list link under the chart.
                        mOnItemClickListener.onClick(0,mMainChartHolder.getAdapterPosition());
                    }
                });
                break;
            case MainRecordTitle:
                MainRecordHeadHolder mMainRecordHeadHolder = (MainRecordHeadHolder) holder;
                // The kid's name is followed by a fixed suffix for the record section heading.
                mMainRecordHeadHolder.tv_record_head.setText(mMainHolder.getKidName() + "的行为记录");
                break;
            case MainRecord:
                MainRecordHolder mMainRecordHolder = (MainRecordHolder) holder;
                // Each record row shows one timestamp and its description.
                mMainRecordHolder.tv_record_time.setText(mMainHolder.getKidAppTime());
                mMainRecordHolder.tv_record_content.setText(mMainHolder.getKidAppDecribe());
                break;
            default:
                break;
        }

    }

    @Override
    public int getItemCount() {
        return mMainList.size();
    }

    @Override
    public int getItemViewType(int position) {
        int layoutType;
        switch (mMainList.get(position).getMainType()) {
            case 0:
                layoutType = MainHead;
                break;
            case 1:
                layoutType = MainTask;
                break;
            case 2:
                layoutType = MainTaskFoot;
                break;
            case 3:
                layoutType = MainMessage;
                break;
            case 4:
                layoutType = MainChart;
                break;
            case 5:
                layoutType = MainRecordTitle;
                break;
            case 6:
                layoutType = MainRecord;
                break;
            default:
                layoutType = 0;
                break;
        }
        return layoutType;
    }

    private class MainHeadHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.tv_main_name)
        private TextView tv_main_name;
        @ViewInject(R.id.tv_main_grade)
        private TextView tv_main_grade;
        @ViewInject(R.id.indicator_subject)
        private ScrollIndicatorView indicator_subject;
        @ViewInject(R.id.rlin_main_message)
        private RelativeLayout rlin_main_message;
        @ViewInject(R.id.viewPager)
        private ViewPager viewPager;

        private IndicatorViewPager indicatorViewPager;

        public MainHeadHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    private class MainTaskHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.tv_task_title)
        private TextView tv_task_title;
        @ViewInject(R.id.tv_task_content)
        private TextView tv_task_content;
        @ViewInject(R.id.tv_task_time)
        private TextView tv_task_time;
        @ViewInject(R.id.lin_task)
        private LinearLayout lin_task;
        public MainTaskHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    private class MainMessageHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.tv_main_notice)
        private MarqueeTextView tv_main_notice;
        @ViewInject(R.id.lin_main_notice)
        private LinearLayout lin_main_notice;
        public MainMessageHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    private class MainChartHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.tv_task_list)
        private TextView tv_task_list;
        @ViewInject(R.id.chart)
        private LineChart chart;
        @ViewInject(R.id.tv_chart_head)
        private TextView tv_chart_head;
        public MainChartHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    private class MainRecordHeadHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.tv_record_head)
        private TextView tv_record_head;
        public MainRecordHeadHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    private class MainRecordHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.tv_record_time)
        private TextView tv_record_time;
        @ViewInject(R.id.tv_record_content)
        private TextView tv_record_content;
        public MainRecordHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }

    /**
     * onClick gets type 0 from the chart's task-list link and type 1 from either message area,
     * plus the row's adapter position. onClickTask gets index 0 and the selected tab from the
     * delayed header message.
     */
    public interface OnItemClickListener {
        void onClick(int type, int position);
        void onClickTask(int index, int select);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Builds one tab per entry in the row's task list, each labelled with that entry's
     * "subject_name".
     */
    private class TaskSubjectAdapter extends Indicator.IndicatorAdapter {

        private MainHolder mainHolder;

        public TaskSubjectAdapter(MainHolder mMainHolder){
            super();
            this.mainHolder = mMainHolder;
        }

        @Override
        public int getCount() {

            // Reads the task list length on every call, so the tab count follows the array the row
            // holds now.
            return mainHolder.getTaskList().length();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses the old tab view when one is given. The root of the tab_top layout is cast to
            // TextView, so it must be one.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.tab_top, parent, false);
            }
            TextView textView = (TextView) convertView;
            // Every tab gets a fixed width of 40 dp, converted to pixels for the current display.
            textView.setWidth(DisplayUtil.dipToPix(parent.getContext(), 40));

            // If "subject_name" is missing, the exception is printed and the tab keeps whatever
            // text it had before.
            try {
                textView.setText(mainHolder.getTaskList().getJSONObject(position).getString("subject_name"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return convertView;
        }
    }

    /**
     * Set once in the constructor and used for colors, the ColorBar and starting activities.
     */
    private Context mContext;
    /**
     * Builds three series from the same array, each using the entry index as x. An entry whose
     * field is missing or not an int is skipped for that series only, so the series can differ in
     * length. For example [{grades:4, speed_grades:2, efficiency_grades:3}] gives points (0,4),
     * (0,2) and (0,3). A hidden fourth series fixes the axis ranges.
     */
    private LineData ChartDataLine(JSONArray mJsonArray) {
        ArrayList<Entry> mEntry1 = new ArrayList<Entry>();
        for (int i = 0; i < mJsonArray.length(); i++) {
            try {
                JSONObject mJson = mJsonArray.getJSONObject(i);
                mEntry1.add(new Entry(i,mJson.getInt("grades")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LineDataSet mLineDataSetGrade = new LineDataSet(mEntry1, "成绩等级");
        mLineDataSetGrade.setMode(LineDataSet.Mode.LINEAR);
        mLineDataSetGrade.setLineWidth(1f);
        mLineDataSetGrade.setColor(Color.parseColor("#12c993"));

        mLineDataSetGrade.setCircleRadius(3f);
        mLineDataSetGrade.setCircleColor(Color.parseColor("#5b9eee"));

        // Point values are not drawn, since the left axis already labels grade levels by name.
        mLineDataSetGrade.setDrawValues(false);



        // Same pattern as the grade series, reading "speed_grades".
        ArrayList<Entry> mEntry2 = new ArrayList<Entry>();
        for (int i = 0; i < mJsonArray.length(); i++) {
            try {
                JSONObject mJson = mJsonArray.getJSONObject(i);
                mEntry2.add(new Entry(i,mJson.getInt("speed_grades")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LineDataSet mLineDataSetSpeed = new LineDataSet(mEntry2, "答题速度");
        mLineDataSetSpeed.setMode(LineDataSet.Mode.LINEAR);
        mLineDataSetSpeed.setLineWidth(1f);
        mLineDataSetSpeed.setColor(Color.parseColor("#e69822"));

        mLineDataSetSpeed.setCircleRadius(3f);
        mLineDataSetSpeed.setCircleColor(Color.parseColor("#5b9eee"));

        mLineDataSetSpeed.setDrawValues(false);

        // Same pattern again, reading "efficiency_grades".
        ArrayList<Entry> mEntry3 = new ArrayList<Entry>();
        for (int i = 0; i < mJsonArray.length(); i++) {
            try {
                JSONObject mJson = mJsonArray.getJSONObject(i);
                mEntry3.add(new Entry(i,mJson.getInt("efficiency_grades")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        LineDataSet mLineDataSetEfficiency = new LineDataSet(mEntry3, "效能数据");
        mLineDataSetEfficiency.setMode(LineDataSet.Mode.LINEAR);
        mLineDataSetEfficiency.setLineWidth(1f);
        mLineDataSetEfficiency.setColor(Color.parseColor("#5eb5f9"));

        mLineDataSetEfficiency.setCircleRadius(3f);
        mLineDataSetEfficiency.setCircleColor(Color.parseColor("#5b9eee"));

        mLineDataSetEfficiency.setDrawValues(false);

        ArrayList<ILineDataSet> sets = new ArrayList<ILineDataSet>();
        sets.add(mLineDataSetGrade);
        sets.add(mLineDataSetSpeed);
        sets.add(mLineDataSetEfficiency);


        // Invisible helper line alternating between 5 and 0 so the axes always span the full grade range
        ArrayList<Entry> etest = new ArrayList<Entry>();
        // Gives ten points (0,5), (1,0), (2,5) up to (9,0), so the x axis reaches 9 even for short
        // lists, matching setLabelCount(10), and the y axis always covers 0 to 5.
        for (int i = 0; i < 10; i++) {
            switch (i % 2) {
                case 0:
                    etest.add(new Entry(i, 5));
                    break;
                case 1:
                    etest.add(new Entry(i, 0));
                    break;
                default:
                    break;
            }

        }

        // Zero width, a transparent color, and no circles or values make this series invisible,
        // but its points still count toward the axis ranges.
        LineDataSet mLineDataSetTest = new LineDataSet(etest, "");
        mLineDataSetTest.setMode(LineDataSet.Mode.LINEAR);
        mLineDataSetTest.setLineWidth(0f);
        mLineDataSetTest.setColor(Color.TRANSPARENT);
        mLineDataSetTest.setDrawValues(false);
        mLineDataSetTest.setDrawCircles(false);


        sets.add(mLineDataSetTest);
        // All four sets go into one LineData in the order added, which the chart row passes to
        // setData.
        LineData cd = new LineData(sets);
        return cd;
    }

}
