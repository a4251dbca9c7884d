/*
 * Pager adapter that inflates one vote card per JSONObject, filling the time text, subject, cover,
 * vote count and a status line picked from "state". Taps are reported as the entry's "type" plus
 * the page position. Each page is added to the container in instantiateItem and removed in
 * destroyItem, and the inflated view itself is the key that isViewFromObject compares. The list is
 * held by reference, and getCount follows its size.
 */
package com.renrinex.parent.parent.tab.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ParentMainVoteAdapter extends PagerAdapter {

	private ArrayList<JSONObject> mList = new ArrayList<>();
	private Context mContext;
	/**
	 * The pattern gives year-month-day and then 24-hour time to the second, in the device's
	 * default time zone.
	 */
	private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public ParentMainVoteAdapter(ArrayList<JSONObject> list, Context context) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The object returned by instantiateItem is the page view itself, so identity is the match
		// test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		View owner = LayoutInflater.from(mContext)
				.inflate(R.layout.item_parent_main_vote_item, container, false);
		// Final so the click handler, which runs later, can read this entry's "type".
		final JSONObject mJsonVote = mList.get(position);
		AppCompatTextView tv_student_vote_list_time = (AppCompatTextView)
				owner.findViewById(R.id.tv_student_vote_list_time);
		AppCompatTextView tv_student_vote_list_title = (AppCompatTextView)
				owner.findViewById(R.id.tv_student_vote_list_title);
		SimpleDraweeView img_student_vote_list_logo = (SimpleDraweeView)
				owner.findViewById(R.id.img_student_vote_list_logo);
		AppCompatTextView tv_student_vote_list_status = (AppCompatTextView)
				owner.findViewById(R.id.tv_student_vote_list_status);
		AppCompatTextView tv_student_vote_list_click = (AppCompatTextView)
				owner.findViewById(R.id.tv_student_vote_list_click);
		// A missing key stops filling the remaining fields, but the page is still given its click
		// handler and added to the container below.
		try {
			tv_student_vote_list_time.setText(mJsonVote.getString("end_date_text"));
			tv_student_vote_list_title.setText(mJsonVote.getString("subject"));
			img_student_vote_list_logo.setImageURI(mJsonVote.getString("cover"));
			tv_student_vote_list_click.setText(mJsonVote.getString("total_vote") +
					"人参与");
			// States outside 1 to 3 leave the status line as inflated; since each page is inflated
			// fresh, no older text carries over.
			switch (mJsonVote.getInt("state")) {
				case 1:
					// end_date is given in seconds
					tv_student_vote_list_status.setText(
							"投票截止:" + sDateFormat.format(new Date(mJsonVote.getLong("end_date") * 1000L))
					);
					break;
				case 2:
					tv_student_vote_list_status.setText("投票未开始");
					break;
				case 3:
					tv_student_vote_list_status.setText("投票已结束，谢谢您的参与");
					break;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		owner.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {
							// "type" is read at tap time; if it is missing, the exception is
							// logged and no callback fires.
							mOnItemClickListener.onClick(mJsonVote.getInt("type"), position);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
		);
		// ViewPager expects instantiateItem to attach the page itself, and destroyItem detaches
		// the same view.
		container.addView(owner);
		return owner;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public interface OnItemClickListener {
		void onClick(int type, int position);
	}
}
