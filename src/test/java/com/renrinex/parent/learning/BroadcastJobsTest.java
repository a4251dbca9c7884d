/*
 * Opens the class's recorded broadcasts from the parent home and checks that the list request
 * carries the child's student number. It also checks that the list shows a broadcast with its
 * teacher and that tapping another opens a web page at that broadcast's address.
 */
package com.renrinex.parent.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.renrinex.parent.Host;
import com.renrinex.parent.video.VideoListActivity;
import com.renrinex.parent.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The class's recorded broadcasts. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class BroadcastJobsTest {

    @Test
    public void recordedBroadcastsListAndOneOpens() throws Exception {
        // the broadcasts of the child's class, one opened
        Host.start(Host.PARENT);
        Host.text("广播");
        Host.await(VideoListActivity.class);
        // The list is asked for with the child's student number, 20190101.
        assertEquals("20190101", Host.request("Information_Service.GetBroadcastList").params.get("student_number"));
        sees("一年级1班 语文公开课");
        sees("张伟");
        Host.text("一年级1班 数学复习课");
        // Host.await returns the opened web page, whose Url extra is the tapped broadcast's
        // address.
        assertEquals("http://web.school-center.example/broadcast/72",
                Host.await(WebActivity.class).getIntent().getStringExtra("Url"));
    }

    /**
     * Fails with the screen dump as its message when the words are missing.
     */
    private static void sees(String words) throws Exception {
        if (!Host.shows(words)) fail("no " + words + " on " + Host.screen());
    }
}
