/*
 * Renders a timeline of approval log entries in three row kinds: a content row with teacher
 * avatar, name, result text and time, a line row and an ok row. Each bean's RecordType is returned
 * as the view type. That value picks the layout in onCreateViewHolder and the holder cast in
 * onBindViewHolder, so the bean values must match the constants 0, 1 and 2. The widgets inside
 * each holder are bound by xUtils injection of the @ViewInject fields.
 */
package com.renrinex.parent.clock.beout;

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

public class ClockOutApprovalLogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes that must equal the RecordType values stored in ClockOutApprovalLogBean.
     */
    private final int RecordContent = 0;
    private final int RecordLine = 1;
    private final int RecordOk = 2;

    private OnItemClickListener mOnItemClickListener;
    /**
     * The constructor replaces this with the caller's list, so the caller's later changes show up
     * only after a notify call.
     */
    private ArrayList<ClockOutApprovalLogBean> mList = new ArrayList<>();

    public ClockOutApprovalLogAdapter(ArrayList<ClockOutApprovalLogBean> list) {
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any other view type, including the bean default of -1, falls through and returns null.
        // Every bean needs one of the three types before it is shown.
        switch (viewType) {
            case RecordContent:
                View recoad_content_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_details_record_content, parent, false);
                RecordHolder recordHolder = new RecordHolder(recoad_content_view);
                return recordHolder;

            case RecordLine:
                View recoad_line_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_details_record_line, parent, false);
                RecordLineHolder recordLineHolder = new RecordLineHolder(recoad_line_view);
                return recordLineHolder;

            case RecordOk:
                View recoad_ok_view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_details_record_ok, parent, false);
                RecordOkHolder recordOkHolder = new RecordOkHolder(recoad_ok_view);
                return recordOkHolder;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bean is looked up by the holder's adapter position, and the view type fixed when the
        // holder was created decides which fields are filled.
        ClockOutApprovalLogBean bean = mList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case RecordContent:
                RecordHolder recordHolder = (RecordHolder) holder;
                recordHolder.img_teacher_logo.setImageURI(bean.getTeacherLogo());
                recordHolder.tv_teacher_name.setText(bean.getTeacherName());
                recordHolder.tv_record_content.setText(bean.getRecordContent());
                // Only these four names set a color. Any other value, including the empty default,
                // leaves whatever color the recycled view already has. The value must be non-null
                // because equals is called on it.
                if (bean.getRecordColor().equals("red")) {
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#ff0000"));
                } else if (bean.getRecordColor().equals("green")) {
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#13c28e"));
                } else if (bean.getRecordColor().equals("gray")) {
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#8e8e8e"));
                } else if (bean.getRecordColor().equals("yellow")) {
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#ffaf24"));
                }
                recordHolder.tv_record_time.setText(bean.getRecordDate());
                break;

            // Line and ok rows bind no data; their layouts are static.
            case RecordLine:
                RecordLineHolder recordLineHolder = (RecordLineHolder) holder;
                break;

            case RecordOk:
                RecordOkHolder recordOkHolder = (RecordOkHolder) holder;
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the bean, so an out-of-range RecordType reaches
        // onCreateViewHolder unchanged.
        return mList.get(position).getRecordType();
    }

    private class RecordHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_teacher_logo)
        private SimpleDraweeView img_teacher_logo;
        @ViewInject(R.id.tv_teacher_name)
        private AppCompatTextView tv_teacher_name;
        @ViewInject(R.id.tv_record_content)
        private AppCompatTextView tv_record_content;
        @ViewInject(R.id.tv_record_time)
        private AppCompatTextView tv_record_time;

        public RecordHolder(View itemView) {
            super(itemView);
            // Injection fills the @ViewInject fields from itemView, and onBindViewHolder relies on
            // these fields for content rows.
            x.view().inject(this, itemView);
        }
    }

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

    public void setOnItemClickListener(OnItemClickListener cickListener) {
        this.mOnItemClickListener = cickListener;
    }

    public interface OnItemClickListener {

        void onClickFile(String FilePath);

        void onClickFolder(String FolderPath, String FolderName);
    }
}
