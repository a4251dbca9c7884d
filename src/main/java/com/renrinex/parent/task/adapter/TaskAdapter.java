/*
 * Displays a list of homework JSON objects in a RecyclerView, one row per object showing its
 * "title" and "send_time", and reports row taps to an OnItemClickListener as an adapter position.
 * The adapter keeps the caller's list reference, so the caller edits that list and then notifies
 * the adapter.
 */
package com.renrinex.parent.task.adapter;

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

public class TaskAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The initial empty list is replaced by the constructor's argument.
     */
    private ArrayList<JSONObject> mTaskList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public TaskAdapter(ArrayList<JSONObject> taskList, Context context) {
        mContext = context;
        // Keeps the caller's list object itself, not a copy; later changes show after a notify
        // call.
        mTaskList = taskList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task, parent, false);
        return new TaskHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TaskHolder mTaskHolder = (TaskHolder) holder;
        // Reads the row through getAdapterPosition instead of the position argument.
        JSONObject jsonObject = mTaskList.get(mTaskHolder.getAdapterPosition());
        try {
            // If "title" is missing the exception also skips the "send_time" line, so that row
            // keeps the text it last showed.
            mTaskHolder.tv_task_title.setText(jsonObject.getString("title"));
            mTaskHolder.tv_task_time.setText(jsonObject.getString("send_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mTaskHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A listener must be set through setOnItemClickListener before any row is tapped,
                // because it is called without a null check; the position is read at tap time.
                mOnItemClickListener.onClick(mTaskHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mTaskList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class TaskHolder extends RecyclerView.ViewHolder {
        //作业标题
        @ViewInject(R.id.tv_task_title)
        private AppCompatTextView tv_task_title;
        //发送时间
        @ViewInject(R.id.tv_task_time)
        private AppCompatTextView tv_task_time;

        public TaskHolder(View itemView) {
            super(itemView);
            // xUtils fills the @ViewInject fields from itemView here, so they are ready before
            // onBindViewHolder uses them.
            x.view().inject(this, itemView);
        }
    }

    /**
     * Receives the adapter position of the tapped row, which indexes the list given to the
     * constructor.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }
}
