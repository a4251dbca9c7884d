/*
 * Binds the rows of the student list from JSON objects in a list shared with its owner, and
 * forwards row taps as positions. The owner passes its own list to the constructor, later mutates
 * it and calls notifyDataSetChanged; each bind reads name, status text and two status colors from
 * the row's object.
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

public class QualityStudentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The initial empty list is replaced by the constructor's argument, so the adapter always
     * reads the caller's list.
     */
    private ArrayList<JSONObject> mList = new ArrayList<JSONObject>();
    private OnItemClickListener mOnItemClickListener;

    public QualityStudentListAdapter(ArrayList<JSONObject> ArrayData, Context ArrayContext) {
        mContext = ArrayContext;
        mList = ArrayData;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quality_student_status, parent, false);
        return new Holder(view);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Holder mHolder = (Holder) viewHolder;
        // Reads by getAdapterPosition so the row matches the list's current contents.
        JSONObject mJSONObject = mList.get(mHolder.getAdapterPosition());
        try {
            mHolder.tv_mutual_student_name.setText(mJSONObject.getString("to_name"));
            mHolder.tv_mutual_student_status.setText(mJSONObject.getString("status_text"));

            // The status badge is a rounded rectangle with a 30-pixel corner radius, its fill and
            // text colors coming from the server as strings that Color.parseColor accepts, such as
            // "#FF0000".
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setShape(GradientDrawable.RECTANGLE);
            gradientDrawable.setCornerRadius(30);
            gradientDrawable.setColor(Color.parseColor(mJSONObject.getString("status_background_color")));
            mHolder.tv_mutual_student_status.setTextColor(Color.parseColor(mJSONObject.getString("status_font_color")));
            mHolder.tv_mutual_student_status.setBackground(gradientDrawable);
        } catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time, not bind time, so it stays correct after
                // items move.
                mOnItemClickListener.onClick(mHolder.getAdapterPosition());
            }
        });
    }


    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_mutual_student_name)
        private AppCompatTextView tv_mutual_student_name;

        @ViewInject(R.id.tv_mutual_student_status)
        private AppCompatTextView tv_mutual_student_status;

        public Holder(View itemView) {
            super(itemView);
            // xUtils injection fills the two annotated text views from the inflated row.
            x.view().inject(this, itemView);
        }
    }


    public void setOnItemClickListener(OnItemClickListener Listener) {
        mOnItemClickListener = Listener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
