/*
 * Lists dormitory records as rows showing an avatar, the recorder's nickname, a record type name,
 * a setup time and a processing status. Like DormitoryNoAdapter, it keeps the caller's list by
 * reference and uses xUtils injection in its holder. A tap reports the row's adapter position
 * rather than its JSONObject. The receiver must therefore look the row up in the same list it
 * passed to the constructor.
 */
package com.renrinex.parent.dormitory.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 宿舍
 */
public class DormitoryRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<JSONObject> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public DormitoryRecordAdapter(List<JSONObject> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dormitory_record, parent, false);
        return new DormitoryRecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DormitoryRecordHolder mDormitoryRecordHolder = (DormitoryRecordHolder) holder;

        // Uses getAdapterPosition instead of the position parameter; both index the same
        // caller-owned list.
        JSONObject mJson = mList.get(mDormitoryRecordHolder.getAdapterPosition());
        try {
            // SimpleDraweeView takes the avatar string as a URI and loads the image itself, so
            // binding does not wait for the download.
            mDormitoryRecordHolder.img_dormitory_logo.setImageURI(mJson.getString("avatar"));
            // The nickname is shown after the fixed prefix 记录人：, e.g. a nickname "Li" displays as
            // 记录人：Li.
            mDormitoryRecordHolder.tv_dormitory_name.setText("记录人：" + mJson.getString("nickname"));
            mDormitoryRecordHolder.tv_dormitory_type.setText(mJson.getString("record_type_name"));
            mDormitoryRecordHolder.tv_dormitory_time.setText(mJson.getString("setup_time"));
            // Only process_status "going" counts as pending, showing 待处理 on
            // bg_dormitory_record_no; every other value shows 已处理 on bg_dormitory_record_yes.
            mDormitoryRecordHolder.tv_dormitory_status.setText(mJson.getString("process_status").equals("going")?"待处理":"已处理");
            mDormitoryRecordHolder.tv_dormitory_status.setBackgroundResource(mJson.getString("process_status").equals("going")?R.drawable.bg_dormitory_record_no:R.drawable.bg_dormitory_record_yes);

            // The handler holds the holder rather than a fixed index, so it can read the position
            // at the moment of the tap.
            mDormitoryRecordHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reading the position at click time means rows inserted or removed after
                    // binding still give the current index.
                    mOnItemClickListener.onClick(mDormitoryRecordHolder.getAdapterPosition());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class DormitoryRecordHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_dormitory_logo)
        private SimpleDraweeView img_dormitory_logo;

        @ViewInject(R.id.tv_dormitory_name)
        private TextView tv_dormitory_name;

        @ViewInject(R.id.tv_dormitory_type)
        private TextView tv_dormitory_type;

        @ViewInject(R.id.tv_dormitory_time)
        private TextView tv_dormitory_time;

        @ViewInject(R.id.tv_dormitory_status)
        private TextView tv_dormitory_status;

        public DormitoryRecordHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }


    /**
     * The argument is the holder's adapter position at the moment of the tap.
     */
    public interface OnItemClickListener {
        void onClick(int postion);
    }
}
