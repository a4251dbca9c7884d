/*
 * Binds timetable entries held as JSON objects to two-line rows: a time range and a remark built
 * from the course, class name and afternoon fields. The constructor keeps the caller's list by
 * reference, and getItemCount reads its size each time. Holders get their two text views through
 * xUtils injection at construction. A JSONException from a missing key is only logged, and the row
 * keeps the text it had before.
 */
package com.renrinex.parent.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;
import com.renrinex.parent.teacher.holder.ColumnHolder;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TeacherTimetableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<JSONObject> mList = new ArrayList<>();

    public TeacherTimetableAdapter(ArrayList<JSONObject> list, Context context)
    {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_report_timetable, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final JSONObject columnHolder = mList.get(holder.getAdapterPosition());
        Holder mHolder = (Holder) holder;
        try
        {
            String course = columnHolder.getString("course");
            // Joins begin_time and end_time with a dash; for example 08:00 and 08:45 show as
            // 08:00-08:45.
            mHolder.tv_report_timetable_time.setText(columnHolder.getString("begin_time") + "-" + columnHolder.getString("end_time"));
            // The pipe is escaped because split takes a regex. For example, Math|A splits into two
            // parts, and Math| into one, since trailing empty strings are dropped.
            String[] courseSplit = course.split("\\|");
            // With two or more parts the first part leads the remark, so Math|A gives Math, then
            // the class name and afternoon. With a single part the course is left out entirely,
            // even when it is non-empty.
            if (courseSplit.length > 1)
            {
                mHolder.tv_report_timetable_remark.setText(courseSplit[0] + " " + columnHolder.getString("classname") + " " + columnHolder.getString("afternoon"));
            }
            else
            {
                mHolder.tv_report_timetable_remark.setText(columnHolder.getString("classname") + " " + columnHolder.getString("afternoon"));
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder
    {

        @ViewInject(R.id.tv_report_timetable_time)
        private AppCompatTextView tv_report_timetable_time;
        @ViewInject(R.id.tv_report_timetable_remark)
        private AppCompatTextView tv_report_timetable_remark;


        public Holder(View itemView)
        {
            super( itemView );
            // Fills both text view fields by id before any bind reads them.
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener)
    {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener
    {
        void onClick(int position, ColumnHolder columnHolder);
    }
}
