/*
 * Drives the teacher's attendance screens end to end under Robolectric against the sample school
 * API server, and checks the parameters of the requests those screens send. Before each test,
 * teacherHome sets up the server and location permissions and starts the teacher login. Each test
 * then reaches a screen by tapping visible text or view ids through Host, and waits for the next
 * screen with Host.await before acting on it. Location fixes are handed straight to the screens'
 * listener methods. Where an earlier request of the same service could be found instead,
 * clearRequests is called before the action whose request is checked.
 */
package com.renrinex.parent.clock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.clock.approval.ClockApprovalListUI;
import com.renrinex.parent.clock.approval.ClockApproverListUI;
import com.renrinex.parent.clock.beout.ClockOutDetailUI;
import com.renrinex.parent.clock.beout.ClockOutListUI;
import com.renrinex.parent.clock.beout.ClockOutUpdateUI;
import com.renrinex.parent.clock.leave.ClockLeaveDetailUI;
import com.renrinex.parent.clock.leave.ClockLeaveListUI;
import com.renrinex.parent.clock.leave.ClockLeaveUpdateUI;
import com.renrinex.parent.clock.patch.ClockPatchDetailUI;
import com.renrinex.parent.clock.patch.ClockPatchHistoryListUI;
import com.renrinex.parent.clock.patch.ClockPatchUpdateUI;
import com.renrinex.parent.clock.patch.ClockPunchDetailUI;
import com.renrinex.parent.clock.work.ClockWorkListUI;
import com.renrinex.parent.leave.LeaveTeacherUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

import server.SchoolApiServer;

/** The teacher's clock-in, records, patch / leave / go-out requests and their approval. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class ClockJobsTest {

    /**
     * Replaced before every test; its request log is what Host.request lookups read, and
     * clearRequests drops earlier entries so the next lookup finds a request sent after it.
     */
    private SchoolApiServer server;

    /**
     * The sample server and both location permissions are in place before Host.start launches the
     * teacher login, so anything the app does at start already sees them.
     */
    @Before
    public void teacherHome() throws Exception {
        server = Host.sample();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Host.start(Host.TEACHER);
    }

    /**
     * Opens the clock-in screen from the teacher's app list and returns it, so a test can feed it
     * a location fix; the patch link's text is checked as proof that the screen is showing.
     */
    private static ClockTodayUI openToday() throws Exception {
        Host.teacherApp("考勤打卡");
        ClockTodayUI today = Host.await(ClockTodayUI.class);
        assertTrue(Host.shows("申请补卡>"));
        return today;
    }

    @Test
    public void clockInOut() throws Exception {
        // today's duties; no position yet refuses the punch; with a fix inside the range a punch with remark and photo
        Host.photo("proof.jpg");
        ClockTodayUI today = openToday();
        // Scrolls the clock list until the row with the clock-out button is in view, so its text
        // and the late marker can be checked and tapped.
        Host.reveal(R.id.ryr_clock, "下班打卡");
        assertTrue(Host.shows("迟到"));
        // With no fix yet, the screen reports no location, and the tap that follows is refused
        // with the out-of-range toast.
        assertTrue(Host.shows("未获取到定位信息"));
        Host.text("下班打卡");
        assertTrue(Host.toast("在考勤范围外不能打卡"));
        // The refused tap must not have sent AttendRegister; the stream search yields null when
        // the log holds none.
        assertNull(server.requests().stream().filter(r -> r.service.equals("Teacher_Attend.AttendRegister")).findFirst().orElse(null));

        // the location SDK's fix (its network location has no server here), 50 m from the school
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        // These coordinates give a fix inside the 300 m range that the rule screen shows at the
        // end, so the next clock-out tap is accepted.
        fix.setLatitude(30.2745);
        fix.setLongitude(120.1552);
        fix.setAddress("学院路1号");
        // The fix goes straight to the screen's location listener, as the SDK's callback would
        // deliver it, and the address it carries then appears on screen.
        today.onLocationChanged(fix);
        assertTrue(Host.shows("学院路1号"));
        Host.text("下班打卡");
        // An accepted tap opens the confirm panel, where a remark and a photo are added before
        // tv_clock_patch_remark_ok sends the punch.
        assertTrue(Host.shows("正常打卡"));
        Host.type(R.id.edit_clock_patch_remark, "家长会后离校");
        Host.tap(R.id.img_photo_add);
        Host.pickPhoto();
        // Finding the attached photo's remove icon confirms the picked photo is in place before
        // the punch is confirmed.
        Host.find(R.id.img_photo_cut);
        Host.tap(R.id.tv_clock_patch_remark_ok);
        SchoolApiServer.Request punch = Host.request("Teacher_Attend.AttendRegister");
        assertNotNull(Host.screen(), punch);
        // A times value of 4 agrees with the fourth punch that the rule screen lists at the end;
        // the image parameter carries the URL the photo upload answered.
        assertEquals("4", punch.params.get("times"));
        assertEquals("家长会后离校", punch.params.get("remark"));
        assertEquals("http://files.school-app.example/upload/1.jpg", punch.params.get("image"));
        assertEquals("30.2745", punch.params.get("latitude"));
        // The success panel shows the punch time and must be dismissed before the location link
        // underneath can be tapped.
        assertTrue(Host.shows("17:35"));
        Host.tap(R.id.tv_clock_patch_success_ok);

        // the rules and the punch map, where the map's own fix is played the same way
        server.clearRequests();
        // Opens the punch map. The request log was cleared just before, so the AttendRegister
        // found below is the map's punch and not the first one.
        Host.tap(R.id.tv_clock_lbs_update);
        ClockPunchMapUI map = Host.await(ClockPunchMapUI.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.2745);
        here.setLongitude(120.1552);
        // The map has its own location callback, which takes a platform Location rather than the
        // SDK's fix type; the same coordinates put it in range.
        map.onMyLocationChange(here);
        assertTrue(Host.shows("在范围内"));
        Host.tap(R.id.tv_clock_click_punch);
        assertEquals("4", Host.request("Teacher_Attend.AttendRegister").params.get("times"));
        // Going back returns to today's screen, whose bar link opens the rules with the range and
        // the punch order.
        Host.back();
        Host.await(ClockTodayUI.class);
        Host.tap(R.id.tv_bar_rule);
        Host.await(ClockRuleUI.class);
        assertTrue(Host.shows("300米内"));
        assertTrue(Host.shows("第4次"));
    }

    @Test
    public void myRecords() throws Exception {
        // records by day; a punch's detail; a missed punch without a record opens nothing
        openToday();
        // Opens my records, listed by date.
        Host.tap(R.id.lin_clock_work);
        Host.await(ClockWorkListUI.class);
        assertTrue(Host.shows("2026-12-14"));
        // A missed punch has no record behind it, so tapping it leaves the records list on top.
        Host.text("缺卡");
        assertTrue(Host.top() instanceof ClockWorkListUI);
        // A normal punch opens its detail, which is loaded by GetDuty with that record's duty_id.
        Host.text("正常");
        Host.await(ClockPunchDetailUI.class);
        assertEquals("301", Host.request("Teacher_Attend.GetDuty").params.get("duty_id"));
        assertTrue(Host.shows("正常上班"));
        assertTrue(Host.shows("上班时间08:00"));
    }

    @Test
    public void patchMissedPunch() throws Exception {
        // a missed punch → the patch form (reason, approver, cc, photo) → submitted; today reloads
        Host.photo("proof.jpg");
        openToday();
        Host.text("申请补卡>");
        Host.await(ClockPatchUpdateUI.class);
        // The form is filled from today's missed punch and shows its clock-out time.
        assertTrue(Host.shows("下班时间12:00"));
        // Submitting checks the reason first and then the approver; each missing field is refused
        // by a toast, in that order, before any request is sent.
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请填写补卡理由"));
        Host.type(R.id.edit_clock_patch_reason, "午间外出忘记打卡");
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请选择审批人"));
        Host.tap(R.id.lin_clock_patch_approver);
        Host.await(ClockApproverListUI.class);
        // The patch form asks for approvers with type 3; the leave and go-out forms ask with 1 and
        // 2 in the tests below.
        assertEquals("3", Host.request("Teacher_Attend.GetExamineUsers").params.get("type"));
        Host.text("张伟");
        Host.tap(R.id.tv_list_ok);
        assertTrue(Host.shows("张伟"));
        // The cc picker reuses the approver list screen, and the person ticked there is sent as
        // to_user_ids.
        Host.tap(R.id.lin_clock_patch_cc);
        Host.await(ClockApproverListUI.class);
        Host.text("王芳");
        Host.tap(R.id.tv_list_ok);
        Host.await(ClockPatchUpdateUI.class);
        Host.tap(R.id.img_photo_add);
        Host.pickPhoto();
        Host.find(R.id.img_photo_cut);
        // Cleared so that the AddRepair looked up next is the one sent by the final submit.
        server.clearRequests();
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request sent = Host.request("Teacher_Attend.AddRepair");
        assertNotNull(Host.screen(), sent);
        assertEquals("2", sent.params.get("times"));
        // register_date is the device's current date in yyyy-MM-dd, so the expected value follows
        // the day the test runs.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), sent.params.get("register_date"));
        assertEquals("T2002", sent.params.get("examine_user_id"));
        assertEquals("T2001", sent.params.get("to_user_ids"));
        assertEquals("午间外出忘记打卡", sent.params.get("remark"));
        assertEquals("http://files.school-app.example/upload/1.jpg", sent.params.get("image"));
        assertTrue(Host.toast("补卡申请已提交"));
        Host.await(ClockTodayUI.class);
        // Back on today's screen, that day's registers are reloaded, and this lookup requires that
        // reload to have been sent.
        Host.request("Teacher_Attend.GetRegistersByDate");
    }

    @Test
    public void patchRefusedAppliedAgainAndHistory() throws Exception {
        // a refused patch from my records → re-apply with the record's fields; the history opened by intent
        openToday();
        Host.tap(R.id.lin_clock_work);
        Host.await(ClockWorkListUI.class);
        Host.text("补卡已拒绝");
        Host.await(ClockPatchDetailUI.class);
        assertTrue(Host.shows("请附上证明"));
        // A refused patch hides the approve button; its owner takes the re-apply link instead.
        assertFalse(Host.top().findViewById(R.id.btn_clock_approval_success).isShown());
        Host.tap(R.id.tv_clock_patch_again);
        Host.await(ClockPatchUpdateUI.class);
        // The form is prefilled from the refused record (its 17:30 clock-out, remark and
        // approver), so submit needs no input and sends duty 304.
        assertTrue(Host.shows("下班时间17:30"));
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request sent = Host.request("Teacher_Attend.AddRepair");
        assertNotNull(Host.screen(), sent);
        assertEquals("304", sent.params.get("duty_id"));
        assertEquals("下班时手机没电", sent.params.get("remark"));
        assertEquals("T2002", sent.params.get("examine_user_id"));
        // After re-applying, the app returns to the records list, not to today's screen.
        Host.await(ClockWorkListUI.class);

        // The history list is started directly from the application context with an explicit
        // intent.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), ClockPatchHistoryListUI.class));
        Host.text("未通过");
        Host.await(ClockPatchDetailUI.class);
        // The refused entry in the history opens the same patch detail, loaded for duty 304.
        assertEquals("304", Host.request("Teacher_Attend.GetDuty").params.get("duty_id"));
    }

    @Test
    public void staffLeave() throws Exception {
        // the leave / go-out hub → my leave requests → a new one through the form; a refused one re-applied
        Host.teacherApp("请假外出");
        // The leave and go-out hub; its request row opens my leave requests.
        Host.await(LeaveTeacherUI.class);
        Host.tap(R.id.rl_leave_teacher_request);
        Host.await(ClockLeaveListUI.class);
        assertTrue(Host.shows("家中有事"));
        // identity 0 lists the teacher's own requests; the approver's list in the last test asks
        // with identity 1.
        assertEquals("0", Host.request("Teacher_Attend.GetLeaveList").params.get("identity"));
        Host.tap(R.id.tv_bar_right);
        Host.await(ClockLeaveUpdateUI.class);
        // An empty form is refused first on the leave type.
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请选择请假类型"));
        Host.tap(R.id.lin_clock_leave_type);
        // Each picker is confirmed with the value it already shows; for the type this gives
        // leave_type 1 in the request below.
        Host.text("确定");
        Host.tap(R.id.lin_clock_leave_start);
        Host.text("确定");
        Host.tap(R.id.lin_clock_leave_end);
        Host.text("确定");
        Host.type(R.id.edit_clock_leave_reason, "参加培训");
        Host.tap(R.id.lin_clock_leave_approver);
        Host.await(ClockApproverListUI.class);
        // The leave form asks for approvers with type 1.
        assertEquals("1", Host.request("Teacher_Attend.GetExamineUsers").params.get("type"));
        Host.text("张伟");
        Host.tap(R.id.tv_list_ok);
        Host.await(ClockLeaveUpdateUI.class);
        // Cleared so that the AddLeave found next is this submit's.
        server.clearRequests();
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request sent = Host.request("Teacher_Attend.AddLeave");
        assertNotNull(Host.screen(), sent);
        assertEquals("1", sent.params.get("leave_type"));
        assertEquals("参加培训", sent.params.get("leave_reason"));
        assertEquals("T2002", sent.params.get("examine_user_id"));
        assertTrue(Host.toast("请假申请已提交"));
        Host.await(ClockLeaveListUI.class);
        Host.request("Teacher_Attend.GetLeaveList");

        // A refused request opens its detail, which shows the refusal remark and hides the approve
        // button.
        Host.text("感冒发烧");
        Host.await(ClockLeaveDetailUI.class);
        assertTrue(Host.shows("请补病历"));
        assertFalse(Host.top().findViewById(R.id.tv_clock_leave_success).isShown());
        Host.tap(R.id.tv_clock_leave_again);
        Host.await(ClockLeaveUpdateUI.class);
        // Re-applying keeps the record's type and times, so leave_type 2 and its 2026-12-10 08:00
        // start are sent unchanged.
        assertTrue(Host.shows("病假"));
        server.clearRequests();
        Host.tap(R.id.tv_bar_right);
        sent = Host.request("Teacher_Attend.AddLeave");
        assertNotNull(Host.screen(), sent);
        assertEquals("2", sent.params.get("leave_type"));
        assertEquals("2026-12-10 08:00", sent.params.get("start_time"));
        Host.await(ClockLeaveListUI.class);
    }

    @Test
    public void staffGoOut() throws Exception {
        // the hub → my go-out requests → a new one; my waiting one edited
        Host.teacherApp("请假外出");
        Host.await(LeaveTeacherUI.class);
        Host.tap(R.id.rl_leave_teacher_get);
        Host.await(ClockOutListUI.class);
        assertTrue(Host.shows("教育局开会"));
        Host.tap(R.id.tv_bar_right);
        Host.await(ClockOutUpdateUI.class);
        Host.type(R.id.edit_clock_out_address, "市图书馆");
        // With only the address filled in, submit is refused for the missing times.
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请选择外出时间"));
        Host.tap(R.id.lin_clock_out_start);
        Host.text("确定");
        Host.tap(R.id.lin_clock_out_end);
        Host.text("确定");
        Host.type(R.id.edit_clock_out_reason, "借阅资料");
        Host.tap(R.id.lin_clock_out_approver);
        Host.await(ClockApproverListUI.class);
        // The go-out form asks for approvers with type 2.
        assertEquals("2", Host.request("Teacher_Attend.GetExamineUsers").params.get("type"));
        Host.text("张伟");
        Host.tap(R.id.tv_list_ok);
        Host.await(ClockOutUpdateUI.class);
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request sent = Host.request("Teacher_Attend.AddOut");
        assertNotNull(Host.screen(), sent);
        // The typed address is sent as placce and the reason as out_reason.
        assertEquals("市图书馆", sent.params.get("placce"));
        assertEquals("借阅资料", sent.params.get("out_reason"));
        assertTrue(Host.toast("外出申请已提交"));
        Host.await(ClockOutListUI.class);

        Host.text("教育局开会");
        Host.await(ClockOutDetailUI.class);
        assertTrue(Host.shows("区教育局"));
        // A waiting request shows neither the approve button nor the re-apply link; its edit text
        // opens the form prefilled with its times.
        assertFalse(Host.top().findViewById(R.id.tv_clock_out_success).isShown());
        assertFalse(Host.top().findViewById(R.id.tv_clock_out_again).isShown());
        Host.text("修改");
        Host.await(ClockOutUpdateUI.class);
        assertTrue(Host.shows("2026-12-14 14:00"));
        server.clearRequests();
        Host.tap(R.id.tv_bar_right);
        // Editing resubmits through AddOut with the existing out_id, 151.
        assertEquals("151", Host.request("Teacher_Attend.AddOut").params.get("out_id"));
        Host.await(ClockOutListUI.class);
    }

    @Test
    public void approverHandlesRequests() throws Exception {
        // the approver's lists: a leave agreed, a go-out refused (reason required), a patch agreed
        Host.teacherApp("考勤审批");
        Host.await(ClockApprovalListUI.class);
        // The approval list loads leave requests with identity 1.
        assertEquals("1", Host.request("Teacher_Attend.GetLeaveList").params.get("identity"));
        Host.text("参加亲属婚礼");
        Host.await(ClockLeaveDetailUI.class);
        // Agree, then confirm in the remark panel; no remark is needed to agree.
        Host.tap(R.id.tv_clock_leave_success);
        Host.tap(R.id.tv_clock_approval_remark_ok);
        SchoolApiServer.Request leave = Host.request("Teacher_Attend.ExamineLeave");
        assertNotNull(Host.screen(), leave);
        assertEquals("143", leave.params.get("leave_id"));
        // allow 1 is sent for agreeing, while the refused go-out below sends allow 2.
        assertEquals("1", leave.params.get("allow"));
        Host.await(ClockApprovalListUI.class);

        // The bar's right button opens a type picker; turning it one step and confirming lists
        // go-out requests.
        Host.tap(R.id.tv_bar_right);
        Host.turn(1);
        Host.text("确定");
        assertTrue(Host.shows("带学生参赛"));
        Host.text("带学生参赛");
        Host.await(ClockOutDetailUI.class);
        Host.tap(R.id.tv_clock_out_fail);
        // Refusing without a remark is stopped by a toast; the reason typed afterwards is sent as
        // reason.
        Host.tap(R.id.tv_clock_approval_remark_ok);
        assertTrue(Host.toast("请在备注出填写拒绝理由"));
        Host.type(R.id.edit_clock_approval_remark, "时间冲突");
        Host.tap(R.id.tv_clock_approval_remark_ok);
        SchoolApiServer.Request out = Host.request("Teacher_Attend.ExamineOut");
        assertNotNull(Host.screen(), out);
        assertEquals("153", out.params.get("out_id"));
        assertEquals("2", out.params.get("allow"));
        assertEquals("时间冲突", out.params.get("reason"));
        Host.await(ClockApprovalListUI.class);

        Host.tap(R.id.tv_bar_right);
        // Two steps on the picker list patch requests; the refused one among them shows its
        // reason.
        Host.turn(2);
        Host.text("确定");
        assertTrue(Host.shows("请附上证明")); // a refused patch shows its reason
        Host.text("忘记打卡");
        Host.await(ClockPatchDetailUI.class);
        Host.tap(R.id.btn_clock_approval_success);
        Host.tap(R.id.tv_clock_approval_remark_ok);
        SchoolApiServer.Request patch = Host.request("Teacher_Attend.ExamineRepair");
        assertNotNull(Host.screen(), patch);
        assertEquals("303", patch.params.get("duty_id"));
        // A patch decision is sent as state 2 with duty_id, rather than as allow like leave and
        // go-out.
        assertEquals("2", patch.params.get("state"));
        Host.await(ClockApprovalListUI.class);
    }
}
