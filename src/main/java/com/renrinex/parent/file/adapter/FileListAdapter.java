/*
 * Binds a shared list of FileHolder rows to two row layouts, choosing by each row's file type.
 * Type 0 inflates a folder row with name and logo; type 1 inflates a file row that also shows
 * update time and size. Tapping a row sends its id and name, or its URL, to the listener from
 * setOnItemClickListener, which must be set before any row is tapped.
 */
package com.renrinex.parent.file.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.file.holder.FileHolder;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes. They must match the type numbers stored in FileHolder, because
     * getItemViewType returns that number unchanged.
     */
    private final int FileDirectory = 0;
    private final int FileFile = 1;
    private ArrayList<FileHolder> mFileList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * Keeps the caller's list object itself, so the caller adds rows and then calls
     * notifyDataSetChanged.
     */
    public FileListAdapter(ArrayList<FileHolder> FileList) {
        mFileList = FileList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case FileDirectory:
                View view1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_directory, parent, false);
                return new FileDirectoryHolder(view1);

            case FileFile:
                View view2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_file_file, parent, false);
                return new FileFileHolder(view2);

            default:
                return null;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The row is looked up by the holder's current adapter position, not by the position
        // argument.
        final FileHolder mFileHolder = mFileList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case FileDirectory:
                final FileDirectoryHolder mFileDirectoryHolder = (FileDirectoryHolder) holder;
                mFileDirectoryHolder.tv_file_name.setText(mFileHolder.getFileName());
                mFileDirectoryHolder.img_file_logo.setImageURI(mFileHolder.getFileLogo());
                // The listener captures the FileHolder bound now, and a recycled view gets a new
                // listener on its next bind.
                mFileDirectoryHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Folder taps pass the id and the name; the activity uses the name to
                        // extend the breadcrumb.
                        mOnItemClickListener.onClickFolder(mFileHolder.getFileId(),mFileHolder.getFileName());
                    }
                });
                break;
            case FileFile:
                final FileFileHolder mFileFileHolder = (FileFileHolder) holder;
                mFileFileHolder.tv_file_name.setText(mFileHolder.getFileName());
                mFileFileHolder.img_file_logo.setImageURI(mFileHolder.getFileLogo());
                mFileFileHolder.tv_file_time.setText(mFileHolder.getFileUpdateTime());
                mFileFileHolder.tv_file_size.setText(mFileHolder.getFileSize());
                mFileFileHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // File taps pass only the URL, which is empty for files that cannot be
                        // previewed.
                        mOnItemClickListener.onClickFile(mFileHolder.getFileUrl());
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mFileList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The stored file type becomes the view type that onCreateViewHolder switches on.
        return mFileList.get(position).getFileType();
    }

    public void setOnItemClickListener(FileListAdapter.OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    //目录
    private class FileDirectoryHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_file_logo)
        private SimpleDraweeView img_file_logo;
        @ViewInject(R.id.tv_file_name)
        private AppCompatTextView tv_file_name;

        public FileDirectoryHolder(View view) {
            super(view);
            // xUtils fills the annotated fields from the inflated view.
            x.view().inject(this, view);

        }
    }

    //文件
    private class FileFileHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_file_logo)
        private SimpleDraweeView img_file_logo;
        @ViewInject(R.id.tv_file_name)
        private AppCompatTextView tv_file_name;
        @ViewInject(R.id.tv_file_time)
        private AppCompatTextView tv_file_time;
        @ViewInject(R.id.tv_file_size)
        private AppCompatTextView tv_file_size;

        public FileFileHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    public interface OnItemClickListener {
        void onClickFolder(String FolderId,String name);

        void onClickFile(String Url);
    }
}
