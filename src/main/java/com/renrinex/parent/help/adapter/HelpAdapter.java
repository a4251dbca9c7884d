/*
 * Shows a list of JSON help entries in a RecyclerView, one row per entry, with each row displaying
 * the entry's "title" field. The list passed to the constructor is held by reference, so the
 * caller changes it and then notifies the adapter. Row taps are passed by adapter position to the
 * listener given through setOnItemClickListener, so the listener must be set before any row can be
 * tapped.
 */
package com.renrinex.parent.help.adapter;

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

public class HelpAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<JSONObject> mHelpList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Replaces the empty list that the field starts with by the caller's own list, not a copy.
     */
    public HelpAdapter(ArrayList<JSONObject> list, Context context) {
        mContext = context;
        this.mHelpList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_help, parent, false);
        return new HelpHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final HelpHolder mHelpHolder = (HelpHolder) holder;
        // Uses the holder's current adapter position rather than the position argument to pick the
        // JSON entry.
        JSONObject object = mHelpList.get(mHelpHolder.getAdapterPosition());
        try {
            // A missing "title" logs the exception and clears the text, so a recycled row does not
            // keep the text of its previous binding.
            mHelpHolder.tv_help_question.setText(object.getString("title"));
        } catch (JSONException e) {
            e.printStackTrace();
            mHelpHolder.tv_help_question.setText("");
        }

        // A new listener is attached on every bind, and the position is read at click time, so a
        // row that has moved since binding reports its current index.
        mHelpHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(mHelpHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mHelpList.size();
    }

    private class HelpHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_help_question)
        private AppCompatTextView tv_help_question;

        public HelpHolder(View itemView) {
            super(itemView);
            // xUtils fills the @ViewInject fields from itemView here, so tv_help_question can be
            // used only after this call.
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * Receives the tapped row's adapter position, which is an index into the list given to the
         * constructor.
         */
        void onClick(int position);
    }
}
