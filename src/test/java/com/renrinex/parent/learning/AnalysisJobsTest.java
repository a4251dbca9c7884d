package com.renrinex.parent.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.attendance.AttendanceListActivity;
import com.renrinex.parent.evaluate.EvaluateListActivity;
import com.renrinex.parent.report.ReportListActivity;
import com.renrinex.parent.timetable.TimetableWeekActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parent's analysis tab and the screens its "more" links open, and the week timetable. */
@RunWith(RobolectricTestRunner.class)
public class AnalysisJobsTest {

    @Test
    public void analysisTabShowsTheChildsOverviewAndOpensItsLists() throws Exception {
        // J18 analysis tab: latest exam, history, attendance of this month, rewards, today's courses
        Host.start(Host.PARENT);
        Host.tap(R.id.rl_analysis);
        assertEquals("20190101", Host.request("Parents_Report.IndexInfos").params.get("student_number"));
        assertTrue(Host.screen(), Host.shows("286"));
        assertTrue(Host.shows("考试时间:2026-11-20"));
        assertTrue(Host.shows("/300总分"));
        assertTrue(Host.shows("2天"));
        assertTrue(Host.shows("病假"));
        assertTrue(Host.shows("运动会跳绳第一名"));
        assertTrue(Host.shows("英语"));
        Host.text("10月");
        assertTrue(Host.shows("事假"));
        Host.text("11-30\n周一");
        assertTrue(Host.shows("数学"));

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
        // J24 week timetable from the home's 课程表 entrance
        Host.start(Host.PARENT);
        Host.text("课程表");
        Host.await(TimetableWeekActivity.class);
        assertTrue(Host.screen(), Host.shows("英语"));
        assertTrue(Host.shows("08:00-08:45"));
        Host.text("11-30\n周一");
        assertTrue(Host.shows("张伟"));
        assertTrue(Host.shows("数学"));
    }
}
