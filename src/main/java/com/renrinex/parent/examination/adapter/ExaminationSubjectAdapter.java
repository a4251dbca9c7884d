/*
 * Lists per-subject exam results, one row per JSON object, all with the same layout. Each row
 * shows the subject name, a grade badge whose text and background come from a letter level, the
 * score, and the total as "/total分". Rows are bound by the holder's adapter position.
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

public class ExaminationSubjectAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
  /**
   * Replaced by the constructor argument, so the adapter reads the caller's own list object.
   */
  private ArrayList<JSONObject> mExaminationSubjectList = new ArrayList<>();
  private Context mContext;
  private OnItemClickListener mOnItemClickListener;

  public ExaminationSubjectAdapter(ArrayList<JSONObject> mExaminationSubjectList, Context mContext) {
    this.mContext = mContext;
    this.mExaminationSubjectList = mExaminationSubjectList;
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_examination_subject, parent, false);
    return new ExaminationSubjectHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ExaminationSubjectHolder exHolder = (ExaminationSubjectHolder) holder;
    // getString throws JSONException for a missing key, and the rest of the row is left unset.
    JSONObject object = mExaminationSubjectList.get(exHolder.getAdapterPosition());
    try {
      exHolder.tv_exam_score_subject_name.setText(object.getString("subject_name"));

      String score_level = object.getString("score_level");
      // The raw level is shown first, so a level other than A to D stays on screen as given, and
      // no background is set for it.
      exHolder.tv_exam_score_subject_grade.setText(object.getString("score_level"));
      // Each letter is replaced by a Chinese grade word: A uses the good shape, B and C share the
      // ok shape, D uses the bad shape.
      if (score_level.equals("A")) {
        exHolder.tv_exam_score_subject_grade.setText("优");
        exHolder.tv_exam_score_subject_grade.setBackgroundResource(R.drawable.shape_exam_good);
      } else if (score_level.equals("B")) {
        exHolder.tv_exam_score_subject_grade.setText("良");
        exHolder.tv_exam_score_subject_grade.setBackgroundResource(R.drawable.shape_exam_ok);
      } else if (score_level.equals("C")) {
        exHolder.tv_exam_score_subject_grade.setText("中");
        exHolder.tv_exam_score_subject_grade.setBackgroundResource(R.drawable.shape_exam_ok);
      } else if (score_level.equals("D")) {
        exHolder.tv_exam_score_subject_grade.setText("差");
        exHolder.tv_exam_score_subject_grade.setBackgroundResource(R.drawable.shape_exam_bad);
      }

      // The score and total are set after the grade, so a failure in the level or name lookup
      // leaves them showing the previous row's values.
      exHolder.tv_exam_score_subject_mark.setText(object.getString("score"));
      // For example an all_score of "100" shows as "/100分".
      exHolder.tv_exam_score_subject_total.setText("/" + object.getString("all_score") + "分");
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public int getItemCount() {
    return mExaminationSubjectList.size();
  }

  public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
    this.mOnItemClickListener = mOnItemClickListener;
  }

  /**
   * Unlike the other exam adapters, the callback carries only a position, with no type code.
   */
  public interface OnItemClickListener {
    void onClick(int position);
  }

  /**
   * xUtils fills the four annotated text views from the inflated view by id in the constructor.
   */
  private class ExaminationSubjectHolder extends RecyclerView.ViewHolder {

    @ViewInject(R.id.tv_exam_score_subject_name)
    private AppCompatTextView tv_exam_score_subject_name;
    @ViewInject(R.id.tv_exam_score_subject_grade)
    private AppCompatTextView tv_exam_score_subject_grade;
    @ViewInject(R.id.tv_exam_score_subject_mark)
    private AppCompatTextView tv_exam_score_subject_mark;
    @ViewInject(R.id.tv_exam_score_subject_total)
    private AppCompatTextView tv_exam_score_subject_total;

    public ExaminationSubjectHolder(View view) {
      super(view);
      x.view().inject(this, view);
    }

  }

}
