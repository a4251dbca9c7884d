/*
 * Binds leave-request records, held as JSONObject entries, to rows of a RecyclerView. Each row
 * shows the student name, the status text coloured by the allow_colour key, the time range and the
 * reason, plus an optional refusal remark and re-apply button. The constructor keeps the caller's
 * own ArrayList rather than a copy. The caller therefore changes that list and then calls
 * notifyDataSetChanged. Clicks and long presses go to one OnItemClickListener as a tag plus the
 * current adapter position, so setOnItemClickListener must be called before any row is tapped.
 */
package com.renrinex.parent.holiday;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 请假列表适配器
 */

public class HolidayListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this empty list with the caller's list; the initial value only
     * matters if that list is null.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    /**
     * Value stored by setRole; it is -1 until setRole is called.
     */
    private int mRole = -1;

    public HolidayListAdapter(ArrayList<JSONObject> list, Context context) {
        this.mContext = context;
        this.mList = list;
    }

    private Context mContext;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_holiday_list, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Holder mHolder = (Holder) holder;
        // The record is looked up by getAdapterPosition, the holder's current position in the
        // adapter, rather than by the position argument.
        final JSONObject data = mList.get(mHolder.getAdapterPosition());
        // Each getString throws JSONException on a missing key. The bind then stops at that key,
        // and the exception is only printed.
        try {
            mHolder.tv_holiday_name.setText(data.getString("student_name") + "的请假");
            mHolder.tv_holiday_status.setText(data.getString("allow_str"));

            // 状态颜色
            if (data.getString("allow_colour").equals("red")) {
                // The colour names red, green, gray and yellow map to fixed colours. Any other
                // value leaves the status text colour as it was.
                mHolder.tv_holiday_status.setTextColor(Color.parseColor("#ff0000"));
            } else if (data.getString("allow_colour").equals("green")) {
                mHolder.tv_holiday_status.setTextColor(Color.parseColor("#13c28e"));
            } else if (data.getString("allow_colour").equals("gray")) {
                mHolder.tv_holiday_status.setTextColor(Color.parseColor("#8e8e8e"));
            } else if (data.getString("allow_colour").equals("yellow")) {
                mHolder.tv_holiday_status.setTextColor(Color.parseColor("#ffaf24"));
            }
            // Start and end times are joined with a hyphen exactly as the server sends them.
            mHolder.tv_holiday_time.setText(data.getString("begin_time") + "-" + data.getString("end_time"));
            mHolder.tv_holiday_reason.setText(data.getString("leave_reason"));
            mHolder.tv_holiday_refuse.setText(data.getString("refuse_remarks"));

            // 拒绝理由
            if (!data.getString("refuse_remarks").equals("")) {
                // The refusal block is shown only when refuse_remarks is non-empty and hidden
                // otherwise, so a recycled row never keeps an old remark visible.
                mHolder.lin_holiday_refuse.setVisibility(View.VISIBLE);
            } else {
                mHolder.lin_holiday_refuse.setVisibility(View.GONE);
            }

            // 是否显示重新再次申请请假
            if (data.getString("is_post").equals("N")) {
                // "N" hides the re-apply block. Any other is_post value is shown as the button's
                // own label.
                mHolder.lin_holiday_again.setVisibility(View.GONE);
            } else {
                mHolder.tv_holiday_again.setText(data.getString("is_post"));
                mHolder.lin_holiday_again.setVisibility(View.VISIBLE);
            }

            /** 重新再次申请请假 **/
            mHolder.tv_holiday_again.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tag 1 means re-apply and tag 0 means open details; the fragment's switch
                    // relies on these two values.
                    mOnItemClickListener.onClick(1, mHolder.getAdapterPosition());
                }
            });

            /** 进入请假详情 **/
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClick(0, mHolder.getAdapterPosition());
                }
            });

            /** 长按代替老师操作撤回 **/
            mHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press passes only the position; the listener decides whether to act
                    // on it.
                    mOnItemClickListener.onLongClick(mHolder.getAdapterPosition());
                    // Returning true consumes the long press.
                    return true;
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * viewHolder
     */
    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_holiday_name)
        private AppCompatTextView tv_holiday_name;
        @ViewInject(R.id.tv_holiday_status)
        private AppCompatTextView tv_holiday_status;
        @ViewInject(R.id.tv_holiday_time)
        private AppCompatTextView tv_holiday_time;
        @ViewInject(R.id.tv_holiday_reason)
        private AppCompatTextView tv_holiday_reason;
        @ViewInject(R.id.lin_holiday_refuse)
        private LinearLayout lin_holiday_refuse;
        @ViewInject(R.id.tv_holiday_refuse)
        private AppCompatTextView tv_holiday_refuse;
        @ViewInject(R.id.lin_holiday_again)
        private LinearLayout lin_holiday_again;
        @ViewInject(R.id.tv_holiday_again)
        private AppCompatTextView tv_holiday_again;

        public Holder(View view) {
            super(view);
            // xUtils fills every @ViewInject field from this row view. The layout therefore must
            // contain each of the ids above.
            x.view().inject(this, view);
        }
    }

    /**
     * 点击
     */
    private OnItemClickListener mOnItemClickListener;

    /**
     * A receiver of row gestures. onClick gets tag 0 for the whole row and tag 1 for the re-apply
     * button, while onLongClick covers the whole row.
     */
    public interface OnItemClickListener {
        // 点击
        void onClick(int Tag, int position);

        // 长按
        void onLongClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Stores the role and rebinds every row: 0 means teacher and 1 means parent, as the fragment
     * passes.
     */
    public void setRole(int mType) {
        // 0 老师 ， 1家长
        mRole = mType;
        notifyDataSetChanged();
    }
}
