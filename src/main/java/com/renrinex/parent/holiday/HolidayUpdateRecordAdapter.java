/*
 * Renders the approval log built by HolidayUpdateActivity as three kinds of row, chosen by each
 * bean's record type: 0 is an entry with a teacher avatar and name, 1 is a connecting line and 2
 * is an approved marker. The adapter keeps the caller's list rather than its own, so changes the
 * caller makes appear after notifyDataSetChanged. Each holder fills its fields through xUtils view
 * injection.
 */
package com.renrinex.parent.holiday;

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

public class HolidayUpdateRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These values must match the setRecordType values the activity uses: 0 for entries, 1 for
     * lines and 2 for the approved marker.
     */
    private final int RecordContent = 0;
    private final int RecordLine = 1;
    private final int RecordOk = 2;

    private ArrayList<HolidayDetailsRecordBean> mList = new ArrayList<>();

    /**
     * Keeps the caller's list itself, replacing the empty list from the field initializer, so both
     * sides see the same rows.
     */
    public HolidayUpdateRecordAdapter(ArrayList<HolidayDetailsRecordBean> list) {
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        switch (viewType) {
            case RecordContent:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_update_record_content, parent, false);
                return new HolidayUpdateRecordAdapter.RecordHolder(view);
            case RecordLine:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_update_record_line, parent, false);
                return new HolidayUpdateRecordAdapter.RecordLineHolder(view);
            case RecordOk:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday_update_record_ok, parent, false);
                return new HolidayUpdateRecordAdapter.RecordOkHolder(view);
            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Reads the bean at the holder's adapter position. Only entry rows bind data, from the
        // avatar URI and name; line and approved rows show their layouts unchanged.
        final HolidayDetailsRecordBean itemBean = mList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case RecordContent:
                RecordHolder holderContent = (RecordHolder) holder;
                holderContent.img_teacher_logo.setImageURI(itemBean.getTeacherLogo());
                holderContent.tv_teacher_name.setText(itemBean.getTeacherName());
                break;
            case RecordLine:
                RecordLineHolder holderLine = (HolidayUpdateRecordAdapter.RecordLineHolder) holder;
                break;
            case RecordOk:
                RecordOkHolder holderOk = (HolidayUpdateRecordAdapter.RecordOkHolder) holder;
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The row kind comes straight from the bean, so each position's layout follows its record
        // type.
        return mList.get(position).getRecordType();
    }

    /**
     * 请假记录
     */
    private class RecordHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_teacher_logo)
        private SimpleDraweeView img_teacher_logo;
        @ViewInject(R.id.tv_teacher_name)
        private AppCompatTextView tv_teacher_name;

        public RecordHolder(View view) {
            super(view);
            // Fills the @ViewInject fields from the inflated view; the avatar and name views are
            // usable only after this call.
            x.view().inject(this, view);
        }
    }

    /**
     * 请假线
     */
    private class RecordLineHolder extends RecyclerView.ViewHolder {

        public RecordLineHolder(View view) {
            super(view);
            // No annotated fields are declared here, so injection binds nothing for line rows.
            x.view().inject(this, view);
        }
    }

    /**
     * 请假批准
     */
    private class RecordOkHolder extends RecyclerView.ViewHolder {

        public RecordOkHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    /**
     * 声明点击监听者和相关的操作
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        void onClickFolder(String folderId, String folderName);

        void onClickFile(String fileUrl);
    }

    /**
     * Stores the listener, replacing any earlier one.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

}
