/*
 * Drives a full guided test through the guide dialog's next button. It covers plate entry, three
 * timed rounds with the Meter's reading raised between rounds, confirmation, upload to the results
 * server and the finish dialog. Shared static state (peaks, uploads, test settings, the upload
 * flag) is reset first because it survives from earlier tests.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.dialog.GuideStepDialog;
import com.selmeria.auto.hosts.Meter;
import com.selmeria.auto.hosts.UploadServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/** The guided free-acceleration test, its upload and clearing its data. */
@RunWith(RobolectricTestRunner.class)
public class GuidedTestTest {

    static Button next() {
        // Looked up fresh on each call, because the latest dialog changes as the guide advances.
        return ShadowDialog.getLatestDialog().findViewById(R.id.xiayibu);
    }

    @Test
    public void threeRoundsGiveThreePeaksAndClearEmptiesThem() throws Exception {
        MainActivity app = AppRun.start();
        Meter meter = AppRun.connect(app);
        MainActivity.displayUnit = 0;
        meter.setReading(40);
        AppState.peaks.clear();
        AppRun.uploads.clear();
        MainActivity.testStandard = MainActivity.testPowerRange = MainActivity.testMeasureMode = 0;
        AppState.plateColor = "蓝";
        // Cleared so the wait after confirmation only succeeds on this test's upload.
        AppState.uploadSucceeded = false;
        ((EditText) app.findViewById(R.id.chepai)).setText("豫A12345");
        app.findViewById(R.id.ceshi).performClick();
        next().performClick();                       // 开始识别车牌 → 40001, the guide comes back at step 2
        AppRun.idle(50);
        assertEquals("豫A12345", MainActivity.plateNumber);
        // Two more presses bring the guide to its timing step, which the loop below repeats.
        next().performClick();
        next().performClick();
        for (int round = 1; round <= 3; round++) {
            next().performClick();                   // 开始计时: 5 s release, 15 s collection
            int r = round;
            AppRun.waitFor(() -> AppState.peaks.size() == r, 30000);
            // The reading is raised only after a round's peak is recorded, so the rounds see 40,
            // 41 and 42; the final 43 is never measured.
            meter.setReading(40 + round);
        }
        assertEquals(40f, AppState.peaks.get(0).getPeak(), 0.01);
        assertEquals(42f, AppState.peaks.get(2).getPeak(), 0.01);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        next().performClick();                       // 是 → 40004: the test goes to the results server
        AppRun.waitFor(() -> AppState.uploadSucceeded, 10000);
        JSONObject post = AppRun.uploads.posts(UploadServer.RESULTS).get(0);
        assertEquals("豫A12345", post.getString("HPHM"));
        assertEquals("蓝", post.getString("HPYS"));
        assertEquals(40, post.getDouble("YDZ_1"), 0.01);
        assertEquals(42, post.getDouble("YDZ_3"), 0.01);
        // PJZ is the mean of the three peaks: (40 + 41 + 42) / 3 = 41.
        assertEquals(41, post.getDouble("PJZ"), 0.01);
        assertEquals("0.8", post.getString("XZ"));
        assertEquals("0", post.getString("JGPD"));

        app.findViewById(R.id.wancheng).performClick();
        Dialog finish = ShadowDialog.getLatestDialog();   // 生成报表并清除数据: the test that 是 stored is not stored again
        finish.findViewById(R.id.queding).performClick();
        AppRun.idle(50);
        assertEquals(0, AppState.peaks.size());
        // Clearing also resets the guide's static step to 0 for the next test.
        assertEquals(0, GuideStepDialog.step);
        Date now = new Date();
        // The day's record file lives under Auto650/System/yyyyMM/yyyyMMdd.txt, with both parts
        // taken from today's date.
        File day = new File(Environment.getExternalStorageDirectory(), "Auto650/System/"
                + new SimpleDateFormat("yyyyMM").format(now) + "/" + new SimpleDateFormat("yyyyMMdd").format(now) + ".txt");
        assertEquals(1, MainActivity.loadRecords(day).size());
        meter.stop();
        AppRun.stop();
    }
}
