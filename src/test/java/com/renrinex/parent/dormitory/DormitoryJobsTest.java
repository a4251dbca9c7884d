/*
 * Drives the teacher app through dormitory management under Robolectric, from the building list to
 * a building's violation records, and checks both the screens and the requests the server from
 * Host.sample() recorded. One record's details are opened, its first photo is shown full screen
 * and closed, and the record is then saved as handled. After that, a new record is started from
 * the list's bar button. The server's recorded requests are cleared between the two saves, so the
 * second PostRecord lookup can only see what the new record sent.
 */
package com.renrinex.parent.dormitory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.dormitory.photo.PhotoZoomActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.SchoolApiServer;

/** Dormitory violation records (a record's photo full screen). */
@RunWith(RobolectricTestRunner.class)
public class DormitoryJobsTest {

    /**
     * Runs in a fixed order, because each Host.await only passes once the previous tap or text has
     * opened that screen.
     */
    @Test
    public void violationRecords() throws Exception {
        // a building's violation records → a record handled (its photo full screen) → a new record
        SchoolApiServer server = Host.sample();
        Host.start(Host.TEACHER);
        Host.teacherApp("宿舍管理");
        Host.await(DormitoryListActivity.class);
        Host.text("男生宿舍1号楼");
        Host.await(DormitoryMainActivity.class);
        Host.tap(R.id.tv_main_irregularities);
        Host.await(DormitoryRecordActivity.class);
        // The list request carries the building chosen above (B1) and the "rules" type that the
        // irregularities entry asks for.
        SchoolApiServer.Request list = Host.request("House_Index.GetList");
        assertEquals("B1", list.params.get("building_identity"));
        assertEquals("rules", list.params.get("record_type"));
        Host.text("2026-12-16 21:30");
        Host.await(DormitoryRecordDetailsActivity.class);
        assertTrue(Host.shows("当前状态：待处理"));
        RecyclerView photos = (RecyclerView) Host.find(R.id.rcyc_photo);
        // The photo list fills after the details screen is up, so the test waits for a first child
        // before tapping it.
        Host.until(() -> photos.getChildCount() > 0);
        Host.tap(photos.getChildAt(0).findViewById(R.id.img_photo_add));
        PhotoZoomActivity zoom = Host.await(PhotoZoomActivity.class);
        // The zoom screen gets the photo's full address, while the save below posts only the
        // relative path "upload/1.jpg".
        assertEquals("http://files.school-app.example/upload/1.jpg", zoom.getIntent().getStringExtra("Url"));
        Host.back();
        Host.await(DormitoryRecordDetailsActivity.class);
        Host.tap(R.id.tv_dormitory_yes);
        Host.tap(R.id.tv_dormitory_ok);
        SchoolApiServer.Request sent = Host.request("House_Index.PostRecord");
        // The screen dump is the failure message, so a missing save shows what was on screen
        // instead.
        assertNotNull(Host.screen(), sent);
        assertEquals("D1", sent.params.get("record_identity"));
        // Choosing yes and then ok saves record D1 with the status "end".
        assertEquals("end", sent.params.get("process_status"));
        assertEquals("upload/1.jpg", sent.params.get("image"));
        assertTrue(Host.toast("保存成功"));
        Host.await(DormitoryRecordActivity.class);

        // The bar's right button opens the same details screen empty, for a new record of this
        // building.
        Host.tap(R.id.tv_bar_right);
        Host.await(DormitoryRecordDetailsActivity.class);
        Host.type(R.id.edit_dormitory_remark, "晚归");
        // Clears what the server recorded, so the earlier D1 save can no longer answer the lookup
        // below.
        server.clearRequests();
        Host.tap(R.id.tv_dormitory_ok);
        sent = Host.request("House_Index.PostRecord");
        assertEquals("晚归", sent.params.get("content"));
        assertEquals("rules", sent.params.get("record_type"));
        // A new record posts no record_identity, which tells it apart from the handled D1 save
        // above.
        assertEquals(null, sent.params.get("record_identity"));
    }
}
