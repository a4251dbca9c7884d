/*
 * Binds evaluation records, held as raw JSONObjects, into item_quality_list rows for a
 * RecyclerView. The list is the caller's own instance, so the owner's changes appear once it calls
 * notifyDataSetChanged. Taps are passed out by adapter position through OnItemClickListener, which
 * the owner sets through setOnItemClickListener.
 */
package com.renrinex.parent.quality;

import android.content.Context;
import android.graphics.Color;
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

public class QualityListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    private ArrayList<JSONObject> mList;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The new ArrayList is replaced at once by the passed list, so the adapter holds the caller's
     * reference and does not copy it.
     */
    public QualityListAdapter(ArrayList<JSONObject> list, Context context) {
        mList = new ArrayList<>();
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mConvertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quality_list, parent, false);
        return new Holder(mConvertView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Holder finalHolder = (Holder) holder;
        // The row is read by getAdapterPosition, the holder's current position in the data.
        JSONObject mObject = mList.get(finalHolder.getAdapterPosition());
        // Each getString throws JSONException on a missing key, which ends the block at that
        // field. Views after it keep what they showed when the holder was last bound.
        try {
            finalHolder.tv_quality_username.setText(mObject.getString("student_name"));
            finalHolder.tv_quality_type.setText("/"+mObject.getString("category_name"));
            // An is_plus of 1 shows the good icon, and any other integer shows the bad one.
            finalHolder.tv_quality_status.setImageResource(mObject.getInt("is_plus") == 1
                    ? R.mipmap.icon_quality_good : R.mipmap.icon_quality_bad);
            finalHolder.tv_quality_examine.setText(mObject.getString("status_text"));
            // An empty status_color falls back to front_gray. Any other value goes to
            // Color.parseColor, and text it cannot parse also falls back to front_gray.
            finalHolder.tv_quality_examine.setTextColor(mObject.getString("status_color").equals("") ? ContextCompat.getColor(mContext,R.color.front_gray) :
                    parseStatusColor(mObject.getString("status_color")));
            finalHolder.tv_quality_from.setText(mObject.getString("source_text"));
            finalHolder.tv_quality_time.setText(mObject.getString("create_time_text"));
            finalHolder.tv_quality_reason.setText(mObject.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The listener looks up the position at click time, so it follows rows that shift after
        // binding.
        finalHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(finalHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Color.parseColor accepts #RRGGBB, #AARRGGBB or a small set of color names, and throws
     * IllegalArgumentException for anything else. Catching that exception is what applies the
     * front_gray fallback.
     */
    private int parseStatusColor(String color) {
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            return ContextCompat.getColor(mContext, R.color.front_gray);
        }
    }

    private class Holder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_quality_username)
        private AppCompatTextView tv_quality_username;
        @ViewInject(R.id.tv_quality_type)
        private AppCompatTextView tv_quality_type;
        @ViewInject(R.id.tv_quality_status)
        private AppCompatImageView tv_quality_status;
        @ViewInject(R.id.tv_quality_examine)
        private AppCompatTextView tv_quality_examine;
        @ViewInject(R.id.tv_quality_from)
        private AppCompatTextView tv_quality_from;
        @ViewInject(R.id.tv_quality_time)
        private AppCompatTextView tv_quality_time;
        @ViewInject(R.id.tv_quality_reason)
        private AppCompatTextView tv_quality_reason;

        public Holder(View view) {
            super(view);
            // xUtils fills the annotated fields from the item view. Without this call every view
            // field stays null.
            x.view().inject(this, view);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Receives the adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
