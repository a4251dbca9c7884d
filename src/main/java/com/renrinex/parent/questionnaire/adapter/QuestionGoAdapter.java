/*
 * Adapts a list of QuestionGoHolder items into a RecyclerView with three row layouts: a title row,
 * a single-choice row and a multiple-choice row. getItemViewType reads each item's question type,
 * RecyclerView passes that type to onCreateViewHolder to inflate the matching layout and holder,
 * and onBindViewHolder switches on the same type to fill the row. The radio and checkbox rows are
 * rebuilt on every bind with four option views each, while the title row gets nothing bound to it.
 */
package com.renrinex.parent.questionnaire.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.renrinex.parent.R;
import com.renrinex.parent.questionnaire.holder.QuestionGoHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 问卷调查试题适配器
 */

public class QuestionGoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Backing list used by getItemCount, getItemViewType and onBindViewHolder; the constructor
     * replaces this empty list with the caller's list object itself, not a copy.
     */
    private List<QuestionGoHolder> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * View-type codes: getQuestionType on each item has to return 0 for a title, 1 for a radio row
     * or 2 for a checkbox row to match a case in onCreateViewHolder.
     */
    private final int QuestionTitle = 0,QuestionRadio = 1,QuestionCheckBox = 2;

    /**
     * Keeps the context for building option views and resolving colors during binding.
     */
    public QuestionGoAdapter(ArrayList<QuestionGoHolder> list, Context mContext) {
        mList = list;
        this.mContext = mContext;
    }

    /**
     * Inflates the layout for the type returned by getItemViewType; attachToRoot is false so
     * RecyclerView attaches the row itself while the parent's layout params still apply.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        switch (viewType) {
            case QuestionTitle:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_questiongo_title, parent, false);
                return new QuestionTitleHolder(v);
            case QuestionRadio:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_questiongo_radio, parent, false);
                return new QuestionRadioHolder(v);
            case QuestionCheckBox:
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_questiongo_checkbox, parent, false);
                return new QuestionCheckBoxHolder(v);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final QuestionGoHolder mHolder = mList.get(holder.getAdapterPosition());
        int type = holder.getItemViewType();
        switch (type) {
            case QuestionTitle:
                final QuestionTitleHolder mQuestionTitleHolder = (QuestionTitleHolder)holder;
                break;
            case QuestionRadio:
                final QuestionRadioHolder mQuestionRadioHolder = (QuestionRadioHolder)holder;
                // Rows are recycled, so the buttons left from an earlier bind are removed first;
                // without this every rebind would append four more buttons to the same group.
                mQuestionRadioHolder.radio.removeAllViews();
                // Always adds exactly four buttons with the same label; nothing from the row's
                // item is read here, so every radio row looks alike.
                for(int i = 0;i < 4;i++) {
                    RadioButton radioButton = new RadioButton(mContext);
                    // RadioGroup.LayoutParams matches the RadioGroup parent; the margin and
                    // padding values of 10 are raw pixels, not dp.
                    RadioGroup.LayoutParams mLayoutParams = new RadioGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mLayoutParams.setMargins(10, 10, 10, 10);
                    radioButton.setLayoutParams(mLayoutParams);
                    radioButton.setText("1~2次");
                    radioButton.setTextSize(12);
                    // Swaps the default radio circle for the same questionnaire drawable the
                    // checkbox rows use.
                    radioButton.setButtonDrawable(R.drawable.checkbox_questiongo);
                    radioButton.setGravity(Gravity.CENTER);
                    radioButton.setPadding(10, 10, 10, 10);
                    radioButton.setTextColor(ContextCompat.getColor(mContext,R.color.front_black));
                    mQuestionRadioHolder.radio.addView(radioButton);
                }
                break;
            case QuestionCheckBox:
                final QuestionCheckBoxHolder mQuestionCheckBoxHolder = (QuestionCheckBoxHolder)holder;
                // The container is a plain LinearLayout, so the boxes are independent and several
                // can be checked at once; it is cleared first for the same recycling reason as the
                // radio group.
                mQuestionCheckBoxHolder.checkbox.removeAllViews();
                for(int i = 0;i < 4;i++) {
                    CheckBox item = new CheckBox(mContext);
                    LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    mLayoutParams.setMargins(10, 10, 10, 10);
                    item.setLayoutParams(mLayoutParams);
                    item.setText("商品质量好");
                    item.setTextSize(12);
                    item.setButtonDrawable(R.drawable.checkbox_questiongo);
                    item.setGravity(Gravity.CENTER);
                    item.setPadding(10, 10, 10, 10);
                    item.setTextColor(ContextCompat.getColor(mContext,R.color.front_black));
                    mQuestionCheckBoxHolder.checkbox.addView(item);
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
        // RecyclerView calls this before creating or binding a row, and both of those methods
        // switch on the value returned here.
        return mList.get(position).getQuestionType();
    }

    private class QuestionTitleHolder extends RecyclerView.ViewHolder{
        public QuestionTitleHolder(View itemView) {
            super(itemView);
            // xUtils fills @ViewInject fields from itemView; this holder declares none, so nothing
            // is bound.
            x.view().inject(this, itemView);
        }
    }

    private class QuestionRadioHolder extends RecyclerView.ViewHolder{
        /**
         * Set by the inject call in the constructor, so it stays null until that call runs.
         */
        @ViewInject(R.id.radio)
        private RadioGroup radio;
        public QuestionRadioHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    private class QuestionCheckBoxHolder extends RecyclerView.ViewHolder{
        @ViewInject(R.id.checkbox)
        private LinearLayout checkbox;
        public QuestionCheckBoxHolder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Callback shape carrying a row position and an option index.
     */
    public interface OnItemClickListener {
        void onClick(int position,int option);
    }
}
