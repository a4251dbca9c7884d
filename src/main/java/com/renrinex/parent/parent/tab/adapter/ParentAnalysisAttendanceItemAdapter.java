/*
 * Binds one JSON attendance record per row into a RecyclerView. Each row shows a color dot tinted
 * from "color", the leave type and the date. The list comes from the caller by reference, so the
 * caller must change that list and then notify the adapter. A click listener can be stored, but
 * binding never calls it.
 */
package com.renrinex.parent.parent.tab.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

public class ParentAnalysisAttendanceItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public ParentAnalysisAttendanceItemAdapter(ArrayList<JSONObject> list, Context context){
        this.mContext = context;
        // The caller's list is kept as is rather than copied, so getItemCount and binding always
        // see its current contents.
        this.mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent_analysis_attendance, parent, false);
        return new AnalysisAttendanceHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnalysisAttendanceHolder attendanceHolder = (AnalysisAttendanceHolder) holder;
        // getAdapterPosition gives the same index as position while binding, and it indexes the
        // caller's list.
        JSONObject object = mList.get(attendanceHolder.getAdapterPosition());
        try {
            // The cast requires the marker's background to be a GradientDrawable. mutate gives
            // this view its own drawable state, so tinting one row does not recolor every view
            // that uses the same background resource.
            GradientDrawable myGrad = (GradientDrawable)attendanceHolder.img_parent_analysis_attendance_type.getBackground().mutate();
            // Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB".
            myGrad.setColor(Color.parseColor(object.getString("color")));

            // A missing key throws here, so fields set earlier in the try keep their new values
            // and later fields keep whatever the recycled holder showed.
            attendanceHolder.tv_parent_analysis_attendance_type.setText(object.getString("leave_type"));
            attendanceHolder.tv_parent_analysis_attendance_content.setText(object.getString("date"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class AnalysisAttendanceHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.img_parent_analysis_attendance_type)
        private View img_parent_analysis_attendance_type;
        @ViewInject(R.id.tv_parent_analysis_attendance_type)
        private AppCompatTextView tv_parent_analysis_attendance_type;
        @ViewInject(R.id.tv_parent_analysis_attendance_content)
        private AppCompatTextView tv_parent_analysis_attendance_content;

        public AnalysisAttendanceHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from the row layout; the bind code relies on them being
            // non-null.
            x.view().inject(this, itemView);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onClick(String ClassNo, String ClassName, String TeacherName, String CourseName);
    }
}
