/*
 * Shows a student's answer sheet, one row per question, from StudentQuestionNaireGoHolder items
 * whose chosen option ids are kept as a comma-separated string. onBindViewHolder builds a styled
 * title from the row number, question name, a multiple-choice marker, a required marker and, once
 * setSubmit(true) has been called, a badge on unanswered questions. It then inflates one view per
 * option in the item's JSON array and highlights the options whose id appears in the checked
 * string. A tap on an option sends the row position and the option id to OnItemClickListener; the
 * adapter itself never changes what is checked.
 */
package com.renrinex.parent.questionnaire.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrinex.parent.R;
import com.renrinex.parent.questionnaire.holder.StudentQuestionNaireGoHolder;
import com.renrinex.parent.view.RoundBackgroundColorSpan;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 用户答卷适配器
 */

public class StudentQuestionNaireGoAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private ArrayList<StudentQuestionNaireGoHolder> mList = new ArrayList<>();
    private Context mContext;
    private OnItemClickListener mOnItemClickListener;
    /**
     * While false, no row shows the required-answer badge; setSubmit changes it and rebinds.
     */
    private boolean isSubmit = false;

    public StudentQuestionNaireGoAdapter(ArrayList<StudentQuestionNaireGoHolder> list, Context context) {
        mList = list;
        mContext = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student_questionnaire_key, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final Holder mHolder = (Holder) holder;
        final StudentQuestionNaireGoHolder mGoHolder = mList.get(mHolder.getAdapterPosition());
        //设置试题
        String type = mHolder.getAdapterPosition()+1+"."+mGoHolder.getKeyName();
        // Example: the first row with key name Q, multiple-choice, required and unanswered after
        // submit becomes "1.Q" then "[多选题]", "*" and "必答题", joined in that order.
        String keytype = "";
        if (mGoHolder.getKeyType()==2) {keytype = "[多选题]";}
        String isMust = "";
        if (mGoHolder.getKeyMust() == 1) {isMust = "*";}
        String check = "";
        // A row counts as unanswered only when its checked string is exactly empty.
        if (isSubmit && mGoHolder.getKeyChecked().equals("")){check = "必答题";}
        String Total = type + keytype + isMust  + check;
        SpannableString mSpannableString = new SpannableString(Total);
        ForegroundColorSpan mForegroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mContext,R.color.front_red));
        RoundBackgroundColorSpan mRoundBackgroundColorSpan = new RoundBackgroundColorSpan(ContextCompat.getColor(mContext,R.color.front_red),ContextCompat.getColor(mContext,R.color.front_white));
        // Red text runs from the end of the numbered name to the start of the badge, covering only
        // the two markers; with neither marker the start equals the end and the span covers
        // nothing.
        mSpannableString.setSpan(mForegroundColorSpan,type.length(),Total.length()-check.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        // The rounded red background with white text covers just the badge, and is zero-length
        // when there is no badge.
        mSpannableString.setSpan(mRoundBackgroundColorSpan,Total.length()-check.length(),Total.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        mHolder.tv_student_questionnaire_key.setText(mSpannableString);
        // Option views from an earlier bind of this recycled row are removed before new ones are
        // added.
        mHolder.lin_student_questionnaire_value.removeAllViews();
        //设置答案
        JSONArray mJsonArrayValue = mGoHolder.getJsonArrayValue();
        //用户选择的答案
        String[] strings = mGoHolder.getKeyChecked().split(",");
        // An empty checked string splits into one empty element, so an unanswered row compares
        // each option id against a single empty string.
        for (int i = 0;i < mJsonArrayValue.length();i++) {
            try {
                final JSONObject mJsonValue = mJsonArrayValue.getJSONObject(i);
                // Inflated with the container as parent but not attached, so LinearLayout params
                // apply; it is added only at the end of the try, so an option whose JSON fails to
                // read is skipped while the others still appear.
                View v = LayoutInflater.from(mContext).inflate(R.layout.item_student_questionnaire_value, mHolder.lin_student_questionnaire_value, false);
                LinearLayout mLinearLayout = (LinearLayout) v.findViewById(R.id.lin_student_questionnaire_value_bg);
                //判断答案是否是用户选中的
                boolean isCheck = false;
                // Linear scan of the chosen ids; any match sets the flag, and later entries cannot
                // clear it.
                for (int j = 0;j < strings.length;j++) {
                    if (mJsonValue.getString("id").equals(strings[j])) {
                        isCheck = true;
                    }
                }
                // 选项编号
                AppCompatTextView number = (AppCompatTextView) v.findViewById(R.id.tv_student_questionnaire_valueno);
                // 65 is the character code of 'A', so option index 0 shows A, 1 shows B and 2
                // shows C.
                number.setText((char)(65+i)+"");
                if (isCheck) {
                    //选中
                    mLinearLayout.setBackgroundResource(R.drawable.shape_student_questionnaire_value_check);
                    number.setBackgroundResource(R.drawable.shape_student_questionnaire_value_left_check);
                    number.setTextColor(ContextCompat.getColor(mContext,R.color.front_white));
                } else {
                    //未选
                    mLinearLayout.setBackgroundResource(R.drawable.shape_student_questionnaire_value_uncheck);
                    number.setBackgroundResource(R.drawable.shape_student_questionnaire_value_left_uncheck);
                    number.setTextColor(ContextCompat.getColor(mContext,R.color.front_black));
                }
                ((AppCompatTextView) v.findViewById(R.id.tv_student_questionnaire_value)).setText(mJsonValue.getString("answer"));
                //点击事件
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Position is read at tap time so it stays right after list changes;
                            // the id is read again from the captured option, and a read failure is
                            // only logged.
                            mOnItemClickListener.onClick(mHolder.getAdapterPosition(),mJsonValue.getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                mHolder.lin_student_questionnaire_value.addView(v);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    private class Holder extends RecyclerView.ViewHolder {
        @ViewInject(R.id.tv_student_questionnaire_key)
        private AppCompatTextView tv_student_questionnaire_key;
        @ViewInject(R.id.lin_student_questionnaire_value)
        private LinearLayout lin_student_questionnaire_value;

        public Holder(View itemView) {
            super(itemView);
            x.view().inject(this, itemView);
        }
    }

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        this.mOnItemClickListener = mOnItemClickListener;
    }

    /**
     * Receives the row position and the tapped option's id string, not its letter or index.
     */
    public interface OnItemClickListener {
        void onClick(int position,String id);
    }

    /**
     * Rebinds every row so unanswered questions gain or lose their badge to match the new flag.
     */
    public void setSubmit(boolean submit) {
        isSubmit = submit;
        notifyDataSetChanged();
    }
}
