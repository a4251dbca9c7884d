/*
 * Shows one exam's score report for a student: exam name, total score with a circular progress
 * bar, class rank with a medal icon, a two-column grid of subject scores and a list of comment
 * lines. onCreate reads the exam id and student number in ShowView, then GetExamScore posts a
 * signed request whose endpoint depends on the stored user type and fills the views from the
 * response. The response also sets the membership fields mOpen, mRemarks and mGoodsId. The rank
 * and subject click handlers read these fields to choose between the analysis screens and a goods
 * screen.
 */
package com.renrinex.parent.examination;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.examination.adapter.ExaminationSubjectAdapter;
import com.renrinex.parent.goods.GoodsShowActivity;
import com.renrinex.parent.view.CircleBar;
import com.renrinex.parent.view.MarqueeTextView;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_examination_score)
public class ExaminationScoreActivity extends BaseActivity {
    private String TAG = ExaminationScoreActivity.class.getName();
    /**
     * Read in GetExamScore for the stored user type and, on the parent path, the stored student
     * id.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    @ViewInject(R.id.scroll_score)
    private ScrollView scroll_score;
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    @ViewInject(R.id.tv_exam_score_title)
    private AppCompatTextView tv_exam_score_title;

    //进度条
    @ViewInject(R.id.cbar)
    private CircleBar cbar;
    @ViewInject(R.id.tv_exam_score_my)
    private AppCompatTextView tv_exam_score_my;
    @ViewInject(R.id.tv_exam_score_all)
    private AppCompatTextView tv_exam_score_all;

    @ViewInject(R.id.tv_exam_rank)
    private AppCompatTextView tv_exam_rank;
    @ViewInject(R.id.img_exam_rank)
    private AppCompatImageView img_exam_rank;

    @ViewInject(R.id.ryr_exam_subject)
    private RecyclerView ryr_exam_subject;
    private ExaminationSubjectAdapter mExaminationSubjectAdapter;
    /**
     * Subject rows as raw JSON, replaced in full by each successful response before the adapter is
     * notified.
     */
    private ArrayList<JSONObject> mExaminationList = new ArrayList<>();

    //成绩点评
    @ViewInject(R.id.tv_exam_message)
    private MarqueeTextView tv_exam_message;
    @ViewInject(R.id.tv_exam_welcome)
    private AppCompatTextView tv_exam_welcome;
    /**
     * Receives one inflated message row per user_text entry and is emptied before each fill.
     */
    @ViewInject(R.id.lin_exam_message)
    private LinearLayout lin_exam_message;

    private String mExamId = "";
    private String mStudentNum = "";
    /**
     * Membership flag from the response's vip object. "Y" lets a user with no student number open
     * the analysis screens. It stays empty until a response with vip arrives.
     */
    private String mOpen = "";
    /**
     * Text shown in a toast when analysis access is refused.
     */
    private String mRemarks = "";
    /**
     * Product id passed to GoodsShowActivity when analysis access is refused.
     */
    private String mGoodsId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
        // Runs after ShowView because the request uses mExamId and mStudentNum set there.
        GetExamScore();

    }

    private void ShowView() {
        Bundle bundle = getIntent().getExtras();
        // Keys match those put by goUI and by the exam list's item click.
        mExamId = bundle.getString("ExamId", "");
        mStudentNum = bundle.getString("StudentNum", "");

        tv_bar_title.setText("成绩报告");

        // Two columns, so subject cards sit in pairs.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        ryr_exam_subject.setLayoutManager(gridLayoutManager);
        ryr_exam_subject.addItemDecoration(new SpacesItemDecoration(1, 1, ContextCompat.getColor(this, R.color.line_divider)));
        mExaminationSubjectAdapter = new ExaminationSubjectAdapter(mExaminationList, this);
        ryr_exam_subject.setAdapter(mExaminationSubjectAdapter);
        // A maximum of 100 matches the whole-number percent AnalysisData computes from
        // score_percentage.
        cbar.setMaxstepnumber(100);
    }

    @Event(value = {R.id.img_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = {R.id.lin_rank}, type = View.OnClickListener.class)
    private void onClickRank(View view) {
        // An empty student number goes through the membership check; a non-empty one opens rank
        // analysis directly. Before the response arrives, mOpen is empty, so a tap shows an empty
        // remark and opens the goods screen.
        if (mStudentNum.equals("")) {
            if (mOpen.equals("Y")) {
                Bundle bundle = new Bundle();
                bundle.putString("StudentNum", mStudentNum);
                bundle.putString("ExamId", mExamId);
                startActivity(new Intent(ExaminationScoreActivity.this, ExaminationAnalysisRankActivity.class).putExtras(bundle));
            } else {
                Toast.makeText(this, mRemarks, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(ExaminationScoreActivity.this, GoodsShowActivity.class).putExtra("GoodsId", mGoodsId));
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("StudentNum", mStudentNum);
            bundle.putString("ExamId", mExamId);
            startActivity(new Intent(ExaminationScoreActivity.this, ExaminationAnalysisRankActivity.class).putExtras(bundle));
        }
    }

    @Event(value = {R.id.lin_subject}, type = View.OnClickListener.class)
    private void onClickSubject(View view) {
        // Same gate as onClickRank, leading to subject analysis instead.
        if (mStudentNum.equals("")) {
            if (mOpen.equals("Y")) {
                Bundle bundle = new Bundle();
                bundle.putString("StudentNum", mStudentNum);
                bundle.putString("ExamId", mExamId);
                startActivity(new Intent(ExaminationScoreActivity.this, ExaminationAnalysisSubjectActivity.class).putExtras(bundle));
            } else {
                Toast.makeText(this, mRemarks, Toast.LENGTH_SHORT).show();
                startActivity(new Intent(ExaminationScoreActivity.this, GoodsShowActivity.class).putExtra("GoodsId", mGoodsId));
            }
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("StudentNum", mStudentNum);
            bundle.putString("ExamId", mExamId);
            startActivity(new Intent(ExaminationScoreActivity.this, ExaminationAnalysisSubjectActivity.class).putExtras(bundle));
        }
    }

    private void GetExamScore() {
        // Returns the view to the top before the content is refilled.
        scroll_score.scrollTo(0, 0);
        // The BaseActivity dialog ignores touches outside it and is dismissed in onFinished, which
        // runs after success, error or cancel.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        RequestParams mRequestParams;
        // Same split as the exam list: teachers use the teacher endpoint and intent's student
        // number, everyone else the parent endpoint and stored student id.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            mRequestParams = ServiceUrl.GetRequestParams(this, BaseApplication.Teacher_App_Url);
            mRequestParams.addQueryStringParameter("service", "Exam_IndexTeacher.GetExamInfo");
            mRequestParams.addQueryStringParameter("student_number", mStudentNum);
        } else {
            mRequestParams = ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
            mRequestParams.addQueryStringParameter("service", "Exam_Index.GetExamInfo");
            mRequestParams.addQueryStringParameter("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        mRequestParams.addQueryStringParameter("exam_id", mExamId);
        // Derived from the parameters added above it, so new parameters go before this line.
        mRequestParams.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(mRequestParams));
        x.http().post(mRequestParams, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result) {
                Log.d(TAG, result.toString());
                AnalysisData(result);
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Only network failures get this generic message; server-side failures show the
                // server's msg in AnalysisData.
                Toast.makeText(ExaminationScoreActivity.this, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                cex.printStackTrace();
            }

            @Override
            public void onFinished() {
                dialog.dismiss();
            }

            private void AnalysisData(JSONObject object) {
                try {
                    // ret 200 means the call went through and data.code 0 means the report exists;
                    // otherwise the matching msg is shown and the views keep their previous
                    // content.
                    if (object.getInt("ret") == 200) {
                        JSONObject data = object.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("info");

                            tv_exam_score_title.setText(info.getString("exam_name"));

                            // score_percentage is a fraction; for example 0.874 becomes 87.4, the
                            // cast truncates it to 87, and update receives 87 with 3000.
                            int scorepercent = (int) (100 * info.getDouble("score_percentage"));
                            cbar.update(scorepercent, 3000);
                            tv_exam_score_my.setText(info.getString("student_allscore"));
                            // The total is shown after a slash, e.g. an exam_allscore of 150
                            // follows the student's score as "/150" plus the unit.
                            tv_exam_score_all.setText("/" + info.getString("exam_allscore") + "分");

                            tv_exam_rank.setText(info.getString("class_ranking"));
                            // Only an is_gold_medal of exactly "Y" shows the medal; any other
                            // value shows the no-medal icon.
                            img_exam_rank.setImageResource(info.getString("is_gold_medal").equals("Y") ? R.mipmap.icon_exam_score_medal : R.mipmap.icon_exam_score_medal_no);

                            // Cleared first so a response replaces the grid rather than adding to
                            // it.
                            mExaminationList.clear();
                            JSONArray score_list = info.getJSONArray("score_list");
                            for (int i = 0; i < score_list.length(); i++) {
                                JSONObject subject = score_list.getJSONObject(i);
                                mExaminationList.add(subject);
                            }
                            mExaminationSubjectAdapter.notifyDataSetChanged();

                            tv_exam_message.setText(info.getString("remind_text"));
                            tv_exam_welcome.setText(info.getString("user_title"));
                            JSONArray user_text = info.getJSONArray("user_text");
                            // Old message rows are removed so a new response does not stack its
                            // rows under earlier ones.
                            lin_exam_message.removeAllViews();
                            for (int i = 0; i < user_text.length(); i++) {
                                JSONObject user = user_text.getJSONObject(i);
                                View item_message_view = LayoutInflater.from(ExaminationScoreActivity.this).inflate(R.layout.item_score_message, null, false);
                                AppCompatTextView tv_title = (AppCompatTextView) item_message_view.findViewById(R.id.tv_score_message_title);
                                tv_title.setText(user.getString("text"));
                                lin_exam_message.addView(item_message_view);
                            }

                            // The vip object is optional. When it is absent, the three fields keep
                            // their current values, which are empty on the first load. Each key
                            // inside vip defaults to empty when missing.
                            if (info.has("vip")) {
                                JSONObject vip = info.getJSONObject("vip");
                                //是否开通
                                mOpen = vip.has("is_open") ? vip.getString("is_open") : "";
                                //备注
                                mRemarks = vip.has("pay_remarks") ? vip.getString("pay_remarks") : "";
                                //商品ID
                                mGoodsId = vip.has("pay_product_identity") ? vip.getString("pay_product_identity") : "";
                            }

                        } else {
                            Toast.makeText(ExaminationScoreActivity.this, data.getString("msg"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(ExaminationScoreActivity.this, object.getString("msg"), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Static launcher supplying both extras that ShowView reads.
     */
    public static void goUI(Context context, String studentNum, String examId) {
        Intent intent = new Intent(context, ExaminationScoreActivity.class);
        intent.putExtra("StudentNum", studentNum);
        intent.putExtra("ExamId", examId);
        context.startActivity(intent);
    }
}
