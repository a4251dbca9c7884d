/*
 * Lists order records, held as JSON objects, in a RecyclerView with two row styles chosen by
 * order_type. A "guidance" order is shown as a course sign-up, with school, teacher and sign-up
 * time and no price. Every other order is shown as a product, with its payment status, remarks,
 * order time and price. onCreateViewHolder inflates the row layout and xUtils injects the holder's
 * views. A row tap passes the row's current position to the listener set through
 * setOnItemClickListener.
 */
package com.renrinex.parent.person.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class PersonOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private OnItemClickListener mOnItemClickListener;

    private Context mContext;
    private ArrayList<JSONObject> mOrderList = new ArrayList<>();

    public PersonOrderAdapter(ArrayList<JSONObject> orderList, Context context) {
        this.mContext = context;
        this.mOrderList = orderList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_person_order, parent, false);
        return new OrderHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        OrderHolder orderHolder = (OrderHolder) holder;
        final JSONObject object = mOrderList.get(holder.getAdapterPosition());

        try {

            // Any order_type other than "guidance" gets the product label, including unknown
            // types.
            orderHolder.tv_person_order_type.setText(object.getString("order_type").equals("guidance") ? "课程" : "产品");

            // A guidance order always reads as signed up, whatever its status. For products, only
            // "waitpay", "payok" and "cancel" set a status text; any other value leaves the text
            // the recycled holder held before.
            if (object.getString("order_type").equals("guidance")) {
                orderHolder.tv_person_order_status.setText("已报名");
            } else {
                if (object.getString("status").equals("waitpay")) {
                    orderHolder.tv_person_order_status.setText("待支付");
                } else if (object.getString("status").equals("payok")) {
                    orderHolder.tv_person_order_status.setText("已支付");
                } else if (object.getString("status").equals("cancel")) {
                    orderHolder.tv_person_order_status.setText("已失效");
                }
            }

            // SimpleDraweeView loads the image from the URI string in product_image.
            orderHolder.img_person_order_logo.setImageURI(object.getString("product_image"));// 封面图
            orderHolder.tv_person_order_title.setText(object.getString("product_name"));// 标题

            // Both branches set the description, remark, time and price visibility, so a holder
            // reused across the two order types shows no leftover values from the other type.
            if (object.getString("order_type").equals("guidance")) {

                orderHolder.tv_person_order_describe.setText(object.getString("school_name"));
                orderHolder.tv_person_order_remark.setText(object.getString("teacher_name") + "老师");
                orderHolder.tv_person_order_time.setText("报名时间:" + object.getString("setup_time"));
                orderHolder.tv_person_order_price.setVisibility(View.GONE);

            } else {

                // Product rows have no description, so it is cleared rather than left from a
                // previously bound guidance row.
                orderHolder.tv_person_order_describe.setText("");
                orderHolder.tv_person_order_remark.setText("备注:" + object.getString("remarks"));
                orderHolder.tv_person_order_time.setText("下单时间:" + object.getString("setup_time"));
                orderHolder.tv_person_order_price.setVisibility(View.VISIBLE);
                // The amount is shown as stored, with a yuan sign in front. For example, a value
                // of "12.50" shows as "¥12.50".
                orderHolder.tv_person_order_price.setText("¥" + object.getString("value"));

            }

        } catch (JSONException e) {
            // A missing key stops filling at that point. Views set before it keep the new values,
            // and the rest keep the recycled holder's old ones.
            e.printStackTrace();
        }

        orderHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the row was bound, so it
                // stays correct after the list shifts.
                mOnItemClickListener.onClick(holder.getAdapterPosition());
            }
        });

    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }

    /**
     * Holds one order row's views. Injection fills them in the constructor.
     */
    private class OrderHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.tv_person_order_type)
        private AppCompatTextView tv_person_order_type;

        @ViewInject(R.id.tv_person_order_status)
        private AppCompatTextView tv_person_order_status;

        @ViewInject(R.id.img_person_order_logo)
        private SimpleDraweeView img_person_order_logo;

        @ViewInject(R.id.tv_person_order_title)
        private AppCompatTextView tv_person_order_title;

        @ViewInject(R.id.tv_person_order_describe)
        private AppCompatTextView tv_person_order_describe;

        @ViewInject(R.id.tv_person_order_remark)
        private AppCompatTextView tv_person_order_remark;

        @ViewInject(R.id.tv_person_order_time)
        private AppCompatTextView tv_person_order_time;

        @ViewInject(R.id.tv_person_order_price)
        private AppCompatTextView tv_person_order_price;

        public OrderHolder(View itemView) {
            super(itemView);
            // xUtils assigns each annotated field the view with the matching id found inside
            // itemView.
            x.view().inject(this, itemView);
        }
    }

    public interface OnItemClickListener {
        /**
         * mPosition is the adapter position of the tapped row.
         */
        void onClick(int mPosition);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

}
