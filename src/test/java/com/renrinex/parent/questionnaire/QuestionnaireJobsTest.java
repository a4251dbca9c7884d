/*
 * Runs the questionnaire screens for both roles through Host and checks the requests they send.
 * The parent test answers one question and confirms that a missing required answer blocks
 * DoSubmit. It then toggles multiple-choice options and checks the joined answer ids. The teacher
 * test opens statistics for one questionnaire, stops it and deletes another, each time checking
 * the id carried by the request.
 */
package com.renrinex.parent.questionnaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.SchoolApiServer;

/** Questionnaires, parent and teacher side. */
@RunWith(RobolectricTestRunner.class)
public class QuestionnaireJobsTest {

    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen
    public void parentAnswersQuestionnaire() throws Exception {
        // the home's 问卷: single and multiple choice answers; a required question left empty is refused
        Host.start(Host.PARENT);
        Host.text("问卷");
        Host.await(StudentQuestionNaireListActivity.class);
        Host.text("家长满意度调查");
        Host.await(StudentQuestionNaireGoActivity.class);
        assertEquals("21", Host.request("Information_ParentsQuestionnaire.GetQuestions").params.get("id"));
        Host.text("满意");
        Host.tap(R.id.btn_questionnaire_submit);
        // The refusal shows up as the second question's heading still on screen, and no DoSubmit
        // request may have been recorded yet.
        assertTrue(Host.screen(), Host.shows("2.您希望增加哪些活动[多选题]*必答题"));
        assertNull(Host.request("Information_ParentsQuestionnaire.DoSubmit"));
        Host.text("体育");
        Host.text("美术");
        Host.text("科技");
        // A second tap deselects an option. The expected answers value below, 2111,2122,2123,
        // joins the first question's answer and the two choices still selected with commas, with
        // no blank entry where the removed choice was.
        Host.text("体育"); // taken back: the other two stay, with no empty id
        Host.tap(R.id.btn_questionnaire_submit);
        SchoolApiServer.Request sent = Host.request("Information_ParentsQuestionnaire.DoSubmit");
        assertEquals("21", sent.params.get("id"));
        assertEquals("2111,2122,2123", sent.params.get("answers"));
        // The submit carries the child's student number as well as the questionnaire id.
        assertEquals("20190101", sent.params.get("student_number"));
        assertTrue(Host.toast("问卷已提交"));
    }

    @Test
    public void teacherReadsStatisticsStopsAndDeletesQuestionnaires() throws Exception {
        // the teacher's 问卷: statistics, stop one, delete one
        Host.start(Host.TEACHER);
        Host.teacherApp("问卷");
        Host.await(StudentQuestionNaireListActivity.class);
        Host.text("家长满意度调查");
        // Each action is reached by tapping the questionnaire's title first; the same two taps
        // lead to 停止 and 删除 below.
        Host.text("统计");
        Host.await(StudentQuestionNaireStatisticsActivity.class);
        assertEquals("21", Host.request("Information_TeacherQuestionnaire.StatisticsAnswer").params.get("id"));
        assertTrue(Host.screen(), Host.shows("50%"));
        // Going back returns to the list, so the next row and its actions can be tapped.
        Host.back();

        Host.text("家长满意度调查");
        Host.text("停止");
        assertEquals("21", Host.request("Information_TeacherQuestionnaire.StopQuestionnaire").params.get("id"));
        assertTrue(Host.toast("问卷已停止"));
        Host.text("课后服务需求调查");
        Host.text("删除");
        // The second questionnaire has id 22. Its delete request therefore shows the action hit
        // the tapped row and not the first one.
        assertEquals("22", Host.request("Information_TeacherQuestionnaire.DelQuestionnaire").params.get("id"));
        assertTrue(Host.toast("问卷已删除"));
    }
}
