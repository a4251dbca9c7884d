/*
 * Displays a list of course entries in a RecyclerView, choosing one of two row layouts for each
 * entry from a type number the entry carries. getItemViewType reads that number from the list,
 * onCreateViewHolder inflates the matching layout and wraps it in a holder, and onBindViewHolder
 * copies the entry's title and description into the holder's two text views. The constructor keeps
 * the caller's list object itself, so edits to that list appear after the usual RecyclerView
 * notify calls.
 */
package com.renrinex.parent.guidance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.parent.R;
import com.renrinex.parent.guidance.holder.GuidanceCourseHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GuidanceCourseAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * The only constructor replaces this empty list with the caller's list, so passing null there
	 * makes getItemCount throw on first layout.
	 */
	private List<GuidanceCourseHolder> mGuidanceList = new ArrayList<GuidanceCourseHolder>();
	private Context mContext;

	/**
	 * View-type codes that must match the values returned by getGuidanceCourseType: 0 selects the
	 * show layout, 1 the course layout.
	 */
	private final int GuidanceCourseShow = 0;
	private final int GuidanceCourse = 1;

	private OnItemClickListener mOnItemClickListener;
	
	/**
	 * Receives the adapter position of a tapped row.
	 */
	public interface OnItemClickListener {
		public abstract void onClick(int position);
	}

	public GuidanceCourseAdapter(List<GuidanceCourseHolder> list, Context context) {
		this.mContext = context;
		this.mGuidanceList = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View mView;
		RecyclerView.ViewHolder holder;
		// Any other type, for example 5, falls to the default branch and still gets the show
		// layout, so the row is never dropped; inflate uses attachToRoot false because
		// RecyclerView attaches the view itself.
		switch (viewType) {
		case GuidanceCourseShow:
			mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guidance_course_show, parent, false);
			GuidanceCourseShowHolder mGuidanceHolder = new GuidanceCourseShowHolder(mView);
			holder = mGuidanceHolder;
			break;
		case GuidanceCourse:
			mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guidance_course, parent, false);
			GuidanceCourseDescribeHolder mGuidanceCourseDescribeHolder = new GuidanceCourseDescribeHolder(mView);
			holder = mGuidanceCourseDescribeHolder;
			break;
		default:
			mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guidance_course_show, parent, false);
			GuidanceCourseShowHolder mGuidanceCourseHolder = new GuidanceCourseShowHolder(mView);
			holder = mGuidanceCourseHolder;
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// Branches on the holder's recorded type; the list is indexed with getAdapterPosition, so
		// the entry matches the holder's current slot, and an unknown type such as 5 reaches
		// default and leaves the inflated text unchanged.
		switch (holder.getItemViewType()) {
		case GuidanceCourseShow:
			GuidanceCourseShowHolder mGuidanceCourseShowHolder = (GuidanceCourseShowHolder)holder;
			
			mGuidanceCourseShowHolder.tv_course_title.setText(mGuidanceList.get(holder.getAdapterPosition()).getGuidanceCourseTitle());
			mGuidanceCourseShowHolder.tv_course_describe.setText(mGuidanceList.get(holder.getAdapterPosition()).getGuidanceCourseDescribe());
			break;
			
		case GuidanceCourse:
			GuidanceCourseDescribeHolder mGuidanceCourseDescribeHolder = (GuidanceCourseDescribeHolder)holder;
			
			mGuidanceCourseDescribeHolder.tv_course_title.setText(mGuidanceList.get(holder.getAdapterPosition()).getGuidanceCourseTitle());
			mGuidanceCourseDescribeHolder.tv_course_describe.setText(mGuidanceList.get(holder.getAdapterPosition()).getGuidanceCourseDescribe());
			break;
			
		default:
			break;
		}
	}

	@Override
	public int getItemCount() {
		return mGuidanceList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Each entry decides its own layout, so a list whose entries alternate between 0 and 1
		// alternates between the two layouts.
		return mGuidanceList.get(position).getGuidanceCourseType();
	}

	private class GuidanceCourseShowHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.tv_course_title) 			 private TextView  tv_course_title;
		@ViewInject(R.id.tv_course_describe)   	 	 private TextView  tv_course_describe;

		public GuidanceCourseShowHolder(View itemView) {
			super(itemView);
			// Fills the @ViewInject fields by looking up their ids inside itemView; without it the
			// text views stay null and binding throws.
			x.view().inject(this, itemView);
		}
	}
	
	private class GuidanceCourseDescribeHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.tv_course_title) 			 private TextView  tv_course_title;
		@ViewInject(R.id.tv_course_describe)   	 	 private TextView  tv_course_describe;

		public GuidanceCourseDescribeHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}
	
	/**
	 * Stores the callback that will receive row positions.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}
}
