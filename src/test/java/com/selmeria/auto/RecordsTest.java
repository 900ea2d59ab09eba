/*
 * Exercises the stored-record flow. storeTest measures and stores a test from AppState.peaks, and
 * playback opens 回放 down to the day's file. The tests then filter that list by plate, mean and
 * time, export the picked rows to a sheet read back through jxl, reopen a row onto the main
 * screen, print it, check its photo and reload the unsent copy. App state lives in statics of
 * AppState and MainActivity that outlast a test, so start sets the ones these tests read and
 * stopApp clears calibrated. pick toggles a row's selection.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.LocalDataStore;
import com.selmeria.auto.Utils.PeakData;
import com.selmeria.auto.Utils.ReportData;
import com.selmeria.auto.Utils.ReportExporter;
import com.selmeria.auto.dialog.PlaybackDialog;
import com.selmeria.auto.hosts.Printer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import jxl.Workbook;

/** Stored tests found again through 回放, filtered, exported, re-opened. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
    /**
     * A fresh app is started before each test and stopped after it.
     */
    MainActivity app;

    @Before
    public void startApp() {
        app = start();
    }

    /** Starts the app with no test on the screen, for storing tests of the meter 20240101 with no photo and playing them back unfiltered. */
    static MainActivity start() {
        MainActivity app = AppRun.start();
        AppState.meterSerial = "20240101";
        AppState.platePhotoPath = "";
        AppState.plateFilter = "";
        AppState.minValue = 0;
        AppState.maxValue = 100;
        // 0 means no meter connection; the first test shows that a record cannot be reopened while
        // this is 1.
        MainActivity.connectionState = 0;
        AppState.peaks.clear();
        return app;
    }

    @After
    public void stopApp() {
        AppState.calibrated = false;
        AppRun.stop();
    }

    /** Measures a test as the guided rounds leave it and stores it through 完成检测 → 生成报表并清除数据. */
    static void storeTest(MainActivity app, String plate, float... peaks) {
        ((EditText) app.findViewById(R.id.chepai)).setText(plate);
        // Each value becomes one stored peak, stamped with the current time and setLowLight(true).
        for (float value : peaks) {
            PeakData peak = new PeakData();
            peak.setPeak(value);
            peak.setPeakTime(System.currentTimeMillis());
            peak.setLowLight(true);
            AppState.peaks.add(peak);
        }
        // 完成检测 asks for confirmation; 确定 stores the test and, as the first test checks, empties
        // AppState.peaks.
        app.findViewById(R.id.wancheng).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
        AppRun.idle(10);
    }

    /** 回放: opens the month's folder, then the day's file. */
    static Dialog playback(MainActivity app) {
        app.findViewById(R.id.huifang).performClick();
        Dialog files = ShadowDialog.getLatestDialog();
        ListView list = files.findViewById(R.id.listView12);
        // The first row is picked twice, first as the month's folder and then as the day's file.
        // Every test stored within one test method lands in that same file, so each appears as a
        // row.
        pick(list, 0);
        files.findViewById(R.id.button2).performClick();
        pick(list, 0);
        files.findViewById(R.id.button2).performClick();
        AppRun.idle(300);
        return ShadowDialog.getLatestDialog();
    }

    static void pick(ListView list, int row) {
        // Builds the row view from the adapter instead of taking a laid-out child, so this works
        // on a list that has not been laid out yet.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    static int rows(Dialog playback) {
        return ((ListView) playback.findViewById(R.id.listView1)).getAdapter().getCount();
    }

    static Dialog open(Dialog parent, int id) {
        parent.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void storedTestsAreFilteredExportedAndReopened() throws Exception {
        MainActivity.testStandard = 9;                          // GB3847-2018 limit a: 44%, judged on three peaks
        MainActivity.displayUnit = 0;
        AppState.printType = 1;
        MainActivity.userAddressOrNum = "复检";
        // The stored means are 0.6 here and 1.6 on the next line.
        storeTest(app, "京A12345", 0.5f, 0.6f, 0.7f);
        storeTest(app, "豫B67890", 1.5f, 1.6f, 1.7f);
        assertEquals(0, AppState.peaks.size());
        Dialog playback = playback(app);
        assertEquals(2, rows(playback));

        Dialog plate = open(playback, R.id.Car_Number);
        plate.findViewById(R.id.button2).performClick();
        assertEquals("未输入车牌", ShadowToast.getTextOfLatestToast());
        ((EditText) plate.findViewById(R.id.editText1)).setText("a1");
        plate.findViewById(R.id.button2).performClick();
        AppRun.idle(300);
        // Only 京A12345 contains "a1" when case is ignored, so this single row shows that the plate
        // match ignores case.
        assertEquals(1, rows(playback));
        // button1 drops the plate filter. The mean filter below can leave 豫B67890 only if both
        // tests are back in the list; otherwise it would leave none.
        open(playback, R.id.Car_Number).findViewById(R.id.button1).performClick();
        AppRun.idle(300);

        Dialog mean = open(playback, R.id.MeanValue);
        ((EditText) mean.findViewById(R.id.editText1)).setText("1");
        ((EditText) mean.findViewById(R.id.editText2)).setText("0.5");
        mean.findViewById(R.id.button2).performClick();
        assertEquals("请输入正确的范围", ShadowToast.getTextOfLatestToast());
        ((EditText) mean.findViewById(R.id.editText2)).setText("x");
        mean.findViewById(R.id.button2).performClick();
        assertEquals("请输入正确的数字", ShadowToast.getTextOfLatestToast());
        ((EditText) mean.findViewById(R.id.editText1)).setText("1");
        ((EditText) mean.findViewById(R.id.editText2)).setText("2");
        mean.findViewById(R.id.button2).performClick();
        AppRun.idle(300);
        // Only 豫B67890's mean of 1.6 lies within 1 to 2; 京A12345's mean of 0.6 does not.
        assertEquals(1, rows(playback));
        open(playback, R.id.MeanValue).findViewById(R.id.button1).performClick();
        AppRun.idle(300);

        Dialog time = open(playback, R.id.time);
        time.findViewById(R.id.button13).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // With 23:59 picked, the time range is rejected with the toast checked below.
        picker.updateTime(23, 59);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppRun.idle(10);
        time.findViewById(R.id.button2).performClick();
        assertEquals("结束时间应大于开始时间", ShadowToast.getTextOfLatestToast());
        // Both rows are still listed after button1, as the export of rows 0 and 1 shows.
        time.findViewById(R.id.button1).performClick();
        AppRun.idle(300);

        ListView list = playback.findViewById(R.id.listView1);
        playback.findViewById(R.id.button2).performClick();
        assertEquals("未选中数据", ShadowToast.getTextOfLatestToast());
        pick(list, 0);
        pick(list, 1);
        playback.findViewById(R.id.button2).performClick();
        AppRun.waitFor(() -> ((TextView) app.findViewById(R.id.status)).getText().toString().startsWith("报表已生成"), 30000);
        String cells = exported(app);
        // 1.6 is 豫B67890's mean.
        assertTrue(cells, cells.contains("京A12345") && cells.contains("豫B67890") && cells.contains("1.6"));
        assertTrue(cells, cells.contains("检测结果： 合格 判定标准： 国标《GB/3847-2018》") && cells.contains("限值a：44%"));
        // 复检 comes from MainActivity.userAddressOrNum, set at the start of this test.
        assertTrue(cells, cells.contains("正常") && !cells.contains("异常") && cells.contains("复检"));

        // Both rows are still picked from the export, and opening needs exactly one.
        playback.findViewById(R.id.button23).performClick();
        assertEquals("请选中一个数据", ShadowToast.getTextOfLatestToast());
        pick(list, 0);
        pick(list, 1);                               // nothing selected
        playback.findViewById(R.id.button23).performClick();
        assertEquals("未选中数据", ShadowToast.getTextOfLatestToast());
        pick(list, 0);                               // 京A12345 selected
        MainActivity.connectionState = 1;
        playback.findViewById(R.id.button23).performClick();
        assertEquals("仪器连接中不能回放", ShadowToast.getTextOfLatestToast());
        MainActivity.connectionState = 0;
        playback.findViewById(R.id.button23).performClick();
        AppRun.idle(10);
        // Reopening restores the record's three peaks and its plate onto the main screen and sets
        // recordState to 1.
        assertEquals(1, MainActivity.recordState);
        assertEquals(3, AppState.peaks.size());
        assertEquals("京A12345", ((EditText) app.findViewById(R.id.chepai)).getText().toString());
    }

    @Test
    public void aStoredType6TestKeepsItsEngineAndPowerAndIsStoredOnceWhenReopened() throws Exception {
        MainActivity.testStandard = 6;                          // GB3847-2005, limit by the model look-up
        MainActivity.displayUnit = 1;
        MainActivity.powerRange = 1;                  // 重型: the maximum power is shown
        AppState.engineModel = "YC6L280-50";
        AppState.maxPower = "206";
        AppState.vehicleModel = "ZZ1257";
        AppState.limitValue = 1.2f;
        // The printer is connected before storing so that the reopened record can be printed
        // later.
        Printer printer = PrinterTest.connectPrinter(app);
        storeTest(app, "京A12345", 0.5f, 0.6f, 0.7f);
        Dialog playback = playback(app);
        ListView list = playback.findViewById(R.id.listView1);
        pick(list, 0);
        playback.findViewById(R.id.button2).performClick();
        AppRun.waitFor(() -> ((TextView) app.findViewById(R.id.status)).getText().toString().startsWith("报表已生成"), 30000);
        String cells = exported(app);
        // No engine, power or model field may be exported as the text null.
        assertTrue(cells, cells.contains("发动机型号：YC6L280-50") && cells.contains("最大功率：206") && !cells.contains("null"));

        playback.findViewById(R.id.button23).performClick();         // 打开
        AppRun.idle(10);
        String ticket = OperatorAndLimitsTest.ticket(app, printer);
        assertTrue(ticket, ticket.contains("发动机型号：YC6L280-50\n最大功率：206\n"));
        // Finishing the reopened test again must not store a second record: the day's file still
        // has one row afterward.
        app.findViewById(R.id.wancheng).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.queding).performClick();
        AppRun.idle(10);
        assertEquals(0, AppState.peaks.size());
        assertEquals(1, rows(playback(app)));
    }

    @Test
    public void anExportPastTheSheetsLastRowIsNotDoneAndALaterOneIs() throws Exception {
        storeTest(app, "京A12345", 0.5f, 0.6f, 0.7f);
        Dialog playback = playback(app);
        pick(playback.findViewById(R.id.listView1), 0);
        ReportData stored = AppState.samples.get(0);
        for (int i = 0; i < 20000; i++) {             // more rows than a sheet holds
            AppState.samples.add(stored);
        }
        playback.findViewById(R.id.button2).performClick();
        // Waits first for the exporter to leave idle, so the second wait cannot pass before the
        // export has begun.
        AppRun.waitFor(() -> !ReportExporter.idle, 30000);
        AppRun.waitFor(() -> ReportExporter.idle, 120000);
        AppRun.idle(100);
        // The oversized export ends without the 报表已生成 status.
        assertFalse(((TextView) app.findViewById(R.id.status)).getText().toString().startsWith("报表已生成"));

        // A fresh playback lists the day's file again, and exporting its one row succeeds after
        // the failed run.
        playback = playback(app);
        pick(playback.findViewById(R.id.listView1), 0);
        playback.findViewById(R.id.button2).performClick();
        AppRun.waitFor(() -> ((TextView) app.findViewById(R.id.status)).getText().toString().startsWith("报表已生成"), 30000);
        assertTrue(exported(app).contains("京A12345"));
    }

    @Test
    public void aFilterChangeKeepsTheListInStepAndDropsTheRowPickedBefore() throws Exception {
        storeTest(app, "京A12345", 0.5f, 0.6f, 0.7f);
        storeTest(app, "豫B67890", 1.5f, 1.6f, 1.7f);
        playback(app).findViewById(R.id.button1).performClick();
        AppState.calibrated = true;                   // the Auto600 build: one row is picked
        // The dialog is opened directly so that it is built while calibrated is set.
        new PlaybackDialog(app, app.handler, null).show();
        Dialog playback = ShadowDialog.getLatestDialog();
        ListView list = playback.findViewById(R.id.listView1);
        // Row 1 is 豫B67890, which the filter below removes.
        pick(list, 1);
        Dialog plate = open(playback, R.id.Car_Number);
        ((EditText) plate.findViewById(R.id.editText1)).setText("a1");
        plate.findViewById(R.id.button2).performClick();
        TextView shown = playback.findViewById(R.id.Car_Number2);
        // Runs main-looper tasks one at a time, at most 100, until the filter label shows a1.
        for (int i = 0; i < 100 && !shown.getText().toString().equals("a1"); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Thread.sleep(300);                            // the filter is done, the list not yet told
        // At this point the ListView's count must match its adapter's; a mismatch means the
        // adapter's data changed before the list was told.
        assertEquals(list.getCount(), list.getAdapter().getCount());
        AppRun.idle(300);
        assertEquals(1, rows(playback));
        playback.findViewById(R.id.button23).performClick();
        // The row picked before the filter no longer counts as selected, so opening finds nothing
        // picked.
        assertEquals(app.getString(R.string.weixuanzhongshuju), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReusedRowShowsNoOtherTestsType() throws Exception {
        MainActivity.testStandard = 4;                          // GB3847-2005, aspirated or turbocharged
        MainActivity.powerRange = MainActivity.limitType = 0;
        storeTest(app, "京A12345", 0.5f, 0.6f, 0.7f);
        MainActivity.limitType = 2;
        storeTest(app, "京A12346", 0.5f, 0.6f, 0.7f);
        MainActivity.testStandard = 9;                          // GB3847-2018 on a machine
        MainActivity.powerRange = 2;
        storeTest(app, "京A12347", 0.5f, 0.6f, 0.7f);
        ListView list = playback(app).findViewById(R.id.listView1);
        // This row view is built for 京A12345, stored as type 4 with limitType 0, which shows as
        // 货自吸.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("货自吸", type(row));
        // Reusing that view for the limitType 2 test must clear the type text instead of keeping
        // 货自吸.
        assertEquals("", type(list.getAdapter().getView(1, row, list)));
        // The view is refilled with row 0 so that the type 9 row also starts from a view showing
        // 货自吸.
        list.getAdapter().getView(0, row, list);
        assertEquals("", type(list.getAdapter().getView(2, row, list)));
        // Restored because later tests read these statics.
        MainActivity.powerRange = MainActivity.limitType = 0;
    }

    static String type(View row) {
        return ((TextView) row.findViewById(R.id.textView4)).getText().toString();
    }

    /** The cells of the sheet that the status line names, in order, each followed by a space. */
    static String exported(MainActivity app) throws Exception {
        // Drops the first six characters of the status text; the rest is read as the sheet's file
        // path.
        String path = ((TextView) app.findViewById(R.id.status)).getText().toString().substring(6);
        // Only the first sheet of the workbook is read.
        jxl.Sheet sheet = Workbook.getWorkbook(new File(path)).getSheet(0);
        String cells = "";
        for (int r = 0; r < sheet.getRows(); r++) {
            for (jxl.Cell cell : sheet.getRow(r)) {
                cells += cell.getContents() + " ";
            }
        }
        return cells;
    }

    @Test
    public void aRecordsPhotoIsShownUnlessTheFileChanged() throws Exception {
        // A 40 by 20 PNG written to external storage becomes the plate photo recorded with the
        // test.
        File photo = new File(Environment.getExternalStorageDirectory(), "plate.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        AppState.platePhotoPath = photo.getPath();
        storeTest(app, "京A12345", 0.5f, 0.6f, 0.7f);
        Dialog playback = playback(app);
        pick(playback.findViewById(R.id.listView1), 0);
        playback.findViewById(R.id.button23).performClick();
        AppRun.idle(10);
        app.findViewById(R.id.zhaopian).performClick();
        // While the file is unchanged, the photo dialog names the recorded path.
        assertEquals("路径：" + photo.getPath(), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.say)).getText().toString());

        // Appending three bytes changes the file without deleting it, yet the dialog then reports
        // the photo as lost.
        Files.write(photo.toPath(), new byte[]{1, 2, 3}, java.nio.file.StandardOpenOption.APPEND);
        app.findViewById(R.id.zhaopian).performClick();
        assertEquals("原始照片已丢失", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.say)).getText().toString());
    }

    @Test
    public void theUnsentCopyIsReloadedAndATamperedLineDropped() throws Exception {
        storeTest(app, "京A12345", 0.5f, 0.6f, 0.7f);
        // Cleared before the reload, so the row found can only come from the stored copy.
        AppState.pendingRows.clear();
        new LocalDataStore().loadPendingData();
        assertEquals(1, AppState.pendingRows.size());
        assertTrue(AppState.pendingRows.get(0).get("array").contains("京A12345"));

        File stored = new File(AppState.pendingDataPath);
        // Rewrites the plate inside the stored copy as A12346, reading and writing the file as
        // UTF-8.
        Files.write(stored.toPath(), new String(Files.readAllBytes(stored.toPath()), "UTF-8")
                .replace("A12345", "A12346").getBytes("UTF-8"));
        AppState.pendingRows.clear();
        // The restart loads the copy again; the altered line is dropped, which leaves no pending
        // rows.
        AppRun.stop();
        AppRun.start();
        assertEquals(0, AppState.pendingRows.size());
    }
}
