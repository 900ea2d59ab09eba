package com.selmeria.auto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.selmeria.auto.hosts.Meter;
import com.selmeria.auto.hosts.UploadServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as a user who has agreed to the privacy policy, and drives its main looper. */
class AppRun {
    static final String METER_NAME = "AUTO650-20240101", METER_MAC = "00:11:22:33:44:55";

    /** The servers the app posts to, started with the first run and kept for the JVM. */
    static UploadServer uploads;

    static MainActivity start() {
        if (uploads == null) {
            try {
                uploads = new UploadServer().start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().getSharedPreferences("Auto650", Context.MODE_PRIVATE)
                .edit().putBoolean("yinsixieyi", true).commit();
        MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
        Robolectric.buildService(MyAuto600Service.class, shadowOf(app).getNextStartedService()).create();
        return app;
    }

    /** Connects the meter stand-in the way an accepted instrument from the device dialog does. */
    static Meter connect(MainActivity app) {
        Meter meter = new Meter(METER_NAME, METER_MAC).start();
        app.handler.obtainMessage(404, METER_NAME + ":" + METER_MAC + "\n").sendToTarget();
        waitFor(() -> MainActivity.connectionState == 1, 10000);
        return meter;
    }

    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
