/*
 * Shows a list of collection items, each a JSON object, as rows with a title, an icon and a status
 * label. The label's text, text color and rounded background color all come from the item. A row
 * tap passes its current position to the listener set through setOnItemClickListener, which must
 * be set before any row is tapped. The adapter keeps the caller's list itself rather than a copy.
 */
package com.renrinex.parent.collection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 采集项目adapter
 */

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor, so changes made by the caller show after
     * the matching notify call.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private Context mContext;

    public CollectionAdapter(ArrayList<JSONObject> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
        final Holder holder = (Holder) view;
        // The holder's adapter position is read instead of the position argument.
        JSONObject object = mList.get(holder.getAdapterPosition());
        // A missing key throws at that field, so fields set before it stay and the rest of the
        // row, including the click listener, is left unset.
        try {
            //标题
            holder.tv_collection_title.setText(object.getString("title"));
            //图片
            holder.img_collection_logo.setImageURI(object.getString("icon"));
            //状态
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            // Corner radius is in pixels, which gives the status label its pill shape.
            gd.setCornerRadius(30);
            // Color strings must be in a form Color.parseColor accepts, such as "#FF8800".
            gd.setColor(Color.parseColor(object.getString("background_color")));
            holder.tv_collection_status.setText(object.getString("collect"));
            holder.tv_collection_status.setTextColor(Color.parseColor(object.getString("font_color")));
            holder.tv_collection_status.setBackground(gd);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Position is read at click time, so it follows the row if items move after
                    // binding.
                    mOnItemClickListener.onClick(holder.getAdapterPosition());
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
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_collection_logo)
        private SimpleDraweeView img_collection_logo;

        @ViewInject(R.id.tv_collection_title)
        private AppCompatTextView tv_collection_title;

        @ViewInject(R.id.tv_collection_status)
        private AppCompatTextView tv_collection_status;

        public Holder(View itemView) {
            super(itemView);

            // Fills the @ViewInject fields from the inflated row view.
            x.view().inject(this, itemView);
        }
    }
}
