/*
 * Drives the maintenance menu of a started MainActivity under Robolectric. Each test taps the menu
 * button, then walks its entries with open(), which clicks a view in the dialog on top and returns
 * whatever dialog is on top after the looper has run. MainActivity and AppState keep their fields
 * in statics that outlive an app restart. For that reason startApp empties the peaks and clears
 * the uploaded and update flags, and the tests put back what they change. The tests cover the
 * log's listing, date filter and export, settings that survive a restart, the template report's
 * peak rules, feedback, and the upgrade download.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.LogWriter;
import com.selmeria.auto.Utils.PeakData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import jxl.Sheet;
import jxl.Workbook;

/** The log, the settings and the other entries of the maintenance menu. */
@RunWith(RobolectricTestRunner.class)
public class MaintenanceMenuTest {
    /**
     * The activity of the current run; a test that restarts the app must assign the new one here
     * before using it.
     */
    MainActivity app;

    @Before
    public void startApp() {
        app = AppRun.start();
        // Peaks left by an earlier test would make the standard entry refuse with "请先清空数据" and
        // would change the report's peak count.
        AppState.peaks.clear();
        AppState.uploaded = AppState.updateAvailable = false;
    }

    @After
    public void stopApp() {
        AppRun.stop();
    }

    /**
     * Precondition: the dialog on top holds a view with this id. The click may open another
     * dialog, so the top one is fetched only after idling; if nothing opens, the same dialog comes
     * back.
     */
    static Dialog open(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        AppRun.idle(10);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * A PeakData with the given value and the current time as its peak time, enough for the menu's
     * checks on how many peaks exist.
     */
    static PeakData peak(float value) {
        PeakData peak = new PeakData();
        peak.setPeak(value);
        peak.setPeakTime(System.currentTimeMillis());
        return peak;
    }

    /** How many files under Auto650 the process holds open. */
    static long openAppFiles() throws IOException {
        // Canonical, so it compares with the resolved targets of the descriptor links rather than
        // with a path through symlinks.
        String root = new File(Environment.getExternalStorageDirectory(), "Auto650").getCanonicalPath();
        // Every entry in /proc/self/fd is a link from one of this process's open descriptors to
        // what it refers to, so counting targets under the app folder counts files left open.
        try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
            return fds.map(fd -> {
                try {
                    return Files.readSymbolicLink(fd).toString();
                } catch (IOException e) {
                    // A descriptor that closes between listing and reading gives "", which cannot
                    // start with the absolute root path and so is not counted.
                    return "";
                }
            }).filter(path -> path.startsWith(root)).count();
        }
    }

    @Test
    public void theLogIsListedFilteredAndExported() throws Exception {
        app.findViewById(R.id.weihu).performClick();
        open(R.id.jiandingrizhi);
        // The first opening of the log only asks for storage permissions; the request must carry
        // WRITE_EXTERNAL_STORAGE at index 1, and both are then granted so later openings proceed.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(app).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each writeLog call records these fields. With two calls the listing shows two entries,
        // and the exported sheet has three rows counting its header; 30.5 appears in column 4 of
        // the first data row.
        AppState.meterSerial = "20240101";
        MainActivity.operation = "检定";
        MainActivity.value = 30.6f;
        MainActivity.lightValue = 30.5f;
        new LogWriter().writeLog();
        new LogWriter().writeLog();

        Dialog log = open(R.id.jiandingrizhi);
        assertEquals(2, ((ListView) log.findViewById(R.id.listView12)).getAdapter().getCount());
        // Listing the log must close every file it opened under Auto650.
        assertEquals(0, openAppFiles());
        Dialog range = open(R.id.button3);
        range.findViewById(R.id.qishishijian).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // A start date in 2099 lies after the default end, so confirming the range is refused with
        // "时间设置错误" and no query runs.
        picker.updateDate(2099, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(10);
        range.findViewById(R.id.button2).performClick();
        assertEquals("时间设置错误", ShadowToast.getTextOfLatestToast());

        log.findViewById(R.id.button2).performClick();
        AppRun.waitFor(() -> ((TextView) app.findViewById(R.id.status)).getText().toString().startsWith("报表已生成"), 30000);
        // The status reads "报表已生成" followed by one more character and then the path, so
        // substring(6) skips the five-character prefix and that separator.
        String path = ((TextView) app.findViewById(R.id.status)).getText().toString().substring(6);
        Sheet sheet = Workbook.getWorkbook(new File(path)).getSheet("log");
        assertEquals(3, sheet.getRows());
        // The cell may carry a percent sign, so it is stripped before comparing with the logged
        // 30.5.
        assertEquals("30.5", sheet.getCell(4, 1).getContents().replace("%", ""));

        // With storage read-only the export must fail, set the status to "报表生成失败" and dismiss its
        // progress dialog rather than leave it on screen.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        log.findViewById(R.id.button2).performClick();
        AppRun.waitFor(() -> ((TextView) app.findViewById(R.id.status)).getText().toString().equals("报表生成失败"), 30000);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());     // the wait notice is gone
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);

        for (int id : new int[]{R.id.qishishijian, R.id.jieshushijian}) {       // a day with no entries
            range.findViewById(id).performClick();
            picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateDate(2000, 0, 1);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle(10);
        }
        range.findViewById(R.id.button2).performClick();
        // Runs main-looper tasks one at a time until the query's ProgressDialog appears. The cap
        // of 100 stops the loop if the dialog never shows.
        for (int i = 0; i < 100 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(300);                            // the query is done, the list not yet told
        ListView entries = log.findViewById(R.id.listView12);
        // While the finished query's result still waits on the looper, the adapter's count must
        // still match what the list last knew.
        assertEquals(entries.getCount(), entries.getAdapter().getCount());
        AppRun.idle(300);
        // Only after idling does the list take the result: no entries fall on 1 January 2000.
        assertEquals(0, entries.getAdapter().getCount());

        // A directory in place of the table file makes the table impossible to open. writeLog must
        // still record the entry, so the listing grows to three.
        File table = new File(Environment.getExternalStorageDirectory(), "Auto650/Log/Auto650.txt");
        table.delete();
        table.mkdir();                                // a table that cannot be opened: the entry is still logged
        new LogWriter().writeLog();
        app.findViewById(R.id.weihu).performClick();
        assertEquals(3, ((ListView) open(R.id.jiandingrizhi).findViewById(R.id.listView12)).getAdapter().getCount());
    }

    @Test
    public void settingsAreStoredAndLoadedAtTheNextStart() {
        app.findViewById(R.id.weihu).performClick();
        Dialog threshold = open(R.id.textView4);
        threshold.findViewById(R.id.radio3).performClick();
        threshold.findViewById(R.id.queding).performClick();
        // Choosing radio3 and confirming sets thresholdLevel to 3 at once, before anything is
        // stored.
        assertEquals(3, MainActivity.thresholdLevel);

        app.findViewById(R.id.weihu).performClick();
        open(R.id.textView5);
        AppState.peaks.add(peak(1));
        // textView1 sits in the dialog that textView5 opened. While any peak exists, changing the
        // standard is refused.
        open(R.id.textView1);
        assertEquals("请先清空数据", ShadowToast.getTextOfLatestToast());
        AppState.peaks.clear();
        Dialog standard = open(R.id.textView1);
        standard.findViewById(R.id.moshi7).performClick();
        standard.findViewById(R.id.button2).performClick();
        AppRun.idle(10);
        // moshi7 gives standardType 7; after the restart below it comes back as testStandard 7.
        assertEquals(7, MainActivity.standardType);

        app.findViewById(R.id.weihu).performClick();
        Dialog more = open(R.id.textView5);
        Dialog print = open(R.id.textView2);
        print.findViewById(R.id.radio2).performClick();
        print.findViewById(R.id.button2).performClick();
        assertEquals(2, AppState.printType);
        more.findViewById(R.id.isauto).performClick();
        more.findViewById(R.id.textView8).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        SharedPreferences prefs = app.getSharedPreferences("Auto650", 0);
        // The isauto toggle and the button3 of the dialog behind textView8 must both be written to
        // the "Auto650" preferences at once, without waiting for a restart.
        assertTrue(prefs.getBoolean("isAUTO", false) && prefs.getBoolean("ZhuanSuYi", false));

        // Zeroing the in-memory values first means the asserts after the restart can only pass if
        // start reads the stored settings back.
        MainActivity.thresholdLevel = MainActivity.testStandard = 0;
        AppState.printType = 1;
        AppState.rpmMeterEnabled = false;
        AppRun.stop();
        AppRun.start();
        assertEquals(3, MainActivity.thresholdLevel);
        assertEquals(7, MainActivity.testStandard);
        assertEquals(2, AppState.printType);
        assertTrue(AppState.rpmMeterEnabled);
    }

    @Test
    public void theTemplateReportNeedsThreeNonRoadPeaks() {
        AppState.uploaded = true;
        // With one peak the report is refused with "数据不够"; three are needed before it is started.
        MainActivity.standardType = MainActivity.testStandard = 8;
        MainActivity.connectionState = 1;
        AppState.peaks.add(peak(0.5f));
        app.findViewById(R.id.weihu).performClick();
        open(R.id.JinZhouHuanBao);
        assertEquals("数据不够", ShadowToast.getTextOfLatestToast());
        AppState.peaks.add(peak(0.6f));
        AppState.peaks.add(peak(0.7f));
        open(R.id.JinZhouHuanBao);
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals("com.selmeria.ctrt", report.getComponent().getPackageName());
        // The report starts an activity in com.selmeria.ctrt. With peaks 0.5, 0.6 and 0.7, its JUN
        // extra is "0.6", both their mean and their middle value.
        assertEquals("0.6", report.getStringExtra("JUN"));

        // No connection and no loaded record gives "数据错误". A loaded record with test method 5
        // gives "不是非道路数据" instead, and recordState is put back after.
        MainActivity.connectionState = MainActivity.recordState = 0;
        app.findViewById(R.id.weihu).performClick();
        open(R.id.JinZhouHuanBao);
        assertEquals("数据错误", ShadowToast.getTextOfLatestToast());
        MainActivity.recordState = 1;
        MainActivity.loadedRecord.setTestMethod(5);
        app.findViewById(R.id.weihu).performClick();
        open(R.id.JinZhouHuanBao);
        assertEquals("不是非道路数据", ShadowToast.getTextOfLatestToast());
        MainActivity.recordState = 0;
    }

    @Test
    public void aboutTakesFeedbackAndTheUpgradeIsDownloaded() {
        app.findViewById(R.id.weihu).performClick();
        open(R.id.textView5);
        Dialog about = open(R.id.textView3);
        about.findViewById(R.id.fankui).performClick();
        // An empty feedback text is refused, and only a non-empty one is reported as submitted.
        assertEquals("请先输入反馈信息", ShadowToast.getTextOfLatestToast());
        ((EditText) about.findViewById(R.id.editText)).setText("很好用");
        about.findViewById(R.id.fankui).performClick();
        assertEquals("反馈信息已提交", ShadowToast.getTextOfLatestToast());

        AppRun.stop();                                // the update server has this version: no 升级软件
        // The four bytes are the whole download; the installer's file must later be exactly 4
        // bytes long.
        AppRun.uploads.apk = new byte[]{'P', 'K', 3, 4};
        AppRun.uploads.apkVersion = 1;
        // Set to true beforehand, so the wait below only passes once the update check at start has
        // run and cleared it for the same version.
        AppState.updateAvailable = true;
        app = AppRun.start();
        AppRun.waitFor(() -> !AppState.updateAvailable, 10000);
        app.findViewById(R.id.weihu).performClick();
        // With no newer version, the upgrade entry is hidden in the menu.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.shengjijiancha).getVisibility());

        AppRun.stop();                                // a newer one: 升级软件 downloads and installs it
        // A server version above the installed one makes the check at start set updateAvailable.
        AppRun.uploads.apkVersion = 2;
        app = AppRun.start();
        AppRun.waitFor(() -> AppState.updateAvailable, 10000);
        shadowOf(app).clearNextStartedActivities();    // the location permission's request at start
        app.findViewById(R.id.weihu).performClick();
        open(R.id.shengjijiancha).findViewById(R.id.queding).performClick();
        // The download runs off the main thread, so the test polls for up to 30 seconds until an
        // activity start shows up.
        AppRun.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 30000);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(4, new File(install.getData().getPath()).length());
        // The static flag and the shared upload record outlive this test, so both are reset here.
        AppState.updateAvailable = false;
        AppRun.uploads.apk = null;
    }
}
