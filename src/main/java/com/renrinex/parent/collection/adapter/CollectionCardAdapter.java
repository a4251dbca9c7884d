/*
 * Shows a list of card items, each a JSON object, as rows with a name and a status label whose
 * background color comes from the item. Tapping the row calls the listener with type 0; tapping
 * the delete icon calls it with type 1. Both pass the holder's current position. The listener must
 * be set before any tap, and the caller's list is kept itself, not copied.
 */
package com.renrinex.parent.collection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

public class CollectionCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private Context mContext;

    public CollectionCardAdapter(ArrayList<JSONObject> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_card, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
        final Holder holder = (Holder) view;
        // The holder's adapter position is read instead of the position argument.
        JSONObject object = mList.get(holder.getAdapterPosition());
        // Both click listeners are set inside the try, so an item missing a key leaves its row
        // with no click handling.
        try {
            //卡片名称
            holder.tv_collection_card_name.setText(object.getString("id_name"));
            //渲染状态
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(30);
            // "status_color" must be a string Color.parseColor accepts, such as "#FF8800".
            gd.setColor(Color.parseColor(object.getString("status_color")));
            holder.tv_collection_card_status.setText(object.getString("status_text"));
            holder.tv_collection_card_status.setBackground(gd);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 0 means the row itself was tapped.
                    mOnItemClickListener.onClick(0, holder.getAdapterPosition());
                }
            });

            holder.tv_collection_card_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Type 1 means the delete icon was tapped, for the same position.
                    mOnItemClickListener.onClick(1, holder.getAdapterPosition());
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * Type tells which view was tapped, 0 for the row and 1 for delete; position is the
         * adapter position when tapped.
         */
        void onClick(int type, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private class Holder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_collection_card_name)
        private AppCompatTextView tv_collection_card_name;

        @ViewInject(R.id.tv_collection_card_status)
        private AppCompatTextView tv_collection_card_status;

        @ViewInject(R.id.tv_collection_card_delete)
        private AppCompatImageView tv_collection_card_delete;

        public Holder(View itemView) {
            super(itemView);

            // Fills the @ViewInject fields from the inflated row view.
            x.view().inject(this, itemView);
        }
    }
}
