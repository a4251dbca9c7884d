/*
 * Shows one item_vote row for each entry in the caller's list and reports row taps by adapter
 * position. The list is held by reference, so callers add to it and then call
 * notifyDataSetChanged, as VoteListActivity does. Rows bind no fields from their JSONObject;
 * binding only attaches the click listener.
 */
package com.renrinex.parent.vote.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.x;

public class VoteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<JSONObject> mList = new ArrayList<JSONObject>();

    private OnItemClickListener mOnItemClickListener;

    public VoteAdapter(ArrayList<JSONObject> list) {
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_vote, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder _holder, final int position) {
        final Holder holder = (Holder) _holder;

        JSONObject mObject = mList.get(holder.getAdapterPosition());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the click happens, so a row that has moved reports its
                // current index.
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
        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }


    public interface OnItemClickListener {
        /**
         * Receives the adapter position of the tapped row.
         */
        void onClick(int position);
    }

}
