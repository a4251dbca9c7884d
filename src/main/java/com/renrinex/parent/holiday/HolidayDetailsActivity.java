/*
 * Shows one leave request fetched from the server and, for a teacher, lets that request be
 * approved or refused. onCreate runs ShowView before GetHolidayDetails because ShowView reads the
 * stored teacher id, which then picks the parent or teacher service and attaches the adapter that
 * the response fills. The details response fills the header views and rebuilds mRecordList, the
 * list shared with HolidayDetailsRecordAdapter, as log rows with separator rows between them.
 * Approving or refusing posts the decision for the HolidayId extra. On success it returns
 * RESULT_OK and closes the screen.
 */
package com.renrinex.parent.holiday;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.holiday.bean.HolidayDetailsRecordBean;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.DialogUtil;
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

@ContentView(R.layout.activity_holiday_details)
public class HolidayDetailsActivity extends BaseActivity {

    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @ViewInject(R.id.img_student_logo)
    private SimpleDraweeView img_student_logo;

    @ViewInject(R.id.tv_student_name)
    private AppCompatTextView tv_student_name;

    @ViewInject(R.id.tv_student_allow_str)
    private AppCompatTextView tv_student_allow_str;

    @ViewInject(R.id.tv_holiday_type)
    private AppCompatTextView tv_holiday_type;

    @ViewInject(R.id.tv_holiday_time)
    private AppCompatTextView tv_holiday_time;

    @ViewInject(R.id.tv_holiday_reason)
    private AppCompatTextView tv_holiday_reason;

    @ViewInject(R.id.lin_holiday_refuse)
    private LinearLayout lin_holiday_refuse;

    @ViewInject(R.id.tv_holiday_refuse)
    private AppCompatTextView tv_holiday_refuse;

    @ViewInject(R.id.tv_holiday_submit)
    private AppCompatTextView tv_holiday_submit;

    @ViewInject(R.id.ryr_holiday_record)
    private RecyclerView ryr_holiday_record;

    @ViewInject(R.id.lin_holiday_approval)
    private LinearLayout lin_holiday_approval;

    private HolidayDetailsRecordAdapter mRecordAdapter;
    /**
     * Shared by reference with mRecordAdapter. It is cleared and refilled on each details
     * response, and the adapter is then notified.
     */
    private ArrayList<HolidayDetailsRecordBean> mRecordList = new ArrayList<>();
    /**
     * Read for the teacher id and, on the parent path, for the stored student id.
     */
    private SharedPreferences mSharedPreferences = BaseSharedPreferences.getSharedPreferences(this);
    /**
     * 功能描述：如果是空的则进去的家长端,有值时则是教师端
     */
    private String mTeacherId = "";

    /**
     * 功能描述：请假审批拒绝原因
     */
    private String mHolidayRefuseReason = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before GetHolidayDetails, since it sets mTeacherId and attaches the adapter
        // that the response fills.
        ShowView();

        GetHolidayDetails();
    }

    private void ShowView() {
        // A missing or empty stored value leaves mTeacherId empty, which GetHolidayDetails treats
        // as the parent side.
        mTeacherId = mSharedPreferences.getString("_Teacher_Id", "");

        tv_bar_title.setText("请假");

        //初始化请假消息记录列表
        ryr_holiday_record.setLayoutManager(new LinearLayoutManager(this));
        ryr_holiday_record.addItemDecoration(new SpacesItemDecoration(0, 0, ContextCompat.getColor(this, R.color.line_divider)));
        // The adapter gets mRecordList itself, so later clears and adds in GetHolidayDetails reach
        // it directly.
        mRecordAdapter = new HolidayDetailsRecordAdapter(mRecordList);
        ryr_holiday_record.setAdapter(mRecordAdapter);
        ryr_holiday_record.setNestedScrollingEnabled(false);
    }

    /**
     * 功能描述：点击返回
     */
    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        this.onBackPressed();
    }

    /**
     * 功能描述：编辑点击
     */
    @Event(value = R.id.tv_holiday_submit, type = View.OnClickListener.class)
    private void onClickSubmit(View view) {
        // Opens the edit screen for the same request id that this screen was started with.
        HolidayUpdateActivity.goUI(this, getIntent().getStringExtra("HolidayId"));
    }

    @Event(value = R.id.tv_holiday_approval_no, type = View.OnClickListener.class)
    private void onClickApprovalNo(View view) {
        // Approval is not posted here; it is posted only from the dialog's confirm button, after a
        // reason can be typed.
        ShowDialogRefuse();
    }

    private void ShowDialogRefuse() {
        // The dialog layout has buttons with the same ids as this screen's approve and refuse
        // buttons. Looking them up on the dialog's own view returns the dialog's buttons, not the
        // screen's.
        View view_dialog_refuse = LayoutInflater.from(this).inflate(R.layout.dialog_holiday_approval, null);

        final AppCompatEditText edit_holiday_approval_refuse_reason = (AppCompatEditText) view_dialog_refuse.findViewById(R.id.edit_holiday_approval_refuse_reason);
        AppCompatTextView view1 = (AppCompatTextView) view_dialog_refuse.findViewById(R.id.tv_holiday_approval_no);
        AppCompatTextView view2 = (AppCompatTextView) view_dialog_refuse.findViewById(R.id.tv_holiday_approval_yes);

        final Dialog mDialog = DialogUtil.getCenterDialog(this, view_dialog_refuse);

        //取消
        view1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        //确定
        view2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                // The reason goes into a field because PostApproval reads mHolidayRefuseReason. An
                // empty text box is still sent, as an empty allow_remarks.
                mHolidayRefuseReason = edit_holiday_approval_refuse_reason.getText().toString();

                // 2 is the refuse value, which makes PostApproval attach the reason.
                PostApproval(2);
            }
        });

        mDialog.show();
    }

    @Event(value = R.id.tv_holiday_approval_yes, type = View.OnClickListener.class)
    private void onClickApprovalYes(View view) {
        // 1 is the approve value, so no reason is sent.
        PostApproval(1);
    }

    /**
     * 功能描述：审批请假
     */
    private void PostApproval(int allow) {
        // The base class's dialog is shown before the request and closed only in onFinish. allow
        // is 1 or 2, the only values the click handlers pass.
        this.dialog.show();

        HashMap<String, String> map = new HashMap<>();

        map.put("service", "Teacher_ClassLeaveNew.LeaveApprovalPost");
        map.put("record_id", getIntent().getStringExtra("HolidayId"));
        map.put("allow", String.valueOf(allow));
        //拒绝时附带拒绝原因
        if (allow == 2) {
            map.put("allow_remarks", mHolidayRefuseReason);
        }

        // Always posts to the teacher endpoint, whatever mTeacherId holds.
        NetUtils.post(this, BaseApplication.Teacher_App_Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());

                    // A response without "msg" throws here, so the screen stays open and no result
                    // is set.
                    Toast.makeText(x.app(), jsonObject.getString("msg"), Toast.LENGTH_SHORT).show();

                    // The activity that opened this screen through goUI receives RESULT_OK with
                    // request code 0.
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String string) {
                Toast.makeText(x.app(), string, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // The progress dialog is closed here rather than in onSuccess or onError.
                dialog.dismiss();
            }
        });
    }

    /**
     * 功能描述：获取请假详情
     */
    private void GetHolidayDetails() {

        HashMap<String, String> map = new HashMap<>();

        String Url = "";
        // An empty teacher id picks the parent endpoint and adds the stored student id. A
        // non-empty id picks the teacher endpoint with only the record id.
        if (mTeacherId.equals("")) {
            Url = BaseApplication.Parent_App_Url;

            map.put("service", "Teacher_ClassLeaveNew.GetPrentsApprovalInfo");
            map.put("student_number", mSharedPreferences.getString("_Student_Id", ""));
        } else {
            Url = BaseApplication.Teacher_App_Url;

            map.put("service", "Teacher_ClassLeaveNew.GetLeaveApprovalInfo");
        }
        // Added on both paths. The id comes only from the extra set by goUI.
        map.put("record_id", getIntent().getStringExtra("HolidayId"));

        NetUtils.post(this, Url, map, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object object) {
                try {
                    JSONObject jsonObject = new JSONObject(object.toString());

                    // A missing key anywhere below throws JSONException, which stops filling at
                    // that point. Views set before it keep their new values, and later ones keep
                    // the values they already had.
                    JSONObject infoObject = jsonObject.getJSONObject("info");
                    JSONObject leaveObject = infoObject.getJSONObject("leave_info");

                    img_student_logo.setImageURI(leaveObject.getString("face_img"));
                    tv_student_name.setText(leaveObject.getString("student_name"));
                    tv_student_allow_str.setText(leaveObject.getString("allow_str"));
                    // Each known colour name maps to a fixed text colour. Any other name leaves
                    // the colour unchanged.
                    if(leaveObject.getString("allow_colour").equals("red")){
                        tv_student_allow_str.setTextColor(Color.parseColor("#ff0000"));
                    }else if(leaveObject.getString("allow_colour").equals("green")){
                        tv_student_allow_str.setTextColor(Color.parseColor("#13c28e"));
                    }else if(leaveObject.getString("allow_colour").equals("gray")){
                        tv_student_allow_str.setTextColor(Color.parseColor("#8e8e8e"));
                    }else if(leaveObject.getString("allow_colour").equals("yellow")){
                        tv_student_allow_str.setTextColor(Color.parseColor("#ffaf24"));
                    }
                    tv_holiday_type.setText(leaveObject.getString("leave_type"));
                    // For example, a begin_time of "08:00" and an end_time of "12:00" show as
                    // "08:00-12:00".
                    tv_holiday_time.setText(leaveObject.getString("begin_time") + "-" + leaveObject.getString("end_time"));
                    tv_holiday_reason.setText(leaveObject.getString("leave_reason"));
                    // The refusal block is shown only when the key exists and is not empty;
                    // otherwise it is removed from the layout.
                    if (leaveObject.has("refuse_remarks") && !leaveObject.getString("refuse_remarks").equals("")) {
                        lin_holiday_refuse.setVisibility(View.VISIBLE);
                        tv_holiday_refuse.setText(leaveObject.getString("refuse_remarks"));
                    } else {
                        lin_holiday_refuse.setVisibility(View.GONE);
                    }

                    // Cleared first so that a repeated response replaces the rows instead of
                    // adding to them.
                    mRecordList.clear();
                    JSONArray recordArray = leaveObject.getJSONArray("approval_log");
                    for (int i = 0; i < recordArray.length(); i++) {
                        JSONObject recordObject = recordArray.getJSONObject(i);

                        HolidayDetailsRecordBean recordBean = new HolidayDetailsRecordBean();
                        recordBean.setRecordType(0);
                        recordBean.setTeacherLogo(recordObject.getString("avatar"));
                        recordBean.setTeacherName(recordObject.getString("user_name"));
                        recordBean.setRecordContent(recordObject.getString("handle_name"));
                        recordBean.setRecordColor(recordObject.getString("allow_colour"));
                        recordBean.setRecordDate(recordObject.getString("create_time"));
                        mRecordList.add(recordBean);
                        //如果不是最后一条,则显示线条
                        if (!(i == recordArray.length() - 1)) {
                            HolidayDetailsRecordBean recordLineBean = new HolidayDetailsRecordBean();
                            recordLineBean.setRecordType(1);
                            mRecordList.add(recordLineBean);
                        }
                    }
                    //审批通过,显示通过标识
                    if (leaveObject.getInt("allow") == 1) {
                        HolidayDetailsRecordBean recordLineBean = new HolidayDetailsRecordBean();
                        recordLineBean.setRecordType(1);
                        mRecordList.add(recordLineBean);

                        HolidayDetailsRecordBean recordOkBean = new HolidayDetailsRecordBean();
                        recordOkBean.setRecordType(2);
                        mRecordList.add(recordOkBean);

                    }
                    mRecordAdapter.notifyDataSetChanged();


                    // Only "Y" shows the approve and refuse bar; any other value hides it.
                    if (leaveObject.getString("is_approval").equals("Y")) {
                        lin_holiday_approval.setVisibility(View.VISIBLE);
                    } else {
                        lin_holiday_approval.setVisibility(View.GONE);
                    }
                    // is_post also serves as the button label. "N" hides the button, and any other
                    // value becomes its text.
                    if (leaveObject.getString("is_post").equals("N")) {
                        tv_holiday_submit.setVisibility(View.GONE);
                    } else {
                        tv_holiday_submit.setText(leaveObject.getString("is_post"));
                        tv_holiday_submit.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String string) {
                Toast.makeText(x.app(), string, Toast.LENGTH_SHORT).show();
            }

            // No progress dialog is shown for this request, so there is nothing to close here.
            @Override
            public void onFinish() {

            }
        });
    }

    /**
     * 功能描述：跳转页面
     * 参数：activity
     */
    public static void goUI(final Activity activity, String string) {
        Intent mIntent = new Intent(activity, HolidayDetailsActivity.class);

        mIntent.putExtra("HolidayId", string);

        // Request code 0 is the code the caller sees with the RESULT_OK that PostApproval sets.
        activity.startActivityForResult(mIntent, 0);
    }
}
