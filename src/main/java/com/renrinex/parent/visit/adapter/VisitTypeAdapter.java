/*
 * Shows visit-type JSON objects as chips whose background reflects each object's is_select value,
 * and reports taps by position only while posting is enabled. The adapter never changes is_select
 * itself; it only displays what the shared list holds. setCanPost flips the enabling flag and
 * rebinds every row, and, as in the list screen, the owner changes the list in place.
 */
package com.renrinex.parent.visit.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.parent.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @ Description: 来访管理
 */
public class VisitTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<JSONObject> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Defaults to false, so taps are ignored until setCanPost(true) is called.
     */
    private boolean isCanPost = false;

    public VisitTypeAdapter(List<JSONObject> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit_type, parent, false);
        return new VisitTypeHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VisitTypeHolder mVisitTypeHolder = (VisitTypeHolder) holder;
        // As in VisitAdapter, the entry is fetched by the holder's adapter position rather than
        // the position argument.
        final JSONObject object = mList.get(mVisitTypeHolder.getAdapterPosition());
        try {
            mVisitTypeHolder.tv_visit_type.setText(object.getString("code_name"));
            // Only the exact string "Y" gives the selected background; "N", an empty value, or
            // anything else gives the unselected one.
            mVisitTypeHolder.tv_visit_type.setBackgroundResource(object.getString("is_select").equals("Y") ? R.drawable.bg_visit_type_yes : R.drawable.bg_visit_type_no);

            mVisitTypeHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is read when the tap happens, not when the row was bound, so the
                    // current value applies even to rows bound earlier.
                    if (isCanPost) {
                        mOnItemClickListener.onClick(mVisitTypeHolder.getAdapterPosition());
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

    /**
     * @Description 点击事件
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public void setCanPost(boolean canPost) {
        isCanPost = canPost;
        // Rebinds all rows so they pick up the new state.
        notifyDataSetChanged();
    }

    /**
     * 来访管理
     */
    private class VisitTypeHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_visit_type)
        private TextView tv_visit_type;

        public VisitTypeHolder(View view) {
            super(view);
            // Binds tv_visit_type from the row view; it must run before onBindViewHolder uses that
            // field.
            x.view().inject(this, view);
        }
    }

}
