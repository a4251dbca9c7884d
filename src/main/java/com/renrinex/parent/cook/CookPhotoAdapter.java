/*
 * Shows a list of photo cells in a RecyclerView. Each cell displays a local file, a remote image
 * or an "add" placeholder, depending on which of its PhotoInfo fields is non-empty. Taps on a cell
 * and on its remove icon are reported to one OnItemClickListener, which receives the holder's
 * adapter position. The adapter keeps the list that the caller passes in, so the caller changes
 * that list and then triggers notify calls.
 */
package com.renrinex.parent.cook;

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

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CookPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's list, so changes the caller makes
     * to that list appear here after a notify call.
     */
    private ArrayList<PhotoInfo> mList = new ArrayList<PhotoInfo>();
    private OnItemClickListener mOnItemClickListener;

    public CookPhotoAdapter(ArrayList<PhotoInfo> list, Context context) {

        mContext = context;
        mList = list;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_photo_czone, parent, false);
        Holder holder = new Holder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Holder mHolder = (Holder) holder;
        // The list index is read from getAdapterPosition() rather than the position parameter.
        final PhotoInfo mPhotoInfo = mList.get(mHolder.getAdapterPosition());

        // A local path wins over a URL, and an empty string means the value is absent; the remove
        // icon appears only when the cell actually holds an image.
        if (!mPhotoInfo.getImagePath().equals("")) {
            mHolder.img_photo_cut.setVisibility(View.VISIBLE);
            File file = new File(mPhotoInfo.getImagePath());
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 24) {
                imageUri = FileProvider.getUriForFile(mContext, "com.renrinex.parent.fileprovider", file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            mHolder.img_photo_add.setImageURI(imageUri);
        } else if (!mPhotoInfo.getImageUrl().equals("")) {
            mHolder.img_photo_cut.setVisibility(View.VISIBLE);
            mHolder.img_photo_add.setImageURI(mPhotoInfo.getImageUrl());
        } else {
            mHolder.img_photo_cut.setVisibility(View.GONE);
            Uri uri = Uri.parse("res://com.renrinex.parent/" + R.mipmap.icon_photo_add);
            mHolder.img_photo_add.setImageURI(uri);
        }

        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The position is read when the tap happens, so a cell bound earlier reports its
                // current index after items are inserted or removed.
                mOnItemClickListener.onClick(mHolder.getAdapterPosition());

            }
        });

        mHolder.img_photo_cut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mOnItemClickListener.onRemove(mHolder.getAdapterPosition());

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
            x.view().inject(this, itemView);

        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {

        mOnItemClickListener = listener;
    }

    /**
     * onClick is for a tap on the whole cell and onRemove is for a tap on its remove icon; both
     * receive the list index.
     */
    public interface OnItemClickListener {

        void onClick(int position);

        void onRemove(int position);

    }
}
