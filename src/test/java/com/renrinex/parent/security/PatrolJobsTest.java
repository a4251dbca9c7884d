/*
 * Exercises the teacher's patrol flow: the list, a finished patrol's detail, a new patrol recorded
 * from fed fixes and a captured video, and a resumed patrol extended with more fixes. Fixes built
 * by fix are pushed straight into the detail activity through onLocationChanged. The record_json
 * of the PostRecord end request is then parsed to see which fixes became track points and which
 * point carries the video. The first fix after opening only centres the map, and the patrol must
 * be begun before a video is allowed.
 */
package com.renrinex.parent.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.renrinex.parent.Host;
import com.renrinex.parent.R;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import server.SchoolApiServer;

/** Security patrols, their list and tracks, a new patrol with positions and a video. */
@RunWith(RobolectricTestRunner.class)
public class PatrolJobsTest {

    /** The location SDK's fix (its network location has no server here). */
    private static AMapLocation fix(double latitude, double longitude) {
        // Only the GPS provider name, latitude and longitude are set, so each test can hand the
        // activity a chosen position directly.
        AMapLocation fix = new AMapLocation(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        return fix;
    }

    @Test
    public void teacherPatrolsWithTrackAndVideo() throws Exception {
        // the patrols and a finished one's track; a new patrol: no video before it starts, positions, a video, finished
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // This file is what the video capture answer below points at. Its parent directories are
        // made first, since Files.write does not create them.
        File video = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "patrol.mp4");
        video.getParentFile().mkdirs();
        Files.write(video.toPath(), new byte[] {0, 0, 0, 24, 'f', 't', 'y', 'p'});
        Host.start(Host.TEACHER);
        Host.teacherApp("安全巡查");
        Host.await(SecurityListActivity.class);
        assertEquals("1", Host.request("Patrol_Index.GetList").params.get("page"));
        assertTrue(Host.screen(), Host.shows("巡检中"));
        Host.text("已完成");
        Host.await(SecurityDetailsActivity.class);
        assertEquals("P1", Host.request("Patrol_Index.GetRecordInfo").params.get("record_identity"));
        assertTrue(Host.screen(), Host.shows("巡检25分0秒"));
        Host.back();

        // The title bar's right button opens a new patrol in the detail activity. That instance is
        // kept so fixes can be sent to it.
        Host.tap(R.id.img_bar_right);
        SecurityDetailsActivity patrol = Host.await(SecurityDetailsActivity.class);
        Host.tap(R.id.tv_security_video_add);
        assertTrue(Host.toast("请先开始巡检"));
        // Adding a video before the patrol begins shows the toast and launches no outside
        // activity, so Host.outside gives null.
        assertNull(Host.outside());
        patrol.onLocationChanged(fix(30.2745, 120.1552)); // the first fix centres the map
        // Beginning sends BeginRecord. The wait below on the pause button becoming visible is the
        // sign used here that the patrol is running.
        Host.tap(R.id.img_security_onresume);
        Host.request("Patrol_Index.BeginRecord");
        assertTrue(Host.until(() -> patrol.findViewById(R.id.img_security_onpause).getVisibility() == View.VISIBLE));
        patrol.onLocationChanged(fix(30.2750, 120.1558));
        Host.tap(R.id.tv_security_video_add);
        Host.text("确定"); // 常规巡检
        // The capture intent is answered with RESULT_OK and the file's Uri. The screen then
        // uploads it, and the upload must carry a part named uploadedfile_1.
        Host.answer(MediaStore.ACTION_VIDEO_CAPTURE, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        assertTrue(Host.request("/index.php").parts.contains("uploadedfile_1"));
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing())); // the upload answered: location is back on
        patrol.onLocationChanged(fix(30.2756, 120.1563));
        Host.tap(R.id.img_security_ondestroy);
        // The end request is picked out by record_type end and must carry the new patrol's id, P3.
        SchoolApiServer.Request end = Host.request("Patrol_Index.PostRecord", "record_type", "end");
        assertEquals("P3", end.params.get("record_identity"));
        JSONArray track = new JSONArray(end.params.get("record_json"));
        // Three fixes were fed, but the first, 30.2745, only centred the map. The track keeps the
        // next two: 30.2750 at index 0, and a second point carrying the uploaded video.
        assertEquals(2, track.length());
        assertEquals(30.2750, track.getJSONObject(0).getDouble("latitude"), 1e-6);
        // The plain point's video_url is an empty string rather than absent, since org.json's
        // getString throws on a missing key.
        assertEquals("", track.getJSONObject(0).getString("video_url"));
        assertEquals("http://files.school-app.example/upload/1.jpg", track.getJSONObject(1).getString("video_url"));
        // video_type common matches the choice confirmed in the dialog above.
        assertEquals("common", track.getJSONObject(1).getString("video_type"));
    }

    @Test
    public void aResumedPatrolGoesOnWithItsTrack() throws Exception {
        // the unfinished patrol resumed: after the fix that centres the map, fixes go on its stored track
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_PHONE_STATE);
        Host.start(Host.TEACHER);
        Host.teacherApp("安全巡查");
        Host.text("巡检中");
        SecurityDetailsActivity patrol = Host.await(SecurityDetailsActivity.class);
        // Tapping the running patrol reopens its record, P2, instead of starting a new one.
        assertEquals("P2", Host.request("Patrol_Index.GetRecordInfo").params.get("record_identity"));
        Host.tap(R.id.img_security_onresume);
        assertTrue(Host.until(() -> patrol.findViewById(R.id.img_security_onpause).getVisibility() == View.VISIBLE));
        patrol.onLocationChanged(fix(30.2760, 120.1570));
        patrol.onLocationChanged(fix(30.2765, 120.1575));
        Host.tap(R.id.img_security_ondestroy);
        JSONArray track = new JSONArray(Host.request("Patrol_Index.PostRecord", "record_type", "end").params.get("record_json"));
        // Of the two fixes, 30.2760 only centres the map, so one point is added after the stored
        // ones. That gives three, with 30.2765 last at index 2.
        assertEquals(3, track.length());
        assertEquals(30.2765, track.getJSONObject(2).getDouble("latitude"), 1e-6);
    }
}
