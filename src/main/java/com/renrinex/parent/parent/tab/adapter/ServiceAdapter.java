/*
 * Shows one item_service row for each JSONObject in the list, with a background image, a logo, a
 * title whose first character is enlarged, and a remarks line. A tap anywhere on a row goes to one
 * shared OnItemClickListener with the adapter position read at tap time. The list is kept by
 * reference, so the caller's later changes show up after a refresh.
 */
package com.renrinex.parent.parent.tab.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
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

public class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<JSONObject> mServiceList = new ArrayList<>();
    private OnItemClickListener mOnItemClickListener;

    public ServiceAdapter(ArrayList<JSONObject> list,Context c) {
        this.mContext = c;
        this.mServiceList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Every row uses the same layout, so viewType is ignored.
        View mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_service, parent, false);
        return new ServiceHolder(mView);

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ServiceHolder mServiceHolder = (ServiceHolder) holder;
        JSONObject mJson = mServiceList.get(mServiceHolder.getAdapterPosition());
        // Clears all four views before reading JSON. If a key is missing, the views after it stay
        // blank instead of showing a recycled row's content.
        mServiceHolder.img_service_bg.setImageURI((String) null);
        mServiceHolder.img_service_logo.setImageURI((String) null);
        mServiceHolder.tv_service_title.setText(null);
        mServiceHolder.tv_service_remark.setText(null);
        try {
            mServiceHolder.img_service_bg.setImageURI(mJson.getString("background_image"));
            mServiceHolder.img_service_logo.setImageURI(mJson.getString("background_logo"));
            SpannableString mString = new SpannableString(mJson.getString("server_name"));
            // Enlarges only the first character of the name (indices 0 to 1) to 100 pixels, the
            // unit AbsoluteSizeSpan uses with this constructor.
            mString.setSpan( new AbsoluteSizeSpan(100), 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            mServiceHolder.tv_service_title.setText(mString);
            mServiceHolder.tv_service_remark.setText(mJson.getString("remarks"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reads the position at tap time, so moves since binding are reflected in what the
        // listener receives.
        mServiceHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOnItemClickListener.onClick(mServiceHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mServiceList.size();
    }


    /**
     * 服务
     */
    private class ServiceHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_service_bg)
        private SimpleDraweeView img_service_bg;
        @ViewInject(R.id.img_service_logo)
        private SimpleDraweeView img_service_logo;
        @ViewInject(R.id.tv_service_title)
        private AppCompatTextView tv_service_title;
        @ViewInject(R.id.tv_service_remark)
        private AppCompatTextView tv_service_remark;

        public ServiceHolder(View holderView) {
            super(holderView);
            x.view().inject(this, holderView);
        }
    }



    public interface OnItemClickListener {
        void onClick(int Position);
    }

    /**
     * The single listener shared by all rows. It is read when a row is tapped, so setting it after
     * binding still takes effect.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }
}
