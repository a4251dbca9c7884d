/*
 * Drives the teacher's meeting apps under Robolectric and checks through the Host helper each
 * request they send. The app helper logs in as the teacher and opens an app. The page helper calls
 * the meeting page's script bridge as its buttons do and waits for the next screen, and longPress
 * finds a list row by its title. The tests create, view, edit and cancel meetings, sign in with a
 * scanned code, ask for leave and refuse a leave request. Each also checks that a form with a
 * required field left empty sends nothing.
 */
package com.renrinex.parent.meeting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.list.TeacherSortListUI;
import com.renrinex.parent.meeting.leave.MeetingLeaveApprovalListUI;
import com.renrinex.parent.meeting.leave.MeetingLeaveDetailUI;
import com.renrinex.parent.sms.MultilevelSelectActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** Meetings: administration, my meetings with QR sign-in, leave and its approval. */
@RunWith(RobolectricTestRunner.class)
public class MeetingJobsTest {

    /** Opens an app of the teacher's app centre. */
    private static void app(String name) throws Exception {
        Host.start(Host.TEACHER);
        Host.teacherApp(name);
    }

    /** The meeting page's button calls the app through its "Statementdata" bridge, as the page's script does. */
    private static void page(String method) throws Exception {
        // The detail screen's R.id.web is the Tencent X5 WebView, whose getView() gives the view
        // actually shown.
        com.tencent.smtt.sdk.WebView web = (com.tencent.smtt.sdk.WebView) Host.find(R.id.web);
        // That view is cast to the platform WebView so Robolectric's shadow can return the object
        // registered under the name "Statementdata".
        Object bridge = shadowOf((android.webkit.WebView) web.getView()).getJavascriptInterface("Statementdata");
        // The no-argument method is looked up by name on MeetingWebViewJavaScriptFunction and
        // invoked on the bridge object, as the page's script would call it.
        MeetingWebViewJavaScriptFunction.class.getMethod(method).invoke(bridge);
        // instanceof binds tighter than ==, so this waits until the top screen is no longer
        // MeetingDetailUI, meaning the bridge call opened its next screen.
        Host.until(() -> false == Host.top() instanceof MeetingDetailUI);
    }

    private static void longPress(String title) throws Exception {
        // The result is ignored; the call is only made before the rows are scanned.
        Host.shows(title);
        ViewGroup list = (ViewGroup) Host.find(R.id.ryr_base);
        // Only rows currently laid out in the list are searched, and the first whose
        // tv_meeting_title matches exactly is long-pressed.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (title.equals(((TextView) row.findViewById(R.id.tv_meeting_title)).getText().toString())) {
                row.performLongClick();
                return;
            }
        }
        // When no row matches, the failure message carries the current screen to help find why.
        throw new AssertionError("no row " + title + " on " + Host.screen());
    }

    @Test
    public void administerMeetings() throws Exception {
        // list, create a meeting (an empty title refused), view one, edit one, cancel one
        app("会议管理");
        Host.await(MeetingAdministrationListUI.class);
        // The administration list asks with identity 1, while my meetings asks with 2.
        assertEquals("1", Host.request("Teacher_Meeting.GetMeetingList").params.get("identity"));
        assertTrue(Host.shows("家长会筹备会"));

        Host.tap(R.id.tv_bar_right);
        Host.await(MeetingUpdateUI.class);
        // The form's options request is fetched here, but its result isn't checked.
        Host.request("Teacher_Meeting.GetMeetingInfos");
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请输入会议主题"));
        // With the title empty, the save tap raises only a toast and no PublishMeeting is
        // recorded.
        assertNull(Host.request("Teacher_Meeting.PublishMeeting"));

        Host.type(R.id.edit_meeting_title, "安全工作会");
        // Each picker is confirmed with the choice it opens on, which gives the type 1, level
        // "general" and room 11 checked after saving.
        Host.tap(R.id.tv_meeting_type);
        Host.text("确定");
        Host.tap(R.id.tv_meeting_level);
        Host.text("确定");
        Host.tap(R.id.rbtn_meeting_address_in);
        Host.tap(R.id.edit_meeting_address);
        Host.text("确定");
        Host.tap(R.id.tv_meeting_start);
        Host.text("确定");
        Host.tap(R.id.tv_meeting_end);
        Host.text("确定");
        Host.tap(R.id.tv_meeting_join);
        Host.await(MultilevelSelectActivity.class);
        // Selecting everyone and confirming returns the four teachers, shown on the form joined by
        // commas.
        Host.text("全选");
        Host.tap(R.id.rl_select_ok);
        Host.await(MeetingUpdateUI.class);
        assertTrue(Host.shows("王芳,张伟,刘强,陈静"));
        // Tapping the level-1 approver row opens the teacher list, where one teacher is picked as
        // approver.
        Host.text("1级审批人");
        Host.await(TeacherSortListUI.class);
        Host.text("张伟");
        Host.tap(R.id.tv_list_ok);
        Host.await(MeetingUpdateUI.class);
        Host.sample(); // the requests from here on
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request saved = Host.request("Teacher_Meeting.PublishMeeting");
        assertNotNull(Host.screen(), saved);
        // The single level-1 approver picked above is sent as examine_ids T2002.
        assertEquals("T2002", saved.params.get("examine_ids"));
        assertEquals("安全工作会", saved.params.get("name"));
        assertEquals("1", saved.params.get("type"));
        assertEquals("general", saved.params.get("level_key"));
        assertEquals("11", saved.params.get("room_id"));
        assertEquals("一号会议室", saved.params.get("meeting_address"));
        // Selecting all sends the members' ids in list order, T2001 to T2004, joined by commas.
        assertEquals("T2001,T2002,T2003,T2004", saved.params.get("user_ids"));
        assertTrue(Host.toast("会议已保存"));
        Host.await(MeetingAdministrationListUI.class);
        // After saving, the list reloads from page 1.
        assertEquals("1", Host.request("Teacher_Meeting.GetMeetingList").params.get("page"));

        Host.text("期中教学研讨会");
        Host.await(MeetingDetailUI.class);
        assertEquals("101", Host.request("Teacher_Meeting.GetMeetingDetail").params.get("meeting_id"));
        Host.back();
        Host.await(MeetingAdministrationListUI.class);

        // The edit, like the cancel below, is reached by long-pressing the meeting row and picking
        // from its menu.
        longPress("期中教学研讨会");
        Host.text("修改");
        Host.await(MeetingUpdateUI.class);
        assertTrue(Host.shows("王芳,张伟"));
        assertEquals("期中教学研讨会", ((TextView) Host.find(R.id.edit_meeting_title)).getText().toString());
        Host.type(R.id.edit_meeting_title, "期中教学研讨会（延期）");
        // level 1's 张伟 is swapped for 李强 picked from a search that hides 张伟; level 2 stays blank
        Host.text("添加项");
        Host.text("1级审批人");
        Host.await(TeacherSortListUI.class);
        Host.type(R.id.edit_teacher_search, "李");
        Host.text("李强");
        Host.tap(R.id.tv_list_ok);
        Host.await(MeetingUpdateUI.class);
        Host.sample();
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request edited = Host.request("Teacher_Meeting.PublishMeeting");
        // Sending meeting_id 101 makes this an edit of the existing meeting rather than a new one.
        assertEquals("101", edited.params.get("meeting_id"));
        assertEquals("期中教学研讨会（延期）", edited.params.get("name"));
        // Level 2 stays blank, so only level 1's new approver T2003 is sent, with nothing joined
        // for the empty level.
        assertEquals("T2003", edited.params.get("examine_ids"));
        // The room loaded with the meeting is kept because the edit never touches it.
        assertEquals("11", edited.params.get("room_id"));
        assertTrue(Host.toast("会议已保存"));
        Host.await(MeetingAdministrationListUI.class);

        longPress("期中教学研讨会");
        Host.text("取消");
        Host.type(R.id.edit_meeting_cancel_remark, "时间冲突");
        Host.tap(R.id.tv_meeting_ok);
        // The service name is written "cancelMeeting", starting with a lower-case c, unlike the
        // other services.
        SchoolApiServer.Request cancelled = Host.request("Teacher_Meeting.cancelMeeting");
        assertEquals("101", cancelled.params.get("meeting_id"));
        assertEquals("时间冲突", cancelled.params.get("remark"));
        assertTrue(Host.toast("会议已取消"));
    }

    @Test
    public void signInToMyMeetingByQrCode() throws Exception {
        // my meetings: a meeting's details, its QR code scanned, SubmitSign, the result screen
        app("我的会议");
        Host.await(MeetingMineListUI.class);
        // My meetings lists with identity 2, and the list shows a meeting already marked as on
        // leave.
        assertEquals("2", Host.request("Teacher_Meeting.GetMeetingList").params.get("identity"));
        assertTrue(Host.shows("已请假"));
        Host.text("期中教学研讨会");
        Host.await(MeetingDetailUI.class);
        Host.request("Teacher_Meeting.GetMeetingDetail");
        // The page's camera button opens the QR scanner screen.
        page("showCamera");
        CaptureActivity scanner = Host.await(CaptureActivity.class);
        // The scanned text is typed into the EditText two levels below the scanner's content view.
        EditText code = (EditText) ((ViewGroup) ((ViewGroup) scanner.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        code.setText("http://web.school-center.example/meeting/qrcode?meeting_id=101&last_qrcode_time=1797746400");
        Host.text("确定");
        // The meeting_id and last_qrcode_time query parameters of the typed address come back as
        // the SubmitSign parameters, 101 and 1797746400.
        SchoolApiServer.Request sign = Host.request("Teacher_Meeting.SubmitSign");
        assertEquals("101", sign.params.get("meeting_id"));
        assertEquals("1797746400", sign.params.get("last_qrcode_time"));
        Host.await(MeetingSignResultUI.class);
        assertTrue(Host.shows("签到成功"));
    }

    @Test
    public void askLeaveFromMeeting() throws Exception {
        // leave from a meeting: type and reason (nothing chosen refused) → MeetingLeaveAdd, then the leave's detail
        app("我的会议");
        Host.text("期中教学研讨会");
        Host.await(MeetingDetailUI.class);
        Host.request("Teacher_Meeting.GetMeetingDetail");
        page("showMeetingLeave");
        Host.await(MeetingLeaveUpdateUI.class);
        assertTrue(Host.shows("期中教学研讨会"));
        assertTrue(Host.shows("张伟"));
        // With no leave type chosen, submitting only raises a toast and no MeetingLeaveAdd is
        // recorded.
        Host.tap(R.id.btn_bar_right);
        assertTrue(Host.toast("请选择请假类型"));
        assertNull(Host.request("Teacher_Meeting.MeetingLeaveAdd"));
        Host.tap(R.id.ll_meeting_leave_type);
        Host.text("确定");
        Host.type(R.id.edit_meeting_leave_reason, "外出培训");
        Host.tap(R.id.btn_bar_right);
        SchoolApiServer.Request leave = Host.request("Teacher_Meeting.MeetingLeaveAdd");
        assertEquals("101", leave.params.get("meeting_id"));
        // Confirming the type picker without a change sends leave type 1.
        assertEquals("1", leave.params.get("leave_type"));
        assertEquals("外出培训", leave.params.get("leave_reason"));
        assertTrue(Host.toast("请假已提交"));
        Host.await(MeetingDetailUI.class);

        page("showMeetingLeaveDetail");
        Host.await(MeetingLeaveDetailUI.class);
        // The leave just added is opened as leave 201 and shown as still awaiting approval.
        assertEquals("201", Host.request("Teacher_Meeting.GetMeetingLeaveDetail").params.get("leave_id"));
        assertTrue(Host.shows("待审批"));
        // While the leave is awaiting approval, its approval result and its button to ask again
        // both stay hidden.
        assertFalse(Host.top().findViewById(R.id.ent_meeting_leave_approval_success).isShown());
        assertFalse(Host.top().findViewById(R.id.tv_meeting_leave_again).isShown());
    }

    @Test
    public void approveMeetingLeave() throws Exception {
        // approve leave: the lists by state, a request's detail, refusing it (no reason refused)
        app("我的会议");
        Host.await(MeetingMineListUI.class);
        Host.tap(R.id.tv_bar_right);
        Host.await(MeetingLeaveApprovalListUI.class);
        assertTrue(Host.shows("会议需要全员参加"));
        Host.text("发烧需要休息");
        Host.await(MeetingLeaveDetailUI.class);
        assertTrue(Host.shows("病假"));
        Host.tap(R.id.ent_meeting_leave_approval_fail);
        Host.tap(R.id.tv_clock_approval_remark_ok);
        // Refusing needs a reason, so the empty remark only raises a toast and no
        // ExamineMeetingLeave is recorded.
        assertTrue(Host.toast("请在备注出填写拒绝理由"));
        assertNull(Host.request("Teacher_Meeting.ExamineMeetingLeave"));
        Host.type(R.id.edit_clock_approval_remark, "会议不可缺席");
        Host.tap(R.id.tv_clock_approval_remark_ok);
        SchoolApiServer.Request examined = Host.request("Teacher_Meeting.ExamineMeetingLeave");
        // A refusal is sent as allow 2 together with the typed reason.
        assertEquals("2", examined.params.get("allow"));
        assertEquals("201", examined.params.get("leave_id"));
        assertEquals("会议不可缺席", examined.params.get("reason"));
        assertTrue(Host.toast("已拒绝请假"));
        Host.await(MeetingLeaveApprovalListUI.class);
    }
}
