/*
 * Binds the shared list of evaluation JSON objects to rows of item_education, one row per object.
 * Each row shows the logo image, the reason text and the creation time. The activity that owns the
 * list mutates it and then calls notifyDataSetChanged. The holder's views are filled by xUtils
 * injection when the holder is created.
 */
package com.renrinex.parent.education.adapter;

import android.content.Context;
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

public class EducationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<JSONObject> mEducationList=new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Keeps the caller's list rather than a copy, replacing the empty default list, so rows added
     * or cleared by the caller appear after a notify call.
     */
    public EducationAdapter(ArrayList<JSONObject> mEducationList,Context mContext){
        this.mContext=mContext;
        this.mEducationList=mEducationList;

    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView= LayoutInflater.from(parent.getContext()).inflate(R.layout.item_education,parent,false);
        EducationHolder mEducationHolder=new EducationHolder(mView);
        return mEducationHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        EducationHolder mEducationHolder=(EducationHolder) holder;
        // Reads the row by the holder's adapter position rather than the position argument.
        JSONObject itemData=mEducationList.get(mEducationHolder.getAdapterPosition());
        try {
            // Fields are set in order. If a key is missing, the JSONException stops binding, and
            // the views after that point are not set for this row.
            mEducationHolder.img_education_logo.setImageURI(itemData.getString("logo"));
            mEducationHolder.tv_education_title.setText(itemData.getString("reason"));
            mEducationHolder.tv_education_time.setText(itemData.getString("create_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Override
    public int getItemCount() {
        return mEducationList.size();
    }

    private class EducationHolder extends RecyclerView.ViewHolder{

        @ViewInject(R.id.img_education_logo)
        private SimpleDraweeView img_education_logo;
        @ViewInject(R.id.tv_education_title)
        private AppCompatTextView tv_education_title;
        @ViewInject(R.id.tv_education_time)
        private AppCompatTextView tv_education_time;
        public EducationHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from itemView. The bind method relies on these fields
            // being non-null.
            x.view().inject(this,itemView);

        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        /**
         * 条目点击
         */
        void onClick(int position);
    }
}
