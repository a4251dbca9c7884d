/*
 * Shows a list of article records as cards, using one of three layouts depending on how many cover
 * pictures an article has: none, one or three. getItemViewType reads each ArticleHolder's type,
 * and onCreateViewHolder inflates the matching layout and creates the matching holder.
 * onBindViewHolder casts to that holder and fills in the title, the author-and-time line, a class
 * tag coloured from the record and, for the picture layouts, the cover images. Each holder finds
 * its views by xUtils annotation injection in its constructor. Taps are reported by adapter
 * position to a single listener, which the owner sets through setOnItemClickListener before any
 * card is tapped.
 */
package com.renrinex.parent.student.development.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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

public class DevelopmentArticleRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    /**
     * The constructor keeps a reference to the caller's own list, so later changes to it show up
     * here once the owner notifies the adapter.
     */
    private ArrayList<ArticleHolder> mList = new ArrayList<>();

    public DevelopmentArticleRankAdapter(ArrayList<ArticleHolder> mList, Context mContext) {
        this.mContext = mContext;
        this.mList = mList;
    }

    /**
     * 文章类型
     ***/
    //无图
    private final int ArticleNo = 0;
    //1张
    private final int ArticleSingle = 1;
    //3张
    private final int ArticleMultiple = 2;

    /**
     * The type comes from getItemViewType, so only 0, 1 and 2 produce a holder. Each layout is
     * inflated against the parent without attaching it, because RecyclerView attaches it itself.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView;
        switch (viewType) {
            case ArticleNo:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_no, parent, false);
                return new ArticleNoHolder(mView);
            case ArticleSingle:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_single, parent, false);
                return new ArticleSingleHolder(mView);
            case ArticleMultiple:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_article_multiple, parent, false);
                return new ArticleMultipleHolder(mView);
            default:
                return null;
        }

    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder t, int position) {
        // The record is looked up by the holder's adapter position, and the switch below uses the
        // holder's own type, which matches the layout it was created with.
        JSONObject mObject = mList.get(t.getAdapterPosition()).getArticleJson();
        switch (t.getItemViewType()) {
            //无图
            case ArticleNo:
                ArticleNoHolder mArticleNoHolder = (ArticleNoHolder) t;
                try {
                    //标题
                    mArticleNoHolder.tv_article_title.setText(mObject.getString("subject"));
                    //内容 作者 创建时间
                    mArticleNoHolder.tv_article_content.setText(mObject.getString("from_name") + "·" + mObject.getString("create_time"));
                    // The class name becomes a tag whose background is built below from the
                    // record's colour.
                    mArticleNoHolder.tv_article_flag.setText(mObject.getString("class_name"));
                    //设置特殊形状 单一的角
                    GradientDrawable gd = new GradientDrawable();
                    // Radii come in x,y pairs for top-left, top-right, bottom-right and
                    // bottom-left. So top-left and bottom-right stay square, while top-right and
                    // bottom-left are rounded by 40 pixels.
                    gd.setCornerRadii(new float[]{0, 0, 40, 40, 0, 0, 40, 40});
                    // class_colour must be a string that Color.parseColor accepts, such as
                    // "#RRGGBB" or "#AARRGGBB"; any other value throws IllegalArgumentException,
                    // which is not a JSONException.
                    gd.setColor(Color.parseColor(mObject.getString("class_colour")));
                    mArticleNoHolder.tv_article_flag.setBackground(gd);
                    mArticleNoHolder.tv_article_flag.setPadding(20, 0, 20, 0);
                    mArticleNoHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The position is read when the tap happens, so it still points to the
                            // right item after items are inserted or removed above this card.
                            mOnItemClickListener.onClick(mArticleNoHolder.getAdapterPosition());
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            //单图
            case ArticleSingle:
                ArticleSingleHolder mArticleSingleHolder = (ArticleSingleHolder) t;
                try {
                    //标题
                    mArticleSingleHolder.tv_article_title.setText(mObject.getString("subject"));
                    //内容 作者 创建时间
                    mArticleSingleHolder.tv_article_content.setText(mObject.getString("from_name") + "·" + mObject.getString("create_time"));
                    JSONArray CoverJson = mObject.getJSONArray("cover");
                    // An empty cover array leaves the image view as it was; otherwise only the
                    // first cover URI is loaded.
                    if (CoverJson.length() != 0) {
                        mArticleSingleHolder.img_article_logo.setImageURI(CoverJson.getString(0));
                    }
                    //班级
                    mArticleSingleHolder.tv_article_flag.setText(mObject.getString("class_name"));
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadii(new float[]{0, 0, 40, 40, 0, 0, 40, 40});
                    gd.setColor(Color.parseColor(mObject.getString("class_colour")));
                    mArticleSingleHolder.tv_article_flag.setBackground(gd);
                    mArticleSingleHolder.tv_article_flag.setPadding(20, 0, 20, 0);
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
            //三图
            case ArticleMultiple:
                ArticleMultipleHolder mArticleMultipleHolder = (ArticleMultipleHolder) t;
                try {
                    //标题
                    mArticleMultipleHolder.tv_article_title.setText(mObject.getString("subject"));
                    //内容 作者 创建时间
                    mArticleMultipleHolder.tv_article_content.setText(mObject.getString("from_name") + "·" + mObject.getString("create_time"));
                    JSONArray CoverJsonOne = mObject.getJSONArray("cover");
                    //图片处理
                    mArticleMultipleHolder.img_article_logo_1.setVisibility(View.INVISIBLE);
                    mArticleMultipleHolder.img_article_logo_2.setVisibility(View.INVISIBLE);
                    mArticleMultipleHolder.img_article_logo_3.setVisibility(View.INVISIBLE);

                    // Each of the first three covers reveals and loads one image view, in order.
                    // Covers beyond the third match no case and are ignored. With two covers,
                    // images 1 and 2 are shown and the third slot stays blank.
                    for (int j = 0; j < CoverJsonOne.length(); j++) {
                        switch (j) {
                            case 0:
                                mArticleMultipleHolder.img_article_logo_1.setVisibility(View.VISIBLE);
                                mArticleMultipleHolder.img_article_logo_1.setImageURI(CoverJsonOne.getString(j));
                                break;
                            case 1:
                                mArticleMultipleHolder.img_article_logo_2.setVisibility(View.VISIBLE);
                                mArticleMultipleHolder.img_article_logo_2.setImageURI(CoverJsonOne.getString(j));
                                break;
                            case 2:
                                mArticleMultipleHolder.img_article_logo_3.setVisibility(View.VISIBLE);
                                mArticleMultipleHolder.img_article_logo_3.setImageURI(CoverJsonOne.getString(j));
                                break;
                        }
                    }
                    //班级
                    mArticleMultipleHolder.tv_article_flag.setText(mObject.getString("class_name"));
                    GradientDrawable gd = new GradientDrawable();
                    gd.setCornerRadii(new float[]{0, 0, 40, 40, 0, 0, 40, 40});
                    gd.setColor(Color.parseColor(mObject.getString("class_colour")));
                    mArticleMultipleHolder.tv_article_flag.setBackground(gd);
                    mArticleMultipleHolder.tv_article_flag.setPadding(20, 0, 20, 0);
                    mArticleMultipleHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This layout reports taps the same way as the other two, using the
                            // position at the time of the tap.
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

    @Override
    public int getItemViewType(int position) {
        // The type stored in ArticleHolder (0 for no picture, 1 for a single picture, 2 for three)
        // picks both the layout and the holder class.
        return mList.get(position).getArticleType();
    }

    /**
     * 无图 布局
     */
    private class ArticleNoHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_article_title)
        private AppCompatTextView tv_article_title;
        @ViewInject(R.id.tv_article_flag)
        private AppCompatTextView tv_article_flag;
        @ViewInject(R.id.tv_article_content)
        private AppCompatTextView tv_article_content;

        public ArticleNoHolder(View itemView) {
            super(itemView);
            // Fills the annotated fields from views found in itemView; the fields stay null until
            // this call returns.
            x.view().inject(this, itemView);
        }
    }

    /**
     * 单图 布局
     */
    private class ArticleSingleHolder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.img_article_logo)
        private SimpleDraweeView img_article_logo;
        @ViewInject(R.id.tv_article_title)
        private AppCompatTextView tv_article_title;
        @ViewInject(R.id.tv_article_flag)
        private AppCompatTextView tv_article_flag;
        @ViewInject(R.id.tv_article_content)
        private AppCompatTextView tv_article_content;

        public ArticleSingleHolder(View itemView) {
            super(itemView);
            // Injects the image, title, tag and content views for the single-picture layout.
            x.view().inject(this, itemView);
        }
    }

    /**
     * 三图 布局
     */
    private class ArticleMultipleHolder extends RecyclerView.ViewHolder {

        @ViewInject(R.id.img_article_logo_1)
        private SimpleDraweeView img_article_logo_1;
        @ViewInject(R.id.img_article_logo_2)
        private SimpleDraweeView img_article_logo_2;
        @ViewInject(R.id.img_article_logo_3)
        private SimpleDraweeView img_article_logo_3;
        @ViewInject(R.id.tv_article_title)
        private AppCompatTextView tv_article_title;
        @ViewInject(R.id.tv_article_flag)
        private AppCompatTextView tv_article_flag;
        @ViewInject(R.id.tv_article_content)
        private AppCompatTextView tv_article_content;

        public ArticleMultipleHolder(View itemView) {
            super(itemView);
            // Injects all three image views, so the bind code can hide or show each one.
            x.view().inject(this, itemView);
        }
    }

    /**
     * Called with the adapter position of the tapped card.
     */
    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Stays null until setOnItemClickListener is called, and is shared by all three card types.
     */
    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }
}
