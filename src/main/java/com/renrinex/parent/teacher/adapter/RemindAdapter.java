/*
 * Lists reminders in a single row layout, one JSONObject per row, showing a logo, name, time,
 * content, remarks and an unread marker. onBindViewHolder reads fixed keys with getString and
 * getInt, so a missing key stops binding at that field. The views after it, and the click
 * listener, then keep whatever the recycled holder last showed. A tap reports only the row's
 * adapter position, so the listener must resolve it against the same list.
 */
package com.renrinex.parent.teacher.adapter;

import android.content.Context;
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

public class RemindAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * After the constructor this is the caller's own list, not a copy.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public RemindAdapter(ArrayList<JSONObject> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_remind, parent, false);
        return new RemindHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final RemindHolder mRemindHolder = (RemindHolder) holder;
        JSONObject object = mList.get(mRemindHolder.getAdapterPosition());

        try {
            mRemindHolder.img_dynamic_logo.setImageURI(object.getString("remind_logo"));
            mRemindHolder.tv_dynamic_type.setText(object.getString("name"));
            mRemindHolder.tv_dynamic_time.setText(object.getString("remind_time"));
            mRemindHolder.tv_dynamic_title.setText(object.getString("content"));
            mRemindHolder.tv_dynamic_remark.setText(object.getString("remind_remarks"));
            int flag = object.getInt("remind_flag");
            // remind_flag 0 shows the unread marker; any other value hides it while keeping its
            // space in the layout.
            if (flag == 0) {
                mRemindHolder.img_dynamic_unread.setVisibility(View.VISIBLE);
            } else {
                mRemindHolder.img_dynamic_unread.setVisibility(View.INVISIBLE);
            }
            mRemindHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the row is tapped, not when it is bound, so it
                    // stays correct after rows above are inserted or removed. It can be
                    // RecyclerView.NO_POSITION (-1) while the row is being removed.
                    mOnItemClickListener.onClick(mRemindHolder.getAdapterPosition());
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

    private class RemindHolder extends RecyclerView.ViewHolder {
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

        public RemindHolder(View itemView) {
            super(itemView);

            // xUtils fills the six @ViewInject fields from itemView by id; this must happen before
            // onBindViewHolder uses them.
            x.view().inject(RemindHolder.this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onClick(int postion);
    }
}
