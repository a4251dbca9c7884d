/*
 * Shows a list of face records, each a JSON object, as rows with the face image, a name and a
 * colored status label. The keys read are "face_img", "name", "statu_color" and "statu_text".
 * Tapping the row calls the listener with type 0, and the delete icon calls it with type 1; both
 * pass the current adapter position. The listener must be set before any tap, and the caller's
 * list is kept itself rather than copied.
 */
package com.renrinex.parent.collection.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.AppCompatImageView;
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

/**
 * 人脸采集adapter
 */
public class CollectionFaceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Replaced by the caller's list in the constructor.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private Context mContext;

    public CollectionFaceAdapter(ArrayList<JSONObject> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_collection_face, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder view, int position) {
        final Holder holder = (Holder) view;
        // The holder's adapter position is read instead of the position argument.
        JSONObject object = mList.get(holder.getAdapterPosition());
        // A missing key stops the filling of fields at that point, but the click listeners below
        // are outside the try, so they are still attached.
        try {
            //图片
            holder.img_collection_face_logo.setImageURI(object.getString("face_img"));
            //名称
            holder.tv_collection_face_name.setText(object.getString("name"));
            //渲染状态
            GradientDrawable gd = new GradientDrawable();
            gd.setShape(GradientDrawable.RECTANGLE);
            gd.setCornerRadius(30);
            // "statu_color" must be a string Color.parseColor accepts, such as "#FF8800".
            gd.setColor(Color.parseColor(object.getString("statu_color")));
            holder.tv_collection_face_status.setText(object.getString("statu_text"));
            holder.tv_collection_face_status.setBackground(gd);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 0 means the row was tapped; position is read at click time.
                mOnItemClickListener.onClick(0, holder.getAdapterPosition());
            }
        });

        holder.img_collection_face_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 means the delete icon was tapped.
                mOnItemClickListener.onClick(1, holder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * Type 0 is a row tap and type 1 a delete tap; position is the adapter position at that
         * moment.
         */
        void onClick(int type, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_collection_face_logo)
        private SimpleDraweeView img_collection_face_logo;

        @ViewInject(R.id.tv_collection_face_name)
        private AppCompatTextView tv_collection_face_name;

        @ViewInject(R.id.tv_collection_face_status)
        private AppCompatTextView tv_collection_face_status;

        @ViewInject(R.id.img_collection_face_delete)
        private AppCompatImageView img_collection_face_delete;

        public Holder(View itemView) {
            super(itemView);

            // Fills the @ViewInject fields from the inflated row view.
            x.view().inject(this, itemView);
        }
    }
}
