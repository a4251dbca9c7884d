/*
 * Shows one leave request, fetched by its id from the teacher service. Depending on the From
 * extra, it shows either the headmaster's name and number (0) or the approval controls and status
 * (1). onCreate reads the extras in ShowView before GetLeaveInfo, because the request needs
 * mLeaveId. Approve or reject opens a confirm dialog with a remark box and posts allow 1 or 2 with
 * that remark. A response holding info sets RESULT_OK and finishes, returning to the activity that
 * called GetIntent with request code 0. The inherited dialog covers each request and is dismissed
 * in onFinish.
 */
package com.renrinex.parent.leave;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.DialogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_leave_detail)
public class LeaveDetailActivity extends BaseActivity {

    private String TAG = LeaveDetailActivity.class.getName();
    @ViewInject(R.id.tv_bar_title)
    private TextView tv_bar_title;

    @ViewInject(R.id.lin_leave_allow)
    private LinearLayout lin_leave_allow;
    @ViewInject(R.id.lin_leave_reply)
    private LinearLayout lin_leave_reply;
    @ViewInject(R.id.lin_leave_teacher)
    private LinearLayout lin_leave_teacher;

    @ViewInject(R.id.img_leave_status)
    private AppCompatImageView img_leave_status;

    @ViewInject(R.id.img_leave_student_logo)
    private SimpleDraweeView img_leave_student_logo;
    @ViewInject(R.id.tv_leave_student_name)
    private AppCompatTextView tv_leave_student_name;
    @ViewInject(R.id.tv_leave_student_class)
    private AppCompatTextView tv_leave_student_class;
    @ViewInject(R.id.tv_leave_time)
    private AppCompatTextView tv_leave_time;
    @ViewInject(R.id.tv_leave_type)
    private AppCompatTextView tv_leave_type;
    @ViewInject(R.id.tv_leave_start_time)
    private AppCompatTextView tv_leave_start_time;
    @ViewInject(R.id.tv_leave_end_time)
    private AppCompatTextView tv_leave_end_time;
    @ViewInject(R.id.tv_leave_reason)
    private AppCompatTextView tv_leave_reason;
    @ViewInject(R.id.tv_leave_teacher)
    private AppCompatTextView tv_leave_teacher;
    @ViewInject(R.id.tv_leave_reply)
    private AppCompatTextView tv_leave_reply;

    /**
     * Set from the LeaveId extra in ShowView and sent as record_id in both requests.
     */
    private String mLeaveId = "";
    /**
     * Stays -1 until GetLeaveInfo succeeds. With From 1, a value of 0 shows the approve/reject
     * bar, 1 shows the yes icon and 2 shows the no icon.
     */
    private int mAllow = -1;
    /**
     * Chooses the branch in GetLeaveInfo. 0 is also the default when the extra is absent.
     */
    private int mFrom = -1;
    /**
     * Filled only in the From 0 branch. Until then, dialing opens the dialer with a bare "tel:"
     * and no number.
     */
    private String mTeacherPhone = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ShowView must run first, since GetLeaveInfo posts mLeaveId.
        ShowView();
        GetLeaveInfo();

    }

    private void ShowView() {
        tv_bar_title.setText("请假详情");
        mLeaveId = getIntent().getStringExtra("LeaveId");
        // A missing From extra reads as 0 and leads to the headmaster view.
        mFrom = getIntent().getIntExtra("From", 0);
    }


    @Event(value = {
            R.id.img_bar_back
    }, type = View.OnClickListener.class)
    private void onClickBack(View v) {
        onBackPressed();
    }

    @Event(value = {
            R.id.tv_leave_phone
    }, type = View.OnClickListener.class)
    private void onClickPhone(View v) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        // ACTION_DIAL opens the dialer with the number filled in and leaves the call to the user.
        intent.setData(Uri.parse("tel:" + mTeacherPhone));
        startActivity(intent);
    }
    @Event(value = {
            R.id.tv_leave_agree
    }, type = View.OnClickListener.class)
    private void onClickDisAgree(View v) {
        // Bound to tv_leave_agree, this opens the dialog with allow value 1, the approve wording.
        ShowAllowDialog(1);
    }
    /**
     * Builds a centered confirm dialog. Only confirm sends the request, passing mAllowed and the
     * typed remark, which may be empty.
     */
    private void ShowAllowDialog(final int mAllowed) {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_leave_apply, null);
        TextView tv_leave_question = (TextView) dialogView.findViewById(R.id.tv_leave_question);
        // Values other than 1 and 2 keep the question text from the layout.
        switch (mAllowed) {
            case 1:
                tv_leave_question.setText("确定批准请假？");
                break;
            case 2:
                tv_leave_question.setText("确定拒绝请假？");
                break;
            default:
                break;
        }
        TextView tv_leave_cancel = (TextView) dialogView.findViewById(R.id.tv_leave_cancel);
        TextView tv_leave_confirm = (TextView) dialogView.findViewById(R.id.tv_leave_confirm);
        final EditText dialog_leaveApply_edt = (EditText) dialogView.findViewById(R.id.dialog_leaveApply_edt);
        final Dialog mDialog = DialogUtil.getCenterDialog(this, dialogView);
        tv_leave_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        tv_leave_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog closes before PostLeave shows the loading dialog.
                mDialog.dismiss();
                PostLeave(mAllowed, dialog_leaveApply_edt.getText().toString());
            }
        });
        mDialog.show();
    }

    @Event(value = {
            R.id.tv_leave_disagree
    }, type = View.OnClickListener.class)
    private void onClickDisagree(View v) {
        ShowAllowDialog(2);
    }

    private void PostLeave(int allow, String remark) {
        // Taps outside the dialog cannot dismiss it while the request runs. It closes only in
        // onFinish.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Teacher_ClassLeave.GetLeaveApprovalPost");
        params.put("record_id", mLeaveId);
        // allow is sent as text: "1" to approve, "2" to reject.
        params.put("allow", String.valueOf(allow));
        params.put("allow_remarks", remark);
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // The info object is read only to check that it exists. If it is missing, the
                    // catch below logs it and the activity stays open with no message.
                    json.getJSONObject("info");
                    setResult(RESULT_OK);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String reason) {
                // The server's reason is shown with the application context, so the toast does not
                // depend on this activity.
                Toast.makeText(x.app(), reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                // Dismisses the loading dialog after both success and error paths.
                dialog.dismiss();
            }
        });
    }

    private void GetLeaveInfo() {
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        HashMap<String, String> params = new HashMap<>();
        params.put("service", "Teacher_ClassLeave.GetLeaveApprovalInfo");
        params.put("record_id", mLeaveId);
        NetUtils.post(getParent(), BaseApplication.Teacher_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object response) {
                try {
                    JSONObject json = new JSONObject(response.toString());
                    // Every view below needs the info and leave_info keys. The first missing key
                    // stops filling, and later views keep their layout values.
                    JSONObject info = json.getJSONObject("info");
                    JSONObject leave_info = info.getJSONObject("leave_info");

                    img_leave_student_logo.setImageURI(leave_info.getString("face_img"));
                    tv_leave_student_name.setText(leave_info.getString("student_name"));
                    tv_leave_student_class.setText(leave_info.getString("class_name"));
                    tv_leave_time.setText(leave_info.getString("create_time"));
                    tv_leave_type.setText(leave_info.getString("leave_type"));
                    tv_leave_start_time.setText(leave_info.getString("begin_time"));
                    tv_leave_end_time.setText(leave_info.getString("end_time"));
                    tv_leave_reason.setText(leave_info.getString("leave_reason"));
                    // The reply section appears only for a non-empty remark. Otherwise it stays as
                    // the layout sets it.
                    if (!leave_info.getString("allow_remarks").equals("")) {
                        lin_leave_reply.setVisibility(View.VISIBLE);
                        tv_leave_reply.setText(leave_info.getString("allow_remarks"));
                    }
                    mAllow = leave_info.getInt("allow");
                    // From values other than 0 and 1 leave both the teacher line and the approval
                    // controls unchanged.
                    switch (mFrom) {
                        case 0:
                            lin_leave_teacher.setVisibility(View.VISIBLE);
                            mTeacherPhone = leave_info.getString("headmaster_mobile");
                            tv_leave_teacher.setText(leave_info.getString("headmaster_name") + "班主任  " + mTeacherPhone);

                            break;
                        case 1:
                            // Any other allow value leaves the bar and status icon as the layout
                            // sets them.
                            switch (mAllow) {
                                case 0:
                                    lin_leave_allow.setVisibility(View.VISIBLE);
                                    img_leave_status.setVisibility(View.GONE);

                                    break;
                                case 1:
                                    lin_leave_allow.setVisibility(View.GONE);
                                    img_leave_status.setImageResource(R.mipmap.icon_leave_yes);
                                    img_leave_status.setVisibility(View.VISIBLE);

                                    break;
                                case 2:
                                    lin_leave_allow.setVisibility(View.GONE);
                                    img_leave_status.setImageResource(R.mipmap.icon_leave_no);
                                    img_leave_status.setVisibility(View.VISIBLE);
                                    break;
                                default:
                                    break;
                            }
                            break;
                        default:
                            break;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String reason) {
                Toast.makeText(x.app(), reason, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFinish() {
                dialog.dismiss();
            }
        });
    }


    /**
     * Starts the detail screen for result with request code 0. Passing from 1 shows the approval
     * controls and 0 shows the headmaster contact.
     */
    public static void GetIntent(BaseActivity activity, String id, int from) {
        Intent intent = new Intent(activity, LeaveDetailActivity.class);
        intent.putExtra("LeaveId", id);
        intent.putExtra("From", from);
        activity.startActivityForResult(intent, 0);
    }
}
