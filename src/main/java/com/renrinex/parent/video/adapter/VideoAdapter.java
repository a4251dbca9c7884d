/*
 * Binds a list of JSON video entries to item_video rows, showing the cover image, title, save time
 * and teacher name. A tap on a row is passed to the listener as the holder's current adapter
 * position. The constructor keeps the caller's list reference, so the caller's changes appear once
 * it calls notifyDataSetChanged.
 */
package com.renrinex.parent.video.adapter;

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

public class VideoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * This initial list is always replaced by the constructor's argument.
     */
    private ArrayList<JSONObject> mVideoList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public VideoAdapter(ArrayList<JSONObject> mVideoList, Context context) {
        this.mContext = context;
        this.mVideoList = mVideoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final VideoHolder mVideoHolder = (VideoHolder) holder;
        // The holder's adapter position is read here instead of the position parameter; at bind
        // time the two match.
        final JSONObject vid = mVideoList.get(mVideoHolder.getAdapterPosition());
        try {
            // Each getString throws on a missing key. Binding stops at that field and the
            // remaining views keep whatever a recycled row showed before.
            mVideoHolder.img_video_logo.setImageURI(vid.getString("image"));
            mVideoHolder.tv_video_title.setText(vid.getString("title"));
            mVideoHolder.tv_video_time.setText(vid.getString("save_time"));
            mVideoHolder.tv_video_teacher.setText(vid.getString("teacher_name"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A new listener is set on every bind, and the position is read only at click time.
        // mOnItemClickListener must be set before any row is tapped.
        mVideoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(mVideoHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mVideoList.size();
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    private class VideoHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_video_logo)
        private SimpleDraweeView img_video_logo;
        @ViewInject(R.id.tv_video_title)
        private AppCompatTextView tv_video_title;

        @ViewInject(R.id.tv_video_time)
        private AppCompatTextView tv_video_time;

        @ViewInject(R.id.tv_video_teacher)
        private AppCompatTextView tv_video_teacher;

        public VideoHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from the row view, which onBindViewHolder uses
            // directly.
            x.view().inject(this, itemView);
        }
    }

    public interface OnItemClickListener {

        void onClick(int position);
    }
}
