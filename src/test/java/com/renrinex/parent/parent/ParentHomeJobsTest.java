/*
 * Starts as the parent and checks the home feed request and its sections. It then taps the
 * entrances, messages, vote and questionnaire cards, more-links and banner pages listed in the
 * test, asserting that each opens the expected activity and then returns to ParentActivity. opens
 * does one tap, await and back round trip and can check a string extra. page finds the banner
 * pager's child for an item by reading the non-public position field of its layout params through
 * reflection.
 */
package com.renrinex.parent.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.czone.CzoneMainActivity;
import com.renrinex.parent.examination.ExaminationScoreActivity;
import com.renrinex.parent.expense.ExpenseListShowUI;
import com.renrinex.parent.holiday.HolidayDetailsActivity;
import com.renrinex.parent.holiday.HolidayListActivity;
import com.renrinex.parent.message.MessageListActivity;
import com.renrinex.parent.quality.QualityClickActivity;
import com.renrinex.parent.quality.QualityMutualRecordActivity;
import com.renrinex.parent.questionnaire.StudentQuestionNaireGoActivity;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.task.TaskDetailsActivity;
import com.renrinex.parent.task.TaskListActivity;
import com.renrinex.parent.timetable.TimetableWeekActivity;
import com.renrinex.parent.video.VideoListActivity;
import com.renrinex.parent.vote.StudentVoteGoImageActivity;
import com.renrinex.parent.vote.StudentVoteGoTextActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;
import com.renrinex.parent.web.WebActivity;
import com.renrinex.parent.web.WebArticleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The parent's home feed (Parents_Home.Home) and the screens its entrances, banners, messages and cards open. */
@RunWith(RobolectricTestRunner.class)
public class ParentHomeJobsTest {

    /** Taps the shown text and checks the screen it opens, then goes back to the home. */
    private static void opens(String words, Class<? extends Activity> screen, String extra, String value) throws Exception {
        Host.text(words);
        Activity opened = Host.await(screen);
        // The words are also the assertion message, so a failure names the entry whose extra was
        // wrong.
        if (extra != null) assertEquals(words, value, opened.getIntent().getStringExtra(extra));
        Host.back();
        // Each call ends on the home screen, so calls can follow one another.
        Host.await(ParentActivity.class);
    }

    @Test
    public void homeFeedOpensWhatEachEntranceMessageAndCardMaps() throws Exception {
        // home feed: every section shows, each entrance code and message type opens its screen
        Host.start(Host.PARENT);
        // The home request carries the bound child's student number.
        assertEquals("20190101", Host.request("Parents_Home.Home").params.get("student_number"));
        // Host.screen is the failure message and reports what was on screen.
        assertTrue(Host.screen(), Host.shows("今日课表") && Host.shows("语文") && Host.shows("近期消费分析 09-01")
                && Host.shows("超市 文具 5.50元") && Host.shows("课后服务需求调查"));

        opens("请假", HolidayListActivity.class, null, null);
        opens("作业", TaskListActivity.class, null, null);
        opens("课程表", TimetableWeekActivity.class, null, null);
        opens("投票", StudentVoteListActivity.class, null, null);
        opens("问卷", StudentQuestionNaireListActivity.class, null, null);
        opens("广播", VideoListActivity.class, null, null);
        opens("成长文章", WebArticleActivity.class, "ArticleId", "51");
        opens("家园圈", CzoneMainActivity.class, null, null);
        opens("综合素质", QualityClickActivity.class, null, null);
        opens("消费", ExpenseListShowUI.class, null, null);
        opens("学校官网", WebActivity.class, null, null);

        opens("9月1日开学典礼，请准时到校。", WebActivity.class, null, null);
        opens("期中考试成绩已发布。", ExaminationScoreActivity.class, "ExamId", "61");
        opens("李小明的请假已通过。", HolidayDetailsActivity.class, null, null);
        opens("语文作业：背诵课文。", TaskDetailsActivity.class, null, null);
        opens("校服款式投票开始了。", StudentVoteListActivity.class, null, null);
        opens("请填写家长满意度调查。", StudentQuestionNaireListActivity.class, null, null);
        opens("如何培养孩子的阅读习惯。", WebArticleActivity.class, "ArticleId", "51");

        opens("校服款式投票", StudentVoteGoTextActivity.class, null, null);
        ((ViewPager) Host.find(R.id.vote)).setCurrentItem(1);
        opens("最美班级评选", StudentVoteGoImageActivity.class, null, null);
        opens("家长满意度调查", StudentQuestionNaireGoActivity.class, null, null);

        Host.tap(R.id.message_more);
        Host.await(MessageListActivity.class);
        Host.back();
        Host.tap(R.id.vote_more);
        Host.await(StudentVoteListActivity.class);
        Host.back();
        Host.tap(R.id.questionnaire_more);
        Host.await(StudentQuestionNaireListActivity.class);
        Host.back();

        // the banner's pages: a link, then the app pages by code
        Class<?>[] banners = {WebActivity.class, ExaminationScoreActivity.class, HolidayDetailsActivity.class,
                StudentVoteListActivity.class, StudentQuestionNaireListActivity.class, WebArticleActivity.class,
                QualityMutualRecordActivity.class};
        // One pass per banner page; the array gives the activity expected for item i, with item 0
        // the link page.
        for (int i = 0; i < banners.length; i++) {
            // The pager is looked up again on each pass, after the previous back.
            ViewPager pager = (ViewPager) ((ViewGroup) Host.find(R.id.banner)).getChildAt(0);
            // Copied into an effectively final local so the lambdas can capture it.
            int at = i;
            // false turns off smooth scrolling, so the page is placed at once.
            pager.setCurrentItem(at, false);
            // The banner turns by itself, so the wanted page is polled until it is laid out, and
            // page is read again for the tap.
            Host.until(() -> page(pager, at) != null);
            Host.tap(page(pager, at));
            Host.await(banners[i].asSubclass(Activity.class));
            Host.back();
            Host.await(ParentActivity.class);
        }
    }

    /** The pager's page of this item, while it is laid out (ViewPager.LayoutParams.position is not public); the banner turns by itself. */
    private static View page(ViewPager pager, int item) {
        try {
            // Reflection is needed because the field is not public; if the lookup or the read
            // fails, the test fails with IllegalStateException.
            java.lang.reflect.Field position = ViewPager.LayoutParams.class.getDeclaredField("position");
            position.setAccessible(true);
            // Only attached children are searched, so an item that is not laid out gives null.
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (position.getInt(page.getLayoutParams()) == item) return page;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }
}
