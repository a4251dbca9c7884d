/*
 * Shows a list of attendance records, held as JSON objects, in a RecyclerView with one row per
 * object. Each row inflates item_attendance_student, and its holder uses xUtils view injection to
 * find the two text views. onBindViewHolder fills those views from the leave_type and begin_time
 * fields. Row clicks pass the holder's current adapter position to the optional listener set
 * through setOnItemClickListener.
 */
package com.renrinex.parent.attendance.adapter;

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

public class AttendanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<JSONObject> mAttendanceList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Keeps the caller's list by reference, so later changes to it appear after a notify call. The
     * list must be non-null because getItemCount calls size on it.
     */
    public AttendanceAdapter(ArrayList<JSONObject> data, Context mContext) {
        this.mContext = mContext;
        this.mAttendanceList = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_student, parent, false);
        return new AttendanceHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AttendanceHolder attendanceHolder = (AttendanceHolder) holder;
        JSONObject data = mAttendanceList.get(attendanceHolder.getAdapterPosition());
        // getString throws when a key is missing. The title is set before the time, so a missing
        // begin_time still leaves the title shown, and the error is only printed.
        try {
            attendanceHolder.tv_attendance_title.setText(data.getString("leave_type"));
            attendanceHolder.tv_attendance_time.setText(data.getString("begin_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mAttendanceList.size();
    }
    public interface OnItemClickListener {
        void onClick(int position);
    }
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener){
        this.mOnItemClickListener = mOnItemClickListener;
    }

    private class AttendanceHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_attendance_title)
        private AppCompatTextView tv_attendance_title;
        @ViewInject(R.id.tv_attendance_time)
        private AppCompatTextView tv_attendance_time;
        public AttendanceHolder(View itemView) {
            super(itemView);
            // Injection must run before any bind, because onBindViewHolder dereferences both
            // injected fields.
            org.xutils.x.view().inject(this,itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mOnItemClickListener != null) {
                        mOnItemClickListener.onClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
