/*
 * Robolectric tests of the quality-evaluation area, reached from the QualityClickActivity hub.
 * Several tests switch logins inside one test by calling Host.start again, so the same hub can be
 * checked for parent, teacher and student. Each test walks its screens with taps and typed text.
 * It checks shown text, toasts and the parameters of the requests SchoolApiServer recorded. rate()
 * fills a rating screen's star rows, and opens() visits one hub item and comes back to the hub.
 */
package com.renrinex.parent.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RatingBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.quality.evaluate.EvaluateClassListUI;
import com.renrinex.parent.quality.evaluate.EvaluateSchoolYearListUI;
import com.renrinex.parent.quality.evaluate.EvaluateStudentListUI;
import com.renrinex.parent.quality.evaluate.EvaluateUpdateUI;
import com.renrinex.parent.student.StudentClassesActivity;
import com.renrinex.parent.web.WebActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** Quality evaluation, archives, career plans and term comments, each with the role that reaches it. */
@RunWith(RobolectricTestRunner.class)
public class QualityJobsTest {

    @Test
    public void hubShowsEachRoleItsMenuAndEachItemOpensItsScreen() throws Exception {
        // the hub: its menu per role (parent, teacher, student), each item opening its screen
        Host.start(Host.PARENT);
        // Parents and students reach the hub through its home label, and teachers through
        // Host.teacherApp.
        Host.text("综合素质");
        Host.await(QualityClickActivity.class);
        assertTrue(Host.shows("家长寄语"));
        // The parent hub hides the peer-evaluation setting and the career plan items.
        assertEquals(View.GONE, Host.top().findViewById(R.id.lin_quality_setting).getVisibility());
        assertEquals(View.GONE, Host.top().findViewById(R.id.lin_quality_plan).getVisibility());
        opens(R.id.lin_quality_select, QualityShowActivity.class);
        opens(R.id.lin_quality_update, QualityListActivity.class);
        opens(R.id.lin_quality_evaluate, EvaluateSchoolYearListUI.class);
        opens(R.id.lin_quality_archives, QualityArchivesListUI.class);

        // Host.start with another account switches the login for the rest of the test.
        Host.start(Host.TEACHER);
        Host.teacherApp("综合素质");
        Host.await(QualityClickActivity.class);
        assertTrue(Host.shows("学生互评设置"));
        assertTrue(Host.shows("老师寄语"));
        assertEquals(View.GONE, Host.top().findViewById(R.id.lin_quality_plan).getVisibility());
        // For a teacher both "select" and "archives" open the class list first, and the student is
        // picked there.
        opens(R.id.lin_quality_select, StudentClassesActivity.class);
        opens(R.id.lin_quality_update, QualityListActivity.class);
        opens(R.id.lin_quality_setting, QualityMutualActivity.class);
        opens(R.id.lin_quality_evaluate, EvaluateSchoolYearListUI.class);
        opens(R.id.lin_quality_archives, StudentClassesActivity.class);

        Host.start(Host.STUDENT);
        Host.text("综合素质");
        Host.await(QualityClickActivity.class);
        assertTrue(Host.shows("学生互评"));
        assertTrue(Host.shows("学生自评"));
        // The student hub hides the entry list and the archives but shows the career plan.
        assertEquals(View.GONE, Host.top().findViewById(R.id.lin_quality_update).getVisibility());
        assertEquals(View.GONE, Host.top().findViewById(R.id.lin_quality_archives).getVisibility());
        opens(R.id.lin_quality_select, QualityShowActivity.class);
        // The same setting item opens the student's record list here, while for a teacher it opens
        // QualityMutualActivity.
        opens(R.id.lin_quality_setting, QualityMutualRecordActivity.class);
        opens(R.id.lin_quality_evaluate, EvaluateSchoolYearListUI.class);
        opens(R.id.lin_quality_plan, QualityPlanListUI.class);
    }

    @Test
    public void childsQualityShowsRadarRecordsDetailApprovalAndTrend() throws Exception {
        // a student's quality: radar and categories, a category's records, a record's detail and approval, the trend
        Host.start(Host.PARENT);
        Host.text("综合素质");
        Host.text("学生选择");
        Host.await(QualityShowActivity.class);
        // The analysis is requested for the stored child, 20190101.
        assertEquals("20190101", Host.request("Parents_Evaluate.AnalyseIndex").params.get("student_number"));
        assertTrue(Host.shows("优秀"));
        assertTrue(Host.shows("学业水平"));
        Host.text("单元测验满分"); // a record on a category's own page
        Host.await(QualityDetailsActivity.class);
        assertEquals("206", Host.request("Parents_Evaluate.GetDetail").params.get("id"));
        Host.back();
        // "更多" opens the full list for the category whose record was just viewed: category_id "1"
        // in term "第一学期".
        Host.text("更多");
        Host.await(QualityMoreListActivity.class);
        SchoolApiServer.Request records = Host.request("Parents_Evaluate.GetAnalyseRecords");
        assertEquals("1", records.params.get("category_id"));
        assertEquals("第一学期", records.params.get("term"));
        Host.text("拾到钱包交给老师");
        Host.await(QualityDetailsActivity.class);
        // GetDetail was already sent for id 206 above, so this lookup names the id it wants, 202.
        assertEquals("202", Host.request("Parents_Evaluate.GetDetail", "id", "202").params.get("id"));
        assertTrue(Host.shows("待审核"));
        // Agreeing opens a dialog; its submit sends Approval with state "1" and returns to the
        // list before the toast.
        Host.tap(R.id.lin_quality_agree);
        Host.tap(R.id.tv_dialog_submit);
        Host.await(QualityMoreListActivity.class);
        SchoolApiServer.Request approval = Host.request("Parents_Evaluate.Approval");
        assertEquals("202", approval.params.get("id"));
        assertEquals("1", approval.params.get("state"));
        assertTrue(Host.toast("审核完成"));
        // Back from the list ends on the quality screen, where the trend button is.
        Host.back();
        Host.tap(R.id.tv_trend);
        Host.await(QualityTrendTabUI.class);
        assertEquals("20190101", Host.request("Parents_Evaluate.GetEvaluateTrend").params.get("student_number"));
        assertTrue(Host.shows("品德发展"));
        // Host.chart reads series 0 of the chart lc_trend.
        assertEquals(2, Host.chart(R.id.lc_trend, 0).size()); // the months both series have
    }

    @Test
    public void parentListsRecordEntriesAndAddsOne() throws Exception {
        // record entries: the lists by category, add one (sub-category, text); nothing picked is refused
        Host.start(Host.PARENT);
        Host.text("综合素质");
        Host.text("学生评价");
        Host.await(QualityListActivity.class);
        assertEquals("20190101", Host.request("Parents_Evaluate.GetTopCategorys").params.get("student_number"));
        assertTrue(Host.shows("学业水平"));
        assertTrue(Host.shows("拾到钱包交给老师"));
        // The bar's right image opens the add screen, which waits for the child categories before
        // anything is tapped.
        Host.tap(R.id.img_bar_right);
        Host.await(QualityUpdateActivity.class);
        Host.request("Parents_Evaluate.GetChildCategorys");
        // Submitting before a type is picked is refused with "请选择类型".
        Host.tap(R.id.tv_quality_go);
        assertTrue(Host.toast("请选择类型"));
        Host.tap(R.id.rel_quality_type);
        // Confirming the type picker as it stands selects "文明礼仪", and that type is sent as
        // category_id "11".
        Host.text("确定");
        assertTrue(Host.shows("文明礼仪"));
        Host.type(R.id.edit_quality_remark, "周末参加社区志愿服务");
        Host.tap(R.id.tv_quality_go);
        Host.await(QualityListActivity.class);
        SchoolApiServer.Request sent = Host.request("Parents_Evaluate.Create");
        assertEquals("11", sent.params.get("category_id"));
        // The student number goes out under the name student_id here, not student_number.
        assertEquals("20190101", sent.params.get("student_id"));
        assertEquals("周末参加社区志愿服务", sent.params.get("content"));
        assertTrue(Host.toast("记录已提交"));
    }

    @Test
    public void teacherAdjustsAStudentsCategoryScores() throws Exception {
        // a teacher picks a class's student, opens the quality and adjusts a category's score
        Host.start(Host.TEACHER);
        Host.teacherApp("综合素质");
        Host.tap(R.id.lin_quality_select);
        Host.text("一年级1班");
        Host.text("李小明");
        Host.await(QualityShowActivity.class);
        assertEquals("20190101", Host.request("Teacher_Evaluate.AnalyseIndex").params.get("student_number"));
        Host.text("修改");
        Host.await(QualityScoreUpdateActivity.class);
        assertEquals("20190101", Host.request("Teacher_Evaluate.GetAdjustAnalyse").params.get("student_number"));
        // Host.find gives the first score bar, the one for category 1.
        SeekBar first = (SeekBar) Host.find(R.id.sbar_quality);
        // Adding 20 to the progress raises the shown score to 92.00. The request sends that change
        // as 2.0.
        first.setProgress(first.getProgress() + 20);
        assertTrue(Host.shows("92.00"));
        Host.tap(R.id.tv_quality_update);
        Host.await(QualityShowActivity.class);
        // update_data joins "categoryId,change" pairs with "#". The untouched category 2 is sent
        // as 0.0.
        assertEquals("1,2.0#2,0.0", Host.request("Teacher_Evaluate.SubmitAdjustAnalyse").params.get("update_data"));
        assertTrue(Host.toast("分值已调整"));
    }

    @Test
    public void studentWritesACareerPlanAndSeesItListed() throws Exception {
        // career plan: the student lists the plans and writes one
        Host.start(Host.STUDENT);
        Host.text("综合素质");
        Host.text("成长规划");
        Host.await(QualityPlanListUI.class);
        assertEquals("20190101", Host.request("Parents_StudentsCareer.GetStudentCareerList").params.get("student_number"));
        assertTrue(Host.shows("每天阅读半小时，数学保持优秀。"));
        Host.tap(R.id.tv_plan_update);
        Host.await(QualityPlanUpdateUI.class);
        Host.type(R.id.edit_plan_content, "每天阅读一小时。");
        // The plan is saved through the "保存" text, sent with type "1", and the list is shown
        // again.
        Host.text("保存");
        Host.await(QualityPlanListUI.class);
        SchoolApiServer.Request sent = Host.request("Parents_StudentsCareer.SubmitCareer");
        assertEquals("1", sent.params.get("type"));
        assertEquals("每天阅读一小时。", sent.params.get("content"));
        assertEquals("20190101", sent.params.get("student_number"));
        assertTrue(Host.toast("保存成功"));
    }

    @Test
    public void termCommentsAreWrittenWithATemplateByTheTeacherAndTheParent() throws Exception {
        // term comments: term -> class -> student -> a comment from a recommended template (teacher); the parent's own; an empty one is refused
        Host.start(Host.TEACHER);
        Host.teacherApp("综合素质");
        Host.tap(R.id.lin_quality_evaluate);
        Host.await(EvaluateSchoolYearListUI.class);
        // The term list must arrive before the current term can be tapped.
        Host.request("Information_ClassQzone.getYearSemesterList");
        Host.text("2019-2020学年第一学期(当前学期)");
        Host.await(EvaluateClassListUI.class);
        Host.text("一年级1班");
        Host.await(EvaluateStudentListUI.class);
        SchoolApiServer.Request students = Host.request("Teacher_Class.GetClassStudentList");
        // The class request carries the picked class, C101, and the term of the picked label,
        // "第一学期".
        assertEquals("C101", students.params.get("class_id"));
        assertEquals("第一学期", students.params.get("term"));
        Host.text("李小明");
        Host.await(EvaluateUpdateUI.class);
        assertEquals("20190101", Host.request("Teacher_Evaluate.EntryComment").params.get("student_number"));
        assertTrue(Host.shows("该生学习认真，乐于助人。"));
        Host.tap(R.id.tv_bar_right);
        // The text already on screen does not count as the comment, so saving before copying a
        // template is refused with "请填写评语".
        assertTrue(Host.toast("请填写评语"));
        // The recommend button replaces the template shown; the copy button puts that template
        // into the comment that is sent.
        Host.tap(R.id.tv_evaluate_recommend_update);
        assertTrue(Host.shows("该生积极上进，团结同学。"));
        Host.tap(R.id.lin_evaluate_recommend_copy);
        Host.tap(R.id.tv_bar_right);
        Host.await(EvaluateStudentListUI.class);
        SchoolApiServer.Request comment = Host.request("Teacher_Evaluate.SubmitComment");
        // The teacher's comment is saved under id "301" and the parent's below under "302".
        assertEquals("301", comment.params.get("id"));
        assertEquals("该生积极上进，团结同学。", comment.params.get("content"));
        assertTrue(Host.toast("评语已保存"));

        Host.start(Host.PARENT);
        Host.text("综合素质");
        Host.tap(R.id.lin_quality_evaluate);
        // The parent goes straight from the term to the comment screen, with no class or student
        // to pick.
        Host.text("2019-2020学年第一学期(当前学期)");
        Host.await(EvaluateUpdateUI.class);
        assertTrue(Host.shows("孩子在家主动做家务。"));
        // The typed text replaces the comment the parent already had, and saving returns to the
        // term list.
        Host.type(R.id.edit_evaluate_content, "孩子在家主动做家务，爱读书。");
        Host.tap(R.id.tv_bar_right);
        Host.await(EvaluateSchoolYearListUI.class);
        SchoolApiServer.Request parents = Host.request("Parents_Evaluate.SubmitComment");
        assertEquals("302", parents.params.get("id"));
        assertEquals("孩子在家主动做家务，爱读书。", parents.params.get("content"));
    }

    @Test
    public void archivesListAStudentsEntriesAndThePageShowsTheCareerPlans() throws Exception {
        // growth archives: a class's student's archive list and an entry added from class-space posts (teacher), the child's list (parent); the teacher's career plan list from the archive page's showCareerPlan
        Host.start(Host.TEACHER);
        Host.teacherApp("综合素质");
        Host.tap(R.id.lin_quality_archives);
        Host.text("一年级1班");
        Host.text("李小明");
        Host.await(QualityArchivesListUI.class);
        assertEquals("20190101", Host.request("Teacher_Class.GetStudentArchives").params.get("student_number"));
        Host.text("修改");
        Host.await(QualityArchivesUpdateUI.class);
        // Class-space posts are searched in the student's class (org_id C101) for the student
        // 20190101.
        assertEquals("C101", Host.request("Teacher_ClassQzone.GetSearchPage").params.get("org_id"));
        assertEquals("20190101", Host.request("Teacher_ClassQzone.SearchQzoneList").params.get("student_id"));
        assertTrue(Host.shows("运动会入场式排练"));
        ViewGroup posts = (ViewGroup) Host.find(R.id.rcyc_archives);
        // Only the post with the matching content has its check tapped.
        for (int i = 0; i < posts.getChildCount(); i++) {
            View post = posts.getChildAt(i);
            if (((TextView) post.findViewById(R.id.tv_archives_content)).getText().toString().equals("运动会入场式排练")) {
                Host.tap(post.findViewById(R.id.img_archives_check));
            }
        }
        Host.tap(R.id.tv_archives_update_ok);
        Host.await(QualityArchivesListUI.class);
        SchoolApiServer.Request saved = Host.request("Teacher_Class.SaveArchives");
        assertEquals("20190101", saved.params.get("student_number"));
        assertEquals("1", saved.params.get("type"));
        // The ids go out comma-joined, "303,304", after the one tap above.
        assertEquals("303,304", saved.params.get("class_qzone_ids"));
        assertTrue(Host.toast("档案已保存"));
        Host.text("一年级上学期成长档案");
        Host.await(WebActivity.class);
        // The X5 view's underlying WebView is read through its Robolectric shadow to get the
        // object the page sees as "Statementdata".
        Object page = shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) Host.find(R.id.web_X5WebView)).getView()).getJavascriptInterface("Statementdata");
        Method call = page.getClass().getMethod("showCareerPlan"); // as the page's script calls it
        // getMethod finds only public methods, but invoking still needs setAccessible when the
        // declaring class is not public.
        call.setAccessible(true);
        call.invoke(page);
        Host.await(QualityPlanListTeacherUI.class);
        assertEquals("20190101", Host.request("Teacher_Class.GetStudentCareerList").params.get("student_number"));
        assertTrue(Host.shows("想当一名医生。"));

        Host.start(Host.PARENT);
        Host.text("综合素质");
        Host.tap(R.id.lin_quality_archives);
        Host.await(QualityArchivesListUI.class);
        // The parent's archive list uses the same Teacher_Class request, made for the stored
        // child.
        assertEquals("20190101", Host.request("Teacher_Class.GetStudentArchives").params.get("student_number"));
        assertTrue(Host.shows("一年级下学期成长档案"));
    }

    @Test
    public void teacherPublishesAndRatesAPeerEvaluationAndAStudentRatesAClassmate() throws Exception {
        // peer evaluation: the teacher publishes an activity and rates a student; a student rates a classmate (nothing rated is refused) and sees the results
        Host.start(Host.TEACHER);
        Host.teacherApp("综合素质");
        Host.tap(R.id.lin_quality_setting);
        Host.await(QualityMutualActivity.class);
        assertTrue(Host.shows("第一次学生互评"));
        Host.tap(R.id.img_bar_right);
        Host.await(QualityMutualAddActivity.class);
        Host.request("Teacher_Class.GetClassList");
        Host.type(R.id.edit_mutual_title, "第二次学生互评");
        // Each picker is confirmed as it stands, and the request below carries the class C101 and
        // a count of "1".
        Host.tap(R.id.tv_mutual_classes);
        Host.text("确定");
        Host.tap(R.id.tv_mutual_num);
        Host.text("确定");
        Host.tap(R.id.tv_mutual_time_start);
        Host.text("确定");
        Host.tap(R.id.tv_mutual_time_end);
        Host.text("确定");
        Host.tap(R.id.tv_quality_go);
        Host.await(QualityMutualActivity.class);
        SchoolApiServer.Request published = Host.request("Teacher_Evaluate.PublishActivity");
        assertEquals("第二次学生互评", published.params.get("title"));
        assertEquals("C101", published.params.get("org_id"));
        assertEquals("1", published.params.get("set_number"));
        assertTrue(Host.toast("互评已发布"));
        Host.text("期末老师评审");
        Host.await(QualityStudentListActivity.class);
        // Opening the existing activity lists its roster for activity "502".
        assertEquals("502", Host.request("Teacher_Evaluate.RosterIndexList").params.get("activity_id"));
        Host.text("李小明");
        Host.await(QualityStudentUpdateActivity.class);
        // The stars go to the criteria in order, and the request sends them as "criterionId,stars"
        // pairs joined by "#", with float values.
        rate(4, 5);
        Host.tap(R.id.tv_bar_right);
        Host.await(QualityStudentListActivity.class);
        SchoolApiServer.Request rated = Host.request("Teacher_Evaluate.TeacherSubmitIndex");
        assertEquals("5021", rated.params.get("index_id"));
        assertEquals("1,4.0#2,5.0", rated.params.get("infos"));
        assertTrue(Host.toast("评价已提交"));
        Host.text("王小刚");
        Host.await(QualityStudentShowActivity.class);
        assertEquals("20190103", Host.request("Teacher_Evaluate.ReadStudentActivity").params.get("to_student_id"));
        assertTrue(Host.shows("学习态度"));

        Host.start(Host.STUDENT);
        Host.text("综合素质");
        Host.tap(R.id.lin_quality_setting);
        Host.await(QualityMutualRecordActivity.class);
        Host.text("第一次学生互评");
        Host.await(QualityStudentListActivity.class);
        Host.text("王小刚");
        Host.await(QualityStudentUpdateActivity.class);
        assertTrue(Host.shows("团结同学"));
        // Saving before every criterion is rated is refused with "请完善全部评价".
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请完善全部评价"));
        rate(5, 3);
        Host.type(R.id.edit_mutual_remark, "乐于助人");
        Host.tap(R.id.tv_bar_right);
        Host.await(QualityStudentListActivity.class);
        // The student's rating request carries the roster entry 5012, the rater's own number, the
        // stars and the remark.
        SchoolApiServer.Request mine = Host.request("Information_StudentEvaluate.SubmitActivityIndex");
        assertEquals("5012", mine.params.get("index_id"));
        assertEquals("20190101", mine.params.get("student_number"));
        assertEquals("1,5.0#2,3.0", mine.params.get("infos"));
        assertEquals("乐于助人", mine.params.get("content"));
        Host.text("评价我的");
        Host.await(QualityStudentShowActivity.class);
        SchoolApiServer.Request results = Host.request("Information_StudentEvaluate.ReadMyActivity");
        // The results screen reads how others rated this student in the first activity, "501".
        assertEquals("501", results.params.get("activity_id"));
        assertEquals("20190101", results.params.get("to_student_id"));
        assertTrue(Host.shows("对我的评价"));
    }

    /** Gives the rating screen's criteria these stars, in order, once they show. */
    private static void rate(float... stars) throws Exception {
        // The rows are filled after the screen loads. The assertion waits until their number
        // equals the number of stars given and fails on any other count.
        ViewGroup rows = (ViewGroup) Host.find(R.id.lin_quality_type);
        assertTrue(Host.until(() -> rows.getChildCount() == stars.length));
        // Each row's RatingBar gets the value at the same position, with no further check that the
        // value is within the bar's range.
        for (int i = 0; i < stars.length; i++) ((RatingBar) rows.getChildAt(i).findViewById(R.id.ratingBar)).setRating(stars[i]);
    }

    /** Taps the hub's item with this id, waits for its screen and comes back. */
    private static void opens(int item, Class<? extends Activity> screen) throws Exception {
        // Ends back on QualityClickActivity, so the next item's tap lands on the hub.
        Host.tap(item);
        Host.await(screen);
        Host.back();
        Host.await(QualityClickActivity.class);
    }
}
