/*
 * Shows attendance types as tappable text rows. Each row is backed by a JSONObject with a boolean
 * "check" and a string "name". Binding colors a row's text and background by its check flag and
 * reports taps to the listener by position. The adapter never changes "check" itself, so the
 * caller updates the objects and refreshes.
 */
package com.renrinex.parent.check.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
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

public class AttendanceTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this with the caller's own list, so the caller's later changes show
     * once the usual RecyclerView notify call is made.
     */
    private ArrayList<JSONObject> mAttendanceTypeList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public AttendanceTypeAdapter(ArrayList<JSONObject> list, Context context) {
        this.mContext = context;
        this.mAttendanceTypeList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_type, parent, false);
        return new AttendanceHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final AttendanceHolder mAttendanceHolder = (AttendanceHolder) holder;
        JSONObject object = mAttendanceTypeList.get(mAttendanceHolder.getAdapterPosition());
        try {
            // "check" picks the checked or unchecked pair for both text and background color. A
            // missing "check" or "name" key throws before the remaining setters run.
            mAttendanceHolder.tv_attendance_type.setTextColor(object.getBoolean("check") ? ContextCompat.getColor(mContext, R.color.front_attendance_type_checked) : ContextCompat.getColor(mContext, R.color.front_attendance_type_unchecked));
            mAttendanceHolder.tv_attendance_type.setBackgroundColor(object.getBoolean("check") ? ContextCompat.getColor(mContext, R.color.bg_attendance_type_checked) : ContextCompat.getColor(mContext, R.color.bg_attendance_type_unchecked));
            mAttendanceHolder.tv_attendance_type.setText(object.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mAttendanceHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is called without a null check, so set it before any row can be
                // tapped. The position is read at tap time and is RecyclerView.NO_POSITION (-1)
                // while the row is being removed.
                mOnItemClickListener.onClick(mAttendanceHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mAttendanceTypeList.size();
    }

    /**
     * 自定义考勤类型RecyclerView条目
     */
    private class AttendanceHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_attendance_type)
        private AppCompatTextView tv_attendance_type;

        public AttendanceHolder(View itemView) {
            super(itemView);
            // xUtils fills the @ViewInject fields from this item view, so the text view is null
            // until this line runs.
            x.view().inject(this, itemView);
        }
    }

    /**
     * 条目点击事件回调
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
