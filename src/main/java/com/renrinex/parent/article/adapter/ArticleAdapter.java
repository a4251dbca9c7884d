/*
 * Renders a list of article summaries in three row layouts: no image, one cover image, or up to
 * three cover images. getItemViewType returns the type each ArticleHolder reports,
 * onCreateViewHolder inflates the matching layout into a holder whose fields xUtils injects, and
 * onBindViewHolder fills the title, a byline and the covers from the item's JSON. A row click
 * passes its current adapter position to the listener registered through setOnItemClickListener.
 * The adapter keeps the list passed to its constructor, not a copy of it.
 */
package com.renrinex.parent.article.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.article.holder.ArticleHolder;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * @description 文章列表RecycleAdapter
 */
public class ArticleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * 常量定义
     */
    private final int ArticleNo = 0;
    /**
     * Together with ArticleNo (0), these are the view-type codes; they must equal the values
     * getArticleType returns, because getItemViewType passes that value straight through.
     */
    private final int ArticleSingle = 1;
    private final int ArticleMultiple = 2;

    /**
     * 变量定义
     */
    private ArrayList<ArticleHolder> mList = new ArrayList<ArticleHolder>();
    private Context mContext;

    public ArticleAdapter(ArrayList<ArticleHolder> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Each of the three codes inflates its own layout with its own holder; any other code
        // reaches the final return of null.
        switch (viewType) {
            case ArticleNo:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_no, parent, false);
                ArticleNoHolder mArticleNoHolder = new ArticleNoHolder(view);
                return mArticleNoHolder;
            case ArticleSingle:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_single, parent, false);
                ArticleSingleHolder mArticleSingleHolder = new ArticleSingleHolder(view);
                return mArticleSingleHolder;
            case ArticleMultiple:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_multiple, parent, false);
                ArticleMultipleHolder mArticleMultipleHolder = new ArticleMultipleHolder(view);
                return mArticleMultipleHolder;
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The JSON supplies subject, from_name, reader_num and create_time, plus cover for the
        // image layouts; a missing key throws, and the rest of that row is left as it was.
        JSONObject json = mList.get(holder.getAdapterPosition()).getArticleJson();
        switch (holder.getItemViewType()) {
            case ArticleNo:
                final ArticleNoHolder mArticleNoHolder = (ArticleNoHolder) holder;
                try {
                    mArticleNoHolder.tv_article_title.setText(json.getString("subject"));
                    // For example, from_name A, reader_num 12 and create_time T give "A·12阅读·T";
                    // the single-image layout puts spaces around the dots.
                    String content = json.getString("from_name") + "·" + json.getString("reader_num") + "阅读·" + json.getString("create_time");
                    mArticleNoHolder.tv_article_content.setText(content);
                    // The position is read when the click happens, so it stays correct after rows
                    // above it are added or removed.
                    mArticleNoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onClick(mArticleNoHolder.getAdapterPosition());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ArticleSingle:
                final ArticleSingleHolder mArticleSingleHolder = (ArticleSingleHolder) holder;
                try {
                    mArticleSingleHolder.tv_article_title.setText(json.getString("subject"));
                    String content = json.getString("from_name") + " · " + json.getString("reader_num") + "阅读 · " + json.getString("create_time");
                    mArticleSingleHolder.tv_article_content.setText(content);
                    JSONArray cover = json.getJSONArray("cover");
                    // Only the first cover URL is used, and an empty array skips setImageURI.
                    if (cover.length() != 0) {
                        mArticleSingleHolder.img_article_logo.setImageURI(cover.getString(0));
                    }
                    mArticleSingleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onClick(mArticleSingleHolder.getAdapterPosition());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ArticleMultiple:
                final ArticleMultipleHolder mArticleMultipleHolder = (ArticleMultipleHolder) holder;
                try {
                    mArticleMultipleHolder.tv_article_title.setText(json.getString("subject"));
                    String content = json.getString("from_name") + "·" + json.getString("reader_num") + "阅读·" + json.getString("create_time");
                    mArticleMultipleHolder.tv_article_content.setText(content);
                    JSONArray cover = json.getJSONArray("cover");
                    // All three slots are hidden first, so a reused holder cannot keep images from
                    // an earlier item; then one slot is shown per cover entry. For example, 2
                    // covers show slots 1 and 2 and leave slot 3 invisible but still taking space,
                    // and entries past the third are ignored.
                    mArticleMultipleHolder.img_article_logo_1.setVisibility(View.INVISIBLE);
                    mArticleMultipleHolder.img_article_logo_2.setVisibility(View.INVISIBLE);
                    mArticleMultipleHolder.img_article_logo_3.setVisibility(View.INVISIBLE);
                    for (int i = 0; i < cover.length(); i++) {
                        switch (i) {
                            case 0:
                                mArticleMultipleHolder.img_article_logo_1.setVisibility(View.VISIBLE);
                                mArticleMultipleHolder.img_article_logo_1.setImageURI(cover.getString(i));
                                break;
                            case 1:
                                mArticleMultipleHolder.img_article_logo_2.setVisibility(View.VISIBLE);
                                mArticleMultipleHolder.img_article_logo_2.setImageURI(cover.getString(i));
                                break;
                            case 2:
                                mArticleMultipleHolder.img_article_logo_3.setVisibility(View.VISIBLE);
                                mArticleMultipleHolder.img_article_logo_3.setImageURI(cover.getString(i));
                                break;
                            default:
                                break;
                        }
                    }
                    mArticleMultipleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemClickListener.onClick(mArticleMultipleHolder.getAdapterPosition());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * @param position
     * @return 文章类型（无图/单图/多图）
     */
    @Override
    public int getItemViewType(int position) {
        // The value comes straight from the item, so it must be 0, 1 or 2 to match a case in
        // onCreateViewHolder.
        return mList.get(position).getArticleType();
    }

    private class ArticleNoHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_article_title)
        private AppCompatTextView tv_article_title;
        @ViewInject(R.id.tv_article_content)
        private AppCompatTextView tv_article_content;

        public ArticleNoHolder(View view) {
            super(view);
            // Fills the @ViewInject fields from the inflated row; the other two holders do the
            // same for their own layouts.
            x.view().inject(this, view);
        }
    }

    private class ArticleSingleHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_article_title)
        private AppCompatTextView tv_article_title;
        @ViewInject(R.id.tv_article_content)
        private AppCompatTextView tv_article_content;
        @ViewInject(R.id.img_article_logo)
        private SimpleDraweeView img_article_logo;

        public ArticleSingleHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    private class ArticleMultipleHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_article_title)
        private AppCompatTextView tv_article_title;
        @ViewInject(R.id.tv_article_content)
        private AppCompatTextView tv_article_content;
        @ViewInject(R.id.img_article_logo_1)
        private SimpleDraweeView img_article_logo_1;
        @ViewInject(R.id.img_article_logo_2)
        private SimpleDraweeView img_article_logo_2;
        @ViewInject(R.id.img_article_logo_3)
        private SimpleDraweeView img_article_logo_3;

        public ArticleMultipleHolder(View view) {
            super(view);
            x.view().inject(this, view);
        }
    }

    /**
     * @description Item onClick：接口定义
     */
    public interface OnItemClickListener {
        /**
         * @param position
         * @description 点击
         */
        void onClick(int position);
    }

    /**
     * Every row click calls this, so it needs to be set before rows can be clicked.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

}
