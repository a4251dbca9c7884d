/*
 * Binds a list of exam records, each held as a JSONObject, into item_exam rows showing term,
 * release time, name, type and scope. Row taps are forwarded to a registered listener by position.
 * The list is kept by reference, so its owner edits it and then calls notifyDataSetChanged.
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

public class ExamRoomAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * The constructor replaces this initial list with the caller's list, without copying it.
     */
    private ArrayList<JSONObject> mExamRoomList = new ArrayList<>();

    public interface OnItemClickListener {
        void onClick(int pos);
    }

    public ExamRoomAdapter(ArrayList<JSONObject> examRoomList, Context context) {
        mContext = context;
        mExamRoomList = examRoomList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exam, parent, false);
        return new ExamHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final ExamHolder examHolder = (ExamHolder) holder;

        // The row is read from the holder's current adapter position.
        JSONObject data = mExamRoomList.get(examHolder.getAdapterPosition());
        try {
            // School year and semester are joined with no separator, for example "A" + "B" shows
            // "AB". A missing key stops the try at that line, so the fields after it keep whatever
            // the recycled holder showed before.
            examHolder.tv_exam_date.setText( data.getString("school_year") + data.getString("semester"));
            examHolder.tv_exam_time.setText(data.getString("release_time"));
            examHolder.tv_exam_title.setText(data.getString("exam_name"));
            examHolder.tv_exam_content.setText("类型:" + data.getString("type_name") + "    范围:" + data.getString("purview") );
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new listener is set on every bind. The position is read at click time, so the tap
        // reports the row's current index. setOnItemClickListener must have been called before any
        // tap, because the listener is used unchecked.
        examHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(examHolder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mExamRoomList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class ExamHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_exam_date)
        private AppCompatTextView tv_exam_date;
        @ViewInject(R.id.tv_exam_time)
        private AppCompatTextView tv_exam_time;
        @ViewInject(R.id.tv_exam_title)
        private AppCompatTextView tv_exam_title;
        @ViewInject(R.id.tv_exam_content)
        private AppCompatTextView tv_exam_content;
        @ViewInject(R.id.tv_exam_look)
        private AppCompatTextView tv_exam_look;

        public ExamHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);

        }
    }

}
