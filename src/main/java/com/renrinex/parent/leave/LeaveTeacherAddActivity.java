/*
 * Collects a teacher's leave request for one or more students of a class and posts it to the
 * teacher service. The class id and name arrive in the launching intent's extras. Tapping the
 * student row opens the student picker with request code 0, and onActivityResult turns the
 * returned id and name lists into comma-joined strings. The type buttons and the two date-time
 * pickers fill the remaining fields. CheckLeave blocks submission until every field is set, and
 * PostLeave sends them, returning RESULT_OK and closing the form on a parseable reply.
 */
package com.renrinex.parent.leave;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.list.StudentSortListUI;
import com.renrinex.parent.net.NetUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_leave_details)
public class LeaveTeacherAddActivity extends BaseActivity {

    private String TAG = LeaveTeacherAddActivity.class.getName();

    /**
     * Launch extras. ClassesId is read both when opening the student picker and when posting, so
     * the launcher must supply it.
     */
    private Bundle mBundle; /* 获取参数的bundle */

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title; /* 标题 */
    @ViewInject(R.id.img_leave_student_arrow)
    private AppCompatImageView img_leave_student_arrow; /* 姓名右侧箭头 */
    @ViewInject(R.id.tv_leave_submit)
    private AppCompatTextView tv_leave_submit; /* 提交请假按钮 */
    @ViewInject(R.id.tv_leave_student)
    private AppCompatTextView tv_leave_student; /* 请假学生姓名 */
    @ViewInject(R.id.tv_leave_type_1)
    private AppCompatTextView tv_leave_type_1; /* 请假类型1[事假] */
    @ViewInject(R.id.tv_leave_type_2)
    private AppCompatTextView tv_leave_type_2; /* 请假类型2[病假] */
    @ViewInject(R.id.tv_leave_start_time)
    private AppCompatTextView tv_leave_start_time; /* 请假开始时间 */
    @ViewInject(R.id.tv_leave_end_time)
    private AppCompatTextView tv_leave_end_time; /* 请假结束时间 */
    @ViewInject(R.id.edit_leave_remark)
    private AppCompatEditText edit_leave_remark; /* 请假理由说明 */

    /**
     * Holds the Chinese label that is sent verbatim as leave_type. It stays empty until a type
     * button is tapped, and CheckLeave treats empty as not chosen.
     */
    private String mLeaveType = ""; /* 请假类型 */
    /**
     * Start and end are written by the pickers as yyyy-MM-dd HH:mm:00, so seconds are always zero.
     * Both stay empty until a time is picked.
     */
    private String mLeaveStartTime = ""; /* 请假开始时间 */
    private String mLeaveEndTime = ""; /* 请假结束时间 */
    /**
     * Built in onActivityResult, so ids [12, 15] become "12,15"; it is posted as student_id.
     */
    private String mStudentIdArray = ""; /* 选中的学生ID，逗号分隔 */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShowView();
    }

    /**
     * Only sets the static texts and reveals the arrow and submit button; every form field starts
     * empty.
     */
    private void ShowView() {
        mBundle = getIntent().getExtras();
        tv_bar_title.setText("添加学生请假");
        tv_leave_submit.setText("提交请假");
        img_leave_student_arrow.setVisibility(View.VISIBLE);
        tv_leave_submit.setVisibility(View.VISIBLE);
    }

    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    @Event(value = R.id.lin_leave_student, type = View.OnClickListener.class)
    private void onClickStudent(View view) {
        // Request code 0 ties the picker's answer to the requestCode check in onActivityResult;
        // ClassesId and ClassesName are passed on from the launch extras.
        StudentSortListUI.Companion.goUI(LeaveTeacherAddActivity.this, mBundle.getString("ClassesId"), mBundle.getString("ClassesName"), true, 0);
    }

    @Event(value = R.id.tv_leave_type_1, type = View.OnClickListener.class)
    private void onClickType1(View view) {
        BtnLeaveType(0);
    }

    @Event(value = R.id.tv_leave_type_2, type = View.OnClickListener.class)
    private void onClickType2(View view) {
        BtnLeaveType(1);
    }

    /**
     * Resets both buttons to gray first so that only the chosen one shows green. Id 0 stores
     * personal leave and id 1 stores sick leave. Any other id leaves both gray and keeps the
     * previous mLeaveType.
     */
    private void BtnLeaveType(int id) {
        tv_leave_type_1.setBackgroundColor(ContextCompat.getColor(LeaveTeacherAddActivity.this, R.color.front_gray));
        tv_leave_type_2.setBackgroundColor(ContextCompat.getColor(LeaveTeacherAddActivity.this, R.color.front_gray));
        switch (id) {
            case 0:
                tv_leave_type_1.setBackgroundColor(ContextCompat.getColor(LeaveTeacherAddActivity.this, R.color.bg_green));
                mLeaveType = "事假";
                break;
            case 1:
                tv_leave_type_2.setBackgroundColor(ContextCompat.getColor(LeaveTeacherAddActivity.this, R.color.bg_green));
                mLeaveType = "病假";
                break;
        }
    }

    @Event(value = R.id.lin_leave_start_time, type = View.OnClickListener.class)
    private void onClickTime(View view) {
        ShowLeaveStartTimePickerView();
    }

    @Event(value = R.id.lin_leave_end_time, type = View.OnClickListener.class)
    private void onClickDay(View view) {
        ShowLeaveEndTimePickerView();
    }

    @Event(value = R.id.tv_leave_submit, type = View.OnClickListener.class)
    private void onClickSubmit(View view) {
        // Nothing is posted unless every field passes validation.
        if (CheckLeave()) {
            PostLeave();
        }
    }

    /* 验证请假信息 */
    private boolean CheckLeave() {
        // Checks run in form order and stop at the first missing field with a toast, so the user
        // is told about one field at a time.
        if (mStudentIdArray.equals("")) {
            Toast.makeText(LeaveTeacherAddActivity.this, "请选择请假学生", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mLeaveType.equals("")) {
            Toast.makeText(LeaveTeacherAddActivity.this, "请选择请假类型", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mLeaveType.equals("")) {
            Toast.makeText(LeaveTeacherAddActivity.this, "请选择请假类型", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mLeaveStartTime.equals("")) {
            Toast.makeText(LeaveTeacherAddActivity.this, "请选择请假开始时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mLeaveEndTime.equals("")) {
            Toast.makeText(LeaveTeacherAddActivity.this, "请选择请假结束时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        // The reason is read live from the edit text rather than cached, so it must be non-empty
        // at the moment of submission.
        if (edit_leave_remark.getText().toString().equals("")) {
            Toast.makeText(LeaveTeacherAddActivity.this, "请填写请假理由", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /* 选择请假开始时间 */
    private void ShowLeaveStartTimePickerView() {
        // Each confirmation formats the date with a fresh SimpleDateFormat. Seconds are a literal
        // 00, so 8:30 picked on any day becomes "yyyy-MM-dd 08:30:00", and setType hides the
        // seconds column to match.
        TimePickerView pv = new TimePickerBuilder(LeaveTeacherAddActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                mLeaveStartTime = sdf.format(date);
                tv_leave_start_time.setText(mLeaveStartTime);
            }
        }).setType(new boolean[]{true, true, true, true, true, false})//分别对应年月日时分秒
                .setTitleText("请假开始时间")//标题文字
                .setDividerColor(ContextCompat.getColor(LeaveTeacherAddActivity.this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(LeaveTeacherAddActivity.this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        // A new picker is built on every tap, so it always opens without the previous selection.
        pv.show();
    }

    /* 选择请假结束时间 */
    private void ShowLeaveEndTimePickerView() {
        // Works the same way as the start picker but writes mLeaveEndTime and its label.
        TimePickerView pv = new TimePickerBuilder(LeaveTeacherAddActivity.this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                mLeaveEndTime = sdf.format(date);
                tv_leave_end_time.setText(mLeaveEndTime);
            }
        }).setType(new boolean[]{true, true, true, true, true, false})//分别对应年月日时分秒
                .setTitleText("请假结束时间")//标题文字
                .setDividerColor(ContextCompat.getColor(LeaveTeacherAddActivity.this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(LeaveTeacherAddActivity.this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        pv.show();
    }

    /* 请假信息，提交 */
    private void PostLeave() {
        // Touch-outside dismissal is turned off while the request runs; onFinish dismisses the
        // dialog afterward.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> mData = new HashMap<>();
        // service names the server method, and the remaining keys carry the form fields. class_id
        // is taken again from the launch extras.
        mData.put("service", "Teacher_ClassLeave.AddStudentLeave");
        mData.put("student_id", mStudentIdArray);
        mData.put("class_id", mBundle.getString("ClassesId"));
        // The start time is sent under the key select_date.
        mData.put("select_date", mLeaveStartTime);
        mData.put("end_date", mLeaveEndTime);
        mData.put("leave_type", mLeaveType);
        mData.put("leave_reason", edit_leave_remark.getText().toString());
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, mData, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object result) {
                try {
                    // Only the msg field is read. Any reply that parses as JSON with msg shows
                    // that message, sets RESULT_OK so the list screen refreshes, and closes this
                    // form. A reply that fails to parse only logs, and the form stays open.
                    JSONObject jsonObject = new JSONObject(result.toString());
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                // The error text is shown and the form keeps its values so the user can submit
                // again.
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reacts only to the student picker launched with request code 0, and only when it
        // returned RESULT_OK.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ArrayList<String> mStudentId = new ArrayList<>();
            ArrayList<String> mStudentName = new ArrayList<>();
            // Ids and names are two parallel lists, and names are read at the ids' positions, so
            // the picker must return lists of equal length.
            mStudentId.addAll(data.getStringArrayListExtra("StudentIdList"));
            mStudentName.addAll(data.getStringArrayListExtra("StudentNameList"));
            StringBuffer StudentIdString = new StringBuffer();
            StringBuffer StudentNameString = new StringBuffer();
            // Each entry gets a trailing comma. For ids [3, 7] the loop builds "3,7,", and the
            // step below trims it to "3,7".
            for (int i = 0; i < mStudentId.size(); i++) {
                StudentIdString.append(mStudentId.get(i) + ",");
                StudentNameString.append(mStudentName.get(i) + ",");
            }
            // Trimming only when something was selected avoids deleting from an empty buffer. An
            // empty selection leaves mStudentIdArray empty, which CheckLeave rejects.
            if (mStudentId.size() > 0) {
                StudentIdString.deleteCharAt(StudentIdString.length() - 1);
                StudentNameString.deleteCharAt(StudentNameString.length() - 1);
            }
            mStudentIdArray = StudentIdString.toString();
            tv_leave_student.setText(StudentNameString.toString());
        }
    }
}
