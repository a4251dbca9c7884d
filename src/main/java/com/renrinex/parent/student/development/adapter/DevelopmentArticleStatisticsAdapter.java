/*
 * Shows one row per author from a list of JSON records: avatar, name, total clicks and number of
 * published articles. Every row uses the same layout, and the holder finds its views by xUtils
 * injection. A tap reports the row's adapter position to the listener set through
 * setOnItemClickListener, which must be set before any row is tapped.
 */
package com.renrinex.parent.student.development.adapter;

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

public class DevelopmentArticleStatisticsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private ArrayList<JSONObject> mList = new ArrayList<>();

    /**
     * The given list is kept as is; the owner changes it and then notifies the adapter.
     */
    public DevelopmentArticleStatisticsAdapter(ArrayList<JSONObject> mList) {
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_statistics, parent, false);
        return new Holder(mView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder t, int position) {
        Holder mHolder = (Holder) t;
        // Fields are read from the record at the holder's position. For example, an all_reader_num
        // of "25" displays as "点击25次", and a publish_num of "3" as "3篇".
        JSONObject mObject = mList.get(mHolder.getAdapterPosition());
        // A missing field stops filling at that field and leaves this row's remaining views as
        // they were; the click listener below is still attached.
        try {
            //图片
            mHolder.img_author_logo.setImageURI(mObject.getString("avatar"));
            //名称
            mHolder.tv_author_name.setText(mObject.getString("from_name"));
            //点击次数
            mHolder.tv_author_clicknum.setText("点击" + mObject.getString("all_reader_num") + "次");
            //文章数量
            mHolder.tv_article_num.setText(mObject.getString("publish_num") + "篇");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, so it matches the row's current place
                // in the list.
                mOnItemClickListener.onClick(mHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_author_logo)
        private SimpleDraweeView img_author_logo;
        @ViewInject(R.id.tv_author_name)
        private AppCompatTextView tv_author_name;
        @ViewInject(R.id.tv_author_clicknum)
        private AppCompatTextView tv_author_clicknum;
        @ViewInject(R.id.tv_article_num)
        private AppCompatTextView tv_article_num;

        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
