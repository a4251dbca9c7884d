/*
 * Binds text-only vote options. Each row's look depends on the vote state and on its
 * StudentVoteGoHolder's check flag and its today and history vote counts. Every bind first resets
 * visibility, background and colours. State 1 then marks options already voted today or currently
 * checked. State 3 reveals the vote count, the percentage and a progress bar, taken from
 * vote_count and rate. Row taps are reported to the listener by adapter position only.
 * setVoteStatus changes the state and redraws all rows.
 */
package com.renrinex.parent.vote.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.renrinex.parent.R;
import com.renrinex.parent.vote.holder.StudentVoteGoHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StudentVoteGoTextAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<StudentVoteGoHolder> mList = new ArrayList<StudentVoteGoHolder>();

    private OnItemClickListener mOnItemClickListener;

    /**
     * Values other than 1 and 3 match no case, so the row keeps the reset look: white background
     * and hidden results. This covers the default 0 and state 2.
     */
    private int mStatus = 0;//状态，1进行中，2未开始，3已结束

    public StudentVoteGoTextAdapter(ArrayList<StudentVoteGoHolder> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_vote_text, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, final int position) {
        final Holder holder = (Holder) _holder;

        StudentVoteGoHolder mHolder = mList.get(holder.getAdapterPosition());

        final JSONObject mObject = mHolder.getJsonData();

        // The reset is needed because rows are recycled. A row last bound in state 3 would
        // otherwise keep its count, percentage and progress bar visible.
        holder.tv_student_vote_num.setVisibility(View.GONE);
        holder.tv_student_vote_percent.setVisibility(View.GONE);
        holder.progress_student_vote_percent.setVisibility(View.GONE);

        // Baseline style. The switch below overrides it only for states 1 and 3.
        holder.rlin_student_vote_bg.setBackgroundResource(R.drawable.bg_shadow_white);
        holder.tv_student_vote_title.setTextColor(ContextCompat.getColor(mContext, R.color.front_black));
        holder.tv_student_vote_num.setTextColor(ContextCompat.getColor(mContext, R.color.front_black));
        holder.tv_student_vote_percent.setTextColor(ContextCompat.getColor(mContext, R.color.front_black));

        try {
            holder.tv_student_vote_title.setText(mObject.getString("item_name"));
            switch (mStatus) {
                case 1://进行中
                    // A non-zero count for today takes precedence, and the row turns gray even if
                    // isCheck is true. The blue checked look is shown only for options not yet
                    // voted on today.
                    if (mHolder.getVoteNumToday() != 0) {//今日已投票
                        holder.rlin_student_vote_bg.setBackgroundResource(R.drawable.bg_shadow_gray);
                        holder.tv_student_vote_title.setTextColor(ContextCompat.getColor(mContext, R.color.front_black));
                    } else {
                        holder.rlin_student_vote_bg.setBackgroundResource(R.drawable.bg_shadow_white);
                        holder.tv_student_vote_title.setTextColor(ContextCompat.getColor(mContext, R.color.front_black));
                        if (mHolder.isCheck()) {
                            holder.rlin_student_vote_bg.setBackgroundResource(R.drawable.bg_shadow_blue);
                            holder.tv_student_vote_title.setTextColor(ContextCompat.getColor(mContext, R.color.front_white));
                        }
                    }
                    break;
                case 3://已结束
                    holder.tv_student_vote_num.setVisibility(View.VISIBLE);
                    // For example, vote_count 8 shows as 8票.
                    holder.tv_student_vote_num.setText(mObject.getString("vote_count") + "票");
                    holder.tv_student_vote_percent.setVisibility(View.VISIBLE);
                    // The text comes from getString and the bar from getInt. A rate of 35.5
                    // therefore reads 35.5% while the progress is set to 35, because getInt
                    // truncates.
                    holder.tv_student_vote_percent.setText(mObject.getString("rate") + "%");
                    holder.progress_student_vote_percent.setVisibility(View.VISIBLE);

                    // The uncheck drawable is used only when both the history and today counts are
                    // zero. A vote counted in either one switches to the check drawable.
                    if (mHolder.getVoteNumHistory() == 0 && mHolder.getVoteNumToday() == 0) {
                        holder.progress_student_vote_percent.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_vote_uncheck));
                    } else {
                        holder.progress_student_vote_percent.setProgressDrawable(ContextCompat.getDrawable(mContext, R.drawable.progress_vote_check));

                    }
                    holder.progress_student_vote_percent.setProgress(mObject.getInt("rate"));
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Attached in every state. The listener receives only the adapter position at click time
        // and must look up the option itself.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_student_vote_title)
        private AppCompatTextView tv_student_vote_title;

        @ViewInject(R.id.tv_student_vote_num)
        private AppCompatTextView tv_student_vote_num;

        @ViewInject(R.id.tv_student_vote_percent)
        private AppCompatTextView tv_student_vote_percent;

        @ViewInject(R.id.progress_student_vote_percent)
        private ProgressBar progress_student_vote_percent;

        @ViewInject(R.id.rlin_student_vote_bg)
        private RelativeLayout rlin_student_vote_bg;

        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setVoteStatus(int status) {
        mStatus = status;
        // Redraws all rows, because the state controls visibility and colours in every row.
        notifyDataSetChanged();
    }

}
