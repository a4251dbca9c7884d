/*
 * Shows one leave request for the current student and lets the parent create, edit or just view
 * it. onCreate runs ShowView, which reads the intent extras, fills the warning row and loads the
 * student's name from the local database, and then GetLeaveDetails, which either leaves an empty
 * form for a new request or fetches the record and fills the controls. The fields mLeaveType,
 * mLeaveStartTime, mLeaveEndTime and mLeaveStatus are shared by the server response, the type
 * buttons and the time pickers. PostLeave sends them back together with the reason typed in the
 * edit box. A status of 1 makes every editing click handler return early.
 */
package com.renrinex.parent.leave;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.base.ServiceUrl;
import com.renrinex.parent.db.Student;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.common.Callback;
import org.xutils.ex.DbException;
import org.xutils.http.RequestParams;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_leave_details)
public class LeaveDetailsActivity extends BaseActivity {

    /**
     * Tag for the logged server responses and JSON parse errors in both request callbacks.
     */
    private String TAG = LeaveDetailsActivity.class.getName();

    // 标题栏文字
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    // 预警信息
    @ViewInject(R.id.lin_leave_waring)
    private LinearLayout lin_leave_waring;
    /**
     * Filled and shown only when the LeaveWaring extra is non-null and non-empty; otherwise its
     * row is hidden.
     */
    @ViewInject(R.id.tv_leave_waring)
    private AppCompatTextView tv_leave_waring;

    // 学生姓名
    @ViewInject(R.id.tv_leave_student)
    private AppCompatTextView tv_leave_student;

    // 请假类型
    @ViewInject(R.id.tv_leave_type_1)
    private AppCompatTextView tv_leave_type_1;
    /**
     * Button index 1 in BtnLeaveType, meaning "病假"; tv_leave_type_1 is index 0, meaning "事假".
     */
    @ViewInject(R.id.tv_leave_type_2)
    private AppCompatTextView tv_leave_type_2;

    // 开始时间
    @ViewInject(R.id.tv_leave_start_time)
    private AppCompatTextView tv_leave_start_time;
    /**
     * Filled with the strings "1" to "30" in ShowView.
     */
    private ArrayList<String> mOptionDay = new ArrayList<>();

    // 结束时间
    @ViewInject(R.id.tv_leave_end_time)
    private AppCompatTextView tv_leave_end_time;

    // 备注
    @ViewInject(R.id.edit_leave_remark)
    private AppCompatEditText edit_leave_remark;

    // 回复
    @ViewInject(R.id.lin_leave_reply)
    private LinearLayout lin_leave_reply;
    /**
     * Its row is shown only when the server returns a non-empty allow_remarks.
     */
    @ViewInject(R.id.tv_leave_reply)
    private AppCompatTextView tv_leave_reply;

    // 请求状态
    @ViewInject(R.id.tv_leave_submit)
    private AppCompatTextView tv_leave_submit;
    /**
     * Shows the approved icon for status 1 and the rejected icon for status 2, and is hidden for
     * status 0.
     */
    @ViewInject(R.id.img_leave_status)
    private AppCompatImageView img_leave_status;

    // leave status
    private int mLeaveStatus = -1;
    /**
     * An empty id means a new request: GetLeaveDetails skips the fetch and PostLeave sends no
     * record_id. mLeaveStatus stays at -1 in that case, which is not 1, so the form stays
     * editable.
     */
    private String mLeaveId = "";
    /**
     * Holds the exact labels "事假" or "病假", which SetView compares against and PostLeave sends as
     * leave_type; empty until a type is chosen or loaded.
     */
    private String mLeaveType = "";
    /**
     * Text as returned by the server or as formatted by the start picker ("yyyy-MM-dd HH:mm:00");
     * CheckLeave rejects an empty value.
     */
    private String mLeaveStartTime = "";
    private String mLeaveEndTime = "";
    /**
     * Only used to fill the edit box on load; PostLeave and CheckLeave read the box itself, so
     * edits after loading are what gets sent.
     */
    private String mLeaveRemark = "";
    private String mLeaveReply = "";
    private String mLeaveWaring = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShowView must run first, because it sets mLeaveId, which GetLeaveDetails tests.
        ShowView();
        GetLeaveDetails();
    }

    // 获取请假详情
    private void GetLeaveDetails() {
        // New request: no network call, just the submit button labelled "提交请假", with all fields
        // left blank.
        if (mLeaveId.equals("")) {
            tv_leave_submit.setVisibility(View.VISIBLE);
            tv_leave_submit.setText("提交请假");
            return;
        }

        // Outside taps cannot dismiss the loading dialog; onFinished dismisses it after success,
        // error or cancel alike.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(this);
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
        params.addQueryStringParameter("service", "Parents_Leave.GetLeaveApprovalInfo");
        // The same preferences key is used by SetStudentName and PostLeave; an empty string is
        // sent if it is absent.
        params.addQueryStringParameter("student_number", sp.getString("_Student_Id", ""));
        params.addQueryStringParameter("record_id", mLeaveId);
        // The signature is built from the parameters present at this point, so it must stay the
        // last parameter added.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, response.toString());
                AnalysisData(response);
            }
            // 解析响应数据
            private void AnalysisData(JSONObject response) {
                try {
                    // Two levels of status: ret must be 200, then data.code must be 0. Otherwise
                    // the msg from the failing level is toasted. A missing key throws
                    // JSONException, which is only logged, and the form is left as it was.
                    if (response.getInt("ret") == 200) {
                        JSONObject data = response.getJSONObject("data");
                        if (data.getInt("code") == 0) {
                            JSONObject info = data.getJSONObject("info").getJSONObject("leave_info");
                            // allow drives the switch in SetView: 0 editable, 1 approved and
                            // locked, 2 rejected but editable. Any other value leaves the controls
                            // as they are.
                            mLeaveStatus = info.getInt("allow");
                            mLeaveType = info.getString("leave_type");
                            mLeaveStartTime = info.getString("begin_time");
                            mLeaveEndTime = info.getString("end_time");
                            mLeaveRemark = info.getString("leave_reason");
                            mLeaveReply = info.getString("allow_remarks");
                            SetView();
                        } else {
                            Toast.makeText(LeaveDetailsActivity.this, data.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LeaveDetailsActivity.this, response.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
            // 设置显示控件
            private void SetView() {
                // Only the matching button is turned green. For example, leave_type "病假" colours
                // tv_leave_type_2, and any other text colours neither.
                if (mLeaveType.equals("事假")) {
                    tv_leave_type_1.setBackgroundColor(ContextCompat.getColor(LeaveDetailsActivity.this,
                            R.color.bg_green));
                } else if (mLeaveType.equals("病假")) {
                    tv_leave_type_2.setBackgroundColor(ContextCompat.getColor(LeaveDetailsActivity.this,
                            R.color.bg_green));
                }
                tv_leave_start_time.setText(mLeaveStartTime);
                tv_leave_end_time.setText(mLeaveEndTime);
                edit_leave_remark.setText(mLeaveRemark);
                lin_leave_reply.setVisibility(mLeaveReply.equals("") ? View.GONE : View.VISIBLE);
                tv_leave_reply.setText(mLeaveReply);
                // Picks the submit label and the status icon. Only case 1 disables the remark box
                // and hides the submit button.
                switch (mLeaveStatus) {
                    case 0:
                        edit_leave_remark.setEnabled(true);
                        tv_leave_submit.setText("提交请假");
                        tv_leave_submit.setVisibility(View.VISIBLE);
                        img_leave_status.setVisibility(View.GONE);
                        break;
                    case 1:
                        edit_leave_remark.setEnabled(false);
                        tv_leave_submit.setText("");
                        tv_leave_submit.setVisibility(View.GONE);
                        img_leave_status.setImageResource(R.mipmap.icon_leave_yes);
                        img_leave_status.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        edit_leave_remark.setEnabled(true);
                        tv_leave_submit.setText("修改请假");
                        tv_leave_submit.setVisibility(View.VISIBLE);
                        img_leave_status.setImageResource(R.mipmap.icon_leave_no);
                        img_leave_status.setVisibility(View.VISIBLE);
                        break;
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // Load failures are only printed, with no toast, so the user sees the unchanged
                // form once the dialog closes.
                ex.printStackTrace();
            }
            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }
            @Override
            public void onFinished() {
                dialog.dismiss();
            }
        });
    }

    // 显示各种控件并初始化控件
    private void ShowView() {
        // Expects the launching intent to carry extras, with LeaveId empty for a new request.
        Bundle extras = getIntent().getExtras();
        mLeaveId = extras.getString("LeaveId");
        mLeaveWaring = extras.getString("LeaveWaring");
        tv_bar_title.setText("请假条");

        if (mLeaveWaring != null && !mLeaveWaring.equals("")) {
            lin_leave_waring.setVisibility(View.VISIBLE);
            tv_leave_waring.setText(mLeaveWaring);
        } else {
            lin_leave_waring.setVisibility(View.GONE);
        }

        // Produces the list "1" to "30": i runs from 0 to 29 and each entry is i + 1.
        int size = 30;
        for (int i = 0; i < size; i++) {
            mOptionDay.add(String.valueOf(i + 1));
        }

        SetStudentName();
    }

    // 显示当前学生的姓名
    private void SetStudentName() {
        SharedPreferences sp = BaseSharedPreferences
                .getSharedPreferences(this);
        // Looks up the first Student row whose Student_Id matches the stored id. If there is no
        // row, the name text stays untouched, and database errors are only printed.
        DbManager db = x.getDb(new BaseApplication().mDaoConfig);
        Student student;
        try {
            student = db.selector(Student.class)
                    .where("Student_Id", "=", sp.getString("_Student_Id", ""))
                    .findFirst();
            if (student == null) {
                return;
            }

            tv_leave_student.setText(student.getStudent_Name());

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 监听事件点击
    // 返回键
    @Event(value = { R.id.ima_bar_back }, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        // The back arrow behaves like the system back key.
        onBackPressed();
    }

    // 请假类型1
    @Event(value = { R.id.tv_leave_type_1 }, type = View.OnClickListener.class)
    private void onClickType1(View view) {
        BtnLeaveType(0);
    }

    // 请假类型2
    @Event(value = { R.id.tv_leave_type_2 }, type = View.OnClickListener.class)
    private void onClickType2(View view) {
        BtnLeaveType(1);
    }
    // 请假类型更改
    private void BtnLeaveType(int i) {
        // An approved request (status 1) ignores taps. Otherwise both buttons are reset to
        // front_gray before the chosen one turns green, so at most one is highlighted. An index
        // other than 0 or 1 leaves both gray and mLeaveType unchanged.
        if (mLeaveStatus == 1) {
            return;
        }
        tv_leave_type_1.setBackgroundColor(ContextCompat.getColor(this, R.color.front_gray));
        tv_leave_type_2.setBackgroundColor(ContextCompat.getColor(this, R.color.front_gray));
        switch (i) {
            case 0:
                tv_leave_type_1.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_green));
                mLeaveType = "事假";
                break;
            case 1:
                tv_leave_type_2.setBackgroundColor(ContextCompat.getColor(this, R.color.bg_green));
                mLeaveType = "病假";
                break;
            default:
                break;
        }
    }

    // 请假开始时间
    @Event(value = { R.id.lin_leave_time }, type = View.OnClickListener.class)
    private void onClickTime(View view) {
        // The same lock as the type buttons: no picker opens for an approved request.
        if (mLeaveStatus == 1) {
            return;
        }
        ShowLeaveStartTimePickerView();
    }

    // 请假结束时间
    @Event(value = { R.id.lin_leave_day }, type = View.OnClickListener.class)
    private void onClickDay(View view) {
        // Opens the end-time picker unless the request is approved.
        if (mLeaveStatus == 1) {
            return;
        }
        ShowLeaveEndTimePickerView();
    }

    // 提交请假
    @Event(value = { R.id.tv_leave_submit }, type = View.OnClickListener.class)
    private void onClickSubmit(View view) {
        // Submitting is blocked for approved requests, which SetView also hides the button for.
        if (mLeaveStatus == 1) {
            return;
        }
        // The request is sent only after every required input passes CheckLeave.
        if (CheckLeave()) {
            PostLeave();
        }
    }

    // 验证提交
    private boolean CheckLeave() {
        // Checks in order type, start, end and reason. The first empty one shows its toast and
        // returns false, so only one message appears per tap.
        if (mLeaveType.equals("")) {
            Toast.makeText(this, "请选择请假类型", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mLeaveStartTime.equals("")) {
            Toast.makeText(this, "请选择请假开始时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mLeaveEndTime.equals("")) {
            Toast.makeText(this, "请选择请假结束时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Reads the edit box directly, so text loaded from the server counts as filled.
        if (edit_leave_remark.getText().toString().equals("")) {
            Toast.makeText(this, "请填写请假理由", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    // 请假开始时间
    private void ShowLeaveStartTimePickerView() {
        // Each tap builds a new picker. Its listener writes both the field used by CheckLeave and
        // PostLeave and the visible text.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // The seconds column is hidden by setType, so seconds are fixed at 00; picking
                // 08:30 gives text ending in "08:30:00".
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                mLeaveStartTime = format.format(date);
                tv_leave_start_time.setText(mLeaveStartTime);
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText("请假开始时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        // The picker opens with no initial date passed to the builder.
        pvTime.show();
    }

    // 请假结束时间
    private void ShowLeaveEndTimePickerView() {
        // Same as the start picker but writes mLeaveEndTime. No ordering against the start time is
        // applied here.
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                mLeaveEndTime = format.format(date);
                tv_leave_end_time.setText(mLeaveEndTime);
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText("请假结束时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        pvTime.show();
    }

    // 提交请假
    public void PostLeave() {
        // Uses the same dialog handling as the load: it blocks outside taps and is dismissed in
        // onFinished.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        SharedPreferences sp = BaseSharedPreferences.getSharedPreferences(this);
        RequestParams params = ServiceUrl.GetRequestParams(this, BaseApplication.Parent_App_Url);
        // One service for both cases: record_id is added only when editing an existing leave, so a
        // new request carries no id.
        params.addQueryStringParameter("service", "Parents_Leave.AddLeave");
        params.addQueryStringParameter("student_number", sp.getString("_Student_Id", ""));
        if (!mLeaveId.equals("")) {
            params.addQueryStringParameter("record_id", mLeaveId);
        }
        params.addQueryStringParameter("select_date", mLeaveStartTime);
        params.addQueryStringParameter("end_date", mLeaveEndTime);
        params.addQueryStringParameter("leave_type", mLeaveType);
        // The reason comes from the edit box at submit time, not from mLeaveRemark.
        params.addQueryStringParameter("leave_reason", edit_leave_remark.getText().toString());
        // Must stay last so the signature covers every parameter added above, including the
        // optional record_id.
        params.addQueryStringParameter("signature", ServiceUrl.SortRequestParams(params));

        x.http().post(params, new Callback.CommonCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject response) {
                Log.d(TAG, response.toString());
                AnalysisData(response);
            }
            private void AnalysisData(JSONObject response) {
                try {
                    if (response.getInt("ret") == 200) {
                        JSONObject data = response.getJSONObject("data");
                        // On success the server message is toasted and the screen closes. On any
                        // failure the form stays open with its inputs intact, so the user can
                        // retry.
                        if (data.getInt("code") == 0) {
                            Toast.makeText(LeaveDetailsActivity.this, data.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                            onBackPressed();
                        } else {
                            Toast.makeText(LeaveDetailsActivity.this, data.getString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(LeaveDetailsActivity.this, response.getString("msg"),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    Log.d(TAG, e.toString());
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ex.printStackTrace();
                // Unlike the load request, a submit failure tells the user to check the network.
                Toast.makeText(LeaveDetailsActivity.this, "提交请假失败，请检查网络",
                        Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onCancelled(CancelledException cex) {
                cex.printStackTrace();
            }
            @Override
            public void onFinished() {
                // Runs after success, error or cancel, so the dialog never stays open.
                dialog.dismiss();
            }
        });
    }
    
}
