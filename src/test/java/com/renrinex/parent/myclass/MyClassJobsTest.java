/*
 * Drives the teacher's class apps under Robolectric through the Host helper, opening each app from
 * the teacher's app centre and checking the requests sent and the text shown. The tests cover the
 * classes list and a class's analysis, the student roster and a student's file, face capture, exam
 * scores and rankings, homework, class fees, exam rooms and the timetable. Several steps check
 * that a form with a missing or wrong field sends nothing. The private helpers press Enter in a
 * field, find the first view of a type, and scroll the student's file to reach a section's "more"
 * link.
 */
package com.renrinex.parent.myclass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.hardware.Camera;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.attendance.AttendanceActivity;
import com.renrinex.parent.check.ClassesActivity;
import com.renrinex.parent.education.EducationListActivity;
import com.renrinex.parent.examination.ExaminationListActivity;
import com.renrinex.parent.face.ClassFaceListActivity;
import com.renrinex.parent.face.FaceUpdateActivity;
import com.renrinex.parent.student.StudentRosterListUI;
import com.renrinex.parent.teacher.TeacherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import server.SchoolApiServer;

/** The teacher's class jobs, from the teacher's app centre. */
@RunWith(RobolectricTestRunner.class)
public class MyClassJobsTest {

    @Test
    public void myClassesOpenAClassAnalysisAndItsMenu() throws Exception {
        // my classes (class management / face collection) -> a class's analysis and its menu
        Host.start(Host.TEACHER);
        Host.teacherApp("班级管理");
        Host.await(MyClassActivity.class);
        // Reading the service from the returned request makes the test fail if no GetClassList was
        // recorded.
        assertEquals("Teacher_Class.GetClassList", Host.request("Teacher_Class.GetClassList").service);
        Host.text("一年级1班");
        Host.await(ClassAnalyseActivity.class);
        Host.tap(R.id.classAnalyse_memberTv);
        Host.await(ClassActivity.class);
        // The class chosen on the list is sent on as class_id C101 when its members are opened.
        assertEquals("C101", Host.request("Teacher_Class.GetClassStudentList").params.get("class_id"));
        assertTrue(Host.shows("李小明"));
        Host.back();
        Host.tap(R.id.classAnalyse_sortTv);
        Host.await(TestRecordActivity.class);
        assertTrue(Host.shows("期中考试"));
        Host.back();
        Host.tap(R.id.classAnalyse_managerTv);
        Host.await(LeaveApplyActivity.class);
        // The three back presses leave the leave screen, the class analysis and the class list,
        // ending on the app centre.
        Host.back();
        Host.back();
        Host.back();
        Host.text("人脸采集");
        // Face collection opens MyClassActivity too, but its list comes from
        // Face_Index.GetClassList instead of Teacher_Class.GetClassList.
        Host.await(MyClassActivity.class);
        Host.request("Face_Index.GetClassList");
        Host.text("一年级2班");
        Host.await(ClassFaceListActivity.class);
        assertTrue(Host.shows("孙小强"));
    }

    @Test
    public void rosterOpensAStudentsFileItsMenuParentsAndBan() throws Exception {
        // roster -> a student's file: way of study, menu screens, parents' phones, ban login
        Host.start(Host.TEACHER);
        Host.teacherApp("学生名册");
        Host.await(ClassesActivity.class);
        Host.text("一年级1班");
        Host.await(StudentRosterListUI.class);
        // The roster asks for the class's students with type parents_list, so parents' names show
        // on the list as well.
        assertEquals("parents_list", Host.request("Teacher_Class.GetClassStudentList").params.get("type"));
        assertTrue(Host.shows("李建国"));
        Host.text("李小明");
        Host.await(ClassStudentDetailsActivity.class);
        assertEquals("20190101", Host.request("Teacher_Class.GetClassStudentReport").params.get("student_number"));
        assertTrue(Host.shows("期中考试"));

        Host.tap(R.id.tv_student_type_home);
        // Tapping the home option saves right away as study_way 1, with a success toast.
        assertEquals("1", Host.request("Teacher_Class.SetClassStudentReport").params.get("study_way"));
        assertTrue(Host.toast("修改成功"));

        Host.tap(R.id.tv_report_mark_more);
        Host.await(ExaminationListActivity.class);
        Host.back();
        // more() scrolls the file's sections to find the "more" link of the section with this
        // title.
        Host.tap(more("出勤统计"));
        Host.await(AttendanceActivity.class);
        Host.back();
        Host.tap(more("德育评价"));
        Host.await(EducationListActivity.class);
        Host.back();

        Host.tap(more("家长信息"));
        Host.await(ClassStudentParentPhoneListActivity.class);
        assertTrue(Host.shows("张丽"));
        Host.text("13800000001");
        Host.tap(R.id.dialog_phone_ok);
        // Tapping the number and confirming the dialog starts an intent outside the app whose data
        // is a tel: address of that same number.
        assertEquals("tel:13800000001", Host.outside().getDataString());
        Host.tap(R.id.img_phone_update);
        Host.await(UpdateStudentInfoActivity.class);
        // A 7-digit number fails the phone check.
        Host.type(R.id.edit_info, "1380000");
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请输入正确的手机号"));
        // The only SetClassStudentReport so far is the study-way one, which has no mobile_phone,
        // so a null shows the short number sent nothing.
        assertEquals(null, Host.request("Teacher_Class.SetClassStudentReport").params.get("mobile_phone"));
        Host.type(R.id.edit_info, "13800000021");
        Host.tap(R.id.tv_bar_right);
        Host.await(ClassStudentParentPhoneListActivity.class);
        SchoolApiServer.Request phone = Host.request("Teacher_Class.SetClassStudentReport");
        assertEquals("13800000021", phone.params.get("mobile_phone"));
        // The new phone is saved for the parent whose row was edited, P1001.
        assertEquals("P1001", phone.params.get("parents_id"));
        Host.tap(R.id.img_phone_remove);
        Host.tap(R.id.tv_sure);
        // The remove icon and its confirmation disable the same parent, P1001.
        assertEquals("P1001", Host.request("Teacher_Class.DisabledParent").params.get("parents_id"));
        Host.back();

        Host.await(ClassStudentDetailsActivity.class);
        Host.tap(R.id.tv_bar_right);
        // Confirming the bar button's dialog bans the student's login and returns to the roster.
        Host.tap(R.id.tv_student_remove_ok);
        Host.await(StudentRosterListUI.class);
        assertEquals("20190101", Host.request("Teacher_Class.BanLogin").params.get("student_number"));
        assertTrue(Host.toast("已禁止登录"));
    }

    @Test
    public void facesOfAClassAndTheTeachersOwnAreTakenAndSaved() throws Exception {
        // faces: a class's students with their face state -> replace a face; the teacher's own face
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Two cameras are registered with facing 0 and 1, the back and front values of
        // Camera.CameraInfo.
        for (int id = 0; id < 2; id++) {
            Camera.CameraInfo camera = new Camera.CameraInfo();
            camera.facing = id;
            ShadowCamera.addCameraInfo(id, camera);
        }
        Host.start(Host.TEACHER);
        Host.teacherApp("人脸采集");
        Host.text("一年级1班");
        Host.await(ClassFaceListActivity.class);
        assertEquals("C101", Host.request("Face_Index.GetClassStudentList").params.get("class_id"));
        assertTrue(Host.shows("未采集"));
        Host.text("王小刚");
        Host.await(FaceUpdateActivity.class);
        // The student tapped on the face list is sent as id 20190103 to load the current face.
        assertEquals("20190103", Host.request("Face_Index.GetStudentFace").params.get("id"));
        // Retake, shoot and save run in that order, and saving sends the uploaded image's address
        // with the student's stu_id.
        Host.tap(R.id.btn_camera_again);
        Host.tap(R.id.btn_camera);
        Host.tap(R.id.btn_camera_save);
        Host.await(ClassFaceListActivity.class);
        SchoolApiServer.Request saved = Host.request("Face_Index.SaveStudentFace");
        assertEquals("20190103", saved.params.get("stu_id"));
        assertEquals("http://files.school-app.example/upload/1.jpg", saved.params.get("image"));
        assertTrue(Host.toast("人脸已保存"));

        Host.back();
        Host.back();
        // The two back presses lead to the teacher's home, where the bar's user area gives the
        // teacher's own face.
        Host.tap(R.id.bar_teacher_user_container);
        Host.tap(R.id.img_user_face);
        Host.await(FaceUpdateActivity.class);
        // The teacher's own face is loaded and saved through GetFace and SaveFace under the
        // teacher's id T2001.
        assertEquals("T2001", Host.request("Face_Index.GetFace").params.get("id"));
        Host.tap(R.id.btn_camera_again);
        Host.tap(R.id.btn_camera);
        Host.tap(R.id.btn_camera_save);
        Host.await(TeacherActivity.class);
        assertEquals("http://files.school-app.example/upload/1.jpg", Host.request("Face_Index.SaveFace").params.get("image"));
    }

    @Test
    public void classTestsShowScoresAndRankingsPerSubject() throws Exception {
        // class tests: list -> a test's scores -> class and student rankings with their subject tabs
        Host.start(Host.TEACHER);
        Host.teacherApp("成绩排名");
        Host.text("一年级1班");
        Host.await(TestRecordActivity.class);
        assertEquals("C101", Host.request("Teacher_Class.GetExamList").params.get("class_id"));
        Host.text("期中考试");
        Host.await(TestRecordDetailsActivity.class);
        assertEquals("61", Host.request("Teacher_Class.GetExamInfo").params.get("exam_id"));
        // The test's scores show, with a mark of 92.5 on the page.
        assertTrue(Host.shows("92.5"));
        Host.tap(R.id.fl_rank_grade);
        Host.await(TestRankGradeActivity.class);
        assertTrue(Host.shows("176.5"));
        Host.text("数学");
        // The extra key and value narrow the lookup to the ranking request made after the maths
        // tab was picked, with subject_id 2.
        assertEquals("2", Host.request("Teacher_Class.GetExamClassRanking", "subject_id", "2").params.get("subject_id"));
        assertTrue(Host.shows("86.0"));
        Host.back();
        Host.tap(R.id.fl_rank_score);
        Host.await(TestRankScoreActivity.class);
        assertTrue(Host.shows("王小刚"));
        Host.text("数学");
        // The student ranking's maths tab sends subject_id 2 the same way.
        assertEquals("2", Host.request("Teacher_Class.GetExamStudentRanking", "subject_id", "2").params.get("subject_id"));
        assertTrue(Host.shows("数学单科"));
    }

    @Test
    public void homeworkIsShownEditedWithAClassAndAPhotoAndPublished() throws Exception {
        // homework: list -> detail; edit one (class, text, photo) -> AddHomeWorkInfo; an empty text is refused
        Host.photo("homework.jpg");
        Host.start(Host.TEACHER);
        Host.teacherApp("作业");
        Host.await(StudentWorkActivity.class);
        Host.request("Teacher_Homework.GetHomeWorkList");
        Host.text("背诵古诗两首");
        Host.await(StudentWorkDetailActivity.class);
        assertEquals("31", Host.request("Teacher_Homework.GetHomeWorkInfo").params.get("homework_id"));
        assertTrue(Host.shows("背诵《静夜思》和《春晓》。"));
        Host.back();
        Host.text("修改");
        Host.await(StudentWorkUpdateActivity.class);
        assertTrue(Host.shows("背诵《静夜思》和《春晓》。"));
        // An emptied content field makes publishing raise only a toast, and no AddHomeWorkInfo is
        // recorded.
        Host.type(R.id.SWD_contentEdt, "");
        Host.text("发布");
        assertTrue(Host.toast("请输入作业内容"));
        assertEquals(null, Host.request("Teacher_Homework.AddHomeWorkInfo"));
        Host.type(R.id.SWD_contentEdt, "背诵《静夜思》并默写。");
        Host.text("学科"); // another subject drops the classes picked for this one
        Host.text("数学");
        Host.text("发布");
        // With the subject changed, no class is left picked, so publishing is refused again with
        // nothing sent.
        assertTrue(Host.toast("请选择发布班级"));
        assertEquals(null, Host.request("Teacher_Homework.AddHomeWorkInfo"));
        Host.text("学科");
        Host.text("语文");
        // Two classes are ticked and the dialog is closed with its listView_dialog_delTv button.
        Host.text("发布班级");
        Host.text("一年级1班");
        Host.text("一年级2班");
        Host.tap(R.id.listView_dialog_delTv);
        RecyclerView photos = (RecyclerView) Host.find(R.id.rcyc_homework_photo);
        // The last child of the photo list is tapped to add a photo.
        Host.tap(photos.getChildAt(photos.getChildCount() - 1));
        // The photo picker is chosen from by tapping the parent of the first CheckBox found in the
        // window.
        Host.tap((View) first(Host.top().getWindow().getDecorView(), CheckBox.class).getParent());
        Host.text("完成");
        Host.await(StudentWorkUpdateActivity.class);
        // The new photo goes up as a multipart request to /index.php with a part named
        // uploadedfile_1.
        assertTrue(Host.request("/index.php").parts.contains("uploadedfile_1"));
        // The wait ends once the list holds 3 items, which fits the two images sent below plus the
        // last child that was tapped to add one.
        assertTrue(Host.until(() -> photos.getAdapter().getItemCount() == 3));
        Host.text("发布");
        Host.await(StudentWorkActivity.class);
        SchoolApiServer.Request sent = Host.request("Teacher_Homework.AddHomeWorkInfo");
        assertEquals("31", sent.params.get("homework_id"));
        assertEquals("背诵《静夜思》并默写。", sent.params.get("content"));
        assertEquals("1", sent.params.get("course"));
        // The two ticked classes are sent in the order they were picked, joined by commas.
        assertEquals("C101,C102", sent.params.get("class_id"));
        // The existing photo keeps its relative path, and the new one is sent as the full address
        // returned by the upload, the two joined by commas.
        assertEquals("upload/31.jpg,http://files.school-app.example/upload/1.jpg", sent.params.get("images"));
        assertTrue(Host.toast("作业已发布"));
    }

    @Test
    public void classFeesUrgeAStudentAndMarkAChosenItemPaidAtSchool() throws Exception {
        // class fees: items -> students by paid state -> urge; a student's detail -> pick an item -> paid at school; records
        Host.start(Host.TEACHER);
        Host.teacherApp("班级缴费");
        Host.text("一年级1班");
        Host.await(com.renrinex.parent.cost.CostListUI.class);
        Host.text("2019秋季学费");
        Host.await(com.renrinex.parent.cost.CostStudentListUI.class);
        // The fee item chosen on the list is sent as cost_id 101 to list its students by paid
        // state.
        assertEquals("101", Host.request("Teacher_Cost.GetCostStudentList").params.get("cost_id"));
        assertTrue(Host.shows("已缴费"));
        Host.text("催促缴费");
        // Urging asks for confirmation first, then sends the first student's number, 20190101.
        Host.tap(R.id.tv_confirm);
        assertEquals("20190101", Host.request("Teacher_Cost.UrgeCost").params.get("student_number"));
        assertTrue(Host.toast("已提醒家长缴费"));
        Host.text("李小明");
        Host.await(com.renrinex.parent.cost.CostStudentShowUI.class);
        assertTrue(Host.shows("待缴费：¥1000.00"));
        Host.text("到校缴费");
        // Paying at school is refused while an optional item is still unchosen, and no
        // ToSchoolPayment is recorded.
        assertTrue(Host.toast("还有未选择的可选项"));
        assertEquals(null, Host.request("Teacher_Cost.ToSchoolPayment"));
        ((RecyclerView) Host.find(R.id.ryr_base)).scrollToPosition(1);
        Host.text("选择");
        Host.await(com.renrinex.parent.cost.CostSelectListUI.class);
        Host.text("冬装");
        Host.text("选择");
        Host.await(com.renrinex.parent.cost.CostStudentShowUI.class);
        // The chosen option raises the amount due from 1000.00 to 1300.00, an added 300.00.
        assertTrue(Host.shows("待缴费：¥1300.00"));
        Host.text("到校缴费");
        Host.tap(R.id.tv_warning_upload);
        // The chosen option is sent in items as a JSON array of key/value pairs.
        assertEquals("[{\"key\":\"2\",\"value\":\"22\"}]", Host.request("Teacher_Cost.ToSchoolPayment").params.get("items"));
        assertTrue(Host.toast("已记为到校缴费"));
        Host.text("操作记录");
        Host.await(com.renrinex.parent.cost.CostRecordListUI.class);
        assertTrue(Host.shows("提醒家长缴费"));
    }

    @Test
    public void examRoomsListTheirStudentsAndFindOneByName() throws Exception {
        // exam rooms: exams -> rooms -> a room's students; search a student (an empty name is refused)
        Host.start(Host.TEACHER);
        Host.teacherApp("考场安排");
        Host.await(com.renrinex.parent.examination.room.ExamListActivity.class);
        Host.text("期中考试");
        Host.await(com.renrinex.parent.examination.room.ExamRoomListActivity.class);
        // The chosen exam is sent as exam_id 61 to list its rooms, and a room is then opened by
        // its allot_id 601.
        assertEquals("61", Host.request("Exam_ExamAllot.GetAllotInfo").params.get("exam_id"));
        Host.text("考场：第一考场");
        Host.await(com.renrinex.parent.examination.room.ExamRoomStudentListActivity.class);
        assertEquals("601", Host.request("Exam_ExamAllot.GetStudentNum").params.get("allot_id"));
        assertTrue(Host.shows("姓名：王小刚"));
        Host.back();
        Host.tap(R.id.img_bar_right);
        Host.await(com.renrinex.parent.examination.room.ExamRoomStudentSearchListActivity.class);
        // Pressing Enter with an empty name raises only a toast.
        enter(R.id.edit_student_search);
        assertTrue(Host.toast("请输入搜索学生姓名"));
        Host.type(R.id.edit_student_search, "小");
        enter(R.id.edit_student_search);
        SchoolApiServer.Request search = Host.request("Exam_ExamAllot.SeleteStudentNum");
        assertEquals("小", search.params.get("student_name"));
        // The search sends the typed part of a name along with the exam chosen earlier, 61.
        assertEquals("61", search.params.get("exam_id"));
        assertTrue(Host.shows("姓名：赵小丽"));
    }

    @Test
    public void timetableShowsTheTeachersWeek() throws Exception {
        // timetable: the teacher's week
        Host.start(Host.TEACHER);
        Host.teacherApp("课程表");
        Host.await(com.renrinex.parent.schedule.ScheduleActivity.class);
        Host.request("Teacher_Index.GetAllCourse");
        // The week shows a lesson time of 08:55-09:40 and a maths lesson.
        assertTrue(Host.shows("08:55-09:40"));
        assertTrue(Host.shows("数学"));
    }

    /** Presses the Enter key in the field with this id. */
    private static void enter(int id) throws Exception {
        View field = Host.find(id);
        // The field takes focus both in its view tree and in the shadow activity's current focus,
        // so the Enter key reaches it as it would while typing.
        field.requestFocus();
        shadowOf(Host.top()).setCurrentFocus(field); // the person is typing in it
        // Only ACTION_DOWN is sent, as that is the event the key reaches the field with here.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Host.until is run with a condition already met, as after other UI changes in these
        // tests.
        Host.until(() -> true);
    }

    /**
     * Depth-first search that returns the view itself if it is of the type, then the first match
     * among its children in order, or null if the tree holds none.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The "more" link of the student's file section with this title, scrolled to as a person would. */
    private static View more(String title) throws Exception {
        // Each adapter position is scrolled to in turn, and the laid-out rows are searched after
        // each scroll, stopping at the first find.
        RecyclerView file = (RecyclerView) Host.find(R.id.ryr_student);
        View found = null;
        for (int i = 0; i < file.getAdapter().getItemCount() && found == null; i++) {
            file.scrollToPosition(i);
            Host.until(() -> true);
            found = more(file, title);
        }
        // An empty adapter or a title in no section ends in the same failure, with the current
        // screen in the message.
        if (found == null) throw new AssertionError("no section " + title + " on " + Host.screen());
        return found;
    }

    /**
     * Finds the first TextView whose text equals the title exactly, then walks up its parents to
     * the first one holding tv_report_title_more.
     */
    private static View more(View view, String title) {
        if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
            View row = view;
            while (row.findViewById(R.id.tv_report_title_more) == null) row = (View) row.getParent();
            // findViewById searches this row and its children, so the link returned is the one
            // inside the section that holds the title.
            return row.findViewById(R.id.tv_report_title_more);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = more(((ViewGroup) view).getChildAt(i), title);
                if (found != null) return found;
            }
        }
        return null;
    }
}
