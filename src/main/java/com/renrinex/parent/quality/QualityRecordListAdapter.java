/*
 * Binds each JSONObject in the shared list to a record row showing student name, category, a good
 * or bad icon, a photo marker, source, time and reason. Row taps forward the current adapter
 * position to the listener from setOnItemClickListener, which must be set before any tap since it
 * is called without a null check. The adapter keeps the caller's list object, so the caller's
 * changes appear after it notifies the adapter.
 */
package com.renrinex.parent.quality;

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

public class QualityRecordListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    //list
    private ArrayList<JSONObject> mList = new ArrayList<>();

    public QualityRecordListAdapter(ArrayList<JSONObject> list, Context context) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QualityRecordListAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quality_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Holder mHolder = (Holder) holder;
        // Uses the holder's adapter position; a missing key stops the remaining bindings for this
        // row.
        JSONObject mItems = mList.get(mHolder.getAdapterPosition());
        try {
            mHolder.tv_quality_username.setText(mItems.getString("student_name"));
            // The category is prefixed with a slash, so "math" displays as "/math" after the
            // student name.
            mHolder.tv_quality_type.setText("/" + mItems.getString("category_name"));
            // is_plus of exactly 1 picks the good icon; any other integer picks the bad one.
            mHolder.img_quality_status.setImageResource(
                    mItems.getInt("is_plus") == 1 ? R.mipmap.icon_quality_good : R.mipmap.icon_quality_bad
            );
            // The photo marker shows only when has_img is 1 and is removed from the layout
            // otherwise.
            mHolder.img_quality_photo.setVisibility(
                    mItems.getInt("has_img") == 1 ? View.VISIBLE : View.GONE
            );
            mHolder.tv_quality_from.setText(mItems.getString("source_text"));
            mHolder.tv_quality_time.setText(mItems.getString("create_time_text"));
            mHolder.tv_quality_reason.setText(mItems.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time so it matches the row's current place in the
                // list.
                mOnItemClickListener.onClick(mHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {

        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_quality_username)
        private AppCompatTextView tv_quality_username;

        @ViewInject(R.id.tv_quality_type)
        private AppCompatTextView tv_quality_type;

        @ViewInject(R.id.img_quality_status)
        private AppCompatImageView img_quality_status;

        @ViewInject(R.id.img_quality_photo)
        private AppCompatImageView img_quality_photo;

        @ViewInject(R.id.tv_quality_from)
        private AppCompatTextView tv_quality_from;

        @ViewInject(R.id.tv_quality_time)
        private AppCompatTextView tv_quality_time;

        @ViewInject(R.id.tv_quality_reason)
        private AppCompatTextView tv_quality_reason;

        public Holder(View view) {
            super(view);
            // Fills the @ViewInject fields above from the inflated row view.
            x.view().inject(this, view);
        }

    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {

        void onClick(int position);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
