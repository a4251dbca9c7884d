/*
 * Binds each string in the list to a SimpleDraweeView as an image URI, with a second ImageView
 * that shows only when setCanPost(true) has been called and the entry is not empty. Both views
 * report clicks to one listener: the first argument is 0 for the image and 1 for the icon, and the
 * second is the adapter position. The list is held by reference, so the caller edits it and then
 * notifies the adapter.
 */
package com.renrinex.parent.dormitory.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<String> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * Starts false, so img_photo_cut is hidden on every row until setCanPost(true) is called.
     */
    private boolean isCanPost = false;

    public PhotoAdapter(List<String> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo, parent, false);
        return new PhotoHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final PhotoHolder mPhotoHolder = (PhotoHolder) holder;
        // An empty entry always hides img_photo_cut, whatever isCanPost is, and gives the image an
        // empty URI.
        if (mList.get(mPhotoHolder.getAdapterPosition()).equals("")) {
            // INVISIBLE rather than GONE keeps the icon's space, so each row keeps the same layout
            // whether or not the icon shows.
            mPhotoHolder.img_photo_cut.setVisibility(View.INVISIBLE);
            mPhotoHolder.img_photo_add.setImageURI("");
        } else {
            // For a non-empty entry the icon follows isCanPost, so one call to setCanPost switches
            // every such row at once.
            if (isCanPost) {
                mPhotoHolder.img_photo_cut.setVisibility(View.VISIBLE);
            } else {
                mPhotoHolder.img_photo_cut.setVisibility(View.INVISIBLE);
            }
            mPhotoHolder.img_photo_add.setImageURI(Uri.parse(mList.get(mPhotoHolder.getAdapterPosition())));
        }

        // Both handlers read the position when tapped, so removing earlier items still yields the
        // index the row holds now.
        mPhotoHolder.img_photo_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 0 marks a tap on the image.
                mOnItemClickListener.onClick(0, mPhotoHolder.getAdapterPosition());
            }
        });

        mPhotoHolder.img_photo_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 marks a tap on img_photo_cut; while the icon is INVISIBLE it receives no
                // touches, so this only fires when it is shown.
                mOnItemClickListener.onClick(1, mPhotoHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setCanPost(boolean isCanPost) {
        this.isCanPost = isCanPost;
        // Rebinding every row applies the new flag to rows already on screen.
        notifyDataSetChanged();
    }

    private class PhotoHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_photo_add)
        private SimpleDraweeView img_photo_add;

        @ViewInject(R.id.img_photo_cut)
        private ImageView img_photo_cut;

        public PhotoHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }


    public interface OnItemClickListener {
        void onClick(int postion, int position);
    }
}
