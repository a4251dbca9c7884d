/*
 * Drives the teacher's broadcast screen under Robolectric and checks each step by a request
 * recorded by SchoolApiServer or by a toast. The list shows two recordings after asking for page 1
 * of the school's broadcasts. The same button on record 71 then publishes it with public_type 1
 * and, after that, deletes it.
 */
package com.renrinex.parent.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** The teacher's recorded broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastJobsTest {

    @Test
    public void teacherPublishesAndDeletesBroadcasts() throws Exception {
        // 广播: mine and the school's, publish one to the class, delete one
        Host.start(Host.TEACHER);
        Host.teacherApp("广播");
        Host.await(VideoTeacherListActivity.class);
        assertTrue(Host.screen(), Host.shows("开学典礼录播"));
        assertTrue(Host.shows("秋季运动会"));
        assertEquals("1", Host.request("Teacher_Broadcast.GetSchoolBroadcast").params.get("page"));
        Host.tap(R.id.img_video_down);
        Host.text("本班学生和家长可见");
        SchoolApiServer.Request sent = Host.request("Teacher_Broadcast.SetBroadcast");
        assertEquals("71", sent.params.get("record_id"));
        assertEquals("1", sent.params.get("public_type"));
        assertTrue(Host.toast("录播已发布"));
        // A second tap on the same button, now choosing 删除, is expected to act on record 71 again.
        Host.tap(R.id.img_video_down);
        Host.text("删除");
        assertEquals("71", Host.request("Teacher_Broadcast.DeleteBroadcast").params.get("record_id"));
        assertTrue(Host.toast("录播已删除"));
    }
}
