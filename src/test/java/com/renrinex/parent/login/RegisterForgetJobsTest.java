/*
 * Drives the parent app's log-in screen under Robolectric through the Host helper and checks what
 * each step sends. One test registers a new parent. A too-short phone number is refused before any
 * request, then the SMS code, the details form and registration lead to binding a child. The other
 * test resets a forgotten password through the phone, role and code screens. It checks that a
 * wrong code keeps the user on the code screen and that the parent-specific reset service is the
 * one used.
 */
package com.renrinex.parent.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.db.Parent;
import com.renrinex.parent.parent.ParentActivity;
import com.renrinex.parent.user.UserBindingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

import server.SchoolApiServer;

/** Register a parent account and reset a forgotten password, from the log-in screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterForgetJobsTest {

    @Test
    public void registerParentThenBindChildren() throws Exception {
        // register: phone, SMS code, name/sex/password, then the log-in screen opens the binding
        Host.start(null);
        Host.await(LoginMainActivity.class);
        Host.tap(R.id.btn_login_main_register);
        Host.await(RegisterGoActivity.class);
        // "1380000000" has 10 digits, one fewer than the 11-digit number tried next, so it should
        // fail the phone check.
        Host.type(R.id.edit_register_go_id, "1380000000");
        Host.tap(R.id.tv_register_go_code);
        assertTrue(Host.toast("请输入正确的手机号"));
        assertTrue(Host.top() instanceof RegisterGoActivity);
        // No request at all may have been sent, so the phone check has to run before the code is
        // requested.
        assertTrue(Host.sample().requests().isEmpty());

        Host.type(R.id.edit_register_go_id, "13800000009");
        Host.tap(R.id.tv_register_go_code);
        Host.await(RegisterCodeActivity.class);
        // The valid 11-digit number becomes the "to" parameter of the registration code request.
        assertEquals("13800000009", Host.request("SMS_Code.GetRegCode").params.get("to"));
        Host.type(R.id.edit_register_go_code, "123456");
        Host.tap(R.id.tv_register_code_next);
        Host.await(RegisterOkActivity.class);
        // The code check must go out as a secure request.
        assertTrue(Host.request("SMS_Code.VerifyCode").secure);
        assertTrue(Host.shows("李建国"));
        Host.type(R.id.edit_register_pwd, "abc123");
        Host.tap(R.id.btn_register_ok);

        SchoolApiServer.Request sent = Host.request("User_Register.Register");
        assertEquals("13800000009", sent.params.get("mobile"));
        assertEquals("123456", sent.params.get("code"));
        assertEquals("abc123", sent.params.get("password"));
        assertEquals("李建国", sent.params.get("name"));
        // The test never picks a sex, so this pins the value sent when the form is left as it
        // opened.
        assertEquals("1", sent.params.get("sex"));
        Host.await(UserBindingActivity.class);
        // The parent id from registration is read back from the app's local xUtils database, as
        // the first Parent row found through the app's DaoConfig.
        assertEquals("P1009", x.getDb(new BaseApplication().mDaoConfig).findFirst(Parent.class).getParent_Id());
        assertTrue(Host.shows("第二实验小学"));
        // Tapping the listed child fills the relation request with that child's student number and
        // the new parent's id.
        Host.text("李小红");
        Host.tap(R.id.tv_binding_yes);
        sent = Host.request("User_Initialize.AddStudentRelation");
        assertEquals("20190102", sent.params.get("student_number"));
        assertEquals("P1009", sent.params.get("user_id"));
        Host.await(ParentActivity.class);
    }

    @Test
    public void resetForgottenParentPassword() throws Exception {
        // forgotten password: phone, role, SMS code, new password with the parent's services
        Host.start(null);
        Host.tap(R.id.btn_login_main_login);
        Host.tap(R.id.btn_login_go_forget);
        Host.await(ForgetGoActivity.class);
        Host.type(R.id.edit_register_go_id, Host.PARENT);
        Host.tap(R.id.tv_register_code);
        Host.await(ForgetRoleActivity.class);
        Host.tap(R.id.lin_login_role_parent);
        Host.await(ForgetCodeActivity.class);
        // Choosing the parent role decides the service, so the code comes from
        // GetParentsForgetPwdCode for the same number that was typed.
        assertEquals(Host.PARENT, Host.request("SMS_Code.GetParentsForgetPwdCode").params.get("to"));

        Host.type(R.id.edit_register_go_code, "654321");
        Host.tap(R.id.tv_register_code_register);
        // A wrong code only raises a toast, and the code screen stays on top for another try.
        assertTrue(Host.toast("验证码错误"));
        assertTrue(Host.top() instanceof ForgetCodeActivity);

        Host.type(R.id.edit_register_go_code, "123456");
        Host.tap(R.id.tv_register_code_register);
        Host.await(ForgetOkActivity.class);
        assertTrue(Host.request("SMS_Code.VerifyCode").secure);
        Host.type(R.id.edit_forget_pwd, "new123");
        Host.tap(R.id.tv_forget_ok);
        SchoolApiServer.Request sent = Host.request("User_Forget.ParentUpdatePwd");
        assertTrue(sent.secure);
        assertEquals(Host.PARENT, sent.params.get("mobile"));
        assertEquals("new123", sent.params.get("password"));
        // The reset request carries the code that was verified one screen earlier.
        assertEquals("123456", sent.params.get("code"));
        assertTrue(Host.toast("密码已重置，请重新登录"));
        Host.await(LoginGoActivity.class);
        // For the parent role the generic UpdatePwd service must not be called at all.
        assertNull(Host.request("User_Forget.UpdatePwd"));
    }
}
