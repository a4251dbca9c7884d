/*
 * Exercises student leave notes in both apps. It covers the parent's list and edit screens, and
 * the teacher's approval, filing and revoking. It also covers older parent and teacher screens
 * opened by intent or by push, and the teacher's record query. Each test starts as parent or
 * teacher, drives screens by text and ids, and checks toasts and the parameters of the requests
 * sent. A null request shows that a blocked submit sent nothing. openPush imitates the push
 * library's notification-opened broadcast, and longPress finds a visible text and climbs to the
 * first long-clickable view above it.
 */
package com.renrinex.parent.leave;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.holiday.HolidayDetailsActivity;
import com.renrinex.parent.holiday.HolidayListActivity;
import com.renrinex.parent.holiday.HolidayUpdateActivity;
import com.renrinex.parent.myclass.LeaveApplyActivity;
import com.renrinex.parent.myclass.LeaveApplyDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SchoolApiServer;

/** Student leave notes, parent and teacher side. */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {

    @Test
    public void parentWritesAndEditsLeaveNotes() throws Exception {
        // the parent's home entrance 请假: the child's notes by state, a new note, a refused note sent again
        Host.start(Host.PARENT);
        Host.text("请假");
        Host.await(HolidayListActivity.class);
        // Passing Host.screen() as the message prints the screen's text if the note is absent.
        assertTrue(Host.screen(), Host.shows("发烧去医院"));
        assertEquals("20190101", Host.request("Teacher_ClassLeaveNew.PrentsGetLeaveApprovalList").params.get("student_number"));

        Host.tap(R.id.img_bar_right);
        Host.await(HolidayUpdateActivity.class);
        // Submitting with no leave type must stop at a toast, so the add request must still be
        // absent afterwards.
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.screen(), Host.toast("请选择请假类型"));
        assertNull(Host.request("Teacher_ClassLeaveNew.PrentsAddLeave"));

        Host.text("病假");
        Host.tap(R.id.tv_leave_start_time);
        // 确定 accepts each picker's preset time; the times sent are not checked.
        Host.text("确定");
        Host.tap(R.id.tv_leave_end_time);
        Host.text("确定");
        Host.type(R.id.edit_leave_remark, "感冒在家休息");
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request sent = Host.request("Teacher_ClassLeaveNew.PrentsAddLeave");
        assertEquals("20190101", sent.params.get("student_number"));
        assertEquals("病假", sent.params.get("leave_type"));
        assertEquals("感冒在家休息", sent.params.get("leave_reason"));
        // A new note carries no record_id; only the resubmission below carries one.
        assertNull(sent.params.get("record_id"));
        assertTrue(Host.toast("请假已提交"));
        Host.await(HolidayListActivity.class);

        // The 已拒绝 filter shows refused notes, and 重新提交 on one reopens the edit screen filled with
        // its reason.
        Host.text("已拒绝");
        Host.text("重新提交");
        Host.await(HolidayUpdateActivity.class);
        assertTrue(Host.screen(), Host.shows("家中有事"));
        Host.type(R.id.edit_leave_remark, "家中有事，需回老家");
        Host.tap(R.id.tv_bar_right);
        // Filtered by record_id 42 so the resubmission is picked, not the earlier add request.
        sent = Host.request("Teacher_ClassLeaveNew.PrentsAddLeave", "record_id", "42");
        assertEquals("42", sent.params.get("record_id"));
        // The leave type was not changed on the form, so 事假 here comes from the refused note.
        assertEquals("事假", sent.params.get("leave_type"));
        assertEquals("家中有事，需回老家", sent.params.get("leave_reason"));
        Host.await(HolidayListActivity.class);
    }

    @Test
    public void teacherApprovesFilesAndRevokesLeaveNotes() throws Exception {
        // the teacher's app 请假: agree to and refuse a note, file one for a student, revoke one
        Host.start(Host.TEACHER);
        Host.teacherApp("请假");
        Host.await(HolidayListActivity.class);
        Host.text("发烧去医院");
        Host.await(HolidayDetailsActivity.class);
        assertTrue(Host.screen(), Host.shows("病假"));
        // Agreeing posts allow 1 for record 41, the fever note opened above.
        Host.tap(R.id.tv_holiday_approval_yes);
        SchoolApiServer.Request sent = Host.request("Teacher_ClassLeaveNew.LeaveApprovalPost");
        assertEquals("41", sent.params.get("record_id"));
        assertEquals("1", sent.params.get("allow"));
        assertTrue(Host.toast("已同意"));
        Host.await(HolidayListActivity.class);

        Host.text("发烧去医院");
        Host.await(HolidayDetailsActivity.class);
        // The refuse button reveals a reason field. The same yes button then confirms the refusal
        // and sends allow 2 with that reason.
        Host.tap(R.id.tv_holiday_approval_no);
        Host.type(R.id.edit_holiday_approval_refuse_reason, "请附医院证明");
        Host.tap(R.id.tv_holiday_approval_yes);
        // Filtered by allow 2 because an allow 1 post to the same service was made earlier in this
        // test.
        sent = Host.request("Teacher_ClassLeaveNew.LeaveApprovalPost", "allow", "2");
        assertEquals("2", sent.params.get("allow"));
        assertEquals("请附医院证明", sent.params.get("allow_remarks"));
        assertTrue(Host.toast("已拒绝"));
        Host.await(HolidayListActivity.class);

        Host.tap(R.id.img_bar_right);
        Host.await(HolidayUpdateActivity.class);
        // The student picker goes class first, then student, and tv_list_ok returns to the add
        // screen.
        Host.tap(R.id.tv_leave_student);
        Host.text("一年级1班");
        Host.text("李小明");
        Host.tap(R.id.tv_list_ok);
        Host.await(HolidayUpdateActivity.class);
        assertTrue(Host.screen(), Host.shows("李小明"));
        Host.tap(R.id.tv_leave_type_1);
        Host.tap(R.id.tv_leave_start_time);
        Host.text("确定");
        Host.tap(R.id.tv_leave_end_time);
        Host.text("确定");
        Host.type(R.id.edit_leave_remark, "参加比赛");
        Host.tap(R.id.tv_bar_right);
        sent = Host.request("Teacher_ClassLeaveNew.AddStudentLeave");
        // The teacher's add sends the student number under student_id, not student_number.
        assertEquals("20190101", sent.params.get("student_id"));
        // tv_leave_type_1 selects 事假, as this assertion confirms.
        assertEquals("事假", sent.params.get("leave_type"));
        assertTrue(Host.toast("请假已添加"));
        Host.await(HolidayListActivity.class);

        // Revoking starts with a long press on a list row and is confirmed in a dialog; the
        // request sends the record under id.
        longPress("发烧去医院");
        Host.tap(R.id.dialog_revoke_ok);
        assertEquals("41", Host.request("Teacher_ClassLeaveNew.RevokeLeave").params.get("id"));
        assertTrue(Host.toast("已撤回"));
    }

    @Test
    public void parentOpensOldLeaveNoteFromPushAndAddsOne() throws Exception {
        // the push "eduleave" opens the old leave note for a logged-in parent; the old list adds a note
        Host.start(Host.PARENT);
        // The extra is the JSON the app reads from the push: type eduleave with identity 42 leads
        // to the old detail screen for record 42.
        openPush("{\"open_type\":\"app\",\"type\":\"eduleave\",\"identity\":\"42\"}");
        Host.await(LeaveDetailsActivity.class);
        assertEquals("42", Host.request("Parents_Leave.GetLeaveApprovalInfo").params.get("record_id"));
        assertTrue(Host.screen(), Host.shows("请写明事由"));
        assertTrue(Host.shows("修改请假"));
        Host.back();

        // The old list is opened by an explicit intent, not through the home.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), LeaveListActivity.class));
        assertTrue(Host.screen(), Host.shows("发烧去医院"));
        Host.tap(R.id.img_bar_right);
        Host.await(LeaveDetailsActivity.class);
        assertTrue(Host.screen(), Host.shows("请假需提前一天提交"));
        Host.text("病假");
        Host.tap(R.id.lin_leave_time);
        Host.text("确定");
        Host.tap(R.id.lin_leave_day);
        Host.text("确定");
        // Without a reason the submit stops at a toast and no AddLeave is sent.
        Host.tap(R.id.tv_leave_submit);
        assertTrue(Host.toast("请填写请假理由"));
        assertNull(Host.request("Parents_Leave.AddLeave"));
        Host.type(R.id.edit_leave_remark, "肚子疼");
        Host.tap(R.id.tv_leave_submit);
        SchoolApiServer.Request sent = Host.request("Parents_Leave.AddLeave");
        assertEquals("20190101", sent.params.get("student_number"));
        assertEquals("病假", sent.params.get("leave_type"));
        assertEquals("肚子疼", sent.params.get("leave_reason"));
        assertTrue(Host.toast("请假申请已提交"));
        Host.await(LeaveListActivity.class);
    }

    @Test
    public void headTeacherApprovesClassLeave() throws Exception {
        // class management → a class's analysis → leave approval: agree with a remark; the push opens a request
        Host.start(Host.TEACHER);
        Host.teacherApp("班级管理");
        Host.text("一年级1班");
        Host.tap(R.id.classAnalyse_managerTv);
        Host.await(LeaveApplyActivity.class);
        // The class picked by name is sent by its id, C101.
        assertEquals("C101", Host.request("Teacher_ClassLeave.GetLeaveApprovalIndex").params.get("class_id"));
        Host.text("发烧去医院");
        Host.await(LeaveApplyDetailActivity.class);
        assertTrue(Host.screen(), Host.shows("2026-09-07 08:00:00"));
        // Approving asks for a remark in a dialog, and its ok button sends allow 1 with that
        // remark.
        Host.tap(R.id.leaveApplyDetail_okTv);
        Host.type(R.id.dialog_leaveApply_edt, "好好休息");
        Host.tap(R.id.dialog_leaveApply_okTv);
        SchoolApiServer.Request sent = Host.request("Teacher_ClassLeave.GetLeaveApprovalPost");
        assertEquals("41", sent.params.get("record_id"));
        assertEquals("1", sent.params.get("allow"));
        assertEquals("好好休息", sent.params.get("allow_remarks"));
        assertTrue(Host.toast("已批准请假"));
        Host.await(LeaveApplyActivity.class);

        // The same push that opened the parent's detail opens the head teacher's approval detail
        // when a teacher is logged in.
        openPush("{\"open_type\":\"app\",\"type\":\"eduleave\",\"identity\":\"42\"}");
        Host.await(LeaveApplyDetailActivity.class);
        assertTrue(Host.screen(), Host.shows("已同意，注意安全"));
    }

    @Test
    public void teacherQueriesLeaveRecordsByClass() throws Exception {
        // 请假查询: all classes' records, one class through the picker, a record's detail
        Host.start(Host.TEACHER);
        Host.teacherApp("请假查询");
        Host.await(LeaveRecordListActivity.class);
        assertTrue(Host.screen(), Host.shows("请假人：李小明"));
        Host.tap(R.id.lin_leave_class_search);
        // Accepting the picker's preset class filters the list by it: the class name shows in the
        // bar and is sent as class_id.
        Host.text("确定");
        assertEquals("一年级1班", ((TextView) Host.find(R.id.tv_leave_class_search)).getText().toString());
        // The filter picks the class request, not the all-classes request sent when the screen
        // opened.
        assertEquals("C101", Host.request("Teacher_ClassLeave.GetLeaveAllIndex", "class_id", "C101").params.get("class_id"));
        Host.text("请假人：王小刚");
        Host.await(LeaveDetailActivity.class);
        assertEquals("42", Host.request("Teacher_ClassLeave.GetLeaveApprovalInfo").params.get("record_id"));
        assertTrue(Host.screen(), Host.shows("王芳班主任  13900000002"));
    }

    @Test
    public void teacherFilesAndRevokesLeaveOnOldScreens() throws Exception {
        // the old teacher list and add screens, opened by intent: add a note for a student, revoke one
        Host.start(Host.TEACHER);
        // The extras give the class the old list and add screens work on; C101 comes back in the
        // add request's class_id.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), LeaveTeacherListActivity.class)
                .putExtra("ClassesId", "C101").putExtra("ClassesName", "一年级1班").putExtra("ClickName", "请假"));
        assertTrue(Host.screen(), Host.shows("发烧去医院"));
        Host.tap(R.id.img_bar_right);
        Host.await(LeaveTeacherAddActivity.class);
        // Submitting with no student chosen stops at a toast before any other field is checked.
        Host.tap(R.id.tv_leave_submit);
        assertTrue(Host.toast("请选择请假学生"));
        Host.tap(R.id.lin_leave_student);
        Host.text("王小刚");
        Host.tap(R.id.tv_list_ok);
        Host.await(LeaveTeacherAddActivity.class);
        Host.tap(R.id.tv_leave_type_1);
        Host.tap(R.id.lin_leave_start_time);
        Host.text("确定");
        Host.tap(R.id.lin_leave_end_time);
        Host.text("确定");
        Host.type(R.id.edit_leave_remark, "参加区运动会");
        Host.tap(R.id.tv_leave_submit);
        SchoolApiServer.Request sent = Host.request("Teacher_ClassLeave.AddStudentLeave");
        // The picked student's number is sent as student_id, together with the class taken from
        // the list's extras.
        assertEquals("20190103", sent.params.get("student_id"));
        assertEquals("C101", sent.params.get("class_id"));
        assertEquals("参加区运动会", sent.params.get("leave_reason"));
        assertTrue(Host.toast("学生请假已添加"));
        Host.await(LeaveTeacherListActivity.class);

        longPress("家中有事");
        Host.tap(R.id.dialog_revoke_ok);
        assertEquals("42", Host.request("Teacher_ClassLeave.RevokeLeave").params.get("id"));
        assertTrue(Host.toast("请假已撤回"));
    }


    /** Sends the broadcast the push service sends when a notification is opened, and follows the screen it starts. */
    private static void openPush(String extra) throws Exception {
        // Uses the JPush notification-opened action, package and extra name, so the app's receiver
        // handles it like a tap on a real notification.
        Intent opened = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(RuntimeEnvironment.getApplication().getPackageName())
                .putExtra("cn.jpush.android.EXTRA", extra);
        RuntimeEnvironment.getApplication().sendBroadcast(opened);
        // Broadcast delivery waits on the main looper, so the looper is idled before the test
        // reads what the receiver started.
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the activity the receiver starts instead of launching it, so the
        // test opens the recorded intent through Host.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue("the push opened no screen", started != null);
        Host.open(started);
    }

    /** Long-presses the list row that shows this text. */
    private static void longPress(String words) throws Exception {
        assertTrue(Host.shows(words));
        // The search starts from the top activity's decor view and skips hidden views, so text on
        // a view that is not visible is never matched.
        View view = find(Host.top().getWindow().getDecorView(), words);
        // Climbs from the text to the nearest long-clickable view, which is the row that reacts to
        // a long press.
        while (!view.isLongClickable()) {
            view = (View) view.getParent();
        }
        view.performLongClick();
    }

    private static View find(View view, String words) {
        // A view that is not VISIBLE is skipped together with everything under it.
        if (view.getVisibility() != View.VISIBLE) return null;
        // Only an exact, whole-text match counts.
        if (view instanceof TextView && words.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                View found = find(((android.view.ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }
}
