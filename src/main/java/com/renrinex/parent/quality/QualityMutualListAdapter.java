/*
 * RecyclerView adapter that shows one row per mutual-evaluation record, each held as a JSONObject.
 * It reads fields by key into a Holder whose views xUtils injects. Each row shows either a set
 * count or a teacher-help label, depending on allow_user_type. Taps are passed on by adapter
 * position to a listener the owner registers.
 */
package com.renrinex.parent.quality;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class QualityMutualListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Replaced by the list passed to the constructor, so the owner's later edits show here once it
     * notifies the adapter.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();

    public QualityMutualListAdapter(ArrayList<JSONObject> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_quality_mutual, parent, false);
        return new Holder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Holder mHolder = (Holder) holder;
        JSONObject jsonMutual = mList.get(mHolder.getAdapterPosition());
        // A missing key stops the rest of the row; fields after it keep whatever this recycled
        // view last showed.
        try {
            mHolder.tv_mutual_title.setText(jsonMutual.getString("title"));
            mHolder.tv_mutual_status.setText(jsonMutual.getString("state_text"));
            // state_color is a string Color.parseColor accepts, such as "#RRGGBB". Any other value
            // is logged and the text keeps its colour.
            try {
                mHolder.tv_mutual_status.setTextColor(Color.parseColor(jsonMutual.getString("state_color")));
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            mHolder.tv_mutual_classes.setText(jsonMutual.getString("name"));
            // A total_number of "30" shows as 共30人.
            mHolder.tv_mutual_classes_num.setText("共" + jsonMutual.getString("total_number") + "人");
            // An allow_user_type of "1" hides the count row and shows the teacher-help label; any
            // other value does the reverse.
            mHolder.lin_mutual_num.setVisibility(jsonMutual.getString("allow_user_type").equals("1") ? View.GONE : View.VISIBLE);
            mHolder.tv_mutual_teacher_help.setVisibility(jsonMutual.getString("allow_user_type").equals("1") ? View.VISIBLE : View.GONE);
            mHolder.tv_mutual_num.setText(jsonMutual.getString("set_number") + "人");
            mHolder.tv_mutual_time.setText(jsonMutual.getString("dateTime"));
            // The arrow shows only for records whose allow_user_type is 1; a non-numeric value
            // throws into the catch.
            if (jsonMutual.getInt("allow_user_type") == 1 && jsonMutual.getInt("allow_user_type") == 1) {
                mHolder.img_mutual_arrow.setVisibility(View.VISIBLE);
            } else {
                mHolder.img_mutual_arrow.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The listener is set again on every bind and reads the position at click time, so it
        // follows any moves made since binding.
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setOnItemClickListener must be called before any row is tapped, since the field
                // starts null.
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

        @ViewInject(R.id.tv_mutual_classes)
        private AppCompatTextView tv_mutual_classes;

        @ViewInject(R.id.tv_mutual_classes_num)
        private AppCompatTextView tv_mutual_classes_num;

        @ViewInject(R.id.lin_mutual_num)
        private LinearLayout lin_mutual_num;

        @ViewInject(R.id.tv_mutual_num)
        private AppCompatTextView tv_mutual_num;

        @ViewInject(R.id.tv_mutual_teacher_help)
        private AppCompatTextView tv_mutual_teacher_help;

        @ViewInject(R.id.tv_mutual_time)
        private AppCompatTextView tv_mutual_time;

        @ViewInject(R.id.img_mutual_arrow)
        private AppCompatImageView img_mutual_arrow;

        public Holder(View itemView) {
            super(itemView);
            // Binds the ViewInject fields from the row view, so they are ready before the first
            // bind.
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int pos);
    }

    private OnItemClickListener mOnItemClickListener;
}
