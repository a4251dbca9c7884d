/*
 * Shows the articles the user replied to: each entry is a JSON object with a subject, a cover
 * array and a comments array whose items hold their own replys array. Binding builds the nested
 * comment and reply views by inflating child layouts into LinearLayouts of the row, clearing them
 * first because holders are recycled. One avatar URI, set through setHeadLogo, is shown on every
 * row. Tapping the article part passes its open_url, id and comment_num to the listener from
 * setOnItemClickListener.
 */
package com.renrinex.parent.message.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我回复了
 */
public class MessageReplyListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private Context mContext;
    /**
     * Starts empty and is replaced by setHeadLogo; all rows read this one value.
     */
    private String mHeadLogo = "";

    public MessageReplyListAdapter(ArrayList<JSONObject> data, Context context) {
        mList = data;
        // Context used to inflate the comment and reply views inside each row.
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_message_reply, parent, false);
        return new MessageHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final MessageHolder mMessageHolder = (MessageHolder) holder;

        final JSONObject mJsonMessage = mList.get(mMessageHolder.getAdapterPosition());

        try {
            mMessageHolder.img_user_head.setImageURI(mHeadLogo);
            mMessageHolder.img_message_title.setText(mJsonMessage.getString("subject"));
            JSONArray mJsonLogoList = mJsonMessage.getJSONArray("cover");
            // An empty cover array clears the logo, so a recycled holder does not keep the image
            // of the row it showed before.
            if (mJsonLogoList.length() != 0) {
                // Only the first cover is shown; a row with three cover URLs displays the one at
                // index 0.
                mMessageHolder.img_message_logo.setImageURI(mJsonLogoList.getString(0));
            } else {
                mMessageHolder.img_message_logo.setImageURI((String) null);
            }
            //文章点击
            mMessageHolder.lin_message_article.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The keys are read at tap time from the JSON object captured at this
                        // bind; a missing key is printed and the listener is not called.
                        mOnItemClickListener.onClick(mJsonMessage.getString("open_url"), mJsonMessage.getString("id"), mJsonMessage.getString("comment_num"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });

            JSONArray mJsonCommentsList = mJsonMessage.getJSONArray("comments");
            // Without clearing, a recycled holder would keep its previous comments and add the new
            // ones after them: a row with 2 comments rebound to one with 3 would show 5.
            mMessageHolder.lin_message_comments.removeAllViews();
            for (int i = 0; i < mJsonCommentsList.length(); i++) {
                // Inflated with attachToRoot false so its layout params come from the comments
                // container, then added by hand once its text and replies are filled.
                View itemCommentsView = LayoutInflater.from(mContext).inflate(R.layout.item_message_comments, mMessageHolder.lin_message_comments, false);

                AppCompatTextView tv_comments_content = (AppCompatTextView) itemCommentsView.findViewById(R.id.tv_comments_content);
                AppCompatTextView tv_comments_time = (AppCompatTextView) itemCommentsView.findViewById(R.id.tv_comments_time);
                LinearLayout lin_comments_reply = (LinearLayout) itemCommentsView.findViewById(R.id.lin_comments_reply);

                tv_comments_content.setText(mJsonCommentsList.getJSONObject(i).getString("comment"));
                tv_comments_time.setText(mJsonCommentsList.getJSONObject(i).getString("setup_time"));

                JSONArray mJsonReplyList = mJsonCommentsList.getJSONObject(i).getJSONArray("replys");
                lin_comments_reply.removeAllViews();
                // One reply view is built per entry of replys; an empty replys array leaves the
                // comment with no replies under it.
                for (int j = 0; j < mJsonReplyList.length(); j++) {
                    View itemCommentsReplyView = LayoutInflater.from(mContext).inflate(R.layout.item_message_comments_reply, lin_comments_reply, false);
                    AppCompatTextView tv_message_reply_name = (AppCompatTextView) itemCommentsReplyView.findViewById(R.id.tv_message_reply_name);
                    AppCompatTextView tv_message_reply_time = (AppCompatTextView) itemCommentsReplyView.findViewById(R.id.tv_message_reply_time);
                    AppCompatTextView tv_message_reply_content = (AppCompatTextView) itemCommentsReplyView.findViewById(R.id.tv_message_reply_content);

                    // The reply author's name is followed by a reply label and colon.
                    tv_message_reply_name.setText(mJsonReplyList.getJSONObject(j).getString("name") + "回复:");
                    tv_message_reply_time.setText(mJsonReplyList.getJSONObject(j).getString("setup_time"));
                    tv_message_reply_content.setText(mJsonReplyList.getJSONObject(j).getString("comment"));
                    lin_comments_reply.addView(itemCommentsReplyView);
                }
                mMessageHolder.lin_message_comments.addView(itemCommentsView);
            }


        } catch (JSONException e) {
            // A JSONException stops the bind at that point: comments already added stay in the row
            // and later ones are not built.
            e.printStackTrace();
        }


    }

    @Override
    public int getItemCount() {
        return mList.size();
    }


    private class MessageHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_user_head)
        private SimpleDraweeView img_user_head;

        @ViewInject(R.id.img_message_title)
        private AppCompatTextView img_message_title;

        @ViewInject(R.id.img_message_logo)
        private SimpleDraweeView img_message_logo;

        @ViewInject(R.id.lin_message_article)
        private LinearLayout lin_message_article;

        @ViewInject(R.id.lin_message_comments)
        private LinearLayout lin_message_comments;

        public MessageHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);

        }
    }

    /**
     * Item点击事件接口
     */
    private OnItemClickListener mOnItemClickListener;

    public interface OnItemClickListener {
        /**
         * Receives the article's open_url, id and comment_num strings, in that order.
         */
        void onClick(String mUrl, String share_id, String comment_num);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }

    public void setHeadLogo(String headLogo) {
        mHeadLogo = headLogo;
        // Rebinds every row so each avatar shows the new URI, which also rebuilds all nested
        // comment views.
        notifyDataSetChanged();
    }
}
