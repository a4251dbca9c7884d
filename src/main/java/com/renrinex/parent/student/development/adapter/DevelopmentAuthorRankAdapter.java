/*
 * Feeds an author ranking to a RecyclerView using two row layouts: a medal row that shows up to
 * three authors side by side, and a plain row that shows one author with a rank number. Each item
 * is an AuthorHolder whose AuthorType picks the layout through getItemViewType. onCreateViewHolder
 * inflates the matching layout into the matching private holder, whose views are filled by xUtils
 * injection. onBindViewHolder then casts the holder back by its view type and copies avatar, user
 * name and read count from the item's JSON objects into the views.
 */
package com.renrinex.parent.student.development.adapter;

import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.student.development.holder.AuthorHolder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class DevelopmentAuthorRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<AuthorHolder> mList;
    /**
     * View type values compared against AuthorHolder.getAuthorType(); an item's AuthorType must be
     * one of these two for a row layout to be chosen.
     */
    private final int AuthorMedal=0;
    private final int AuthorNoMedal=1;
    /**
     * The field ends up holding the caller's list object itself, so rows follow that list, and the
     * caller must notify the adapter after changing it.
     */
    public DevelopmentAuthorRankAdapter(ArrayList<AuthorHolder> mList){
        this.mList=new ArrayList<>();
        this.mList=mList;
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View mView = null;
        switch (viewType) {
            case AuthorMedal:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author_rank_medal, parent, false);
                return new AuthorMedalHolder(mView);
            case AuthorNoMedal:
                mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_author_rank_no_medal, parent, false);
                return new AuthorNoMedalHolder(mView);
        }
        return null;
    }
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        AuthorHolder mHolder=mList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case AuthorMedal:
                AuthorMedalHolder deHolder=(AuthorMedalHolder)holder;
                // All three slots are hidden first because holders are recycled; without this, a
                // row that once showed three authors would keep a slot visible whose JSON object
                // is now null.
                deHolder.lin_medal_gold.setVisibility(View.INVISIBLE);
                deHolder.lin_medal_silver.setVisibility(View.INVISIBLE);
                deHolder.lin_medal_bronze.setVisibility(View.INVISIBLE);
                // Gold, silver and bronze are filled from JsonData1, JsonData2 and JsonData3, each
                // only when its object is non-null, so an item with two objects shows gold and
                // silver only; a slot is made visible before its keys are read, so a missing key
                // leaves it shown with the fields set up to that point.
                if(mHolder.getJsonData1()!=null){
                    deHolder.lin_medal_gold.setVisibility(View.VISIBLE);
                    try {
                        deHolder.img_medal_gold_logo.setImageURI(mHolder.getJsonData1().getString("avatar"));
                        deHolder.tv_medal_gold_name.setText(mHolder.getJsonData1().getString("user_name"));
                        // The count is read as a string and wrapped in the label text, so
                        // sum_readers_num 120 becomes 点击120次.
                        deHolder.tv_medal_gold_num.setText("点击"+mHolder.getJsonData1().getString("sum_readers_num")+"次");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(mHolder.getJsonData2()!=null){
                    deHolder.lin_medal_silver.setVisibility(View.VISIBLE);
                    try {
                        deHolder.img_medal_silver_logo.setImageURI(mHolder.getJsonData2().getString("avatar"));
                        deHolder.tv_medal_silver_name.setText(mHolder.getJsonData2().getString("user_name"));
                        deHolder.tv_medal_silver_num.setText("点击"+mHolder.getJsonData2().getString("sum_readers_num")+"次");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(mHolder.getJsonData3()!=null){
                    deHolder.lin_medal_bronze.setVisibility(View.VISIBLE);
                    try {
                        deHolder.img_medal_bronze_logo.setImageURI(mHolder.getJsonData3().getString("avatar"));
                        deHolder.tv_medal_bronze_name.setText(mHolder.getJsonData3().getString("user_name"));
                        deHolder.tv_medal_bronze_num.setText("点击"+mHolder.getJsonData3().getString("sum_readers_num")+"次");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case AuthorNoMedal:
                AuthorNoMedalHolder noMedalHolder=(AuthorNoMedalHolder)holder;
                // The rank adds 3 to the adapter position, matching a list whose medal row for
                // ranks 1 to 3 sits at position 0: position 1 shows No.4, position 2 shows No.5.
                noMedalHolder.tv_no_num.setText("No."+(noMedalHolder.getAdapterPosition()+3));
                try {
                    // Plain rows read only JsonData1; the other two objects of the AuthorHolder
                    // are not used here.
                    noMedalHolder.img_no_logo.setImageURI(mHolder.getJsonData1().getString("avatar"));
                    noMedalHolder.tv_no_name.setText(mHolder.getJsonData1().getString("user_name"));
                    noMedalHolder.tv_no_click.setText("点击"+mHolder.getJsonData1().getString("sum_readers_num")+"次");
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
        // Returns AuthorType unchanged; AuthorHolder starts it at -1, so each item needs
        // setAuthorType with 0 or 1 before it is shown.
        return mList.get(position).getAuthorType();
    }
    private class AuthorMedalHolder extends RecyclerView.ViewHolder{
        public AuthorMedalHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
        @ViewInject(R.id.img_medal_gold_logo)
        private SimpleDraweeView img_medal_gold_logo;
        @ViewInject(R.id.tv_medal_gold_name)
        private AppCompatTextView tv_medal_gold_name;
        @ViewInject(R.id.tv_medal_gold_num)
        private AppCompatTextView tv_medal_gold_num;

        @ViewInject(R.id.img_medal_silver_logo)
        private SimpleDraweeView img_medal_silver_logo;
        @ViewInject(R.id.tv_medal_silver_name)
        private AppCompatTextView tv_medal_silver_name;

        @ViewInject(R.id.tv_medal_silver_num)
        private AppCompatTextView tv_medal_silver_num;

        @ViewInject(R.id.img_medal_bronze_logo)
        private SimpleDraweeView img_medal_bronze_logo;
        @ViewInject(R.id.tv_medal_bronze_name)
        private AppCompatTextView tv_medal_bronze_name;

        @ViewInject(R.id.tv_medal_bronze_num)
        private AppCompatTextView tv_medal_bronze_num;

        @ViewInject(R.id.lin_medal_gold)
        private LinearLayout lin_medal_gold;

        @ViewInject(R.id.lin_medal_silver)
        private LinearLayout lin_medal_silver;

        @ViewInject(R.id.lin_medal_bronze)
        private LinearLayout lin_medal_bronze;
    }
    private class AuthorNoMedalHolder extends RecyclerView.ViewHolder{
        public AuthorNoMedalHolder(View itemView) {
            super(itemView);
            x.view().inject(this,itemView);
        }
        @ViewInject(R.id.tv_no_num)
        private AppCompatTextView tv_no_num;
        @ViewInject(R.id.img_no_logo)
        private SimpleDraweeView img_no_logo;
        @ViewInject(R.id.tv_no_name)
        private AppCompatTextView tv_no_name;
        @ViewInject(R.id.tv_no_click)
        private AppCompatTextView tv_no_click;
    }
    private OnItemClickListener mOnItemClickListener;
    public void setOnItemClickListener(OnItemClickListener listener){
        this.mOnItemClickListener=listener;
    }
    public interface OnItemClickListener{
        void onClick(int position);
    }
}
