/*
 * Shows the breadcrumb path as a row of folder names, using the list passed to the constructor as
 * it is. A tap reports the crumb's current adapter position to the listener from
 * setOnItemClickListener, which must be set before any tap.
 */
package com.renrinex.parent.file.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FolderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<String> mFolderList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public FolderAdapter(ArrayList<String> FolderList) {
        mFolderList = FolderList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_folder, parent, false);
        return new FolderHolder(view2);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final FolderHolder mFolderHolder = (FolderHolder) holder;
        // Each item's text is the name as stored, including the ">" that the activity appends.
        mFolderHolder.tv_file_folder.setText(mFolderList.get(holder.getAdapterPosition()));
        mFolderHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is read at tap time, so it follows the holder if items move.
                mOnItemClickListener.onClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mFolderList.size();
    }


    public void setOnItemClickListener(FolderAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    //目录
    private class FolderHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_file_folder)
        private AppCompatTextView tv_file_folder;

        public FolderHolder(View view) {
            super(view);
            x.view().inject(this, view);

        }
    }

  public interface OnItemClickListener {
        void onClick(int position);
    }
}
