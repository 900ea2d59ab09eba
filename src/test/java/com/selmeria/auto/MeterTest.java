package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.hosts.Meter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 2-4: connecting the meter, commands to it, and its live readings on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MeterTest {
    Meter meter;

    @After
    public void stopMeter() {
        if (meter != null) {
            meter.stop();
        }
    }

    @Test
    public void liveReadingsReachTheScreenAndCommandsReachTheMeter() {
        MainActivity app = AppRun.start();
        meter = AppRun.connect(app);
        meter.setReading(12.34f);
        TextView value = app.findViewById(R.id.celiangzhi);
        AppRun.waitFor(() -> value.getText().toString().equals("12.34%"), 10000);
        assertTrue(AppState.peakQueue.size() > 0);
        assertEquals(4, MainActivity.Qk);

        app.handler.obtainMessage(11, "SHBUA").sendToTarget();
        AppRun.waitFor(() -> meter.received().contains("SHBUA"), 5000);

        app.findViewById(R.id.duankai).performClick();
        AppRun.waitFor(() -> ((TextView) app.findViewById(R.id.status)).getText().toString().equals("蓝牙断开"), 5000);
        assertEquals(0, MainActivity.connectionState);
    }

    @Test
    public void anUnlistedInstrumentIsRefused() {
        MainActivity app = AppRun.start();
        meter = new Meter(AppRun.METER_NAME, AppRun.METER_MAC);
        app.findViewById(R.id.lianjie).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        AppRun.idle(100);
        assertEquals("请使用正规渠道的仪器", ((TextView) app.findViewById(R.id.status)).getText().toString());
        assertEquals("20240101", AppState.photoPath);
    }
}
