/*
 * Renders one student-ranking list in a RecyclerView with five row kinds, chosen by each
 * GossipHolder's getGossipType(): remark, score, list, header and no-data. onCreateViewHolder
 * inflates the matching layout and injects its views through xUtils, and onBindViewHolder reads
 * fixed keys from the entry's getGossipJson() into them. The list given to the constructor is
 * shared by reference, so the owner changes it and notifies the adapter.
 */
package com.renrinex.parent.myclass;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;
import com.renrinex.parent.examination.holder.GossipHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TestRankScoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list object as the caller's; the constructor replaces this initial empty list.
     */
    private ArrayList<GossipHolder> mRankList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Codes 0 to 4 for this adapter only. They are offset from TestRankGradeAdapter, where 0 is a
     * score row, so an entry's type only has meaning for the adapter it is built for.
     */
    private final int RankRemark = 0, RankScore = 1, RankList = 2, RankTitle = 3, RankNoData = 4;

    /**
     * 构造函数
     *
     * @param gossipList
     * @param context
     */
    public TestRankScoreAdapter(ArrayList<GossipHolder> gossipList, Context context) {
        this.mContext = context;
        this.mRankList = gossipList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Each case inflates without attaching (false) and wraps the view in the holder whose
        // fields match that layout.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case RankRemark:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank_student_remark, viewGroup, false);
                viewHolder = new RankRemarkHolder(view);
                break;
            case RankScore:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank_student_score, viewGroup, false);
                viewHolder = new RankScoreHolder(view);
                break;
            case RankList:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank_student_list, viewGroup, false);
                viewHolder = new RankListHolder(view);
                break;
            case RankTitle:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank_student_title, viewGroup, false);
                viewHolder = new RankTitleHolder(view);
                break;
            case RankNoData:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_report_nodata, viewGroup, false);
                viewHolder = new RankNoDataHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The switch uses the holder's own type, which RecyclerView set from getItemViewType, so
        // each cast matches the holder built for it.
        GossipHolder holder = mRankList.get(viewHolder.getAdapterPosition());
        switch (viewHolder.getItemViewType()) {
            case RankRemark:
                final RankRemarkHolder rankRemarkHolder = (RankRemarkHolder) viewHolder;
                JSONObject rankRemarkObject = holder.getGossipJson();
                // A missing "title" key throws, leaving the recycled row's previous text in place.
                try {
                    rankRemarkHolder.tv_rank_student_remark.setText(rankRemarkObject.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RankScore:
                final RankScoreHolder rankScoreHolder = (RankScoreHolder) viewHolder;
                JSONObject rankScoreObject = holder.getGossipJson();
                // "title" is read before "content"; if "title" is absent, neither field is
                // updated.
                try {
                    rankScoreHolder.tv_rank_student_score_title.setText(rankScoreObject.getString("title"));
                    rankScoreHolder.tv_rank_student_score_content.setText(rankScoreObject.getString("content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RankList:
                final RankListHolder rankListHolder = (RankListHolder) viewHolder;
                JSONObject rankListObject = holder.getGossipJson();
                try {
                    rankListHolder.tv_rank_student_list.setText(rankListObject.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RankTitle:
                final RankTitleHolder rankTitleHolder = (RankTitleHolder) viewHolder;
                JSONObject rankTitleObject = holder.getGossipJson();
                try {
                    // getString also turns numeric JSON values into text, so "score", "rownum" and
                    // "ranking" may arrive as numbers. A missing key stops the remaining fields
                    // from updating.
                    rankTitleHolder.tv_rank_student_name.setText(rankTitleObject.getString("student_name"));
                    rankTitleHolder.tv_rank_student_total.setText(rankTitleObject.getString("score"));
                    rankTitleHolder.tv_rank_student_classes.setText(rankTitleObject.getString("rownum"));
                    rankTitleHolder.tv_rank_student_grade.setText(rankTitleObject.getString("ranking"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // No-data rows have no case and get nothing bound.
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mRankList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type code comes straight from the entry at that position.
        return mRankList.get(position).getGossipType();
    }

    /**
     * 没有数据
     */
    private class RankNoDataHolder extends RecyclerView.ViewHolder {

        /**
         * Empty-state holder; the inject call has no annotated fields to fill.
         */
        public RankNoDataHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Remark row with a single text, filled from "title".
     */
    private class RankRemarkHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_rank_student_remark)
        private AppCompatTextView tv_rank_student_remark;

        public RankRemarkHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Score row with title and content texts.
     */
    private class RankScoreHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_rank_student_score_content)
        private AppCompatTextView tv_rank_student_score_content;
        @ViewInject(R.id.tv_rank_student_score_title)
        private AppCompatTextView tv_rank_student_score_title;

        public RankScoreHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Row with one text field, filled from "title".
     */
    private class RankListHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_rank_student_list)
        private AppCompatTextView tv_rank_student_list;

        public RankListHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Header row showing the student name, the total and two ranking columns.
     */
    private class RankTitleHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_rank_student_name)
        private AppCompatTextView tv_rank_student_name;
        @ViewInject(R.id.tv_rank_student_total)
        private AppCompatTextView tv_rank_student_total;
        @ViewInject(R.id.tv_rank_student_classes)
        private AppCompatTextView tv_rank_student_classes;
        @ViewInject(R.id.tv_rank_student_grade)
        private AppCompatTextView tv_rank_student_grade;

        public RankTitleHolder(View itemView) {
            super(itemView);
            // This injection fills the fields from their @ViewInject ids; they stay null until it
            // runs.
            x.view().inject(this, itemView);
        }
    }

    /**
     * 点击事件监听器
     */
    public interface OnItemClickListener {
        /**
         * Receives the position and view type of a clicked row.
         */
        void onClick(int position, int viewType);
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Keeps the listener in mOnItemClickListener, replacing any earlier one.
        this.mOnItemClickListener = listener;
    }
}
