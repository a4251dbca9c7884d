/*
 * Shows dormitory rooms in a RecyclerView, one row per JSONObject, and hands the tapped row's
 * object back through OnItemClickListener. The constructor keeps the caller's list by reference,
 * so a caller that edits that list and calls notifyDataSetChanged sees the new rows without
 * building a new adapter. onCreateViewHolder inflates item_dormitory and has xUtils inject four
 * TextViews. onBindViewHolder fills them from the keys short_name, name, is_inspect and
 * rated_status. The listener must be set before any row is tapped, because each row's click
 * handler calls it directly.
 */
package com.renrinex.parent.dormitory.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
public class DormitoryNoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constructor overwrites this initial empty list with the caller's list, so rows always
     * come from whatever list was passed in.
     */
    private List<JSONObject> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public DormitoryNoAdapter(List<JSONObject> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_dormitory, parent, false);
        return new DormitoryRecordHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final DormitoryRecordHolder mDormitoryRecordHolder = (DormitoryRecordHolder) holder;

        // The row object is final so the click handler below can return exactly the JSONObject
        // bound here.
        final JSONObject mJson = mList.get(mDormitoryRecordHolder.getAdapterPosition());

        try {
            mDormitoryRecordHolder.tv_dormitory_building.setText(mJson.getString("short_name"));
            mDormitoryRecordHolder.tv_dormitory_door.setText(mJson.getString("name"));
            // is_inspect equal to "Y" selects 【已检查】 and #78d8c6; any other value, such as "N" or a
            // lowercase "y", selects 【未检查】 and #b9b9b9.
            mDormitoryRecordHolder.tv_dormitory_inspect.setText(mJson.getString("is_inspect").equals("Y")?"【已检查】":"【未检查】");
            mDormitoryRecordHolder.tv_dormitory_inspect.setTextColor(Color.parseColor(mJson.getString("is_inspect").equals("Y")?"#78d8c6":"#b9b9b9"));
            // An empty rated_status hides the badge with GONE, so it takes no space in the row;
            // any non-empty value shows it with the same background drawable.
            if (mJson.getString("rated_status").equals("")){
                mDormitoryRecordHolder.tv_dormitory_qualified.setVisibility(View.GONE);
            }else {
                mDormitoryRecordHolder.tv_dormitory_qualified.setVisibility(View.VISIBLE);
                mDormitoryRecordHolder.tv_dormitory_qualified.setBackgroundResource(R.drawable.bg_dormitory_assessment_yes);
                String rated_status=mJson.getString("rated_status");
                // Four status codes map to labels, e.g. "fine" gives 良好 and "bad" gives 不合格; a
                // code outside these four sets no text on this bind.
                if (rated_status.equals("very_good")){
                    mDormitoryRecordHolder.tv_dormitory_qualified.setText("优秀");
                }else if (rated_status.equals("fine")){
                    mDormitoryRecordHolder.tv_dormitory_qualified.setText("良好");
                }else if (rated_status.equals("good")){
                    mDormitoryRecordHolder.tv_dormitory_qualified.setText("合格");
                }else if (rated_status.equals("bad")){
                    mDormitoryRecordHolder.tv_dormitory_qualified.setText("不合格");
                }
            }

            // A new listener is attached on every bind, so a recycled view reports the JSONObject
            // from its current binding.
            mDormitoryRecordHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mOnItemClickListener.onClick(mJson);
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

        @ViewInject(R.id.tv_dormitory_building)
        private TextView tv_dormitory_building;

        @ViewInject(R.id.tv_dormitory_door)
        private TextView tv_dormitory_door;

        @ViewInject(R.id.tv_dormitory_inspect)
        private TextView tv_dormitory_inspect;

        @ViewInject(R.id.tv_dormitory_qualified)
        private TextView tv_dormitory_qualified;

        public DormitoryRecordHolder(View itemView) {
            super(itemView);
            // xUtils fills the @ViewInject fields from itemView; the fields stay null until this
            // call.
            x.view().inject(this, itemView);
        }
    }


    /**
     * Receives the whole bound JSONObject, so callers can read keys that the row does not display,
     * such as id.
     */
    public interface OnItemClickListener {
        void onClick(JSONObject json);
    }
}
