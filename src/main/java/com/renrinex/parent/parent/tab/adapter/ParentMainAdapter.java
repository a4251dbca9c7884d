/*
 * Drives the parent main screen's RecyclerView, where each ParentMainHolder in the list picks its
 * row type through getUIType, and that type selects the layout and holder class.
 * onCreateViewHolder builds each holder once and, for rows with nested lists, wires an inner
 * RecyclerView or ViewPager to an adapter. For the timetable and questionnaire rows, that inner
 * adapter shares the holder's own list. onBindViewHolder then refills that list and notifies the
 * inner adapter rather than creating a new one. The important row feeds a Banner from the
 * "module_logo" values in its holder's JSONArray.
 */
package com.renrinex.parent.parent.tab.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrinex.parent.R;
import com.renrinex.parent.parent.tab.holder.ParentMainHolder;
import com.renrinex.parent.view.FrescoImageLoader;
import com.renrinex.parent.view.divider.SpacesItemDecoration;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ParentMainAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * Row type codes compared against the values ParentMainHolder.getUIType returns, both in
	 * getItemViewType and in the two switch statements below.
	 */
	private final int UI_Important = 0;
	private final int UI_Entrance = 1;
	private final int UI_News = 2;
	private final int UI_Timetable = 3;
	private final int UI_Vote = 4;
	private final int UI_Questionnaire = 5;
	/**
	 * The constructor replaces this with the caller's list by reference, not a copy, so the
	 * caller's later edits show here after a notify call.
	 */
	private ArrayList<ParentMainHolder> mList = new ArrayList<>();
	private Context mContext;

	public ParentMainAdapter(ArrayList<ParentMainHolder> list, Context context) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder holder = null;
		View view;
		switch (viewType) {
			case UI_Important:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_parent_main_important, parent, false);
				UIImportantHolder mImportantHolder = new UIImportantHolder(view);
				// Banner height is a third of the screen width
				DisplayMetrics mDisplayMetrics = mContext.getResources().getDisplayMetrics();
				// The width of -1 is MATCH_PARENT; on a 1080 px wide screen the banner is 1080 / 3
				// = 360 px tall, with integer division dropping any remainder.
				mImportantHolder.banner_important.setLayoutParams(
						new LinearLayout.LayoutParams(-1, mDisplayMetrics.widthPixels / 3)
				);
				holder = mImportantHolder;
				break;
			case UI_Entrance:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_parent_main_entrance, parent, false);
				UIEntranceHolder mEntranceHolder = new UIEntranceHolder(view);
				holder = mEntranceHolder;
				break;
			case UI_News:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_parent_main_news, parent, false);
				UINewsHolder mNewsHolder = new UINewsHolder(view);
				holder = mNewsHolder;
				break;
			case UI_Timetable:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_parent_main_homework, parent, false);
				UITimetableHolder mTimetableHolder = new UITimetableHolder(view);
				// The inner adapter receives this holder's mHomeworkList itself, so
				// onBindViewHolder can clear and refill that same list and notify, with no new
				// adapter per bind.
				mTimetableHolder.ryr_parent_main_homework
						.setLayoutManager(new LinearLayoutManager(mContext));
				mTimetableHolder.mAdapter = new ParentMainHomeworkAdapter(mTimetableHolder.mHomeworkList, mContext);
				mTimetableHolder.ryr_parent_main_homework.setAdapter(mTimetableHolder.mAdapter);
				holder = mTimetableHolder;
				break;
			case UI_Questionnaire:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_parent_main_questionnaire, parent, false);
				UIQuestionnaireHolder mQuestionnaireHolder = new UIQuestionnaireHolder(view);
				mQuestionnaireHolder.ryr_parent_main_questionnaire
						.setLayoutManager(new LinearLayoutManager(mContext));
				// The decoration is added here, once per holder, because adding it in
				// onBindViewHolder would stack another decoration each time a recycled row is
				// rebound.
				mQuestionnaireHolder.ryr_parent_main_questionnaire
						.addItemDecoration(
								new SpacesItemDecoration(
										0,
										1,
										ContextCompat.getColor(mContext, R.color.line_divider)
								)
						);
				mQuestionnaireHolder.mAdapter = new ParentMainQuestionnaireItemAdapter(mQuestionnaireHolder.mQuestionnaireList, mContext);
				mQuestionnaireHolder.ryr_parent_main_questionnaire.setAdapter(mQuestionnaireHolder.mAdapter);
				holder = mQuestionnaireHolder;
				break;
			case UI_Vote:
				view = LayoutInflater.from(parent.getContext())
						.inflate(R.layout.item_parent_main_vote, parent, false);
				UIVoteHolder mVoteHolder = new UIVoteHolder(view);
				// The pager adapter gets a fresh empty list that nothing else in this class holds,
				// so its page count stays 0 here.
				mVoteHolder.viewpager_vote.setAdapter(new ParentMainVoteAdapter(new ArrayList<JSONObject>(), mContext));
				holder = mVoteHolder;
				break;
		}

		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Looks up the model for this row; the switch then casts by the holder's view type, which
		// was taken from this same model's getUIType.
		ParentMainHolder mParentMainHolder = mList.get(holder.getAdapterPosition());
		switch (holder.getItemViewType()) {
			case UI_Important:
				UIImportantHolder mImportantHolder = (UIImportantHolder) holder;
				JSONArray jsonArray = mParentMainHolder.getJsonArray();
				List<String> urlList = new ArrayList<>();
				// Entries that are not objects or lack "module_logo" throw, are logged and are
				// skipped, so urlList can be shorter than jsonArray; e.g. three entries with one
				// missing the key give two images.
				for (int i = 0; i < jsonArray.length(); i++) {
					try {
						JSONObject mJson = jsonArray.getJSONObject(i);
						String url = mJson.getString("module_logo");
						urlList.add(url);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Images, loader and style are set again on every bind before start(), so a
				// rebound row shows the current holder's logos.
				mImportantHolder.banner_important.setImages(urlList).setImageLoader(new FrescoImageLoader())
						.setBannerStyle(0).start();
				break;
			case UI_Entrance:
				UIEntranceHolder mEntranceHolder = (UIEntranceHolder) holder;
				break;
			case UI_News:
				UINewsHolder mNewsHolder = (UINewsHolder) holder;
				break;
			case UI_Timetable:
				UITimetableHolder mTimetableHolder = (UITimetableHolder) holder;
				// Clearing first keeps rebinding from growing the list: every bind leaves exactly
				// eight entries, and notifyDataSetChanged makes the homework adapter redraw all of
				// them.
				mTimetableHolder.mHomeworkList.clear();
				for (int i = 0; i < 8; i++) {
					mTimetableHolder.mHomeworkList.add(new JSONObject());
				}
				mTimetableHolder.mAdapter.notifyDataSetChanged();
				break;
			case UI_Questionnaire:
				UIQuestionnaireHolder mQuestionnaireHolder = (UIQuestionnaireHolder) holder;
				mQuestionnaireHolder.mQuestionnaireList.clear();
				// As with homework, clear-then-add keeps exactly five entries after each bind,
				// however often the row is rebound.
				for (int i = 0; i < 5; i++) {
					mQuestionnaireHolder.mQuestionnaireList.add(new JSONObject());
				}
				mQuestionnaireHolder.mAdapter.notifyDataSetChanged();
				break;
			case UI_Vote:
				UIVoteHolder mVoteHolder = (UIVoteHolder) holder;
				break;
		}
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	/**
	 * Delegates to the model, so a given position yields the same type that onCreateViewHolder and
	 * onBindViewHolder switch on.
	 */
	@Override
	public int getItemViewType(int position) {
		return mList.get(position).getUIType();
	}

	private class UIImportantHolder extends RecyclerView.ViewHolder {

		@ViewInject(R.id.banner_important)
		private Banner banner_important;

		public UIImportantHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}

	private class UIEntranceHolder extends RecyclerView.ViewHolder {

		public UIEntranceHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}

	private class UINewsHolder extends RecyclerView.ViewHolder {

		public UINewsHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}

	/**
	 * Owns the list that backs its inner homework adapter; the list lives as long as the holder,
	 * so a recycled holder reuses it.
	 */
	private class UITimetableHolder extends RecyclerView.ViewHolder {

		private ParentMainHomeworkAdapter mAdapter;
		private ArrayList<JSONObject> mHomeworkList = new ArrayList<>();
		@ViewInject(R.id.ryr_parent_main_homework)
		private RecyclerView ryr_parent_main_homework;

		public UITimetableHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}

	/**
	 * Like the timetable holder, it owns the list its inner questionnaire adapter reads and
	 * refills it on each bind.
	 */
	private class UIQuestionnaireHolder extends RecyclerView.ViewHolder {

		private ParentMainQuestionnaireItemAdapter mAdapter;
		private ArrayList<JSONObject> mQuestionnaireList = new ArrayList<>();
		@ViewInject(R.id.ryr_parent_main_questionnaire)
		private RecyclerView ryr_parent_main_questionnaire;

		public UIQuestionnaireHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}

	private class UIVoteHolder extends RecyclerView.ViewHolder {

		@ViewInject(R.id.viewpager_vote)
		private ViewPager viewpager_vote;

		public UIVoteHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public interface OnItemClickListener {
		void onClick(int type, int position);
	}
}
