/*
 * Drives a leave-request form: the user picks a student, a leave type, a reason and start and end
 * times, then posts the request to a server and returns RESULT_OK to the caller. A non-empty
 * "HolidayId" extra means an existing request is edited, so its details are fetched first to fill
 * the form, and its approval log is shown in a horizontal list. Whether a teacher id is stored in
 * shared preferences chooses the parent or teacher server URL and service names, for both the
 * fetch and the submit. A chosen student comes back from ClassesActivity through onActivityResult
 * as parallel id and name lists, which are joined with commas.
 */
package com.renrinex.parent.holiday;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.renrinex.parent.check.ClassesActivity;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.holiday.bean.HolidayDetailsRecordBean;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.view.divider.SpacesItemDecoration;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_holiday_update)
public class HolidayUpdateActivity extends BaseActivity {
    //标题
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;
    //提交按钮
    @ViewInject(R.id.tv_bar_right)
    private AppCompatTextView tv_bar_right;
    //请假学生
    @ViewInject(R.id.tv_leave_student)
    private AppCompatTextView tv_leave_student;
    /**
     * Shown when the student can still be chosen; SetStudentName decides its visibility.
     */
    @ViewInject(R.id.img_leave_student_arrow)
    private AppCompatImageView img_leave_student_arrow;
    //请假类型
    @ViewInject(R.id.tv_leave_type_1)
    private AppCompatTextView tv_leave_type_1;
    /**
     * The backgrounds of both type views are switched together by BtnLeaveType, so only one looks
     * checked at a time.
     */
    @ViewInject(R.id.tv_leave_type_2)
    private AppCompatTextView tv_leave_type_2;
    //请假事由
    @ViewInject(R.id.edit_leave_remark)
    private AppCompatEditText edit_leave_remark;
    //请假开始时间
    @ViewInject(R.id.tv_leave_start_time)
    private AppCompatTextView tv_leave_start_time;
    //请假结束时间
    @ViewInject(R.id.tv_leave_end_time)
    private AppCompatTextView tv_leave_end_time;
    //请假处理记录
    @ViewInject(R.id.lin_holiday_record)
    private LinearLayout lin_holiday_record;
    @ViewInject(R.id.ryr_holiday_record)
    private RecyclerView ryr_holiday_record;

    /**
     * Built over the very list held in mRecordList, so the activity changes that list and then
     * calls notifyDataSetChanged to redraw.
     */
    private HolidayUpdateRecordAdapter mRecordAdapter;
    /**
     * Comma-joined ids of the students chosen in ClassesActivity, for example "7,9", sent as
     * student_id; it stays empty unless a selection returns.
     */
    private String mStudentIdArray = "";
    /**
     * Holds "事假" or "病假" and is set only by BtnLeaveType; empty means no type is chosen yet, which
     * CheckLeave rejects.
     */
    private String mLeaveType = "";
    /**
     * Rebuilt in place by GetHolidayDetails and never replaced, because the adapter keeps a
     * reference to this instance.
     */
    private ArrayList<HolidayDetailsRecordBean> mRecordList = new ArrayList<>();

    /**
     * The source of "_Student_Id" and "_Teacher_Id", which pick the student and the parent or
     * teacher endpoints.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
    /**
     * Loaded in ShowView; empty selects the parent URL and services, and any other value selects
     * the teacher ones.
     */
    private String mTeacherId = "";

    /**
     * Empty holidayId opens a blank form for a new request; request code 0 lets the caller check
     * for RESULT_OK after a successful submit.
     */
    public static void goUI(Activity activity, String holidayId) {
        Intent intent = new Intent(activity, HolidayUpdateActivity.class);
        intent.putExtra("HolidayId", holidayId);
        activity.startActivityForResult(intent, 0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // ShowView must run before GetHolidayDetails, because it loads mTeacherId, which picks the
        // endpoint, and attaches the adapter that the fetched log fills.
        ShowView();
        SetStudentName();

        // INVISIBLE rather than GONE, so for a new request the record area keeps its space but
        // shows nothing.
        if (!getIntent().getStringExtra("HolidayId").equals(""))
        {
            GetHolidayDetails();
            lin_holiday_record.setVisibility(View.VISIBLE);
        }
        else
            lin_holiday_record.setVisibility(View.INVISIBLE);

    }

    /**
     * The arrow is visible when no student id is stored or the local database holds more than one
     * Student row, and hidden otherwise. The stored student's name is then shown if a matching row
     * exists.
     */
    private void SetStudentName(){
        DbManager db = x.getDb(new BaseApplication().mDaoConfig);
        try {
            if (mSharedPreferences.getString("_Student_Id", "").equals(""))
                img_leave_student_arrow.setVisibility(View.VISIBLE);
            else
                if (db.selector(Student.class).count()>1)
                img_leave_student_arrow.setVisibility(View.VISIBLE);
            else
                img_leave_student_arrow.setVisibility(View.INVISIBLE);


            Student student = db.selector(Student.class).where("Student_Id", "=", mSharedPreferences.getString("_Student_Id", "")).findFirst();
            // With no matching row the name text is left unchanged, so CheckLeave still requires a
            // student to be chosen.
            if(student==null)
                return;
            tv_leave_student.setText(student.getStudent_Name());
        } catch (DbException e) {
            // A database error only logs the trace, and the form stays usable without a preset
            // student.
            e.printStackTrace();
        }
    }

    /**
     * 展示界面
     */
    private void ShowView() {
        mTeacherId = mSharedPreferences.getString("_Teacher_Id", "");
        tv_bar_title.setText("写假条");
        tv_bar_right.setText("提交请假");

        //记录
        LinearLayoutManager ryr_holiday_record_manager = new LinearLayoutManager(this);
        // Log entries are laid out side by side, with line rows between content rows.
        ryr_holiday_record_manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        ryr_holiday_record.setLayoutManager(ryr_holiday_record_manager);
        ryr_holiday_record.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        mRecordAdapter = new HolidayUpdateRecordAdapter(mRecordList);
        ryr_holiday_record.setAdapter(mRecordAdapter);
        // Stops the list from taking part in nested scrolling with an enclosing scrolling view.
        ryr_holiday_record.setNestedScrollingEnabled(false);
    }


    //返回
    @Event(value = {R.id.btn_bar_back}, type = View.OnClickListener.class)
    private void onClickBack(View btn_bar_back) {
        onBackPressed();
    }

    //选择学生
    @Event(type = View.OnClickListener.class, value = {R.id.tv_leave_student})
    private void onClickStudent(View tv_leave_student){
        // The class picker opens only when both hold: the request is new and no student id is
        // stored. Its result comes back in onActivityResult under request code 0.
        if (getIntent().getStringExtra("HolidayId").equals(""))
            if (mSharedPreferences.getString("_Student_Id", "").equals(""))
        {
            Bundle bundle = new Bundle();
            bundle.putInt("ClassType", 3);
            bundle.putString("ClickConfig", "leave");
            bundle.putString("ClickName", "选择班级");
            startActivityForResult(new Intent(this, ClassesActivity.class).putExtras(bundle), 0);
        }

    }
    //事假
    @Event(type = View.OnClickListener.class, value = {R.id.tv_leave_type_1})
    private void onClickType1(View tv_leave_type_1){
        BtnLeaveType(0);
    }
    //病假
    @Event(type = View.OnClickListener.class, value = {R.id.tv_leave_type_2})
    private void onClickType2(View tv_leave_type_2){
        BtnLeaveType(1);
    }

    /**
     * Both views are reset to unchecked first, then the chosen one is marked; any value other than
     * 0 or 1 leaves both unchecked and mLeaveType unchanged.
     */
    private void BtnLeaveType(int i) {
        tv_leave_type_1.setBackgroundResource(R.drawable.shape_holiday_type_unchecked);
        tv_leave_type_2.setBackgroundResource(R.drawable.shape_holiday_type_unchecked);

        switch (i) {
            case 0:
                tv_leave_type_1.setBackgroundResource(R.drawable.shape_holiday_type_checked);
                mLeaveType = "事假";
                break;
            case 1:
                tv_leave_type_2.setBackgroundResource(R.drawable.shape_holiday_type_checked);
                mLeaveType = "病假";
                break;
        }
    }

    //切换时间
    @Event(type = View.OnClickListener.class, value = {R.id.tv_leave_start_time})
    private void onClickTime(View tv_leave_start_time) {
        ShowLeaveStartTimePickerView();
    }

    @Event(type = View.OnClickListener.class, value = {R.id.tv_leave_end_time})
    private void onClickDay(View tv_leave_end_time) {
        ShowLeaveEndTimePickerView();
    }

    /**
     * The picker shows year through minute with the seconds column off, and the pattern fixes
     * seconds at 00, so a pick of 08:30 appears as "... 08:30:00".
     */
    private void ShowLeaveStartTimePickerView() {//时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                tv_leave_start_time.setText(sdf.format(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText("请假开始时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        pvTime.show();
    }

    /**
     * Same picker setup as the start time, but it writes to the end time view.
     */
    private void ShowLeaveEndTimePickerView() {//时间选择器
        TimePickerView pvTime = new TimePickerBuilder(this, new OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:00");
                tv_leave_end_time.setText(sdf.format(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setTitleText("请假结束时间")
                .setDividerColor(ContextCompat.getColor(this, R.color.line_divider))
                .setTextColorCenter(ContextCompat.getColor(this, R.color.front_black))
                .setContentTextSize(20)
                .build();
        pvTime.show();
    }

    //提交
    @Event(value = {R.id.tv_bar_right}, type = View.OnClickListener.class)
    private void onClickSubmit(View tv_bar_right) {
        // The request is sent only after every CheckLeave test passes, so the server never
        // receives an empty type or time.
        if (CheckLeave())
            PostLeave();
    }

    /**
     * The parent path always uses PrentsAddLeave with the stored student number. The teacher path
     * uses UpdateStudentLeave when a HolidayId exists and AddStudentLeave otherwise. record_id is
     * sent on both paths and is an empty string for a new request. The dialog shown here is
     * dismissed in onFinish, whichever way the call ends.
     */
    private void PostLeave() {
        dialog.show();
        String url = "";
        HashMap<String, String> params = new HashMap<>();
        if (mTeacherId.equals("")){
            url = BaseApplication.Parent_App_Url;
            params.put("service", "Teacher_ClassLeaveNew.PrentsAddLeave");
            params.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        else{
            url = BaseApplication.Teacher_App_Url;
            if (!getIntent().getStringExtra("HolidayId").equals(""))
                params.put("service", "Teacher_ClassLeaveNew.UpdateStudentLeave");
            else
                params.put("service", "Teacher_ClassLeaveNew.AddStudentLeave");
        }

        params.put("record_id", getIntent().getStringExtra("HolidayId"));
        params.put("student_id", mStudentIdArray);
        params.put("begin_time", tv_leave_start_time.getText().toString());
        params.put("end_time", tv_leave_end_time.getText().toString());
        params.put("leave_type", mLeaveType);
        params.put("leave_reason", edit_leave_remark.getText().toString());

        NetUtils.post(this, url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object user) {
                try {
                    // On success the server message is toasted and the activity closes with
                    // RESULT_OK; if parsing fails only the trace is logged and the form stays
                    // open.
                    JSONObject responseJson = new JSONObject(user.toString());
                    Toast.makeText(x.app(), responseJson.getString("msg"), Toast.LENGTH_SHORT).show();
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

    /**
     * The tests run in order and stop at the first failure, toasting its message. The student test
     * reads the displayed name, which may come from local storage, the fetched details or a
     * selection.
     */
    private boolean CheckLeave() {
        if (tv_leave_student.getText().toString().equals("")) {
            Toast.makeText(this, "请选择请假学生", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mLeaveType.equals("")) {
            Toast.makeText(this, "请选择请假类型", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mLeaveType.equals("")) {
            Toast.makeText(this, "请选择请假类型", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (tv_leave_start_time.getText().toString().equals("")) {
            Toast.makeText(this, "请选择请假开始时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (tv_leave_end_time.getText().toString().equals("")) {
            Toast.makeText(this, "请选择请假结束时间", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Loads the stored request named by HolidayId, filling the form and rebuilding the approval
     * log. The parent path also sends the stored student number.
     */
    private void GetHolidayDetails() {
        String url = "";
        HashMap<String, String> params = new HashMap<>();
        if (mTeacherId.equals("")){
            url = BaseApplication.Parent_App_Url;
            params.put("service", "Teacher_ClassLeaveNew.GetPrentsApprovalInfo");
            params.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        }
        else{
            url = BaseApplication.Teacher_App_Url;
            params.put("service", "Teacher_ClassLeaveNew.GetLeaveApprovalInfo");
        }
        params.put("record_id", getIntent().getStringExtra("HolidayId"));

        NetUtils.post(this, url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object user) {
                try {
                    JSONObject responseJson = new JSONObject(user.toString());
                    JSONObject infoJsonObject = responseJson.getJSONObject("info");
                    JSONObject leave_infoJsonObject = infoJsonObject.getJSONObject("leave_info");

                    // Any missing key throws JSONException and stops here, so fields not yet
                    // reached keep their earlier values.
                    tv_leave_student.setText(leave_infoJsonObject.getString("student_name"));
                    // Any leave type other than "事假" selects the second type.
                    if (leave_infoJsonObject.getString("leave_type").equals("事假"))
                        BtnLeaveType(0);
                    else
                        BtnLeaveType(1);
                    edit_leave_remark.setText(leave_infoJsonObject.getString("leave_reason"));
                    tv_leave_start_time.setText(leave_infoJsonObject.getString("begin_time"));
                    tv_leave_end_time.setText(leave_infoJsonObject.getString("end_time"));

                    // Clearing first keeps a repeated fetch from appending a second copy of the
                    // log.
                    mRecordList.clear();
                    JSONArray approval_logJsonArray = leave_infoJsonObject.getJSONArray("approval_log");
                    for (int i = 0; i < approval_logJsonArray.length(); i++){
                        JSONObject itemJsonObject = approval_logJsonArray.getJSONObject(i);
                        HolidayDetailsRecordBean itemBean = new HolidayDetailsRecordBean();
                        itemBean.setRecordType(0);
                        itemBean.setTeacherLogo(itemJsonObject.getString("avatar"));
                        itemBean.setTeacherName(itemJsonObject.getString("user_name"));
                        itemBean.setRecordContent(itemJsonObject.getString("handle_name"));
                        itemBean.setRecordColor(itemJsonObject.getString("allow_colour"));
                        itemBean.setRecordDate(itemJsonObject.getString("create_time"));
                        mRecordList.add(itemBean);

                        // A line row goes between content rows but not after the last one: three
                        // entries give content, line, content, line, content.
                        if (i != approval_logJsonArray.length() - 1){
                            HolidayDetailsRecordBean lineBean = new HolidayDetailsRecordBean();
                            lineBean.setRecordType(1);
                            mRecordList.add(lineBean);
                        }
                    }

                    // An allow value of 1 adds a line and an approved row, so two approved entries
                    // give five rows: content, line, content, line, ok.
                    if (leave_infoJsonObject.getInt("allow") == 1){
                        HolidayDetailsRecordBean lineBean = new HolidayDetailsRecordBean();
                        lineBean.setRecordType(1);
                        mRecordList.add(lineBean);
                        HolidayDetailsRecordBean okBean = new HolidayDetailsRecordBean();
                        okBean.setRecordType(2);
                        mRecordList.add(okBean);
                    }

                    mRecordAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String error) {
                Toast.makeText(x.app(), error, Toast.LENGTH_SHORT).show();
            }

            // Nothing to dismiss, because no dialog is shown for this fetch.
            @Override
            public void onFinish() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 matches the ClassesActivity launch. Ids and names are each joined with
        // commas, and the trailing comma is dropped only when the list is non-empty: ids ["7","9"]
        // give "7,9", and an empty list gives "". Names are read at the same indices as ids, so
        // the name list must be at least as long.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            ArrayList<String> mStudentIdList = new ArrayList<>();
            ArrayList<String> mStudentNameList = new ArrayList<>();
            mStudentIdList.addAll(data.getStringArrayListExtra("StudentIdList"));
            mStudentNameList.addAll(data.getStringArrayListExtra("StudentNameList"));
            StringBuffer mStudentIdBuffer = new StringBuffer();
            StringBuffer mStudentNameBuffer = new StringBuffer();
            for (int i = 0; i < mStudentIdList.size(); i++) {
                mStudentIdBuffer.append(mStudentIdList.get(i) + ",");
                mStudentNameBuffer.append(mStudentNameList.get(i) + ",");
            }
            if (mStudentIdList.size() > 0) {
                mStudentIdBuffer.deleteCharAt(mStudentIdBuffer.length() - 1);
                mStudentNameBuffer.deleteCharAt(mStudentNameBuffer.length() - 1);
            }
            mStudentIdArray = mStudentIdBuffer.toString();
            tv_leave_student.setText(mStudentNameBuffer.toString());
        }
    }
}
