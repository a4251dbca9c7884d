/*
 * Shows a list of votes that mixes two row kinds. A null entry renders the bar layout. Any other
 * JSONObject renders a vote card with a subject, a cover image, a participant count and a status
 * line. getItemViewType picks the kind, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills in only the card rows. Tapping a card passes the entry's type field and
 * its adapter position to the listener.
 */
package com.renrinex.parent.vote.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StudentVoteListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<JSONObject> mList = new ArrayList<JSONObject>();

    private OnItemClickListener mOnItemClickListener;

    /**
     * View-type codes returned by getItemViewType and matched in both onCreateViewHolder and
     * onBindViewHolder.
     */
    private final int VoteBar = 0;
    private final int VoteValue = 1;

    /**
     * Uses the device's default time zone and locale when it formats the deadline text.
     */
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public StudentVoteListAdapter(ArrayList<JSONObject> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // getItemViewType returns only VoteBar or VoteValue, so one of the first two cases is
        // always taken.
        switch (viewType) {
            case VoteBar:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_vote_list_bar, parent, false);
                return new VoteBarHolder(view);
            case VoteValue:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_vote_list_value, parent, false);
                return new VoteValueHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, final int position) {

        // For bar rows this is null. It is dereferenced only in the VoteValue branch.
        final JSONObject mObject = mList.get(_holder.getAdapterPosition());
        switch (_holder.getItemViewType()) {
            case VoteBar:
                final VoteBarHolder mVoteBarHolder = (VoteBarHolder) _holder;

                // Bar rows bind no data and are shown just as their layout was inflated.
                break;
            case VoteValue:
                final VoteValueHolder mVoteValueHolder = (VoteValueHolder) _holder;

                // A missing key stops the remaining setters for this card. The click listener
                // below is still attached.
                try {
                    mVoteValueHolder.tv_student_vote_list_title.setText(mObject.getString("subject"));
                    mVoteValueHolder.img_student_vote_list_logo.setImageURI(mObject.getString("cover"));
                    // For example, total_vote 25 is shown as 25人参与.
                    mVoteValueHolder.tv_student_vote_list_click.setText(mObject.getString("total_vote") + "人参与");
                    // State 1 shows the deadline, 2 shows not started, and 3 shows ended. Any
                    // other value leaves the status text unchanged.
                    switch (mObject.getInt("state")) {
                        case 1:
                            // end_date is in seconds and is multiplied by 1000 to get the
                            // milliseconds Date expects. For example, end_date 90 becomes 90000
                            // ms.
                            mVoteValueHolder.tv_student_vote_list_status.setText("投票截止:" + sDateFormat.format(new Date(mObject.getLong("end_date") * 1000)));
                            break;
                        case 2:
                            mVoteValueHolder.tv_student_vote_list_status.setText("投票未开始");
                            break;
                        case 3:
                            mVoteValueHolder.tv_student_vote_list_status.setText("投票已结束，谢谢您的参与");
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mVoteValueHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // type is read from the JSON at click time. If the key is missing, the
                            // exception is logged and the listener is not called.
                            mOnItemClickListener.onClick(mObject.getInt("type"), mVoteValueHolder.getAdapterPosition());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null entry means a bar row. Every non-null entry is a vote card.
        if (mList.get(position) == null) {
            return VoteBar;
        } else {
            return VoteValue;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    private class VoteBarHolder extends RecyclerView.ViewHolder {
        public VoteBarHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    private class VoteValueHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_student_vote_list_title)
        private AppCompatTextView tv_student_vote_list_title;

        @ViewInject(R.id.img_student_vote_list_logo)
        private SimpleDraweeView img_student_vote_list_logo;

        @ViewInject(R.id.tv_student_vote_list_status)
        private AppCompatTextView tv_student_vote_list_status;

        @ViewInject(R.id.tv_student_vote_list_click)
        private AppCompatTextView tv_student_vote_list_click;


        public VoteValueHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }


    public interface OnItemClickListener {
        /**
         * type is the entry's type field. position is the adapter position at the time of the
         * click.
         */
        void onClick(int type, int position);
    }

}
