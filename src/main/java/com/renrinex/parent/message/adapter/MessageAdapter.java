/*
 * Feeds a RecyclerView from a list of JSON message objects, inflating one row per object that
 * shows its setup_time and title. Tapping a row passes that object's open_value string to a
 * registered listener. The list is kept by reference from the constructor, so the caller owns it
 * and must notify the adapter after changing it. The listener is read from its field at tap time,
 * so it can be set after binding but must be set before any tap.
 */
package com.renrinex.parent.message.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrinex.parent.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    /**
     * The empty list is replaced by the constructor's argument.
     */
    private List<JSONObject> mMessageList = new ArrayList<>();
    private Context mContext;

    /**
     * Keeps the caller's list reference; getItemCount and binding read it directly, so later
     * changes to that list show up here.
     */
    public MessageAdapter(List<JSONObject> list, Context mContext) {
        this.mContext = mContext;
        this.mMessageList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message, parent, false);
        MessageHolder mMessageHolder = new MessageHolder(mView);
        return mMessageHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MessageHolder mMessageHolder = (MessageHolder) holder;
        // Looks up the item by the holder's adapter position rather than the position argument.
        final JSONObject mJson = mMessageList.get(mMessageHolder.getAdapterPosition());

        try {
            // getString throws JSONException for a missing key; the catch below then skips the
            // remaining lines of this block.
            mMessageHolder.tv_message_time.setText(mJson.getString("setup_time"));
            mMessageHolder.tv_message_content.setText(mJson.getString("title"));
            mMessageHolder.lin_message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // open_value is read only on tap, from the object captured at bind time;
                        // if the key is missing, the exception is logged and the tap does nothing
                        // else.
                        mOnItemClickListener.onClick(mJson.getString("open_value"));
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
        return mMessageList.size();
    }

    private class MessageHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.lin_message)
        private LinearLayout lin_message;

        @ViewInject(R.id.tv_message_time)
        private TextView tv_message_time;

        @ViewInject(R.id.tv_message_content)
        private TextView tv_message_content;

        public MessageHolder(View itemView) {
            super(itemView);
            // xUtils fills the three @ViewInject fields from the row view, so they are set once
            // the constructor returns.
            x.view().inject(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onClick(String name);
    }

    /**
     * Null until setOnItemClickListener is called.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.mOnItemClickListener = itemClickListener;
    }
}
