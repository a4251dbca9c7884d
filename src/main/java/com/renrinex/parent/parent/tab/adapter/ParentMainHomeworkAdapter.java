/*
 * Backs the homework list nested in ParentMainAdapter's timetable row, with one row per
 * JSONObject, each inflated from the homework-time layout. Binding only casts the holder and sets
 * no fields, so each row shows its layout as inflated. The row count follows the shared list,
 * which the outer adapter clears, refills and notifies.
 */
package com.renrinex.parent.parent.tab.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONObject;
import org.xutils.x;

public class ParentMainHomeworkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<JSONObject> mList = new ArrayList<>();
	private Context mContext;

	/**
	 * The list is the owning holder's own list, kept by reference; a copy here would miss the
	 * outer adapter's refills, and notifyDataSetChanged would show stale counts.
	 */
	public ParentMainHomeworkAdapter(ArrayList<JSONObject> list, Context context) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_parent_main_homework_time, parent, false);
		DynamicHolder mDynamicHolder = new DynamicHolder(view);
		return mDynamicHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final DynamicHolder mDynamicHolder = (DynamicHolder) holder;
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	private class DynamicHolder extends RecyclerView.ViewHolder {

		public DynamicHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}

	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public interface OnItemClickListener {
		void onClick(String name, String value, String icon, String status);
	}
}
