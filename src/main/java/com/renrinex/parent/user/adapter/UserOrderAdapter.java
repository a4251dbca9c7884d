/*
 * Binds order JSON objects to rows of item_user_order. It holds the list instance the caller
 * passes in, so rows the caller adds show up once the caller calls notifyDataSetChanged. Each row
 * shows course fields or product fields depending on whether order_type is "guidance". A row tap
 * reports the holder's current adapter position through the one OnItemClickListener stored by
 * setOnItemClickListener.
 */
package com.renrinex.parent.user.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class UserOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The constructor replaces this with the caller's list, so rows are not copied and every
     * change the caller makes must be followed by a notify call.
     */
    private List<JSONObject> mOrderList = new ArrayList<>();
    private Context mContext;

    private OnItemClickListener mOnItemClickListener;

    public UserOrderAdapter(List<JSONObject> list, Context context) {
        mContext = context;
        mOrderList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_user_order, parent, false);
        OrderHolder mOrderHolder = new OrderHolder(mView);
        return mOrderHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        OrderHolder mOrderHolder = (OrderHolder) holder;
        // The holder's current adapter position is read here instead of the position argument.
        JSONObject mJson = mOrderList.get(holder.getAdapterPosition());
        try {
            // Any order_type other than "guidance" is labelled as a product.
            mOrderHolder.tv_order_type.setText(mJson.getString("order_type").equals("guidance") ? "课程" : "产品");
            if (mJson.getString("order_type").equals("guidance")) {
                mOrderHolder.tv_order_status.setText("已报名");
            } else {
                // For products, only "waitpay", "payok" and "cancel" have status text; others clear it.
                if (mJson.getString("status").equals("waitpay")) {
                    mOrderHolder.tv_order_status.setText("待支付");
                } else if (mJson.getString("status").equals("payok")) {
                    mOrderHolder.tv_order_status.setText("已支付");
                } else if (mJson.getString("status").equals("cancel")) {
                    mOrderHolder.tv_order_status.setText("已失效");
                } else {
                    mOrderHolder.tv_order_status.setText("");
                }
            }
            mOrderHolder.tv_order_logo.setImageURI(mJson.getString("product_image"));
            mOrderHolder.tv_order_title.setText(mJson.getString("product_name"));
            if (mJson.getString("order_type").equals("guidance")) {
                mOrderHolder.tv_order_describe.setText(mJson.getString("school_name"));
                mOrderHolder.tv_order_remark.setText(mJson.getString("teacher_name") + "老师");
                mOrderHolder.tv_order_time.setText("报名时间:" + mJson.getString("setup_time"));
                // Both branches set the price visibility because holders are recycled. Without
                // this, a course row that reuses a product row's holder would keep showing the old
                // price.
                mOrderHolder.tv_order_price.setVisibility(View.GONE);
            } else {
                mOrderHolder.tv_order_describe.setText("数量:" + mJson.getString("num") + "台");
                mOrderHolder.tv_order_remark.setText("颜色:" + mJson.getString("remarks"));
                mOrderHolder.tv_order_time.setText("下单时间:" + mJson.getString("setup_time"));
                mOrderHolder.tv_order_price.setVisibility(View.VISIBLE);
                mOrderHolder.tv_order_price.setText("¥" + mJson.getString("value"));
            }

            // The listener is rebound on every bind and reads the position at tap time, so a row
            // moved by later changes reports its current index. setOnItemClickListener must have
            // been called before any row is tapped.
            mOrderHolder.lin_order.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnItemClickListener.onClick(holder.getAdapterPosition());
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mOrderList.size();
    }

    /**
     * The fields are filled by xUtils annotation injection in the constructor, keyed by the ids in
     * each annotation.
     */
    private class OrderHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.lin_order)
        private LinearLayout lin_order;
        @ViewInject(R.id.tv_order_type)
        private TextView tv_order_type;
        @ViewInject(R.id.tv_order_logo)
        private SimpleDraweeView tv_order_logo;
        @ViewInject(R.id.tv_order_title)
        private TextView tv_order_title;
        @ViewInject(R.id.tv_order_describe)
        private TextView tv_order_describe;
        @ViewInject(R.id.tv_order_remark)
        private TextView tv_order_remark;
        @ViewInject(R.id.tv_order_status)
        private TextView tv_order_status;
        @ViewInject(R.id.tv_order_time)
        private TextView tv_order_time;
        @ViewInject(R.id.tv_order_price)
        private TextView tv_order_price;

        public OrderHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Receives the adapter position of the tapped row, which is used to index the caller's shared
     * list.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
