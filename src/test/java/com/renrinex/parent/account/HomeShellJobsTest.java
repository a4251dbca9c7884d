/*
 * Exercises the parent and teacher home activities through Host: tab switches checked by which
 * tagged fragment is visible, the parent's child menu re-fetching the home feed for the chosen
 * child, and the version check showing an update dialog for some sample logins. The sample server
 * records each request's parameters, host and whether it was secure, so the tests assert on those
 * alongside the visible text.
 */
package com.renrinex.parent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.parent.ParentActivity;
import com.renrinex.parent.teacher.TeacherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** The two home shells: their tabs, the parent's current child and the update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeShellJobsTest {

    @Test
    public void parentHomeSwitchesTabsAndChild() throws Exception {
        // the parent home: four tabs, the child menu switches the child and its school
        Host.start(Host.PARENT);
        ParentActivity home = Host.await(ParentActivity.class);
        SchoolApiServer.Request feed = Host.request("Parents_Home.Home");
        assertEquals("20190101", feed.params.get("student_number"));
        // The first child's feed goes to this host and the second child's to another, so the host
        // follows the chosen child.
        assertEquals("appapi.school-app.example", feed.host);
        assertTrue(Host.screen(), Host.shows("实验小学"));

        Host.tap(R.id.rl_analysis);
        // Tab fragments are looked up by their class names used as tags; renaming or moving a tab
        // class breaks these lookups.
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(
                "com.renrinex.parent.parent.tab.ParentAnalysisFragment").isVisible());
        Host.tap(R.id.rl_coach);
        Host.tap(R.id.rl_user);
        assertTrue(Host.shows("设置"));
        Host.tap(R.id.rl_main);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(
                "com.renrinex.parent.parent.tab.ParentMainShowFragment").isVisible());

        // Cleared so that the next Home request found is the one caused by the child switch.
        Host.sample().clearRequests();
        Host.tap(R.id.img_tab_user_head);
        Host.text("李小红");
        feed = Host.request("Parents_Home.Home");
        assertEquals("20190102", feed.params.get("student_number"));
        assertEquals("api.schoolapp.example", feed.host);
        assertTrue(Host.screen(), Host.shows("第二实验小学"));
        assertTrue(Host.shows("李小红"));

        // one tap on back only warns
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(Host.toast("再点击返回一次退出"));
        // Only a key-down is sent; after a single back the home must still be on top and not
        // finishing.
        assertTrue(Host.top() == home && !home.isFinishing());
    }

    @Test
    public void parentHomeOfAnOlderAppOffersTheUpdate() throws Exception {
        // the version check: a newer version shows the update dialog
        Host.start("13800000003");
        // 13800000003 is a sample parent whose version check reports a newer version, unlike
        // Host.PARENT.
        Host.await(ParentActivity.class);
        assertTrue(Host.screen(), Host.shows("新增班级相册，修复已知问题"));
        // secure is recorded per request, and the version call must use it.
        assertTrue(Host.request("Sys_System.GetCurrentVersion").secure);
        Host.tap(R.id.img_close);
        assertFalse(Host.screen().contains("新增班级相册"));
    }

    @Test
    public void teacherHomeSwitchesTabsAndOffersTheUpdate() throws Exception {
        // the teacher home: three tabs, and the update check
        Host.start(Host.TEACHER);
        TeacherActivity home = Host.await(TeacherActivity.class);
        Host.tap(R.id.bar_teacher_remind_container);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(
                "com.renrinex.parent.teacher.tag.RemindFragment").isVisible());
        Host.tap(R.id.bar_teacher_user_container);
        assertTrue(Host.shows("设置"));
        Host.tap(R.id.bar_teacher_main_container);
        assertTrue(home.getSupportFragmentManager().findFragmentByTag(
                "com.renrinex.parent.teacher.tag.TeacherMainFragment").isVisible());
        // The default teacher login shows no update text, the contrast for 13900000003 below.
        assertFalse(Host.screen().contains("新增班级相册"));

        Host.start("13900000003");
        Host.await(TeacherActivity.class);
        assertTrue(Host.screen(), Host.shows("新增班级相册，修复已知问题"));
        assertTrue(Host.request("Sys_System.GetCurrentVersion").secure);
        // The teacher's dialog must show its update button, not just the release notes.
        assertEquals(View.VISIBLE, Host.find(R.id.btn_update).getVisibility());
    }
}
