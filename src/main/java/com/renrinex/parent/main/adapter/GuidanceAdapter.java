/*
 * Shows a list of schools from raw JSON objects in one row layout, with a cover image, a logo and
 * a name for each row. onBindViewHolder first clears the recycled row, then fills it from the
 * object's "cover", "logo" and "name" keys. A tap on a row reports its current adapter position
 * through OnItemClickListener.
 */
package com.renrinex.parent.main.adapter;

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
 * 招生指导Adapter
 **/
public class GuidanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * Each entry is a school JSON object; the constructor replaces this empty list with the
     * caller's own list.
     */
    private List<JSONObject> mGuidanceList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public GuidanceAdapter(List<JSONObject> mGuidanceList, Context mContext) {
        this.mContext = mContext;
        this.mGuidanceList = mGuidanceList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建Item布局，将布局转化为对应的ViewHolder
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guidance, parent, false);
        GuidanceHolder mGuidanceHolder = new GuidanceHolder(mView);
        return mGuidanceHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final GuidanceHolder mGuidanceHolder = (GuidanceHolder) holder;
        //设置Item显示数据及点击事件
        mGuidanceHolder.img_guidance_school_show.setImageURI((String) null);
        mGuidanceHolder.img_guidance_school_logo.setImageURI((String) null);
        mGuidanceHolder.tv_guidance_school_name.setText("");
        try {
            // A missing key throws here and skips the remaining fields. Those fields stay
            // empty, since the row was cleared above.
            JSONObject mJson = mGuidanceList.get(mGuidanceHolder.getAdapterPosition());
            mGuidanceHolder.img_guidance_school_show.setImageURI(mJson.getString("cover"));
            mGuidanceHolder.img_guidance_school_logo.setImageURI(mJson.getString("logo"));
            mGuidanceHolder.tv_guidance_school_name.setText(mJson.getString("name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reads the position again at tap time, so the reported index stays correct after items
        // are inserted or removed; the listener must already be set.
        mGuidanceHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onClick(mGuidanceHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        //返回Item的数量
        return mGuidanceList.size();
    }

    /**
     * position indexes the list passed to the constructor, so the caller can fetch the tapped
     * school's JSON with it.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class GuidanceHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_guidance_school_show)
        private SimpleDraweeView img_guidance_school_show;
        @ViewInject(R.id.img_guidance_school_logo)
        private SimpleDraweeView img_guidance_school_logo;
        @ViewInject(R.id.tv_guidance_school_name)
        private TextView tv_guidance_school_name;

        public GuidanceHolder(View itemView) {
            super(itemView);
            //xUtils注入控件
            x.view().inject(this, itemView);
        }
    }
}
