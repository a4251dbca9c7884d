/*
 * A RecyclerView adapter that renders a list of JSON objects as evaluation rows, with a null entry
 * marking a banner row instead of data. getItemViewType picks the row kind from whether the entry
 * is null, and onCreateViewHolder inflates the matching layout. onBindViewHolder fills value rows
 * from the reward_type, reason, school_year, semester and create_time keys. Holder fields are
 * bound through xUtils view injection. The adapter keeps the caller's list object, so changes to
 * that list show once the caller notifies the adapter.
 */
package com.renrinex.parent.evaluate.adapter;

import android.content.Context;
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

public class EvaluateListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The constructor replaces this initial list with the caller's own list object, so the adapter
     * and the caller share one list.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    /**
     * View-type codes: getItemViewType returns EvaluateBar for null entries and EvaluateValue for
     * all others, and the two switches below branch on them.
     */
    private final int EvaluateBar = 0;
    private final int EvaluateValue = 1;

    public EvaluateListAdapter(ArrayList<JSONObject> mList, Context mContext) {
        this.mList = mList;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout is chosen from the code returned by getItemViewType; passing false to inflate
        // leaves attaching the view to RecyclerView.
        switch (viewType) {
            case EvaluateBar:
                View v0 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_evaluate_list_bannar, parent, false);
                RecyclerView.ViewHolder viewHolder0 = new EvaluateBarHolder(v0);
                return viewHolder0;
            case EvaluateValue:
                View v1 = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_evaluate_list_value, parent, false);
                RecyclerView.ViewHolder viewHolder1 = new EvaluateValueHolder(v1);
                return viewHolder1;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder1, final int position) {
        switch (holder1.getItemViewType()) {
            case EvaluateBar:
                // Banner rows come from null entries and carry no data, so nothing is bound.
                break;
            case EvaluateValue:
                EvaluateValueHolder holder = (EvaluateValueHolder) holder1;
                // The entry is looked up by the holder's current adapter position rather than the
                // position argument.
                JSONObject jsonObject = mList.get(holder.getAdapterPosition());
                try {
                    // A reward_type of 0 shows the good icon and 1 shows the bad icon; any other
                    // value sets no image, so the view keeps whatever it showed before.
                    switch (jsonObject.getInt("reward_type")) {
                        case 0:
                            holder.img_evaluate_type.setImageResource(R.drawable.icon_parent_analysis_evaluate_good);
                            break;
                        case 1:
                            holder.img_evaluate_type.setImageResource(R.drawable.icon_parent_analysis_evaluate_bad);
                            break;
                    }
                    holder.tv_evaluate_content.setText(jsonObject.getString("reason"));
                    // The school year and semester are joined with no separator, so the values "A"
                    // and "B" display as "AB".
                    holder.tv_evaluate_year.setText(jsonObject.getString("school_year") + jsonObject.getString("semester"));
                    holder.tv_evaluate_time.setText(jsonObject.getString("create_time"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // A null element is the marker for a banner row.
        if (mList.get(position) == null) {
            return EvaluateBar;
        } else {
            return EvaluateValue;
        }
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * A callback with the clicked position and a flag value, registered through
     * setOnItemClickListener.
     */
    public interface OnItemClickListener {
        void onClick(int position, int flag);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class EvaluateBarHolder extends RecyclerView.ViewHolder {

        public EvaluateBarHolder(View itemView) {
            super(itemView);
            // This holder declares no injected fields, so injection binds no views here.
            x.view().inject(this, itemView);
        }
    }

    private class EvaluateValueHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_evaluate_type)
        private AppCompatImageView img_evaluate_type;
        @ViewInject(R.id.tv_evaluate_year)
        private AppCompatTextView tv_evaluate_year;
        @ViewInject(R.id.tv_evaluate_time)
        private AppCompatTextView tv_evaluate_time;
        @ViewInject(R.id.tv_evaluate_content)
        private AppCompatTextView tv_evaluate_content;

        public EvaluateValueHolder(View itemView) {
            super(itemView);
            // Fills the four @ViewInject fields by looking up their ids in itemView, so the fields
            // are set before any bind.
            x.view().inject(this, itemView);
        }
    }
}
