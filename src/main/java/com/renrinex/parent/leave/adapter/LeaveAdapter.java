/*
 * Binds a list of leave requests, held as JSON objects, to item_leave_parent rows of a
 * RecyclerView. onCreateViewHolder inflates a row and has xUtils inject its text views into a
 * LeaveHolder. onBindViewHolder then copies four string fields into those views and picks a status
 * label, colour and action-button style from the integer "allow" field. Row taps are passed on as
 * adapter positions to the listener given through setOnItemClickListener, so that listener must be
 * set before a row can be tapped.
 */
package com.renrinex.parent.leave.adapter;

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

/**
 * 请假Adapter
 */
public class LeaveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads the
     * caller's list directly and shows changes to it only after the caller notifies the adapter.
     */
    private ArrayList<JSONObject> mLeaveList = new ArrayList<>();
    /**
     * Used only to resolve colour and drawable resources while binding the status views.
     */
    private Context mContext;

    public LeaveAdapter(ArrayList<JSONObject> mLeaveList, Context mContext) {
        this.mContext = mContext;
        this.mLeaveList = mLeaveList;
    }

    /**
     * Receives row taps; it stays null until setOnItemClickListener is called.
     */
    private OnItemClickListener mOnItemClickListener;


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false so RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_parent, parent, false);
        return new LeaveHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates LeaveHolder instances.
        final LeaveHolder mLeaveHolder = (LeaveHolder) holder;
        JSONObject object = mLeaveList.get(position);
        // getString and getInt throw JSONException when a key is missing, which leaves the try
        // block early, so the later fields and the status are not set for that row; the click
        // listener below is still attached.
        try {
            // 请假类型
            mLeaveHolder.tv_leave_type.setText(object.getString("leave_type"));
            // 请假标题
            mLeaveHolder.tv_leave_title.setText(object.getString("leave_reason"));
            // 请假人
            mLeaveHolder.tv_leave_student.setText(object.getString("student_name"));
            // 请假时间
            mLeaveHolder.tv_leave_time.setText(object.getString("create_time"));

            // Values 0 and 2 both show the orange "edit" button style, and 1 shows the grey "view"
            // style. Any other value matches no case, so the status and button views keep whatever
            // a recycled holder last showed.
            switch (object.getInt("allow")) {
                case 0:
                    mLeaveHolder.tv_leave_status.setText("待审批");
                    mLeaveHolder.tv_leave_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.front_red));

                    mLeaveHolder.tv_leave_flag.setText("编辑");
                    mLeaveHolder.tv_leave_flag.setTextColor(ContextCompat.getColor(mContext, R.color.front_orange));
                    mLeaveHolder.tv_leave_flag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_leave_update_yes));
                    break;
                case 1:
                    mLeaveHolder.tv_leave_status.setText("已同意");
                    mLeaveHolder.tv_leave_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.front_green));

                    mLeaveHolder.tv_leave_flag.setText("查看");
                    mLeaveHolder.tv_leave_flag.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                    mLeaveHolder.tv_leave_flag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_leave_update_no));
                    break;
                case 2:
                    mLeaveHolder.tv_leave_status.setText("未同意");
                    mLeaveHolder.tv_leave_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.front_gray));

                    mLeaveHolder.tv_leave_flag.setText("编辑");
                    mLeaveHolder.tv_leave_flag.setTextColor(ContextCompat.getColor(mContext, R.color.front_orange));
                    mLeaveHolder.tv_leave_flag.setBackground(ContextCompat.getDrawable(mContext, R.drawable.shape_leave_update_yes));
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        mLeaveHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time rather than captured during the bind, so it
                // stays correct after items move; it is NO_POSITION (-1) while a layout is
                // pending.
                mOnItemClickListener.onClick(mLeaveHolder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        // The row count follows the current size of the shared list.
        return mLeaveList.size();
    }

    /**
     * xUtils fills these fields by reflection from the matching view ids in the row layout.
     */
    private class LeaveHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_leave_type)
        private AppCompatTextView tv_leave_type;
        @ViewInject(R.id.tv_leave_title)
        private AppCompatTextView tv_leave_title;
        @ViewInject(R.id.tv_leave_student)
        private AppCompatTextView tv_leave_student;
        @ViewInject(R.id.tv_leave_time)
        private AppCompatTextView tv_leave_time;
        @ViewInject(R.id.tv_leave_status)
        private AppCompatTextView tv_leave_status;
        @ViewInject(R.id.tv_leave_flag)
        private AppCompatTextView tv_leave_flag;

        public LeaveHolder(View view) {
            super(view);
            // Injection must run here, before any bind reads the fields, or they stay null.
            x.view().inject(this, view);
        }
    }

    /**
     * Replaces any earlier listener; one listener serves every row.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * position is the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
