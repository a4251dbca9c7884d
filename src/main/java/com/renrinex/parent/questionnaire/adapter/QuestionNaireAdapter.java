/*
 * Shows one row per JSONObject in a RecyclerView using a single layout and reports which row was
 * tapped through OnItemClickListener; binding attaches only a click handler to each row view.
 */
package com.renrinex.parent.questionnaire.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.x;

/**
 * 电子调查问卷
 */

public class QuestionNaireAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<JSONObject> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    /**
     * Keeps the caller's list object itself, so it is shared with the caller.
     */
    public QuestionNaireAdapter(ArrayList<JSONObject> list) {
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_questionnaire, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Holder mHolder = (Holder) holder;
        final JSONObject mJsonHolder = mList.get(mHolder.getAdapterPosition());
        // A fresh listener replaces the old one on every bind, so a recycled row view never
        // reports the row it showed before.
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at tap time instead of capturing it during bind, so the index
                // stays right if rows were inserted or removed since; setOnItemClickListener must
                // have been called before any tap.
                mOnItemClickListener.onClick(mHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
