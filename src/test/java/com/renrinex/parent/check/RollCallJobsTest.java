/*
 * Covers the teacher's attendance features through Host: opening an app from the teacher home,
 * choosing a class, marking and deleting abnormal attendance, browsing gate entry and exit
 * records, and a grade director's counts per grade. Each step waits for the expected activity,
 * then checks the parameters the sample server recorded for that screen's call, such as class
 * C101, grade G1 and the student numbers.
 */
package com.renrinex.parent.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.attendance.AttendanceClassListUI;
import com.renrinex.parent.attendance.AttendanceStudentListUI;
import com.renrinex.parent.cost.CostListUI;
import com.renrinex.parent.grade.GradeListUI;
import com.renrinex.parent.inout.InOutActivity;
import com.renrinex.parent.myclass.TestRecordActivity;
import com.renrinex.parent.student.StudentRosterListUI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.SchoolApiServer;

/** Teacher roll call, gate records and grade attendance. */
@RunWith(RobolectricTestRunner.class)
public class RollCallJobsTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen: the student list sits below a month calendar
    public void teacherTakesRollCall() throws Exception {
        // 学生考勤 → a class → mark a student late with a remark, undo another's
        Host.start(Host.TEACHER);
        Host.teacherApp("学生考勤");
        Host.await(ClassesActivity.class);
        // data_type tells the class list which app asked for it; the roll-call route sends this
        // value.
        assertEquals("studentattendance", Host.request("Teacher_Class.GetClassList").params.get("data_type"));
        Host.text("一年级1班");
        Host.await(StudentCheckActivity.class);
        assertEquals("C101", Host.request("Teacher_ClassLeave.GetLeaveIndex").params.get("class_id"));
        Host.text("李小明");
        Host.text("提交异常考勤");
        // Submitting with no reason chosen must only toast, and the null AddLeave check below
        // confirms no request went out.
        Host.tap(R.id.tv_attendance_submit);
        assertTrue(Host.toast("请选择异常考勤理由"));
        assertNull(Host.request("Teacher_ClassLeave.AddLeave"));
        Host.text("迟到");
        // One tap on add makes the count 2, the num seen in leave_type_json below.
        Host.tap(R.id.img_attendance_unit_add);
        Host.type(R.id.edit_attendance_remark, "堵车");
        Host.tap(R.id.tv_attendance_submit);
        SchoolApiServer.Request sent = Host.request("Teacher_ClassLeave.AddLeave");
        assertEquals("20190101", sent.params.get("student_id"));
        assertEquals("C101", sent.params.get("class_id"));
        // The reasons travel as one JSON string, so this matches the exact text, key order
        // included.
        assertEquals("[{\"leave_type\":\"迟到\",\"num\":2}]", sent.params.get("leave_type_json"));
        assertEquals("堵车", sent.params.get("leave_reason"));
        assertTrue(Host.toast("异常考勤已提交"));
        // until polls instead of checking once, so the confirm view may hide some time after the
        // submit.
        assertTrue(Host.until(() -> Host.top().findViewById(R.id.tv_attendance_ok).getVisibility() != View.VISIBLE));

        Host.text("异常");
        // The leading space is part of the shown text, so the match needs it.
        assertTrue(Host.screen(), Host.shows(" 病假1天"));
        Host.text("王小刚");
        Host.text("删除异常考勤");
        assertEquals("20190103", Host.request("Teacher_ClassLeave.DeleteLeave").params.get("student_id"));
        assertTrue(Host.toast("异常考勤已删除"));
    }

    @Test
    public void classPickerOpensTheScreenOfEachApp() throws Exception {
        // the class picker's other routes: roster, test ranking, fees
        Host.start(Host.TEACHER);
        Host.teacherApp("学生名册");
        Host.text("一年级1班");
        Host.await(StudentRosterListUI.class);
        // Two backs leave the opened screen and then the class picker, landing on the teacher home
        // for the next app.
        Host.back();
        Host.back();
        Host.text("成绩排名");
        Host.text("一年级1班");
        Host.await(TestRecordActivity.class);
        Host.back();
        Host.back();
        Host.text("班级缴费");
        Host.text("一年级1班");
        Host.await(CostListUI.class);
    }

    @Test
    public void teacherReadsGateRecords() throws Exception {
        // roll call's 出入记录: today's records by date, all records, a student's records
        Host.start(Host.TEACHER);
        Host.teacherApp("学生考勤");
        Host.text("一年级1班");
        Host.await(StudentCheckActivity.class);
        Host.tap(R.id.tv_bar_right);
        Host.await(InOutActivity.class);
        assertTrue(Host.screen(), Host.shows("早到15分钟"));
        assertEquals("C101", Host.request("Teacher_ClassLeave.GetSchoolTime").params.get("class_id"));
        Host.tap(R.id.lin_date);
        Host.text("确定");
        // Only the yyyy-MM-dd shape is checked, since the picked date depends on the day the test
        // runs.
        assertTrue(Host.request("Teacher_ClassLeave.GetGoExitDate").params.get("select_date").matches("\\d{4}-\\d{2}-\\d{2}"));
        Host.tap(R.id.tv_intout_all);
        assertEquals("C101", Host.request("Teacher_ClassLeave.GetGoExitIndex").params.get("class_id"));
        Host.tap(R.id.tv_entry_more);
        Host.await(StudentEntryExitRecordActivity.class);
        assertEquals("20190101", Host.request("Teacher_ClassLeave.GetGoExitList").params.get("student_id"));
        // The record's time comes from the sample server's data, not from the clock.
        assertTrue(Host.screen(), Host.shows("出入时间：2026-09-07 07:45"));
    }

    @Test
    public void gradeDirectorReadsGradeAttendance() throws Exception {
        // 年级考勤: my grades → the grade's classes with counts → a class's students
        Host.start(Host.TEACHER);
        Host.teacherApp("年级考勤");
        Host.await(GradeListUI.class);
        Host.text("一年级");
        Host.await(AttendanceClassListUI.class);
        assertEquals("G1", Host.request("Teacher_GradeDirector.GetGradeCounts").params.get("grade_id"));
        assertTrue(Host.screen(), Host.shows("病假：2人"));
        Host.tap(R.id.lin_attendance_classes_total);
        Host.await(AttendanceStudentListUI.class);
        // The class total opens the student list with the class id sent as org_id.
        assertEquals("C101", Host.request("Teacher_GradeDirector.GetGradeCountsStudents").params.get("org_id"));
        assertTrue(Host.screen(), Host.shows("请假备注：发烧"));
    }
}
