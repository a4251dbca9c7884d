/*
 * Screen for adding or changing a parent's mobile phone for a student and posting it to the
 * teacher service. A caller opens it through GetIntent, which packs student id, parent id, current
 * phone and a sex code into the intent. ShowView reads those extras back to preselect a radio
 * button, pick the title and prefill the phone field. Tapping the right bar text validates the
 * phone; if it passes, UpdateStudentInfo posts the form and, on a parsable reply, returns
 * RESULT_OK and closes.
 */
package com.renrinex.parent.myclass;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.Toast;

import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_update_student_info)
public class UpdateStudentInfoActivity extends BaseActivity {
    private String TAG = UpdateStudentInfoActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title;
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;
    @ViewInject(R.id.edit_info)
    private AppCompatEditText edit_info;
    @ViewInject(R.id.rbtn_info_sex_father)
    private AppCompatRadioButton rbtn_info_sex_father;
    @ViewInject(R.id.rbtn_info_sex_mother)
    private AppCompatRadioButton rbtn_info_sex_mother;
    @ViewInject(R.id.rbtn_info_sex_other)
    private AppCompatRadioButton rbtn_info_sex_other;

    /**
     * Kept from ShowView onward so UpdateStudentInfo can read the student and parent ids from the
     * same extras when submitting.
     */
    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.tv_bar_right, type = View.OnClickListener.class)
    private void onClickRight(View view) {
        // Nothing is sent unless the check passes; a failing check only shows a toast and leaves
        // the screen open.
        if (CheckParentInfo()) {
            UpdateStudentInfo();
        }
    }

    private boolean CheckParentInfo() {
        // Only the trimmed length is checked: a value trimming to 11 characters passes, while 10
        // or 12 fail.
        if (edit_info.getText().toString().trim().length() != 11) {
            Toast.makeText(this, "请输入正确的手机号", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    private void ShowView() {
        tv_bar_right.setText("完成");
        mIntent = getIntent();
        // Code 0 checks mother, 1 father, 2 other; a missing extra defaults to 0, and any other
        // value leaves all three unchecked.
        switch (mIntent.getIntExtra("Sex", 0)) {
            case 0:
                rbtn_info_sex_mother.setChecked(true);
                break;
            case 1:
                rbtn_info_sex_father.setChecked(true);
                break;
            case 2:
                rbtn_info_sex_other.setChecked(true);
                break;
        }
        // An empty phone extra selects the add title, anything else the edit title.
        if (mIntent.getStringExtra("ParentPhone").equals("")) {
            tv_bar_title.setText("添加家长手机");
        } else {
            tv_bar_title.setText("修改家长手机");
        }
        edit_info.setText(mIntent.getStringExtra("ParentPhone"));
    }

    /**
     * The caller gets the outcome in its onActivityResult with request code 0, with RESULT_OK only
     * after a successful save.
     */
    public static void GetIntent(BaseActivity Activity, String StudentId, String ParentId, String ParentPhone, int Sex) {
        Intent intent = new Intent(Activity, UpdateStudentInfoActivity.class);
        intent.putExtra("StudentId", StudentId);
        intent.putExtra("ParentId", ParentId);
        intent.putExtra("ParentPhone", ParentPhone);
        intent.putExtra("Sex", Sex);
        Activity.startActivityForResult(intent, 0);
    }

    private void UpdateStudentInfo() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Teacher_Class.SetClassStudentReport");
        params.put("student_number", mIntent.getStringExtra("StudentId"));
        params.put("parents_id", mIntent.getStringExtra("ParentId"));
        params.put("mobile_phone", edit_info.getText().toString().trim());
        // Reverses ShowView's mapping; when neither mother nor father is checked, including when
        // no button is checked, sex is sent as "2".
        if (rbtn_info_sex_mother.isChecked()) {
            params.put("sex", "0");
        } else if (rbtn_info_sex_father.isChecked()) {
            params.put("sex", "1");
        }else {
            params.put("sex", "2");
        }
        
        NetUtils.post(this, BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    JSONObject jsonObject = new JSONObject(result.toString());
                    // The application context lets the toast stay visible after finish closes this
                    // activity just below.
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }
}
