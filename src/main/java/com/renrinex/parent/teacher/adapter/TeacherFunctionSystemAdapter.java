/*
 * Shows app tiles in the same layout as the customization adapter, but each entry is a raw
 * JSONObject holding app_icon and app_name. Binding reads both keys, and a tap reports the row's
 * current adapter position through OnItemClickListener. A key that cannot be read stops the bind
 * part way, and the exception is only printed.
 */
package com.renrinex.parent.teacher.adapter;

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

public class TeacherFunctionSystemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * After the constructor this is the caller's own list, not a copy.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public TeacherFunctionSystemAdapter(ArrayList<JSONObject> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_main_app_logo, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Holder mHolder = (Holder) holder;
        JSONObject mObject = mList.get(mHolder.getAdapterPosition());

        try {
            // getString throws when app_icon or app_name is missing, which skips the remaining
            // setters and the click listener for that row, so a recycled holder keeps its previous
            // listener.
            mHolder.img_teacher_app_logo.setImageURI(mObject.getString("app_icon"));
            mHolder.tv_teacher_app_title.setText(mObject.getString("app_name"));
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows any moves made after
                    // binding; the listener must be set before the first tap.
                    mOnItemClickListener.onClick(mHolder.getAdapterPosition());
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

    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_teacher_app_logo)
        private SimpleDraweeView img_teacher_app_logo;
        @ViewInject(R.id.tv_teacher_app_title)
        private AppCompatTextView tv_teacher_app_title;

        public Holder(View itemView) {
            super(itemView);

            x.view().inject(Holder.this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onClick(int position);
    }
}
