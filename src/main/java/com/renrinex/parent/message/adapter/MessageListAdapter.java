/*
 * Displays a list of message records, each a JSON object, as RecyclerView rows showing a reminder
 * time, a logo image loaded by URI, a name and content text. onCreateViewHolder inflates one row
 * layout, and the holder binds its views through xUtils injection. onBindViewHolder then fills
 * them from the entry at the holder's adapter position. A row click hands that position to the
 * listener given through setOnItemClickListener, which has to be set before rows are clicked.
 */
package com.renrinex.parent.message.adapter;

import android.content.Context;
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

public class MessageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;

    private ArrayList<JSONObject> mList = new ArrayList<>();

    public MessageListAdapter(ArrayList<JSONObject> data) {
        // The caller's list is kept as this same object, so items the caller adds show up after it
        // notifies the adapter.
        mList = data;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent_message, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MessageHolder mMessageHolder = (MessageHolder) holder;

        // The entry is read through getAdapterPosition, the holder's current place in the adapter.
        JSONObject mJsonShare = mList.get(mMessageHolder.getAdapterPosition());

        // Each getString throws JSONException on a missing key; the fields set before it keep
        // their new values, and the rest, click listener included, stay as the recycled holder
        // left them.
        try {
            mMessageHolder.tv_message_time.setText(mJsonShare.getString("remind_time"));
            mMessageHolder.img_message_logo.setImageURI(mJsonShare.getString("remind_logo"));
            mMessageHolder.tv_message_title.setText(mJsonShare.getString("name"));
            mMessageHolder.tv_message_content.setText(mJsonShare.getString("content"));
            mMessageHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens, not captured at bind time, so
                    // it matches the row's place at that moment.
                    mOnItemClickListener.onClick(mMessageHolder.getAdapterPosition());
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

    private class MessageHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_message_time)
        private AppCompatTextView tv_message_time;

        @ViewInject(R.id.img_message_logo)
        private SimpleDraweeView img_message_logo;

        @ViewInject(R.id.tv_message_title)
        private AppCompatTextView tv_message_title;

        @ViewInject(R.id.tv_message_content)
        private AppCompatTextView tv_message_content;

        public MessageHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);

        }
    }

    /**
     * Item点击事件接口
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
