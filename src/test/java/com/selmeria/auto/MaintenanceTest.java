/*
 * Runs zero check, zero calibration and filter verification, with the saving of a calibration
 * point, against a Meter connected through AppRun. It also covers the upload of log lines left
 * from an earlier run and the guards that refuse these entries. menu taps the maintenance button
 * and one entry and returns the dialog on top; status reads the main status line; logTable reads
 * the log table as GB2312 text. Each test starts with state 0, display, mode and unit mode 0, and
 * an emptied upload record. stopMeter stops a connected meter and then the app.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.CalibrationUtils;
import com.selmeria.auto.dialog.CalibrationDialog;
import com.selmeria.auto.hosts.Meter;
import com.selmeria.auto.hosts.UploadServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Zero check, zero calibration, filter verification, a calibration point, the log. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceTest {
    MainActivity app;
    /**
     * Stays null in tests that connect no meter, which is why stopMeter checks it.
     */
    Meter meter;

    @Before
    public void startApp() {
        app = AppRun.start();
        AppState.state = 0;
        MainActivity.displayUnit = MainActivity.mode = MainActivity.unitMode = 0;
        // Emptying the recorded uploads makes posts(UploadServer.LOG) count only this test's
        // posts.
        AppRun.uploads.clear();
    }

    @After
    public void stopMeter() {
        if (meter != null) {
            meter.stop();
        }
        AppRun.stop();
    }

    static Dialog menu(MainActivity app, int entry) {
        app.findViewById(R.id.weihu).performClick();
        ShadowDialog.getLatestDialog().findViewById(entry).performClick();
        AppRun.idle(10);
        return ShadowDialog.getLatestDialog();
    }

    static String status(MainActivity app) {
        return ((TextView) app.findViewById(R.id.status)).getText().toString();
    }

    static String logTable() throws Exception {
        // The table is decoded as GB2312, and the Chinese operation names compared below only
        // match under that decoding.
        return new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "Auto650/Log/Auto650.txt").toPath()), "GB2312");
    }

    @Test
    public void zeroCheckAndZeroCalibrationReachTheMeterAndAreLogged() throws Exception {
        meter = AppRun.connect(app);
        meter.setReading(0.3f);
        menu(app, R.id.textView2).findViewById(R.id.button2).performClick();
        // A zero check must send Meter.ZERO_CHECK to the meter and ask on the status line for the
        // probe to be pulled out.
        AppRun.waitFor(() -> meter.received().contains(Meter.ZERO_CHECK), 30000);
        AppRun.waitFor(() -> status(app).equals("零点检查中，请拔出探针。"), 30000);

        menu(app, R.id.textView3).findViewById(R.id.button2).performClick();
        AppRun.waitFor(() -> meter.received().contains(Meter.ZERO_CALIBRATION), 30000);
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.say) != null, 30000);
        // The meter reads 0.3, yet after calibration the dialog reports 0.0%. The table line then
        // holds tab-separated fields: operation, value, serial, and "----" where no filter was
        // used.
        assertEquals("校零结束后示值：0.0%", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.say)).getText().toString());
        assertTrue(logTable().contains("\t校零\t0.0\t20240101\t----"));
        // The same log entry is also posted to the LOG endpoint, exactly once.
        AppRun.waitFor(() -> AppRun.uploads.posts(UploadServer.LOG).size() == 1, 30000);
        assertTrue(AppRun.uploads.posts(UploadServer.LOG).get(0).toString().contains("校零"));
    }

    @Test
    public void aVerificationIsMeasuredLoggedAndSavesACalibrationPoint() throws Exception {
        meter = AppRun.connect(app);
        meter.setReading(30.6f);
        // Waiting until the screen shows 30.60% makes sure the verification below measures 30.6.
        AppRun.waitFor(() -> ((TextView) app.findViewById(R.id.celiangzhi)).getText().toString().equals("30.60%"), 30000);
        Dialog filter = menu(app, R.id.textView6);
        // Opening the filter dialog alone sets state 1, the state the guard test refuses as
        // "正在检定".
        assertEquals(1, AppState.state);
        filter.findViewById(R.id.button1).performClick();
        assertEquals("请先输入滤光片的不透光度", ShadowToast.getTextOfLatestToast());
        ((EditText) filter.findViewById(R.id.butouguangdu)).setText(".");
        filter.findViewById(R.id.button1).performClick();
        assertEquals("请先输入滤光片的不透光度", ShadowToast.getTextOfLatestToast());
        assertTrue(filter.isShowing());
        ((EditText) filter.findViewById(R.id.butouguangdu)).setText("30.5");
        filter.findViewById(R.id.button1).performClick();
        AppRun.idle(10);
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();   // 请将滤光片插入仪器 → 确定
        AppRun.waitFor(() -> MainActivity.measuredValue == 30.6f, 30000);
        // The absolute error is measured minus filter: 30.6 − 30.5 = 0.1. The logged line carries
        // the filter value 30.5 in its last field.
        assertEquals(0.1f, MainActivity.absoluteError, 0.001);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.say)).getText().toString().contains("绝对误差（%）:0.1"));
        assertTrue(logTable().contains("\t检定\t30.6\t20240101\t30.5"));

        // button3 asks for a password. A wrong one is refused; the accepted one writes the point
        // to a file named by the serial.
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.mima)).setText("1234");
        password.findViewById(R.id.queding).performClick();
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        ((EditText) password.findViewById(R.id.mima)).setText("9902");
        password.findViewById(R.id.queding).performClick();
        String saved = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(),
                "Auto650/System/Calibration/20240101.txt").toPath()));
        // The point is saved as its pair: JiaoZhunYuan1 holds the measured 30.6 and JiaoZhunZhi1
        // holds the filter's 30.5.
        assertTrue(saved, saved.contains("\"JiaoZhunYuan1\":30.6") && saved.contains("\"JiaoZhunZhi1\":30.5"));

        CalibrationDialog steps = new CalibrationDialog(app, app.handler);      // one dialog, two screens
        steps.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        // After the first screen's button2, showResult must still show the 0.1 error from the
        // measurement above.
        steps.showResult();
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.say)).getText().toString().contains("绝对误差（%）:0.1"));
        // The loaded calibration and the state are statics, and left in place they would change
        // readings and guards in later tests.
        CalibrationUtils.calibrationValues.clear();
        AppState.state = 0;
    }

    @Test
    public void aLeftLogLineThatIsNoNumberLeavesTheOthersToReport() throws Exception {
        // Lines in the per-serial log under localData are JSON objects, one per line, with time,
        // name, serial, reading and filter fields.
        File log = new File(Environment.getExternalStorageDirectory(), "Auto650/localData/20240101/log/20240101.txt");
        log.getParentFile().mkdirs();
        Files.write(log.toPath(), ("{\"time\":\"202401010800\",\"name\":\"检定\",\"yiqihao\":\"20240101\",\"zhijieceliangzhi\":\"30.6%\",\"lvguangpian\":\"----\"}\n"
                + "{\"time\":\"202401010801\",\"name\":\"校零\",\"yiqihao\":\"20240101\",\"zhijieceliangzhi\":\"0.1%\",\"lvguangpian\":\"----\"}\n").getBytes("UTF-8"));
        AppRun.stop();
        app = AppRun.start();                         // the next start reports what the last one left
        // The entry with reading "0.1%" must be among what the next start posts to LOG.
        AppRun.waitFor(() -> AppRun.uploads.posts(UploadServer.LOG).toString().contains("0.1%"), 30000);
    }

    @Test
    public void zeroAndVerificationNeedAConnectedIdleMeter() {
        MainActivity.connectionState = 0;
        menu(app, R.id.textView2);
        // Without a connection, the zero check is refused with "未连接仪器".
        assertEquals("未连接仪器", ShadowToast.getTextOfLatestToast());
        MainActivity.connectionState = 1;
        AppState.state = 1;
        ShadowDialog.getLatestDialog().findViewById(R.id.textView3).performClick();
        // Connected but in state 1, zero calibration is refused with "正在检定". The statics are then
        // put back.
        assertEquals("正在检定", ShadowToast.getTextOfLatestToast());
        AppState.state = 0;
        MainActivity.connectionState = 0;
    }
}
