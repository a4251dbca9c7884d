/*
 * Exercises the reading-statistics screens as a teacher and checks the request parameters each
 * screen sends. One test walks from the statistics home through the grade pie, a grade's readers,
 * its class list and one class's readers, then the author ranking and one author's articles. The
 * other reaches the same home through the JavaScript bridge that a web page registers. The pie
 * chart has no text to tap, so a helper draws it into a bitmap and dispatches a synthetic touch at
 * a computed point.
 */
package com.renrinex.parent.student.development;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.classes.ClassesActivity;
import com.renrinex.parent.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/** Reading statistics of the develop articles. */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {

    @Test
    public void teacherReadsReadingStatistics() throws Exception {
        // 阅读统计: readers per grade → the grade's classes → a class's readers; authors; publishing → an author's articles
        Host.start(Host.TEACHER);
        Host.teacherApp("阅读统计");
        Host.await(DevelopmentMainActivity.class);
        Host.tap(R.id.card_Read);
        Host.await(DevelopmentReadGradeActivity.class);
        // The grade-level reader request is looked up before the chart is touched; its result is
        // not checked.
        Host.request("Information_DevelopStatistics.GetDevelopArticlesGradeReader");
        tapFirstSlice(R.id.pChart);
        Host.await(DevelopmentReadGradeDetailsActivity.class);
        assertEquals("1", Host.request("Information_DevelopStatistics.GetDevelopArticlesReader").params.get("org_id"));
        assertTrue(Host.screen(), Host.shows("一年级2班"));
        Host.text("班级分析");
        Host.await(ClassesActivity.class);
        assertEquals("1", Host.request("Teacher_Class.GetGradeClassList").params.get("grade_id"));
        Host.text("一年级1班");
        Host.await(DevelopmentReadGradeDetailsActivity.class);
        // The class-level GetDevelopArticlesReader call is picked out by org_id C101, because the
        // grade-level call with org_id 1 was recorded earlier under the same method name.
        assertEquals("C101", Host.request("Information_DevelopStatistics.GetDevelopArticlesReader", "org_id", "C101").params.get("org_id"));
        assertTrue(Host.screen(), Host.shows("25(人)"));
        // Four backs unwind class readers, class list, grade readers and the grade pie, leaving
        // the statistics home on top for the author cards.
        Host.back();
        Host.back();
        Host.back();
        Host.back();

        Host.await(DevelopmentMainActivity.class);
        Host.tap(R.id.card_Author);
        Host.await(DevelopmentAuthorRankListActivity.class);
        assertTrue(Host.screen(), Host.shows("张伟"));
        Host.back();
        Host.tap(R.id.card_AuthorStatistics);
        Host.await(DevelopmentArticleStatisticsActivity.class);
        Host.text("王芳");
        Host.await(DevelopmentArticleRankListActivity.class);
        assertEquals("T2001", Host.request("Information_DevelopStatistics.GetDevelopArticlesToTeacher").params.get("from_id"));
        assertTrue(Host.screen(), Host.shows("如何培养孩子的阅读习惯"));
    }

    @Test
    public void webPageOpensReadingStatistics() throws Exception {
        // the web page's showarticlecount bridge opens the statistics
        Host.start(Host.TEACHER);
        WebActivity web = (WebActivity) Host.open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class)
                .putExtra("Url", "http://web.school-center.example/site"));
        // The X5 WebView wraps a platform WebView, and it is that inner view whose Robolectric
        // shadow records the JavaScript interfaces added to it.
        WebView view = (WebView) ((com.tencent.smtt.sdk.WebView) web.findViewById(R.id.web_X5WebView)).getView();
        Object bridge = shadowOf(view).getJavascriptInterface("Statementdata");
        // The bridge's class is only known at runtime, so its method is found and called by
        // reflection; setAccessible lets the call through whatever the class's access.
        Method call = bridge.getClass().getMethod("showarticlecount");
        call.setAccessible(true);
        call.invoke(bridge);
        Host.await(DevelopmentMainActivity.class);
    }

    /** Draws the pie and taps it a little clockwise of where its first slice starts. */
    private static void tapFirstSlice(int chartId) throws Exception {
        View chart = Host.find(chartId);
        // Drawing needs a laid-out size, so the helper first waits until the chart has a nonzero
        // width.
        assertTrue(Host.until(() -> chart.getWidth() > 0));
        chart.draw(new Canvas(Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888)));
        // The radius is 30% of half the smaller side, well inside the pie; for a 400 by 300 chart
        // that gives 150 × 0.3 = 45 pixels.
        float r = Math.min(chart.getWidth(), chart.getHeight()) / 2f * 0.3f;
        // The point lies 30 degrees from the positive x axis; screen y grows downward, so with 45
        // pixels it sits about 39 to the right of the centre and 22.5 below it.
        float x = chart.getWidth() / 2f + r * (float) Math.cos(Math.toRadians(30));
        float y = chart.getHeight() / 2f + r * (float) Math.sin(Math.toRadians(30));
        long now = SystemClock.uptimeMillis();
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and then UP 50 ms later at the same point form a tap rather than a long press.
        chart.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Waits only until the grade screen is no longer on top; the caller then awaits the
        // details screen to confirm where the tap led.
        Host.until(() -> !(Host.top() instanceof DevelopmentReadGradeActivity));
    }
}
