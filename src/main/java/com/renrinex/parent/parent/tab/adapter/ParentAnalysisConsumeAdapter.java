/*
 * Binds one JSON consumption record per row into a RecyclerView. Each row shows the "desc" text as
 * a title and the "name" text as a rounded tag. The tag's fill and text colors come from hex
 * strings in the same record. The list comes from the caller by reference, and a stored click
 * listener is never called during binding.
 */
package com.renrinex.parent.parent.tab.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

public class ParentAnalysisConsumeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public ParentAnalysisConsumeAdapter(ArrayList<JSONObject> list, Context context){
        this.mContext = context;
        // Not copied: the caller's list is kept as is, so its changes show up after the caller
        // notifies the adapter.
        this.mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent_main_consume, parent, false);
        return new ConsumeHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ConsumeHolder consumeHolder = (ConsumeHolder) holder;
        JSONObject object = mList.get(consumeHolder.getAdapterPosition());
        try {
            consumeHolder.tv_parent_analysis_consume_title.setText(object.getString("desc"));
            consumeHolder.tv_parent_analysis_consume_type.setText(object.getString("name"));
            // A fresh drawable is built on every bind, so each tag has its own fill color and no
            // shared background resource is changed.
            GradientDrawable Drawable = new GradientDrawable();
            Drawable.setShape(GradientDrawable.RECTANGLE);
            // The radius is in pixels, not dp, so the tag's rounding depends on screen density.
            Drawable.setCornerRadius(30);
            // The key must match the server field exactly as written here.
            Drawable.setColor(Color.parseColor(object.getString("name_backgroud_color")));
            consumeHolder.tv_parent_analysis_consume_type.setBackground(Drawable);
            consumeHolder.tv_parent_analysis_consume_type.setTextColor(Color.parseColor(object.getString("name_font_color")));
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class ConsumeHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.tv_parent_analysis_consume_title)
        private AppCompatTextView tv_parent_analysis_consume_title;
        @ViewInject(R.id.tv_parent_analysis_consume_type)
        private AppCompatTextView tv_parent_analysis_consume_type;

        public ConsumeHolder(View itemView) {
            super(itemView);
            // Fills the two annotated text views from the row layout before binding uses them.
            x.view().inject(this, itemView);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onClick(String ClassNo, String ClassName, String TeacherName, String CourseName);
    }
}
