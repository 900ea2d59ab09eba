/*
 * Exercises the app's uploads against the server that AppRun collects posts on. It covers test
 * results posted after the guide's last step, station registration with the token the platform
 * returns, the per-test platform records and the calibration log. Each test starts the app, clears
 * the collected posts, sets the static state it relies on, then waits with AppRun.waitFor until
 * the expected posts or status appear. Two tests restart the app to see what is sent, or left, on
 * the next start. finishTest is the shared way to end one measured test, and records() picks the
 * platform's per-test records out of all its posts.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Build;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.LogWriter;
import com.selmeria.auto.Utils.PeakData;
import com.selmeria.auto.dialog.GuideStepDialog;
import com.selmeria.auto.hosts.UploadServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The uploads, against the server stand-in (GuidedTestTest uploads a measured test). */
@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    static Button next() {
        // The guide dialog's xiayibu button; this only works while the guide is the latest dialog
        // shown.
        return ShadowDialog.getLatestDialog().findViewById(R.id.xiayibu);
    }

    static String status(MainActivity app) {
        return ((TextView) app.findViewById(R.id.status)).getText().toString();
    }

    /** The test before is cleared (完成检测 → 仅清除数据); at the guide's last step with these peaks measured the user answers 是. */
    static void finishTest(MainActivity app, float... peaks) {
        // Clearing first keeps the previous test's peaks from being mixed in with these.
        app.findViewById(R.id.wancheng).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.radio1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
        AppRun.idle(10);
        for (float value : peaks) {
            PeakData peak = new PeakData();
            peak.setPeak(value);
            AppState.peaks.add(peak);
        }
        // step is static, so the dialog opens at its last step without walking through the earlier
        // ones.
        GuideStepDialog.step = 11;
        new GuideStepDialog(app, app.handler).show();
        next().performClick();
    }

    static List<JSONObject> records() {
        List<JSONObject> records = new ArrayList<>();
        for (JSONObject post : AppRun.uploads.posts(UploadServer.PLATFORM)) {
            // Only type B posts count. The registration post to the same host is left out, so
            // records().size() counts finished tests.
            if (post.optString("type").equals("B")) {
                records.add(post);
            }
        }
        return records;
    }

    @Test
    public void refusedResultFailsAfterOneRetryAndAcceptedOneIsDone() throws Exception {
        MainActivity app = AppRun.start();
        AppState.meterSerial = "20240101";
        ((EditText) app.findViewById(R.id.chepai)).setText("豫A12345");
        AppRun.uploads.clear();
        MainActivity.testStandard = 0;
        // refuse makes the server turn down every post, so both the upload and its one retry fail.
        AppRun.uploads.refuse = true;
        AppState.uploaded = false;
        finishTest(app, 0.5f, 0.6f, 0.7f);
        AppRun.waitFor(() -> status(app).equals("提交失败"), 10000);
        assertFalse(AppState.uploaded);
        List<JSONObject> refused = AppRun.uploads.posts(UploadServer.RESULTS);
        // Two posts are expected: the first try and a single retry, with no third attempt before
        // 提交失败 shows.
        assertEquals(2, refused.size());
        assertEquals(refused.get(0).toString(), refused.get(1).toString());   // the retry sends the whole record again
        assertFalse(AppState.uploadSucceeded);

        AppRun.uploads.refuse = false;
        AppRun.idle(1000);                            // the unsent copies are filed by the second
        finishTest(app, 0.8f, 0.9f, 1.0f);
        AppRun.waitFor(() -> status(app).equals("提交完成"), 10000);
        // The third post is the accepted test; the refused one is not sent to RESULTS again.
        assertEquals(3, AppRun.uploads.posts(UploadServer.RESULTS).size());
        assertTrue(AppState.uploadSucceeded);
        assertTrue(AppState.uploaded);                // the template report entry now shows

        AppRun.stop();                                // the next start sends the refused test alone
        AppRun.start();
        // On restart the row kept for the refused test is sent to DATA. After that, both the
        // in-memory rows and the file at pendingDataPath are expected to be gone.
        AppRun.waitFor(() -> AppState.pendingRows.isEmpty() && !new File(AppState.pendingDataPath).exists(), 10000);
        List<JSONObject> unsent = AppRun.uploads.posts(UploadServer.DATA);
        assertEquals(1, unsent.size());
        // A ratio of 0.6 fits the refused test's peaks 0.5, 0.6 and 0.7 (both their mean and their
        // middle value), not the accepted 0.8–1.0, so only the refused test was kept.
        assertEquals(0.6, new JSONObject(unsent.get(0).getString("array")).getDouble("ratio"), 0.001);
    }

    @Test
    public void stationCodesRegisterAndNonRoadRecordsCountUp() throws Exception {
        MainActivity app = AppRun.start();
        AppRun.uploads.clear();
        // All three are blank, so the first registration sets a token from nothing.
        AppState.stationCode = AppState.areaCode = AppState.platformToken = "";
        app.findViewById(R.id.bianhao).performClick();
        Dialog codes = ShadowDialog.getLatestDialog();
        ((EditText) codes.findViewById(R.id.jiancequyubianhao)).setText("4101");
        ((EditText) codes.findViewById(R.id.jiancezhanbianhao)).setText(" ");
        // A lone space must be refused like an empty field: a toast, the dialog still open and no
        // post within 200.
        codes.findViewById(R.id.queding).performClick();
        assertEquals("请先输入相应数据", ShadowToast.getTextOfLatestToast());
        assertTrue(codes.isShowing());
        AppRun.idle(200);
        assertTrue(AppRun.uploads.posts(UploadServer.PLATFORM).isEmpty());

        ((EditText) codes.findViewById(R.id.jiancezhanbianhao)).setText("0001");
        codes.findViewById(R.id.queding).performClick();
        // Waits for the token the registration answer sets; tokens() holds every token the server
        // handed out.
        AppRun.waitFor(() -> !AppState.platformToken.isEmpty(), 10000);
        assertTrue(AppRun.uploads.tokens().contains(AppState.platformToken));
        JSONObject register = AppRun.uploads.posts(UploadServer.PLATFORM).get(0);
        assertEquals("0001", register.getString("jczbh"));
        assertEquals("4101", register.getString("jcqybh"));
        assertEquals(Build.MODEL, register.getString("model"));
        assertEquals(Build.BRAND, register.getString("brand"));
        String token = AppState.platformToken;       // registered again, the platform answers at length
        // The next answer carries a 600-character notice, and a new token must still be taken from
        // it.
        AppRun.uploads.notice = "请".repeat(600);
        app.findViewById(R.id.bianhao).performClick();
        // queding again reuses the codes the dialog still holds.
        ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
        AppRun.waitFor(() -> !AppState.platformToken.equals(token), 10000);
        assertTrue(AppRun.uploads.tokens().contains(AppState.platformToken));

        // These limit choices are what the test expects to yield an xz of 1.61 below.
        MainActivity.testStandard = 7;
        MainActivity.testLimitType = 0;
        MainActivity.testPowerRange = 2;
        ((EditText) app.findViewById(R.id.chepai)).setText("LG-855");
        // 41 is what the next record's jylsh ends in; the one after it ends in 42.
        AppState.sequenceNumber = 41;
        OperatorAndLimitsTest.printer(app);          // the ticket is printed before the upload
        app.findViewById(R.id.ceshi).performClick();
        next().performClick();                       // 开始识别车牌 → 40001: the test starts
        AppRun.idle(10);
        // Read after the guide's next, once the test has started; jckssj is expected to be this
        // time.
        long started = MainActivity.startTime;
        // 1.1 s apart, so the end time, kept to whole seconds, is later than the start.
        AppRun.idle(1100);
        finishTest(app, 0.5f, 0.6f, 0.7f);
        AppRun.waitFor(() -> records().size() == 1, 10000);
        finishTest(app, 1.7f, 1.8f, 1.9f);
        AppRun.waitFor(() -> records().size() == 2, 10000);
        String day = new SimpleDateFormat("yyMMdd").format(new Date());
        JSONObject first = records().get(0), second = records().get(1);
        // jylsh is jcqybh 4101, then jczbh 0001, then the day as yyMMdd, then the sequence number
        // in three digits: 41 gives 041 and the second test gives 042.
        assertEquals("41010001" + day + "041", first.getString("jylsh"));
        assertEquals("41010001" + day + "042", second.getString("jylsh"));
        assertEquals(AppState.platformToken, first.getString("token"));
        assertEquals("LG-855", first.getString("vin"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(started)), first.getString("jckssj"));
        assertTrue(first.getString("jckssj").compareTo(first.getString("jcjssj")) < 0);
        // k1 is the first peak, 0.5.
        assertEquals("0.5", first.getString("k1"));
        assertEquals("1.61", first.getString("xz"));
        // Peaks of 0.5–0.7 stay under the xz of 1.61 and pass; peaks of 1.7–1.9 exceed it and
        // fail.
        assertEquals("合格", first.getString("pd"));
        assertEquals("不合格", second.getString("pd"));
        MainActivity.printerLinked = false;           // the printer's link ends with this test
    }

    @Test
    public void zeroCalibrationLogArrivesAndWaitsWhileRefused() throws Exception {
        MainActivity app = AppRun.start();
        AppRun.uploads.clear();
        AppState.historyList.clear();
        AppState.meterSerial = "20240101";
        MainActivity.mode = 0;
        AppRun.uploads.refuse = true;
        MainActivity.operation = "校零";
        MainActivity.value = 0.1f;
        new LogWriter().writeLog();
        // Waits until the refused post has been made and sending no longer holds historyList, so
        // the entry is back in the list before its count is checked.
        AppRun.waitFor(() -> AppRun.uploads.posts(UploadServer.LOG).size() == 1 && !MainActivity.sending.contains(AppState.historyList), 10000);
        assertEquals(1, AppState.historyList.size());

        AppRun.uploads.refuse = false;
        MainActivity.operation = "检定";
        MainActivity.value = 30.6f;
        MainActivity.lightValue = 30.5f;
        new LogWriter().writeLog();
        // With refuse off, writing the next entry sends the waiting one too, which empties
        // historyList.
        AppRun.waitFor(() -> AppState.historyList.isEmpty(), 10000);
        List<JSONObject> posts = AppRun.uploads.posts(UploadServer.LOG);
        // Three posts in order: the refused zero entry, the same entry sent again, then the check.
        assertEquals(3, posts.size());
        JSONObject zero = new JSONObject(posts.get(1).getString("array")).getJSONArray("data").getJSONObject(0);
        assertEquals("校零", zero.getString("caozuo"));
        // The value 0.1 comes back with one decimal and a percent sign.
        assertEquals("0.1%", zero.getString("xianshi"));
        assertEquals("20240101", zero.getString("type"));
        JSONObject check = new JSONObject(posts.get(2).getString("array")).getJSONArray("data").getJSONObject(0);
        assertEquals("检定", check.getString("caozuo"));
        // wucha is 30.6 − 30.5 = 0.1, shown with two decimals and a percent sign.
        assertEquals("0.10%", check.getString("wucha"));

        AppRun.stop();                                // the next start has nothing left to report
        AppRun.start();
        // With everything sent, a restart finds nothing left in history.
        assertTrue(AppState.historyList.isEmpty());
    }
}
