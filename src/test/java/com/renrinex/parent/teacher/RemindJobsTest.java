/*
 * Tests the teacher's reminder tab and the header's event and message lists. Each row is tapped,
 * and the test checks which activity opens, which intent extra it carries and which read-marking
 * request goes to the server. The helper opens reveals a row, taps it and asserts the class of the
 * activity that comes up, returning that activity so callers can read its extras. Each test relies
 * on Host.back returning to the list, so that the next row can be opened from there.
 */
package com.renrinex.parent.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.holiday.HolidayDetailsActivity;
import com.renrinex.parent.notice.TeacherEventListUI;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;
import com.renrinex.parent.web.WebActivity;
import com.renrinex.parent.web.WebArticleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher's reminders: the reminder tab (RemindFragment) and the header's events and messages (TeacherEventListUI). */
@RunWith(RobolectricTestRunner.class)
public class RemindJobsTest {

    /**
     * The assertion message names the row and the current screen, so a failure shows where the tap
     * actually landed.
     */
    private static Activity opens(int list, String row, Class<? extends Activity> screen) throws Exception {
        Host.reveal(list, row);
        Activity top = Host.text(row);
        assertEquals(row + " on " + Host.screen(), screen, top.getClass());
        return top;
    }

    @Test
    public void remindersOpenTheirScreensAndAreMarkedRead() throws Exception {
        // reminders: the list, each type opens its screen, the opened one is marked read, all marked read
        Host.start(Host.TEACHER);
        Host.tap(R.id.bar_teacher_remind_container);
        assertTrue(Host.shows("春游地点投票"));
        RecyclerView rows = (RecyclerView) Host.find(R.id.ryr_remind);
        // Before opening, the first row's unread dot is visible; after coming back it must turn
        // invisible. The reminder is marked read both on screen and through SignRemindRead with
        // content_id 8001.
        assertEquals(View.VISIBLE, rows.getChildAt(0).findViewById(R.id.img_dynamic_unread).getVisibility());
        opens(R.id.ryr_remind, "春游地点投票", StudentVoteListActivity.class);
        assertEquals("8001", Host.request("Information_TeacherService.SignRemindRead").params.get("content_id"));
        Host.back();
        assertTrue(Host.until(() -> rows.getChildAt(0).findViewById(R.id.img_dynamic_unread).getVisibility() == View.INVISIBLE));
        opens(R.id.ryr_remind, "课后服务问卷", StudentQuestionNaireListActivity.class);
        Host.back();
        // Each reminder type hands its screen its own key: a holiday id, an article id, or a full
        // notification URL.
        assertEquals("41", opens(R.id.ryr_remind, "李小明请假申请", HolidayDetailsActivity.class).getIntent().getStringExtra("HolidayId"));
        Host.back();
        assertEquals("51", opens(R.id.ryr_remind, "如何培养阅读习惯", WebArticleActivity.class).getIntent().getStringExtra("ArticleId"));
        Host.back();
        assertEquals("http://web.school-center.example/notify/91", opens(R.id.ryr_remind, "期末工作安排", WebActivity.class).getIntent().getStringExtra("Url"));
        Host.back();
        // Five rows opened and five backs leave the teacher's main screen on top again before the
        // mark-all step.
        assertEquals(TeacherActivity.class, Host.top().getClass());

        Host.text("全部标记已读");
        assertEquals("1", Host.request("Information_TeacherService.MultiSignRemindRead").params.get("type"));
    }

    @Test
    public void headerEventsAndMessagesList() throws Exception {
        // the header's pending events and unread messages: their lists, a row opens its screen, all marked read
        Host.start(Host.TEACHER);
        Host.tap(R.id.lin_event_unread);
        Host.await(TeacherEventListUI.class);
        assertTrue(Host.shows("待处理事件"));
        // The events list asks GetMessage with type 0; the messages list later asks with type 1,
        // so one screen class serves both lists.
        assertEquals("0", Host.request("Information_TeacherService.GetMessage").params.get("type"));
        assertEquals("41", opens(R.id.ryr_base, "李小明请假申请", HolidayDetailsActivity.class).getIntent().getStringExtra("HolidayId"));
        // Opening a row from the events list also marks that row read, here content_id 8003.
        assertEquals("8003", Host.request("Information_TeacherService.SignRemindRead").params.get("content_id"));
        Host.back();
        opens(R.id.ryr_base, "春游地点投票", StudentVoteListActivity.class);
        Host.back();
        Host.sample(); // the requests from here on
        Host.text("全部标记已读");
        assertEquals("1", Host.request("Information_TeacherService.MultiSignRemindRead").params.get("type"));
        assertEquals("0", Host.request("Information_TeacherService.GetMessage").params.get("type")); // the list reloads
        Host.back();

        Host.tap(R.id.lin_message_unread);
        assertTrue(Host.shows("待查看消息"));
        // A GetMessage with type 0 is already on record, so the lookup filters on type 1 to get
        // the messages list's own call.
        assertEquals("1", Host.request("Information_TeacherService.GetMessage", "type", "1").params.get("type"));
        // a mail reminder only marks itself read
        opens(R.id.ryr_base, "教研活动安排", TeacherEventListUI.class);
        // The mail row keeps TeacherEventListUI on top, and its own SignRemindRead is picked out
        // by content_id 8006 among the earlier ones.
        assertEquals("8006", Host.request("Information_TeacherService.SignRemindRead", "content_id", "8006").params.get("content_id"));
        assertEquals("http://web.school-center.example/notify/91", opens(R.id.ryr_base, "期末工作安排", WebActivity.class).getIntent().getStringExtra("Url"));
    }
}
