/*
 * Checks the splash screen's routing by seeding the app's shared preferences, building
 * WelcomeActivity with Robolectric and advancing the main looper by hand to see which activity it
 * starts. landsOn holds the shared sequence and returns the started class name, so each routing
 * test only compares names. The back test instead drives the lifecycle itself and expects no start
 * at all.
 */
package com.renrinex.parent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.renrinex.parent.base.BaseSharedPreferences;
import com.renrinex.parent.login.LoginMainActivity;
import com.renrinex.parent.parent.ParentActivity;
import com.renrinex.parent.teacher.TeacherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The splash waits three seconds, then routes by the stored login (parent before teacher before log-in). */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    /**
     * Arguments come as key, value pairs, and an odd count would read past the array end at
     * keysAndValues[i + 1]. Clearing first keeps a stored login from one call out of the next,
     * which parentLoginGoesBeforeTeacherLogin relies on when it calls this twice.
     */
    private String landsOn(String... keysAndValues) {
        android.content.SharedPreferences.Editor editor =
                BaseSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear();
        for (int i = 0; i < keysAndValues.length; i += 2) editor.putString(keysAndValues[i], keysAndValues[i + 1]);
        editor.commit();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 2900 ms here plus 100 ms below puts the clock at exactly 3000 ms, so the pair pins the
        // delay from both sides: nothing has started just before it, and something has started at
        // it.
        ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(welcome).getNextStartedActivity());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // If nothing was started, next is null and this throws, which fails the test.
        return next.getComponent().getClassName();
    }

    @Test
    public void withoutStoredLoginOpensLogIn() {
        assertEquals(LoginMainActivity.class.getName(), landsOn());
    }

    @Test
    public void storedTeacherLoginOpensTeacherHome() {
        assertEquals(TeacherActivity.class.getName(), landsOn("_Teacher_Id", "T1", "_Teacher_Token", "t"));
    }

    @Test
    public void parentLoginGoesBeforeTeacherLogin() {
        assertEquals(ParentActivity.class.getName(),
                landsOn("_Parent_Id", "P1", "_Parent_Token", "p", "_Teacher_Id", "T1", "_Teacher_Token", "t"));
        // an id without its token counts as logged out
        assertEquals(LoginMainActivity.class.getName(), landsOn("_Parent_Id", "P1"));
    }

    @Test
    public void backDuringTheSplashOpensNothing() {
        BaseSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear().commit();
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Tearing the activity down before the looper runs checks that its pending start does not
        // fire; the 3000 ms matches the delay landsOn asserts.
        splash.pause().stop().destroy(); // back pressed during the splash
        ShadowLooper.idleMainLooper(3000, TimeUnit.MILLISECONDS);
        assertEquals(null, shadowOf(splash.get()).getNextStartedActivity());
    }
}
