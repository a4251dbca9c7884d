/*
 * Shows a finished task's results and the teacher's feedback, using two JSON strings passed as
 * arguments. The second string holds the result fields, and an empty string means there are no
 * results yet, so only a placeholder is shown. Otherwise ShowView fills the text views, picks a
 * grade icon from score_rank, and then parses the first string only for its status badge. The
 * lifecycle order matches the other details fragment: arguments are read in onCreate, views are
 * injected in onCreateView, and rendering happens in onViewCreated.
 */
package com.renrinex.parent.task.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseFragment;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TaskDetails2Fragment extends BaseFragment {

    /**
     * Bundle keys shared by newInstance and onCreate.
     */
    private static final String TASK_JSON_1 = "taskjson1";
    private static final String TASK_JSON_2 = "taskjson2";

    @ViewInject(R.id.tv_task_teacher)
    private TextView tv_task_teacher;
    @ViewInject(R.id.tv_task_message)
    private TextView tv_task_message;
    @ViewInject(R.id.tv_task_ratio)
    private TextView tv_task_ratio;
    @ViewInject(R.id.tv_task_donum)
    private TextView tv_task_donum;
    @ViewInject(R.id.tv_task_allnum)
    private TextView tv_task_allnum;
    @ViewInject(R.id.tv_task_score)
    private TextView tv_task_score;
    @ViewInject(R.id.tv_task_score_class)
    private TextView tv_task_score_class;
    @ViewInject(R.id.tv_task_ranking)
    private TextView tv_task_ranking;
    @ViewInject(R.id.tv_task_error_num)
    private TextView tv_task_error_num;
    @ViewInject(R.id.tv_task_time)
    private TextView tv_task_time;
    @ViewInject(R.id.tv_task_type)
    private TextView tv_task_type;
    @ViewInject(R.id.tv_task_ratio_feedback)
    private TextView tv_task_ratio_feedback;
    @ViewInject(R.id.tv_task_score_feedback)
    private TextView tv_task_score_feedback;
    @ViewInject(R.id.tv_task_error_feedback)
    private TextView tv_task_error_feedback;
    @ViewInject(R.id.tv_task_feedback)
    private TextView tv_task_feedback;
    @ViewInject(R.id.img_task_grade)
    private ImageView img_task_grade;
    @ViewInject(R.id.tv_task_status)
    private TextView tv_task_status;
    @ViewInject(R.id.tv_task_status_no)
    private TextView tv_task_status_no;
    @ViewInject(R.id.scroll_task)
    private ScrollView scroll_task;

    /**
     * mJsonTask1 is the task object and is read here only for its "status". mJsonTask2 is the
     * result object, and an empty string means there is no result.
     */
    private String mJsonTask1;
    private String mJsonTask2;

    /**
     * Both strings go into the arguments so the system can restore them when it recreates the
     * fragment.
     */
    public static TaskDetails2Fragment newInstance(String taskJson1,String taskJson2) {
        TaskDetails2Fragment fragment = new TaskDetails2Fragment();
        Bundle args = new Bundle();
        args.putString(TASK_JSON_1, taskJson1);
        args.putString(TASK_JSON_2, taskJson2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both fields stay null.
        if (getArguments() != null) {
            mJsonTask1 = getArguments().getString(TASK_JSON_1);
            mJsonTask2 = getArguments().getString(TASK_JSON_2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_task_details2, container, false);
        // Injection must come before ShowView in onViewCreated, because ShowView writes to every
        // injected view.
        x.view().inject(this,v);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShowView();
    }

    private void ShowView() {
        try {
            // An empty result string shows the placeholder and hides the scroll area. Nothing is
            // parsed in that case, not even the task status in mJsonTask1.
            if (mJsonTask2.equals("")){
                tv_task_status_no.setVisibility(View.VISIBLE);
                scroll_task.setVisibility(View.GONE);
            }else {
                tv_task_status_no.setVisibility(View.GONE);
                scroll_task.setVisibility(View.VISIBLE);
                // Every getString throws JSONException if its key is missing, which skips every
                // later update. Units are appended to the raw values, so right_ratio "85" shows as
                // "85%" and class_ranking "3" shows as "3名".
                JSONObject mJsonInfo = new JSONObject(mJsonTask2);
                tv_task_teacher.setText(mJsonInfo.getString("teacher_name") + "老师的留言");
                tv_task_message.setText(mJsonInfo.getString("teacher_remark"));
                tv_task_ratio.setText(mJsonInfo.getString("right_ratio") + "%");
                tv_task_donum.setText(mJsonInfo.getString("do_question_num") + "道");
                tv_task_allnum.setText(mJsonInfo.getString("question_num") + "道");
                tv_task_score.setText(mJsonInfo.getString("scores"));
                tv_task_score_class.setText(mJsonInfo.getString("class_average_scores")+"分");
                tv_task_ranking.setText(mJsonInfo.getString("class_ranking")+"名");
                tv_task_error_num.setText(mJsonInfo.getString("wrong_num"));
                tv_task_time.setText(mJsonInfo.getString("do_work_time")+"分钟");
                // Only these two homework_type values set a label. Any other value leaves
                // tv_task_type with its layout text.
                if (mJsonInfo.getString("homework_type").equals("xianshi")) {
                    tv_task_type.setText("限时作业");
                } else if (mJsonInfo.getString("homework_type").equals("zhiyou")) {
                    tv_task_type.setText("自由作业");
                }
                tv_task_ratio_feedback.setText(mJsonInfo.getString("ratio_remark"));
                tv_task_score_feedback.setText(mJsonInfo.getString("score_remark"));
                tv_task_error_feedback.setText(mJsonInfo.getString("wrong_remark"));
                tv_task_feedback.setText(mJsonInfo.getString("improved_remark"));

                // The five score_rank values AA, A, B, C and D map in order to grade icons 0
                // through 4. Any other value, including a lowercase one, leaves the image from the
                // layout.
                if (mJsonInfo.getString("score_rank").equals("AA")) {
                    img_task_grade.setImageResource(R.mipmap.icon_task_grade_0);
                } else if (mJsonInfo.getString("score_rank").equals("A")) {
                    img_task_grade.setImageResource(R.mipmap.icon_task_grade_1);
                } else if (mJsonInfo.getString("score_rank").equals("B")) {
                    img_task_grade.setImageResource(R.mipmap.icon_task_grade_2);
                } else if (mJsonInfo.getString("score_rank").equals("C")) {
                    img_task_grade.setImageResource(R.mipmap.icon_task_grade_3);
                } else if (mJsonInfo.getString("score_rank").equals("D")) {
                    img_task_grade.setImageResource(R.mipmap.icon_task_grade_4);
                }

                // The badge text puts one character per line so it reads vertically, for example
                // "可\n答\n题" for "show".
                JSONObject mJsonTaskInfo = new JSONObject(mJsonTask1);
                // "end" and any unknown status use the end background, while show, correct, wait
                // and not use the start background. An unknown status also clears the badge text.
                if (mJsonTaskInfo.getString("status").equals("show")){
                    tv_task_status.setBackgroundResource(R.mipmap.bg_task_status_start);
                    tv_task_status.setText("可\n答\n题");
                }else if (mJsonTaskInfo.getString("status").equals("end")){
                    tv_task_status.setBackgroundResource(R.mipmap.bg_task_status_end);
                    tv_task_status.setText("已\n批\n改");
                }else if (mJsonTaskInfo.getString("status").equals("correct")){
                    tv_task_status.setBackgroundResource(R.mipmap.bg_task_status_start);
                    tv_task_status.setText("批\n改\n中");
                }else if (mJsonTaskInfo.getString("status").equals("wait")){
                    tv_task_status.setBackgroundResource(R.mipmap.bg_task_status_start);
                    tv_task_status.setText("未\n开\n始");
                }else if (mJsonTaskInfo.getString("status").equals("not")){
                    tv_task_status.setBackgroundResource(R.mipmap.bg_task_status_start);
                    tv_task_status.setText("未\n完\n成");
                }else {
                    tv_task_status.setBackgroundResource(R.mipmap.bg_task_status_end);
                    tv_task_status.setText("");
                }
            }
        } catch (JSONException e) {
            // The exception is only printed. The screen keeps whatever was filled in before the
            // failing key.
            e.printStackTrace();
        }
    }

}
