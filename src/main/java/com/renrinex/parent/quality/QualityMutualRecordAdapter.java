/*
 * Binds each JSONObject in the list it shares with its owner to a row showing title, colored
 * status text, a comment label on a rounded colored background, class name, class size, a count
 * and a time. Colors come from the item's own color strings. A tap on a row forwards the row's
 * current adapter position to the listener set through setOnItemClickListener, which has to be set
 * before any row is tapped because the click handler calls it without a null check.
 */
package com.renrinex.parent.quality;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

public class QualityMutualRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    //list
    private ArrayList<JSONObject> mList = new ArrayList<>();

    /**
     * Keeps the caller's list object, so the caller's additions and clears appear here after it
     * notifies the adapter.
     */
    public QualityMutualRecordAdapter(ArrayList<JSONObject> list, Context context) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new QualityMutualRecordAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quality_mutual_record, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Holder mHolder = (Holder) holder;
        // Reads the item at the holder's adapter position rather than the position argument.
        JSONObject mItems = mList.get(mHolder.getAdapterPosition());
        try {
            // A missing key throws JSONException, which skips every remaining setText for this
            // row.
            mHolder.tv_mutual_title.setText(mItems.getString("title"));
            mHolder.tv_mutual_status.setText(mItems.getString("state_text"));
            // state_color and comment_background_color must be strings Color.parseColor accepts,
            // such as "#RRGGBB". Other values are logged and leave that colour unset.
            try {
                mHolder.tv_mutual_status.setTextColor(Color.parseColor(mItems.getString("state_color")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            // A new drawable is built per bind so each row can carry its own background color; the
            // corner radius is 30 pixels.
            GradientDrawable drawable = new GradientDrawable();
            drawable.setShape(GradientDrawable.RECTANGLE);
            drawable.setCornerRadius(30);
            try {
                drawable.setColor(Color.parseColor(mItems.getString("comment_background_color")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mHolder.tv_mutual_evaluate_status.setBackground(drawable);
            mHolder.tv_mutual_evaluate_status.setText(mItems.getString("comment_text"));
            mHolder.tv_mutual_classes.setText(mItems.getString("name"));
            // For example, total_number "40" displays as "共40人".
            mHolder.tv_mutual_classes_num.setText("共" + mItems.getString("total_number") + "人");
            mHolder.tv_mutual_num.setText(mItems.getString("set_number") + "人");
            mHolder.tv_mutual_time.setText(mItems.getString("dateTime"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, so it reflects any shift since the row was
                // bound.
                mOnItemClickListener.onClick(mHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_mutual_title)
        private AppCompatTextView tv_mutual_title;

        @ViewInject(R.id.tv_mutual_status)
        private AppCompatTextView tv_mutual_status;

        @ViewInject(R.id.tv_mutual_evaluate_status)
        private AppCompatTextView tv_mutual_evaluate_status;

        @ViewInject(R.id.tv_mutual_classes)
        private AppCompatTextView tv_mutual_classes;

        @ViewInject(R.id.tv_mutual_classes_num)
        private AppCompatTextView tv_mutual_classes_num;

        @ViewInject(R.id.tv_mutual_num)
        private AppCompatTextView tv_mutual_num;

        @ViewInject(R.id.tv_mutual_time)
        private AppCompatTextView tv_mutual_time;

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
