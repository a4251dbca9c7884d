/*
 * Shows one questionnaire, picked by the "QuestionNaireId" intent extra, and lets the user answer
 * and submit it. onCreate sets up the list and adapter, then fetches the questions. The fetch
 * fills mList with one holder per question, where each holder keeps its chosen answer ids as a
 * comma-separated string, and it also sets mState and mSubmit. Answer taps change that string only
 * while state is 1 and isSubmit is 0, and SetBtnBg recolours the submit button after each load and
 * tap. Submitting joins all non-empty selections, posts them, then reloads the questionnaire. The
 * parent or teacher service is chosen by whether a teacher id is stored in shared preferences.
 */
package com.renrinex.parent.questionnaire;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lcodecore.tkrefreshlayout.header.SinaRefreshView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.questionnaire.adapter.StudentQuestionNaireGoAdapter;
import com.renrinex.parent.questionnaire.holder.StudentQuestionNaireGoHolder;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 功能：问卷调查
 */

@ContentView(R.layout.activity_student_questionnaire_go)
public class StudentQuestionNaireGoActivity extends BaseActivity {
    /**
     * 标题
     */
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    /**
     * 问卷标题
     */
    @ViewInject(R.id.tv_questionnaire_title)
    private AppCompatTextView tv_questionnaire_title;
    /**
     * 问卷内容
     */
    @ViewInject(R.id.tv_questionnaire_content)
    private AppCompatTextView tv_questionnaire_content;
    /**
     * 提交
     */
    @ViewInject(R.id.btn_questionnaire_submit)
    private AppCompatButton btn_questionnaire_submit;
    /**
     * 问卷
     */
    @ViewInject(R.id.ryr_student_questionnaire_go)
    private RecyclerView ryr_student_questionnaire_go;
    /**
     * 无数据界面
     */
    @ViewInject(R.id.lin_nodata)
    private LinearLayout lin_nodata;
    /**
     * 设置TAG
     */
    private String TAG = StudentQuestionNaireGoActivity.class.getName();
    /**
     * 设置adapter
     */
    private StudentQuestionNaireGoAdapter mAdapter;
    /**
     * 设置数据存储
     */
    private ArrayList<StudentQuestionNaireGoHolder> mList = new ArrayList<>();
    /**
     * 设置状态
     */
    private int mState = -1;
    /**
     * 设置提交状态
     */
    private int mSubmit = -1;

    /**
     * ShowView must run before GetQuestionNaire because the response callback uses mAdapter, which
     * ShowView creates, to refresh the list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ShowView();

        GetQuestionNaire();
    }

    /**
     * 初始化控件
     */
    private void ShowView() {
        tv_bar_title.setText("调查问卷");

        SinaRefreshView headerView = new SinaRefreshView(this);
        headerView.setArrowResource(R.mipmap.arrow);
        headerView.setTextColor(0xFF745D5C);

        ryr_student_questionnaire_go.setLayoutManager(new LinearLayoutManager(this));
        ryr_student_questionnaire_go.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        mAdapter = new StudentQuestionNaireGoAdapter(mList, this);
        ryr_student_questionnaire_go.setAdapter(mAdapter);
        ryr_student_questionnaire_go.setNestedScrollingEnabled(false);
        // The adapter reports the question position and the tapped answer id as a string; every
        // change to a selection goes through this listener.
        mAdapter.setOnItemClickListener(new StudentQuestionNaireGoAdapter.OnItemClickListener() {
            @Override
            public void onClick(int position, String v) {
                StudentQuestionNaireGoHolder holder = mList.get(position);
                // Types other than 1 and 2 leave the selection unchanged, but SetBtnBg still runs
                // below.
                switch (holder.getKeyType()){
                    case 1://单选
                        // Edits are allowed only under the same condition that makes the submit
                        // button visible: state 1 and not yet submitted.
                        if (mState == 1 && mSubmit == 0) {
                            // Single choice: tapping the chosen answer clears it, and tapping
                            // another replaces it. For example, with "4" stored, a tap on 4 gives
                            // "" and a tap on 7 gives "7".
                            if (!mList.get(position).getKeyChecked().equals(v)) {
                                mList.get(position).setKeyChecked(v);
                            } else {
                                mList.get(position).setKeyChecked("");
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                        break;
                    case 2://多选
                        if (mState == 1 && mSubmit == 0) {
                            // Multi-select answers are kept as comma-separated answer ids. A
                            // tapped id is removed if it is already present, otherwise appended.
                            // For example, "3" plus a tap on 5 gives "3,5", and a tap on 3 when
                            // the value is "3" gives "". A trailing comma left by a removal is
                            // dropped, so the stored value never ends with a comma.
                            String[] str = !holder.getKeyChecked().equals("") ? holder.getKeyChecked().split(",") : new String[]{};
                            StringBuffer str_buffer = new StringBuffer();
                            for (int i = 0; i < str.length; i++) {
                                if(!str[i].equals(v)){
                                    str_buffer.append(str[i] + ",");
                                } else {
                                    // Clearing v means nothing is appended after the loop, so the
                                    // tapped id is removed. For example, "3,5" with a tap on 3
                                    // gives "5," in the buffer, then "5" after the trim.
                                    v = "";
                                }
                            }
                            v = str_buffer.append(v).toString();
                            if (v.endsWith(",")) {
                                v = v.substring(0, v.length() - 1);
                            }
                            mList.get(position).setKeyChecked(v);
                            mAdapter.notifyDataSetChanged();
                        }
                        break;

                }

                // Runs after every tap, including taps ignored because the questionnaire is closed
                // or already submitted.
                SetBtnBg();
            }
        });
    }

    /**
     * 返回
     * @param v
     */
    @Event(value = R.id.btl_bar_left, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        // The back button in the title bar behaves the same as the system back key.
        onBackPressed();
    }

    /**
     * 提交
     * @param v
     */
    @Event(value = R.id.btn_questionnaire_submit, type = View.OnClickListener.class)
    private void onClickSubmit(View v) {
        // Stops at the first required question with an empty answer and calls
        // mAdapter.setSubmit(true) without sending anything. Otherwise the answer ids of all
        // questions are flattened into one comma list, and the boundaries between questions are
        // not kept. For example, "2", "" (optional) and "5,6" give "2,5,6".
        StringBuffer str_buffer = new StringBuffer();
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getKeyChecked().equals("") && mList.get(i).getKeyMust() == 1) {
                mAdapter.setSubmit(true);
                return;
            }
            if (!mList.get(i).getKeyChecked().equals("")) {
                str_buffer.append(mList.get(i).getKeyChecked() + ",");
            }
        }
        // If every question is optional and unanswered, the buffer is empty. Without this guard,
        // deleteCharAt(-1) would throw, so an empty string is submitted instead.
        if (str_buffer.length() != 0) {
            str_buffer.deleteCharAt(str_buffer.length() - 1);
        }
        submitQuestionNaire(str_buffer.toString());
    }

    /**
     * 获取问卷
     */
    private void GetQuestionNaire(){
        SharedPreferences pre = BaseSharedPreferences.getSharedPreferences(this);
        String Url = "";
        HashMap<String, String> params = new HashMap<>();
        // An empty stored teacher id means a parent account. It uses the parent URL and service
        // and sends the student number, while a teacher account sends no student number.
        if(pre.getString("_Teacher_Id", "").equals("")){
            Url = BaseApplication.Parent_App_Url;
            params.put("service", "Information_ParentsQuestionnaire.GetQuestions");
            params.put("student_number", pre.getString("_Student_Id", ""));
        } else {
            Url = BaseApplication.Teacher_App_Url;
            params.put("service", "Information_TeacherQuestionnaire.GetQuestions");
        }
        // The questionnaire id comes from the extra that goUI puts on the intent.
        params.put("id", getIntent().getStringExtra("QuestionNaireId"));
        NetUtils.post(this, Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    // The expected response is info.questionnaire with state, isSubmit, subject
                    // and content, plus info.items. Each item carries id, name, is_must, type and
                    // answers. A missing key throws JSONException, which is only printed, so
                    // fields set before that key keep their new values.
                    JSONObject data = new JSONObject(o.toString()).getJSONObject("info");

                    JSONObject info = data.getJSONObject("questionnaire");

                    mState = info.getInt("state");
                    mSubmit = info.getInt("isSubmit");
                    if (mState == 1 && mSubmit == 0) {
                        btn_questionnaire_submit.setVisibility(View.VISIBLE);
                    } else {
                        btn_questionnaire_submit.setVisibility(View.GONE);
                    }
                    tv_questionnaire_title.setText(info.getString("subject"));
                    tv_questionnaire_content.setText(info.getString("content"));

                    JSONArray jsonArray = data.getJSONArray("items");
                    // The list is cleared before it is refilled, so the reload after a submit
                    // replaces the questions instead of appending them again.
                    mList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        StudentQuestionNaireGoHolder holder = new StudentQuestionNaireGoHolder();
                        holder.setKeyId(jsonObject.getString("id"));
                        holder.setKeyName(jsonObject.getString("name"));
                        holder.setKeyMust(jsonObject.getInt("is_must"));
                        holder.setKeyType(jsonObject.getInt("type"));
                        holder.setJsonArrayValue(jsonObject.getJSONArray("answers"));
                        // The initial selection is built from the answers flagged with submit 1.
                        // For example, answers with ids 3 and 5 both flagged give "3,5", and an
                        // item with none flagged gives "".
                        StringBuffer str_buffer = new StringBuffer();
                        for (int j = 0; j < holder.getJsonArrayValue().length(); j++) {
                            JSONObject obj = holder.getJsonArrayValue().getJSONObject(j);
                            if (obj.getInt("submit") == 1) {
                                str_buffer.append(obj.getString("id") + ",");
                            }
                        }
                        if (str_buffer.length() != 0) {
                            str_buffer.deleteCharAt(str_buffer.length() - 1);
                        }
                        holder.setKeyChecked(str_buffer.toString());
                        holder.setJsonData(jsonObject);

                        mList.add(holder);
                    }
                    // With no questions, the no-data view is shown and the button colour is left
                    // as it was. Otherwise the colour is updated to match the preselected answers.
                    if (mList.size() == 0) {
                        lin_nodata.setVisibility(View.VISIBLE);
                    } else {
                        SetBtnBg();
                        lin_nodata.setVisibility(View.GONE);
                    }
                    mAdapter.notifyDataSetChanged();

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String str) {
                // The toast uses the application context from xUtils rather than the activity.
                Toast.makeText(x.app(), str, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 提交问卷
     * @param answers
     */
    private void submitQuestionNaire(String answers){
        // The progress dialog is shown for the duration of the request and dismissed in onFinish.
        dialog.show();
        SharedPreferences pre = BaseSharedPreferences.getSharedPreferences(this);
        String Url = "";
        HashMap<String, String> params = new HashMap<>();
        if(pre.getString("_Teacher_Id", "").equals("")){
            Url = BaseApplication.Parent_App_Url;
            params.put("service", "Information_ParentsQuestionnaire.DoSubmit");
            params.put("student_number", pre.getString("_Student_Id", ""));
        } else {
            Url = BaseApplication.Teacher_App_Url;
            params.put("service", "Information_TeacherQuestionnaire.DoSubmit");
        }
        params.put("id", getIntent().getStringExtra("QuestionNaireId"));
        // answers is the flattened comma list built in onClickSubmit, or an empty string if
        // nothing was chosen.
        params.put("answers", answers);
        NetUtils.post(this, Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object o) {
                try {
                    JSONObject data = new JSONObject(o.toString());
                    // The server's msg is shown, then the questionnaire is fetched again so that
                    // state, isSubmit and the preselected answers reflect the stored result.
                    Toast.makeText(x.app(), data.getString("msg"), Toast.LENGTH_SHORT).show();
                    GetQuestionNaire();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String str) {
                Toast.makeText(x.app(), str, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Counts required questions that still have no answer. Any such question makes the button
     * gray, and none makes it blue. Only the background changes and the button stays clickable, so
     * onClickSubmit repeats the same check.
     */
    private void SetBtnBg() {
        int num = 0;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getKeyChecked().equals("") && mList.get(i).getKeyMust() == 1) {
                num++;
            }
        }
        if (num != 0) {
            btn_questionnaire_submit.setBackgroundResource(R.drawable.btn_gray);
        } else {
            btn_questionnaire_submit.setBackgroundResource(R.drawable.btn_blue);
        }
    }

    /**
     * 界面跳转
     */
    public static void goUI(Context mContext, String mQuestionNaireId) {
        // Entry point for other screens: the id is passed as the "QuestionNaireId" extra that both
        // requests read back.
        Intent intent = new Intent(mContext, StudentQuestionNaireGoActivity.class);
        intent.putExtra("QuestionNaireId", mQuestionNaireId);
        mContext.startActivity(intent);
    }
}
