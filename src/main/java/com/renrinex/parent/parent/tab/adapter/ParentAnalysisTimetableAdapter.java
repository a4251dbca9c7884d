/*
 * Binds lessons into a vertical RecyclerView timeline. Each row shows course, teacher and time,
 * and the connector lines above and below the marker are hidden at the two ends so the line only
 * joins neighbouring rows. The "current" flag picks the styling: the current lesson is black and
 * bold with a checked marker and a tinted background, and other lessons are gray with an unchecked
 * marker on white. The list comes from the caller by reference, and a stored click listener is
 * never called during binding.
 */
package com.renrinex.parent.parent.tab.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ParentAnalysisTimetableAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public ParentAnalysisTimetableAdapter(ArrayList<JSONObject> list, Context context){
        this.mContext = context;
        // The caller's list is kept by reference, so the size used for end detection below is the
        // list's current size.
        this.mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent_main_homework_time, parent, false);
        return new TimetableHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimetableHolder timetableHolder = (TimetableHolder) holder;
        JSONObject object = mList.get(timetableHolder.getAdapterPosition());
        try {
            timetableHolder.tv_parent_timetable_subject.setText(object.getString("course"));
            timetableHolder.tv_parent_timetable_name.setText(object.getString("teacher"));
            timetableHolder.tv_parent_timetable_time.setText(object.getString("time"));
            // Connector example for three rows: row 0 hides the top line and shows the bottom one,
            // row 1 shows both, and row 2 shows the top and hides the bottom. With one row, both
            // lines are hidden.
            if (timetableHolder.getAdapterPosition() == 0){
                timetableHolder.view_parent_analysis_timetable_top.setVisibility(View.INVISIBLE);
                timetableHolder.view_parent_analysis_timetable_bottom.setVisibility(mList.size() == 1 ? View.INVISIBLE : View.VISIBLE);
            }else {
                // Reached only for positions of 1 or more, so here the last index is never also
                // the first.
                if (timetableHolder.getAdapterPosition() == mList.size()-1){
                    timetableHolder.view_parent_analysis_timetable_top.setVisibility(View.VISIBLE);
                    timetableHolder.view_parent_analysis_timetable_bottom.setVisibility(View.INVISIBLE);
                }else {
                    timetableHolder.view_parent_analysis_timetable_top.setVisibility(View.VISIBLE);
                    timetableHolder.view_parent_analysis_timetable_bottom.setVisibility(View.VISIBLE);
                }
            }
            // getPaint returns each TextView's own paint. setFakeBoldText changes it in place, and
            // the change persists across recycling, which is why each case below sets boldness
            // explicitly both ways.
            TextPaint paint = timetableHolder.tv_parent_timetable_subject.getPaint();
            TextPaint paintteacher = timetableHolder.tv_parent_timetable_name.getPaint();
            TextPaint paintcontent = timetableHolder.tv_parent_timetable_time.getPaint();
            // Only 0 and 1 restyle the row. Any other value leaves colors, boldness, marker and
            // background from the holder's previous binding. A missing "current" key throws after
            // the text and connectors are already set.
            switch (object.getInt("current")){
                case 0:
                    timetableHolder.tv_parent_timetable_subject.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                    paint.setFakeBoldText(false);
                    timetableHolder.tv_parent_timetable_name.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                    paintteacher.setFakeBoldText(false);
                    timetableHolder.tv_parent_timetable_time.setTextColor(ContextCompat.getColor(mContext, R.color.front_gray));
                    paintcontent.setFakeBoldText(false);
                    timetableHolder.img_parent_analysis_timetable_ischecked.setImageResource(R.drawable.icon_parent_main_homework_unchecked);
                    timetableHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.front_white));
                    break;
                case 1:
                    timetableHolder.tv_parent_timetable_subject.setTextColor(ContextCompat.getColor(mContext, R.color.front_black));
                    paint.setFakeBoldText(true);
                    timetableHolder.tv_parent_timetable_name.setTextColor(ContextCompat.getColor(mContext, R.color.front_black));
                    paintteacher.setFakeBoldText(true);
                    timetableHolder.tv_parent_timetable_time.setTextColor(ContextCompat.getColor(mContext, R.color.front_black));
                    paintcontent.setFakeBoldText(true);
                    timetableHolder.img_parent_analysis_timetable_ischecked.setImageResource(R.drawable.icon_parent_main_homework_checked);
                    // The background is set on the whole row view, so the highlight covers the
                    // full row width.
                    timetableHolder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.front_shy));
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class TimetableHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.view_parent_analysis_timetable_top)
        private View view_parent_analysis_timetable_top;
        @ViewInject(R.id.view_parent_analysis_timetable_bottom)
        private View view_parent_analysis_timetable_bottom;
        @ViewInject(R.id.img_parent_analysis_timetable_ischecked)
        private AppCompatImageView img_parent_analysis_timetable_ischecked;
        @ViewInject(R.id.tv_parent_timetable_subject)
        private AppCompatTextView tv_parent_timetable_subject;
        @ViewInject(R.id.tv_parent_timetable_name)
        private AppCompatTextView tv_parent_timetable_name;
        @ViewInject(R.id.tv_parent_timetable_time)
        private AppCompatTextView tv_parent_timetable_time;

        public TimetableHolder(View itemView) {
            super(itemView);
            // Fills the connector views, marker and three text views from the row layout before
            // any binding runs.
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
