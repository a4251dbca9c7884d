/*
 * Binds a list of CardHolder items to a RecyclerView, choosing each row's layout by the item's
 * card type. getItemViewType returns the stored type, onCreateViewHolder inflates the matching
 * layout and holder, and onBindViewHolder casts back to that holder class. The analysis row's text
 * is the one place with click behaviour: it reports type 1 and the row position to the listener
 * given through setOnItemClickListener. The list is the caller's object, so the caller changes it
 * and then notifies the adapter.
 */
package com.renrinex.parent.card.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;
import com.renrinex.parent.card.holder.CardHolder;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values must equal the card types set on CardHolder, since getItemViewType returns that
     * type unchanged and both switches match on these constants.
     */
    private final int CardBalance = 0;
    private final int CardAnalysis = 1;
    private final int CardRecord = 2;

    private Context mContext;
    private ArrayList<CardHolder> mCardList = new ArrayList<>();

    public CardAdapter(ArrayList<CardHolder> data, Context context) {
        mContext = context;
        // Keeps the caller's list, replacing the empty list from the field initialiser.
        mCardList = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        switch (viewType) {
            case CardBalance:
                // Inflating with attachToRoot false leaves adding the row view to RecyclerView
                // itself.
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_balance, parent, false);
                viewHolder = new CardBalanceHolder(view);
                break;
            case CardAnalysis:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_analysis, parent, false);
                viewHolder = new CardAnalysisHolder(view);
                break;
            case CardRecord:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_card_record, parent, false);
                viewHolder = new CardRecordHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the item at the holder's current adapter position.
        CardHolder mCardHolder = mCardList.get(holder.getAdapterPosition());
        // Switching on the holder's view type keeps each cast in step with the holder class
        // created in onCreateViewHolder.
        switch (holder.getItemViewType()) {
            case CardBalance:
                CardBalanceHolder mCardBalanceHolder = (CardBalanceHolder) holder;
                break;
            case CardAnalysis:
                final CardAnalysisHolder mCardAnalysisHolder = (CardAnalysisHolder) holder;
                // The listener is set again on each bind, so a recycled view carries only the
                // listener from its latest bind.
                mCardAnalysisHolder.tv_card_analysis.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is read at click time, so it reflects moves since binding; the
                        // type sent is always CardAnalysis, the value CardListActivity checks.
                        mOnItemClickListener.onClick(CardAnalysis, mCardAnalysisHolder.getAdapterPosition());
                    }
                });
                break;
            case CardRecord:
                CardRecordHolder mCardRecordHolder = (CardRecordHolder) holder;
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mCardList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, an item with type 2 yields view type 2, which inflates item_card_record.
        return mCardList.get(position).getCardType();
    }

    private class CardBalanceHolder extends RecyclerView.ViewHolder {

        public CardBalanceHolder(View itemView) {
            super(itemView);
            // Fills the holder's @ViewInject fields from itemView; the analysis holder needs this
            // for tv_card_analysis.
            x.view().inject(this, itemView);
        }
    }

    private class CardAnalysisHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_card_analysis)
        private AppCompatTextView tv_card_analysis;

        public CardAnalysisHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    private class CardRecordHolder extends RecyclerView.ViewHolder {

        public CardRecordHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }


    //Item的点击事件
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }
    /**
     * type tells which row kind raised the click and position is that row's adapter position.
     */
    public interface OnItemClickListener {
        void onClick(int type, int position);
    }

}
