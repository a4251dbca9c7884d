/*
 * Binds a list of news JSON objects to RecyclerView rows inflated from item_news, filling each
 * row's title and time from the "subject" and "create_time" keys. The constructor keeps the
 * caller's list itself, and its size is the item count, so the owner changes that list and then
 * notifies the adapter. Rows report taps through the listener given to setOnItemClickListener,
 * passing the row's current adapter position.
 */
package com.renrinex.parent.news.adapter;

import android.content.Context;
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

/**
 * One row per news item: its subject and time. A tap reports the row position.
 */
public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<JSONObject> mNewsList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public NewsAdapter(ArrayList<JSONObject> newsList, Context context) {
        mContext = context;
        mNewsList = newsList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_news, parent, false);
        return new NewsHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NewsHolder mNewsHolder = (NewsHolder) holder;
        JSONObject jsonObject = mNewsList.get(mNewsHolder.getAdapterPosition());
        // If "subject" is missing, getString throws before either view is set, so both views keep
        // the text of the row this holder showed before.
        try {
            mNewsHolder.tv_news_title.setText(jsonObject.getString("subject"));
            mNewsHolder.tv_news_time.setText(jsonObject.getString("create_time"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A new listener is set on every bind, and the position is read when the tap happens, so a
        // row that has moved since binding reports where it is now.
        mNewsHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mOnItemClickListener.onClick(mNewsHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mNewsList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    private class NewsHolder extends RecyclerView.ViewHolder {
        //新闻标题
        @ViewInject(R.id.tv_news_title)
        private AppCompatTextView tv_news_title;
        //发布时间
        @ViewInject(R.id.tv_news_time)
        private AppCompatTextView tv_news_time;

        public NewsHolder(View itemView) {
            super(itemView);
            // xUtils fills the @ViewInject fields from itemView by their ids, so the holder's text
            // views are null until this call has run.
            x.view().inject(this, itemView);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }
}
