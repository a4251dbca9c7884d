/*
 * Lets a teacher or student rate one evaluation index for another student, category by category,
 * and submit the ratings with a remark. onCreate sets the title and the remark counter, then loads
 * the index's categories from the server. Each category becomes an inflated row, and its RatingBar
 * is kept in mRatingBarList at the same position as its JSON object in mList. The right title-bar
 * button checks that every bar has a rating, then posts them. A successful post returns RESULT_OK
 * to the caller that opened the screen through goUI.
 */
package com.renrinex.parent.quality;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.net.NetUtils;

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
 * 他评
 */
@ContentView(R.layout.activity_quality_student_update)
public class QualityStudentUpdateActivity extends BaseActivity {

    @ViewInject(R.id.lin_quality_type)
    private LinearLayout lin_quality_type;

    @ViewInject(R.id.edit_mutual_remark)
    private AppCompatEditText edit_mutual_remark;

    @ViewInject(R.id.edit_mutual_front_num)
    private AppCompatTextView edit_mutual_front_num;

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;
    /**
     * Login state; _User_Type picks the service name and base URL for both requests, and only
     * "teacher" and "student" are handled.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);

    /**
     * Category objects in server order; entry i pairs with entry i of mRatingBarList when the
     * submission is built.
     */
    private ArrayList<JSONObject> mList = new ArrayList<>();

    /**
     * Filled alongside mList in the load callback, so both lists grow by one per category before
     * that row's texts are read.
     */
    private ArrayList<RatingBar> mRatingBarList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle saveData) {
        super.onCreate(saveData);
        showIU();
        GetQualityShow();
    }

    /**
     * UI初始化
     */
    private void showIU() {
        // The title uses the StudentName extra passed to goUI.
        tv_bar_title.setText("对" + getIntent().getStringExtra("StudentName") + "的评价");
        tv_bar_right.setText("提交");

        edit_mutual_remark.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Recounts on every change by reading the field itself rather than charSequence; 12
            // characters show as "12/60".
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //输入改变重新改变字数数字
                edit_mutual_front_num.setText(edit_mutual_remark.getText().toString().length() + "/60");
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Event(value = R.id.tv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        this.onBackPressed();
    }

    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        // A bar still at 0 counts as unrated and blocks submission; with no categories loaded the
        // loop is empty and the post goes ahead.
        for (int i = 0; i < mRatingBarList.size(); i++) {
            RatingBar ratingBar = mRatingBarList.get(i);
            if (ratingBar.getRating() == 0) {
                Toast.makeText(QualityStudentUpdateActivity.this, "请完善全部评价", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        postQuality();
    }

    /**
     * 提交互评内容
     */
    private void postQuality() {
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> map = new HashMap<>();
        String url = "";
        // Teachers post to the teacher endpoint, and students also send their own student number;
        // any other user type leaves service unset and url empty.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_Evaluate.TeacherSubmitIndex");
            url = BaseApplication.Teacher_App_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("student")) {
            map.put("service", "Information_StudentEvaluate.SubmitActivityIndex");
            map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
            url = BaseApplication.Parent_App_Url;
        }
        map.put("index_id", getIntent().getStringExtra("Id"));
        // Builds infos as id,rating pairs joined by '#'; ratings are floats, so ids 3 and 5 rated
        // 4 and 2.5 give "3,4.0#5,2.5" once the trailing '#' is dropped, and a category without an
        // id is skipped.
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mList.size(); i++) {
            try {
                sb.append(mList.get(i).getString("id") + "," + mRatingBarList.get(i).getRating());
                sb.append("#");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The length check keeps an empty list from deleting at index -1.
        if (sb.length() != 0)
            sb.deleteCharAt(sb.length() - 1);
        map.put("infos", sb.toString());
        map.put("content", edit_mutual_remark.getText().toString());
        NetUtils.post(this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    // Reports RESULT_OK so the caller that started this screen for a result can
                    // react, then closes it.
                    QualityStudentUpdateActivity.this.setResult(RESULT_OK);
                    QualityStudentUpdateActivity.this.finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Closes the dialog shown before the request.
                dialog.dismiss();
            }
        });
    }

    /**
     * 互评显示
     */
    private void GetQualityShow() {
        // Blocks the screen with the inherited dialog until the request finishes.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        HashMap<String, String> map = new HashMap<>();
        String url = "";
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            map.put("service", "Teacher_Evaluate.teacherActivityCategory");
            url = BaseApplication.Teacher_App_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("student")) {
            map.put("service", "Information_StudentEvaluate.GetActivityCategory");
            map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
            url = BaseApplication.Parent_App_Url;
        }
        map.put("index_id", getIntent().getStringExtra("Id"));
        NetUtils.post(this, url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject jsonObject = new JSONObject(response.toString());
                    // Categories are expected under info.items, and each one adds a row to
                    // lin_quality_type in server order.
                    JSONArray array = jsonObject.getJSONObject("info").getJSONArray("items");
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonItems = array.getJSONObject(i);
                        mList.add(jsonItems);
                        // The row is inflated with attachToRoot false and added by hand only after
                        // its texts are set; if title or descript is missing, the exception ends
                        // the loop with that row already in both lists but its view not shown.
                        View view = LayoutInflater.from(QualityStudentUpdateActivity.this).inflate(R.layout.item_quality_mutual_check, lin_quality_type, false);
                        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
                        mRatingBarList.add(ratingBar);
                        AppCompatTextView tv_quality_title = view.findViewById(R.id.tv_quality_title);
                        AppCompatTextView tv_quality_content = view.findViewById(R.id.tv_quality_content);
                        tv_quality_title.setText(jsonItems.getString("title"));
                        tv_quality_content.setText(jsonItems.getString("descript"));
                        lin_quality_type.addView(view);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Starts the screen with request code 0; Id is sent as index_id in both requests.
     */
    public static void goUI(Activity mActivity, String Id, String StudentName) {
        Intent intent = new Intent(mActivity, QualityStudentUpdateActivity.class);
        intent.putExtra("Id", Id);
        intent.putExtra("StudentName", StudentName);
        mActivity.startActivityForResult(intent, 0);
    }
}
