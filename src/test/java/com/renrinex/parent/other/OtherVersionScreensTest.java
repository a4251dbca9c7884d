/*
 * Opens screens that are reached here only through explicit intents or by hosting their fragments
 * in a bare FragmentActivity. For each screen it checks text that the server's answer puts on
 * screen, and for forms the parameters posted. open wraps Host.open around a plain intent; shows
 * fails with the current screen's contents when a text is missing; host, hosts, shown and dump
 * attach a fragment and poll its window's text. The tests are split by role, each starting Host
 * with a parent or a teacher account, and the qualifier fixes a 360 by 640 dp screen for all of
 * them.
 */
package com.renrinex.parent.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import com.renrinex.parent.card.CardAnalysisActivity;
import com.renrinex.parent.card.CardListActivity;
import com.renrinex.parent.card.CardRechargeActivity;
import com.renrinex.parent.check.TeacherCheckActivity;
import com.renrinex.parent.help.HelpListActivity;
import com.renrinex.parent.help.HelpMainActivity;
import com.renrinex.parent.main.teacher.MainTeacherActivity;
import com.renrinex.parent.news.NewsListActivity;
import com.renrinex.parent.parent.ParentActivity;
import com.renrinex.parent.parent.tab.DynamicFragment;
import com.renrinex.parent.parent.tab.ParentMainFragment;
import com.renrinex.parent.parent.tab.ReportFragment;
import com.renrinex.parent.parent.tab.ServiceFragment;
import com.renrinex.parent.parent.tab.UserFragment;
import com.renrinex.parent.questionnaire.QuestionGoActivity;
import com.renrinex.parent.questionnaire.QuestionNaireListActivity;
import com.renrinex.parent.questionnaire.QuestionStatisticsActivity;
import com.renrinex.parent.teacher.TeacherActivity;
import com.renrinex.parent.teacher.tag.MainFragment;
import com.renrinex.parent.teacher.tag.WechatFragment;
import com.renrinex.parent.user.TeacherInfoActivity;
import com.renrinex.parent.vote.VoteGoActivity;
import com.renrinex.parent.vote.VoteListActivity;
import org.robolectric.Robolectric;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.control.ControlCalendarActivity;
import com.renrinex.parent.control.ControlTimeOffActivity;
import com.renrinex.parent.guidance.GuidanceCourseActivity;
import com.renrinex.parent.guidance.GuidanceSchoolActivity;
import com.renrinex.parent.lbs.LbsLocationActivity;
import com.renrinex.parent.lbs.LbsTrajectoryActivity;
import com.renrinex.parent.login.UserForgetActivity;
import com.renrinex.parent.login.UserLoginActivity;
import com.renrinex.parent.login.UserRegisterActivity;
import com.renrinex.parent.main.MainActivity;
import com.renrinex.parent.order.OrderCourseDetailsActivity;
import com.renrinex.parent.order.OrderProductDetailsActivity;
import com.renrinex.parent.product.ProductBuyActivity;
import com.renrinex.parent.product.ProductDetailsActivity;
import com.renrinex.parent.setting.SettingUpdatePwdActivity;
import com.renrinex.parent.task.TaskDetailsActivity;
import com.renrinex.parent.user.UserBindingActivity;
import com.renrinex.parent.user.UserFeedbackActivity;
import com.renrinex.parent.user.UserFindActivity;
import com.renrinex.parent.user.UserInfoActivity;
import com.renrinex.parent.user.UserKidInfoActivity;
import com.renrinex.parent.user.UserOrderActivity;
import com.renrinex.parent.user.UserSettingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The screens of the two older versions, which nothing in the running program opens: each opens
 * by intent (or from the old screen that opens it) and shows its first answer; their posts run.
 */
@Config(qualifiers = "w360dp-h640dp")
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    private static Activity open(Class<? extends Activity> type) throws Exception {
        // The intent has no extras; screens that need extras are opened with Host.open directly.
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static void shows(String words) throws Exception {
        // Puts the current screen's contents into the failure message, which a plain assertTrue
        // would not.
        if (!Host.shows(words)) throw new AssertionError(words + " not on " + Host.screen());
    }

    /** The texts of the hosted fragment's window, a line each. */
    private static StringBuilder dump(android.view.View v, StringBuilder b) {
        // A hidden view is skipped together with all its children, so text in a hidden part does
        // not count.
        if (v.getVisibility() != android.view.View.VISIBLE) return b;
        // Each text is framed by a leading space and a trailing newline, the same framing shown
        // searches for, so only a whole text matches and not part of a longer one.
        if (v instanceof android.widget.TextView) b.append(" ").append(((android.widget.TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), b);
        return b;
    }

    @Test
    public void oldestParentScreens() throws Exception {
        // the oldest version's log-in, parent home, tablet control, tutoring, user centre
        Host.start(Host.PARENT);
        open(UserLoginActivity.class);
        // Submitting with no phone is refused with a toast.
        Host.tap(R.id.btn_login_submit);
        assertTrue(Host.toast("请输入正确的手机号"));
        Host.tap(R.id.tv_login_register);
        Host.await(UserRegisterActivity.class);
        Host.type(R.id.edit_register_id, "13800000033"); // a phone the sample names nowhere else
        Host.tap(R.id.tv_register_code);
        assertEquals("13800000033", Host.request("SMS_Code.GetRegCode").params.get("to"));
        Host.type(R.id.edit_register_code, "123456");
        Host.type(R.id.edit_register_pwd, "abc123");
        Host.tap(R.id.btn_register_submit);
        // The agreement box must be ticked; the first submit only shows a toast.
        assertTrue(Host.toast("请勾选用户协议"));
        Host.tap(R.id.cbox_agree);
        Host.tap(R.id.btn_register_submit);
        assertEquals("13800000033", Host.request("User_Register.Register").params.get("account"));
        // A newly registered account lands on the binding screen.
        Host.await(UserBindingActivity.class); // registered, no child yet
        // The no path goes to finding the child by name and number; back on binding, yes binds the
        // child with that number.
        Host.tap(R.id.tv_binding_no);
        Host.await(UserFindActivity.class);
        Host.type(R.id.edit_find_name, "李小明");
        Host.type(R.id.edit_find_id, "20190101");
        Host.tap(R.id.tv_find_go);
        Host.await(UserBindingActivity.class);
        Host.tap(R.id.tv_binding_yes);
        assertEquals("20190101", Host.request("User_Initialize.AddStudentRelation").params.get("student_number"));
        Host.await(ParentActivity.class); // bound: the parent's home
        // The log-in screen is opened again to try other accounts within the same test.
        open(UserLoginActivity.class);
        Host.type(R.id.edit_login_id, "13800000008");
        Host.type(R.id.edit_login_pwd, "abc123");
        Host.tap(R.id.btn_login_submit);
        Host.await(UserBindingActivity.class); // a parent without a child
        open(UserLoginActivity.class);
        Host.tap(R.id.tv_login_forget);
        Host.await(UserForgetActivity.class);
        Host.back();
        Host.type(R.id.edit_login_id, Host.PARENT);
        Host.type(R.id.edit_login_pwd, "123456");
        // The parent role is chosen before submitting.
        Host.tap(R.id.rl_user_parent);
        Host.tap(R.id.btn_login_submit);
        // Filtered by account, because the earlier log-in with a different phone sent the same
        // service.
        assertEquals(Host.PARENT, Host.request("User_Login.Client", "account", Host.PARENT).params.get("account"));
        Host.await(MainActivity.class);
        shows("一年级1班");
        shows("背诵古诗《静夜思》");
        Host.text("抄写生字");
        Host.await(TaskDetailsActivity.class);
        shows("待批阅");
        shows("20分钟");
        shows("王芳老师的留言");
        Host.back();

        Host.tap(R.id.ll_tab_control);
        shows("数学口算");
        // The switch on the app row sends SetAppStatus with that app's identity.
        Host.tap(R.id.img_control_app_on);
        assertEquals("AP1", Host.request("Client_PadControl.SetAppStatus").params.get("app_identity"));
        Host.text("限时操作");
        Host.await(ControlTimeOffActivity.class);
        // Matched exactly, trailing space included.
        shows("09:00-11:00 15:00-17:00 ");
        Host.back();
        Host.text("数学口算");
        Host.await(ControlCalendarActivity.class);
        Host.back();
        Host.text("一键定位");
        Host.await(LbsLocationActivity.class);
        // Only that the location service was called is checked, not its parameters.
        assertTrue(Host.request("Client_PadControl.GetChildLocation") != null);
        Host.back();
        Host.text("运动轨迹");
        Host.await(LbsTrajectoryActivity.class);
        assertTrue(Host.request("Client_PadControl.GetChildLocationList") != null);
        Host.back();

        Host.tap(R.id.ll_tab_guidance);
        Host.text("启明辅导中心");
        Host.await(GuidanceSchoolActivity.class);
        assertEquals("GS1", Host.request("Guidance_School.GetSchoolInfo").params.get("school_identity"));
        Host.tap(R.id.tv_course_grade);
        Host.await(GuidanceCourseActivity.class);
        Host.tap(R.id.tv_course_order);
        Host.text("李小明");
        Host.tap(R.id.tv_course_buy);
        assertEquals("GC1", Host.request("Product_ProductInfo.AddGuidanceOrder").params.get("product_identity"));
        assertTrue(Host.toast("报名成功"));
        // Two backs, off the course screen and then the school screen, return to the tabs.
        Host.back();
        Host.back();

        Host.tap(R.id.ll_tab_user);
        shows("李建华");
        Host.tap(R.id.ll_user_info);
        Host.await(UserInfoActivity.class);
        shows("工程师");
        Host.back();
        Host.tap(R.id.rl_kid_info);
        Host.await(UserKidInfoActivity.class);
        shows("20190101");
        Host.back();
        Host.tap(R.id.rl_user_course);
        Host.await(UserOrderActivity.class);
        Host.text("一年级数学提高班");
        Host.await(OrderCourseDetailsActivity.class);
        shows("OD1002");
        Host.back();
        Host.text("平板管控服务");
        Host.await(OrderProductDetailsActivity.class);
        shows("OD1001");
        Host.back();
        Host.back();
        Host.tap(R.id.rl_user_feedback);
        Host.await(UserFeedbackActivity.class);
        Host.type(R.id.edit_feedback, "希望增加作业提醒");
        Host.tap(R.id.btn_user_feedback);
        assertTrue(Host.toast("感谢您的反馈"));
        Host.back();
        Host.tap(R.id.rl_user_setting);
        Host.await(UserSettingActivity.class);
        Host.tap(R.id.tv_user_setting_update_pwd);
        Host.await(SettingUpdatePwdActivity.class);
        Host.type(R.id.edit_old_pwd, "123456");
        Host.type(R.id.edit_new_pwd, "654321");
        Host.type(R.id.edit_again_pwd, "654321");
        Host.tap(R.id.tv_update_submit);
        assertEquals("654321", Host.request("Client_PersonalCenter.ModifyPassword").params.get("new_password"));
        assertTrue(Host.toast("密码修改成功"));

        // Product details need a ProductId extra, so the intent is built here instead of through
        // open.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("ProductId", "PD1"));
        shows("平板管控服务");
        Host.tap(R.id.tv_product_buy);
        Host.text("李小明");
        Host.text("下一步");
        // Choosing the child and tapping next creates the order with the child's student number;
        // the buy screen then shows the price.
        assertEquals("20190101", Host.request("Product_ProductInfo.AddOrder").params.get("student_identity"));
        Host.await(ProductBuyActivity.class);
        shows("¥199.00");
        Host.tap(R.id.tv_order_buy);
        assertEquals("OD1001", Host.request("Product_ProductInfo.OrderBack").params.get("orderid"));
        assertTrue(Host.toast("订单已提交，待支付"));

        // The forgot-password form asks for a code for the phone, then resets the password.
        open(UserForgetActivity.class);
        Host.type(R.id.edit_forget_id, Host.PARENT);
        Host.tap(R.id.tv_forget_code);
        assertEquals(Host.PARENT, Host.request("SMS_Code.GetForgetPwdCode").params.get("to"));
        Host.type(R.id.edit_forget_code, "123456");
        Host.type(R.id.edit_forget_pwd, "new123");
        // On this screen the submit button carries the btn_register_submit id.
        Host.tap(R.id.btn_register_submit);
        assertEquals("new123", Host.request("User_Forget.UpdatePwd").params.get("password"));
        assertTrue(Host.toast("密码已重置，请重新登录"));
    }

    @Test
    public void oldestTeacherScreens() throws Exception {
        // the oldest version's teacher log-in, home and user centre
        Host.start(Host.TEACHER);
        open(UserLoginActivity.class);
        Host.type(R.id.edit_login_id, Host.TEACHER);
        Host.type(R.id.edit_login_pwd, "123456");
        // The teacher role is chosen before submitting, so the teacher home opens.
        Host.tap(R.id.rl_user_teacher);
        Host.tap(R.id.btn_login_submit);
        Host.await(MainTeacherActivity.class);
        shows("周五教研活动");
        shows("一年级2班");
        Host.tap(R.id.ll_tab_user);
        shows("王芳");
        Host.tap(R.id.rl_teacher_title);
        Host.await(TeacherInfoActivity.class);
        shows("13900000002");
        Host.type(R.id.edit_teacher_nickname, "王老师");
        // The edit button in the bar saves, sending the nickname to SetMyCenterInfo.
        Host.tap(R.id.tv_bar_sub_edit);
        assertEquals("王老师", Host.request("Client_PersonalCenter.SetMyCenterInfo").params.get("nickname"));
        assertTrue(Host.toast("保存成功"));
    }

    @Test
    public void middleParentScreens() throws Exception {
        // the middle version's parent tabs, log-in and service screens
        Host.start(Host.PARENT);
        // The fragment is hosted in a bare activity, so only its own requests fill it.
        FragmentActivity home = host(new ParentMainFragment());
        assertTrue(shown(home, "请假"));
        // the ticker starts on the first reminder and keeps it for 5 s
        assertTrue(shown(home, "新学期开学"));
        FragmentActivity messages = host(new DynamicFragment());
        ((TwinklingRefreshLayout) messages.findViewById(R.id.refresh)).startRefresh();
        assertTrue(shown(messages, "周五下午家长会。"));
        assertTrue(hosts(new ReportFragment(), "期中考试"));
        assertTrue(hosts(new ServiceFragment(), "校内新闻"));
        assertTrue(hosts(new UserFragment(), "李建华"));

        open(CardListActivity.class);
        shows("一卡通");
        open(CardAnalysisActivity.class);
        shows("账单分析");
        // CardRechargeActivity is only opened; no text on it is checked.
        open(CardRechargeActivity.class);
        open(NewsListActivity.class);
        shows("秋季运动会通知");
        open(HelpMainActivity.class);
        Host.tap(R.id.lin_parents_help);
        Host.back();
        // The help list needs both a title extra and a type extra.
        Host.open(new Intent(RuntimeEnvironment.getApplication(), HelpListActivity.class)
                .putExtra("HelpTitle", "家长帮助").putExtra("HelpType", 1));
        shows("如何修改密码");
        open(QuestionNaireListActivity.class);
        shows("我的问卷");
        open(QuestionGoActivity.class);
        assertTrue(Host.shows("填写问卷"));
        open(QuestionStatisticsActivity.class);
        shows("统计分析");
        open(VoteListActivity.class);
        shows("我的投票");
        open(VoteGoActivity.class);
        shows("最美老师评选");

        // The fully qualified names pick the user package's forget, register and log-in screens,
        // not the login package's screens of the same names imported above.
        open(com.renrinex.parent.user.UserForgetActivity.class);
        Host.type(R.id.edit_forget_id, Host.PARENT);
        Host.tap(R.id.btn_forget_code);
        Host.request("SMS_Code.GetForgetPwdCode");
        Host.type(R.id.edit_forget_code, "123456");
        Host.type(R.id.edit_forget_pwd, "new123");
        Host.tap(R.id.btn_forget_submit);
        assertEquals(Host.PARENT, Host.request("User_Forget.UpdatePwd").params.get("account"));
        assertTrue(Host.toast("密码已重置，请重新登录"));
        open(com.renrinex.parent.user.UserRegisterActivity.class);
        Host.tap(R.id.tv_register_submit);
        assertTrue(Host.toast("请输入正确的手机号"));
        Host.type(R.id.edit_register_id, "13800000009");
        Host.tap(R.id.tv_register_code);
        Host.request("SMS_Code.GetRegCode");
        Host.type(R.id.edit_register_code, "123456");
        Host.type(R.id.edit_register_name, "李建国");
        Host.type(R.id.edit_register_pwd, "abc123");
        Host.tap(R.id.rbtn_register_sex_father);
        // Father is tapped and then mother, and the posted sex is 0.
        Host.tap(R.id.rbtn_register_sex_mother);
        Host.tap(R.id.tv_register_submit);
        assertEquals("0", Host.request("User_Register.Register").params.get("sex"));
        open(com.renrinex.parent.user.UserLoginActivity.class);
        Host.type(R.id.edit_login_id, Host.PARENT);
        Host.type(R.id.edit_login_pwd, "123456");
        Host.tap(R.id.btn_login_submit);
        // This log-in posts mobile to ParentsLogin, where the other log-in posts account to
        // Client.
        assertEquals(Host.PARENT, Host.request("User_Login.ParentsLogin").params.get("mobile"));
        Host.await(ParentActivity.class);
    }

    @Test
    public void middleTeacherScreens() throws Exception {
        // the middle version's teacher log-in, home grid, chat tab and attendance
        Host.start(Host.TEACHER);
        assertTrue(hosts(new MainFragment(), "今日课表"));
        // Empty words make shown return true at once, so the chat fragment is only hosted and the
        // result is ignored.
        hosts(new WechatFragment(), "");
        open(TeacherCheckActivity.class);
        shows("我的考勤");
        open(com.renrinex.parent.user.UserLoginActivity.class);
        // The teacher role is chosen here by an image, and the request goes to TeacherLogin.
        Host.tap(R.id.img_login_teacher);
        Host.type(R.id.edit_login_id, Host.TEACHER);
        Host.type(R.id.edit_login_pwd, "123456");
        Host.tap(R.id.btn_login_submit);
        assertEquals(Host.TEACHER, Host.request("User_Login.TeacherLogin").params.get("mobile"));
        Host.await(TeacherActivity.class);
    }

    /** Hosts the fragment in an activity as its home would, and waits for these words on it. */
    private static boolean hosts(Fragment fragment, String words) throws Exception {
        // Returns the poll's result, so callers decide whether to assert it.
        return shown(host(fragment), words);
    }

    private static FragmentActivity host(Fragment fragment) {
        // setup takes the activity through create, start and resume, so a fragment can be
        // committed to it and shown.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow runs the transaction at once, so the fragment's view is in the content root by
        // the time host returns.
        home.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return home;
    }

    private static boolean shown(FragmentActivity home, String words) throws Exception {
        // Empty words pass at once; otherwise the decor view is dumped again on each poll and
        // searched for the framed text.
        return Host.until(() -> words.isEmpty() || dump(home.getWindow().getDecorView(), new StringBuilder()).indexOf(" " + words + "\n") >= 0);
    }
}
