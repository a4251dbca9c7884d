/*
 * Shows questionnaire entries from a list of JSONObjects in a RecyclerView, where a null element
 * becomes a bar row and a non-null element becomes a full entry row. getItemViewType picks the row
 * kind from the element, onCreateViewHolder inflates the matching layout, and onBindViewHolder
 * fills entry rows from the keys "subject", "cover", "submit_num" and "state". A tap on an entry
 * row is passed to the listener stored by setOnItemClickListener, so that listener has to be
 * registered before a row is tapped.
 */
package com.renrinex.parent.questionnaire.adapter;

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

public class StudentQuestionNaireListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes: 0 is used for null elements and 1 for questionnaire objects;
     * getItemViewType returns them, and both onCreateViewHolder and onBindViewHolder switch on
     * them.
     */
    private final int QuestionNaireBar = 0;
    private final int QuestionNaireValue = 1;

    /**
     * The constructor replaces this empty list with the caller's list object itself, so the
     * adapter and the caller share one list.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();
    private Context mContext;

    public StudentQuestionNaireListAdapter(ArrayList<JSONObject> list, Context context) {
        this.mList = list;
        this.mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case QuestionNaireBar:
                View bar = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_questionnaire_list_bar, parent, false);
                return new QuestionNaireBarHolder(bar);
            case QuestionNaireValue:
                View value = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_questionnaire_list_value, parent, false);
                return new QuestionNaireValueHolder(value);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // For bar rows this element is null, and it is only read in the entry branch.
        JSONObject json = mList.get(holder.getAdapterPosition());
        switch (holder.getItemViewType()) {
            case QuestionNaireBar:
                QuestionNaireBarHolder mQuestionNaireBarHolder = (QuestionNaireBarHolder) holder;

                break;

            case QuestionNaireValue:
                final QuestionNaireValueHolder mQuestionNaireValueHolder = (QuestionNaireValueHolder) holder;
                // A missing key or a wrong type throws here, which is logged and stops the
                // remaining setters for this row.
                try {
                    mQuestionNaireValueHolder.tv_student_questionnaire_list_title.setText(json.getString("subject"));
                    mQuestionNaireValueHolder.img_student_questionnaire_list_logo.setImageURI(json.getString("cover"));
                    // The count is read as a string and given a suffix, e.g. a submit_num of 12
                    // becomes "12人参与".
                    mQuestionNaireValueHolder.tv_student_questionnaire_list_click.setText(json.getString("submit_num") + "人参与");
                    // Only state 1 gets the "yes" background, and states 2 to 4 share the "no"
                    // one; any other value leaves the text and background from the last bind of
                    // this reused holder.
                    switch (json.getInt("state")) {
                        case 1://1可参与 2未开始 3已结束 4已参与
                            mQuestionNaireValueHolder.tv_student_questionnaire_list_status.setText("可参与");
                            mQuestionNaireValueHolder.tv_student_questionnaire_list_status.setBackgroundResource(R.drawable.shape_questionnaire_status_yes);
                            break;
                        case 2:
                            mQuestionNaireValueHolder.tv_student_questionnaire_list_status.setText("未开始");
                            mQuestionNaireValueHolder.tv_student_questionnaire_list_status.setBackgroundResource(R.drawable.shape_questionnaire_status_no);
                            break;
                        case 3:
                            mQuestionNaireValueHolder.tv_student_questionnaire_list_status.setText("已结束");
                            mQuestionNaireValueHolder.tv_student_questionnaire_list_status.setBackgroundResource(R.drawable.shape_questionnaire_status_no);
                            break;
                        case 4:
                            mQuestionNaireValueHolder.tv_student_questionnaire_list_status.setText("已参与");
                            mQuestionNaireValueHolder.tv_student_questionnaire_list_status.setBackgroundResource(R.drawable.shape_questionnaire_status_no);
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The position is read when the tap happens, so the index reported follows the
                // item even after it moves without a rebind; the first argument is always 0.
                mQuestionNaireValueHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickListener.onClick(0, mQuestionNaireValueHolder.getAdapterPosition());
                    }
                });
                break;
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Only the element's nullness decides the row kind.
     */
    @Override
    public int getItemViewType(int position) {
        if (mList.get(position) == null) {
            return QuestionNaireBar;
        } else {
            return QuestionNaireValue;
        }
    }

    /**
     * 列表中为 null 的项所用的条目
     */
    private class QuestionNaireBarHolder extends RecyclerView.ViewHolder {

        public QuestionNaireBarHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * 问卷实体显示
     */
    private class QuestionNaireValueHolder extends RecyclerView.ViewHolder {

        /**
         * These fields are filled by x.view().inject in the constructor, by matching each
         * annotated id in the inflated row.
         */
        @ViewInject(R.id.img_student_questionnaire_list_logo)
        private SimpleDraweeView img_student_questionnaire_list_logo;
        @ViewInject(R.id.tv_student_questionnaire_list_title)
        private AppCompatTextView tv_student_questionnaire_list_title;
        @ViewInject(R.id.tv_student_questionnaire_list_status)
        private AppCompatTextView tv_student_questionnaire_list_status;
        @ViewInject(R.id.tv_student_questionnaire_list_click)
        private AppCompatTextView tv_student_questionnaire_list_click;


        public QuestionNaireValueHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    /**
     * Item的点击事件接口
     */
    public interface OnItemClickListener {
        /**
         * This adapter calls it with 0 as position and the row's adapter position as whichChild.
         */
        void onClick(int position,int whichChild);
    }

    private OnItemClickListener mOnItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.mOnItemClickListener = onItemClickListener;
    }
}
