/*
 * Drives account tasks end to end through Host: a parent finding and binding a child, a parent
 * with no bound child sent to the search, and both user types changing the password and logging
 * out. Each test starts a session for a sample login, taps and types through the real screens,
 * then reads the requests the sample server recorded to check the parameters sent. The shared
 * preferences are read at the end to check what log-out cleared.
 */
package com.renrinex.parent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.login.LoginMainActivity;
import com.renrinex.parent.parent.ParentActivity;
import com.renrinex.parent.person.PersonPwdUpdateActivity;
import com.renrinex.parent.person.PersonSettingActivity;
import com.renrinex.parent.teacher.TeacherActivity;
import com.renrinex.parent.user.UserBindingActivity;
import com.renrinex.parent.user.UserFindActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.SchoolApiServer;

/** Find and bind a child, change the password and log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    @Test
    public void findAndBindChildFromTheChildMenu() throws Exception {
        // the child menu's "+": find the child, bind it, the home reloads the children
        Host.start(Host.PARENT);
        ParentActivity home = Host.await(ParentActivity.class);
        Host.tap(R.id.img_tab_user_head);
        ViewGroup menu = (ViewGroup) home.findViewById(R.id.pathMenu);
        // The test takes the menu's last child as its add entry, so reordering the menu's children
        // changes what is tapped here.
        Host.tap(menu.getChildAt(menu.getChildCount() - 1));
        Host.await(UserFindActivity.class);
        Host.type(R.id.edit_find_name, "李小明");
        Host.tap(R.id.tv_find_go);
        // The first submit has only a name, so it must stop at this toast; the id is typed only
        // after the check.
        assertTrue(Host.toast("请输入身份证号或学籍号"));
        Host.type(R.id.edit_find_id, "20190101");
        Host.tap(R.id.tv_find_go);
        assertEquals("李小明", Host.request("User_Initialize.FindStudent").params.get("name"));
        Host.await(UserBindingActivity.class);
        assertTrue(Host.shows("实验小学"));
        // Clearing the recorded requests makes the GetConfigInfo lookup below prove a reload after
        // binding, not find the one made at start-up.
        Host.sample().clearRequests();
        Host.tap(R.id.tv_binding_yes);
        assertEquals("20190101", Host.request("User_Initialize.AddStudentRelation").params.get("student_number"));
        Host.await(ParentActivity.class);
        assertTrue(Host.request("User_Initialize.GetConfigInfo") != null);
    }

    @Test
    public void parentWithoutChildIsAskedToFindOne() throws Exception {
        // GetConfigInfo's is_have_relation N opens the search for a child
        Host.start("13800000002");
        // 13800000002 is the sample parent the server answers with is_have_relation N, so the home
        // goes straight to the search.
        Host.await(UserFindActivity.class);
        assertTrue(Host.shows("查询学生信息"));
    }

    @Test
    public void changePasswordThenLogOut() throws Exception {
        // settings: the teacher's and the parent's password change logs out; the log-out button
        Host.start(Host.TEACHER);
        Host.await(TeacherActivity.class);
        Host.tap(R.id.bar_teacher_user_container);
        Host.tap(R.id.ll_setting);
        Host.await(PersonSettingActivity.class);
        Host.tap(R.id.lin_setting_pwd);
        Host.await(PersonPwdUpdateActivity.class);
        Host.type(R.id.edit_person_updatepwd_oldpwd, "123456");
        Host.type(R.id.edit_person_updatepwd_newpwd, "654321");
        // The confirmation differs from the new password by one digit, so the first submit meets
        // the mismatch toast.
        Host.type(R.id.edit_person_updatepwd_againpwd, "654322");
        Host.tap(R.id.btn_person_updatepwd_update);
        assertTrue(Host.toast("两次密码输入不一致"));
        Host.type(R.id.edit_person_updatepwd_againpwd, "654321");
        Host.tap(R.id.btn_person_updatepwd_update);
        SchoolApiServer.Request sent = Host.request("User_TeacherCenter.ModifyPassword");
        assertEquals("123456", sent.params.get("old_password"));
        assertEquals("654321", sent.params.get("new_password"));
        assertTrue(Host.toast("密码修改成功，请重新登录"));
        Host.await(LoginMainActivity.class);
        // stored returns "" for a missing key, so this passes whether log-out removed the token or
        // stored it empty.
        assertEquals("", stored("_Teacher_Token"));

        Host.start(Host.PARENT);
        Host.tap(R.id.rl_user);
        Host.tap(R.id.lin_parent_user_setting);
        Host.tap(R.id.lin_setting_pwd);
        Host.type(R.id.edit_person_updatepwd_oldpwd, "111111");
        Host.type(R.id.edit_person_updatepwd_newpwd, "654321");
        Host.type(R.id.edit_person_updatepwd_againpwd, "654321");
        Host.tap(R.id.btn_person_updatepwd_update);
        assertEquals("111111", Host.request("User_PersonalCenter.ModifyPassword").params.get("old_password"));
        assertTrue(Host.toast("原密码错误"));
        // The rejected old password leaves the password screen open, so back is needed to reach
        // settings and its log-out button.
        Host.back();
        Host.await(PersonSettingActivity.class);
        Host.tap(R.id.btn_setting_loginout);
        Host.await(LoginMainActivity.class);
        assertEquals("", stored("_Parent_Id"));
    }

    /**
     * Reads the same preferences BaseSharedPreferences hands the app, with "" for a missing key.
     */
    private static String stored(String key) {
        return BaseSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).getString(key, "");
    }
}
