/*
 * Shows a list of JSONObject items as rows of one fixed layout and reports taps back through
 * OnItemClickListener with the tapped row's position.
 */
package com.renrinex.parent.student.development.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.x;

public class DevelopmentReadGradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<JSONObject> mList=new ArrayList<>();
    /**
     * Stores the caller's list object itself, so the row count follows that list.
     */
    public DevelopmentReadGradeAdapter(ArrayList<JSONObject> itemList){
        this.mList=itemList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_development_read_grade,parent,false);
        return new Holder(mView);
    }
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Holder mHolder=(Holder)holder;
        JSONObject item=mList.get(mHolder.getAdapterPosition());
        // A fresh click listener is attached on every bind; it reads the adapter position at tap
        // time, so the reported index stays right after rows above it move, and the listener from
        // setOnItemClickListener has to be set before any tap.
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(mHolder.getAdapterPosition());
            }
        });
    }
    @Override
    public int getItemCount() {
        return mList.size();
    }
    private class Holder extends RecyclerView.ViewHolder{
        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
    }
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener=listener;
    }
    public interface OnItemClickListener{
        void onClick(int position);
    }
}
