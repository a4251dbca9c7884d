/*
 * Shows one row per student returned by the name search, each label prefixed to a JSON field:
 * name, class, exam room, exam number and student register number. The list is kept by reference,
 * and the search activity clears and appends to it before calling notifyDataSetChanged. Rows get
 * no click handler; setOnItemClickListener only stores the listener.
 */
package com.renrinex.parent.examination.room.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExamRoomStudentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The constructor replaces this with the activity's own list. The activity relies on that
     * sharing, because it edits its list and then notifies this adapter.
     */
    private ArrayList<JSONObject> mExamRoomStudentList = new ArrayList<>();

    public interface OnItemClickListener {
        void onClick(int pos);
    }

    public ExamRoomStudentAdapter(ArrayList<JSONObject> examRoomStudentList, Context context) {
        mContext = context;
        mExamRoomStudentList = examRoomStudentList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam_room_student, parent, false);
        return new ExamRoomStudentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ExamRoomStudentHolder examRoomStudentHolder = (ExamRoomStudentHolder) holder;

        // The record is taken from the holder's current adapter position.
        JSONObject data = mExamRoomStudentList.get(examRoomStudentHolder.getAdapterPosition());
        try {
            // Each getString throws if its key is absent. For example, a record without class_name
            // sets the name, but class, room, exam number and register number keep the recycled
            // holder's old text.
            examRoomStudentHolder.tv_exam_student_name.setText("姓名：" + data.getString("student_name"));
            examRoomStudentHolder.tv_exam_student_class.setText("班级：" + data.getString("class_name"));
            examRoomStudentHolder.tv_exam_room.setText("考场：" + data.getString("room_name"));
            examRoomStudentHolder.tv_exam_student_examid.setText("考号：" + data.getString("allot_num"));
            examRoomStudentHolder.tv_exam_student_id.setText("学籍号：" + data.getString("student_id"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mExamRoomStudentList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class ExamRoomStudentHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_exam_student_name)
        private AppCompatTextView tv_exam_student_name;
        @ViewInject(R.id.tv_exam_student_class)
        private AppCompatTextView tv_exam_student_class;
        @ViewInject(R.id.tv_exam_student_examid)
        private AppCompatTextView tv_exam_student_examid;
        @ViewInject(R.id.tv_exam_student_id)
        private AppCompatTextView tv_exam_student_id;
        @ViewInject(R.id.tv_exam_room)
        private AppCompatTextView tv_exam_room;

        public ExamRoomStudentHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);

        }
    }

}
