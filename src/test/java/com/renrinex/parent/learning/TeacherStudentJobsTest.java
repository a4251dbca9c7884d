/*
 * Walks the teacher app from the student roster into one student's file, then through the teacher
 * versions of exams, trend, attendance and rewards. Each of these requests must carry the student
 * number 20190101. The file is a RecyclerView of titled sections, each with a "more" link. The two
 * more helpers scroll through it, search the views for the title, and climb to the row that holds
 * tv_report_title_more. The back presses are ordered to land first on the exam list and then on
 * the student file before the section links are used.
 */
package com.renrinex.parent.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.attendance.AttendanceActivity;
import com.renrinex.parent.education.EducationListActivity;
import com.renrinex.parent.examination.ExaminationGossipActivity;
import com.renrinex.parent.examination.ExaminationListActivity;
import com.renrinex.parent.examination.ExaminationScoreActivity;
import com.renrinex.parent.examination.ExaminationTrendUI;
import com.renrinex.parent.myclass.ClassStudentDetailsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/** A student's exams, trend, leave and rewards as the teacher sees them from the roster. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class TeacherStudentJobsTest {

    @Test
    public void teacherSeesAStudentsExamsTrendLeaveAndRewards() throws Exception {
        // the teacher's variants, from a student's file in the roster
        Host.start(Host.TEACHER);
        Host.teacherApp("学生名册");
        Host.text("一年级1班");
        Host.text("李小明");
        Host.await(ClassStudentDetailsActivity.class);
        // The exam section's link is reached by a fixed id, unlike the later sections, which are
        // found by their title.
        Host.tap(R.id.tv_report_mark_more);
        Host.await(ExaminationListActivity.class);
        assertEquals("20190101", Host.request("Exam_IndexTeacher.GetExamIndex").params.get("student_number"));
        sees("十月月考2026-10-15");
        // The gossip report opens from its label on the list row, and back returns to that list.
        Host.text("八卦报告");
        Host.await(ExaminationGossipActivity.class);
        sees("全班平均分较上次提高5分");
        Host.back();
        Host.text("成绩报告");
        Host.await(ExaminationScoreActivity.class);
        sees("王芳老师，您好");
        Host.tap(R.id.lin_rank);
        sees("我的成绩:286");
        // Two backs leave the rank and score screens and land on the exam list, whose right bar
        // button opens the trend.
        Host.back();
        Host.back();
        Host.tap(R.id.tv_bar_right);
        Host.await(ExaminationTrendUI.class);
        // Polled because the chart is checked while it may still be filling.
        assertTrue(Host.until(() -> Host.chart(R.id.mLineChartStudentNum, 0).equals(Arrays.asList(5f, 3f))));
        assertEquals("20190101", Host.request("Exam_IndexTeacher.GetExamTrend").params.get("student_number"));
        // Two backs go past the exam list to the student file, which the await confirms.
        Host.back();
        Host.back();

        Host.await(ClassStudentDetailsActivity.class);
        // The attendance and reward links share one id across rows, so each is found through its
        // section title.
        Host.tap(more("出勤统计"));
        Host.await(AttendanceActivity.class);
        assertEquals("20190101", Host.request("Teacher_ClassLeave.GetStudentLeaveIndex").params.get("student_number"));
        sees("2026-12-09 13:30");
        Host.back();
        Host.tap(more("德育评价"));
        Host.await(EducationListActivity.class);
        assertEquals("20190101", Host.request("Teacher_Class.GetClassRewardList").params.get("student_number"));
        sees("作业未按时完成");
    }

    /** The "more" of a section of the student's file, scrolled to. */
    private static View more(String title) throws Exception {
        // Each adapter position is scrolled to before the list's current views are searched, so
        // rows not yet on screen are reached too.
        RecyclerView file = (RecyclerView) Host.find(R.id.ryr_student);
        for (int i = 0; i < file.getAdapter().getItemCount(); i++) {
            file.scrollToPosition(i);
            Host.until(() -> true);
            View found = more(file, title);
            if (found != null) return found;
        }
        // Reaching the end means no position in the adapter showed a section with this title.
        throw new AssertionError("no section " + title + " on " + Host.screen());
    }

    private static View more(View view, String title) {
        // A matching text is only the title. The walk climbs parents until one contains
        // tv_report_title_more, which is that section's row, and returns that link.
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (row.findViewById(R.id.tv_report_title_more) == null) row = (View) row.getParent();
            return row.findViewById(R.id.tv_report_title_more);
        }
        // Depth-first over the children in order, so the first match found wins.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = more(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        // Null when neither this view nor any view under it shows the title.
        return null;
    }

    private static void sees(String words) throws Exception {
        if (!Host.shows(words)) fail("no " + words + " on " + Host.screen());
    }
}
