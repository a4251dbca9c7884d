/*
 * Turns a list of GossipHolder entries into rows of six kinds: remark, first score, list, rank
 * title, rank content and a no-data placeholder. Each entry carries its own view type and a JSON
 * payload, so the caller fixes the order and kind of rows by how it fills the list. Binding reads
 * JSON only for remark, first-score and rank-content rows; the other kinds show their inflated
 * layouts unchanged. Rank-content rows at adapter positions 5 to 7 get a medal image, so which
 * rows get medals depends on where the caller places entries in the list.
 */
package com.renrinex.parent.examination.adapter;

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

public class ExaminationGossipAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  private ArrayList<GossipHolder> mGossipList = new ArrayList<>();
  /**
   * One code per layout; the values returned by GossipHolder.getGossipType must be among these six
   * for a row to be created.
   */
  private final int GossipRemark = 0, GossipFrist = 1, GossipList = 2, GossipRankTitle = 3, GossipRankContent = 4, GossipNoData = 5;
  private Context mContext;
  private OnItemClickListener mOnItemClickListener;

  public ExaminationGossipAdapter(ArrayList<GossipHolder> mGossipList, Context mContext) {
    this.mContext = mContext;
    this.mGossipList = mGossipList;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

    // A type outside 0 to 5 reaches no case and returns null.
    switch (viewType) {
      case GossipRemark:
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gossip_remark, parent, false);
        return new GossipRemarkHolder(view);
      case GossipFrist:
        View view_1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gossip_frist, parent, false);
        return new GossipFristHolder(view_1);
      case GossipList:
        View view_2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gossip_list, parent, false);
        return new GossipListHolder(view_2);
      case GossipRankTitle:
        View view_3 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gossip_rank_title, parent, false);
        return new GossipRankTitleHolder(view_3);
      case GossipRankContent:
        View view_4 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gossip_rank_content, parent, false);
        return new GossipRankContentHolder(view_4);
      case GossipNoData:
        View view_5 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_nodata, parent, false);
        return new GossipNoDataHolder(view_5);
    }
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The entry is fetched once per bind; its JSON payload is read only in the cases that display
    // it.
    GossipHolder gossipHolder = mGossipList.get(holder.getAdapterPosition());

    switch (holder.getItemViewType()) {
      case GossipRemark:
        GossipRemarkHolder remarkHolder = (GossipRemarkHolder) holder;
        JSONObject gossipJson = gossipHolder.getGossipJson();
        try {
          // A remark row shows only the "title" key; a missing key leaves the previous text of a
          // recycled holder.
          remarkHolder.tv_gossip_remark.setText(gossipJson.getString("title"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      case GossipFrist:
        GossipFristHolder fristHolder = (GossipFristHolder) holder;
        gossipJson = gossipHolder.getGossipJson();
        try {
          // The first-score row shows "title" as its label and "content" as the score; if "title"
          // is missing, the score is not set either.
          fristHolder.tv_gossip_score_title.setText(gossipJson.getString("title"));
          fristHolder.tv_gossip_score.setText(gossipJson.getString("content"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        break;
      // List and rank-title rows bind nothing; their holders have no injected fields.
      case GossipList:
        break;
      case GossipRankTitle:
        break;
      case GossipRankContent:
        GossipRankContentHolder contentHolder = (GossipRankContentHolder) holder;
        gossipJson = gossipHolder.getGossipJson();

        try {
          // Positions 5 to 7 are the top three ranks and get a medal icon
          switch (holder.getAdapterPosition()) {
            case 5:
              contentHolder.img_gossip_gold.setVisibility(View.VISIBLE);
              contentHolder.img_gossip_gold.setImageResource(R.mipmap.icon_gossip_gold_1);
              break;
            case 6:
              contentHolder.img_gossip_gold.setVisibility(View.VISIBLE);
              contentHolder.img_gossip_gold.setImageResource(R.mipmap.icon_gossip_gold_2);
              break;
            case 7:
              contentHolder.img_gossip_gold.setVisibility(View.VISIBLE);
              contentHolder.img_gossip_gold.setImageResource(R.mipmap.icon_gossip_gold_3);
              break;
            default:
              // Holders are recycled, so a holder that showed a medal at position 5 and is rebound
              // at position 9 must be hidden here; INVISIBLE keeps the image's space in the row,
              // which GONE would remove.
              contentHolder.img_gossip_gold.setVisibility(View.INVISIBLE);
              break;
          }
          // The name, class and "num" value are set after the medal, so a missing key leaves the
          // medal state updated but the text from the holder's previous row.
          contentHolder.tv_gossip_name.setText(gossipJson.getString("student_name"));
          contentHolder.tv_gossip_class.setText(gossipJson.getString("class_name"));
          contentHolder.tv_gossip_step.setText(gossipJson.getString("num"));
        } catch (JSONException e) {
          e.printStackTrace();
        }

        break;
      case GossipNoData:
        break;

    }

  }

  @Override
  public int getItemCount() {
    return mGossipList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // The type comes from the entry itself; for example an entry whose type is 4 is inflated as a
    // rank-content row.
    return mGossipList.get(position).getGossipType();
  }


  public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
    this.mOnItemClickListener = mOnItemClickListener;
  }

  /**
   * Receives a type code and an adapter position.
   */
  public interface OnItemClickListener {
    void onClick(int type, int position);
  }

  /**
   * Holds the single text view for the "title" of a remark entry.
   */
  private class GossipRemarkHolder extends RecyclerView.ViewHolder {

    @ViewInject(R.id.tv_gossip_remark)
    private AppCompatTextView tv_gossip_remark;

    public GossipRemarkHolder(View view) {
      super(view);
      x.view().inject(this, view);
    }
  }

  /**
   * Holds the label and value views for the first-score row.
   */
  private class GossipFristHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.tv_gossip_score_title)
    private AppCompatTextView tv_gossip_score_title;
    @ViewInject(R.id.tv_gossip_score)
    private AppCompatTextView tv_gossip_score;

    public GossipFristHolder(View view) {
      super(view);
      x.view().inject(this, view);

    }
  }

  /**
   * Has no annotated fields, so the xUtils injection finds nothing to fill.
   */
  private class GossipListHolder extends RecyclerView.ViewHolder {

    public GossipListHolder(View view) {
      super(view);
      x.view().inject(this, view);
    }
  }

  private class GossipRankTitleHolder extends RecyclerView.ViewHolder {


    public GossipRankTitleHolder(View view) {
      super(view);
      x.view().inject(this, view);
    }
  }

  /**
   * Holds the medal image plus name, class and "num" text views that the rank-content binding
   * fills.
   */
  private class GossipRankContentHolder extends RecyclerView.ViewHolder {

    @ViewInject(R.id.img_gossip_gold)
    private AppCompatImageView img_gossip_gold;
    @ViewInject(R.id.tv_gossip_name)
    private AppCompatTextView tv_gossip_name;
    @ViewInject(R.id.tv_gossip_class)
    private AppCompatTextView tv_gossip_class;
    @ViewInject(R.id.tv_gossip_step)
    private AppCompatTextView tv_gossip_step;

    public GossipRankContentHolder(View view) {
      super(view);
      x.view().inject(this, view);
    }
  }

  /**
   * Placeholder row inflated from the report no-data layout, with nothing to bind.
   */
  private class GossipNoDataHolder extends RecyclerView.ViewHolder {

    public GossipNoDataHolder(View view) {
      super(view);
      x.view().inject(this, view);
    }
  }
}
