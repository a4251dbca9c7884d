/*
 * Shows leave records as LeaveModel rows grouped under letter headers. For each bound row,
 * onBindViewHolder asks getSectionForPosition for the row's first letter and getPositionForSection
 * for the first index with that letter. Only the row at that index shows the header, so the list
 * must already be sorted by letter for each group to get exactly one header. Avatar, name, class,
 * time and type come from the model, and taps go to the listener set with setOnItemClickListener.
 */
package com.renrinex.parent.leave.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.leave.model.LeaveModel;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 请假记录Adapter
 */
public class LeaveRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor replaces this with the caller's list, which the adapter then reads directly.
     */
    private ArrayList<LeaveModel> mLeaveList = new ArrayList<>();
    private Context mContext;

    private OnItemClickListener mOnItemClickListener;

    public LeaveRecordAdapter(ArrayList<LeaveModel> mLeaveList, Context mContext) {
        this.mContext = mContext;
        this.mLeaveList = mLeaveList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_leave_record, parent, false);
        return new LeaveHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final LeaveHolder mLeaveHolder = (LeaveHolder) holder;
        LeaveModel model = mLeaveList.get(position);
        //根据position获取分类的首字母的Char ascii值
        int section = getSectionForPosition(holder.getAdapterPosition());
        // 判断是否为该首字母第一次出现的位置
        if (position == getPositionForSection(section)) {
            mLeaveHolder.tv_student_flag.setVisibility(View.VISIBLE);
            mLeaveHolder.tv_student_flag.setText(model.getLetters());
        } else {
            // The header must be hidden explicitly because a recycled holder may come from a
            // header row; GONE also removes the space the header took.
            mLeaveHolder.tv_student_flag.setVisibility(View.GONE);
        }

        // 头像
        mLeaveHolder.img_leave_student_logo.setImageURI(model.getStudentAvatar());
        // 学生
        mLeaveHolder.tv_leave_student.setText("请假人：" + model.getStudentName());
        // 班级
        mLeaveHolder.tv_leave_class.setText("班级：" + model.getStudentClass());
        // 时间
        mLeaveHolder.tv_leave_time.setText("请假时间：" + model.getLeaveTime());
        // 类型
        mLeaveHolder.tv_leave_flag.setText(model.getLeaveType());
        // 点击事件
        mLeaveHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at click time, so it stays correct after items move.
                mOnItemClickListener.onClick(mLeaveHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mLeaveList.size();
    }

    private class LeaveHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_student_flag)
        private AppCompatTextView tv_student_flag;
        @ViewInject(R.id.img_leave_student_logo)
        private SimpleDraweeView img_leave_student_logo;
        @ViewInject(R.id.tv_leave_student)
        private AppCompatTextView tv_leave_student;
        @ViewInject(R.id.tv_leave_class)
        private AppCompatTextView tv_leave_class;
        @ViewInject(R.id.tv_leave_time)
        private AppCompatTextView tv_leave_time;
        @ViewInject(R.id.tv_leave_flag)
        private AppCompatTextView tv_leave_flag;

        public LeaveHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }


    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }


    //根据position获取首字母的Char值
    public int getSectionForPosition(int position) {
        // Returns the first char widened to int, with its case unchanged.
        return mLeaveList.get(position).getLetters().charAt(0);
    }

    //根据分类的首字母的Char ascii值获取其第一次出现该首字母的位置
    public int getPositionForSection(int section) {
        // A linear scan from the top, so the first match wins and each bind costs time in
        // proportion to the list size. A result of -1 matches no position, so no header shows.
        for (int i = 0; i < getItemCount(); i++) {
            //转成大写后比较
            if (mLeaveList.get(i).getLetters().toUpperCase().charAt(0) == section) {
                return i;
            }
        }
        return -1;
    }
}
