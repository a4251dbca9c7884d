/*
 * Binds an alphabetically grouped list of SortModel entries to a RecyclerView. Each row shows a
 * name and a checkbox image; a letter header appears only on the first row of each letter group,
 * and a total-count footer appears only on the last row. getSectionForPosition turns a row's first
 * letter into a char code, and getPositionForSection scans for the first row whose uppercased
 * letter matches that code; the header shows when the two agree. Taps are passed on by adapter
 * position to the listener given to setOnItemClickListener, which is expected to be set before any
 * row is tapped.
 */
package com.renrinex.parent.student.adapter;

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

public class StudentSortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private OnItemClickListener mOnItemClickListener;
    /**
     * The constructor keeps the caller's list itself rather than a copy, so changes the caller
     * makes appear after a notify call on this adapter.
     */
    private ArrayList<SortModel> mStudentSortList = new ArrayList<>();
    /**
     * Applies to every row at once: it hides or shows the checkbox image, independently of each
     * model's own checked state.
     */
    private boolean isCheck = true;

    public StudentSortAdapter(ArrayList<SortModel> studentSortList) {
        mStudentSortList = studentSortList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View item = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_sort, parent, false);
        return new StudentSortHolder(item);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        SortModel model = mStudentSortList.get(holder.getAdapterPosition());
        final StudentSortHolder mStudentSortHolder = (StudentSortHolder) holder;
        // Worked example with rows A, B, B: for row 1 the section is 'B' (66), and
        // getPositionForSection(66) returns 1, so the header shows; for row 2 it also returns 1,
        // so the header is hidden.
        int section = getSectionForPosition(holder.getAdapterPosition());
        if (position == getPositionForSection(section)) {
            mStudentSortHolder.tv_student_flag.setVisibility(View.VISIBLE);
            mStudentSortHolder.tv_student_flag.setText(model.getLetters());
        } else {
            // Setting GONE explicitly matters because recycled holders may still be showing a
            // header from an earlier row.
            mStudentSortHolder.tv_student_flag.setVisibility(View.GONE);
        }

        mStudentSortHolder.tv_student_name.setText(model.getName());
        mStudentSortHolder.img_student_check.setVisibility(isCheck?View.VISIBLE:View.GONE);
        mStudentSortHolder.img_student_check.setImageResource(model.isCheck() ? R.mipmap.icon_checkbox_checked : R.mipmap.icon_checkbox_unchecked);

        mStudentSortHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the position at click time, not at bind time, so the index stays correct
                // after items shift without a rebind.
                mOnItemClickListener.onClick(mStudentSortHolder.getAdapterPosition());
            }
        });

        // The footer belongs only to the last row; the else branch clears it from recycled
        // holders.
        if(holder.getAdapterPosition()==(mStudentSortList.size()-1)){
            mStudentSortHolder.tv_student_count.setVisibility(View.VISIBLE);
            mStudentSortHolder.tv_student_count.setText("共"+mStudentSortList.size()+"人");
        }else {
            mStudentSortHolder.tv_student_count.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mStudentSortList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public void setCheck(boolean check) {
        isCheck = check;
    }

    /**
     * Returns the char code of the first letter as-is, without uppercasing; an empty letters
     * string makes charAt(0) throw.
     */
    public int getSectionForPosition(int position) {
        return mStudentSortList.get(position).getLetters().charAt(0);
    }

    /**
     * Linear scan from the top, so each bind costs O(n); it returns -1 when no row's letter
     * matches.
     */
    public int getPositionForSection(int section) {
        for (int i = 0; i < getItemCount(); i++) {
            String sortStr = mStudentSortList.get(i).getLetters();
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }

    private class StudentSortHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_student_flag)
        private AppCompatTextView tv_student_flag;

        @ViewInject(R.id.tv_student_name)
        private AppCompatTextView tv_student_name;

        @ViewInject(R.id.img_student_check)
        private AppCompatImageView img_student_check;

        @ViewInject(R.id.tv_student_count)
        private AppCompatTextView tv_student_count;


        public StudentSortHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView; they stay null until this runs.
            x.view().inject(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
