/*
 * Binds SMS send records, held as JSON objects in a list shared with the caller, to RecyclerView
 * rows. Each row shows the status, the sent and total counts, the send time and the content. The
 * holder injects its views with xUtils and keeps the status view's layout background, so a row
 * with an unrecognised status can get it back after recycling. Row taps report the current adapter
 * position to the listener set through setOnItemClickListener.
 */
package com.renrinex.parent.sms.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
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

public class SmsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    private ArrayList<JSONObject> mSmsList = new ArrayList<>();

    public SmsListAdapter(ArrayList<JSONObject> smsList) {
        // Keeps the caller's list object itself, so the caller's changes show after a notify call.
        this.mSmsList = smsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sms, parent, false);
        SmsHolder mSmsHolder = new SmsHolder(view);
        return mSmsHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SmsHolder mSmsHolder = (SmsHolder) holder;
        JSONObject object = mSmsList.get(mSmsHolder.getAdapterPosition());
        try {
            // "going" and "end" each get their own label and background. Any other value restores
            // defaultStatusBackground, because a recycled holder may still carry a going or end
            // background.
            if (object.getString("send_status").equals("going")) {
                mSmsHolder.tv_sms_status.setText("发送中");
                mSmsHolder.tv_sms_status.setBackgroundResource(R.drawable.oval_sms_going);
            } else if(object.getString("send_status").equals("end")){
                mSmsHolder.tv_sms_status.setText("已发送");
                mSmsHolder.tv_sms_status.setBackgroundResource(R.drawable.oval_sms_end);
            } else {
                mSmsHolder.tv_sms_status.setText("未知");
                ViewCompat.setBackground(mSmsHolder.tv_sms_status, mSmsHolder.defaultStatusBackground);
            }

            // have_send_num 3 and send_num 10 are shown as "3" and "/10".
            mSmsHolder.tv_sms_oknum.setText(object.getString("have_send_num"));
            mSmsHolder.tv_sms_allnum.setText("/" + object.getString("send_num"));
            mSmsHolder.tv_sms_time.setText(object.getString("send_time"));
            mSmsHolder.tv_sms_boby.setText(object.getString("content"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new listener is set on each bind and reads the adapter position at click time; the
        // listener must be set before any tap.
        mSmsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onClick(mSmsHolder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mSmsList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class SmsHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_sms_status)
        private AppCompatTextView tv_sms_status;

        @ViewInject(R.id.tv_sms_oknum)
        private AppCompatTextView tv_sms_oknum;

        @ViewInject(R.id.tv_sms_allnum)
        private AppCompatTextView tv_sms_allnum;

        @ViewInject(R.id.tv_sms_time)
        private AppCompatTextView tv_sms_time;

        @ViewInject(R.id.tv_sms_boby)
        private AppCompatTextView tv_sms_boby;

        private Drawable defaultStatusBackground;

        public SmsHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
            // Captured once per holder, right after injection and before any bind changes the
            // background.
            defaultStatusBackground = tv_sms_status.getBackground();
        }
    }

    public interface OnItemClickListener {
        void onClick(int pos);
    }
}
