/*
 * Shows classes as single text rows, one per JSONObject, each displaying its "name" value. Taps
 * are reported to a listener as the row's adapter position. It works like the attendance type
 * adapter but has no checked state.
 */
package com.renrinex.parent.check.adapter;

import android.content.Context;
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

public class ClassesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the list it is given, so the caller and the adapter share
     * the same list.
     */
    private ArrayList<JSONObject> mClassesList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public ClassesAdapter(ArrayList<JSONObject> list, Context context) {
        this.mContext = context;
        this.mClassesList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classes, parent, false);
        return new ClassesHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ClassesHolder mClassesHolder = (ClassesHolder)holder;
        JSONObject object = mClassesList.get(mClassesHolder.getAdapterPosition());
        try {
            // A missing "name" key throws JSONException, which is only printed, and the text view
            // keeps whatever it held before.
            mClassesHolder.tv_classes_name.setText(object.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mClassesHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener must be set before a tap, since it is called without a null check.
                // The position comes from getAdapterPosition at tap time, so it stays right after
                // items move.
                mOnItemClickListener.onClick(mClassesHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mClassesList.size();
    }

    /**
     * 自定义班级RecyclerView条目
     */
    private class ClassesHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_classes_name)
        private AppCompatTextView tv_classes_name;

        public ClassesHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * 条目点击事件回调
     */
    public interface OnItemClickListener {
        /**
         * position indexes the list that was passed to the constructor.
         */
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
