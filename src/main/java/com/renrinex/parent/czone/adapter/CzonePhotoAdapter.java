/*
 * Displays an album list that mixes date headers and photos in one RecyclerView, using PhotoInfo
 * for both. getItemViewType picks the row type from imagePath: a non-empty imagePath makes a
 * header whose text is that string, an empty one makes a photo cell that loads imageUrl. Tapping a
 * photo sends its URL to the listener; header rows get no click listener.
 */
package com.renrinex.parent.czone.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.model.PhotoInfo;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class CzonePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<PhotoInfo> mPhotoList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;
    /**
     * View-type ids returned by getItemViewType and matched in both switch statements: 0 for
     * header rows, 1 for photo cells.
     */
    private final int PhotoDate = 0;
    private final int PhotoValues = 1;

    public CzonePhotoAdapter(ArrayList<PhotoInfo> photoList, Context context) {
        mContext = context;
        mPhotoList = photoList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mViewHolder = null;
        View view = null;
        // getItemViewType only returns PhotoDate or PhotoValues, so one of these cases always sets
        // mViewHolder.
        switch (viewType) {
            case PhotoDate:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_czone_photo_date, parent, false);
                mViewHolder = new PhotoDateHolder(view);
                break;
            case PhotoValues:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_czone_photo, parent, false);
                mViewHolder = new PhotoInfoHolder(view);
                break;
        }
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The item is read at the adapter position and handled by the view type the holder was
        // created for.
        final PhotoInfo mPhotoInfo = mPhotoList.get(viewHolder.getAdapterPosition());
        switch (viewHolder.getItemViewType()) {
            case PhotoDate:
                PhotoDateHolder mPhotoDateHolder = (PhotoDateHolder) viewHolder;
                // On header rows imagePath holds the label text, not a file path.
                mPhotoDateHolder.tv_photo_date.setText(mPhotoInfo.getImagePath());
                break;
            case PhotoValues:
                PhotoInfoHolder mPhotoInfoHolder = (PhotoInfoHolder) viewHolder;
                mPhotoInfoHolder.img_czone_photo.setImageURI(mPhotoInfo.getImageUrl());
                // The listener captures this row's PhotoInfo, so a tap reports the URL that was
                // bound until the row is bound again.
                mPhotoInfoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mOnItemClickListener.onClick(mPhotoInfo.getImageUrl());
                    }
                });
                break;
        }


    }

    @Override
    public int getItemCount() {
        return mPhotoList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Example: items with imagePath "Week 1", "" and "" give one header followed by two photo
        // cells.
        if (!mPhotoList.get(position).getImagePath().equals("")) {
            return PhotoDate;
        }
        return PhotoValues;
    }

    private class PhotoDateHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_photo_date)
        private AppCompatTextView tv_photo_date;

        public PhotoDateHolder(View itemView) {
            super(itemView);
            org.xutils.x.view().inject(this, itemView);
        }
    }

    private class PhotoInfoHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_czone_photo)
        private SimpleDraweeView img_czone_photo;

        public PhotoInfoHolder(View itemView) {
            super(itemView);
            org.xutils.x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(String photoUrl);
    }
}
