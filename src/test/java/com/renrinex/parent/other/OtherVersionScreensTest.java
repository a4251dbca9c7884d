package com.renrinex.parent.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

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
import com.renrinex.parent.product.ProductBuyActivity;
import com.renrinex.parent.product.ProductDetailsActivity;
import com.renrinex.parent.setting.SettingUpdatePwdActivity;
import com.renrinex.parent.user.UserFeedbackActivity;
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
// the stand-in layouts of the old homes stack their tab bars above the fragments: a tall screen
@Config(qualifiers = "w360dp-h1600dp")
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {

    private static Activity open(Class<? extends Activity> type) throws Exception {
        return Host.open(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    private static void shows(String words) throws Exception {
        if (!Host.shows(words)) {
            for (server.SchoolApiServer.Request r : Host.sample().requests()) System.out.println("REQ " + r);
            System.out.println(dump(Host.top().getWindow().getDecorView(), new StringBuilder()));
        }
        assertTrue(words + " not on " + Host.screen(), Host.shows(words));
    }

    static StringBuilder dump(android.view.View v, StringBuilder b) {
        b.append(v.getClass().getSimpleName()).append(" ").append(v.getVisibility()).append(" ").append(v.getWidth()).append("x").append(v.getHeight());
        if (v instanceof android.widget.TextView) b.append(" ").append(((android.widget.TextView) v).getText());
        b.append('\n');
        if (v instanceof android.view.ViewGroup) for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) dump(((android.view.ViewGroup) v).getChildAt(i), b);
        return b;
    }

    @Test
    public void oldestParentScreens() throws Exception {
        // J105 J106 J107 J108 J109 the oldest version's log-in, parent home, tablet control, tutoring, user centre
        Host.start(Host.PARENT);
        open(UserLoginActivity.class);
        Host.tap(R.id.btn_login_submit);
        assertTrue(Host.toast("请输入正确的手机号"));
        Host.tap(R.id.tv_login_register);
        Host.await(UserRegisterActivity.class);
        Host.back();
        Host.tap(R.id.tv_login_forget);
        Host.await(UserForgetActivity.class);
        Host.back();
        Host.type(R.id.edit_login_id, Host.PARENT);
        Host.type(R.id.edit_login_pwd, "123456");
        Host.tap(R.id.rl_user_parent);
        Host.tap(R.id.btn_login_submit);
        assertEquals(Host.PARENT, Host.request("User_Login.Client").params.get("account"));
        Host.await(MainActivity.class);
        shows("一年级1班");
        shows("朗读课文第一课");

        Host.tap(R.id.ll_tab_control);
        shows("数学口算");
        Host.tap(R.id.img_control_app_on);
        assertEquals("AP1", Host.request("Client_PadControl.SetAppStatus").params.get("app_identity"));
        Host.tap(R.id.lin_control_time);
        Host.await(ControlTimeOffActivity.class);
        shows("09:00-11:00 15:00-17:00 ");
        Host.back();
        Host.tap(R.id.lin_control_calendar);
        Host.await(ControlCalendarActivity.class);
        Host.back();
        Host.tap(R.id.lin_lbs_location);
        Host.await(LbsLocationActivity.class);
        assertTrue(Host.request("Client_PadControl.GetChildLocation") != null);
        Host.back();
        Host.tap(R.id.lin_lbs_trajectory);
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

        Host.open(new Intent(RuntimeEnvironment.getApplication(), ProductDetailsActivity.class).putExtra("ProductId", "PD1"));
        shows("平板管控服务");
        Host.tap(R.id.tv_product_buy);
        Host.text("李小明");
        Host.tap(R.id.tv_product_buy_dialog);
        assertEquals("20190101", Host.request("Product_ProductInfo.AddOrder").params.get("student_identity"));
        Host.await(ProductBuyActivity.class);
        shows("¥199.00");
    }
}
