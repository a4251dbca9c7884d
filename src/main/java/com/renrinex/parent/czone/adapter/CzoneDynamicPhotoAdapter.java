/*
 * Shows a grid of photo URLs, one image cell per string, and reports taps by position. The list it
 * draws is the caller's own instance, so the caller edits it in place and calls
 * notifyDataSetChanged; CzoneDynamicAdapter does this with each card's photo list.
 */
package com.renrinex.parent.czone.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;

public class CzoneDynamicPhotoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<String> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Keeps the caller's list by reference rather than copying it, so later edits to that list are
     * what this grid shows.
     */
    public CzoneDynamicPhotoAdapter(ArrayList<String> list, Context context) {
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
        // The string is passed to SimpleDraweeView.setImageURI, which loads it as a URI.
        holder.img_photo_add.setImageURI(mList.get(holder.getAdapterPosition()));
        holder.img_photo_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time so it stays correct after items shift.
                mOnItemClickListener.onClick(holder.getAdapterPosition());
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

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(int position);

        void onRemove(int position);
    }
}
