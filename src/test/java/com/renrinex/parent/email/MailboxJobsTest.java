/*
 * Opens a teacher's mailbox and checks that its first page lists a mail. It also checks that
 * pulling up asks for page 2 and appends it below, and that tapping a mail opens a web page with
 * that mail's address and the title "阅读邮件".
 */
package com.renrinex.parent.email;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teacher's mailbox (EmailListActivity). */
@RunWith(RobolectricTestRunner.class)
public class MailboxJobsTest {

    @Test
    public void mailboxPagesAndOpensAMail() throws Exception {
        // mailbox: the first page, the second page below it, a mail opens its page
        Host.start(Host.TEACHER);
        Host.teacherApp("邮箱");
        Host.await(EmailListActivity.class);
        assertTrue(Host.shows("教研活动安排"));
        // Pulling up the refresh layout asks for the next page; reveal then scrolls the list until
        // the second page's mail is shown.
        Host.pullUp(R.id.base_refreshLayout);
        Host.reveal(R.id.base_recyclerView, "听课安排");
        assertEquals("2", Host.request("Information_TeacherService.GetEmailList").params.get("pageNumber"));
        // the second page comes below the first
        assertEquals(4, ((RecyclerView) Host.find(R.id.base_recyclerView)).getAdapter().getItemCount());
        // Host.text returns the screen the tap opened, here the mail's web page.
        WebActivity mail = (WebActivity) Host.text("办公用品领取");
        assertEquals("http://web.school-center.example/mail/203", mail.getIntent().getStringExtra("Url"));
        assertEquals("阅读邮件", mail.getIntent().getStringExtra("title"));
    }
}
