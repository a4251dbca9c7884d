/*
 * Exercises the teacher's notice screens through Host: paging the school notice list, approving
 * and refusing a pending notice, and writing notices for staff and for parents, including picking
 * receivers, replying to comments and reloading the list. row and holds find a list row by
 * searching its view tree for a TextView with exactly the given text. newer tells whether a later
 * request for a service has been recorded. Each test starts Host with the teacher account and
 * asserts both the screens reached and the parameters the server received.
 */
package com.renrinex.parent.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.organization.OrganizationListUI;
import com.renrinex.parent.sms.MultilevelSelectActivity;
import com.renrinex.parent.sms.ParentsAddressBookActivity;
import com.renrinex.parent.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** The teacher's notices: school notices, approving notices, publishing notices. */
@RunWith(RobolectricTestRunner.class)
public class NoticeJobsTest {

    /** The shown row of the list with this id that holds this text. */
    private static View row(int listId, String words) throws Exception {
        // Host.shows is asserted first so the text is on screen before the rows are scanned. The
        // scan covers only the list's attached children, not adapter items that are off screen.
        assertTrue(Host.shows(words));
        ViewGroup list = (ViewGroup) Host.find(listId);
        // Returns the first direct child whose subtree holds the text, so a later findViewById on
        // the result searches only inside that row.
        for (int i = 0; i < list.getChildCount(); i++) if (holds(list.getChildAt(i), words)) return list.getChildAt(i);
        // Host.screen in the message reports what was on screen when no row matched.
        throw new AssertionError("no row " + words + " on " + Host.screen());
    }

    private static boolean holds(View view, String words) {
        // The whole text must be equal; a TextView that only contains the words does not match.
        if (view instanceof TextView && words.equals(((TextView) view).getText().toString())) return true;
        if (view instanceof ViewGroup) {
            // Depth-first over the children; it returns as soon as any descendant matches.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) if (holds(((ViewGroup) view).getChildAt(i), words)) return true;
        }
        return false;
    }

    /** Whether the stand-in got a request of this service after that one. */
    private static boolean newer(String service, SchoolApiServer.Request than) {
        try {
            // Compares by reference with the request taken earlier, so any different object, null
            // included, counts as newer.
            return Host.request(service) != than;
        } catch (Exception e) {
            // The checked exception is wrapped so newer can be called inside the lambda given to
            // Host.until.
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void schoolNoticesPageAndOpen() throws Exception {
        // school notices: the first page, the second below it, a notice opens its page
        Host.start(Host.TEACHER);
        Host.teacherApp("学校通知");
        Host.await(SchoolNoticeActivity.class);
        assertTrue(Host.shows("教师大会通知"));
        Host.pullUp(R.id.base_refreshLayout);
        Host.reveal(R.id.base_recyclerView, "元旦放假通知");
        // The notice list names its page parameter pageNumber, where the news list uses page.
        assertEquals("2", Host.request("Information_TeacherService.GetNotifyList").params.get("pageNumber"));
        assertEquals(4, ((RecyclerView) Host.find(R.id.base_recyclerView)).getAdapter().getItemCount());
        WebActivity notice = (WebActivity) Host.text("期末复习安排");
        assertEquals("http://web.school-center.example/notify/93", notice.getIntent().getStringExtra("Url"));
        // The title extra fixes the heading the web screen shows.
        assertEquals("通知详情", notice.getIntent().getStringExtra("title"));
    }

    @Test
    public void approveNoticePassesAndRefuses() throws Exception {
        // approve notices: the waiting list, a pending notice's page, agree; refuse another time
        Host.start(Host.TEACHER);
        Host.teacherApp("通知审批");
        Host.await(ApproveNoticeActivity.class);
        assertTrue(Host.shows("待审批"));
        assertTrue(Host.shows("已同意"));
        Host.text("教师大会通知");
        ApproveNoticeDetailActivity detail = Host.await(ApproveNoticeDetailActivity.class);
        // Notice 91 is the pending one; its id is sent as record_id in the verify request.
        assertEquals("http://web.school-center.example/notify/91", detail.getIntent().getStringExtra("Url"));
        Host.text("同意");
        SchoolApiServer.Request verify = Host.request("Approve_Approve.SetNotifyVerify");
        assertEquals("91", verify.params.get("record_id"));
        // Agreeing sends is_published 1; refusing, further down, sends 3.
        assertEquals("1", verify.params.get("is_published"));
        assertTrue(Host.toast("已同意该通知"));
        Host.await(ApproveNoticeActivity.class);

        // Back on the list, the same notice is opened again to test refusal. It can still be
        // opened, so the answers keep it pending.
        Host.text("教师大会通知");
        Host.await(ApproveNoticeDetailActivity.class);
        Host.text("不同意");
        assertTrue(Host.toast("已驳回该通知"));
        assertEquals("3", Host.request("Approve_Approve.SetNotifyVerify").params.get("is_published"));
        Host.await(ApproveNoticeActivity.class);

        // a notice already decided shows its decision and offers no buttons
        Host.text("冬季作息时间");
        Host.await(ApproveNoticeDetailActivity.class);
        assertTrue(Host.shows("已同意"));
        // For a notice already decided, the agree view has no click listener, so no verify request
        // can be sent from it.
        assertTrue(!Host.top().findViewById(R.id.approveNoticeDetail_agreeTv).hasOnClickListeners());
    }

    @Test
    public void publishANoticeToStaffOrParentsAndAnswerItsComments() throws Exception {
        // publish a notice to staff: the list, write one (checks, receivers by department and my groups), send it for approval, read it and its comments
        Host.start(Host.TEACHER);
        Host.teacherApp("发布通知");
        Host.await(TeacherNoticeListUI.class);
        assertTrue(Host.shows("待审批"));
        Host.tap(R.id.img_bar_right);
        Host.await(TeacherNoticeUpdateUI.class);
        Host.text("发布");
        // With both title and content empty, the form is refused with a toast.
        assertTrue(Host.toast("请填写通知标题和内容"));
        Host.type(R.id.edit_teacher_notice_title, "期末考试安排");
        Host.type(R.id.edit_teacher_notice_content, "一月十日起期末考试");
        Host.text("发布");
        assertTrue(Host.toast("请选择接收人"));
        // With text filled in but no receivers, the form is still refused, and no SubmitNotify
        // request is sent at all.
        assertNull(Host.request("Approve_Approve.SubmitNotify"));

        Host.tap(R.id.lin_teacher_notice_user);
        Host.await(MultilevelSelectActivity.class);
        // The staff picker requests GetMyOrgs with type notify.
        assertEquals("notify", Host.request("Approve_Approve.GetMyOrgs").params.get("type"));
        Host.text("办公室");
        // Taps the select icon inside the row that holds that name; the count label then reads one
        // person chosen.
        Host.tap(row(R.id.multilevelSelect_listview, "钱秘书").findViewById(R.id.item_multilevelSelect_selectIv));
        assertTrue(Host.shows("(已选1人)"));
        // a group of mine becomes the choice
        Host.text("我的分组");
        Host.await(OrganizationListUI.class);
        Host.tap(row(R.id.ryr_base, "一年级组").findViewById(R.id.img_organization_group_check));
        Host.tap(R.id.tv_list_ok);
        Host.await(MultilevelSelectActivity.class);
        // After the group is confirmed the picker shows two chosen, and the org_id sent below
        // lists T2002,T2003.
        assertTrue(Host.shows("(已选2人)"));
        Host.text("确定");
        Host.await(TeacherNoticeUpdateUI.class);
        Host.text("发布");
        SchoolApiServer.Request sent = Host.request("Approve_Approve.SubmitNotify");
        assertEquals("期末考试安排", sent.params.get("subject"));
        assertEquals("一月十日起期末考试", sent.params.get("content"));
        assertEquals("teacher", sent.params.get("add_type"));
        assertEquals("T2002,T2003", sent.params.get("org_id"));
        // A new notice sends id as an empty string.
        assertEquals("", sent.params.get("id"));
        assertTrue(Host.toast("通知已提交审批"));
        Host.await(TeacherNoticeListUI.class);

        Host.text("教师大会通知");
        TeacherNoticeWebActivity page = Host.await(TeacherNoticeWebActivity.class);
        assertEquals("http://web.school-center.example/notify/91", page.getIntent().getStringExtra("Url"));
        Host.text("查看留言");
        Host.await(TeacherNoticeMessageListUI.class);
        assertEquals("91", Host.request("Approve_Approve.GetNotifyComments").params.get("id"));
        assertTrue(Host.shows("周五下午几点开始？"));
        // Tapping the visibility label sends ShowNotifyComment for comment 9101. The label's new
        // text is polled for below, not read at once.
        Host.text("不公开");
        assertEquals("9101", Host.request("Approve_Approve.ShowNotifyComment").params.get("comment_id"));
        // The first laid-out row of the comment list, which holds comment 9101.
        View first = ((RecyclerView) Host.find(R.id.ryr_base)).getChildAt(0);
        assertTrue(Host.until(() -> "公开".equals(((TextView) first.findViewById(R.id.tv_notice_visibility)).getText().toString())));
        Host.tap(first.findViewById(R.id.img_notice_reply));
        Host.type(R.id.edit_dynamic_comment_reply, "下午三点");
        Host.tap(R.id.tv_dynamic_comment_reply);
        // The reply carries both the notice id and the id of the comment it answers.
        SchoolApiServer.Request reply = Host.request("Approve_Approve.SubmitComment");
        assertEquals("91", reply.params.get("id"));
        assertEquals("9101", reply.params.get("comment_id"));
        assertEquals("下午三点", reply.params.get("content"));
        assertTrue(Host.shows("下午三点"));

        // to parents: the list, receivers by class (the class tree) or by parent (the parents' book), sent, the list reloads
        Host.start(Host.TEACHER);
        Host.teacherApp("家长通知");
        Host.await(TeacherNoticeListUI.class);
        Host.reveal(R.id.ryr_base, "冬季作息时间");
        // Kept for comparison: newer later shows that the list was requested again after the
        // submission.
        SchoolApiServer.Request listed = Host.request("Approve_Approve.GetNotifyList");
        Host.tap(R.id.img_bar_right);
        Host.text("按班级发送");
        Host.await(TeacherNoticeUpdateUI.class);
        Host.type(R.id.edit_teacher_notice_title, "寒假安全教育");
        Host.type(R.id.edit_teacher_notice_content, "请督促孩子注意假期安全");
        Host.tap(R.id.lin_teacher_notice_user);
        Host.await(MultilevelSelectActivity.class);
        // The class picker fetches its tree with add_type class.
        assertEquals("class", Host.request("Sms_SmsSend.GetParentsOrg").params.get("add_type"));
        Host.text("全选");
        Host.tap(R.id.rl_select_ok);
        Host.await(TeacherNoticeUpdateUI.class);
        // Select all puts every class name into the receiver field, joined by commas.
        assertTrue(Host.shows("一年级1班,一年级2班,一年级国际1班"));
        Host.text("发布");
        // Filtered by add_type so it finds the class submission and not the staff submission sent
        // earlier in this test.
        SchoolApiServer.Request toClasses = Host.request("Approve_Approve.SubmitNotify", "add_type", "class");
        assertEquals("寒假安全教育", toClasses.params.get("subject"));
        assertEquals("C101,C102,C103", toClasses.params.get("org_id"));
        assertTrue(Host.toast("通知已提交审批"));
        Host.await(TeacherNoticeListUI.class);
        // Polls until a GetNotifyList request other than the saved one is recorded.
        assertTrue(Host.until(() -> newer("Approve_Approve.GetNotifyList", listed)));

        Host.tap(R.id.img_bar_right);
        Host.text("按家长发送");
        Host.await(TeacherNoticeUpdateUI.class);
        Host.type(R.id.edit_teacher_notice_title, "家长会通知");
        Host.type(R.id.edit_teacher_notice_content, "周五下午三点开家长会");
        Host.tap(R.id.lin_teacher_notice_user);
        Host.await(ParentsAddressBookActivity.class);
        Host.text("王军");
        Host.text("确定");
        Host.await(TeacherNoticeUpdateUI.class);
        // Picking the parent by name fills the receiver field with that parent's label, and org_id
        // becomes that parent's id.
        assertTrue(Host.shows("王小刚家长"));
        Host.text("发布");
        SchoolApiServer.Request toParents = Host.request("Approve_Approve.SubmitNotify", "add_type", "parents");
        assertEquals("P1003", toParents.params.get("org_id"));
        assertEquals("家长会通知", toParents.params.get("subject"));
    }
}
