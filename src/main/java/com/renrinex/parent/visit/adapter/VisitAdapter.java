/*
 * Binds visit-record JSON objects to rows of a RecyclerView and reports row taps to a listener by
 * position. It holds the caller's list by reference, so the owner changes that list and calls
 * notifyDataSetChanged, and getItemCount reads its current size. Each row shows an image, the
 * recorder's name, the visit purpose, a time, and a status badge whose text and background depend
 * on process_status.
 */
package com.renrinex.parent.visit.adapter;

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

/**
 * @ Description: 来访记录适配器
 */
public class VisitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The empty list from the initializer is replaced in the constructor by the caller's list,
     * which is shared rather than copied.
     */
    private List<JSONObject> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public VisitAdapter(List<JSONObject> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visit, parent, false);
        return new VisitHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final VisitHolder mVisitHolder = (VisitHolder) holder;
        // The row reads the holder's adapter position instead of the position argument.
        final JSONObject object = mList.get(mVisitHolder.getAdapterPosition());
        try {
            mVisitHolder.img_visit_logo.setImageURI(object.getString("image"));
            mVisitHolder.tv_visit_name.setText("记录人：" + object.getString("nickname"));
            mVisitHolder.tv_visit_ends.setText("来访目的：" + object.getString("record_type_name"));
            mVisitHolder.tv_visit_time.setText(object.getString("setup_time"));

            // Only the exact value "going" selects the first label and the bg_dormitory_record_no
            // background; any other value selects the second label and bg_dormitory_record_yes.
            mVisitHolder.tv_visit_status.setText(object.getString("process_status").equals("going") ? "来访中" : "已离开");
            mVisitHolder.tv_visit_status.setBackgroundResource(object.getString("process_status").equals("going") ? R.drawable.bg_dormitory_record_no : R.drawable.bg_dormitory_record_yes);

            // The click listener is attached on every bind and reads the holder's position at tap
            // time, so it still points at the right entry after items shift.
            // setOnItemClickListener must have been called before a tap, because the listener is
            // invoked without a null check.
            mVisitHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(mVisitHolder.getAdapterPosition());
                }
            });

        } catch (JSONException e) {
            // A missing key stops binding at that field, so later fields and the click listener
            // are not set for this row.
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

    /**
     * 来访管理
     */
    private class VisitHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_visit_logo)
        private SimpleDraweeView img_visit_logo;
        @ViewInject(R.id.tv_visit_name)
        private TextView tv_visit_name;
        @ViewInject(R.id.tv_visit_ends)
        private TextView tv_visit_ends;
        @ViewInject(R.id.tv_visit_time)
        private TextView tv_visit_time;
        @ViewInject(R.id.tv_visit_status)
        private TextView tv_visit_status;

        public VisitHolder(View view) {
            super(view);
            // Fills the @ViewInject fields from the inflated row; this must happen in the
            // constructor, before any bind touches those views.
            x.view().inject(this, view);

        }
    }

}
