/*
 * Shows AppInfo entries as app tiles with a logo and a title, reusing the home-screen app-logo
 * layout. Binding copies the two fields from the model. A tap anywhere on the row reports its
 * current adapter position through OnItemClickListener.
 */
package com.renrinex.parent.teacher.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.teacher.holder.AppInfo;

import java.util.ArrayList;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TeacherFunctionCustomizationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    /**
     * After the constructor this is the caller's own list, not a copy.
     */
    private ArrayList<AppInfo> mList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public TeacherFunctionCustomizationAdapter(ArrayList<AppInfo> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This shares item_teacher_main_app_logo with MainAdapter, but only the logo and title
        // views are injected, and the tap target here is the whole itemView rather than the inner
        // square layout.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_main_app_logo, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final Holder mHolder = (Holder) holder;
        final AppInfo mAppInfo = mList.get(mHolder.getAdapterPosition());
        mHolder.img_teacher_app_logo.setImageURI(mAppInfo.getAppLogo());
        mHolder.tv_teacher_app_title.setText(mAppInfo.getAppTitle());
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at tap time, and setOnItemClickListener must have been
                // called first because the listener has no null check.
                mOnItemClickListener.onClick(mHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_teacher_app_logo)
        private SimpleDraweeView img_teacher_app_logo;
        @ViewInject(R.id.tv_teacher_app_title)
        private AppCompatTextView tv_teacher_app_title;

        public Holder(View itemView) {
            super(itemView);

            // xUtils fills the two @ViewInject fields from itemView by id.
            x.view().inject(Holder.this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void onClick(int position);
    }
}
