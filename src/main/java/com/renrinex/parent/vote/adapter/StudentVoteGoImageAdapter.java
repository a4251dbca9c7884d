/*
 * Binds vote options that each have an image, a name and a vote count, plus a vote button. The
 * button's label, background and clickability depend on the vote state set through setVoteStatus.
 * Each row reads the JSONObject held by a StudentVoteGoHolder. In state 1 the button is active
 * unless today_vote is 1. States 2 and 3 show a disabled-looking button with a label. All clicks
 * go to one OnItemClickListener with a type code: 0 for an image tap and 1 for a vote-button tap.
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
import com.renrinex.parent.vote.holder.StudentVoteGoHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StudentVoteGoImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * Replaced by the caller's list in the constructor and kept by reference. The caller must
     * notify this adapter after changing that list.
     */
    private ArrayList<StudentVoteGoHolder> mList = new ArrayList<StudentVoteGoHolder>();

    private OnItemClickListener mOnItemClickListener;

    /**
     * The default 0 matches no case in onBindViewHolder, so the button is not styled until
     * setVoteStatus supplies 1, 2 or 3.
     */
    private int mStatus = 0;//状态，1进行中，2未开始，3已结束

    public StudentVoteGoImageAdapter(ArrayList<StudentVoteGoHolder> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote_value, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, final int position) {
        final Holder holder = (Holder) _holder;

        // Reads the row by getAdapterPosition rather than the position parameter. During a normal
        // bind both give the same index.
        final JSONObject mObject = mList.get(holder.getAdapterPosition()).getJsonData();
        // Clears any listener left over from a recycled row. Only a row that reaches the active,
        // not-yet-voted branch gets a new one.
        holder.tv_vote_value_go.setOnClickListener(null);
        // A missing or mistyped key throws JSONException, which skips the remaining setters for
        // this row. The image listener below is still attached.
        try {
            holder.img_vote_value_logo.setImageURI(mObject.getString("item_image"));
            holder.tv_vote_key.setText(mObject.getString("item_name"));
            // For example, vote_count 12 is shown as 12票.
            holder.tv_vote_value.setText(mObject.getString("vote_count") + "票");

            switch (mStatus) {
                case 3://已结束
                    holder.tv_vote_value_go.setBackgroundResource(R.drawable.shape_vote_image_no);
                    holder.tv_vote_value_go.setText("已结束");
                    break;
                case 2://未开始
                    holder.tv_vote_value_go.setBackgroundResource(R.drawable.shape_vote_image_no);
                    holder.tv_vote_value_go.setText("未开始");
                    break;
                case 1://进行中
                    // Only a today_vote of exactly 1 gives the voted look with no listener. Any
                    // other integer gives the active style and a click listener.
                    if (mObject.getInt("today_vote") == 1) {
                        //已投票
                        holder.tv_vote_value_go.setBackgroundResource(R.drawable.shape_vote_image_no);
                        holder.tv_vote_value_go.setText("已投票");
                    } else {
                        //投票
                        holder.tv_vote_value_go.setBackgroundResource(R.drawable.shape_vote_image_ok);
                        holder.tv_vote_value_go.setText("投票");
                        holder.tv_vote_value_go.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The position is read when the click happens, so it stays correct
                                // if rows have moved since binding.
                                mOnItemClickListener.onClick(1, holder.getAdapterPosition());
                            }
                        });
                    }
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Attached on every bind, whatever the state, so image taps report type 0 even when voting
        // is closed.
        holder.img_vote_value_logo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(0, holder.getAdapterPosition());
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
        @ViewInject(R.id.img_vote_value_logo)
        private SimpleDraweeView img_vote_value_logo;

        @ViewInject(R.id.tv_vote_value_go)
        private AppCompatTextView tv_vote_value_go;

        @ViewInject(R.id.tv_vote_key)
        private AppCompatTextView tv_vote_key;

        @ViewInject(R.id.tv_vote_value)
        private AppCompatTextView tv_vote_value;

        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }


    public interface OnItemClickListener {
        /**
         * type is 0 for an image tap and 1 for a vote-button tap. position is the adapter position
         * at the moment of the click.
         */
        void onClick(int type, int position);
    }

    public void setVoteStatus(int status) {
        // Redraws every row, because the state decides how each button looks.
        mStatus = status;
        notifyDataSetChanged();
    }

}
