/*
 * Shows a student's entry and exit records, one row per JSONObject. Each row has an avatar, study
 * type, time, state label, a direction color and a warning icon. All values are read inside one
 * try block, so a missing or mistyped key stops binding that row at that point.
 */
package com.renrinex.parent.check.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class StudentEntryExitRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<JSONObject> mRecordList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public StudentEntryExitRecordAdapter(ArrayList<JSONObject> list, Context context) {
        this.mContext = context;
        this.mRecordList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_exit_record, parent, false);
        return new RecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        RecordHolder recordHolder = (RecordHolder) holder;
        JSONObject object = mRecordList.get(recordHolder.getAdapterPosition());
        try {
            // face_image is passed to Fresco's SimpleDraweeView as a URI string.
            recordHolder.img_entry_logo.setImageURI(object.getString("face_image"));
            String study_way = "";
            // study_way must be an int or a numeric string. 0 maps to boarding and 1 to day.
            int tmp = object.getInt("study_way");
            switch (tmp) {
                case 0:
                    study_way = "住读";
                    break;
                case 1:
                    study_way = "走读";
                    break;
                // Any other code leaves study_way empty, so the label shows only its prefix.
                default:
                    break;
            }
            recordHolder.tv_entry_type.setText("就读类型：" + study_way);
            recordHolder.tv_entry_time.setText("出入时间：" + object.getString("setup_time"));
            recordHolder.tv_entry_status.setText(object.getString("exit_type_name"));

            // device_type "in" colors the state green and "out" red. Any other value keeps the
            // holder's previous background.
            if (object.getString("device_type").equals("in")) {
                recordHolder.tv_entry_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.bg_green));
            } else if (object.getString("device_type").equals("out")) {
                recordHolder.tv_entry_status.setBackgroundColor(ContextCompat.getColor(mContext, R.color.front_red));
            }
            // is_warning "Y" shows the icon. "N" hides it with INVISIBLE, keeping its space. Any
            // other value leaves it as it was.
            if (object.getString("is_warning").equals("Y")) {
                recordHolder.img_entry_waring.setVisibility(View.VISIBLE);
            } else if (object.getString("is_warning").equals("N")) {
                recordHolder.img_entry_waring.setVisibility(View.INVISIBLE);
            }
        } catch (JSONException e) {
            // Views set before the failing key keep their new values. Later ones keep whatever
            // this holder last showed.
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mRecordList.size();
    }

    /**
     * 自定义出入记录RecyclerView条目
     */
    private class RecordHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_entry_logo)
        private SimpleDraweeView img_entry_logo;
        @ViewInject(R.id.tv_entry_type)
        private AppCompatTextView tv_entry_type;
        @ViewInject(R.id.tv_entry_time)
        private AppCompatTextView tv_entry_time;
        @ViewInject(R.id.tv_entry_status)
        private AppCompatTextView tv_entry_status;
        @ViewInject(R.id.img_entry_waring)
        private AppCompatImageView img_entry_waring;

        public RecordHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * 条目点击事件回调
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
