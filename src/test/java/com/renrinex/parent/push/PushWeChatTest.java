/*
 * Robolectric tests of two ways outside apps reach this one. First, the push service's
 * notification-opened broadcast, which must start a screen chosen by the JSON in its extra.
 * Second, WeChat's answer intents to the payment and login entry activities. opened() sends the
 * broadcast and returns the next activity Robolectric saw started, and opens() checks that intent.
 * fromWeChat() builds an answer intent from a PayResp for Host.open. The payment test reads the
 * result that WXPayEntryActivity broadcasts back.
 */
package com.renrinex.parent.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.renrinex.parent.Host;
import com.renrinex.parent.education.EducationListActivity;
import com.renrinex.parent.examination.ExaminationScoreActivity;
import com.renrinex.parent.leave.LeaveDetailsActivity;
import com.renrinex.parent.myclass.LeaveApplyDetailActivity;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;
import com.renrinex.parent.web.WebActivity;
import com.renrinex.parent.web.WebArticleActivity;
import com.renrinex.parent.wxapi.WXEntryActivity;
import com.renrinex.parent.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The push service's opened notifications and WeChat's answers, as their broadcasts and intents reach the app. */
@RunWith(RobolectricTestRunner.class)
public class PushWeChatTest {

    /** The push service's broadcast for an opened notification with this extra; returns the screen it starts. */
    private static Intent opened(String extra) {
        // Activities started earlier, for example by login, are drained first. Otherwise
        // getNextStartedActivity would return one of them instead of the screen this notification
        // starts.
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) {
            // what ran before
        }
        // setPackage limits the broadcast to this app's own receivers.
        Intent push = new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").setPackage(app.getPackageName());
        push.putExtra("cn.jpush.android.EXTRA", extra);
        app.sendBroadcast(push);
        // Idling the main looper runs the receiver before the started activity is read. With an
        // empty or unknown extra nothing is started, and the method returns null.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void opens(Intent started, Class<?> screen, String extra, String value) {
        // The screen is matched by its component's class name, since the intent is only recorded
        // and never launched.
        assertEquals(screen.getName(), started.getComponent().getClassName());
        if (extra != null) assertEquals(value, started.getStringExtra(extra));
        // FLAG_ACTIVITY_NEW_TASK is required because the screen is started from a receiver, not
        // from an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void notificationsOpenTheirScreens() throws Exception {
        // each push type opens its screen with its id (parent logged in)
        Host.start(Host.PARENT);
        // The extra is JSON with open_type "app", a type and an identity. The identity must reach
        // the screen under that screen's own extra name, here ExamId "61".
        opens(opened("{\"open_type\":\"app\",\"type\":\"eduscore\",\"identity\":\"61\"}"), ExaminationScoreActivity.class, "ExamId", "61");
        opens(opened("{\"open_type\":\"app\",\"type\":\"eduleave\",\"identity\":\"41\"}"), LeaveDetailsActivity.class, "LeaveId", "41");
        // Votes and surveys open their list screens, so no id extra is checked for them.
        opens(opened("{\"open_type\":\"app\",\"type\":\"vote\",\"identity\":\"11\"}"), StudentVoteListActivity.class, null, null);
        opens(opened("{\"open_type\":\"app\",\"type\":\"edusurvey\",\"identity\":\"21\"}"), StudentQuestionNaireListActivity.class, null, null);
        opens(opened("{\"open_type\":\"app\",\"type\":\"edureward\",\"identity\":\"20190101\"}"), EducationListActivity.class, "StudentNum", "20190101");
        opens(opened("{\"open_type\":\"app\",\"type\":\"develop_article\",\"identity\":\"51\"}"), WebArticleActivity.class, "ArticleId", "51");
        // With open_type "url" the open_url value is handed to WebActivity unchanged as its Url
        // extra.
        opens(opened("{\"open_type\":\"url\",\"open_url\":\"http://web.school-center.example/news/1\"}"), WebActivity.class, "Url",
                "http://web.school-center.example/news/1");
        // a notification without extra data, or of a type the app doesn't know, opens nothing
        assertNull(opened(""));
        assertNull(opened("{\"open_type\":\"app\",\"type\":\"unknown\",\"identity\":\"1\"}"));
    }

    @Test
    public void leaveNotificationWithoutParentLogin() throws Exception {
        // eduleave without a stored parent login opens the leave application's detail
        Host.start(Host.TEACHER);
        // Logged in as a teacher, the same eduleave type opens a different screen, and the
        // identity "42" travels as record_id.
        opens(opened("{\"open_type\":\"app\",\"type\":\"eduleave\",\"identity\":\"42\"}"), LeaveApplyDetailActivity.class, "record_id", "42");
    }

    /** WeChat's answer to the app, as the SDK reads it: the response's bundle, its command, package and checksum. */
    private static Intent fromWeChat(Class<?> screen, PayResp resp) throws Exception {
        Bundle bundle = new Bundle();
        // The payment response is written into a bundle by the SDK's own toBundle, the same form
        // the entry activity reads back.
        resp.toBundle(bundle);
        String content = "weixin://sendresp?appid=YOUR_WECHAT_APP_ID";
        int sdkVersion = 0x27000D00;
        // The intent names the entry activity directly, the way WeChat's answer reaches it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtras(bundle);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", sdkVersion);
        intent.putExtra("_mmessage_appPackage", "com.tencent.mm");
        intent.putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdkVersion, "com.tencent.mm"));
        return intent;
    }

    @Test
    public void weChatPaymentAnswers() throws Exception {
        // a cancelled and a failed payment: WXPayEntryActivity hands the result on by broadcast and closes
        Host.start(Host.PARENT);
        Application app = RuntimeEnvironment.getApplication();
        PayResp cancelled = new PayResp();
        // Error code -2 is the cancelled case, which gets the cancel message below.
        cancelled.errCode = -2;
        // Host.open must not end on WXPayEntryActivity, so the entry activity has closed itself
        // after handling the answer.
        assertFalse(Host.open(fromWeChat(WXPayEntryActivity.class, cancelled)) instanceof WXPayEntryActivity);
        Intent result = last(shadowOf(app).getBroadcastIntents());
        assertEquals(WXPayEntryActivity.ACTION_WECHAT_PAY, result.getAction());
        // 0 is the default here, so reading -2 shows the code was copied into the broadcast.
        // WX_isSuc defaults to true, so false is set on purpose.
        assertEquals(-2, result.getIntExtra("WX_payCode", 0));
        assertFalse(result.getBooleanExtra("WX_isSuc", true));
        assertEquals("您已取消了支付！", result.getStringExtra("WX_msg"));

        PayResp failed = new PayResp();
        // Error code -1 gets the failure message. Only the newest broadcast is read, because the
        // cancel one is still in the list.
        failed.errCode = -1;
        Host.open(fromWeChat(WXPayEntryActivity.class, failed));
        assertEquals("支付失败！", last(shadowOf(app).getBroadcastIntents()).getStringExtra("WX_msg"));

        // WeChat's login / share entry
        assertTrue(Host.open(fromWeChat(WXEntryActivity.class, cancelled)) instanceof WXEntryActivity);
    }

    /**
     * Returns the newest recorded intent. An empty list throws IndexOutOfBoundsException.
     */
    private static Intent last(List<Intent> intents) {
        return intents.get(intents.size() - 1);
    }
}
