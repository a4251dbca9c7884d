/*
 * Shows a list of JSON records as rows that each display the record's name, and reports which row
 * was tapped through OnItemClickListener. The adapter reads the caller's list reference directly,
 * so edits to it appear only after a notify call. Positions passed to the listener are read at tap
 * time from the holder, so they match the row's current place in the list.
 */
package com.renrinex.parent.sms.adapter;

import android.content.Context;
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

public class SmsUserTypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<JSONObject> mSmsList = new ArrayList<>();
    private Context mContext;

    public SmsUserTypeListAdapter(ArrayList<JSONObject> mSmsList) {
        this.mSmsList = mSmsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sms_usertype, parent, false);

        return new SmsHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final SmsHolder mSmsHolder = ((SmsHolder) holder);
        // Looks the record up by the holder's current adapter position rather than the position
        // argument.
        JSONObject object = mSmsList.get(mSmsHolder.getAdapterPosition());

        try {
            // A missing name is only logged, leaving text from an earlier bind of the recycled
            // holder, but the click listener below is still attached.
            mSmsHolder.tv_sms_user.setText(object.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The whole row is the tap target.
        mSmsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(mSmsHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSmsList.size();
    }

    private class SmsHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_sms_user)
        private AppCompatTextView tv_sms_user;

        public SmsHolder(View view) {
            super(view);

            x.view().inject(this, view);
        }
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * position is the row's adapter position at the moment of the tap.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
