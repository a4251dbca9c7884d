/*
 * Binds a list of JSON objects to rows of a RecyclerView, one common-item layout per entry, and
 * reports row taps back by adapter position. The constructor keeps the caller's list itself, not a
 * copy, so the caller changes that list and then calls a notify method, and getItemCount reads its
 * size each time. Each Holder finds its views through xUtils injection when it is built, and
 * onBindViewHolder fills them from four string keys of the entry.
 */
package com.renrinex.parent.teacher.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutCompat;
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

public class TeacherMainCommonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<JSONObject> mList = new ArrayList<>();

    public TeacherMainCommonAdapter(ArrayList<JSONObject> list, Context context)
    {
        mContext = context;
        // Replaces the field's initial empty list with the caller's instance, so later edits by
        // the caller show up after a notify call.
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_main_common, parent, false);
        Holder holder = new Holder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        final JSONObject columnHolder = mList.get(holder.getAdapterPosition());
        final Holder mHolder = (Holder) holder;
        try
        {
            // backgroud_color must be a string Color.parseColor accepts, such as #RRGGBB or
            // #AARRGGBB; any other value throws IllegalArgumentException, which the JSONException
            // catch below does not handle.
            mHolder.lin_teacher_main_common.setBackgroundColor(Color.parseColor(columnHolder.getString("backgroud_color")));
            mHolder.img_teacher_main_common_logo.setImageURI(columnHolder.getString("app_icon"));
            mHolder.img_teacher_main_common_title.setText(columnHolder.getString("app_name"));
            mHolder.img_teacher_main_common_content.setText(columnHolder.getString("desc"));
            // A new listener is set on every bind and replaces the one left from the holder's
            // previous row; it reads the holder's position at tap time, so it reports the row as
            // it stands then.
            mHolder.itemView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    mOnItemClickListener.onClick(mHolder.getAdapterPosition());
                }
            });
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount()
    {
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder
    {

        @ViewInject(R.id.lin_teacher_main_common)
        private LinearLayoutCompat lin_teacher_main_common;
        @ViewInject(R.id.img_teacher_main_common_logo)
        private SimpleDraweeView img_teacher_main_common_logo;
        @ViewInject(R.id.img_teacher_main_common_title)
        private AppCompatTextView img_teacher_main_common_title;
        @ViewInject(R.id.img_teacher_main_common_content)
        private AppCompatTextView img_teacher_main_common_content;


        public Holder(View itemView)
        {
            super( itemView );
            // Fills the @ViewInject fields from itemView by their ids; this has to run here,
            // before any bind reads those fields.
            x.view().inject(this, itemView);
        }
    }

    /**
     * Must be called before a row can be tapped, because each row's click handler calls this
     * listener without a null check.
     */
    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener)
    {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener
    {
        void onClick(int position);
    }
}
