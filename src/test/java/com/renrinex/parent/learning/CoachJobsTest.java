package com.renrinex.parent.learning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.web.WebArticleActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.nio.file.Files;

import server.SchoolApiServer;

/** The coach tab's article columns, and reading and answering an article. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class CoachJobsTest {

    @Test
    public void coachTabListsEachColumnsArticlesPageByPage() throws Exception {
        // a column's articles, its next page, another column
        Host.start(Host.PARENT);
        sees("李小明"); // the home has its child
        Host.tap(R.id.rl_coach);
        sees("家庭教育");
        sees("如何培养孩子的阅读习惯");
        sees("实验小学 · 86阅读 · 2026-11-18");
        Host.pullUp(R.id.refresh);
        sees("孩子写作业拖拉怎么办");
        assertEquals("2", Host.request("Information_Develop.GetDevelopArticlesToParents").params.get("page"));
        Host.text("心理健康");
        sees("帮助孩子面对考试焦虑");
    }

    @Test
    public void aFailedNextPageIsAskedForAgain() throws Exception {
        // the next page fails once (the stand-in answers no service), then the next pull asks for that same page
        Host.start(Host.PARENT);
        sees("李小明");
        Host.tap(R.id.rl_coach);
        sees("如何培养孩子的阅读习惯");
        Host.server(Files.createTempFile("no-answers", ".txt").toString());
        Host.pullUp(R.id.refresh);
        assertTrue(Host.toast("接口不存在：Information_Develop.GetDevelopArticlesToParents"));
        Host.sample();
        Host.pullUp(R.id.refresh);
        sees("孩子写作业拖拉怎么办");
        assertEquals("2", Host.request("Information_Develop.GetDevelopArticlesToParents").params.get("page"));
    }

    @Test
    public void readAnArticleReplyAndAnswerItsComments() throws Exception {
        // open an article, reply to it (not empty), reply to a comment, report a comment
        Host.start(Host.PARENT);
        sees("李小明"); // the home has its child
        Host.tap(R.id.rl_coach);
        Host.text("如何培养孩子的阅读习惯");
        WebArticleActivity article = Host.await(WebArticleActivity.class);
        assertEquals("51", Host.request("Information_Develop.GetArticleJump").params.get("article_id"));
        sees("2");

        Host.tap(R.id.tv_article_nav);
        assertEquals(View.INVISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.tv_article_ok).getVisibility());
        Host.type(R.id.edit_article_reply, "写得很好");
        Host.text("确定");
        SchoolApiServer.Request reply = Host.request("Information_Develop.GetDevelopReply");
        assertEquals("51", reply.params.get("articles_id"));
        assertEquals("写得很好", reply.params.get("comment"));
        assertTrue(Host.toast("回复成功"));

        Object page = page(article);
        call(page, "commentReply", "501");
        Host.type(R.id.edit_article_reply, "同意");
        Host.text("确定");
        assertEquals("501", Host.request("Information_Develop.GetDevelopCommentReply").params.get("comment_id"));
        call(page, "commentReport", "502");
        Host.type(R.id.edit_article_reply, "广告");
        Host.text("确定");
        assertEquals("广告", Host.request("Information_Develop.GetDevelopCommentReport").params.get("comment"));
        assertTrue(Host.toast("举报成功"));
    }

    /** What the article's page calls, once the page has started loading in the article's web view. */
    private static Object page(WebArticleActivity article) throws Exception {
        View web = article.findViewById(R.id.mWebView);
        android.webkit.WebView system = (android.webkit.WebView) web.getClass().getMethod("getView").invoke(web);
        ShadowWebView shadow = shadowOf(system);
        shadow.getWebViewClient().onPageStarted(system, shadow.getLastLoadedUrl(), null);
        Object page = shadow.getJavascriptInterface("Phone");
        if (page == null) fail("no page interface on " + Host.screen());
        return page;
    }

    /** The page calls one of the app's functions, as its script would: on the web view's bridge thread. */
    private static void call(Object page, String function, String argument) throws Exception {
        Method method = page.getClass().getMethod(function, String.class);
        method.setAccessible(true);
        Throwable[] failed = new Throwable[1];
        Thread bridge = new Thread(() -> {
            try {
                method.invoke(page, argument);
            } catch (Throwable e) {
                failed[0] = e;
            }
        });
        bridge.start();
        bridge.join();
        if (failed[0] != null) throw new AssertionError(failed[0]);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void sees(String words) throws Exception {
        if (!Host.shows(words)) fail("no " + words + " on " + Host.screen());
    }
}
