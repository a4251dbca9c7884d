/*
 * Draws a leave request's approval log as a list of three row kinds: a log entry, a separator line
 * and a final approved mark. Each bean's record type (0, 1 or 2) is returned unchanged as its view
 * type. That type picks the layout inflated in onCreateViewHolder and the branch taken in
 * onBindViewHolder. Only entry rows carry data; separator and approved rows are fixed layouts. The
 * list comes from the caller by reference, so the caller fills it and then notifies the adapter.
 */
package com.renrinex.parent.holiday;

import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.holiday.bean.HolidayDetailsRecordBean;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class HolidayDetailsRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * These values must equal the record types the caller sets on each bean, since getItemViewType
     * passes the bean's type straight through.
     */
    private final int RecordContent = 0;
    private final int RecordLine = 1;
    private final int RecordOk = 2;
    /**
     * 功能描述：列表
     */
    private ArrayList<HolidayDetailsRecordBean> mList = new ArrayList<>();

    //回调监听
    private OnItemClickListener mOnItemClickListener;

    public HolidayDetailsRecordAdapter(ArrayList<HolidayDetailsRecordBean> mList) {
        // Keeps the caller's list, not a copy, so changes made by the caller show up after it
        // notifies the adapter.
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            // Each case inflates the layout for one record type and wraps it in the matching
            // holder, which onBindViewHolder later casts by the same type.
            case RecordContent:
                View view_record = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_details_record_content, parent, false);
                return new RecordHolder(view_record);
            case RecordLine:
                View view_line = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_details_record_line, parent, false);
                return new RecordLineHolder(view_line);
            case RecordOk:
                View view_ok = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_details_record_ok, parent, false);
                return new RecordOkHolder(view_ok);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bean is picked by the holder's current adapter position, not the position argument.
        HolidayDetailsRecordBean recordBean = mList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case RecordContent:
                RecordHolder recordHolder = (RecordHolder) holder;
                // Teacher avatar, name, log text and time all come from the fields the details
                // screen copied out of one approval_log element.
                recordHolder.img_teacher_logo.setImageURI(recordBean.getTeacherLogo());
                recordHolder.tv_teacher_name.setText(recordBean.getTeacherName());
                recordHolder.tv_record_content.setText(recordBean.getRecordContent());
                // Uses the same colour names as the details header. Names outside the four known
                // ones leave the text colour as it was.
                if(recordBean.getRecordColor().equals("red")){
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#ff0000"));
                }else if(recordBean.getRecordColor().equals("green")){
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#13c28e"));
                }else if(recordBean.getRecordColor().equals("gray")){
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#8e8e8e"));
                }else if(recordBean.getRecordColor().equals("yellow")){
                    recordHolder.tv_record_content.setTextColor(Color.parseColor("#ffaf24"));
                }
                recordHolder.tv_record_time.setText(recordBean.getRecordDate());
                break;
            case RecordLine:
                // Separator and approved rows show only their layout, so there is nothing to bind.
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
        // Returns the stored type as it is. For example, a bean set to type 1 is inflated and
        // bound as a separator row.
        return mList.get(position).getRecordType();
    }

    private class RecordLineHolder extends RecyclerView.ViewHolder {
        public RecordLineHolder(View itemView) {
            super(itemView);
            // The separator layout has no injected fields; the call matches the pattern of the
            // other holders.
            x.view().inject(this, itemView);
        }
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
            // Fills the four @ViewInject fields from itemView, which the entry branch of
            // onBindViewHolder needs before it can set text or images.
            x.view().inject(this, itemView);
        }
    }

    private class RecordOkHolder extends RecyclerView.ViewHolder {

        public RecordOkHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onClickFolder(String filePath, String fileFolderName);

        void onClickFile(String path);
    }
}
