/*
 * Drives the teacher's kitchen purchase records: adding a purchase through the form, and using
 * part of an existing one and then deleting it. addPurchase waits on the add screen's picker
 * source list, read through reflection in choices, until it holds entries before opening the
 * pickers. Each step is checked through the request it sends, by service name and parameters, and
 * through the toast that follows.
 */
package com.renrinex.parent.cook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.List;

import server.SchoolApiServer;

/** The sunshine kitchen's purchase records. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CookJobsTest {

    /** How many sources the add screen's last picker offers (its three lists are filled together). */
    private static int choices(CookAddUI screen) {
        try {
            // The private pickerFromList field is read through reflection; if that field is
            // renamed, this helper fails with IllegalStateException.
            Field sources = CookAddUI.class.getDeclaredField("pickerFromList");
            sources.setAccessible(true);
            return ((List<?>) sources.get(screen)).size();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void addPurchase() throws Exception {
        // the records → a new purchase: name (missing is refused), category, amount, unit, date, source, photo → DoAction
        Host.photo("tomato.jpg");
        Host.start(Host.TEACHER);
        Host.teacherApp("阳光厨房");
        Host.await(CookListUI.class);
        assertTrue(Host.shows("西红柿"));
        Host.tap(R.id.ll_cook_add);
        Host.await(CookAddUI.class);
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请填写名称"));
        Host.type(R.id.edit_cook_name, "土豆");
        CookAddUI add = (CookAddUI) Host.top();
        // Waits until the lists hold choices, so each picker opened below has a value to confirm.
        Host.until(() -> choices(add) > 0); // the pickers offer what GetOtherInfos answered
        // ll_01 to ll_04 open the category, unit, date and source pickers in turn; each is
        // confirmed as shown, which gives category_id 1, the unit and the source checked below.
        Host.tap(R.id.ll_01);
        Host.text("确定");
        Host.type(R.id.edit_cook_num, "30");
        Host.tap(R.id.ll_02);
        Host.text("确定");
        Host.tap(R.id.ll_03);
        Host.text("确定");
        Host.tap(R.id.ll_04);
        Host.text("确定");
        Host.type(R.id.edit_cook_addr, "二号仓库");
        RecyclerView photos = (RecyclerView) Host.find(R.id.rcyc_cook_photo);
        // The photo list's cells appear only after its adapter binds, so the test waits for a
        // child before tapping the first one.
        Host.until(() -> photos.getChildCount() > 0);
        Host.tap(photos.getChildAt(0));
        Host.pickPhoto();
        Host.await(CookAddUI.class);
        Host.find(R.id.img_photo_cut);
        // Submitting sends DoAction after the photo has been uploaded; images carries the uploaded
        // URL.
        Host.tap(R.id.tv_bar_right);
        SchoolApiServer.Request sent = Host.request("Teacher_Purchase.DoAction");
        assertNotNull(Host.screen(), sent);
        assertEquals("土豆", sent.params.get("name"));
        assertEquals("1", sent.params.get("category_id"));
        assertEquals("30", sent.params.get("number"));
        assertEquals("公斤", sent.params.get("unit"));
        assertEquals("城东农贸市场", sent.params.get("source"));
        assertEquals("http://files.school-app.example/upload/1.jpg", sent.params.get("images"));
        assertTrue(Host.toast("保存成功"));
        Host.await(CookListUI.class);
    }

    @Test
    public void useAndDeletePurchase() throws Exception {
        // a purchase's detail: use part of it (more than is left is refused), then delete it
        Host.start(Host.TEACHER);
        Host.teacherApp("阳光厨房");
        Host.await(CookListUI.class);
        Host.text("西红柿");
        Host.await(CookDetailsUI.class);
        // The detail is loaded by GetDetail with the record's id K1.
        assertEquals("K1", Host.request("Teacher_Purchase.GetDetail").params.get("id"));
        // The record has 8 left, so using 9 is refused by a toast and using 3 is accepted and sent
        // as number.
        assertTrue(Host.shows("剩余8公斤"));
        Host.tap(R.id.btn_cook_update);
        Host.type(R.id.edit_warning_num, "9");
        Host.tap(R.id.btn_warning_yes);
        assertTrue(Host.toast("请输入正确的使用数量"));
        Host.type(R.id.edit_warning_num, "3");
        Host.tap(R.id.btn_warning_yes);
        SchoolApiServer.Request use = Host.request("Teacher_Purchase.UseAction");
        assertNotNull(Host.screen(), use);
        assertEquals("3", use.params.get("number"));
        assertTrue(Host.toast("使用成功"));
        Host.await(CookDetailsUI.class);
        Host.tap(R.id.btn_cook_remove);
        // The same confirm button answers the delete dialog; DeleteAction is sent with id K1 and
        // the list returns.
        Host.tap(R.id.btn_warning_yes);
        assertEquals("K1", Host.request("Teacher_Purchase.DeleteAction").params.get("id"));
        assertTrue(Host.toast("删除成功"));
        Host.await(CookListUI.class);
    }
}
