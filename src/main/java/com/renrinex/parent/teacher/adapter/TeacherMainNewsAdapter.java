/*
 * Binds a list of JSON news entries to RecyclerView rows, each showing a cover image, a subject
 * and a send time, and reports taps by adapter position. The list passed to the constructor is
 * held by reference, so the caller edits it and notifies, and getItemCount reads its size live.
 * Holders get their views through xUtils injection at construction. A click listener must be set
 * through setOnItemClickListener before rows are tapped.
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

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TeacherMainNewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    private ArrayList<JSONObject> mList = new ArrayList<>();

    public TeacherMainNewsAdapter(ArrayList<JSONObject> list, Context context)
    {
        mContext = context;
        // Keeps the caller's list instance; the empty list from the field initializer is replaced
        // here.
        mList = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_teacher_main_news, parent, false);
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
            // The cover key is read as spelled, corver; setImageURI on the drawee view loads the
            // image from that URI string.
            mHolder.img_teacher_main_news_logo.setImageURI(columnHolder.getString("corver"));
            mHolder.img_teacher_main_news_title.setText(columnHolder.getString("subject"));
            mHolder.img_teacher_main_news_time.setText(columnHolder.getString("send_time"));
            // Rebound on every bind. Reading getAdapterPosition at click time rather than
            // capturing position keeps the reported index right after rows move.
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

        @ViewInject(R.id.img_teacher_main_news_logo)
        private SimpleDraweeView img_teacher_main_news_logo;
        @ViewInject(R.id.img_teacher_main_news_title)
        private AppCompatTextView img_teacher_main_news_title;
        @ViewInject(R.id.img_teacher_main_news_time)
        private AppCompatTextView img_teacher_main_news_time;


        public Holder(View itemView)
        {
            super( itemView );
            // Injection fills the three view fields by id and must finish before onBindViewHolder
            // uses them.
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener)
    {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener
    {
        void onClick(int position);
    }
}
