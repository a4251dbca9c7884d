/*
 * Walks a teacher through a building's roll call and hygiene check on a phone-sized screen. It
 * first checks that both lists ask for today's date. It then taps another day on the month pager
 * and opens an unrecorded room's check. In that check it types a remark, opens and cancels the
 * voice dialog, picks a score and a photo, and confirms. The cell helper searches the visible
 * calendar page for the day's number, so the tap lands on the page the pager shows.
 */
package com.renrinex.parent.dormitory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.voice.BaiduASRDigitalDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import server.SchoolApiServer;

/** A building's rooms by day, hygiene and roll call, and a room's check recorded. */
@RunWith(RobolectricTestRunner.class)
public class DormitoryRoomsJobsTest {

    /**
     * Grants the audio, network, phone-state and storage permissions first, so the voice dialog
     * can open without a permission prompt.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp") // a phone's screen
    public void teacherChecksARoomsHygieneOnTheDay() throws Exception {
        // buildings → a building's rooms checked and not on today, hygiene and roll call → a room's check with
        // score, typed remark (voice input has no speech service and leaves it as typed) and photo
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Host.photo("room.jpg");
        Host.start(Host.TEACHER);
        Host.teacherApp("宿舍管理");
        Host.await(DormitoryListActivity.class);
        Host.text("男生宿舍1号楼");
        Host.await(DormitoryMainActivity.class);
        // Same yyyy-MM-dd form as the select_date parameter, so today's date can be compared as
        // plain text.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

        Host.text("查寝");
        Host.await(DormitoryCalendarActivity.class);
        SchoolApiServer.Request call = Host.request("House_Index.GetCallList");
        assertEquals("B1", call.params.get("building_identity"));
        assertEquals(today, call.params.get("select_date"));
        assertTrue(Host.screen(), Host.shows("查房清点-男生宿舍1号楼"));
        assertTrue(Host.shows("【未检查】"));
        Host.back();

        Host.text("卫生检查");
        Host.await(DormitoryCalendarActivity.class);
        assertEquals(today, Host.request("House_Index.GetCleanList").params.get("select_date"));
        // another day of the month shown
        Calendar day = Calendar.getInstance();
        // Takes the 15th, or the 16th when today is the 15th, so the tapped day always differs
        // from today and exists in every month. For example, on the 15th of a month it taps "16".
        day.set(Calendar.DAY_OF_MONTH, day.get(Calendar.DAY_OF_MONTH) == 15 ? 16 : 15);
        ViewPager month = (ViewPager) Host.find(R.id.mp_dormitory);
        View page = null;
        // The pager keeps neighbouring months as children too; only the child whose left edge
        // equals the pager's scroll offset is the month on screen.
        for (int i = 0; i < month.getChildCount(); i++) if (month.getChildAt(i).getLeft() == month.getScrollX()) page = month.getChildAt(i);
        Host.tap(cell((ViewGroup) page, String.valueOf(day.get(Calendar.DAY_OF_MONTH))));
        String picked = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // The extra key and value pick the GetCleanList request sent for the tapped day, not the
        // one made on opening.
        assertEquals(picked, Host.request("House_Index.GetCleanList", "select_date", picked).params.get("select_date"));
        Host.text("已记录");
        assertTrue(Host.screen(), Host.shows("合格"));
        assertTrue(Host.shows("【已检查】"));
        Host.text("未记录");
        Host.text("101");
        Host.await(DormitoryDetailsActivity.class);
        SchoolApiServer.Request room = Host.request("House_Index.GetDateRecordInfo");
        assertEquals("R101", room.params.get("room_identity"));
        assertEquals("clean", room.params.get("data_type"));
        assertTrue(Host.shows("男生宿舍1号楼101"));

        Host.type(R.id.edit_dormitory_remark, "地面有纸屑");
        Host.tap(R.id.img_dormitory_voice);
        Host.await(BaiduASRDigitalDialog.class);
        // Without a speech service the dialog says so, and the remark typed before must survive
        // its cancel.
        assertTrue(Host.screen(), Host.shows("no speech service"));
        Host.text("取消");
        Host.await(DormitoryDetailsActivity.class);
        assertEquals("地面有纸屑", ((EditText) Host.find(R.id.edit_dormitory_remark)).getText().toString());

        Host.text("合格");
        Host.tap(R.id.img_photo_add);
        Host.pickPhoto();
        Host.await(DormitoryDetailsActivity.class);
        assertTrue(Host.request("/index.php").parts.contains("uploadedfile_1"));
        // Waits until the upload's progress dialog closes, so confirming posts the uploaded
        // photo's address.
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing())); // the upload answered
        Host.text("确定");
        SchoolApiServer.Request sent = Host.request("House_Index.PostDateRecord");
        assertEquals("R101", sent.params.get("room_identity"));
        assertEquals("2026-12-17", sent.params.get("select_date"));
        assertEquals("clean", sent.params.get("record_type"));
        assertEquals("good", sent.params.get("rated_status"));
        assertEquals("地面有纸屑", sent.params.get("content"));
        // The saved image is the full address that the upload answered with.
        assertEquals("http://files.school-app.example/upload/1.jpg", sent.params.get("image"));
        assertTrue(Host.toast("检查已记录"));
    }

    /**
     * Depth-first search of the page's views for the first TextView whose text equals the day
     * number, returning null if none matches. A match inside a nested group is found by searching
     * that group a second time for its result.
     */
    private static View cell(ViewGroup page, String day) {
        for (int i = 0; i < page.getChildCount(); i++) {
            View child = page.getChildAt(i);
            if (child instanceof TextView && day.contentEquals(((TextView) child).getText())) return child;
            if (child instanceof ViewGroup && cell((ViewGroup) child, day) != null) return cell((ViewGroup) child, day);
        }
        return null;
    }
}
