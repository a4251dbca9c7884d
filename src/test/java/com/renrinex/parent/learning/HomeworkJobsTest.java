/*
 * Checks the parent app's homework screens at a fixed screen size: all homework, the filter by
 * subject, one homework's detail and the page its look button opens. A second test opens a detail
 * from a home message that carries only an id. Steps move by tapping text or ids through Host,
 * then assert the shown text or the parameters of the request that was sent.
 */
package com.renrinex.parent.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.task.TaskDetailsActivity;
import com.renrinex.parent.task.TaskListActivity;
import com.renrinex.parent.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A child's homework per subject and its detail. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class HomeworkJobsTest {

    @Test
    public void homeworkPerSubjectAndItsDetail() throws Exception {
        // all homework, one subject's, one homework's detail and page
        Host.start(Host.PARENT);
        Host.text("作业");
        Host.await(TaskListActivity.class);
        sees("背诵古诗《静夜思》");
        Host.text("数学");
        sees("认识钟表练习");
        // The filter overload picks the list request whose subject_name is 数学, not the one sent
        // when the list first opened.
        assertEquals("数学", Host.request("Information_Service.GetHomeWorkList", "subject_name", "数学").params.get("subject_name"));
        Host.back();
        // Back leaves the list, so 作业 is tapped again to return before a row is picked.
        Host.text("作业");
        Host.text("背诵古诗《静夜思》");
        Host.await(TaskDetailsActivity.class);
        sees("王芳");
        sees("2026-12-01 16:00");
        Host.tap(R.id.tv_task_look);
        // The detail screen hands its page address to WebActivity in the Url extra, so the test
        // reads it from the awaited activity's intent.
        assertEquals("http://web.school-center.example/homework/31",
                Host.await(WebActivity.class).getIntent().getStringExtra("Url"));
    }

    @Test
    public void homeworkMessageOpensItsDetailById() throws Exception {
        // a home message of homework 31 opens its detail with the id alone
        Host.start(Host.PARENT);
        Host.text("语文作业：背诵课文。");
        Host.await(TaskDetailsActivity.class);
        // Only the id 31 comes from the message, so the detail must be fetched by homework_id.
        assertEquals("31", Host.request("Information_Service.GetHomeWorkInfo").params.get("homework_id"));
        sees("王芳");
        sees("语文");
    }

    private static void sees(String words) throws Exception {
        if (!Host.shows(words)) fail("no " + words + " on " + Host.screen());
    }
}
