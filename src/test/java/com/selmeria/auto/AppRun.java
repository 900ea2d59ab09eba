/*
 * Test helper that boots MainActivity under Robolectric with cleared static state and creates the
 * service the activity asked to start. It can also connect a Meter through the activity's handler,
 * and it tears both down. Waiting combines advancing the main looper's clock with real sleeps, so
 * background threads get wall time while the main-looper work they post still runs. Call start
 * before connect and stop at the end of each test, because the activity, service and upload server
 * are static and shared across tests in the JVM.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.Bluetooth;
import com.selmeria.auto.hosts.Meter;
import com.selmeria.auto.hosts.UploadServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts the app as a user who has agreed to the privacy policy, and drives its main looper. */
class AppRun {
    static final String METER_NAME = "AUTO650-20240101", METER_MAC = "00:11:22:33:44:55";

    static ActivityController<MainActivity> activity;
    static ServiceController<MyAuto600Service> service;

    /** The servers the app posts to, started with the first run and kept for the JVM. */
    static UploadServer uploads;

    static MainActivity start() {
        if (uploads == null) {
            try {
                // Created lazily on the first start. Later runs reuse the same server, so tests
                // clear it themselves.
                uploads = new UploadServer().start();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        // a fresh process: no meter picked yet, so the service does not reconnect an earlier one
        Bluetooth.equipment = Bluetooth.Equipment.NONE;
        Bluetooth.address = "null";
        MainActivity.certMode = 0;                    // no stored record opened
        // Storage must read as mounted for mount checks such as ReportUtils' to pass.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RuntimeEnvironment.getApplication().getSharedPreferences("Auto650", Context.MODE_PRIVATE)
                .edit().putBoolean("yinsixieyi", true).commit();
        activity = Robolectric.buildActivity(MainActivity.class).setup();
        // The service is built from the intent the activity started and is only created, never
        // given a start command.
        service = Robolectric.buildService(MyAuto600Service.class, shadowOf(activity.get()).getNextStartedService()).create();
        return activity.get();
    }

    /**
     * Connects the meter stand-in the way an accepted instrument picked in the device dialog does,
     * and waits until it has warmed up.
     */
    static Meter connect(MainActivity app) {
        // Keeps the characters from index 8 onward, which drops the name's eight-character prefix.
        AppState.meterSerial = METER_NAME.substring(8);
        Meter meter = new Meter(METER_NAME, METER_MAC).start();
        // Both states are zeroed first, so waitFor only succeeds once this connect drives
        // connectionState to 1 and meterState to 4.
        MainActivity.connectionState = MainActivity.meterState = 0;
        app.handler.obtainMessage(404, METER_NAME + ":" + METER_MAC + "\n").sendToTarget();
        waitFor(() -> MainActivity.connectionState == 1 && MainActivity.meterState == 4, 30000);
        return meter;
    }

    /** Closes the app and its meter service, as a test's end. */
    static void stop() {
        if (activity != null) {
            activity.pause().stop().destroy();
            service.destroy();
            activity = null;
            // Waits until the service's static socket is null, so the next test does not start
            // with the old connection.
            waitFor(() -> socket() == null, 5000);
        }
    }

    static BluetoothSocket socket() {
        try {
            Field field = MyAuto600Service.class.getDeclaredField("socket");
            field.setAccessible(true);
            // get(null) reads it as a static field. A missing field becomes a RuntimeException.
            return (BluetoothSocket) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }


    static void waitFor(BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            // The deadline is checked before each idle. A condition that is already true returns
            // at once, and one that stays false fails the test with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(20);
        }
    }

    static void idle(long millis) {
        // idleFor advances the main looper clock and runs the tasks due by then. The real sleep
        // then gives other threads time to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
        shadowOf(Looper.getMainLooper()).idle();       // what the app's threads posted meanwhile
    }
}
