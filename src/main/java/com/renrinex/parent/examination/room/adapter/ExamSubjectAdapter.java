/*
 * Renders a mixed list in which each ExamSubjectHolder item is either a date heading or a subject
 * row with its time, chosen by the item's getExamType. getItemViewType passes that value to
 * onCreateViewHolder, which inflates item_exam_date for 0 or item_exam_subject for 1.
 * onBindViewHolder then switches on the holder's view type to fill the matching fields. The
 * caller's list is kept by reference.
 */
package com.renrinex.parent.examination.room.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;
import com.renrinex.parent.examination.room.holder.ExamSubjectHolder;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExamSubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<ExamSubjectHolder> mExamSubjectList = new ArrayList<>();

    /**
     * These are the view-type codes. Each item's getExamType must return 0 or 1, since
     * onCreateViewHolder has no layout for any other value.
     */
    private final int ExamDate  = 0;
    private final int ExamSubject  = 1;

    public ExamSubjectAdapter(ArrayList<ExamSubjectHolder> examSubject, Context context) {
        mContext = context;
        mExamSubjectList = examSubject;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        switch (viewType) {
            case ExamDate:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_date, parent, false);
                return new ExamDateHolder(view);
            case ExamSubject:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_subject, parent, false);
                return new ExamHolder(view1);
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // Data is fetched by adapter position and the layout is chosen by the holder's view type,
        // both derived from the same item. For example, a type-0 item is bound only through its
        // date text.
        ExamSubjectHolder examSubjectHolder = mExamSubjectList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case ExamDate:
                ((ExamDateHolder) holder).tv_exam_date.setText(examSubjectHolder.getExamDate());
                break;
            case ExamSubject:
                ExamHolder examHolder = (ExamHolder) holder;
                examHolder.tv_exam_subject.setText(examSubjectHolder.getExamSubject());
                examHolder.tv_exam_time.setText(examSubjectHolder.getExamTime());
                break;
        }


    }

    @Override
    public int getItemCount() {
        return mExamSubjectList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the data itself. For example, items of type [0, 1, 1] give one date
        // heading above two subject rows.
        return mExamSubjectList.get(position).getExamType();
    }

    /**
     * Holds the heading row of item_exam_date; its one view is injected in the constructor.
     */
    private class ExamDateHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_exam_date)
        private AppCompatTextView tv_exam_date;

        public ExamDateHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Holds a subject row of item_exam_subject, with subject and time views injected in the
     * constructor.
     */
    private class ExamHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_exam_subject)
        private AppCompatTextView tv_exam_subject;
        @ViewInject(R.id.tv_exam_time)
        private AppCompatTextView tv_exam_time;

        public ExamHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

}
