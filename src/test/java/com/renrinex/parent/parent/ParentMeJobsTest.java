/*
 * Robolectric tests of the parent app's "me" tab, driven through Host. Each test logs in with one
 * of Host's fixed accounts, waits for the home request and opens the tab with me(). It then taps
 * rows, types text and answers dialogs. It checks three things: the text on screen, the toasts,
 * and the parameters of the requests recorded by SchoolApiServer. The opens helper visits a row's
 * screen and returns to ParentActivity, so calls to it can be chained.
 */
package com.renrinex.parent.parent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.message.MessageListActivity;
import com.renrinex.parent.message.MessageMainActivity;
import com.renrinex.parent.message.MessageReplyListActivity;
import com.renrinex.parent.person.PersonAddressActivity;
import com.renrinex.parent.person.PersonAddressUpdateActivity;
import com.renrinex.parent.person.PersonFeebackActivity;
import com.renrinex.parent.person.PersonInfoActivity;
import com.renrinex.parent.person.PersonKidsActivity;
import com.renrinex.parent.person.PersonOrderActivity;
import com.renrinex.parent.person.PersonSettingActivity;
import com.renrinex.parent.user.UserFindActivity;
import com.renrinex.parent.web.WebActivity;
import com.renrinex.parent.web.WebArticleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import server.SchoolApiServer;

/** The parent's "me" tab and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class ParentMeJobsTest {

    /**
     * Puts the app on the "me" tab for the given account. Every test in this class starts here, so
     * each test's first tap lands on the tab's card or rows.
     */
    private static void me(String phone) throws Exception {
        Host.start(phone);
        Host.request("Parents_Home.Home"); // the home tab shows once the children are in
        Host.tap(R.id.rl_user);
    }

    /**
     * Visits one row's screen and comes back. The last await makes each call end with
     * ParentActivity in front, which the next call's tap relies on.
     */
    private static void opens(int row, Class<? extends Activity> screen) throws Exception {
        Host.tap(row);
        Host.await(screen);
        Host.back();
        Host.await(ParentActivity.class);
    }

    @Test
    public void meTabShowsTheCardChildrenAndOpensEachRow() throws Exception {
        // "me" tab: profile card, children, collection state, each row's screen
        me(Host.PARENT);
        // Host.screen() is the assertion message, so a failed check reports what was on screen.
        // The card must show the profile, both children and the "添加宝贝" tile together.
        assertTrue(Host.screen(), Host.shows("李建华") && Host.shows("13800000001") && Host.shows("欢迎您，家长")
                && Host.shows("李小明") && Host.shows("李小红") && Host.shows("添加宝贝"));
        // The collection state is requested for the stored child, 20190101, the same child the
        // loop below expects to be ticked.
        assertEquals("20190101", Host.request("Parents_Collect.CollectState").params.get("student_number"));
        ViewGroup kids = (ViewGroup) Host.find(R.id.ryr_parent_user_student);
        for (int i = 0; i < kids.getChildCount(); i++) { // the stored child, and only it, is checked
            String name = ((TextView) kids.getChildAt(i).findViewById(R.id.tv_user_student_name)).getText().toString();
            boolean checked = kids.getChildAt(i).findViewById(R.id.img_user_student_ok).getVisibility() == View.VISIBLE;
            // The row's name is the failure message. The expected value is true only for the
            // stored child's row, so every other row must have its tick hidden.
            assertEquals(name, name.equals("李小明"), checked);
        }
        opens(R.id.lin_parent_user_info, PersonInfoActivity.class);
        opens(R.id.lin_parent_user_order, PersonOrderActivity.class);
        opens(R.id.lin_parent_user_address, PersonAddressActivity.class);
        opens(R.id.lin_parent_user_feedback, PersonFeebackActivity.class);
        opens(R.id.lin_parent_user_setting, PersonSettingActivity.class);
        // The about row and the help row both open WebActivity. Only the class is checked here,
        // not the page that loads.
        opens(R.id.lin_parent_user_about, WebActivity.class);
        opens(R.id.lin_parent_user_help, WebActivity.class);
        opens(R.id.tv_parent_user_message, MessageMainActivity.class);
        // Tapping the second child's name opens that child's page. Host.await hands back the
        // activity, so its intent can be read for the StudentId extra, 20190102.
        Host.text("李小红");
        assertEquals("20190102", Host.await(PersonKidsActivity.class).getIntent().getStringExtra("StudentId"));
        Host.back();
        // The add tile leads to UserFindActivity, and the test ends there without going back.
        Host.text("添加宝贝");
        Host.await(UserFindActivity.class);
    }

    @Test
    public void studentMeTabShowsTheStudentsCard() throws Exception {
        // "me" tab of a student login: User_StudentCenter.GetCenterInfo, no children or order rows
        me(Host.STUDENT);
        // For a student login the greeting uses the student's own name, and the card shows the
        // student number instead of a phone.
        assertTrue(Host.screen(), Host.shows("欢迎您，李小明") && Host.shows("20190101"));
        // A null from Host.request is how these tests check that a call was never sent: the
        // parent's center info is not fetched for a student.
        assertNull(Host.request("User_PersonalCenter.GetCenterInfo"));
        // The order row is reached through the about row's view tree. isShown is false when the
        // row or any of its parents is not visible, so either form of hiding passes.
        assertFalse(Host.find(R.id.lin_parent_user_about).getRootView().findViewById(R.id.lin_parent_user_order).isShown());
    }

    @Test
    public void editProfileSendsNameSexTagsAndAvatar() throws Exception {
        // edit the profile: name, sex, tags, avatar -> User_PersonalCenter.SetMyCenterInfo
        me(Host.PARENT);
        assertTrue(Host.shows("李建华")); // the card is in: the profile row hands its info on
        Host.tap(R.id.lin_parent_user_info);
        Host.await(PersonInfoActivity.class);
        // The profile screen's birth date and education come from the server's data before
        // anything is edited.
        assertTrue(Host.screen(), Host.shows("1985-03-07") && Host.shows("本科"));
        Host.type(R.id.edit_person_update_realname, "李国强");
        // The female button is what makes the sex parameter "0" in the save request below.
        Host.tap(R.id.rbtn_person_update_female);
        // Each picker is confirmed without turning its wheel, and the request below carries "高中"
        // and "未婚" for these two confirms.
        Host.tap(R.id.relative_person_update_education);
        Host.text("确定");
        Host.tap(R.id.relative_person_update_marriage);
        Host.text("确定");
        // the avatar: the photo picker, then the system's crop screen, which answers the cropped picture
        Host.photo("face.jpg");
        Host.tap(R.id.img_person_update_head);
        Host.pickPhoto();
        Host.answer("com.android.camera.action.CROP", Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
        // The upload goes to /index.php as a multipart request whose parts include one named
        // "filesrc".
        assertTrue(Host.request("/index.php").parts.contains("filesrc"));
        assertTrue(Host.until(() -> !ShadowDialog.getLatestDialog().isShowing())); // the upload's loading dialog
        // Saving happens only after the upload dialog has closed. The avatar parameter asserted
        // below is the uploaded file's address, not the local picture.
        Host.tap(R.id.btn_person_update);
        assertTrue(Host.toast("个人信息已保存"));
        SchoolApiServer.Request sent = Host.request("User_PersonalCenter.SetMyCenterInfo");
        assertEquals("李国强", sent.params.get("name"));
        assertEquals("0", sent.params.get("sex"));
        assertEquals("高中", sent.params.get("educational"));
        assertEquals("未婚", sent.params.get("marital_status"));
        assertEquals("http://files.school-app.example/upload/avatar-P1001.jpg", sent.params.get("avatar"));
    }

    @Test
    public void unbindAChildAfterTheConfirmDialog() throws Exception {
        // view a bound child, unbind it after the confirm dialog
        me(Host.PARENT);
        Host.text("李小红");
        Host.await(PersonKidsActivity.class);
        assertTrue(Host.screen(), Host.shows("20190102") && Host.shows("第二实验小学"));
        Host.tap(R.id.btn_person_kids_unbind);
        // The first confirm dialog is cancelled, and the unbind button still works afterwards. The
        // request asserted below follows the second dialog, which is confirmed.
        Host.tap(R.id.tv_warning_cancel);
        Host.tap(R.id.btn_person_kids_unbind);
        Host.tap(R.id.tv_warning_confirm);
        assertTrue(Host.toast("已解除绑定"));
        assertEquals("20190102", Host.request("Parents_StudentsRelation.UnBindStudent").params.get("student_number"));
        // Once the unbind succeeds, the kid's screen closes back to the tab.
        Host.await(ParentActivity.class);
    }

    @Test
    public void sendFeedbackButNotAnEmptyOne() throws Exception {
        // send feedback; an empty text is refused
        me(Host.PARENT);
        Host.tap(R.id.lin_parent_user_feedback);
        Host.await(PersonFeebackActivity.class);
        // Text of spaces only counts as empty: it gets the "请输入反馈内容" toast and no
        // InsertUserFeedback request is sent.
        Host.type(R.id.edit_person_feeback, "   ");
        Host.tap(R.id.tv_person_feeback_up);
        assertTrue(Host.toast("请输入反馈内容"));
        assertNull(Host.request("Sys_System.InsertUserFeedback"));
        Host.type(R.id.edit_person_feeback, "希望增加作业提醒");
        Host.tap(R.id.tv_person_feeback_up);
        assertTrue(Host.toast("感谢您的反馈"));
        assertEquals("希望增加作业提醒", Host.request("Sys_System.InsertUserFeedback").params.get("content"));
        // A successful send closes the feedback screen back to the tab.
        Host.await(ParentActivity.class);
    }

    @Test
    public void addEditAndDeleteDeliveryAddresses() throws Exception {
        // delivery addresses: list, add, edit, delete
        me(Host.PARENT);
        // The address row is reached by its label rather than by its view id.
        Host.text("收货地址");
        Host.await(PersonAddressActivity.class);
        assertTrue(Host.screen(), Host.shows("李建华") && Host.shows("王丽"));

        // On the address list the bar's right button opens the add screen. On the add or edit
        // screen the same id saves.
        Host.tap(R.id.tv_bar_right);
        Host.await(PersonAddressUpdateActivity.class);
        Host.type(R.id.edit_person_address_name, "李建华");
        // A seven-digit number is refused as a phone number, and no AddAddress request is recorded
        // until it is corrected.
        Host.type(R.id.edit_person_address_phone, "1380000");
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("请输入手机号"));
        assertNull(Host.request("Product_AddressInfo.AddAddress"));
        Host.type(R.id.edit_person_address_phone, "13800000001");
        Host.tap(R.id.layout_address);
        // Turning the wheels to position (2, 2) leaves the district empty, so the label ends in a
        // space after the city.
        Host.turn(2, 2); // a city with no districts
        Host.text("确定");
        assertTrue(Host.screen(), Host.shows("广东省 东莞市 "));
        // The picker is opened again and confirmed as it stands. The request sends "北京市" and
        // "东城区", so the address saved is the one from the last confirm, not the city picked above.
        Host.tap(R.id.layout_address);
        Host.text("确定");
        Host.type(R.id.edit_person_address, "长安街1号");
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("地址已添加"));
        SchoolApiServer.Request added = Host.request("Product_AddressInfo.AddAddress");
        assertEquals("北京市", added.params.get("province"));
        assertEquals("东城区", added.params.get("area"));
        assertEquals("长安街1号", added.params.get("address_info"));
        Host.await(PersonAddressActivity.class);

        // The list row at index 1 is the one whose edit link sends address_identity A2 in the
        // update below.
        Host.tap(((ViewGroup) Host.find(R.id.ryr_address)).getChildAt(1).findViewById(R.id.tv_person_address_update));
        Host.await(PersonAddressUpdateActivity.class);
        Host.type(R.id.edit_person_address, "中关村大街2号");
        Host.tap(R.id.tv_bar_right);
        assertTrue(Host.toast("地址已保存"));
        SchoolApiServer.Request changed = Host.request("Product_AddressInfo.UpdataAddress");
        assertEquals("A2", changed.params.get("address_identity"));
        assertEquals("中关村大街2号", changed.params.get("address_info"));
        Host.await(PersonAddressActivity.class);

        Host.tap(((ViewGroup) Host.find(R.id.ryr_address)).getChildAt(1).findViewById(R.id.tv_person_address_update));
        Host.await(PersonAddressUpdateActivity.class);
        // Delete sits on the edit screen and is sent straight away, with no confirm dialog before
        // the toast.
        Host.tap(R.id.tv_person_address_remove);
        assertTrue(Host.toast("地址已删除"));
        assertEquals("A2", Host.request("Product_AddressInfo.DeleteAddress").params.get("address_identity"));
        Host.await(PersonAddressActivity.class);
    }

    @Test
    public void messageCentreLoadsSystemMessagesAndRepliesPageByPage() throws Exception {
        // message centre: system messages and replies to my comments, two pages each
        me(Host.PARENT);
        Host.tap(R.id.tv_parent_user_message);
        Host.await(MessageMainActivity.class);
        Host.tap(R.id.rlt_message_system);
        Host.await(MessageListActivity.class);
        assertTrue(Host.screen(), Host.shows("周五下午家长会。"));
        // Host.more loads the next page on the refresh layout. The second GetMessage request must
        // carry page "2", and both pages' items stay on screen.
        Host.more(R.id.refresh);
        assertTrue(Host.screen(), Host.shows("期末考试成绩已发布。") && Host.shows("李小明的病假待审批。"));
        assertEquals("2", Host.request("Remind_Index.GetMessage").params.get("page"));
        Host.back();
        Host.tap(R.id.rlt_message_reply);
        Host.await(MessageReplyListActivity.class);
        // The reply list's first page shows an article title together with the reply text under
        // it.
        assertTrue(Host.screen(), Host.shows("如何培养孩子的阅读习惯") && Host.shows("坚持下去效果很好。"));
        Host.more(R.id.refresh);
        assertTrue(Host.screen(), Host.shows("孩子的运动与健康") && Host.shows("王芳回复:"));
        // The article link in the reply list's second row opens WebArticleActivity with that
        // reply's article id, "52", as its ArticleId extra.
        Host.tap(((ViewGroup) Host.find(R.id.ryr_message_list)).getChildAt(1).findViewById(R.id.lin_message_article));
        assertEquals("52", Host.await(WebArticleActivity.class).getIntent().getStringExtra("ArticleId"));
    }
}
