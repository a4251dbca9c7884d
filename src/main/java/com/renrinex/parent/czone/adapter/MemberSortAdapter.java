/*
 * Adapts a list of SortModel entries into rows, each with a name, a phone icon and a letter header
 * that appears only on the first row of its letter group. The header test pairs two methods:
 * getSectionForPosition takes the first character of a row's letters, and getPositionForSection
 * scans for the first row whose uppercased letters start with that character. The list is held by
 * reference, so the caller fills or reorders it and then calls notifyDataSetChanged. A tap on the
 * phone icon passes the row's current position to the listener, so the listener must be set before
 * any row can be tapped.
 */
package com.renrinex.parent.czone.adapter;

import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;
import com.renrinex.parent.view.sidebar.SortModel;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class MemberSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SortModel> mSortList = new ArrayList<>();

    public MemberSortAdapter(ArrayList<SortModel> studentList) {
        // Keeps the caller's list itself rather than a copy, so items the caller adds later appear
        // after a notifyDataSetChanged. The empty list from the field initializer is dropped.
        this.mSortList = studentList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_student_sort, parent, false);

        return new StudentSortHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final SortModel mSortModel = mSortList.get(holder.getAdapterPosition());
        final StudentSortHolder mStudentSortHolder = (StudentSortHolder) holder;
        // Example: with letters A, A, B, the row at position 1 has section 'A', and
        // getPositionForSection('A') returns 0, so its header is hidden. Row 2 has section 'B',
        // which first occurs at 2, so it shows B.
        int section = getSectionForPosition(holder.getAdapterPosition());

        // The letter header is shown only on the first item of each section
        if (position == getPositionForSection(section)) {
            mStudentSortHolder.tv_student_flag.setVisibility(View.VISIBLE);
            mStudentSortHolder.tv_student_flag.setText(mSortModel.getLetters());
        } else {
            // Holders are recycled, so the header must be hidden here or a view that once showed
            // one would keep it.
            mStudentSortHolder.tv_student_flag.setVisibility(View.GONE);
        }

        mStudentSortHolder.tv_student_name.setText(mSortModel.getName());

        mStudentSortHolder.img_student_check.setVisibility(View.VISIBLE);
        mStudentSortHolder.img_student_check.setImageResource(R.mipmap.icon_czone_member_phone);

        mStudentSortHolder.img_student_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the position at tap time, so a row that has moved since binding still
                // reports its current index.
                mOnItemClickListener.onClick(mStudentSortHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mSortList.size();
    }

    private class StudentSortHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_student_flag)
        private AppCompatTextView tv_student_flag;

        @ViewInject(R.id.tv_student_name)
        private AppCompatTextView tv_student_name;

        @ViewInject(R.id.img_student_check)
        private AppCompatImageView img_student_check;

        public StudentSortHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    private boolean isCheck = true;

    public void setCheck(boolean check) {
        isCheck = check;
    }

    public int getSectionForPosition(int position) {
        // Returns the character code, not a letter index. The letters must be non-empty.
        return mSortList.get(position).getLetters().charAt(0);
    }

    public int getPositionForSection(int section) {
        // Linear scan returning the first match, or -1 when no row starts with the section
        // character.
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mSortList.get(i).getLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
