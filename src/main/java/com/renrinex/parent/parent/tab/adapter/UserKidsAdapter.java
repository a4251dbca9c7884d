/*
 * Shows a list of Student records as RecyclerView rows, drawing each row in one of two ways. A
 * record whose student id is null becomes an "add" row, with a local icon, a fixed label and the
 * extra views hidden. Any other record shows its head image, its name, a VIP icon and a check mark
 * when its id equals the id given to setStudentId. A click on any row passes that row's id to the
 * listener set through setOnItemClickListener; for the add row the id is null. The constructor
 * keeps the caller's list itself, so later changes to it show up after a notify call.
 */
package com.renrinex.parent.parent.tab.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.db.Student;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserKidsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<Student> mStudentList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * Id of the selected student, compared with each row's id to decide whether the check mark is
     * shown.
     */
    private String mStudentId = "";

    public interface OnItemClickListener {
        /**
         * SId is null when the add row is clicked, since that row's student has no id.
         */
        void onClick(String SId);
    }

    private class KidsHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_user_student_head)
        private SimpleDraweeView img_user_student_head;
        @ViewInject(R.id.tv_user_student_name)
        private AppCompatTextView tv_user_student_name;
        @ViewInject(R.id.img_user_student_vip)
        private AppCompatImageView img_user_student_vip;
        @ViewInject(R.id.img_user_student_ok)
        private AppCompatImageView img_user_student_ok;
        @ViewInject(R.id.tv_user_student_details)
        private AppCompatTextView tv_user_student_details;

        public KidsHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from the inflated row; without it every view field
            // stays null and binding fails.
            x.view().inject(this, itemView);
        }
    }

    public UserKidsAdapter(ArrayList<Student> StudentList, Context context) {
        mContext = context;
        mStudentList = StudentList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new KidsHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_kids, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        KidsHolder kidsHolder = (KidsHolder) holder;
        // Reads the holder's current adapter position instead of the position argument, so the
        // Student picked matches where the holder sits now.
        final Student mStudent = mStudentList.get(kidsHolder.getAdapterPosition());
        // A null id marks the placeholder "add" entry rather than a real student.
        if (mStudent.getStudent_Id() == null) {
            kidsHolder.img_user_student_head.setImageURI("res://com.renrinex.parent/" + R.mipmap.icon_kids_add);
            kidsHolder.tv_user_student_name.setText("添加宝贝");
            // Holders are recycled, so views a student row made visible must be hidden again here,
            // and the else branch must set them visible again.
            kidsHolder.img_user_student_vip.setVisibility(View.GONE);
            kidsHolder.img_user_student_ok.setVisibility(View.GONE);
            kidsHolder.tv_user_student_details.setVisibility(View.GONE);
        } else {
            kidsHolder.img_user_student_head.setImageURI(mStudent.getStudent_Head());
            kidsHolder.tv_user_student_name.setText(mStudent.getStudent_Name());
            kidsHolder.img_user_student_vip.setVisibility(View.VISIBLE);
            kidsHolder.img_user_student_vip.setImageResource(mStudent.isVip() ? R.mipmap.icon_user_kids_vip_yes : R.mipmap.icon_user_kids_vip_no);
            // The row's id is non-null in this branch, so equals is called on it; for example ids
            // "12" and "12" show the check, "12" and "7" hide it.
            kidsHolder.img_user_student_ok.setVisibility(mStudent.getStudent_Id().equals(mStudentId) ? View.VISIBLE : View.GONE);
            kidsHolder.tv_user_student_details.setVisibility(View.VISIBLE);
        }
        kidsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mStudent is final, so this listener keeps the record bound when the row was last
                // bound.
                mOnItemClickListener.onClick(mStudent.getStudent_Id());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mStudentList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Only stores the id; rows show the new check mark after the caller notifies the adapter.
     */
    public void setStudentId(String StudentId) {
        this.mStudentId = StudentId;
    }
}
