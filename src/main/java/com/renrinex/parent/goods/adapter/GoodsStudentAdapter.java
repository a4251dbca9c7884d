/*
 * Shows a list of Student records in a RecyclerView, one row per student with name, school and ID
 * text plus a check box. The check box is ticked only on the row whose student ID equals the ID
 * last passed to setStudentId. Tapping a check box hands that row's Student to the registered
 * OnItemClickListener. setStudentId only stores the ID, so rows on screen change only when they
 * are bound again.
 */
package com.renrinex.parent.goods.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;
import com.renrinex.parent.db.Student;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GoodsStudentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;    //mContext 上下文
    /**
     * The constructor replaces this with the caller's own list object, so the caller's later
     * changes to that list appear once the adapter is notified.
     */
    private ArrayList<Student> mStudentList = new ArrayList<>();
    /**
     * ID of the row to show as checked; onBindViewHolder compares it with each student's ID.
     */
    private String mStudentId = "";
    private OnItemClickListener mOnItemClickListener;

    public GoodsStudentAdapter(ArrayList<Student> mStudentList, Context mContext) {
        this.mContext = mContext;
        this.mStudentList = mStudentList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_binding_kids, parent, false);
        return new StudentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StudentHolder mHolder = (StudentHolder) holder;

        // The Student is captured as final so the click listener reports the student this row was
        // bound to, even after later binds of other holders.
        final Student mStudent = mStudentList.get(mHolder.getAdapterPosition());

        mHolder.tv_binding_name.setText(mStudent.getStudent_Name());
        mHolder.tv_binding_school.setText(mStudent.getSchool_Name());
        mHolder.tv_binding_id.setText(mStudent.getStudent_Id());
        // Set on every bind because holders are recycled; a reused check box would otherwise keep
        // the state of the row it showed before.
        mHolder.cbox_binding.setChecked(mStudent.getStudent_Id().equals(mStudentId));
        mHolder.cbox_binding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onClick(mStudent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mStudentList.size();
    }

    /**
     * Does not notify the adapter, so the caller must refresh the list for the check mark to move.
     */
    public void setStudentId(String studentId) {
        mStudentId = studentId;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    private class StudentHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_binding_name)
        private AppCompatTextView tv_binding_name;
        @ViewInject(R.id.tv_binding_school)
        private AppCompatTextView tv_binding_school;
        @ViewInject(R.id.tv_binding_id)
        private AppCompatTextView tv_binding_id;
        @ViewInject(R.id.cbox_binding)
        private AppCompatCheckBox cbox_binding;

        public StudentHolder(View itemView) {
            super(itemView);
            // xUtils fills the @ViewInject fields from itemView here; until this runs, all four
            // view fields are null.
            x.view().inject(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onClick(Student student);
    }
}
