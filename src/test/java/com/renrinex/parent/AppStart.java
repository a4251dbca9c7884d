package com.renrinex.parent;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.renrinex.parent.login.LoginGoActivity;
import com.renrinex.parent.login.LoginMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): runs the app in its host from the manifest's launcher activity,
 * WelcomeActivity, against the school API stand-in with stubs/server/sample, lets the splash
 * pass, then prints the screen it lands on and draws it to target/screen.png.
 * -Dapp.stored=parent|teacher|student starts with that stored login (what the log-in screens store for
 * the sample's account); -Dapp.login=PHONE/PASSWORD logs in through the log-in screens. Not part of
 * the test run (the pom leaves it out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        String stored = System.getProperty("app.stored", "");
        String phone = stored.equals("parent") ? Host.PARENT : stored.equals("teacher") ? Host.TEACHER
                : stored.equals("student") ? Host.STUDENT : null;
        Activity screen = Host.start(phone);
        String login = System.getProperty("app.login", "");
        if (login.contains("/") && screen instanceof LoginMainActivity) {
            Host.tap(R.id.btn_login_main_login);
            Host.type(R.id.edit_login_go_id, login.substring(0, login.indexOf('/')));
            Host.type(R.id.edit_login_go_pwd, login.substring(login.indexOf('/') + 1));
            Host.tap(R.id.btn_login_go_login);
            Host.until(() -> !(Host.top() instanceof LoginGoActivity) && !(Host.top() instanceof LoginMainActivity));
        }
        // lets the screen's first requests come back
        Host.until(() -> false);
        show(Host.top());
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
