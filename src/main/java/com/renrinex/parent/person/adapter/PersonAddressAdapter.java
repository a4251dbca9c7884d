/*
 * Shows address records, held as JSON objects, as rows in a RecyclerView and reports taps to one
 * listener. onCreateViewHolder inflates the row layout, and the holder fills its text-view fields
 * through xUtils injection. onBindViewHolder then copies fixed keys from the record into those
 * views: name, contact_mobile, province, city, area, address_info and is_default. Both click
 * handlers call the listener with no null check, so setOnItemClickListener must run before any row
 * can be tapped.
 */
package com.renrinex.parent.person.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonAddressAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;

    private Context mContext;
    /**
     * The constructor replaces this empty list with the caller's own list object, so changes the
     * caller makes show up after it notifies the adapter.
     */
    private ArrayList<JSONObject> mPersonAddressList = new ArrayList<>();

    public PersonAddressAdapter(ArrayList<JSONObject> personAddressList, Context context) {
        this.mContext = context;
        this.mPersonAddressList = personAddressList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_address, parent, false);
        return new PersonAddressHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PersonAddressHolder mPersonAddressHolder = (PersonAddressHolder) holder;
        final JSONObject object = mPersonAddressList.get(holder.getAdapterPosition());

        // A missing key throws JSONException, which is printed and ends filling at that point. For
        // example, with no "contact_mobile", the name is set but the phone, address and default
        // mark keep whatever the recycled holder last showed.
        try {
            // 姓名首字
            mPersonAddressHolder.tv_address_name_nitials.setText(object.getString("name").substring(0, 1));

            // 姓名
            mPersonAddressHolder.tv_address_name.setText(object.getString("name"));

            // 联系方式
            mPersonAddressHolder.tv_address_phone.setText(object.getString("contact_mobile"));

            // 地址信息
            mPersonAddressHolder.tv_address_content.setText(
                    object.getString("province") +
                            object.getString("city") +
                            object.getString("area") + "\n" +
                            object.getString("address_info")
            );

            // 是否默认
            mPersonAddressHolder.tv_address_check.setVisibility(object.getString("is_default").equals("Y") ? View.VISIBLE : View.GONE);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // item点击
        mPersonAddressHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 0 means the whole row was tapped. The position is read at click time, so it
                // follows inserts and removals made after binding.
                mOnItemClickListener.onClick(0, mPersonAddressHolder.getAdapterPosition());
            }
        });

        // 编辑点击
        mPersonAddressHolder.tv_person_address_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tag 1 means the edit view was tapped. The listener tells it apart from a row tap
                // only by this code.
                mOnItemClickListener.onClick(1, mPersonAddressHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mPersonAddressList.size();
    }

    /**
     * Holds one row's views. The fields start empty and are filled by injection in the
     * constructor.
     */
    private class PersonAddressHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_address_name_nitials)
        private AppCompatTextView tv_address_name_nitials;

        @ViewInject(R.id.tv_address_name)
        private AppCompatTextView tv_address_name;

        @ViewInject(R.id.tv_address_phone)
        private AppCompatTextView tv_address_phone;

        @ViewInject(R.id.tv_address_check)
        private AppCompatTextView tv_address_check;

        @ViewInject(R.id.tv_address_content)
        private AppCompatTextView tv_address_content;

        @ViewInject(R.id.tv_person_address_update)
        private AppCompatTextView tv_person_address_update;

        public PersonAddressHolder(View itemView) {
            super(itemView);
            // xUtils finds each annotated field's view by its id inside itemView and assigns it.
            x.view().inject(this, itemView);
        }
    }

    public interface OnItemClickListener {
        /**
         * mCodeTag is 0 for a row tap and 1 for an edit tap. mPosition is the adapter position at
         * the moment of the click.
         */
        void onClick(int mCodeTag, int mPosition);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
