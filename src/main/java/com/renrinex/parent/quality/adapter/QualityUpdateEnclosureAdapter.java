/*
 * Binds a list of EnclosureInfo attachments to RecyclerView rows, each showing one image in a
 * Fresco SimpleDraweeView. onBindViewHolder picks each row's image source: a local file path
 * first, then a remote URL, else a bundled placeholder image. Only local images show the remove
 * button. Taps on a row and on its remove button are passed on by adapter position to the
 * OnItemClickListener the host sets with setOnItemClickListener, so the host decides what each tap
 * does.
 */
package com.renrinex.parent.quality.adapter;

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
import com.renrinex.parent.model.EnclosureInfo;

import java.io.File;
import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class QualityUpdateEnclosureAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<EnclosureInfo> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;

    public QualityUpdateEnclosureAdapter(ArrayList<EnclosureInfo> arrayList, Context context) {
        mContext = context;
        // The caller's list itself is kept, replacing the field's initial empty list, so changes
        // the caller later makes to it appear after a notify call.
        mList = arrayList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_enclosure, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Holder mHolder = (Holder) holder;
        EnclosureInfo model = mList.get(mHolder.getAdapterPosition());

        /**
         * 如果是本地图片
         */
        if (!model.getImagePath().equals("")) {
            mHolder.img_remove.setVisibility(View.VISIBLE);

            File file = new File(model.getImagePath());
            Uri resultUri;
            // From API 24 the file is exposed through a FileProvider content URI under this
            // authority, which must match a provider declared for the app. Older versions use a
            // plain file URI.
            if (Build.VERSION.SDK_INT >= 24) {
                resultUri = FileProvider.getUriForFile(mContext, "com.renrinex.parent.fileprovider", file);
            } else {
                resultUri = Uri.fromFile(file);
            }

            mHolder.img_enclosure.setImageURI(resultUri);
        }

        /**
         * 如果是网络图片
         */
        else if (!model.getImageUrl().equals("")) {
            mHolder.img_remove.setVisibility(View.GONE);
            String url = model.getImageUrl();

            Uri uri = Uri.parse(url);
            mHolder.img_enclosure.setImageURI(uri);
        }

        /**
         * 否则显示默认图片
         */
        else {
            mHolder.img_remove.setVisibility(View.GONE);

            String url = "res://com.renrinex.parent/" + R.mipmap.icon_enclosure_add;
            Uri uri = Uri.parse(url);
            mHolder.img_enclosure.setImageURI(uri);
        }

        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind time, so it
                // stays correct after rows move. RecyclerView reports NO_POSITION (-1) for a row
                // that is being removed.
                mOnItemClickListener.onClick(mHolder.getAdapterPosition());
            }
        });

        mHolder.img_remove.setOnClickListener(new View.OnClickListener() {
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

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Both callbacks receive the adapter position of the tapped row. onRemove can only come from
     * rows showing a local image, because the remove button is hidden on all other rows.
     */
    public interface OnItemClickListener {
        void onClick(int position);

        void onRemove(int position);
    }

    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_enclosure)
        private SimpleDraweeView img_enclosure;
        @ViewInject(R.id.img_remove)
        private AppCompatImageView img_remove;

        public Holder(View itemView) {
            super(itemView);
            // xUtils fills the @ViewInject fields from itemView here, so both views are null until
            // this call runs.
            x.view().inject(Holder.this, itemView);
        }
    }
}
