/*
 * Covers the teacher's phone book and phone groups. The phone-book test moves through the full
 * book, the department view, inside and outside contacts and the add-contact form, checking the
 * dial intents and the add request. The group test adds and deletes groups and edits one group's
 * members. Helpers turn gestures into events the app reacts to: a touch on the initials sidebar at
 * a letter's height, a long press on the list row that holds a given text, and a depth-first
 * search for a shown TextView.
 */
package com.renrinex.parent.tel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.SchoolApiServer;

/** The teacher's phone book (TelDiretoryActivity and the screens it opens) and phone groups. */
@RunWith(RobolectricTestRunner.class)
public class PhoneBookJobsTest {

    /**
     * A dial leaves the app, so the intent is read from what was started outside; it must be
     * ACTION_DIAL with a tel: URI, e.g. tel:13900000003.
     */
    private static void dials(String number) {
        Intent dial = Host.outside();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + number, dial.getDataString());
    }

    /** Touches this letter on the initials sidebar of the phone book. */
    private static void sidebar(String letter) throws Exception {
        View bar = Host.find(R.id.telDiretory_sideBar);
        // The bar is treated as 27 equal bands, A to Z and then #, and the touch goes to the
        // middle of the letter's band. For Z at index 25 on a 540-pixel bar, y = 25.5 × 540 / 27 =
        // 510.
        float y = ("ABCDEFGHIJKLMNOPQRSTUVWXYZ#".indexOf(letter) + 0.5f) * bar.getHeight() / 27f;
        long now = SystemClock.uptimeMillis();
        // x at 5 pixels keeps the touch near the bar's left edge, inside it.
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 5f, y, 0));
        Host.until(() -> true);
    }

    /** Presses long on the shown row with this text, as a person opens its menu. */
    private static void longPress(int listId, String words) throws Exception {
        Host.reveal(listId, words);
        View list = Host.find(listId);
        // The matching TextView is climbed up to the view that is a direct child of the list, so
        // the long press goes to the whole row.
        View view = find(list, words);
        while (view.getParent() != list) view = (View) view.getParent();
        Thread.sleep(350);
        view.performLongClick();
        Host.until(() -> true);
    }

    private static View find(View view, String words) {
        // Only a shown TextView with exactly this text counts, so hidden copies are skipped; the
        // search is depth first, the first match wins, and null means none.
        if (view instanceof TextView && words.equals(((TextView) view).getText().toString()) && view.isShown()) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), words);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void phoneBookListsDialsAndAddsAContact() throws Exception {
        // phone book: the full book by initials, the department, inside and outside contacts, dialling, adding a contact
        Host.start(Host.TEACHER);
        Host.teacherApp("通讯录");
        Host.await(TelDiretoryActivity.class);
        // The full book counts 3 contacts; the department view below counts 2.
        assertTrue(Host.shows("3联系人"));
        assertTrue(Host.shows("L"));
        // the initials sidebar jumps to a letter's contacts
        sidebar("Z");
        assertTrue(Host.screen(), Host.shows("Z"));
        Host.text("13900000003");
        dials("13900000003");

        Host.text("本部门通讯");
        assertTrue(Host.shows("2联系人"));
        // The department view is TelDiretoryActivity again, told apart by its TITLE extra.
        assertEquals("本部门通讯", Host.top().getIntent().getStringExtra("TITLE"));
        Host.reveal(R.id.telDiretory_listView, "张伟");
        Host.back();

        Host.text("内部通讯");
        Host.await(InsideTelActivity.class);
        // Inside contacts drill down one level per tap, department then group, to a person whose
        // tap dials.
        Host.text("教务处");
        Host.text("一年级组");
        Host.text("王芳");
        dials("13900000002");
        Host.back();

        Host.text("外部通讯");
        Host.await(OutTelActivity.class);
        Host.text("家委会");
        Host.text("周丽");
        dials("13800000008");
        Host.tap(R.id.img_bar_right);
        Host.await(AddTelActivity.class);
        Host.type(R.id.addTel_telEdt, "13800000009");
        Host.text("完成");
        // The name is checked once the number is filled, and no add request may go out while it is
        // empty.
        assertTrue(Host.toast("请输入联系人姓名"));
        assertNull(Host.request("Information_TeacherService.AddOutsideAddressBook"));
        Host.type(R.id.addTel_nameEdt, "陈医生");
        Host.text("完成");
        SchoolApiServer.Request added = Host.request("Information_TeacherService.AddOutsideAddressBook");
        assertEquals("陈医生", added.params.get("name"));
        assertEquals("13800000009", added.params.get("mobile"));
        assertTrue(Host.toast("添加成功"));
        Host.await(OutTelActivity.class);
        assertTrue(Host.shows("合作单位"));
    }

    @Test
    public void phoneGroupsAddDeleteAndTheirMembers() throws Exception {
        // phone groups: my groups, add one, delete one (not the default), its members, add and remove members
        Host.start(Host.TEACHER);
        Host.teacherApp("通讯录");
        Host.text("我的分组");
        Host.await(TelGroupListUI.class);
        assertTrue(Host.shows("一年级组"));
        Host.text("添加");
        Host.type(R.id.edit_group_name, "教研组");
        Host.text("确认");
        SchoolApiServer.Request add = Host.request("Information_UserMobileGroup.AddGroup");
        assertEquals("教研组", add.params.get("group_name"));
        assertTrue(Host.toast("保存成功"));

        // the default group cannot be deleted
        longPress(R.id.ryr_base, "我的分组");
        Host.tap(R.id.lin_group_delete);
        assertTrue(Host.toast("当前分组不可删除"));
        // The refusal happens in the app itself: no DelGroup request may be on record.
        assertNull(Host.request("Information_UserMobileGroup.DelGroup"));
        // The latest dialog is cancelled so the next long press starts without it on screen.
        ShadowDialog.getLatestDialog().cancel();
        longPress(R.id.ryr_base, "一年级组");
        Host.tap(R.id.lin_group_delete);
        Host.tap(R.id.tv_group_ok);
        // Deleting 一年级组 takes a confirmation tap and sends its group id, 502.
        assertEquals("502", Host.request("Information_UserMobileGroup.DelGroup").params.get("group_id"));
        assertTrue(Host.toast("删除成功"));

        // The first row is the default group, id 501, whose members are then loaded.
        Host.item(R.id.ryr_base, 0);
        Host.await(TelGroupMemberSortListUI.class);
        assertEquals("501", Host.request("Information_UserMobileGroup.GetGroupUsers").params.get("group_id"));
        assertTrue(Host.shows("共2人"));
        longPress(R.id.ryr_base_sort, "张伟");
        Host.tap(R.id.tv_member_ok);
        SchoolApiServer.Request removed = Host.request("Information_UserMobileGroup.DelGroupUser");
        assertEquals("501", removed.params.get("group_id"));
        assertEquals("T2002", removed.params.get("teacher_id"));
        assertTrue(Host.toast("移除成功"));
        // The member count drops from 2 to 1 after 张伟, id T2002, is removed.
        assertTrue(Host.shows("共1人"));
        Host.text("添加成员");
        Host.await(com.renrinex.parent.list.TeacherSortListUI.class);
        Host.text("李强");
        Host.tap(R.id.tv_list_ok);
        Host.await(TelGroupMemberSortListUI.class);
        SchoolApiServer.Request members = Host.request("Information_UserMobileGroup.AddGroup", "group_id", "501"); // not the new group above
        assertEquals("501", members.params.get("group_id"));
        // Only containment is checked, so group_user_ids may also list other members besides
        // T2003.
        assertTrue(members.params.get("group_user_ids").contains("T2003"));
    }
}
