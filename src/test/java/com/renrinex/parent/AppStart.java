package com.renrinex.parent;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrinex.parent.base.BaseSharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start command (README): runs the app in its host from the manifest's launcher activity,
 * WelcomeActivity, against the school API stand-in with stubs/server/sample.txt, lets the splash
 * pass, then prints the screen it lands on and draws it to target/screen.png.
 * -Dapp.stored=parent|teacher starts with that stored login; -Dapp.login=PHONE/PASSWORD logs in
 * through the log-in screens. Not part of the test run (the pom leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private static final String[][] STORED = {
            {"parent", "_User_Type", "parents", "_Parent_Id", "P1001", "_Parent_Token", "tok-parent-1001"},
            {"teacher", "_User_Type", "teacher", "_Teacher_Id", "T2001", "_Teacher_Token", "tok-teacher-2001"}};

    @Test
    public void start() throws Exception {
        Host.server("stubs/server/sample.txt");
        android.content.SharedPreferences.Editor editor =
                BaseSharedPreferences.getSharedPreferences(RuntimeEnvironment.getApplication()).edit().clear();
        for (String[] login : STORED) {
            if (login[0].equals(System.getProperty("app.stored"))) {
                for (int i = 1; i < login.length; i += 2) editor.putString(login[i], login[i + 1]);
            }
        }
        editor.commit();

        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        screen = follow(screen);
        String login = System.getProperty("app.login", "");
        if (login.contains("/") && screen.findViewById(R.id.btn_login_main_login) != null) {
            Activity main = screen;
            Host.click(main.findViewById(R.id.btn_login_main_login));
            ShadowActivity.IntentForResult forGo = shadowOf(main).getNextStartedActivityForResult();
            Activity go = Robolectric.buildActivity(Class.forName(forGo.intent.getComponent().getClassName())
                    .asSubclass(Activity.class), forGo.intent).setup().get();
            ((EditText) go.findViewById(R.id.edit_login_go_id)).setText(login.substring(0, login.indexOf('/')));
            ((EditText) go.findViewById(R.id.edit_login_go_pwd)).setText(login.substring(login.indexOf('/') + 1));
            Host.click(go.findViewById(R.id.btn_login_go_login));
            Host.idleUntil(go::isFinishing);
            if (go.isFinishing()) {
                shadowOf(main).receiveResult(forGo.intent, shadowOf(go).getResultCode(), shadowOf(go).getResultIntent());
                screen = follow(main);
            } else {
                screen = go;
            }
        }
        // lets the screen's first requests come back
        for (int i = 0; i < 40; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        show(screen);
    }

    /** Opens the activity that this one started, as the system would. */
    private static Activity follow(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) return from;
        Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, next).setup().get();
    }

    private static void show(Activity screen) throws Exception {
        StringBuilder texts = new StringBuilder();
        View root = screen.getWindow().getDecorView();
        collect(root, texts);
        System.out.println("Screen: " + screen.getClass().getName());
        System.out.print(texts);
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File png = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static void collect(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
