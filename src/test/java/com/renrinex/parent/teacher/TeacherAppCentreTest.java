/*
 * Checks that each entry of the teacher's app centre opens the screen it should, with the intent
 * extra that selects that screen's mode. The helper app expands the collapsed twelve-tile grid
 * through its 更多 tile when needed and taps a tile by name. opens then asserts the activity class
 * and at most one extra, and goes back so the next call starts on TeacherActivity again. The
 * second test covers the header's unread counters and links, the news rows and the add-apps entry.
 * Expected web URLs are built from a shared base and a teacher token suffix.
 */
package com.renrinex.parent.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.check.ClassesActivity;
import com.renrinex.parent.clock.ClockTodayUI;
import com.renrinex.parent.clock.approval.ClockApprovalListUI;
import com.renrinex.parent.cook.CookListUI;
import com.renrinex.parent.czone.CzoneMainActivity;
import com.renrinex.parent.dormitory.DormitoryListActivity;
import com.renrinex.parent.email.EmailListActivity;
import com.renrinex.parent.examination.room.ExamListActivity;
import com.renrinex.parent.file.FileListActivity;
import com.renrinex.parent.grade.GradeListUI;
import com.renrinex.parent.holiday.HolidayListActivity;
import com.renrinex.parent.leave.LeaveRecordListActivity;
import com.renrinex.parent.leave.LeaveTeacherUI;
import com.renrinex.parent.meeting.MeetingAdministrationListUI;
import com.renrinex.parent.meeting.MeetingMineListUI;
import com.renrinex.parent.myclass.MyClassActivity;
import com.renrinex.parent.myclass.StudentWorkActivity;
import com.renrinex.parent.news.NewsSchoolListActivity;
import com.renrinex.parent.notice.ApproveNoticeActivity;
import com.renrinex.parent.notice.SchoolNoticeActivity;
import com.renrinex.parent.notice.TeacherEventListUI;
import com.renrinex.parent.notice.TeacherNoticeListUI;
import com.renrinex.parent.produce.ProduceAddUI;
import com.renrinex.parent.quality.QualityClickActivity;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.repair.RepairRecordActivity;
import com.renrinex.parent.schedule.ScheduleActivity;
import com.renrinex.parent.security.SecurityListActivity;
import com.renrinex.parent.sms.SmsListActivity;
import com.renrinex.parent.student.development.DevelopmentMainActivity;
import com.renrinex.parent.tel.TelDiretoryActivity;
import com.renrinex.parent.video.VideoTeacherListActivity;
import com.renrinex.parent.visit.VisitListActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;
import com.renrinex.parent.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher's app centre (TeacherMainFragment): its grids and header open their screens. */
@RunWith(RobolectricTestRunner.class)
public class TeacherAppCentreTest {

    /**
     * Base of the teacher web apps; the expected URL of each such web tile is this base, then a
     * path, then TOKEN.
     */
    private static final String WEB = "http://web.school-center.example/wxteacher/";
    /**
     * Query string appended after each web path, e.g. 工资条 expects WEB + "roster/getwagelist" +
     * this.
     */
    private static final String TOKEN = "?login_user_type=teacher&token=tok-teacher-2001";

    /** Taps the app of this name in the "my apps" grid (expanding it by its "更多" tile) and returns what opens. */
    private static Activity app(String name) throws Exception {
        RecyclerView grid = (RecyclerView) Host.find(R.id.ryr_app_system);
        // Twelve or fewer items means the grid is collapsed, so 更多 is tapped to expand it and let
        // tiles past the first twelve be found.
        if (grid.getAdapter().getItemCount() <= 12) Host.text("更多");
        return Host.text(name);
    }

    private static void opens(String name, Class<? extends Activity> screen, String extra, Object value) throws Exception {
        Activity top = app(name);
        assertEquals(name + " on " + Host.screen(), screen, top.getClass());
        // Extras are compared with equals on the boxed value, so the expected type matters: "0" as
        // a String and 0 as an Integer differ. That is why FolderId is given as a string and
        // ClassType as an int.
        if (extra != null) assertEquals(name, value, top.getIntent().getExtras().get(extra));
        // Going back and waiting for TeacherActivity puts each following call on the app centre.
        Host.back();
        Host.await(TeacherActivity.class);
    }

    @Test
    public void appCentreOpensEveryApp() throws Exception {
        // every app_config of apps_my opens its screen, the web apps their page, the rest nothing or a toast
        Host.start(Host.TEACHER);
        assertTrue(Host.shows("欢迎您，王芳老师"));
        RecyclerView grid = (RecyclerView) Host.find(R.id.ryr_app_system);
        // Once the index data has arrived the grid holds twelve tiles; waiting for that keeps the
        // next steps from reading a missing or empty adapter.
        assertTrue(Host.screen(), Host.until(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 12)); // Teacher_Index.GetIndexV2 answered
        Host.text("更多");
        // 更多 toggles the grid: the first tap expands it to 53 items, the second collapses it back
        // to 12. app() therefore starts from the collapsed state and expands the grid itself.
        assertEquals(53, grid.getAdapter().getItemCount());
        Host.text("更多");
        assertEquals(12, grid.getAdapter().getItemCount());

        opens("邮箱", EmailListActivity.class, null, null);
        opens("学校通知", SchoolNoticeActivity.class, null, null);
        opens("学校新闻", NewsSchoolListActivity.class, null, null);
        opens("文件柜", FileListActivity.class, "FolderId", "0");
        opens("通讯录", TelDiretoryActivity.class, null, null);
        opens("宿舍管理", DormitoryListActivity.class, null, null);
        opens("访客登记", VisitListActivity.class, null, null);
        opens("安全巡查", SecurityListActivity.class, null, null);
        // One activity serves several tiles, told apart by an extra: repairType 1 or 2 here, and
        // ClassType 0, 1, 2 or 4 for the class screens below.
        opens("报修", RepairRecordActivity.class, "repairType", 1);
        opens("维修处理", RepairRecordActivity.class, "repairType", 2);
        opens("学生考勤", ClassesActivity.class, "ClassType", 0);
        opens("学生名册", ClassesActivity.class, "ClassType", 1);
        opens("成绩排名", ClassesActivity.class, "ClassType", 2);
        opens("班级缴费", ClassesActivity.class, "ClassType", 4);
        opens("班级管理", MyClassActivity.class, "type", 1);
        opens("人脸采集", MyClassActivity.class, "type", 2);
        opens("作业", StudentWorkActivity.class, null, null);
        opens("通知审批", ApproveNoticeActivity.class, null, null);
        opens("广播", VideoTeacherListActivity.class, null, null);
        opens("请假", HolidayListActivity.class, null, null);
        opens("考场安排", ExamListActivity.class, null, null);
        opens("请假查询", LeaveRecordListActivity.class, null, null);
        opens("课程表", ScheduleActivity.class, "ScheduleType", 1);
        // Both SMS tiles open the same list activity; ClickConfig sms_teacher or sms_parent
        // chooses which records it shows.
        opens("教师短信", SmsListActivity.class, "ClickConfig", "sms_teacher");
        opens("家长短信", SmsListActivity.class, "ClickConfig", "sms_parent");
        opens("问卷", StudentQuestionNaireListActivity.class, null, null);
        opens("阅读统计", DevelopmentMainActivity.class, null, null);
        opens("投票", StudentVoteListActivity.class, null, null);
        opens("综合素质", QualityClickActivity.class, null, null);
        opens("阳光厨房", CookListUI.class, null, null);
        opens("发布通知", TeacherNoticeListUI.class, "Type", 0);
        opens("家长通知", TeacherNoticeListUI.class, "Type", 1);
        opens("年级考勤", GradeListUI.class, null, null);
        opens("考勤打卡", ClockTodayUI.class, null, null);
        opens("考勤审批", ClockApprovalListUI.class, null, null);
        opens("会议管理", MeetingAdministrationListUI.class, null, null);
        opens("我的会议", MeetingMineListUI.class, null, null);
        opens("请假外出", LeaveTeacherUI.class, null, null);
        opens("工资条", WebActivity.class, "Url", WEB + "roster/getwagelist" + TOKEN);
        opens("用章", WebActivity.class, "Url", WEB + "roster/chapterlist" + TOKEN);
        opens("教师卡", WebActivity.class, "Url", WEB + "onecard/index" + TOKEN);
        opens("家长录入", WebActivity.class, "Url", WEB + "entryapply/selectclass" + TOKEN);
        opens("录入审核", WebActivity.class, "Url", WEB + "entryapplyother/index" + TOKEN);
        opens("晨检", WebActivity.class, "Url", WEB + "check/index" + TOKEN);
        opens("晨检管理", WebActivity.class, "Url", WEB + "checkdo/index" + TOKEN);
        opens("晨检统计", WebActivity.class, "Url", WEB + "checkstatistic/selectgrade" + TOKEN);
        opens("校园网", WebActivity.class, "Url", "http://web.school-center.example/site");
        // These four tiles open nothing: the activity on top after the tap is still
        // TeacherActivity.
        for (String nothing : new String[] {"日记", "日历", "工作流", "考勤"}) {
            // app() is called directly here because opens would press back and leave the app
            // centre.
            assertEquals(nothing, TeacherActivity.class, app(nothing).getClass());
        }
        opens("家园圈", CzoneMainActivity.class, null, null);
        // a recommended app this version does not know
        Host.text("成长档案");
        assertTrue(Host.toast("您的APP版本过低，如需使用请升级到最新版本！"));
        assertEquals(TeacherActivity.class, Host.top().getClass());
    }

    @Test
    public void headerNewsAndCustomisationOpenTheirScreens() throws Exception {
        // the header's events, messages, timetable and news, the unread counts, news rows, the customisation grid
        Host.start(Host.TEACHER);
        Host.request("Teacher_Index.GetIndexCountsV2");
        // The counts arrive after GetIndexCountsV2 answers, so the event count is polled until it
        // reads 2; the message count then reads 3.
        assertTrue(Host.until(() -> "2".equals(((TextView) Host.top().findViewById(R.id.tv_event_unread)).getText().toString())));
        assertEquals("3", ((TextView) Host.find(R.id.tv_message_unread)).getText().toString());
        // Both header entries open TeacherEventListUI; RequestType 0 selects events and 1 selects
        // messages, the same values GetMessage is sent as type.
        assertEquals("0", Host.tap(R.id.lin_event_unread).getIntent().getStringExtra("RequestType"));
        Host.await(TeacherEventListUI.class);
        Host.back();
        assertEquals("1", Host.tap(R.id.lin_message_unread).getIntent().getStringExtra("RequestType"));
        Host.back();
        Host.tap(R.id.tv_timetable_more);
        Host.await(ScheduleActivity.class);
        Host.back();
        Host.tap(R.id.tv_news_more);
        Host.await(NewsSchoolListActivity.class);
        Host.back();
        // News rows and the calendar entry open WebActivity with the item's URL as the Url extra.
        assertEquals("http://web.school-center.example/news/2", Host.text("秋季运动会").getIntent().getStringExtra("Url"));
        Host.back();
        assertEquals("http://web.school-center.example/calendar", Host.text("校历").getIntent().getStringExtra("Url"));
        Host.back();
        Host.text("添加应用");
        Host.await(ProduceAddUI.class);
    }
}
