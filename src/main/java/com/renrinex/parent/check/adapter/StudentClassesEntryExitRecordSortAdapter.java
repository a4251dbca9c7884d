/*
 * Shows students' entry and exit records from EntryModel objects, grouped under letter headers.
 * While binding a row, getSectionForPosition turns the row's letters into a char code and
 * getPositionForSection finds the first row with that code. Only that row shows the header, so
 * rows are expected to arrive grouped by letter. Each row also shows name, avatar, study form,
 * time and state, colors the state by direction, and reports taps on its "more" text to the
 * listener.
 */
package com.renrinex.parent.check.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.check.model.EntryModel;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StudentClassesEntryExitRecordSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<EntryModel> mStudentSortList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public StudentClassesEntryExitRecordSortAdapter(ArrayList<EntryModel> list, Context context) {
        this.mStudentSortList = list;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_entry_sort, parent, false);
        return new StudentSortHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EntryModel model = mStudentSortList.get(holder.getAdapterPosition());
        final StudentSortHolder mStudentSortHolder = (StudentSortHolder) holder;
        int section = getSectionForPosition(holder.getAdapterPosition());

        // Example: with letters A, A, B the sections are 65, 65 and 66. Rows 0 and 2 are first for
        // their section and show "A" and "B". Row 1 hides its header with GONE, so it takes no
        // space.
        if (position == getPositionForSection(section)) {
            mStudentSortHolder.tv_student_flag.setVisibility(View.VISIBLE);
            mStudentSortHolder.tv_student_flag.setText(model.getLetters());
        } else {
            mStudentSortHolder.tv_student_flag.setVisibility(View.GONE);
        }

        mStudentSortHolder.tv_entry_name.setText(model.getStudentName());
        mStudentSortHolder.img_entry_logo.setImageURI(model.getStudentAvatar());
        // Code "0" is labelled boarding and "1" day. Any other code leaves the text as last set on
        // this holder.
        if (model.getEntryType().equals("0")) {
            mStudentSortHolder.tv_entry_type.setText("就读形式:" + "住读");
        } else if (model.getEntryType().equals("1")) {
            mStudentSortHolder.tv_entry_type.setText("就读形式:" + "走读");
        }
        mStudentSortHolder.tv_entry_time.setText("出入时间:" + model.getEntryTime());
        mStudentSortHolder.tv_entry_status.setText(model.getEntryState());
        // Direction "in" gives a green state background and "out" a red one. getEntryCode must not
        // return null, since equals is called on it.
        if (model.getEntryCode().equals("in")) {
            mStudentSortHolder.tv_entry_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_green));
        } else if (model.getEntryCode().equals("out")) {
            mStudentSortHolder.tv_entry_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.front_red));
        }
        // INVISIBLE rather than GONE keeps the icon's space, so rows line up whether or not a
        // warning shows.
        if (model.getEntryWaring().equals("Y")) {
            mStudentSortHolder.img_entry_waring.setVisibility(View.VISIBLE);
        } else if (model.getEntryWaring().equals("N")) {
            mStudentSortHolder.img_entry_waring.setVisibility(View.INVISIBLE);
        }
        // Only the "more" text is clickable, not the whole row. The listener must be set before it
        // is tapped.
        mStudentSortHolder.tv_entry_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(mStudentSortHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mStudentSortList.size();
    }

    /**
     * 自定义学生出入记录RecyclerView条目
     */
    private class StudentSortHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_student_flag)
        private AppCompatTextView tv_student_flag;
        @ViewInject(R.id.img_entry_logo)
        private SimpleDraweeView img_entry_logo;
        @ViewInject(R.id.tv_entry_name)
        private AppCompatTextView tv_entry_name;
        @ViewInject(R.id.tv_entry_type)
        private AppCompatTextView tv_entry_type;
        @ViewInject(R.id.tv_entry_time)
        private AppCompatTextView tv_entry_time;
        @ViewInject(R.id.tv_entry_status)
        private AppCompatTextView tv_entry_status;
        @ViewInject(R.id.img_entry_waring)
        private AppCompatImageView img_entry_waring;
        @ViewInject(R.id.tv_entry_more)
        private AppCompatTextView tv_entry_more;

        public StudentSortHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * 条目点击事件回调
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public int getSectionForPosition(int position) {
        // Returns the first char of the letters as an int, with no case change; for example "B"
        // gives 66. An empty letters string throws StringIndexOutOfBoundsException.
        return mStudentSortList.get(position).getLetters().charAt(0);
    }

    public int getPositionForSection(int section) {
        // This is a linear scan, so each bind costs up to getItemCount checks. Letters are
        // upper-cased before comparing.
        for (int i = 0; i < getItemCount(); i++) {
            if (mStudentSortList.get(i).getLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        // -1 never equals a valid position, so the header stays hidden when no row matches.
        return -1;
    }
}
