/*
 * Drives the SMS screens end to end under Robolectric as a logged-in teacher, using the Host
 * helper to tap, type and wait, and the SchoolApiServer requests it records to check what was
 * sent. Each test opens an SMS app by its tile text and walks the list, compose and
 * receiver-picker screens. Each check covers both what a screen shows and the parameters of the
 * API calls that screen made. The steps inside a test depend on order, because every tap assumes
 * the screen the step before it awaited is on top.
 */
package com.renrinex.parent.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** SMS to staff and to parents (SmsListActivity, WriteSMSActivity, the receiver pickers, the status per receiver). */
@RunWith(RobolectricTestRunner.class)
public class SmsJobsTest {

    @Test
    public void staffSmsIsWrittenSentAndResent() throws Exception {
        // SMS to staff: the records, write one to staff picked by department, its status per receiver, resend the failed
        Host.start(Host.TEACHER);
        Host.teacherApp("教师短信");
        Host.await(SmsListActivity.class);
        assertTrue(Host.shows("今天下午三点开教研会"));
        Host.pullUp(R.id.refresh);
        Host.reveal(R.id.ryr_sms, "周末值班安排已发布");
        // Pulling up on the refresh view loads a further page, so the record request looked up
        // after it carries page 2; the row revealed just before it comes from that later page.
        assertEquals("2", Host.request("Sms_SmsSend.GetTeacherSmsRecord").params.get("page"));

        Host.text("添加");
        Host.await(WriteSMSActivity.class);
        assertEquals("teacher", Host.request("Sms_SmsSend.GetSmsMaxLength").params.get("add_type"));
        Host.text("发送");
        assertTrue(Host.toast("请输入短信内容"));
        Host.type(R.id.wirteSMS_edt, "明早八点开会");
        // The counter reads typed length over limit: the six characters typed give 6, and 70 is
        // the limit the screen shows.
        assertEquals("6/70", ((TextView) Host.find(R.id.tv_sms_num)).getText().toString());
        Host.text("发送");
        assertTrue(Host.toast("请选择收件人"));
        // Both validation failures, empty content and no receiver, must stop in the app, so no
        // AddTeacherSms request may be on record yet.
        assertNull(Host.request("Sms_SmsSend.AddTeacherSms"));

        Host.tap(R.id.wirteSMS_addIv);
        Host.await(MultilevelSelectActivity.class);
        assertEquals("sms", Host.request("Approve_Approve.GetMyOrgs").params.get("type"));
        Host.text("全选");
        // Select-all in the department tree picks four staff, which must match the four names
        // shown and the four ids sent after confirming.
        assertTrue(Host.shows("(已选4人)"));
        Host.tap(R.id.rl_select_ok);
        Host.await(WriteSMSActivity.class);
        assertTrue(Host.shows("张伟,李强,钱秘书,孙会计"));
        Host.text("发送");
        SchoolApiServer.Request sent = Host.request("Sms_SmsSend.AddTeacherSms");
        assertEquals("明早八点开会", sent.params.get("content"));
        // org_id joins the chosen ids with commas, in the same order as the names shown in the
        // receiver field.
        assertEquals("T2002,T2003,T2005,T2006", sent.params.get("org_id"));
        assertEquals("teacher", sent.params.get("add_type"));
        assertTrue(Host.toast("短信已提交发送"));
        Host.await(SmsListActivity.class);

        Host.text("今天下午三点开教研会");
        Host.await(SmsDetailsActivity.class);
        Host.text("接收人");
        Host.await(SmsUserListActivity.class);
        assertEquals("601", Host.request("Sms_SmsSend.GetSmsStatusList").params.get("record_id"));
        assertTrue(Host.shows("号码停机"));
        // The sequence resend, select all, resend ends in a request whose ids holds the single id
        // 7002 from the receiver list of record 601.
        Host.text("重发");
        Host.text("全选");
        Host.text("重发");
        assertEquals("7002", Host.request("Sms_SmsSend.AddSmsAgain").params.get("ids"));
        assertTrue(Host.toast("已重新发送"));
    }

    @Test
    public void parentSmsGoesToClassesOrChosenParents() throws Exception {
        // SMS to parents: by class through the class tree, by parent through the parents' book
        Host.start(Host.TEACHER);
        Host.teacherApp("家长短信");
        Host.await(SmsListActivity.class);
        Host.reveal(R.id.ryr_sms, "周五家长会");
        Host.text("添加");
        // The add button offers two modes for parent SMS; choosing by class makes the picker ask
        // for the class tree with add_type class.
        Host.text("按班级发送");
        Host.await(WriteSMSActivity.class);
        Host.type(R.id.wirteSMS_edt, "明天带齐美术用品");
        Host.tap(R.id.wirteSMS_addIv);
        Host.await(MultilevelSelectActivity.class);
        assertEquals("class", Host.request("Sms_SmsSend.GetParentsOrg").params.get("add_type"));
        Host.text("全选");
        Host.tap(R.id.rl_select_ok);
        Host.await(WriteSMSActivity.class);
        Host.text("发送");
        SchoolApiServer.Request toClasses = Host.request("Sms_SmsSend.AddParentSms");
        // Select-all over the class tree yields the three class ids, and add_type class carries
        // through from the picker into the send request.
        assertEquals("C101,C102,C103", toClasses.params.get("org_id"));
        assertEquals("class", toClasses.params.get("add_type"));
        Host.await(SmsListActivity.class);

        Host.text("添加");
        Host.text("按家长发送");
        Host.await(WriteSMSActivity.class);
        Host.type(R.id.wirteSMS_edt, "请来校接孩子");
        Host.tap(R.id.wirteSMS_addIv);
        // Choosing by parent opens the parents' address book instead of the multilevel picker used
        // for classes.
        Host.await(ParentsAddressBookActivity.class);
        Host.text("全选");
        Host.text("确定");
        Host.await(WriteSMSActivity.class);
        assertTrue(Host.shows("李小明家长,王小刚家长"));
        Host.text("发送");
        // Two AddParentSms requests are on record by now, so this lookup filters on add_type
        // parents to get the second one rather than the class send.
        SchoolApiServer.Request toParents = Host.request("Sms_SmsSend.AddParentSms", "add_type", "parents");
        assertEquals("P1001,P1003", toParents.params.get("org_id"));
        assertEquals("parents", toParents.params.get("add_type"));
        assertEquals("请来校接孩子", toParents.params.get("content"));
    }
}
