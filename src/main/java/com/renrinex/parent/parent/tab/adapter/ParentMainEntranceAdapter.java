/*
 * Binds a list of JSON entries to entrance tiles, each showing a logo from "module_logo" and a
 * label from "name". Taps are reported through OnItemClickListener with the tile's current adapter
 * position. The list is kept by reference, so callers change it and then notify this adapter.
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

public class ParentMainEntranceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private ArrayList<JSONObject> mList = new ArrayList<>();
	private Context mContext;

	public ParentMainEntranceAdapter(ArrayList<JSONObject> list, Context context) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext())
				.inflate(R.layout.item_parent_main_entrance, parent, false);
		EntranceHolder mEntranceHolder = new EntranceHolder(view);
		return mEntranceHolder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		final EntranceHolder mEntranceHolder = (EntranceHolder) holder;
		JSONObject mJson = mList.get(mEntranceHolder.getAdapterPosition());
		// The click handler is attached before the keys are read, so it is set even if either is missing.
		mEntranceHolder.itemView.setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The position is read at tap time, not bind time, so items inserted
							// or moved after binding still report the right index.
							mOnItemClickListener.onClick(mEntranceHolder.getAdapterPosition());
						}
					}
			);
		// Clearing the image and text first stops a recycled tile from showing an earlier entry's
		// logo or name when a key is missing; if "module_logo" is missing, the name stays blank
		// too, because getString throws before the name is set.
		mEntranceHolder.img_parent_main_entrance_logo.setImageURI((String) null);
		mEntranceHolder.tv_parent_main_entrance_name.setText("");
		try {
			mEntranceHolder.img_parent_main_entrance_logo
					.setImageURI(mJson.getString("module_logo"));
			mEntranceHolder.tv_parent_main_entrance_name
					.setText(mJson.getString("name"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getItemCount() {
		return mList.size();
	}

	private class EntranceHolder extends RecyclerView.ViewHolder {

		@ViewInject(R.id.img_parent_main_entrance_logo)
		private SimpleDraweeView img_parent_main_entrance_logo;
		@ViewInject(R.id.tv_parent_main_entrance_name)
		private AppCompatTextView tv_parent_main_entrance_name;

		public EntranceHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}

	/**
	 * Called directly by every tile's click handler, so it must be set before any tile can be
	 * tapped.
	 */
	private OnItemClickListener mOnItemClickListener;

	public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
		this.mOnItemClickListener = mOnItemClickListener;
	}

	public interface OnItemClickListener {
		void onClick(int position);
	}
}
