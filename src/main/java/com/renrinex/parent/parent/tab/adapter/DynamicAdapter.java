/*
 * Binds a list of JSON notification objects into item_dynamic rows and passes taps on to a
 * listener. The constructor keeps the caller's list by reference, so the caller changes it and
 * then notifies the adapter. Each row shows five keys of its object; a tap reads four more keys
 * and sends them to the listener set through setOnItemClickListener.
 */
package com.renrinex.parent.parent.tab.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatImageView;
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

public class DynamicAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The empty list is replaced by the constructor argument, so getItemCount reflects the
     * caller's list.
     */
    private ArrayList<JSONObject> mDynamicList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public DynamicAdapter(ArrayList<JSONObject> mList, Context context) {
        mContext = context;
        mDynamicList = mList;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dynamic, parent, false);
        return new DynamicHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DynamicHolder mHolder = (DynamicHolder) holder;
        // Ignores the position argument and reads the holder's current adapter position instead.
        position = mHolder.getAdapterPosition();
        // Declared final so the click listener below can capture this row's object.
        final JSONObject mJsonDynamic = mDynamicList.get(position);
        try {
            mHolder.img_dynamic_logo.setImageURI(mJsonDynamic.getString("remind_logo"));
            mHolder.tv_dynamic_type.setText(mJsonDynamic.getString("name"));
            mHolder.tv_dynamic_time.setText(mJsonDynamic.getString("remind_time"));
            mHolder.tv_dynamic_title.setText(mJsonDynamic.getString("content"));
            mHolder.tv_dynamic_remark.setText(mJsonDynamic.getString("remind_remarks"));
            // The unread marker is hidden on every bind, whatever the data says.
            mHolder.img_dynamic_unread.setVisibility(View.INVISIBLE);

            // Attached only when all five reads above succeed, because a JSONException jumps past
            // this call.
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The keys are read when the row is clicked, not at bind time; if any of
                        // the four is missing, the stack trace is printed and the listener is not
                        // called.
                        mOnItemClickListener.onClick(mJsonDynamic.getString("open_type"),
                                mJsonDynamic.getString("open_id"),
                                mJsonDynamic.getString("notification_type"),
                                mJsonDynamic.getString("remind_url"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mDynamicList.size();
    }

    /**
     * Its fields are filled by xUtils injection in the constructor, matched by view id within
     * itemView.
     */
    private class DynamicHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_dynamic_logo)
        private SimpleDraweeView img_dynamic_logo;
        @ViewInject(R.id.img_dynamic_unread)
        private AppCompatImageView img_dynamic_unread;
        @ViewInject(R.id.tv_dynamic_type)
        private AppCompatTextView tv_dynamic_type;
        @ViewInject(R.id.tv_dynamic_time)
        private AppCompatTextView tv_dynamic_time;
        @ViewInject(R.id.tv_dynamic_title)
        private AppCompatTextView tv_dynamic_title;
        @ViewInject(R.id.tv_dynamic_remark)
        private AppCompatTextView tv_dynamic_remark;

        public DynamicHolder(@NonNull View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Arguments come from open_type, open_id, notification_type and remind_url, in that order.
         */
        void onClick(String type, String id, String notifyType, String remaindUrl);
    }
}
