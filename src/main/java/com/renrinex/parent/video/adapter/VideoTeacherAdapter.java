/*
 * Binds the teacher's own video entries to item_video_teacher rows. Each row shows the same fields
 * as VideoAdapter plus a visibility icon and text chosen from public_type. Two kinds of tap go to
 * a single listener, told apart by a type code: 0 for the row and 1 for the download icon, each
 * with the holder's current adapter position. The caller's list reference is kept, so the caller's
 * changes appear after notifyDataSetChanged.
 */
package com.renrinex.parent.video.adapter;

import android.content.Context;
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

public class VideoTeacherAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<JSONObject> mVideoList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    private Context mContext;

    public VideoTeacherAdapter(ArrayList<JSONObject> mVideoList, Context context) {
        this.mContext = context;
        this.mVideoList = mVideoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_video_teacher, parent, false);
        return new VideoHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final VideoHolder mVideoHolder = (VideoHolder) holder;
        // The holder's adapter position is used to index the shared list; at bind time it equals
        // the position argument.
        final JSONObject vid = mVideoList.get(mVideoHolder.getAdapterPosition());
        try {
            // A missing key throws here, which also skips the public_type step. The recycled row
            // then keeps its old visibility badge.
            mVideoHolder.img_video_logo.setImageURI(vid.getString("image"));
            mVideoHolder.tv_video_title.setText(vid.getString("title"));
            mVideoHolder.tv_video_time.setText(vid.getString("save_time"));
            mVideoHolder.tv_video_teacher.setText(vid.getString("teacher_name"));

            // Only 0, 1 and 3 are handled. Any other value, such as 2, leaves the icon and text
            // from the row's last bind, or the layout defaults on a new row.
            int public_type = vid.getInt("public_type");
            switch (public_type) {
                case 0:
                    mVideoHolder.img_video_public.setImageResource(R.mipmap.icon_video_private);
                    mVideoHolder.tv_video_public.setText("仅自己可见");
                    break;

                case 1:
                    mVideoHolder.img_video_public.setImageResource(R.mipmap.icon_video_public);
                    mVideoHolder.tv_video_public.setText("本班学生和家长可见");
                    break;

                case 3:
                    mVideoHolder.img_video_public.setImageResource(R.mipmap.icon_video_public);
                    mVideoHolder.tv_video_public.setText("本校老师学生家长可见");
                    break;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The row and its download icon share mOnItemClickListener, which must be set before
        // either is tapped.
        mVideoHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 marks a tap on the row itself.
                mOnItemClickListener.onClick(0, mVideoHolder.getAdapterPosition());
            }
        });

        mVideoHolder.img_video_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 marks a tap on the download icon. Because the icon has its own listener,
                // this tap does not also report type 0.
                mOnItemClickListener.onClick(1, mVideoHolder.getAdapterPosition());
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
        @ViewInject(R.id.img_video_public)
        private AppCompatImageView img_video_public;
        @ViewInject(R.id.tv_video_public)
        private AppCompatTextView tv_video_public;

        @ViewInject(R.id.tv_video_title)
        private AppCompatTextView tv_video_title;

        @ViewInject(R.id.tv_video_time)
        private AppCompatTextView tv_video_time;

        @ViewInject(R.id.tv_video_teacher)
        private AppCompatTextView tv_video_teacher;

        /**
         * The download icon, which has its own click listener separate from the row's.
         */
        @ViewInject(R.id.img_video_down)
        private AppCompatImageView img_video_down;

        public VideoHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Callers pass type first and use position to index the same list the adapter shows.
     */
    public interface OnItemClickListener {
        // type 0: item clicked, 1: download button clicked
        void onClick(int type, int position);
    }
}
