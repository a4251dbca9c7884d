package com.renrinex.parent.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.SeekBar;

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

/** Quality evaluation, archives, career plans and term comments (J54-J61), each with the role that reaches it. */
@RunWith(RobolectricTestRunner.class)
public class QualityJobsTest {

    @Test
    public void hubShowsEachRoleItsMenuAndEachItemOpensItsScreen() throws Exception {
        // J54 the hub: its menu per role (parent, teacher, student), each item opening its screen
        Host.start(Host.PARENT);
        Host.text("综合素质");
        Host.await(QualityClickActivity.class);
        assertTrue(Host.shows("家长寄语"));
        assertEquals(View.GONE, Host.top().findViewById(R.id.lin_quality_setting).getVisibility());
        assertEquals(View.GONE, Host.top().findViewById(R.id.lin_quality_plan).getVisibility());
        opens(R.id.lin_quality_select, QualityShowActivity.class);
        opens(R.id.lin_quality_update, QualityListActivity.class);
        opens(R.id.lin_quality_evaluate, EvaluateSchoolYearListUI.class);
        opens(R.id.lin_quality_archives, QualityArchivesListUI.class);

        Host.start(Host.TEACHER);
        Host.teacherApp("综合素质");
        Host.await(QualityClickActivity.class);
        assertTrue(Host.shows("学生互评设置"));
        assertTrue(Host.shows("老师寄语"));
        assertEquals(View.GONE, Host.top().findViewById(R.id.lin_quality_plan).getVisibility());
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
        assertEquals(View.GONE, Host.top().findViewById(R.id.lin_quality_update).getVisibility());
        assertEquals(View.GONE, Host.top().findViewById(R.id.lin_quality_archives).getVisibility());
        opens(R.id.lin_quality_select, QualityShowActivity.class);
        opens(R.id.lin_quality_setting, QualityMutualRecordActivity.class);
        opens(R.id.lin_quality_evaluate, EvaluateSchoolYearListUI.class);
        opens(R.id.lin_quality_plan, QualityPlanListUI.class);
    }

    @Test
    public void childsQualityShowsRadarRecordsDetailApprovalAndTrend() throws Exception {
        // J55 a student's quality: radar and categories, a category's records, a record's detail and approval, the trend
        Host.start(Host.PARENT);
        Host.text("综合素质");
        Host.tap(R.id.lin_quality_select);
        Host.await(QualityShowActivity.class);
        assertEquals("20190101", Host.request("Parents_Evaluate.AnalyseIndex").params.get("student_number"));
        assertTrue(Host.shows("优秀"));
        assertTrue(Host.shows("学业水平"));
        Host.tap(R.id.lin_quality_more);
        Host.await(QualityMoreListActivity.class);
        SchoolApiServer.Request records = Host.request("Parents_Evaluate.GetAnalyseRecords");
        assertEquals("1", records.params.get("category_id"));
        assertEquals("第一学期", records.params.get("term"));
        Host.text("拾到钱包交给老师");
        Host.await(QualityDetailsActivity.class);
        assertEquals("202", Host.request("Parents_Evaluate.GetDetail").params.get("id"));
        assertTrue(Host.shows("待审核"));
        Host.tap(R.id.lin_quality_agree);
        Host.tap(R.id.tv_dialog_submit);
        Host.await(QualityMoreListActivity.class);
        SchoolApiServer.Request approval = Host.request("Parents_Evaluate.Approval");
        assertEquals("202", approval.params.get("id"));
        assertEquals("1", approval.params.get("state"));
        assertTrue(Host.toast("审核完成"));
        Host.back();
        Host.tap(R.id.tv_trend);
        Host.await(QualityTrendTabUI.class);
        assertEquals("20190101", Host.request("Parents_Evaluate.GetEvaluateTrend").params.get("student_number"));
        assertTrue(Host.shows("品德发展"));
    }

    @Test
    public void parentListsRecordEntriesAndAddsOne() throws Exception {
        // J56 record entries: the lists by category, add one (sub-category, text); nothing picked is refused
        Host.start(Host.PARENT);
        Host.text("综合素质");
        Host.tap(R.id.lin_quality_update);
        Host.await(QualityListActivity.class);
        assertEquals("20190101", Host.request("Parents_Evaluate.GetTopCategorys").params.get("student_number"));
        assertTrue(Host.shows("学业水平"));
        assertTrue(Host.shows("拾到钱包交给老师"));
        Host.tap(R.id.img_bar_right);
        Host.await(QualityUpdateActivity.class);
        Host.request("Parents_Evaluate.GetChildCategorys");
        Host.tap(R.id.tv_quality_go);
        assertTrue(Host.toast("请选择类型"));
        Host.tap(R.id.rel_quality_type);
        Host.text("确定");
        assertTrue(Host.shows("文明礼仪"));
        Host.type(R.id.edit_quality_remark, "周末参加社区志愿服务");
        Host.tap(R.id.tv_quality_go);
        Host.await(QualityListActivity.class);
        SchoolApiServer.Request sent = Host.request("Parents_Evaluate.Create");
        assertEquals("11", sent.params.get("category_id"));
        assertEquals("20190101", sent.params.get("student_id"));
        assertEquals("周末参加社区志愿服务", sent.params.get("content"));
        assertTrue(Host.toast("记录已提交"));
    }

    @Test
    public void teacherAdjustsAStudentsCategoryScores() throws Exception {
        // J57 a teacher picks a class's student, opens the quality and adjusts a category's score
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
        SeekBar first = (SeekBar) Host.find(R.id.sbar_quality);
        first.setProgress(first.getProgress() + 20);
        assertTrue(Host.shows("92.00"));
        Host.tap(R.id.tv_quality_update);
        Host.await(QualityShowActivity.class);
        assertEquals("1,2.0#2,0.0", Host.request("Teacher_Evaluate.SubmitAdjustAnalyse").params.get("update_data"));
        assertTrue(Host.toast("分值已调整"));
    }

    @Test
    public void studentWritesACareerPlanAndSeesItListed() throws Exception {
        // J60 career plan: the student lists the plans and writes one
        Host.start(Host.STUDENT);
        Host.text("综合素质");
        Host.tap(R.id.lin_quality_plan);
        Host.await(QualityPlanListUI.class);
        assertEquals("20190101", Host.request("Parents_StudentsCareer.GetStudentCareerList").params.get("student_number"));
        assertTrue(Host.shows("每天阅读半小时，数学保持优秀。"));
        Host.tap(R.id.tv_plan_update);
        Host.await(QualityPlanUpdateUI.class);
        Host.type(R.id.edit_plan_content, "每天阅读一小时。");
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
        // J61 term comments: term -> class -> student -> a comment from a recommended template (teacher); the parent's own; an empty one is refused
        Host.start(Host.TEACHER);
        Host.teacherApp("综合素质");
        Host.tap(R.id.lin_quality_evaluate);
        Host.await(EvaluateSchoolYearListUI.class);
        Host.request("Information_ClassQzone.getYearSemesterList");
        Host.text("2019-2020学年第一学期(当前学期)");
        Host.await(EvaluateClassListUI.class);
        Host.text("一年级1班");
        Host.await(EvaluateStudentListUI.class);
        SchoolApiServer.Request students = Host.request("Teacher_Class.GetClassStudentList");
        assertEquals("C101", students.params.get("class_id"));
        assertEquals("第一学期", students.params.get("term"));
        Host.text("李小明");
        Host.await(EvaluateUpdateUI.class);
        assertEquals("20190101", Host.request("Teacher_Evaluate.EntryComment").params.get("student_number"));
        assertTrue(Host.shows("该生学习认真，乐于助人。"));
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请填写评语"));
        Host.tap(R.id.tv_evaluate_recommend_update);
        assertTrue(Host.shows("该生积极上进，团结同学。"));
        Host.tap(R.id.lin_evaluate_recommend_copy);
        Host.tap(R.id.tv_bar_right);
        Host.await(EvaluateStudentListUI.class);
        SchoolApiServer.Request comment = Host.request("Teacher_Evaluate.SubmitComment");
        assertEquals("301", comment.params.get("id"));
        assertEquals("该生积极上进，团结同学。", comment.params.get("content"));
        assertTrue(Host.toast("评语已保存"));

        Host.start(Host.PARENT);
        Host.text("综合素质");
        Host.tap(R.id.lin_quality_evaluate);
        Host.text("2019-2020学年第一学期(当前学期)");
        Host.await(EvaluateUpdateUI.class);
        assertTrue(Host.shows("孩子在家主动做家务。"));
        Host.type(R.id.edit_evaluate_content, "孩子在家主动做家务，爱读书。");
        Host.tap(R.id.tv_bar_right);
        Host.await(EvaluateSchoolYearListUI.class);
        SchoolApiServer.Request parents = Host.request("Parents_Evaluate.SubmitComment");
        assertEquals("302", parents.params.get("id"));
        assertEquals("孩子在家主动做家务，爱读书。", parents.params.get("content"));
    }

    @Test
    public void archivesListAStudentsEntriesAndThePageShowsTheCareerPlans() throws Exception {
        // J59 growth archives: a class's student's archive list (teacher), the child's (parent); J60 the teacher's career plan list from the archive page's showCareerPlan
        Host.start(Host.TEACHER);
        Host.teacherApp("综合素质");
        Host.tap(R.id.lin_quality_archives);
        Host.text("一年级1班");
        Host.text("李小明");
        Host.await(QualityArchivesListUI.class);
        assertEquals("20190101", Host.request("Teacher_Class.GetStudentArchives").params.get("student_number"));
        Host.text("一年级上学期成长档案");
        Host.await(WebActivity.class);
        Object page = shadowOf((WebView) ((com.tencent.smtt.sdk.WebView) Host.find(R.id.web_X5WebView)).getView()).getJavascriptInterface("Statementdata");
        Method bridge = page.getClass().getMethod("showCareerPlan"); // as the page's script calls it
        bridge.setAccessible(true);
        bridge.invoke(page);
        Host.await(QualityPlanListTeacherUI.class);
        assertEquals("20190101", Host.request("Teacher_Class.GetStudentCareerList").params.get("student_number"));
        assertTrue(Host.shows("想当一名医生。"));

        Host.start(Host.PARENT);
        Host.text("综合素质");
        Host.tap(R.id.lin_quality_archives);
        Host.await(QualityArchivesListUI.class);
        assertEquals("20190101", Host.request("Teacher_Class.GetStudentArchives").params.get("student_number"));
        assertTrue(Host.shows("一年级下学期成长档案"));
    }

    /** Taps the hub's item with this id, waits for its screen and comes back. */
    private static void opens(int item, Class<? extends Activity> screen) throws Exception {
        Host.tap(item);
        Host.await(screen);
        Host.back();
        Host.await(QualityClickActivity.class);
    }
}
