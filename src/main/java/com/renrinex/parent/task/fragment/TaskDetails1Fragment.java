/*
 * Shows one homework task's details and its marking state, built from four strings handed in
 * through the fragment arguments. onCreate copies the arguments into fields, onCreateView inflates
 * the layout and injects the annotated views and the click handler, and onViewCreated calls
 * ShowView, which needs both of those steps done first. The mark button opens WebActivity for a
 * result. When that activity returns RESULT_OK, the banner switches to the marked state and
 * mMarkStatus becomes "Y".
 */
package com.renrinex.parent.task.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseFragment;
import com.renrinex.parent.web.WebActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class TaskDetails1Fragment extends BaseFragment {
    /**
     * Bundle keys that newInstance writes and onCreate reads back, so both sides must use the same
     * constants.
     */
    private static final String TASK_JSON = "taskjson";
    private static final String MARK_STATUS = "markstatus";
    private static final String MARK_URL = "markurl";
    private static final String TASK_ID = "taskid";

    @ViewInject(R.id.tv_task_end_time)
    private TextView tv_task_end_time;
    @ViewInject(R.id.tv_task_expect_time)
    private TextView tv_task_expect_time;
    @ViewInject(R.id.tv_task_content)
    private TextView tv_task_content;
    @ViewInject(R.id.tv_task_knowledge)
    private TextView tv_task_knowledge;
    @ViewInject(R.id.lin_task_marking)
    private LinearLayout lin_task_marking;
    @ViewInject(R.id.img_task_marking)
    private ImageView img_task_marking;
    @ViewInject(R.id.tv_task_marking)
    private TextView tv_task_marking;
    @ViewInject(R.id.tv_task_mark)
    private TextView tv_task_mark;

    private String mJsonTask;
    /**
     * Starts empty but is replaced by the argument value in onCreate. onActivityResult can later
     * set it to "Y", so a later click sends the updated status.
     */
    private String mMarkStatus = "";
    private String mMarkUrl = "";
    private String mTaskId = "";

    /**
     * Stores the values as arguments rather than as fields, because the system restores arguments
     * when it recreates the fragment through the empty constructor.
     */
    public static TaskDetails1Fragment newInstance(String taskJson,String markstatus,String markurl,String taskid) {
        TaskDetails1Fragment fragment = new TaskDetails1Fragment();
        Bundle args = new Bundle();
        args.putString(TASK_JSON, taskJson);
        args.putString(TASK_ID, taskid);
        args.putString(MARK_STATUS, markstatus);
        args.putString(MARK_URL, markurl);
        fragment.setArguments(args);
        return fragment;
    }

    public TaskDetails1Fragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments every field keeps its initial value, so mJsonTask stays null.
        if (getArguments() != null) {
            mJsonTask = getArguments().getString(TASK_JSON);
            mMarkStatus = getArguments().getString(MARK_STATUS);
            mMarkUrl = getArguments().getString(MARK_URL);
            mTaskId = getArguments().getString(TASK_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_task_details1, container, false);
        // Binds the @ViewInject fields and the @Event handler on btn_mark. ShowView and
        // onActivityResult touch these fields, so this must run before them.
        x.view().inject(this,v);
        return v;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ShowView();
    }

    /**
     * "Y" shows the banner with the ok icon and the reviewed label, and "N" shows it with the err
     * icon and a mark-now button label. Any other value hides the banner and keeps the
     * view-homework label. The comparisons are case-sensitive.
     */
    private void ShowView() {
        if (mMarkStatus.equals("Y")){
            lin_task_marking.setVisibility(View.VISIBLE);
            img_task_marking.setImageResource(R.mipmap.icon_homework_ok);
            tv_task_marking.setText("已批阅");
            tv_task_marking.setTextColor(Color.parseColor("#4dccb6"));
            tv_task_mark.setText("查看作业");

        }else if (mMarkStatus.equals("N")){
            lin_task_marking.setVisibility(View.VISIBLE);
            img_task_marking.setImageResource(R.mipmap.icon_homework_err);
            tv_task_marking.setText("待批阅");
            tv_task_marking.setTextColor(Color.parseColor("#f8797b"));
            tv_task_mark.setText("立即批阅");
        }else {
            lin_task_marking.setVisibility(View.GONE);
            tv_task_mark.setText("查看作业");
        }
        // A parse error or a missing key throws JSONException, and the catch skips every setText
        // after it. Views already set keep their values and the rest keep their layout text.
        try {
            JSONObject mJsonInfo = new JSONObject(mJsonTask);
            tv_task_end_time.setText(mJsonInfo.getString("end_time"));
            // evaluate_time is shown with a minutes suffix, so "30" is displayed as "30分钟".
            tv_task_expect_time.setText(mJsonInfo.getString("evaluate_time")+"分钟");
            tv_task_content.setText(mJsonInfo.getString("name"));
            // knowledge_list is optional, and without it the view keeps its layout text. Every
            // name gets a blank line after it, so the names "A" and "B" become "A\n\nB\n\n".
            if (mJsonInfo.has("knowledge_list")){
                JSONArray mJsonArrayKnowledge = mJsonInfo.getJSONArray("knowledge_list");
                StringBuffer mKnowledge = new StringBuffer();
                for (int i = 0;i < mJsonArrayKnowledge.length();i++){
                    mKnowledge.append(mJsonArrayKnowledge.getJSONObject(i).getString("name")+"\n\n");
                }
                tv_task_knowledge.setText(mKnowledge.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @Event(type = View.OnClickListener.class,
            value = {R.id.btn_mark})
    private void onClickMark(View view){
        Bundle mBundle = new Bundle();
        mBundle.putString("TaskId",mTaskId);
        mBundle.putString("MarkStatus",mMarkStatus);
        mBundle.putString("Url",mMarkUrl);
        // Request code 0 is not checked in onActivityResult, so any result that comes back to this
        // fragment is handled there.
        startActivityForResult(new Intent(getContext(), WebActivity.class).putExtras(mBundle),0);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK changes anything. It repeats the "Y" branch of ShowView and records "Y".
        // The arguments are left unchanged, so a fragment rebuilt from them shows the status it
        // was created with.
        switch (resultCode) {
            case Activity.RESULT_OK:
                lin_task_marking.setVisibility(View.VISIBLE);
                img_task_marking.setImageResource(R.mipmap.icon_homework_ok);
                tv_task_marking.setText("已批阅");
                tv_task_marking.setTextColor(Color.parseColor("#4dccb6"));
                tv_task_mark.setText("查看作业");
                mMarkStatus = "Y";
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }
}
