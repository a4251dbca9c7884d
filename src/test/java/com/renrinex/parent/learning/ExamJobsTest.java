/*
 * Drives the parent app under Robolectric at a fixed 360×640 dp screen through a child's exam
 * screens. For each screen it checks the shown text, the chart series and the parameters of the
 * request the screen sent. Each test starts the parent home through Host, moves between activities
 * by tapping ids or picking text, and awaits the expected activity before checking. The tests
 * share no state, and the sees helper turns a missing text into a failure.
 */
package com.renrinex.parent.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.examination.ExaminationAnalysisRankActivity;
import com.renrinex.parent.examination.ExaminationAnalysisSubjectActivity;
import com.renrinex.parent.examination.ExaminationScoreActivity;
import com.renrinex.parent.examination.ExaminationTrendUI;
import com.renrinex.parent.report.ReportListActivity;
import com.renrinex.parent.report.ReportShowActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import server.SchoolApiServer;

/** A child's exams: history and reports, exam scores and analyses, trends. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ExamJobsTest {

    @Test
    public void examHistoryPagesAndOneReport() throws Exception {
        // exam history, the report of the mid-term exam, the history's next page
        Host.start(Host.PARENT);
        sees("李小明"); // the home has its child
        // The history list takes two taps: the analysis tile on the home, then the history's
        // "more" link. ReportListActivity is awaited only after both.
        Host.tap(R.id.rl_analysis);
        Host.tap(R.id.tv_parent_analysis_exam_history_more);
        Host.await(ReportListActivity.class);
        sees("期中考试");
        sees("十月月考");

        Host.text("成绩报告");
        Host.await(ReportShowActivity.class);
        // Ties the row picked by its label to the exam id the report request carries, here 61.
        assertEquals("61", Host.request("Parents_Report.ExamReport").params.get("exam_id"));
        sees("期中考试成绩报告");
        sees("与第一名相差8分");
        // Series 0 and 1 of the score chart are compared as whole lists, so the order and count of
        // bars both matter: three bars each.
        assertEquals(Arrays.asList(96f, 98f, 92f), Host.chart(R.id.mBarChartScoreMine, 0));
        assertEquals(Arrays.asList(88f, 86f, 87f), Host.chart(R.id.mBarChartScoreMine, 1));
        // Picking a subject sends a ranking request for it; in this data 数学 is sent as subject_id
        // 2.
        Host.text("数学");
        sees("98");
        assertEquals("2", Host.request("Parents_Report.ExamReportRanking").params.get("subject_id"));
        // Switching to the year scope sends the subject request again with select_type grade and
        // changes the percentage label.
        Host.tap(R.id.tv_subject_year);
        sees("年级:78%");
        assertEquals("grade", Host.request("Parents_Report.ExamReportSuject").params.get("select_type"));
        assertEquals(Arrays.asList(4.1f, 6.0f), Host.chart(R.id.mBarChartPartial, 0));

        // Back returns to the history list. The page request must carry page 2 after the two
        // pull-ups.
        Host.back();
        Host.pullUp(R.id.refresh);
        Host.pullUp(R.id.refresh);
        sees("期末考试");
        assertEquals("2", Host.request("Parents_Report.ExamHistorys").params.get("page"));
    }

    @Test
    public void examScoresAndAnalysesOfTheVipChild() throws Exception {
        // an exam's scores from the home's message, its rank analysis per subject, its subject analysis
        Host.start(Host.PARENT);
        // The exam message on the home opens the score screen directly, without passing through
        // the analysis tile.
        Host.text("期中考试成绩已发布。");
        Host.await(ExaminationScoreActivity.class);
        assertEquals("61", Host.request("Exam_Index.GetExamInfo").params.get("exam_id"));
        sees("期中考试");
        sees("数学成绩位列班级第二");

        Host.tap(R.id.lin_rank);
        Host.await(ExaminationAnalysisRankActivity.class);
        sees("我的成绩:286");
        assertEquals(Arrays.asList(15f, 40f), Host.chart(R.id.bChart, 0));
        Host.text("数学");
        sees("我的成绩:98");
        // The extra name and value narrow the lookup to a ranking request whose subject_id is 2.
        assertEquals("2", Host.request("Exam_Index.GetRankingInfo", "subject_id", "2").params.get("subject_id"));
        Host.back();

        Host.tap(R.id.lin_subject);
        Host.await(ExaminationAnalysisSubjectActivity.class);
        // The subject analysis opens on the class scope, and tapping the year tab moves it to
        // grade.
        sees("班级:85%");
        Host.tap(R.id.tv_subject_year);
        sees("年级:78%");
        assertEquals("grade", Host.request("Exam_Index.GetAverageInfo").params.get("select_type"));
        assertEquals(Arrays.asList(4.1f, 6.0f), Host.chart(R.id.mBarChartPartial, 0));
    }

    @Test
    public void scoreAndRankTrendPerSubject() throws Exception {
        // trend of the class rank of all subjects, then the score of 数学
        Host.start(Host.PARENT);
        sees("李小明"); // the home has its child
        Host.tap(R.id.rl_analysis);
        Host.tap(R.id.tv_parent_analysis_exam_history_more);
        // The trend screen is opened by the history list's right bar button.
        Host.tap(R.id.tv_bar_right);
        Host.await(ExaminationTrendUI.class);
        sees("数学");
        // Before any subject is picked, series 0 holds the rank values 5 and 3.
        assertEquals(Arrays.asList(5f, 3f), Host.chart(R.id.mLineChartStudentNum, 0));
        Host.text("数学");
        Host.tap(R.id.rl_subject_score);
        // Polled with Host.until rather than read once, because the series changes only after the
        // subject and score tab are picked; it becomes 91 and 98.
        assertTrue(Host.until(() -> Host.chart(R.id.mLineChartStudentNum, 0).equals(Arrays.asList(91f, 98f))));
        SchoolApiServer.Request trend = Host.request("Parents_Report.GetExamTrend");
        assertEquals("2", trend.params.get("subject_id"));
        // After the score tab, the trend request carries type 1 alongside subject_id 2.
        assertEquals("1", trend.params.get("type"));
    }

    /**
     * Puts Host.screen() in the failure message so a missing label can be traced from the report
     * alone.
     */
    private static void sees(String words) throws Exception {
        if (!Host.shows(words)) fail("no " + words + " on " + Host.screen());
    }
}
