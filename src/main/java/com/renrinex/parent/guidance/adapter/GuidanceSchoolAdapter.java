/*
 * Builds a school detail screen as one RecyclerView list that mixes four row kinds: an image
 * banner, a collapsible introduction, a section title and a course card. Each entry's
 * getGuidanceSchoolType picks the row kind, onCreateViewHolder inflates the matching layout and
 * holder, and onBindViewHolder fills that holder from the same entry. Course rows pass taps to the
 * callback registered through setOnItemClickListener, which must be registered before a course row
 * can be tapped. Introduction rows expand and collapse their text entirely inside the view, with
 * no adapter state involved.
 */
package com.renrinex.parent.guidance.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.guidance.holder.GuidanceSchoolHolder;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class GuidanceSchoolAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
	private List<GuidanceSchoolHolder> mGuidanceList = new ArrayList<GuidanceSchoolHolder>();
	private Context mContext;

	/**
	 * These four codes must equal the values getGuidanceSchoolType returns; for example 2 makes
	 * the row a section title.
	 */
	private final int GuidanceSchoolShow = 0;
	private final int GuidanceSchoolIntroduce = 1;
	private final int GuidanceSchoolTitle = 2;
	private final int GuidanceSchoolCourse = 3;

	private OnItemClickListener mOnItemClickListener;

	public interface OnItemClickListener {
		public abstract void onClick(int position);
	}

	public GuidanceSchoolAdapter(List<GuidanceSchoolHolder> list, Context context) {
		this.mContext = context;
		this.mGuidanceList = list;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View mView;
		RecyclerView.ViewHolder holder;
		// A type outside 0 to 3, for example 7, falls to default and is shown with the banner
		// layout.
		switch (viewType) {
		case GuidanceSchoolShow:
			mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guidance_school_show, parent, false);
			GuidanceSchoolShowHolder mGuidanceHolder = new GuidanceSchoolShowHolder(mView);
			holder = mGuidanceHolder;
			break;
		case GuidanceSchoolIntroduce:
			mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guidance_school_introduction, parent, false);
			GuidanceSchoolIntroduceHolder mGuidanceSchoolIntroduceHolder = new GuidanceSchoolIntroduceHolder(mView);
			holder = mGuidanceSchoolIntroduceHolder;
			break;
		case GuidanceSchoolTitle:
			mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guidance_school_title, parent, false);
			GuidanceSchoolTitleHolder mGuidanceSchoolTitleHolder = new GuidanceSchoolTitleHolder(mView);
			holder = mGuidanceSchoolTitleHolder;
			break;
		case GuidanceSchoolCourse:
			mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guidance_school_course, parent, false);
			GuidanceSchoolCourseHolder mGuidanceSchoolCourseHolder = new GuidanceSchoolCourseHolder(mView);
			holder = mGuidanceSchoolCourseHolder;
			break;
		default:
			mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_guidance_school_show, parent, false);
			GuidanceSchoolShowHolder mGuidanceHolder1 = new GuidanceSchoolShowHolder(mView);
			holder = mGuidanceHolder1;
			break;
		}
		return holder;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		// The entry is looked up once by current adapter position and shared by every branch; for
		// an unknown type it is still fetched but nothing is bound from it.
		final GuidanceSchoolHolder mGuidanceSchoolHolder = mGuidanceList.get(holder.getAdapterPosition());
		switch (holder.getItemViewType()) {
		case GuidanceSchoolShow:
			GuidanceSchoolShowHolder mGuidanceSchoolShowHolder = (GuidanceSchoolShowHolder) holder;

			// The entry's banner value is passed as an image URI to the SimpleDraweeView, which
			// loads and shows the image.
			mGuidanceSchoolShowHolder.img_school_show.setImageURI(mGuidanceSchoolHolder.getGuidanceShow());
			break;

		case GuidanceSchoolIntroduce:
			final GuidanceSchoolIntroduceHolder mGuidanceSchoolIntroduceHolder = (GuidanceSchoolIntroduceHolder) holder;

			mGuidanceSchoolIntroduceHolder.tv_school_introduction_title.setText(mGuidanceSchoolHolder.getGuidanceTitle());
			mGuidanceSchoolIntroduceHolder.tv_school_introduction.setText(mGuidanceSchoolHolder.getGuidanceDescribe());
			
			// The click handler is set again on every bind, so a reused holder's toggle always
			// acts on its own views.
			mGuidanceSchoolIntroduceHolder.lin_school_open.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The expanded or collapsed state is read back from the label text: if it
					// equals the first string, the tap shows the second label, the up icon and up
					// to 20 lines; otherwise it restores the first label, the down icon and 3
					// lines.
					if (mGuidanceSchoolIntroduceHolder.tv_school_open.getText().equals("展开")) {
						mGuidanceSchoolIntroduceHolder.tv_school_open.setText("收折");
						mGuidanceSchoolIntroduceHolder.img_school_open.setImageResource(R.mipmap.icon_guidance_school_introduce_up);
						mGuidanceSchoolIntroduceHolder.tv_school_introduction.setMaxLines(20);
					} else {
						mGuidanceSchoolIntroduceHolder.tv_school_open.setText("展开");
						mGuidanceSchoolIntroduceHolder.img_school_open.setImageResource(R.mipmap.icon_guidance_school_introduce_down);
						mGuidanceSchoolIntroduceHolder.tv_school_introduction.setMaxLines(3);
					}
				}
			});
			break;
			
		case GuidanceSchoolTitle:
			GuidanceSchoolTitleHolder mGuidanceSchoolTitleHolder = (GuidanceSchoolTitleHolder) holder;
			
			mGuidanceSchoolTitleHolder.tv_school_title.setText(mGuidanceSchoolHolder.getGuidanceTitle());
			break;
		
		case GuidanceSchoolCourse:
			final GuidanceSchoolCourseHolder mGuidanceSchoolCourseHolder = (GuidanceSchoolCourseHolder) holder;
			
			mGuidanceSchoolCourseHolder.tv_course_grade.setText(mGuidanceSchoolHolder.getGuidanceGrade());
			mGuidanceSchoolCourseHolder.tv_course_level.setText(mGuidanceSchoolHolder.getGuidanceLevel());
			// Grade and subject are joined with no separator, so a grade "A" and a subject "B"
			// give the title "AB"; the last field joins grade and level in the same way.
			mGuidanceSchoolCourseHolder.tv_course_title.setText(mGuidanceSchoolHolder.getGuidanceGrade() + mGuidanceSchoolHolder.getGuidanceSubject());
			mGuidanceSchoolCourseHolder.tv_course_teacher.setText(mGuidanceSchoolHolder.getGuidanceTeacher());
			mGuidanceSchoolCourseHolder.tv_course_grade_level.setText(mGuidanceSchoolHolder.getGuidanceGrade()
					+ mGuidanceSchoolHolder.getGuidanceLevel());
			mGuidanceSchoolCourseHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is read when the tap happens, not when the row was bound, so it
					// stays correct after rows above it are inserted or removed; a listener must
					// have been set first.
					mOnItemClickListener.onClick(mGuidanceSchoolCourseHolder.getAdapterPosition());
				}
			});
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
		// The layout comes from each entry, so the order of the caller's list sets the order of
		// banner, introduction, titles and courses on screen.
		return mGuidanceList.get(position).getGuidanceSchoolType();
	}

	private class GuidanceSchoolShowHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.img_school_show) private SimpleDraweeView img_school_show;

		public GuidanceSchoolShowHolder(View itemView) {
			super(itemView);
			// Fills the annotated field from itemView by id; every holder below relies on the same
			// injection before binding reads its fields.
			x.view().inject(this, itemView);
		}
	}

	private class GuidanceSchoolIntroduceHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.tv_school_introduction) 		private TextView  tv_school_introduction;
		@ViewInject(R.id.tv_school_introduction_title) 	private TextView  tv_school_introduction_title;
		@ViewInject(R.id.img_school_open) 				private ImageView img_school_open;
		@ViewInject(R.id.tv_school_open) 				private TextView  tv_school_open;
		/**
		 * The whole row area that receives the expand and collapse taps.
		 */
		@ViewInject(R.id.lin_school_open) 				private LinearLayout  lin_school_open;

		public GuidanceSchoolIntroduceHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}
	
	private class GuidanceSchoolTitleHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.tv_school_title) private TextView  tv_school_title;

		public GuidanceSchoolTitleHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}
	
	private class GuidanceSchoolCourseHolder extends RecyclerView.ViewHolder {
		@ViewInject(R.id.tv_course_grade) 				private TextView  tv_course_grade;
		@ViewInject(R.id.tv_course_level) 				private TextView  tv_course_level;
		@ViewInject(R.id.tv_course_title)   	 		private TextView  tv_course_title;
		@ViewInject(R.id.tv_course_teacher)    			private TextView  tv_course_teacher;
		@ViewInject(R.id.tv_course_grade_level)			private TextView  tv_course_grade_level;

		public GuidanceSchoolCourseHolder(View itemView) {
			super(itemView);
			x.view().inject(this, itemView);
		}
	}

	/**
	 * Registers the callback that receives the adapter position of a tapped course row.
	 */
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

}
