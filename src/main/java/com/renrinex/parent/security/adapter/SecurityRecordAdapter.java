/*
 * Shows a list of JSON patrol records as rows of item_security_record, each with an avatar, an
 * inspector line, two raw string fields and a status badge. The adapter keeps the caller's list by
 * reference, so the caller changes that list and then notifies the adapter. The row views are
 * injected into each holder by xUtils when the holder is built. A click on a row passes that
 * record's "id" string to the one listener set through setOnItemClickListener.
 */
package com.renrinex.parent.security.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class SecurityRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list without copying it, so the
     * size and the rows always follow the caller's list.
     */
    private List<JSONObject> mList = new ArrayList<>();
    /**
     * Must be set before any row is clicked, because the row click handler calls it without
     * checking for null.
     */
    private OnItemClickListener mOnItemClickListener;

    public SecurityRecordAdapter(List<JSONObject> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_security_record, parent, false);
        return new SecurityRecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SecurityRecordHolder mHolder = (SecurityRecordHolder) holder;
        // Reads the record at the holder's current adapter position rather than the position
        // argument.
        final JSONObject mJson = mList.get(mHolder.getAdapterPosition());
        // Each getString throws if its key is missing. That skips the rest of this row's binding,
        // including the click listener, so the views keep whatever an earlier bind put there.
        try {
            mHolder.img_security_logo.setImageURI(mJson.getString("avatar"));
            mHolder.tv_security_1.setText("巡检人:" + mJson.getString("nickname"));
            mHolder.tv_security_2.setText(mJson.getString("space_minute"));
            mHolder.tv_security_3.setText(mJson.getString("show_begin_time"));
            // The statuses going and end set the label text and the background; any other status clears them.
            if (mJson.getString("status").equals("going")) {
                mHolder.tv_security_status.setText("巡检中");
                mHolder.tv_security_status.setBackgroundResource(R.drawable.bg_security_status_doing);
            } else if (mJson.getString("status").equals("end")) {
                mHolder.tv_security_status.setText("已完成");
                mHolder.tv_security_status.setBackgroundResource(R.drawable.bg_security_status_done);
            } else {
                mHolder.tv_security_status.setText("");
                mHolder.tv_security_status.setBackgroundResource(0);
            }
            // The anonymous listener captures this bind's record, and each rebind replaces it. The
            // "id" is read when the click happens, not when the row is bound.
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        mOnItemClickListener.onClick(mJson.getString("id"));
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
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * The annotated fields start out null. They are filled when the constructor calls
     * x.view().inject, which finds each id inside the inflated row view.
     */
    private class SecurityRecordHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_security_logo)
        private SimpleDraweeView img_security_logo;
        @ViewInject(R.id.tv_security_1)
        private TextView tv_security_1;
        @ViewInject(R.id.tv_security_2)
        private TextView tv_security_2;
        @ViewInject(R.id.tv_security_3)
        private TextView tv_security_3;
        @ViewInject(R.id.tv_security_status)
        private TextView tv_security_status;

        public SecurityRecordHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    /**
     * Receives the clicked record's "id" as a string, not the row position.
     */
    public interface OnItemClickListener {
        void onClick(String id);
    }
}
