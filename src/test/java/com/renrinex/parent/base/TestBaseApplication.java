package com.renrinex.parent.base;

import com.facebook.soloader.SoLoader;

import java.lang.reflect.Field;

/**
 * The app's own BaseApplication under Robolectric, which makes a new Application for each test:
 * Fresco's native loader can't run on the host JVM, and xUtils keeps the first Application it was
 * given, so each test hands it its own.
 */
public class TestBaseApplication extends BaseApplication {

    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        try {
            Field app = Class.forName("org.xutils.x$Ext").getDeclaredField("app");
            app.setAccessible(true);
            app.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        super.onCreate();
    }
}
