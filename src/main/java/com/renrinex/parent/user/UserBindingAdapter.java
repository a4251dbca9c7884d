/*
 * RecyclerView adapter that shows one row per student JSONObject, reading "student_name",
 * "school_name", "student_number" and a boolean "check" that picks the checked or unchecked icon.
 * The list is the caller's own instance, so the owning activity edits the objects and calls
 * notifyDataSetChanged to redraw. Row taps are passed by adapter position to the
 * OnItemClickListener given to setOnItemClickListener, which does the actual toggling.
 */
package com.renrinex.parent.user;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserBindingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<JSONObject> mList = new ArrayList<>();
    private Context mContext;

    /**
     * Keeps a reference to the caller's list rather than a copy, so the caller's later changes are
     * what the adapter shows.
     */
    public UserBindingAdapter(ArrayList<JSONObject> list, Context context) {
        mContext = context;
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_binding_student, parent, false);
        BindingHolder vh = new BindingHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final BindingHolder mBindingHolder = (BindingHolder) holder;
        JSONObject jsonObject = mList.get(mBindingHolder.getAdapterPosition());
        // A JSONException is only logged, so views after the failing key keep whatever the
        // recycled holder showed before.
        try {
            mBindingHolder.tv_binding_name.setText(jsonObject.getString("student_name"));
            mBindingHolder.tv_binding_school.setText(jsonObject.getString("school_name"));
            mBindingHolder.tv_binding_id.setText(jsonObject.getString("student_number"));
            if (jsonObject.getBoolean("check")) {
                mBindingHolder.img_binding.setImageResource(R.mipmap.icon_card_buy_checked);
            } else {
                mBindingHolder.img_binding.setImageResource(R.mipmap.icon_card_buy_unchecked);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mBindingHolder.lin_binding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The position is looked up at click time because the row may have moved since it
                // was bound; NO_POSITION means the item is no longer in the adapter, so the tap is
                // ignored.
                int pos = mBindingHolder.getAdapterPosition();
                if (pos == RecyclerView.NO_POSITION) {
                    return;
                }
                // A listener must be set before rows are tapped; UserBindingActivity sets it right
                // after creating the adapter.
                mOnItemClickListener.onClick(pos);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Fields are filled by xUtils from the item layout in the constructor; the three title views
     * are bound but never changed by the adapter.
     */
    private class BindingHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.lin_binding)
        private LinearLayout lin_binding;
        @ViewInject(R.id.tv_binding_name)
        private AppCompatTextView tv_binding_name;
        @ViewInject(R.id.tv_binding_school)
        private AppCompatTextView tv_binding_school;
        @ViewInject(R.id.tv_binding_id)
        private AppCompatTextView tv_binding_id;
        @ViewInject(R.id.tv_binding_name_title)
        private AppCompatTextView tv_binding_name_title;
        @ViewInject(R.id.tv_binding_school_title)
        private AppCompatTextView tv_binding_school_title;
        @ViewInject(R.id.tv_binding_id_title)
        private AppCompatTextView tv_binding_id_title;
        @ViewInject(R.id.img_binding)
        private AppCompatImageView img_binding;

        public BindingHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    private OnItemClickListener mOnItemClickListener;

    /**
     * Receives the current adapter position of the tapped row.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
