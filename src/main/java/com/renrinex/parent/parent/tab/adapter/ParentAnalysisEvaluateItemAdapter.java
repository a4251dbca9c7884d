/*
 * Binds one JSON evaluation record per row into a RecyclerView. Each row gets a good or bad icon
 * chosen from "reward_type" and shows the reason, the school year joined with the semester, and
 * the creation time. The list comes from the caller by reference. The listener interface here
 * takes no arguments, but binding never calls it.
 */
package com.renrinex.parent.parent.tab.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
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

public class ParentAnalysisEvaluateItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public ParentAnalysisEvaluateItemAdapter(ArrayList<JSONObject> list, Context context){
        this.mContext = context;
        // The caller's list is kept by reference; the caller updates it and then notifies the
        // adapter.
        this.mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent_analysis_evaluate, parent, false);
        return new AnalysisEvaluateHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        AnalysisEvaluateHolder attendanceHolder = (AnalysisEvaluateHolder) holder;
        JSONObject object = mList.get(attendanceHolder.getAdapterPosition());
        try {
            // getInt also accepts a numeric string such as "1". A value other than 0 or 1 matches
            // no case, so the icon keeps whatever a recycled holder last showed.
            switch (object.getInt("reward_type")){
                case 0:
                    attendanceHolder.img_parent_analysis_evaluate_type.setImageResource(R.drawable.icon_parent_analysis_evaluate_good);
                    break;
                case 1:
                    attendanceHolder.img_parent_analysis_evaluate_type.setImageResource(R.drawable.icon_parent_analysis_evaluate_bad);
                    break;
            }
            attendanceHolder.tv_parent_analysis_evaluate_content.setText(object.getString("reason"));
            // The two values are joined with no separator, so any spacing has to come from the
            // server data.
            attendanceHolder.tv_parent_analysis_evaluate_year.setText(object.getString("school_year")+object.getString("semester"));
            // When any getString above throws, the remaining text fields keep their previous
            // content.
            attendanceHolder.tv_parent_analysis_evaluate_time.setText(object.getString("create_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class AnalysisEvaluateHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.img_parent_analysis_evaluate_type)
        private AppCompatImageView img_parent_analysis_evaluate_type;
        @ViewInject(R.id.tv_parent_analysis_evaluate_content)
        private AppCompatTextView tv_parent_analysis_evaluate_content;
        @ViewInject(R.id.tv_parent_analysis_evaluate_year)
        private AppCompatTextView tv_parent_analysis_evaluate_year;
        @ViewInject(R.id.tv_parent_analysis_evaluate_time)
        private AppCompatTextView tv_parent_analysis_evaluate_time;

        public AnalysisEvaluateHolder(View itemView) {
            super(itemView);
            // Fills the annotated icon and text views from the row layout so binding can use them.
            x.view().inject(this, itemView);
        }

    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener){
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener{
        void onClickMore();
    }
}
