/*
 * Builds a role-dependent menu for the quality evaluation feature. The stored "_User_Type" value
 * ("teacher", "parents" or "student") decides which rows showUI shows, hides and relabels. Each
 * click handler reads the same key again to pick the next screen, passing the student id or name
 * kept in shared preferences. For a user type matching none of the three strings, every row keeps
 * its layout default. In that case the select and update rows still navigate, while the setting,
 * evaluate, archive and plan handlers do nothing.
 */
package com.renrinex.parent.quality;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.quality.evaluate.EvaluateSchoolYearListUI;
import com.renrinex.parent.student.StudentClassesActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_quality_click)
public class QualityClickActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.lin_quality_select)
    private LinearLayout lin_quality_select;

    @ViewInject(R.id.tv_quality_student)
    private AppCompatTextView tv_quality_student;

    @ViewInject(R.id.lin_quality_update)
    private LinearLayout lin_quality_update;

    @ViewInject(R.id.lin_quality_setting)
    private LinearLayout lin_quality_setting;

    @ViewInject(R.id.tv_quality_setting)
    private AppCompatTextView tv_quality_setting;

    @ViewInject(R.id.lin_quality_evaluate)
    private LinearLayout lin_quality_evaluate;

    @ViewInject(R.id.tv_quality_evaluate)
    private AppCompatTextView tv_quality_evaluate;

    @ViewInject(R.id.lin_quality_archives)
    private LinearLayout lin_quality_archives;

    @ViewInject(R.id.lin_quality_plan)
    private LinearLayout lin_quality_plan;

    /**
     * Initialised while the activity object is constructed; every handler below reads "_User_Type"
     * from it at click time instead of caching it, so the routing always follows the value
     * currently stored.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showUI();
    }


    /**
     * 设置界面
     */
    private void showUI() {
        // A missing "_User_Type" defaults to "", which matches no branch, so no row visibility or
        // label is changed in that case.
        tv_bar_title.setText("综合素质评价");

        //老师
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            // Teachers see every row except the growth plan, and the setting row is relabelled for
            // configuring mutual evaluation.
            lin_quality_select.setVisibility(View.VISIBLE);
            lin_quality_update.setVisibility(View.VISIBLE);
            lin_quality_setting.setVisibility(View.VISIBLE);
            tv_quality_setting.setText("学生互评设置");
            lin_quality_evaluate.setVisibility(View.VISIBLE);
            tv_quality_evaluate.setText("老师寄语");
            lin_quality_archives.setVisibility(View.VISIBLE);
            lin_quality_plan.setVisibility(View.GONE);
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {  //家长

            // Parents lose the setting row, and the select row shows the stored student name
            // instead of a class picker label.
            lin_quality_select.setVisibility(View.VISIBLE);
            lin_quality_update.setVisibility(View.VISIBLE);
            lin_quality_setting.setVisibility(View.GONE);
            tv_quality_student.setText(mSharedPreferences.getString("_Student_Name", ""));
            lin_quality_evaluate.setVisibility(View.VISIBLE);
            tv_quality_evaluate.setText("家长寄语");
            lin_quality_archives.setVisibility(View.VISIBLE);
            lin_quality_plan.setVisibility(View.GONE);

        } else if (mSharedPreferences.getString("_User_Type", "").equals("student")) {  //学生

            // Students lose the update and archive rows but get the plan row; the setting and
            // evaluate rows are relabelled for mutual and self evaluation.
            lin_quality_select.setVisibility(View.VISIBLE);
            lin_quality_update.setVisibility(View.GONE);
            lin_quality_setting.setVisibility(View.VISIBLE);
            tv_quality_setting.setText("学生互评");
            lin_quality_evaluate.setVisibility(View.VISIBLE);
            tv_quality_evaluate.setText("学生自评");
            lin_quality_archives.setVisibility(View.GONE);
            lin_quality_plan.setVisibility(View.VISIBLE);

        }

    }


    /**
     * 点击返回
     *
     * @param view v
     */
    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        // Behaves exactly like the system back key.
        onBackPressed();
    }


    /**
     * 点击班级/学生选择
     *
     * @param view v
     */
    @Event(value = R.id.lin_quality_select, type = View.OnClickListener.class)
    private void onClickSelect(View view) {

        //老师
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            // Teachers first choose a class and student, and the "Quality" mode tells the picker
            // where to continue. Every other user type, including an unrecognised one, takes the
            // else branch with the stored student id.
            StudentClassesActivity.goUI(this, "studentlist", "Quality");
        } else {  //家长、学生
            QualityShowActivity.goUI(this, mSharedPreferences.getString("_Student_Id", ""));
        }
    }


    /**
     * 点击学生评价
     *
     * @param view v
     */
    @Event(value = R.id.lin_quality_update, type = View.OnClickListener.class)
    private void onClickUpdate(View view) {

        //老师 //家长
        QualityListActivity.goUI(this);
    }

    /**
     * 点击互评设置
     *
     * @param view v
     */
    @Event(value = R.id.lin_quality_setting, type = View.OnClickListener.class)
    private void onClickSetting(View view) {

        //老师
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            // Parents have no branch here, which matches showUI hiding this row for them.
            QualityMutualActivity.goUI(this);
        } else if (mSharedPreferences.getString("_User_Type", "").equals("student")) {  //学生
            //学生互评记录
            QualityMutualRecordActivity.goUI(this);
        }
    }

    /**
     * 点击总体评语
     *
     * @param view v
     */
    @Event(value = R.id.lin_quality_evaluate, type = View.OnClickListener.class)
    private void onClickEvaluate(View view) {

        //老师
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            // The second argument encodes the role as 0 for teacher, 1 for parents and 2 for
            // student; teachers pass an empty student id because no single student is implied.
            EvaluateSchoolYearListUI.Companion.goUI(this, 0, "");
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {  //家长
            EvaluateSchoolYearListUI.Companion.goUI(this, 1, mSharedPreferences.getString("_Student_Id", ""));
        } else if (mSharedPreferences.getString("_User_Type", "").equals("student")) {  //学生
            EvaluateSchoolYearListUI.Companion.goUI(this, 2, mSharedPreferences.getString("_Student_Id", ""));
        }

    }

    /**
     * 点击素质档案
     *
     * @param view v
     */
    @Event(value = R.id.lin_quality_archives, type = View.OnClickListener.class)
    private void onClickArchive(View view) {

        //老师
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            // Reuses the same class picker as onClickSelect, but with "Archives" as the mode;
            // students have no branch and their archive row is hidden.
            StudentClassesActivity.goUI(this, "studentlist", "Archives");
        } else if (mSharedPreferences.getString("_User_Type", "").equals("parents")) {  //家长
            QualityArchivesListUI.Companion.goUI(this, "", mSharedPreferences.getString("_Student_Id", ""), "", 1);
        }

    }


    /**
     * 点击成长规划
     *
     * @param view v
     */
    @Event(value = R.id.lin_quality_plan, type = View.OnClickListener.class)
    private void onClickPlan(View view) {

        //学生
        if (mSharedPreferences.getString("_User_Type", "").equals("student")) {
            // Only students are routed; showUI makes this row visible for students only.
            QualityPlanListUI.Companion.goUI(this, mSharedPreferences.getString("_Student_Id", ""), 1);
        }

    }


    /**
     * 获取总体评语，是否含有权限
     */
    private void getEvaluateStatus() {

        // Teachers query the teacher endpoint without a student, while every other role queries
        // the parent endpoint with the stored student id.
        HashMap<String, String> params = new HashMap<>();

        String url;

        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            params.put("service", "Teacher_Evaluate.AnalyseIndex");
            url = BaseApplication.Teacher_App_Url;
        } else {
            params.put("service", "Parents_Evaluate.AnalyseIndex");
            url = BaseApplication.Parent_App_Url;
            params.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }

        NetUtils.post(this, url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    // When info.comment_state is 1, the evaluate row is shown with the
                    // server-supplied comment_title, replacing the role label set in showUI; any
                    // other value hides the row. A missing key throws JSONException, which is only
                    // logged.
                    JSONObject infoObject = jsonObject.getJSONObject("info");

                    //有权限
                    if (infoObject.getInt("comment_state") == 1) {
                        lin_quality_evaluate.setVisibility(View.VISIBLE);
                        tv_quality_evaluate.setText(infoObject.getString("comment_title"));
                    } else {
                        lin_quality_evaluate.setVisibility(View.GONE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String ex) {
                Toast.makeText(x.app(), ex, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }


    /**
     * Carries no extras, because the screen takes everything it needs from shared preferences.
     */
    public static void goUI(Context context) {
        Intent intent = new Intent(context, QualityClickActivity.class);
        context.startActivity(intent);
    }
}
