/*
 * Shows a RecyclerView list of VoteGoHolder records in three row layouts (title, value and rule),
 * picked by each record's vote type. getItemViewType reads the type from the record at a position.
 * onCreateViewHolder inflates the matching layout into a private holder whose fields are filled by
 * xUtils view injection, and onBindViewHolder wires the clicks. Only value rows react to taps: the
 * logo reports code 0 and the go text reports code 1, along with the row's current adapter
 * position, to the listener given to setOnItemClickListener. That listener has to be set before
 * any value row is tapped.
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
import com.renrinex.parent.vote.holder.VoteGoHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class VoteGoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;

    /**
     * The constructor replaces this default with the caller's list itself rather than a copy, so
     * the caller and the adapter share one list.
     */
    private List<VoteGoHolder> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * View type codes compared against VoteGoHolder.getVoteType(); for example, a record with type
     * 1 is drawn with item_vote_value.
     */
    private final int VoteTitle = 0, VoteValue = 1, VoteRule = 2;

    public interface OnItemClickListener {
        /**
         * Type is 0 for the logo and 1 for the go text; Position is the holder's adapter position
         * at the moment of the click.
         */
        void onClick(int Type, int Position);
    }

    public VoteGoAdapter(ArrayList<VoteGoHolder> list, Context context) {
        mList = list;
        mContext = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType comes from getItemViewType, so it is the vote type of the record at that
        // position.
        switch (viewType) {
            case VoteTitle:
                View v_vote_title = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_title, parent, false);
                return new VoteTitleHolder(v_vote_title);

            case VoteValue:
                View v_vote_value = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_value, parent, false);
                return new VoteValueHolder(v_vote_value);

            case VoteRule:
                View v_vote_rule = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_rule, parent, false);
                return new VoteRuleHolder(v_vote_rule);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {


        // Looks the record up by the holder's current adapter position rather than by the position
        // argument.
        final VoteGoHolder VoteGoHolder = mList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case VoteTitle:
                VoteTitleHolder mVoteTitleHolder = (VoteTitleHolder) holder;


                break;
            case VoteValue:
                final VoteValueHolder mVoteValueHolder = (VoteValueHolder) holder;

                // Listeners are attached again on every bind. They read getAdapterPosition when
                // clicked, so a recycled or shifted row reports where it is now, not where it was
                // bound.
                mVoteValueHolder.img_vote_value_logo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(0, mVoteValueHolder.getAdapterPosition());
                    }
                });
                mVoteValueHolder.tv_vote_value_go.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(1, mVoteValueHolder.getAdapterPosition());
                    }
                });

                break;
            case VoteRule:
                VoteRuleHolder mVoteRuleHolder = (VoteRuleHolder) holder;


                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    //设置回调接口
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {

        // The row type comes from the data, so the order of the list alone decides which layout
        // each row gets.
        return mList.get(position).getVoteType();
    }




    private class VoteRuleHolder extends RecyclerView.ViewHolder {
        public VoteRuleHolder(View itemView) {
            super(itemView);
            // Injection binds any @ViewInject fields; this holder declares none, so its view is
            // used as inflated.
            org.xutils.x.view().inject(this, itemView);
        }

    }

    private class VoteValueHolder extends RecyclerView.ViewHolder {

        /**
         * Filled from the inflated item_vote_value view by x.view().inject in the constructor;
         * null until then.
         */
        @ViewInject(R.id.img_vote_value_logo)
        private SimpleDraweeView img_vote_value_logo;
        @ViewInject(R.id.tv_vote_value_go)
        private AppCompatTextView tv_vote_value_go;

        public VoteValueHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);



        }

    }

    private class VoteTitleHolder extends RecyclerView.ViewHolder {
        public VoteTitleHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);

        }

    }

}
