/*
 * Binds a list of ControlHolder items to two row layouts: a child header row and per-app control
 * rows, chosen from each item's control type. The header row shows the child's avatar, name and
 * network state, and the app rows show logo, name, time and an on/off icon. Each clickable part
 * reports a numeric action code and the row's current position to the single OnItemClickListener,
 * so the caller decides what each tap does.
 */
package com.renrinex.parent.main.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.main.holder.ControlHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 主界面behind-控制RecyclerAdapter
 **/
public class ControlAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<ControlHolder> mControlList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    /**
     * These values must match what ControlHolder.getControlType returns: 0 selects the header
     * layout and 1 the app layout.
     */
    private final int ControlHead = 0;
    private final int ControlAPP = 1;

    /**
     * Keeps the caller's list itself rather than a copy, so later changes by the caller show up
     * once the adapter is notified.
     */
    public ControlAdapter(List<ControlHolder> mControlList, Context mContext) {
        this.mContext = mContext;
        this.mControlList = mControlList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //创建Item布局，将布局转化为对应的ViewHolder
        RecyclerView.ViewHolder holder;
        View mView;
        // viewType comes from getItemViewType, which is the item's own control type.
        switch (viewType) {
            case ControlHead:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_control_head, parent, false);
                ControlHeadHolder mControlHeadHolder = new ControlHeadHolder(mView);
                holder = mControlHeadHolder;
                break;
            case ControlAPP:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_control_app, parent, false);
                ControlAPPHolder mControlAPPHolder = new ControlAPPHolder(mView);
                holder = mControlAPPHolder;
                break;
            // Any other type inflates a course layout into a ControlHeadHolder; onBindViewHolder
            // has no case for such types, so those rows are left unbound.
            default:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guidance_course_show, parent, false);
                ControlHeadHolder mControlHolder = new ControlHeadHolder(mView);
                holder = mControlHolder;
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        //设置布局即数据填充
        //获取Item数据
        ControlHolder mControlHolder = mControlList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case ControlHead:
                final ControlHeadHolder mControlHeadHolder = (ControlHeadHolder) holder;
                //设置Item显示数据及点击事件
                mControlHeadHolder.img_kid_head.setImageURI(mControlHolder.getControlAppLogo());
                mControlHeadHolder.tv_kid_name.setText(mControlHolder.getControlAppName());
                // For the header row the status field holds a network flag: exactly "Y" shows the
                // on icon, and any other value shows the off icon.
                mControlHeadHolder.img_kid_net.setImageResource(mControlHolder.getControlAppStauts().equals("Y") ? R.mipmap.icon_control_net_on : R.mipmap.icon_control_net_off);
                // Header action codes are 0 for time, 2 for location, 3 for trajectory and 4 for
                // the network icon. Each click reads getAdapterPosition again, so it reports the
                // row's position at the time of the tap.
                mControlHeadHolder.lin_control_time.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(0, mControlHeadHolder.getAdapterPosition());
                    }
                });
                mControlHeadHolder.lin_lbs_location.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(2, mControlHeadHolder.getAdapterPosition());
                    }
                });
                mControlHeadHolder.lin_lbs_trajectory.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(3, mControlHeadHolder.getAdapterPosition());
                    }
                });
                mControlHeadHolder.img_kid_net.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(4, mControlHeadHolder.getAdapterPosition());
                    }
                });
                break;
            case ControlAPP:
                final ControlAPPHolder mControlAPPHolder = (ControlAPPHolder) holder;
                mControlAPPHolder.img_control_app_logo.setImageURI(mControlHolder.getControlAppLogo());
                mControlAPPHolder.tv_control_app_name.setText(mControlHolder.getControlAppName());
                mControlAPPHolder.tv_control_app_time.setText(mControlHolder.getControlAppTime());
                // For app rows the same status field is compared with "enable"; any other value
                // shows the off icon.
                mControlAPPHolder.img_control_app_on.setImageResource(mControlHolder.getControlAppStauts().equals("enable") ? R.mipmap.icon_control_app_on : R.mipmap.icon_control_app_off);
                mControlAPPHolder.lin_control_calendar.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // App row codes are 1 for the calendar area and 5 for the on/off icon.
                        mOnItemClickListener.onClick(1, mControlAPPHolder.getAdapterPosition());
                    }
                });
                mControlAPPHolder.img_control_app_on.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(5, mControlAPPHolder.getAdapterPosition());
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        //返回Item的数量
        return mControlList.size();
    }

    /**
     * The layout type is taken from the data item itself, so the order in which header and app
     * rows appear is set entirely by the list contents.
     */
    @Override
    public int getItemViewType(int position) {
        //返回Item数据类型
        return mControlList.get(position).getControlType();
    }

    /**
     * type is one of the action codes set in onBindViewHolder (0 to 5), and position is the tapped
     * row's adapter position.
     */
    public interface OnItemClickListener {
        void onClick(int type, int position);
    }

    /**
     * Must be called before any row is clicked, because every click handler calls the listener
     * directly.
     */
    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    /**
     * Holds the header row's views, which xUtils injects by resource id in the constructor.
     */
    private class ControlHeadHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_kid_head)
        private SimpleDraweeView img_kid_head;
        @ViewInject(R.id.img_kid_net)
        private ImageView img_kid_net;
        @ViewInject(R.id.lin_lbs_location)
        private LinearLayout lin_lbs_location;
        @ViewInject(R.id.lin_lbs_trajectory)
        private LinearLayout lin_lbs_trajectory;
        @ViewInject(R.id.lin_control_time)
        private LinearLayout lin_control_time;
        @ViewInject(R.id.tv_kid_name)
        private TextView tv_kid_name;

        public ControlHeadHolder(View itemView) {
            super(itemView);
            //xUtils注入控件
            x.view().inject(this, itemView);
        }
    }

    private class ControlAPPHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_control_app_logo)
        private SimpleDraweeView img_control_app_logo;
        @ViewInject(R.id.img_control_app_on)
        private ImageView img_control_app_on;
        @ViewInject(R.id.tv_control_app_name)
        private TextView tv_control_app_name;
        @ViewInject(R.id.tv_control_app_time)
        private TextView tv_control_app_time;
        @ViewInject(R.id.lin_control_calendar)
        private LinearLayout lin_control_calendar;

        public ControlAPPHolder(View itemView) {
            super(itemView);
            //xUtils注入控件
            x.view().inject(this, itemView);
        }
    }
}
