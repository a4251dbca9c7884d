/*
 * Binds repair-type rows from a list owned by the caller: each row shows its sketch and remark
 * strings, plus a checked or unchecked icon chosen from its "check" flag. A tap on a row reaches
 * the listener set by setOnItemClickListener with click type 0, and a tap on its phone icon with
 * click type 1, each together with the row's current position. All selection logic lives in that
 * listener, which must be set before any row is tapped.
 */
package com.renrinex.parent.repair.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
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

public class RepairTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Replaced in the constructor by the caller's list, so both sides see the same rows; the
     * initial empty list is never read.
     */
    private ArrayList<JSONObject> mRepairTypeList = new ArrayList<>();

    public RepairTypeAdapter(ArrayList<JSONObject> mRepairTypeList, Context mContext) {
        this.mContext = mContext;
        this.mRepairTypeList = mRepairTypeList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_repair_type, viewGroup, false);
        RepairTypeHolder mHolder = new RepairTypeHolder(view);
        return mHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // The cast holds because onCreateViewHolder only ever creates RepairTypeHolder.
        final RepairTypeAdapter.RepairTypeHolder mRepairTypeHolder = (RepairTypeAdapter.RepairTypeHolder) viewHolder;

        final JSONObject mObject = mRepairTypeList.get(position);
        try {

            mRepairTypeHolder.tv_repair_title.setText(mObject.getString("sketch"));
            mRepairTypeHolder.tv_repair_content.setText(mObject.getString("remark"));
            // A row with no "check" key shows as unchecked instead of throwing.
            if(mObject.has("check") && mObject.getBoolean("check")){
                mRepairTypeHolder.img_repair_check.setImageResource(R.mipmap.icon_repair_checked);
            }else{
                mRepairTypeHolder.img_repair_check.setImageResource(R.mipmap.icon_repair_unchecked);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mRepairTypeHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time rather than captured at bind time, so it still
                // points at the right row if rows have moved since binding.
                mOnItemClickListener.onClick(0,mRepairTypeHolder.getAdapterPosition());
            }
        });

        mRepairTypeHolder.img_repair_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(1,mRepairTypeHolder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mRepairTypeList.size();
    }

    /**
     * click_type is 0 for a tap on the row itself and 1 for a tap on its phone icon.
     */
    public interface OnItemClickListener {
        void onClick(int click_type, int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    //持有view
    private class RepairTypeHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_repair_title)
        private AppCompatTextView tv_repair_title;

        @ViewInject(R.id.tv_repair_content)
        private AppCompatTextView tv_repair_content;

        @ViewInject(R.id.img_repair_check)
        private AppCompatImageView img_repair_check;

        @ViewInject(R.id.img_repair_phone)
        private AppCompatImageView img_repair_phone;

        public RepairTypeHolder(View view) {
            super(view);
            // Fills the @ViewInject fields from this row's view; without it they would stay null.
            x.view().inject(this,view);
        }
    }
}
