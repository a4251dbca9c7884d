package com.renrinex.parent;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import server.SchoolApiServer;

/** Test helpers: the school API stand-in on this machine, and waiting for the app's background work. */
public final class Host {

    private static SchoolApiServer server;

    private Host() {
    }

    /** Starts the stand-in once per JVM (http 80, https 443 on 127.0.0.1) and gives it this data file. */
    public static SchoolApiServer server(String dataFile) throws Exception {
        Path data = Paths.get(dataFile);
        if (server == null) {
            server = SchoolApiServer.start(data, 80, 443, Paths.get(System.getProperty("standin.keystore")),
                    "changeit".toCharArray());
        } else {
            server.load(data);
        }
        server.clearRequests();
        return server;
    }

    /** Taps the view as a person would: xUtils drops a second tap that comes within 300 ms of the last. */
    public static void click(View view) throws InterruptedException {
        Thread.sleep(350);
        view.performClick();
    }

    /** Runs the main looper until the condition holds or ten seconds pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
            Thread.sleep(50);
        }
        return false;
    }
}
