/*
 * Shows the scores one student received in a quality-evaluation activity as a column of read-only
 * rating rows. goUI puts the activity Id, target StudentId and StudentName in the Intent; onCreate
 * sets the title from the name and calls GetQualityShow. That method shows the base class's
 * dialog, posts to the teacher or student endpoint chosen by the stored "_User_Type", and for each
 * returned item inflates a row into lin_quality_student_show_self; onFinish dismisses the dialog.
 */
package com.renrinex.parent.quality;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.widget.AppCompatTextView;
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

@ContentView(R.layout.activity_quality_student_show)
public class QualityStudentShowActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;

    @ViewInject(R.id.lin_quality_student_show_self)
    private LinearLayout lin_quality_student_show_self;

    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
    private ArrayList<JSONObject> mList = new ArrayList<JSONObject>();
    private ArrayList<RatingBar> mRatingBarList = new ArrayList<RatingBar>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        showIU();
        GetQualityShow();
    }

    private void showIU() {
        // The title reads "对<name>的评价" ("evaluation of <name>"); the list screen passes "我" when
        // opening the user's own record.
        tv_bar_title.setText("对" + getIntent().getStringExtra("StudentName") + "的评价");
    }

    @Event(value = R.id.iv_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        super.onBackPressed();
    }


    private void GetQualityShow() {
        // The dialog is shown before the request and dismissed only in onFinish; touching outside
        // cannot close it.
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);

        HashMap<String, String> map = new HashMap<>();
        String Url = "";
        // Both roles send to_student_id, and the student request also sends the stored student
        // number. Any other user type leaves Url empty and sets no service key.
        if (mSharedPreferences.getString("_User_Type", "").equals("teacher")) {
            //老师查看学生
            map.put("service", "Teacher_Evaluate.ReadStudentActivity");
            map.put("to_student_id", getIntent().getStringExtra("StudentId"));

            Url = BaseApplication.Teacher_App_Url;
        } else if (mSharedPreferences.getString("_User_Type", "").equals("student")) {
            //学生查看
            map.put("service", "Information_StudentEvaluate.ReadMyActivity");
            map.put("to_student_id", getIntent().getStringExtra("StudentId"));
            map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
            Url = BaseApplication.Parent_App_Url;
        }

        map.put("activity_id", getIntent().getStringExtra("Id"));

        NetUtils.post(this, Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject mJSONObject = new JSONObject(result.toString()).getJSONObject("info");
                    JSONArray itemsJSONArray = mJSONObject.getJSONArray("items");
                    // Items are appended in response order, so rows appear in the order the server
                    // lists them; nothing clears the container, so this relies on the method
                    // running once per screen.
                    for (int i = 0; i < itemsJSONArray.length(); i++) {
                        JSONObject mIndexJSONObject = itemsJSONArray.getJSONObject(i);
                        mList.add(mIndexJSONObject);

                        // Inflating with attachToRoot false and then calling addView lets the row
                        // take layout params from the container.
                        View viewSelf = LayoutInflater.from(QualityStudentShowActivity.this).inflate(R.layout.item_quality_mutual_check, lin_quality_student_show_self, false);
                        RatingBar ratingBar = (RatingBar) viewSelf.findViewById(R.id.ratingBar);
                        // Indicator mode makes the bar display-only, so the user cannot change a
                        // shown score.
                        ratingBar.setIsIndicator(true);
                        mRatingBarList.add(ratingBar);

                        AppCompatTextView tvQualityTitle = (AppCompatTextView) viewSelf.findViewById(R.id.tv_quality_title);
                        AppCompatTextView tvQualityContent = (AppCompatTextView) viewSelf.findViewById(R.id.tv_quality_content);

                        tvQualityTitle.setText(mIndexJSONObject.getString("title"));
                        tvQualityContent.setText(mIndexJSONObject.getString("descript"));

                        // getLong drops any fraction, so "start": 3.5 is shown as 3 stars.
                        ratingBar.setRating(mIndexJSONObject.getLong("start"));
                        lin_quality_student_show_self.addView(viewSelf);
                    }
                } catch (JSONException e) {
                    // A JSON error ends the loop, leaving the rows already added on screen.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // Errors are shown through the application context from x.app().
                Toast.makeText(x.app(), msg, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    /**
     * Id becomes the activity_id of the request, while StudentId and StudentName pick and label
     * the student shown.
     */
    public static void goUI(Activity mActivity, String Id, String StudentId, String StudentName) {
        Intent Intent = new Intent(mActivity, QualityStudentShowActivity.class);
        Intent.putExtra("Id", Id);
        Intent.putExtra("StudentId", StudentId);
        Intent.putExtra("StudentName", StudentName);
        mActivity.startActivity(Intent);
    }
}
