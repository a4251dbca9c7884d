/*
 * Shows one bound child's details from the local database and lets the parent unbind that child.
 * SetView reads the StudentId extra, loads the first Student row with that Student_Id and fills
 * the views. It hides the VIP date row when the deadline is the all-zero date. The unbind button
 * opens a confirm dialog, and confirming calls removeStudent, which posts the unbind request with
 * the same id. When the response parses, removeStudent toasts its msg, sets RESULT_OK and
 * finishes.
 */
package com.renrinex.parent.person;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseActivity;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.db.Student;
import com.renrinex.parent.net.NetUtils;
import com.renrinex.parent.utils.DialogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.ex.DbException;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_person_kids)
public class PersonKidsActivity extends BaseActivity {

    @ViewInject(R.id.lin_person_kids_vip_date)
    private LinearLayout lin_person_kids_vip_date; // VIP时间区域

    @ViewInject(R.id.img_person_kids_head)
    private SimpleDraweeView img_person_kids_head; // 学生头像

    @ViewInject(R.id.img_person_kids_vip)
    private AppCompatImageView img_person_kids_vip; // Vip图标

    @ViewInject(R.id.tv_bar_title)
    private AppCompatTextView tv_bar_title; // 标题

    @ViewInject(R.id.tv_person_kids_name)
    private AppCompatTextView tv_person_kids_name; // 姓名

    @ViewInject(R.id.tv_person_kids_studentid)
    private AppCompatTextView tv_person_kids_studentid; // 学号

    @ViewInject(R.id.tv_person_kids_school)
    private AppCompatTextView tv_person_kids_school; // 学校

    @ViewInject(R.id.tv_person_kids_vip_date)
    private AppCompatTextView tv_person_kids_vip_date; // VIP时间

    /**
     * Replaced by the StudentId extra in SetView and later sent as student_number when unbinding.
     */
    private String mStudentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 视图初始化
        ShowView();

        // 重设视图
        SetView();
    }

    // 重设视图
    private void SetView() {
        mStudentId = getIntent().getStringExtra("StudentId");
        DbManager db = x.getDb(new BaseApplication().mDaoConfig);
        try {
            // Looks up the local Student row by the id passed in; findFirst takes the first match
            // if several rows share it.
            Student student = db.selector(Student.class)
                    .where("Student_Id", "=", mStudentId)
                    .findFirst();
            img_person_kids_head.setImageURI(student.getStudent_Head());
            tv_person_kids_name.setText(student.getStudent_Name());
            tv_person_kids_studentid.setText(student.getStudent_Id());
            tv_person_kids_school.setText(student.getSchool_Name());
            img_person_kids_vip.setImageResource(student.isVip() ?
                    R.mipmap.icon_user_kids_vip_yes : R.mipmap.icon_user_kids_vip_no);
            // An all-zero deadline stands for no VIP date here, so the row is hidden, though its
            // text is still set below.
            lin_person_kids_vip_date.setVisibility(student.getVip_Deadline().equals("0000-00-00") ?
                    View.GONE : View.VISIBLE);
            tv_person_kids_vip_date.setText(student.getVip_Deadline());
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    // 视图初始化
    private void ShowView() {
        tv_bar_title.setText("孩子信息");
    }

    // 返回
    @Event(value = R.id.img_bar_back, type = View.OnClickListener.class)
    private void onClickBack(View view) {
        onBackPressed();
    }

    // 解绑
    @Event(value = R.id.btn_person_kids_unbind, type = View.OnClickListener.class)
    private void onClickUnbind(View view) {
        // 解绑学生
        dialogStudentUnbind(mStudentId);
    }

    // 对话框（解绑）
    private void dialogStudentUnbind(String id) {
        // 获取View
        View dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_warning, null);
        AppCompatTextView tv_warning_title = (AppCompatTextView) dialogView
                .findViewById(R.id.tv_warning_title);
        tv_warning_title.setText("是否解绑该学生");
        AppCompatTextView tv_warning_cancel = (AppCompatTextView) dialogView
                .findViewById(R.id.tv_warning_cancel);
        AppCompatTextView tv_warning_confirm = (AppCompatTextView) dialogView
                .findViewById(R.id.tv_warning_confirm);

        // 获取对话框
        final Dialog mDialog = DialogUtil.getCenterDialog(this, dialogView);

        // 取消
        tv_warning_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        // 确定
        tv_warning_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();

                // Unbinding starts only after confirming; cancel just closes the dialog and keeps
                // the binding.
                removeStudent(id);
            }
        });

        // 显示
        mDialog.show();
    }

    // 删除学生绑定
    private void removeStudent(String studentId) {
        // The progress dialog stays up until onFinish, which runs for both success and error.
        dialog.show();

        HashMap<String, String> map = new HashMap<>();
        map.put("service", "Parents_StudentsRelation.UnBindStudent");
        map.put("student_number", studentId);

        NetUtils.post(getParent(),
                BaseApplication.Parent_App_Url,
                map,
                new NetUtils.NetCallBackListener() {
                    @Override
                    public void onSuccess(Object result) {
                        try {
                            // Any response that parses as JSON with a msg toasts it and finishes
                            // with RESULT_OK, whatever its status. Only a JSONException keeps the
                            // screen open.
                            JSONObject resultObject = new JSONObject(result.toString());
                            Toast.makeText(x.app(), resultObject.getString("msg"), Toast.LENGTH_SHORT).show();

                            // The activity that started this screen for a result receives
                            // RESULT_OK after the unbind call returns.
                            setResult(RESULT_OK);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(String message) {
                        Toast.makeText(x.app(), message, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onFinish() {
                        dialog.dismiss();
                    }
                });
    }

}
