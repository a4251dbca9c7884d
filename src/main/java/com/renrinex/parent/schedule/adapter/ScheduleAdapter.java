/*
 * Renders schedule rows, one per JSON object in a list owned by the caller, each as a time range
 * plus seven day cells. Every holder has its views filled by xUtils annotation injection in its
 * constructor. onBindViewHolder then reads string fields from the object at the holder's adapter
 * position and writes them into those views. A click listener can also be stored through
 * setOnItemClickListener.
 */
package com.renrinex.parent.schedule.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ScheduleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor, so the adapter reflects the caller's edits
     * once it is notified.
     */
    private ArrayList<JSONObject> mScheduleList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public ScheduleAdapter(ArrayList<JSONObject> mScheduleList, Context mContext) {
        this.mContext = mContext;
        this.mScheduleList = mScheduleList;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_schedule, parent, false);
        return new ScheduleHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ScheduleHolder scheduleHolder = (ScheduleHolder) holder;
        // Reads the row by getAdapterPosition rather than by the position argument; the two agree
        // during a normal bind.
        JSONObject object = mScheduleList.get(scheduleHolder.getAdapterPosition());
        try {
            // The time column joins begin_time and end_time with a hyphen, e.g. "08:00" and
            // "08:45" give "08:00-08:45".
            scheduleHolder.tv_schedule_time_week.setText(object.getString("begin_time") + "-" + object.getString("end_time"));
            // A day value may hold several parts separated by '|', and only the first part is
            // shown. With limit -1, "Math|Room 2" shows "Math", a value without '|' shows in full,
            // and an empty string shows empty.
            scheduleHolder.tv_schedule_monday.setText(object.getString("monday").split("\\|", -1)[0]);
            scheduleHolder.tv_schedule_tuesday.setText(object.getString("tuesday").split("\\|", -1)[0]);
            scheduleHolder.tv_schedule_wednesday.setText(object.getString("wednesday").split("\\|", -1)[0]);
            scheduleHolder.tv_schedule_thursday.setText(object.getString("thursday").split("\\|", -1)[0]);
            scheduleHolder.tv_schedule_friday.setText(object.getString("friday").split("\\|", -1)[0]);
            scheduleHolder.tv_schedule_saturday.setText(object.getString("saturday").split("\\|", -1)[0]);
            scheduleHolder.tv_schedule_sunday.setText(object.getString("sunday").split("\\|", -1)[0]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // The row count follows the shared list's current size.
        return mScheduleList.size();
    }

    private class ScheduleHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_schedule_time_week)
        private AppCompatTextView tv_schedule_time_week;
        @ViewInject(R.id.tv_schedule_monday)
        private AppCompatTextView tv_schedule_monday;
        @ViewInject(R.id.tv_schedule_tuesday)
        private AppCompatTextView tv_schedule_tuesday;
        @ViewInject(R.id.tv_schedule_wednesday)
        private AppCompatTextView tv_schedule_wednesday;
        @ViewInject(R.id.tv_schedule_thursday)
        private AppCompatTextView tv_schedule_thursday;
        @ViewInject(R.id.tv_schedule_friday)
        private AppCompatTextView tv_schedule_friday;
        @ViewInject(R.id.tv_schedule_saturday)
        private AppCompatTextView tv_schedule_saturday;
        @ViewInject(R.id.tv_schedule_sunday)
        private AppCompatTextView tv_schedule_sunday;

        public ScheduleHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from itemView; without this call they stay null and
            // binding would throw.
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
