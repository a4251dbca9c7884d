/*
 * Tests the login screen on its own against a server seeded from login.txt. Setup clears the
 * stored preferences, starts the main screen and taps its login button. It then builds
 * LoginGoActivity from the intent that screen started for a result. logIn fills both fields and
 * taps login. Each test checks one outcome: a stored login and result code, the platform's error
 * message in a toast, or a local check that sends nothing.
 */
package com.renrinex.parent.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.parent.ParentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowActivity;

import server.SchoolApiServer;

/** Log in with phone and password through the platform's User_Login.Login. */
@RunWith(RobolectricTestRunner.class)
public class LoginGoActivityTest {

    /**
     * Built fresh for each test by Host.server from the data file; the tests read its requests()
     * list.
     */
    private SchoolApiServer server;
    private LoginMainActivity main;
    private LoginGoActivity go;

    @Before
    public void openLogIn() throws Exception {
        server = Host.server("src/test/data/login.txt");
        // Cleared so that values stored by an earlier test cannot satisfy the checks on stored
        // keys.
        BaseSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        main = Robolectric.buildActivity(LoginMainActivity.class).setup().get();
        Host.click(main.findViewById(R.id.btn_login_main_login));
        // The main screen starts the login screen for a result. Robolectric only records that
        // intent, so the test builds the activity from it.
        ShadowActivity.IntentForResult forGo = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(LoginGoActivity.class.getName(), forGo.intent.getComponent().getClassName());
        go = Robolectric.buildActivity(LoginGoActivity.class, forGo.intent).setup().get();
    }

    private void logIn(String phone, String password) throws InterruptedException {
        ((EditText) go.findViewById(R.id.edit_login_go_id)).setText(phone);
        ((EditText) go.findViewById(R.id.edit_login_go_pwd)).setText(password);
        Host.click(go.findViewById(R.id.btn_login_go_login));
    }

    @Test
    public void parentLandsOnParentHomeWithStoredLogin() throws Exception {
        logIn("13800000001", "123456");
        // The login answer arrives later, so the test idles until the screen finishes rather than
        // checking at once.
        assertTrue(Host.idleUntil(go::isFinishing));
        // The result code 101, fed back to the main screen below, is what makes it open
        // ParentActivity.
        assertEquals(101, shadowOf(go).getResultCode());
        SharedPreferences stored = BaseSharedPreferences.getSharedPreferences(go);
        // The empty default makes a missing key fail the comparison.
        assertEquals("P1001", stored.getString("_Parent_Id", ""));
        assertEquals("tok-p", stored.getString("_Parent_Token", ""));
        assertEquals("parents", stored.getString("_User_Type", ""));
        SchoolApiServer.Request sent = server.requests().get(0);
        assertEquals("User_Login.Login", sent.service);
        assertEquals("13800000001", sent.params.get("username"));

        // The result is handed back to the main screen by hand, because the two activities are not
        // linked in the test.
        shadowOf(main).receiveResult(new Intent(main, LoginGoActivity.class), 101, null);
        assertEquals(ParentActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wrongPasswordShowsThePlatformsMessageAndStays() throws Exception {
        logIn("13800000001", "654321");
        // The toast text comes from the server's reply, so the test polls until it appears.
        assertTrue(Host.idleUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(go.isFinishing());
        // Nothing is stored for a refused login.
        assertEquals("", BaseSharedPreferences.getSharedPreferences(go).getString("_Parent_Id", ""));
    }

    @Test
    public void emptyFieldSendsNothing() throws Exception {
        // A password made only of spaces is refused like an empty one, before any request.
        logIn("13800000001", "  ");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        logIn("", "123456");
        // An empty account gets its own toast.
        assertEquals("请输入账号", ShadowToast.getTextOfLatestToast());
        // The short wait gives any request time to reach the server before the test asserts that
        // none was sent.
        Thread.sleep(300);
        assertTrue(server.requests().isEmpty());
        assertFalse(go.isFinishing());
    }
}
