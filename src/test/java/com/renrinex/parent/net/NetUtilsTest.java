/*
 * Drives NetUtils.post against a SchoolApiServer that answers from a data file, and records each
 * callback in a shared list so the tests can assert the callbacks and their order as one string.
 * storedParent runs before each test: it empties the preferences, stores a parent id and token,
 * and sets the app URL. post sends one service name and blocks until the finish callback arrives.
 * The tests cover a successful signed request, error messages, and an expired login that clears
 * the stored state and opens the log-in screen.
 */
package com.renrinex.parent.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.renrinex.parent.Host;
import com.renrinex.parent.base.BaseApplication;
import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.login.LoginMainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import server.SchoolApiServer;

/** The answer rules every screen's request rests on: ret 200 with data.code 0, data.code errors, ret 401. */
@RunWith(RobolectricTestRunner.class)
public class NetUtilsTest {

    /**
     * The success test reads the requests this server recorded to see what NetUtils actually sent.
     */
    private SchoolApiServer server;
    /**
     * Callback log, in arrival order, so toString gives for example "[success {...}, finish]". It
     * is shared by every post within one test, so a test that posts twice clears it between posts.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void storedParent() throws Exception {
        server = Host.server("src/test/data/answers.txt");
        // clear() runs first so nothing stored by an earlier test survives. The stored id P1 is
        // what the success test expects as user_id, and the expired test checks that _Parent_Id is
        // emptied again. commit writes synchronously, before any request starts.
        BaseSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear()
                .putString("_Parent_Id", "P1").putString("_Parent_Token", "tok").commit();
        // The expired-login test asserts that this field ends up empty, so it is set again for
        // each test.
        BaseApplication.Parent_App_Url = "http://appapi.school-app.example/Client";
    }

    private void post(String service) throws InterruptedException {
        HashMap<String, String> params = new HashMap<>();
        params.put("service", service);
        // An empty-valued parameter is added so the success test can check that it is dropped from
        // the request.
        params.put("empty", "");
        NetUtils.post(RuntimeEnvironment.getApplication(), BaseApplication.Parent_App_Url, params, new NetUtils.NetCallBackListener() {
            @Override
            public void onSuccess(Object data) {
                calls.add("success " + data);
            }

            @Override
            public void onError(String msg) {
                calls.add("error " + msg);
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        });
        // Posting is asynchronous. Waiting for the finish entry means every assertion after post
        // sees all the callbacks, and the test fails if finish never arrives.
        assertTrue(Host.idleUntil(() -> calls.contains("finish")));
    }

    @Test
    public void successHandsOnTheDataOfASignedRequest() throws Exception {
        post("Test_Answer.Ok");
        // onSuccess receives the whole data object, code 0 included, and onFinish follows it; the
        // string pins both the content and the order.
        assertEquals("[success {\"code\":0,\"msg\":\"\",\"info\":{\"n\":1}}, finish]", calls.toString());
        SchoolApiServer.Request sent = server.requests().get(0);
        assertEquals("P1", sent.params.get("user_id"));
        // Only the length of the signature is checked, so the test does not depend on how the
        // signature is computed.
        assertEquals(32, sent.params.get("signature").length());
        // an empty value is neither sent nor signed
        assertTrue(!sent.params.containsKey("empty"));
    }

    @Test
    public void refusalsAndUnknownServicesShowTheirMessage() throws Exception {
        post("Test_Answer.Refused");
        // A refused answer reaches onError with the server's message text, and onFinish still
        // follows it.
        assertEquals("[error 没有权限, finish]", calls.toString());
        // Cleared so the second post's entries start at index 0.
        calls.clear();
        post("Test_Answer.Missing");
        // For an unknown service only the error prefix is checked, because the message text is not
        // pinned.
        assertTrue(calls.get(0).startsWith("error "));
    }

    @Test
    public void expiredLoginLogsOutAndOpensLogIn() throws Exception {
        post("Test_Answer.Expired");
        // An expired login calls neither onSuccess nor onError; only onFinish is recorded.
        assertEquals("[finish]", calls.toString());
        // The logout is shown by two effects: the stored parent id and the app URL are both
        // emptied.
        assertEquals("", BaseSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).getString("_Parent_Id", ""));
        assertEquals("", BaseApplication.Parent_App_Url);
        Application app = RuntimeEnvironment.getApplication();
        // The next activity started must be LoginMainActivity, which shows the logout also opened
        // the log-in screen.
        assertEquals(LoginMainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
