/*
 * Adapts a list of SortModel entries into selectable rows: a name, a checkbox image that mirrors
 * each entry's checked flag, and a letter header shown only on the first row of each letter group.
 * The header test pairs getSectionForPosition with getPositionForSection, as MemberSortAdapter
 * does. The list is held by reference, so the caller updates it and then notifies. A tap anywhere
 * on a row passes its current position to the listener, which must be set before rows can be
 * tapped. The adapter itself never changes an entry's checked flag.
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

public class VisibilitySortAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<SortModel> mSortList = new ArrayList<>();

    public VisibilitySortAdapter(ArrayList<SortModel> studentList) {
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
        // Example: with letters '#', A, A, headers show on rows 0 and 1 only, because row 2's
        // section 'A' first occurs at row 1.
        int section = getSectionForPosition(holder.getAdapterPosition());

        // The letter header is shown only on the first item of each section
        if (position == getPositionForSection(section)) {
            mStudentSortHolder.tv_student_flag.setVisibility(View.VISIBLE);
            mStudentSortHolder.tv_student_flag.setText(mSortModel.getLetters());
        } else {
            mStudentSortHolder.tv_student_flag.setVisibility(View.GONE);
        }

        mStudentSortHolder.tv_student_name.setText(mSortModel.getName());

        mStudentSortHolder.img_student_check.setVisibility(View.INVISIBLE);
        // isCheck is read at bind time, so after setCheck the rows already on screen keep their
        // old state until they are rebound. A value of false removes the checkbox from the layout.
        mStudentSortHolder.img_student_check.setVisibility(isCheck ? View.VISIBLE : View.GONE);

        // The image follows the model's own flag, so changing it takes flipping that flag and
        // rebinding the row.
        mStudentSortHolder.img_student_check.setImageResource(mSortModel.isCheck() ? R.mipmap.icon_checkbox_checked : R.mipmap.icon_checkbox_unchecked);

        // The whole row is the tap target here, not just the image.
        mStudentSortHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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
        // Returns the character code of the first letter. The letters must be non-empty.
        return mSortList.get(position).getLetters().charAt(0);
    }

    /**
     * Linear scan. A result of -1 means no row starts with that character.
     */
    public int getPositionForSection(int section) {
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
