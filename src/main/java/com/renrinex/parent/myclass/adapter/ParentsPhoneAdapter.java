/*
 * RecyclerView adapter that shows one row per parent-phone JSON object, binding its name and
 * mobile_phone keys to two text views. Each row reports taps to one OnItemClickListener as a type
 * code plus the row's current adapter position: 0 for the row body, 1 for the remove icon, 2 for
 * the update icon. The adapter keeps the caller's list itself, so the caller edits that list and
 * notifies the adapter.
 */
package com.renrinex.parent.myclass.adapter;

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

public class ParentsPhoneAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<JSONObject> mPhoneList = new ArrayList<>();

    public ParentsPhoneAdapter(ArrayList<JSONObject> PhoneList, Context context) {
        super();
        mContext = context;
        // Replaces the field's initial empty list with the caller's list object, so getItemCount
        // and binding follow that list's later changes.
        mPhoneList = PhoneList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parents_phone, parent, false);
        return new ParentsPhoneHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ParentsPhoneHolder mParentsPhoneHolder = (ParentsPhoneHolder) holder;
        JSONObject mPhoneObj = mPhoneList.get(position);
        try {
            // If "name" is missing, getString throws before the phone is set, so a recycled row
            // can keep both texts from its previous item.
            mParentsPhoneHolder.tv_phone_name.setText(mPhoneObj.getString("name"));
            mParentsPhoneHolder.tv_phone_id.setText(mPhoneObj.getString("mobile_phone"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mParentsPhoneHolder.lin_phone_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at click time instead of capturing position, so the
                // index stays right after items move; it is NO_POSITION (-1) while the row's
                // change is pending.
                mOnItemClickListener.onClick(0,mParentsPhoneHolder.getAdapterPosition());
            }
        });
        mParentsPhoneHolder.img_phone_remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(1,mParentsPhoneHolder.getAdapterPosition());
            }
        });
        mParentsPhoneHolder.img_phone_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(2,mParentsPhoneHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPhoneList.size();
    }

    private class ParentsPhoneHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_phone_name)
        private AppCompatTextView tv_phone_name;
        @ViewInject(R.id.tv_phone_id)
        private AppCompatTextView tv_phone_id;
        @ViewInject(R.id.lin_phone_id)
        private LinearLayout lin_phone_id;
        @ViewInject(R.id.img_phone_remove)
        private AppCompatImageView img_phone_remove;
        @ViewInject(R.id.img_phone_update)
        private AppCompatImageView img_phone_update;

        public ParentsPhoneHolder(View itemView) {
            super(itemView);
            // Fills the @ViewInject fields from this row's view; without it all five stay null.
            x.view().inject(this, itemView);
        }
    }

    /**
     * Must be set before the first click, since every row handler calls it directly.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onClick(int Type,int Position);
    }
}
