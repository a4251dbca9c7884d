/*
 * Checks a parent's analysis tab on a phone-sized screen. It covers the child's latest exam,
 * attendance of this month and of another, rewards and today's courses. It also opens each "more"
 * link in turn and checks the request each sends, including a month or term switch. Every test
 * first waits for the home to show the child's name, because the analysis requests carry that
 * child's student number. The sees helper fails with a dump of the screen, so a missing text shows
 * what was there.
 */
package com.renrinex.parent.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.attendance.AttendanceListActivity;
import com.renrinex.parent.evaluate.EvaluateListActivity;
import com.renrinex.parent.report.ReportListActivity;
import com.renrinex.parent.report.ReportShowActivity;
import com.renrinex.parent.timetable.TimetableWeekActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.SchoolApiServer;

/** The parent's analysis tab and the screens its "more" links open, and the week timetable. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class AnalysisJobsTest {

    @Test
    public void analysisTabShowsTheChildsOverviewAndOpensItsLists() throws Exception {
        // analysis tab: latest exam, history, attendance of this month, rewards, today's courses
        Host.start(Host.PARENT);
        // Waits for the home to show the child before switching tabs, so the tab loads with the
        // child's student number.
        sees("李小明"); // the home has its child
        Host.tap(R.id.rl_analysis);
        assertEquals("20190101", Host.request("Parents_Report.IndexInfos").params.get("student_number"));
        sees("286");
        sees("考试时间:2026-11-20");
        sees("/300总分");
        sees("2天");
        sees("病假");
        sees("运动会跳绳第一名");
        sees("英语");
        // Switching to October shows that month's attendance (a personal-leave entry) in place of
        // this month's.
        Host.text("10月");
        sees("事假");
        // The day tab's text is the date and the weekday on two lines; tapping Monday 11-30 shows
        // that day's math course.
        Host.text("11-30\n周一");
        sees("数学");

        // Tapping the score opens the report of the exam shown, whose id 61 goes into the
        // ExamReport request.
        Host.tap(R.id.tv_parent_analysis_exam_score_value);
        Host.await(ReportShowActivity.class);
        assertEquals("61", Host.request("Parents_Report.ExamReport").params.get("exam_id"));
        Host.back();
        Host.tap(R.id.tv_parent_analysis_exam_history_more);
        Host.await(ReportListActivity.class);
        Host.back();
        Host.tap(R.id.tv_parent_analysis_attendance_more);
        Host.await(AttendanceListActivity.class);
        Host.back();
        Host.tap(R.id.tv_parent_analysis_evaluate_more);
        Host.await(EvaluateListActivity.class);
    }

    @Test
    public void weekTimetableShowsEachDaysCourses() throws Exception {
        // week timetable from the home's 课程表 entrance
        Host.start(Host.PARENT);
        Host.text("课程表");
        Host.await(TimetableWeekActivity.class);
        sees("英语");
        sees("08:00-08:45");
        Host.text("11-30\n周一");
        sees("张伟");
        sees("数学");
    }

    @Test
    public void attendanceByMonthAndTerm() throws Exception {
        // this month's attendance, another month, the term before
        Host.start(Host.PARENT);
        sees("李小明"); // the home has its child
        Host.tap(R.id.rl_analysis);
        Host.tap(R.id.tv_parent_analysis_attendance_more);
        Host.await(AttendanceListActivity.class);
        // First load asks for month "-1", the current month; picking October below sends "10".
        assertEquals("-1", Host.request("Parents_Report.GetAttendances").params.get("month"));
        sees("2026学年第一学期");
        sees("早退");
        Host.text("10月");
        sees("事假");
        sees("3次");
        assertEquals("10", Host.request("Parents_Report.GetAttendances").params.get("month"));
        // The left arrow steps back one term, which is requested as school_year 2025学年 with month
        // "0".
        Host.tap(R.id.img_attendance_school_year_left);
        sees("5月");
        sees("05-20");
        SchoolApiServer.Request term = Host.request("Parents_Report.GetAttendances");
        assertEquals("2025学年", term.params.get("school_year"));
        assertEquals("0", term.params.get("month"));
    }

    @Test
    public void rewardsOfThisTermAndAnother() throws Exception {
        // rewards of this term, then of the term picked
        Host.start(Host.PARENT);
        sees("李小明"); // the home has its child
        Host.tap(R.id.rl_analysis);
        Host.tap(R.id.tv_parent_analysis_evaluate_more);
        Host.await(EvaluateListActivity.class);
        sees("2026学年第一学期");
        sees("作业未按时完成");
        Host.tap(R.id.ryt_bar_center);
        sees("选择学年");
        // Turns the year picker by one step, then confirms the choice, which asks for rewards of
        // 2025学年.
        Host.turn(1);
        Host.text("确定");
        sees("期末三好学生");
        assertEquals("2025学年", Host.request("Parents_Report.GetRewardList").params.get("school_year"));
    }

    /**
     * Fails with the whole screen dumped in the message when the words are not shown.
     */
    private static void sees(String words) throws Exception {
        if (!Host.shows(words)) fail("no " + words + " on " + Host.screen());
    }
}
