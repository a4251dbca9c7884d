/*
 * Registers a visitor and reads an existing visit from the teacher's app, checking each result by
 * the PostRecord request SchoolApiServer recorded. The write helper feeds the signature pad one
 * synthetic stroke, so a save has something to keep. Registration goes through a photo, a purpose,
 * an OK refused for lack of a signature and a save refused for a blank pad. A written signature
 * follows, with its upload isolated by clearing earlier requests, and the post ends with
 * process_status going. The detail test loads record 701, opens its photo full screen, comes back
 * and posts the visit as leave.
 */
package com.renrinex.parent.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.dormitory.photo.PhotoZoomActivity;
import com.renrinex.parent.sign.SignActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.SchoolApiServer;

/** Visitors and a photo full screen. */
@RunWith(RobolectricTestRunner.class)
public class VisitJobsTest {

    /** A stroke across the signature pad, as a finger writes. */
    private static void write(View pad) {
        // Every event uses at as its down time, as one gesture does, while the event times grow
        // from it up to at + 240.
        long at = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart step x by 15, from 35 to 170, while y alternates between 50
            // for odd i and 20 for even i: a zigzag rather than a single point.
            pad.dispatchTouchEvent(MotionEvent.obtain(at, at + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 15, 20 + (i % 2) * 30, 0));
        }
        pad.dispatchTouchEvent(MotionEvent.obtain(at, at + 240, MotionEvent.ACTION_UP, 170, 40, 0));
    }


    @Test
    public void registerVisitor() throws Exception {
        // the list, a new visitor: photo, purpose, signature (a blank pad is refused) → PostRecord
        SchoolApiServer server = Host.sample();
        Host.photo("visitor.jpg");
        Host.start(Host.TEACHER);
        Host.teacherApp("访客登记");
        Host.await(VisitListActivity.class);
        assertTrue(Host.shows("来访目的：会见家长"));
        Host.tap(R.id.tv_bar_right);
        Host.await(VisitDetailsActivity.class);
        Host.text("送物品");
        Host.tap(R.id.img_visit_camera);
        Host.pickPhoto();
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing())); // the photo's upload answered
        Host.tap(R.id.tv_visit_ok);
        // Photo and purpose are set but there is no signature yet, so OK is refused with this
        // toast.
        assertTrue(Host.toast("请上传来访者签名"));

        Host.tap(R.id.tv_visit_sign);
        Host.await(SignActivity.class);
        Host.tap(R.id.btn_signature_save);
        // Saving the pad before any stroke is the blank-pad refusal.
        assertTrue(Host.toast("在画板上写入您的姓名"));
        write(Host.find(R.id.signature_pad));
        // Clears the photo's upload from the record, so the /index.php request found next can only
        // come from this signature save.
        server.clearRequests();
        Host.tap(R.id.btn_signature_save);
        Host.await(VisitDetailsActivity.class);
        assertNotNull(Host.request("/index.php"));
        Host.find(R.id.hlin_visit_sign);
        Host.type(R.id.edit_visit_remark, "送作业本");
        Host.tap(R.id.tv_visit_ok);
        SchoolApiServer.Request sent = Host.request("Visit_Index.PostRecord");
        assertNotNull(Host.screen(), sent);
        assertEquals("2", sent.params.get("record_type_identity"));
        assertEquals("送作业本", sent.params.get("content"));
        assertEquals("going", sent.params.get("process_status"));
        // A new signature goes out as the full upload URL; the leaving visit below expects a
        // relative path instead.
        assertEquals("http://files.school-app.example/upload/1.jpg", sent.params.get("signature_image"));
        assertTrue(Host.toast("登记成功"));
        Host.await(VisitListActivity.class);
    }

    @Test
    public void visitDetailAndPhotoFullScreen() throws Exception {
        // a visit's detail: the visitor leaves; its photo full screen
        Host.start(Host.TEACHER);
        Host.teacherApp("访客登记");
        Host.await(VisitListActivity.class);
        Host.text("来访目的：会见家长");
        Host.await(VisitDetailsActivity.class);
        assertTrue(Host.shows("当前状态：来访中"));
        assertEquals("701", Host.request("Visit_Index.GetRecordInfo").params.get("record_identity"));
        Host.tap(R.id.img_visit_camera);
        PhotoZoomActivity zoom = Host.await(PhotoZoomActivity.class);
        assertEquals("http://files.school-app.example/upload/1.jpg", zoom.getIntent().getStringExtra("Url"));
        Host.back();
        Host.await(VisitDetailsActivity.class);
        // With tv_visit_yes tapped before OK, the post is expected to carry process_status leave
        // for the same record 701.
        Host.tap(R.id.tv_visit_yes);
        Host.tap(R.id.tv_visit_ok);
        SchoolApiServer.Request sent = Host.request("Visit_Index.PostRecord");
        assertNotNull(Host.screen(), sent);
        assertEquals("701", sent.params.get("record_identity"));
        assertEquals("leave", sent.params.get("process_status"));
        assertEquals("upload/2.jpg", sent.params.get("signature_image"));
    }
}
