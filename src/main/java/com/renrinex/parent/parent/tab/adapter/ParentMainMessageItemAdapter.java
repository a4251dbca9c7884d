/*
 * Shows reminder messages; each JSONObject supplies time, logo, title and content under
 * "remind_time", "remind_logo", "name" and "content". A tap reports the row's adapter position
 * through OnItemClickListener. The list is held by reference, so the caller edits it and notifies
 * this adapter.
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

public class ParentMainMessageItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<JSONObject> mList = new ArrayList<>();
	private Context mContext;

	public ParentMainMessageItemAdapter(ArrayList<JSONObject> list, Context context) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_parent_main_message, parent, false);
		MessageHolder mMessageHolder = new MessageHolder(view);
		return mMessageHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final MessageHolder mMessageHolder = (MessageHolder) holder;
		JSONObject mJson = mList.get(mMessageHolder.getAdapterPosition());
		// Fields are set in key order and the click handler last, so a missing key stops the rest;
		// e.g. a missing "name" still sets the time and logo, while the title and content keep
		// whatever a recycled holder showed before.
		try {
			mMessageHolder.tv_message_time.setText(mJson.getString("remind_time"));
			mMessageHolder.img_message_logo.setImageURI(mJson.getString("remind_logo"));
			mMessageHolder.tv_message_title.setText(mJson.getString("name"));
			mMessageHolder.tv_message_content.setText(mJson.getString("content"));
			mMessageHolder.itemView.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The position is read at tap time, so it reflects list changes made
							// after this row was bound.
							mOnItemClickListener.onClick(mMessageHolder.getAdapterPosition());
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

	private class MessageHolder extends RecyclerView.ViewHolder {

		@ViewInject(R.id.tv_message_time)
		private AppCompatTextView tv_message_time;
		@ViewInject(R.id.img_message_logo)
		private SimpleDraweeView img_message_logo;
		@ViewInject(R.id.tv_message_title)
		private AppCompatTextView tv_message_title;
		@ViewInject(R.id.tv_message_content)
		private AppCompatTextView tv_message_content;

		public MessageHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}

	/**
	 * Called directly by the row click handler, so it must be set before any row is tapped.
	 */
	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public interface OnItemClickListener {
		void onClick(int position);
	}
}
