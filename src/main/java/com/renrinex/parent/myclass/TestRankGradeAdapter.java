/*
 * Renders a mixed ranking list in a RecyclerView. Each GossipHolder entry's getGossipType() picks
 * one of four row layouts, and its getGossipJson() object fills that row's views. The list passed
 * to the constructor is kept by reference, so the owner edits it and notifies this adapter itself.
 * Row creation inflates a layout and injects its views through xUtils, and binding reads fixed
 * JSON keys for each row type.
 */
package com.renrinex.parent.myclass;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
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

public class TestRankGradeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the entries shown. The constructor replaces it with the caller's list, so the caller
     * and the adapter share one list object.
     */
    private ArrayList<GossipHolder> mGossipList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * View type codes compared against getGossipType(). They belong to this adapter only: 1 means
     * a list row here but a score row in TestRankScoreAdapter, so entries must be typed for the
     * adapter they feed.
     */
    private final int RankScore = 0, RankList = 1, RankTitle = 2, RankNoData = 3;

    /**
     * 构造函数
     *
     * @param gossipList
     * @param context
     */
    public TestRankGradeAdapter(ArrayList<GossipHolder> gossipList, Context context) {
        this.mContext = context;
        this.mGossipList = gossipList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Only the four codes above get a holder. The inflate calls pass false, so RecyclerView
        // attaches the row to the parent rather than the inflater.
        RecyclerView.ViewHolder viewHolder = null;
        View view = null;
        switch (viewType) {
            case RankScore:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank_score, viewGroup, false);
                viewHolder = new RankScoreHolder(view);
                break;
            case RankList:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank_list, viewGroup, false);
                viewHolder = new RankListHolder(view);
                break;
            case RankTitle:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_rank_title, viewGroup, false);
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
        // Looks up the entry by the holder's current adapter position instead of the passed index;
        // for a fresh bind the two agree.
        GossipHolder holder = mGossipList.get(viewHolder.getAdapterPosition());
        switch (viewHolder.getItemViewType()) {
            case RankScore:
                final RankScoreHolder rankScoreHolder = (RankScoreHolder) viewHolder;
                JSONObject rankScoreObject = holder.getGossipJson();
                // getString throws when a key is absent, so a missing "title" also skips
                // "content", and the row keeps whatever text the recycled view showed last.
                try {
                    rankScoreHolder.tv_rank_score_title.setText(rankScoreObject.getString("title"));
                    rankScoreHolder.tv_rank_score_content.setText(rankScoreObject.getString("content"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RankList:
                final RankListHolder rankListHolder = (RankListHolder) viewHolder;
                JSONObject rankListObject = holder.getGossipJson();
                try {
                    rankListHolder.tv_rank_list.setText(rankListObject.getString("title"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case RankTitle:
                final RankTitleHolder rankTitleHolder = (RankTitleHolder) viewHolder;
                JSONObject rankTitleObject = holder.getGossipJson();
                try {
                    rankTitleHolder.tv_rank_title_left.setText(rankTitleObject.getString("tvleft"));
                    rankTitleHolder.tv_rank_title_right.setText(rankTitleObject.getString("tvright"));
                    // "imgleft" picks a medal: 0, 1 and 2 show icon_gossip_gold_1, _2 and _3, so a
                    // value of 1 shows the second icon. Any other number hides the image with
                    // INVISIBLE, which keeps its space so the columns stay aligned.
                    switch (rankTitleObject.getInt("imgleft")){
                        case 0:
                            rankTitleHolder.img_rank_title_left.setVisibility(View.VISIBLE);
                            rankTitleHolder.img_rank_title_left.setImageResource(R.mipmap.icon_gossip_gold_1);
                            break;
                        case 1:
                            rankTitleHolder.img_rank_title_left.setVisibility(View.VISIBLE);
                            rankTitleHolder.img_rank_title_left.setImageResource(R.mipmap.icon_gossip_gold_2);
                            break;
                        case 2:
                            rankTitleHolder.img_rank_title_left.setVisibility(View.VISIBLE);
                            rankTitleHolder.img_rank_title_left.setImageResource(R.mipmap.icon_gossip_gold_3);
                            break;
                        default:
                            rankTitleHolder.img_rank_title_left.setVisibility(View.INVISIBLE);
                            break;
                    }
                    // "imgright" is read as a JSON boolean (org.json also accepts the strings
                    // "true" and "false"). False hides the right image but keeps its space.
                    rankTitleHolder.img_rank_title_right.setVisibility(rankTitleObject.getBoolean("imgright") ? View.VISIBLE : View.INVISIBLE);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // No-data rows have no case here; their layout is shown as inflated, with nothing
                // bound.
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mGossipList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The entry's own type code decides which holder onCreateViewHolder builds for this
        // position.
        return mGossipList.get(position).getGossipType();
    }

    /**
     * 没有数据
     */
    private class RankNoDataHolder extends RecyclerView.ViewHolder {

        /**
         * Holder for the empty-state row; the inject call has no annotated fields to fill.
         */
        public RankNoDataHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    private class RankScoreHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_rank_score_content)
        private AppCompatTextView tv_rank_score_content;
        @ViewInject(R.id.tv_rank_score_title)
        private AppCompatTextView tv_rank_score_title;

        public RankScoreHolder(View itemView) {
            super(itemView);
            // Injection has to run here, before any bind, or the annotated fields stay null.
            x.view().inject(this, itemView);
        }
    }

    private class RankListHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_rank_list)
        private AppCompatTextView tv_rank_list;

        public RankListHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Header row with left and right labels plus two optional icons.
     */
    private class RankTitleHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_rank_title_left)
        private AppCompatTextView tv_rank_title_left;
        @ViewInject(R.id.tv_rank_title_right)
        private AppCompatTextView tv_rank_title_right;
        @ViewInject(R.id.img_rank_title_left)
        private AppCompatImageView img_rank_title_left;
        @ViewInject(R.id.img_rank_title_right)
        private AppCompatImageView img_rank_title_right;

        public RankTitleHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * 点击事件监听器
     */
    public interface OnItemClickListener {
        /**
         * Callback taking the clicked position and that row's view type.
         */
        void onClick(int position, int viewType);
    }

    /**
     * 设置监听器
     *
     * @param listener
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        // Stores the listener, replacing any earlier one.
        this.mOnItemClickListener = listener;
    }
}
