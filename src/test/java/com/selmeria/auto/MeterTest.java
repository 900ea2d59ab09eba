/*
 * Checks the meter link end to end. Readings the Meter sends reach the reading view and the peak
 * queue; a handler message sends text to the meter; the disconnect button clears the connection
 * state. Raw measurements are shown in % or m-1, a stored calibration file rescales readings, the
 * rpm dial keeps drawing new frames after it leaves and rejoins its window, and instruments that
 * are not accepted are refused at connect. Each test starts the app itself; stopMeter stops any
 * meter and then the app.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import android.os.Environment;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.CalibrationUtils;
import com.selmeria.auto.hosts.Meter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Connecting the meter, commands to it, its live readings on the main screen, their unit, and a stored calibration. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {
    Meter meter;

    @After
    public void stopMeter() {
        if (meter != null) {
            meter.stop();
        }
        AppRun.stop();
    }

    @Test
    public void liveReadingsReachTheScreenAndCommandsReachTheMeter() {
        MainActivity app = AppRun.start();
        meter = AppRun.connect(app);
        meter.setReading(12.34f);
        TextView value = app.findViewById(R.id.celiangzhi);
        AppRun.waitFor(() -> value.getText().toString().equals("12.34%"), 30000);
        // Readings also feed the peak queue, and meterState must be 4 once they flow.
        assertTrue(AppState.peakQueue.size() > 0);
        assertEquals(4, MainActivity.meterState);

        // A message with what 11 and a String object must reach the meter as that text.
        app.handler.obtainMessage(11, "SHBUA").sendToTarget();
        AppRun.waitFor(() -> meter.received().contains("SHBUA"), 30000);

        app.findViewById(R.id.duankai).performClick();
        // The disconnect button sets the status to "蓝牙断开" and connectionState back to 0.
        AppRun.waitFor(() -> ((TextView) app.findViewById(R.id.status)).getText().toString().equals("蓝牙断开"), 30000);
        assertEquals(0, MainActivity.connectionState);
    }

    @Test
    public void measuredReadingsShowInPercentOrK() {
        MainActivity app = AppRun.start();
        meter = AppRun.connect(app);
        TextView value = app.findViewById(R.id.celiangzhi);
        MainActivity.displayUnit = 0;
        meter.measure(50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50, 50);
        // a steady reading ends the enhanced curve, so the plain formula gives 1-0.5^1.72
        AppRun.waitFor(() -> value.getText().toString().equals("69.65%"), 30000);
        app.findViewById(R.id.danwei).performClick();
        meter.measure(50, 50, 50);
        // The danwei button switches unitSelect to 1, and the same raw 50s then show as 2.77m-1
        // instead of a percentage.
        AppRun.waitFor(() -> value.getText().toString().equals("2.77m-1"), 30000);
        assertEquals(1, MainActivity.unitSelect);
        meter.setReading(25);                         // a ready reading is the meter's own, in %
        AppRun.waitFor(() -> value.getText().toString().equals("25.00%"), 30000);
    }

    @Test
    public void aStoredCalibrationChangesTheReading() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Auto650/System/Calibration");
        dir.mkdirs();
        // Two points map 20 to 22 and 50 to 55. A reading of 30 lies between them: 22 + (30 − 20)
        // × (55 − 22) / (50 − 20) = 22 + 11 = 33.
        Files.write(new File(dir, "20240101.txt").toPath(),
                "{\"JiaoZhunYuan1\":20,\"JiaoZhunZhi1\":22,\"JiaoZhunYuan2\":50,\"JiaoZhunZhi2\":55}\n".getBytes());
        MainActivity app = AppRun.start();
        CalibrationUtils.loadCalibration("20240101");
        meter = AppRun.connect(app);
        MainActivity.displayUnit = 0;
        meter.setReading(30);
        TextView value = app.findViewById(R.id.celiangzhi);
        AppRun.waitFor(() -> value.getText().toString().equals("33.00%"), 30000);

        Files.write(new File(dir, "20240102.txt").toPath(), "{\"JiaoZhunYuan1\":20,\"JiaoZhunZhi1\":22}\n".getBytes());
        // Loading another serial's file replaces the points without reconnecting. 31.75 is what a
        // line through (20, 22) and (100, 100) gives at 30: 22 + 10 × 78 / 80.
        CalibrationUtils.loadCalibration("20240102");    // another meter's calibration: its one point alone
        AppRun.waitFor(() -> value.getText().toString().equals("31.75%"), 30000);
        // Left loaded, the points would rescale readings in later tests.
        CalibrationUtils.calibrationValues.clear();
    }

    /** A screen's canvas that keeps the pictures a view puts on it. */
    static class Screen extends Canvas {
        final List<Bitmap> shown = new ArrayList<>();

        Screen() {
            // A 400×400 backing bitmap gives the canvas somewhere to draw, so the overridden call
            // can still pass its work on.
            super(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888));
        }

        @Override
        public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
            shown.add(bitmap);
            super.drawBitmap(bitmap, left, top, paint);
        }
    }

    @Test
    public void theRpmDialIsDrawnFromTheStartAndKeepsRefreshingWhenShownAgain() {
        MainActivity app = AppRun.start();
        FrameLayout frame = app.findViewById(R.id.zhuansu);
        View dial = frame.getChildAt(0);
        Screen screen = new Screen();
        dial.draw(screen);
        dial.draw(screen);                             // a second frame before the first dial is built
        frame.removeView(dial);                        // the view leaves the window and comes back
        frame.addView(dial);
        dial.draw(screen);
        AppRun.idle(400);
        dial.draw(screen);
        AppRun.idle(400);
        dial.draw(screen);
        assertNotSame(screen.shown.get(screen.shown.size() - 2), screen.shown.get(screen.shown.size() - 1));
    }

    @Test
    public void anUnlistedInstrumentIsRefused() {
        MainActivity app = AppRun.start();
        meter = new Meter(AppRun.METER_NAME, AppRun.METER_MAC);
        app.findViewById(R.id.lianjie).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picks the first device the search found, which is the meter created just above.
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.idle(100);
        assertEquals("请使用正规渠道的仪器", ((TextView) app.findViewById(R.id.status)).getText().toString());
        // The instrument is refused on the status line, while the serial still reads 20240101.
        assertEquals("20240101", AppState.meterSerial);
    }

    @Test
    public void aShortNamedInstrumentIsRefusedAndACancelledSearchStopsListening() {
        MainActivity app = AppRun.start();
        // A Meter named "Auto1" is refused at connect with the same status text.
        meter = new Meter("Auto1", AppRun.METER_MAC);
        app.findViewById(R.id.lianjie).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.idle(100);
        assertEquals("请使用正规渠道的仪器", ((TextView) app.findViewById(R.id.status)).getText().toString());

        app.findViewById(R.id.lianjie).performClick();
        ShadowDialog.getLatestDialog().onBackPressed();
        AppRun.idle(10);
        // Backing out of a second search must unregister its ACTION_FOUND receiver.
        assertFalse(shadowOf(app.getApplication()).hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
    }
}
