package com.renrinex.parent.web;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.check.ClassesActivity;
import com.renrinex.parent.student.development.DevelopmentMainActivity;
import com.renrinex.parent.questionnaire.StudentQuestionNaireListActivity;
import com.renrinex.parent.vote.StudentVoteListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The web page: a URL from the teacher's app centre, and the page's calls through its "Statementdata" bridge. */
@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

    /** The page's script calls this bridge method; returns the screen the app starts. */
    private static Intent page(Activity web, String method) throws Exception {
        com.tencent.smtt.sdk.WebView view = (com.tencent.smtt.sdk.WebView) web.findViewById(R.id.web_X5WebView);
        Object bridge = shadowOf((android.webkit.WebView) view.getView()).getJavascriptInterface("Statementdata");
        bridge.getClass().getMethod(method).invoke(bridge);
        shadowOf(web).getNextStartedActivityForResult(); // the same start, kept apart from Host's screens
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void webAppAndItsBridge() throws Exception {
        // the app centre's web app opens its URL; the page's bridge calls open the article, score, vote and survey screens
        Host.start(Host.TEACHER);
        Host.teacherApp("校园网");
        WebActivity web = Host.await(WebActivity.class);
        com.tencent.smtt.sdk.WebView view = (com.tencent.smtt.sdk.WebView) Host.find(R.id.web_X5WebView);
        Host.until(() -> shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl() != null);
        assertEquals("http://web.school-center.example/site", shadowOf((android.webkit.WebView) view.getView()).getLastLoadedUrl());
        assertEquals(DevelopmentMainActivity.class.getName(), page(web, "showarticlecount").getComponent().getClassName());
        Intent score = page(web, "showscorecount");
        assertEquals(ClassesActivity.class.getName(), score.getComponent().getClassName());
        assertEquals(2, score.getIntExtra("ClassType", 0));
        assertEquals("ranking", score.getStringExtra("ClickConfig"));
        assertEquals(StudentVoteListActivity.class.getName(), page(web, "showvotecount").getComponent().getClassName());
        assertEquals(StudentQuestionNaireListActivity.class.getName(), page(web, "showanswercount").getComponent().getClassName());
    }
}
