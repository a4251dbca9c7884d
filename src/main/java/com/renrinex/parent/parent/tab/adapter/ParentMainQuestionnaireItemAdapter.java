/*
 * Binds questionnaire entries to rows that show a subject, a cover image, a participant count and
 * a status badge chosen from the integer "state". Each JSONObject is read by key, and a
 * JSONException ends the rest of that bind and is only logged. Taps report the adapter position
 * through OnItemClickListener. Inside ParentMainAdapter, the list held here is the questionnaire
 * holder's own list, which that adapter clears, refills and notifies.
 */
package com.renrinex.parent.parent.tab.adapter;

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

public class ParentMainQuestionnaireItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<JSONObject> mList = new ArrayList<>();
	private Context mContext;

	public ParentMainQuestionnaireItemAdapter(ArrayList<JSONObject> list, Context context) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_student_questionnaire_list_value, parent, false);
		QuestionnaireHolder mQuestionnaireHolder = new QuestionnaireHolder(view);
		return mQuestionnaireHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final QuestionnaireHolder mQuestionnaireHolder = (QuestionnaireHolder) holder;
		JSONObject mJson = mList.get(holder.getAdapterPosition());
		try {
			mQuestionnaireHolder.tv_student_questionnaire_list_title
					.setText(mJson.getString("subject"));
			mQuestionnaireHolder.img_student_questionnaire_list_logo
					.setImageURI(mJson.getString("cover"));
			// The count is followed by the suffix 人参与 (people taking part); e.g. a submit_num of
			// 12 renders as 12人参与.
			mQuestionnaireHolder.tv_student_questionnaire_list_click
					.setText(mJson.getString("submit_num") + "人参与");
			// States 1 to 4 set the texts 可参与 (open), 未开始 (not started), 已结束 (ended) and 已参与
			// (taken part); only state 1 uses the "yes" background. Any other value leaves the
			// badge's text and background as last set, which on a recycled row is another entry's
			// status.
			switch (mJson.getInt("state")) {
				case 1:
					mQuestionnaireHolder.tv_student_questionnaire_list_status
							.setText("可参与");
					mQuestionnaireHolder.tv_student_questionnaire_list_status
							.setBackgroundResource(R.drawable.shape_questionnaire_status_yes);
					break;
				case 2:
					mQuestionnaireHolder.tv_student_questionnaire_list_status
							.setText("未开始");
					mQuestionnaireHolder.tv_student_questionnaire_list_status
							.setBackgroundResource(R.drawable.shape_questionnaire_status_no);
					break;
				case 3:
					mQuestionnaireHolder.tv_student_questionnaire_list_status
							.setText("已结束");
					mQuestionnaireHolder.tv_student_questionnaire_list_status
							.setBackgroundResource(R.drawable.shape_questionnaire_status_no);
					break;
				case 4:
					mQuestionnaireHolder.tv_student_questionnaire_list_status
							.setText("已参与");
					mQuestionnaireHolder.tv_student_questionnaire_list_status
							.setBackgroundResource(R.drawable.shape_questionnaire_status_no);
					break;
			}
			// This is set after every key has been read, so an entry missing any of them gets no
			// new click handler on this bind.
			mQuestionnaireHolder.itemView.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mOnItemClickListener.onClick(mQuestionnaireHolder.getAdapterPosition());
						}
					}
			);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	private class QuestionnaireHolder extends RecyclerView.ViewHolder {

		@ViewInject(R.id.tv_student_questionnaire_list_title)
		private AppCompatTextView tv_student_questionnaire_list_title;
		@ViewInject(R.id.img_student_questionnaire_list_logo)
		private SimpleDraweeView img_student_questionnaire_list_logo;
		@ViewInject(R.id.tv_student_questionnaire_list_click)
		private AppCompatTextView tv_student_questionnaire_list_click;
		@ViewInject(R.id.tv_student_questionnaire_list_status)
		private AppCompatTextView tv_student_questionnaire_list_status;

		public QuestionnaireHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}

	/**
	 * Called directly by the row click handler, so it must be set before any row can be tapped.
	 */
	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public interface OnItemClickListener {
		void onClick(int position);
	}
}
