/*
 * Shows a grid of photos, each PhotoInfo drawn as a local file, a remote image or an add
 * placeholder, in that order of priority. Only local files show the remove button. A tap on a cell
 * reports onClick and a tap on the remove button reports onRemove, both with the position at tap
 * time, so the caller decides what a tap on a placeholder or a photo does.
 */
package com.renrinex.parent.czone.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.model.PhotoInfo;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class CzoneUpdatePhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<PhotoInfo> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Keeps the caller's list by reference, so the caller adds or removes photos there and then
     * notifies this adapter.
     */
    public CzoneUpdatePhotoAdapter(ArrayList<PhotoInfo> list, Context context) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder mViewHolder = null;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_czone, parent, false);
        mViewHolder = new Holder(view);
        return mViewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final Holder holder = (Holder) viewHolder;
        PhotoInfo mPhotoInfo = mList.get(holder.getAdapterPosition());
        // A non-empty imagePath wins even when imageUrl is also set, e.g. path "/sdcard/a.jpg"
        // with a URL shows the local file.
        if (!mPhotoInfo.getImagePath().equals("")) {
            holder.img_photo_cut.setVisibility(View.VISIBLE);
            File file = new File(mPhotoInfo.getImagePath());
            Uri imageUri = null;
            // From API 24 the file becomes a content URI through FileProvider; getUriForFile
            // throws IllegalArgumentException if that authority is not declared or the file lies
            // outside the provider's configured paths. Older versions use a plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(mContext, "com.renrinex.parent.fileprovider", file);
            } else {
                imageUri = Uri.fromFile(file);
            }

            holder.img_photo_add.setImageURI(imageUri);
        } else if (!mPhotoInfo.getImageUrl().equals("")) {
            // Remote images hide the remove button, so only locally picked photos can be removed
            // from this grid.
            holder.img_photo_cut.setVisibility(View.GONE);
            holder.img_photo_add.setImageURI(mPhotoInfo.getImageUrl());
        } else {
            holder.img_photo_cut.setVisibility(View.GONE);

            // Placeholder image from app resources
            Uri resUri = Uri.parse("res://com.renrinex.parent/" + R.mipmap.icon_photo_add);
            holder.img_photo_add.setImageURI(resUri);
        }

        // Both listeners read the adapter position when tapped, so they stay correct after items
        // before this one are inserted or removed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(holder.getAdapterPosition());
            }
        });
        holder.img_photo_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onRemove(holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_photo_add)
        private SimpleDraweeView img_photo_add;
        @ViewInject(R.id.img_photo_cut)
        private AppCompatImageView img_photo_cut;

        public Holder(View itemView) {
            super(itemView);
            org.xutils.x.view().inject(this, itemView);
        }
    }

    /**
     * Listeners set during binding read this field when tapped, so a newly set listener applies to
     * already bound cells.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onRemove(int position);
    }
}
