/*
 * Shows exam results held as JSON objects in a RecyclerView, with the row at position 0 using one
 * layout and every later row another. Both holders read the same keys and bind them the same way:
 * the student's score, the exam total as "/total分", and a title made of the exam name and release
 * time. Each row has two clickable text views that report a type code and the row's current
 * adapter position to an OnItemClickListener. The listener must be set through
 * setOnItemClickListener before any row is tapped, because the click handlers call it directly.
 */
package com.renrinex.parent.examination.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ExaminationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Replaced by the constructor argument, so the adapter reads the caller's own list object;
   * changes the caller makes to it appear once the adapter is notified.
   */
  private ArrayList<JSONObject> mExaminationList = new ArrayList<>();
  /**
   * View-type codes, also passed to the listener as the click type: 0 means the score view was
   * tapped and 1 means the other view, whichever layout the row uses.
   */
  private final int ExaminationLately = 0, ExaminationSuccessive = 1;
  private Context mContext;
  /**
   * Null until setOnItemClickListener is called.
   */
  private OnItemClickListener mOnItemClickListener;

  public ExaminationAdapter(ArrayList<JSONObject> mExaminationList, Context mContext) {
    this.mContext = mContext;
    this.mExaminationList = mExaminationList;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Only the two codes returned by getItemViewType arrive here; any other value falls through to
    // return null.
    switch (viewType) {
      case ExaminationLately:
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_examination_lately, parent, false);
        return new ExaminationLatelyHolder(view);
      case ExaminationSuccessive:
        View view_1 = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_examination_successive, parent, false);
        return new ExaminationSuccessiveHolder(view_1);
    }
    return null;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    // The row is looked up by the holder's adapter position; for an empty list getItemCount is 0,
    // so nothing is ever bound.
    final JSONObject object = mExaminationList.get(holder.getAdapterPosition());
    switch (holder.getItemViewType()) {
      case ExaminationLately:
        final ExaminationLatelyHolder mExaminationLatelyHolder = (ExaminationLatelyHolder) holder;
        try {
          // getString throws JSONException for a missing key, which skips the setText calls after
          // it; a recycled holder then keeps text from its previous row in those views.
          mExaminationLatelyHolder.tv_exam_grade.setText(object.getString("student_allscore"));
          // For example an exam_allscore of "150" shows as "/150分".
          mExaminationLatelyHolder.tv_exam_total.setText("/" + object.getString("exam_allscore") + "分");
          // Exam name and release time are joined with no separator.
          mExaminationLatelyHolder.tv_exam_title.setText(object.getString("exam_name") + object.getString("release_time"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        // The position is read when the tap happens, not when the row is bound, so it follows rows
        // that moved after binding.
        mExaminationLatelyHolder.tv_exam_score.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            mOnItemClickListener.onClick(ExaminationLately, mExaminationLatelyHolder.getAdapterPosition());
          }
        });
        mExaminationLatelyHolder.tv_exam_gossip.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            mOnItemClickListener.onClick(ExaminationSuccessive, mExaminationLatelyHolder.getAdapterPosition());
          }
        });
        break;
      // The first-row layout and this one bind the same keys and send the same click codes; only
      // the inflated layout differs.
      case ExaminationSuccessive:
        final ExaminationSuccessiveHolder mExaminationSuccessiveHolder = (ExaminationSuccessiveHolder) holder;

        try {
          mExaminationSuccessiveHolder.tv_exam_grade.setText(object.getString("student_allscore"));
          mExaminationSuccessiveHolder.tv_exam_total.setText("/" + object.getString("exam_allscore") + "分");
          mExaminationSuccessiveHolder.tv_exam_title.setText(object.getString("exam_name") + object.getString("release_time"));
        } catch (JSONException e) {
          e.printStackTrace();
        }
        mExaminationSuccessiveHolder.tv_exam_score.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            mOnItemClickListener.onClick(ExaminationLately, mExaminationSuccessiveHolder.getAdapterPosition());
          }
        });
        mExaminationSuccessiveHolder.tv_exam_gossip.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View view) {
            mOnItemClickListener.onClick(ExaminationSuccessive, mExaminationSuccessiveHolder.getAdapterPosition());
          }
        });
        break;
      default:
        break;
    }
  }

  @Override
  public int getItemCount() {
    return mExaminationList.size();
  }

  @Override
  public int getItemViewType(int position) {
    // Only position 0 gets the first layout; a list of three entries gives types 0, 1, 1.
    return position == 0 ? ExaminationLately : ExaminationSuccessive;
  }

  public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
    this.mOnItemClickListener = mOnItemClickListener;
  }

  /**
   * type is 0 for a tap on the score view and 1 for a tap on the other view; position is the
   * holder's adapter position when tapped.
   */
  public interface OnItemClickListener {
    void onClick(int type, int position);
  }

  /**
   * xUtils fills each annotated field in the constructor from the view with the matching id, so
   * the inflated layout is expected to contain all five ids.
   */
  private class ExaminationLatelyHolder extends RecyclerView.ViewHolder {

    @ViewInject(R.id.tv_exam_title)
    private AppCompatTextView tv_exam_title;
    @ViewInject(R.id.tv_exam_grade)
    private AppCompatTextView tv_exam_grade;
    @ViewInject(R.id.tv_exam_total)
    private AppCompatTextView tv_exam_total;
    @ViewInject(R.id.tv_exam_score)
    private AppCompatTextView tv_exam_score;
    @ViewInject(R.id.tv_exam_gossip)
    private AppCompatTextView tv_exam_gossip;

    public ExaminationLatelyHolder(View view) {
      super(view);
      x.view().inject(this, view);
    }
  }

  /**
   * Looks up the same five view ids as the first-row holder, here in the layout for later rows.
   */
  private class ExaminationSuccessiveHolder extends RecyclerView.ViewHolder {
    @ViewInject(R.id.tv_exam_title)
    private AppCompatTextView tv_exam_title;
    @ViewInject(R.id.tv_exam_grade)
    private AppCompatTextView tv_exam_grade;
    @ViewInject(R.id.tv_exam_total)
    private AppCompatTextView tv_exam_total;
    @ViewInject(R.id.tv_exam_score)
    private AppCompatTextView tv_exam_score;
    @ViewInject(R.id.tv_exam_gossip)
    private AppCompatTextView tv_exam_gossip;

    public ExaminationSuccessiveHolder(View view) {
      super(view);
      x.view().inject(this, view);
    }
  }

}
