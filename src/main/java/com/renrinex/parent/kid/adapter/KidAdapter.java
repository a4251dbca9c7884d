/*
 * Shows a list of children, each a JSON object with full_name, school_name and class_name, as rows
 * in a RecyclerView, and passes a tapped row's "identity" string to a registered listener.
 * onCreateViewHolder inflates the item_kid row and wraps it in a holder whose view fields xUtils
 * injects; onBindViewHolder reads the JSON for that holder's adapter position, fills the three
 * texts and installs the click handler. The click handler calls mOnItemClickListener directly, so
 * setOnItemClickListener must run before any row is tapped.
 */
package com.renrinex.parent.kid.adapter;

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

/**
 * <code>RecyclerView</code>小孩列表适配器
 */

public class KidAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Always overwritten by the constructor with the caller's list, which is stored by reference
     * rather than copied, so changes the caller makes show once it notifies the adapter.
     */
    private List<JSONObject> mKidList = new ArrayList<>();
    private Context mContext;

    public KidAdapter(List<JSONObject> my_kid_list, Context mContext) {
        this.mContext = mContext;
        this.mKidList = my_kid_list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_kid, parent, false);
        KidHolder mKidHolder = new KidHolder(mView);
        return mKidHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KidHolder mKidHolder = (KidHolder) holder;
        final JSONObject mJson = mKidList.get(mKidHolder.getAdapterPosition());
        try {
            // A missing key throws here and jumps to the outer catch, which skips the remaining
            // setters and the click listener, so a reused holder keeps the text and listener of
            // its previous row.
            mKidHolder.tv_kid_name.setText(mJson.getString("full_name"));
            mKidHolder.tv_kid_school.setText(mJson.getString("school_name"));
            mKidHolder.tv_kid_class.setText(mJson.getString("class_name"));

            mKidHolder.lin_kid.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        // The identity is read only at tap time; if the key is absent, the stack
                        // trace is printed and the listener is not called.
                        mOnItemClickListener.onClick(mJson.getString("identity"));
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
        return mKidList.size();
    }

    private OnItemClickListener mOnItemClickListener;

    private class KidHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.lin_kid)
        private LinearLayout lin_kid;

        @ViewInject(R.id.tv_kid_name)
        private TextView tv_kid_name;

        @ViewInject(R.id.tv_kid_school)
        private TextView tv_kid_school;

        @ViewInject(R.id.tv_kid_class)
        private TextView tv_kid_class;

        public KidHolder(View itemView) {
            super(itemView);
            // Assigns the @ViewInject fields by id from the inflated row, which onBindViewHolder
            // reads on every bind.
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(String identity_code);
    }
}
