/*
 * Renders a leave request's approval log as a list with three kinds of row, chosen for each item
 * by the bean's record type: a content row with a teacher avatar, name, text and time, a line row,
 * and an ok row. getItemViewType returns that record type unchanged. onCreateViewHolder inflates
 * the matching layout and holder, and onBindViewHolder fills only content rows from the bean. Each
 * holder has xUtils inject its annotated views from the inflated row. The list passed to the
 * constructor is the same one read by every bind and count.
 */
package com.renrinex.parent.clock.leave;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ClockLeaveApprovalLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes. They must match the values stored in each bean's RecordType, because
     * getItemViewType hands that field straight to RecyclerView.
     */
    private final int RecordContent = 0;
    private final int RecordLine = 1;
    private final int RecordOk = 2;

    /**
     * Replaced by the constructor's list, so the adapter reads whatever the caller later adds to
     * or clears from that list.
     */
    private ArrayList<ClockLeaveApprovalLogBean> mList = new ArrayList<>();

    private OnItemClickListener mOnItemClickListener;

    public ClockLeaveApprovalLogAdapter(ArrayList<ClockLeaveApprovalLogBean> list) {
        this.mList = list;
    }

    /**
     * Maps a view type to its row layout and holder class. The holder class created here is the
     * one onBindViewHolder later casts to for the same type.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case RecordContent:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_details_record_content, parent, false);
                return new RecordHolder(view);
            case RecordLine:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_details_record_line, parent, false);
                return new RecordLineHolder(view);
            case RecordOk:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_details_record_ok, parent, false);
                return new RecordOkHolder(view);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Reads the bean at the holder's current adapter position, not at the position argument.
        ClockLeaveApprovalLogBean item = mList.get(holder.getAdapterPosition());

        // The holder's view type decides which cast is done, so each case only ever sees the
        // holder class that onCreateViewHolder built for that type.
        switch (holder.getItemViewType()) {
            case RecordContent:
                RecordHolder recordHolder = (RecordHolder) holder;
                recordHolder.img_teacher_logo.setImageURI(item.getTeacherLogo());
                recordHolder.tv_teacher_name.setText(item.getTeacherName());
                recordHolder.tv_record_content.setText(item.getRecordContent());
                // Picks the content text color from the bean's color name. For example, "green"
                // gives #13c28e. A name not in these four branches, including the empty default,
                // sets no color here.
                if (item.getRecordColor().equals("red")) {
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#ff0000"));
                } else if (item.getRecordColor().equals("green")) {
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#13c28e"));
                } else if (item.getRecordColor().equals("gray")) {
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#8e8e8e"));
                } else if (item.getRecordColor().equals("yellow")) {
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#ffaf24"));
                }
                recordHolder.tv_record_time.setText(item.getRecordDate());
                break;
            // Line and ok rows show fixed layouts, so nothing from the bean is bound to them.
            case RecordLine:
                RecordLineHolder recordLineHolder = (RecordLineHolder) holder;
                break;
            case RecordOk:
                RecordOkHolder recordOkHolder = (RecordOkHolder) holder;
                break;
            default:
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Uses the bean's record type directly as the view type. For example, a bean with RecordType 1
     * becomes a RecordLine row with the line layout.
     */
    @Override
    public int getItemViewType(int position) {
        return mList.get(position).getRecordType();
    }

    public interface OnItemClickListener {
        void onClickFolder(String id, String name);

        void onClickFile(String id);

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class RecordHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_teacher_name)
        private AppCompatTextView tv_teacher_name;
        @ViewInject(R.id.tv_record_content)
        private AppCompatTextView tv_record_content;
        @ViewInject(R.id.tv_record_time)
        private AppCompatTextView tv_record_time;
        @ViewInject(R.id.img_teacher_logo)
        private SimpleDraweeView img_teacher_logo;

        public RecordHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Line and ok holders declare no annotated members, so their inject calls have nothing to
     * bind.
     */
    private class RecordLineHolder extends RecyclerView.ViewHolder {

        public RecordLineHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    private class RecordOkHolder extends RecyclerView.ViewHolder {

        public RecordOkHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

}
