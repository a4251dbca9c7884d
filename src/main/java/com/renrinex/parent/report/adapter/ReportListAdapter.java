/*
 * Binds each exam JSON object to a row showing the exam name, total score, class rank, release
 * time and two score differences. Score and rank are coloured and given arrows according to trend
 * codes in the nested "compareData" object. The list is the caller's own instance, so the rows
 * follow whatever the caller adds or clears once it calls notifyDataSetChanged. Because holders
 * are recycled, binding first resets every varying view to blank, gray or hidden and then fills it
 * from the JSON. A tap on a row's score view passes the current adapter position to the single
 * listener set through setOnItemClickListener.
 */
package com.renrinex.parent.report.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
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

public class ReportListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The empty list from this initializer is replaced in the constructor, so the adapter always
     * works on the list the caller passed in.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;


    public ReportListAdapter(ArrayList<JSONObject> mList, Context context) {
        this.mContext = context;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches item views itself. The parent is
        // still passed so the layout params from the item layout apply.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_list, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder parent, int position) {

        Holder holder = (Holder) parent;
        // Reads the row through the holder's adapter position rather than the position argument.
        JSONObject mJSON = mList.get(holder.getAdapterPosition());

        // Recycled holders keep the previous row's text, colours and arrows. Without this reset, a
        // row whose JSON lacks a key would keep showing another exam's values in the views it
        // never reaches.
        holder.tv_report_title.setText("");
        holder.tv_report_score_key.setText("");
        holder.tv_report_rank_key.setText("");
        holder.tv_report_rank_time.setText("");
        holder.tv_report_compare_first.setText("");
        holder.tv_report_compare_before.setText("");
        holder.tv_report_score_key.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
        holder.tv_report_score_value.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
        holder.tv_report_compare_first.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
        holder.tv_report_rank_key.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
        holder.img_report_score_arrow.setVisibility(View.GONE);
        holder.img_report_rank_arrow.setVisibility(View.GONE);

        // A missing key throws at that point. Views after it keep the blank defaults set above.
        try {
            holder.tv_report_title.setText(mJSON.getString("exam_name"));
            holder.tv_report_score_key.setText(mJSON.getString("student_allscore"));
            holder.tv_report_score_value.setText("分");

            holder.tv_report_rank_key.setText(mJSON.getString("class_ranking"));
            holder.tv_report_rank_class.setText("班级排名");
            holder.tv_report_rank_time.setText("考试时间:" + mJSON.getString("release_time"));
            // compareData carries the two difference strings shown as text and the two integer
            // trend codes used by the switches below.
            JSONObject mJSONObject = mJSON.getJSONObject("compareData");

            holder.tv_report_compare_first.setText(mJSONObject.getString("scoreDiffFirst"));
            holder.tv_report_compare_before.setText(mJSONObject.getString("scoreDiffBefore"));

            // Trend code 1 gives red with an up arrow, -1 gives green with a down arrow, and 0
            // gives gray with no arrow. Any other value matches no case and keeps the gray, hidden
            // defaults set above. Example: scoreRanking 1 turns the score, its unit and the
            // first-difference text red and shows the up icon. The before-difference text is never
            // recoloured.
            switch (mJSONObject.getInt("scoreRanking")) {
                case 1://好转
                    holder.tv_report_score_key.setTextColor(ContextCompat.getColor(mContext, R.color.front_red));
                    holder.tv_report_score_value.setTextColor(ContextCompat.getColor(mContext, R.color.front_red));
                    holder.tv_report_compare_first.setTextColor(ContextCompat.getColor(mContext, R.color.front_red));
                    holder.img_report_score_arrow.setVisibility(View.VISIBLE);
                    holder.img_report_score_arrow.setImageResource(R.drawable.icon_parent_analysis_exam_up);
                    break;
                case -1://差
                    holder.tv_report_score_key.setTextColor(ContextCompat.getColor(mContext, R.color.front_green));
                    holder.tv_report_score_value.setTextColor(ContextCompat.getColor(mContext, R.color.front_green));
                    holder.tv_report_compare_first.setTextColor(ContextCompat.getColor(mContext, R.color.front_green));
                    holder.img_report_score_arrow.setVisibility(View.VISIBLE);
                    holder.img_report_score_arrow.setImageResource(R.drawable.icon_parent_analysis_exam_down);
                    break;
                case 0://持平
                    holder.tv_report_score_key.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                    holder.tv_report_score_value.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                    holder.tv_report_compare_first.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                    holder.img_report_score_arrow.setVisibility(View.GONE);
                    break;
            }

            // Same code mapping as for the score, but only the rank number is recoloured here.
            switch (mJSONObject.getInt("classRanking")) {
                case 1://好转
                    holder.tv_report_rank_key.setTextColor(ContextCompat.getColor(mContext, R.color.front_red));
                    holder.img_report_rank_arrow.setVisibility(View.VISIBLE);
                    holder.img_report_rank_arrow.setImageResource(R.drawable.icon_parent_analysis_exam_up);
                    break;
                case -1://差
                    holder.tv_report_rank_key.setTextColor(ContextCompat.getColor(mContext, R.color.front_green));
                    holder.img_report_rank_arrow.setVisibility(View.VISIBLE);
                    holder.img_report_rank_arrow.setImageResource(R.drawable.icon_parent_analysis_exam_down);
                    break;
                case 0://持平
                    holder.tv_report_rank_key.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                    holder.img_report_rank_arrow.setVisibility(View.GONE);
                    break;
            }

            // The listener is set only after every key has parsed, so a freshly created holder
            // whose JSON throws earlier gets no tap handling. setOnItemClickListener must have
            // been called before a row is tapped, because the listener is invoked directly.
            holder.tv_report_score.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it reflects any moves since the row was
                    // bound.
                    mOnItemClickListener.onClick(holder.getAdapterPosition());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        // The count comes straight from the shared list, so it changes as soon as the caller edits
        // the list.
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_report_title)
        private AppCompatTextView tv_report_title;

        @ViewInject(R.id.tv_report_score_key)
        private AppCompatTextView tv_report_score_key;

        @ViewInject(R.id.tv_report_score_value)
        private AppCompatTextView tv_report_score_value;

        @ViewInject(R.id.img_report_score_arrow)
        private AppCompatImageView img_report_score_arrow;

        @ViewInject(R.id.tv_report_rank_key)
        private AppCompatTextView tv_report_rank_key;

        @ViewInject(R.id.tv_report_rank_class)
        private AppCompatTextView tv_report_rank_class;

        @ViewInject(R.id.img_report_rank_arrow)
        private AppCompatImageView img_report_rank_arrow;

        @ViewInject(R.id.tv_report_rank_time)
        private AppCompatTextView tv_report_rank_time;

        @ViewInject(R.id.tv_report_compare_first)
        private AppCompatTextView tv_report_compare_first;

        @ViewInject(R.id.tv_report_compare_before)
        private AppCompatTextView tv_report_compare_before;

        @ViewInject(R.id.tv_report_score)
        private AppCompatTextView tv_report_score;

        public Holder(View itemView) {
            super(itemView);
            // Injection has to run here, before any bind, or every view field would still be null
            // in onBindViewHolder.
            x.view().inject(this, itemView);
        }
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one for all rows, including
     * rows already bound.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
