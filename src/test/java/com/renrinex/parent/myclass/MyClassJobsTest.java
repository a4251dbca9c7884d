package com.renrinex.parent.myclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.attendance.AttendanceActivity;
import com.renrinex.parent.check.ClassesActivity;
import com.renrinex.parent.education.EducationListActivity;
import com.renrinex.parent.examination.ExaminationListActivity;
import com.renrinex.parent.face.ClassFaceListActivity;
import com.renrinex.parent.student.StudentRosterListUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** The teacher's class jobs (J62-J69), from the teacher's app centre. */
@RunWith(RobolectricTestRunner.class)
public class MyClassJobsTest {

    @Test
    public void myClassesOpenAClassAnalysisAndItsMenu() throws Exception {
        // J62 my classes (class management / face collection) -> a class's analysis and its menu
        Host.start(Host.TEACHER);
        Host.text("更多");
        Host.text("班级管理");
        Host.await(MyClassActivity.class);
        assertEquals("Teacher_Class.GetClassList", Host.request("Teacher_Class.GetClassList").service);
        Host.text("一年级1班");
        Host.await(ClassAnalyseActivity.class);
        Host.tap(R.id.classAnalyse_memberTv);
        Host.await(ClassActivity.class);
        assertEquals("C101", Host.request("Teacher_Class.GetClassStudentList").params.get("class_id"));
        assertTrue(Host.shows("李小明"));
        Host.back();
        Host.tap(R.id.classAnalyse_sortTv);
        Host.await(TestRecordActivity.class);
        assertTrue(Host.shows("期中考试"));
        Host.back();
        Host.tap(R.id.classAnalyse_managerTv);
        Host.await(LeaveApplyActivity.class);
        Host.back();
        Host.back();
        Host.back();
        Host.text("人脸采集");
        Host.await(MyClassActivity.class);
        Host.request("Face_Index.GetClassList");
        Host.text("一年级2班");
        Host.await(ClassFaceListActivity.class);
        assertTrue(Host.shows("孙小强"));
    }

    @Test
    public void rosterOpensAStudentsFileItsMenuParentsAndBan() throws Exception {
        // J63 roster -> a student's file: way of study, menu screens, parents' phones, ban login
        Host.start(Host.TEACHER);
        Host.text("更多");
        Host.text("学生名册");
        Host.await(ClassesActivity.class);
        Host.text("一年级1班");
        Host.await(StudentRosterListUI.class);
        assertEquals("parents_list", Host.request("Teacher_Class.GetClassStudentList").params.get("type"));
        assertTrue(Host.shows("李建国"));
        Host.text("李小明");
        Host.await(ClassStudentDetailsActivity.class);
        assertEquals("20190101", Host.request("Teacher_Class.GetClassStudentReport").params.get("student_number"));
        assertTrue(Host.shows("期中考试"));

        Host.tap(R.id.tv_student_type_home);
        assertEquals("1", Host.request("Teacher_Class.SetClassStudentReport").params.get("study_way"));
        assertTrue(Host.toast("修改成功"));

        Host.tap(R.id.tv_report_mark_more);
        Host.await(ExaminationListActivity.class);
        Host.back();
        Host.tap(more("出勤统计"));
        Host.await(AttendanceActivity.class);
        Host.back();
        Host.tap(more("德育评价"));
        Host.await(EducationListActivity.class);
        Host.back();

        Host.tap(more("家长信息"));
        Host.await(ClassStudentParentPhoneListActivity.class);
        assertTrue(Host.shows("张丽"));
        Host.tap(R.id.img_phone_update);
        Host.await(UpdateStudentInfoActivity.class);
        Host.type(R.id.edit_info, "1380000");
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请输入正确的手机号"));
        assertEquals(null, Host.request("Teacher_Class.SetClassStudentReport").params.get("mobile_phone"));
        Host.type(R.id.edit_info, "13800000021");
        Host.tap(R.id.tv_bar_right);
        Host.await(ClassStudentParentPhoneListActivity.class);
        SchoolApiServer.Request phone = Host.request("Teacher_Class.SetClassStudentReport");
        assertEquals("13800000021", phone.params.get("mobile_phone"));
        assertEquals("P1001", phone.params.get("parents_id"));
        Host.tap(R.id.img_phone_remove);
        Host.tap(R.id.tv_sure);
        assertEquals("P1001", Host.request("Teacher_Class.DisabledParent").params.get("parents_id"));
        Host.back();

        Host.await(ClassStudentDetailsActivity.class);
        Host.tap(R.id.tv_bar_right);
        Host.tap(R.id.tv_student_remove_ok);
        Host.await(StudentRosterListUI.class);
        assertEquals("20190101", Host.request("Teacher_Class.BanLogin").params.get("student_number"));
        assertTrue(Host.toast("已禁止登录"));
    }

    /** The "more" link of the student's file section with this title, scrolled to as a person would. */
    private static View more(String title) throws Exception {
        RecyclerView file = (RecyclerView) Host.find(R.id.ryr_student);
        View[] found = new View[1];
        for (int i = 0; i < file.getAdapter().getItemCount() && found[0] == null; i++) {
            file.scrollToPosition(i);
            Host.until(() -> true);
            found[0] = more(file, title);
        }
        if (found[0] == null) throw new AssertionError("no section " + title + " on " + Host.screen());
        return found[0];
    }

    private static View more(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (row.findViewById(R.id.tv_report_title_more) == null) row = (View) row.getParent();
            return row.findViewById(R.id.tv_report_title_more);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = more(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
