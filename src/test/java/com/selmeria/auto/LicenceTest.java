/*
 * Exercises the vehicle licence flow end to end. ScanActivity.supply sets the fields to be read, a
 * plain bitmap is shot through Camera, and the review dialog's buttons retake or save. Saved
 * records go as one JSON line per scan into a day file under a month folder. The browse helper
 * opens that file through two picks in the file dialog before the record list appears. Each test
 * starts a fresh app with empty licence state and fixed operator, department and remark values,
 * which the saved JSON and the export's last columns echo, and stops the app afterward.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.hosts.Camera;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import kernal.idcard.android.ScanActivity;

/** A scanned vehicle licence is reviewed and saved, browsed back and exported. */
@RunWith(RobolectricTestRunner.class)
public class LicenceTest {
    MainActivity app;

    @Before
    public void startApp() {
        app = AppRun.start();
        // Static licence fields are emptied so that a picture path or text left by an earlier test
        // cannot be mistaken for this one's.
        AppState.licenceText = AppState.licenceResult = AppState.licenceImagePath = "";
        MainActivity.operatorName = "李四";
        MainActivity.userDepartment = "环保站";
        MainActivity.remark = "复检";
        MainActivity.hideIdCardDetail = 0;
    }

    @After
    public void stopApp() {
        AppRun.stop();
    }

    /**
     * Computed once when the class loads, in the formats of the licence folder and file names
     * asserted below.
     */
    static final String MONTH = new SimpleDateFormat("yyyy年MM月").format(new Date()),
            DAY = new SimpleDateFormat("yyyy年MM月dd日").format(new Date());

    static File records() {
        // One .id file per day, inside a folder per month.
        return new File(Environment.getExternalStorageDirectory(), "Auto650/license/IdCard/" + MONTH + "/" + DAY + ".id");
    }

    /** The SDK's scanning screen that 行驶证识别 (or a retake) started, as Android starts it. */
    ScanActivity scanScreen() {
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), started.getComponent().getClassName());
        // The scan screen is built from the exact intent the app started, so it receives the same
        // extras.
        return Robolectric.buildActivity(ScanActivity.class, started).setup().get();
    }

    static Bitmap card() {
        Bitmap card = Bitmap.createBitmap(200, 130, Bitmap.Config.ARGB_8888);
        // A plain 200 by 130 fill; the fields read come from supply, not from the pixels.
        card.eraseColor(Color.rgb(200, 220, 200));
        return card;
    }

    /** Scans a licence that reads as namesAndValues and confirms the text as recognized. */
    Dialog scan(String... namesAndValues) throws Exception {
        ScanActivity.supply(namesAndValues);
        app.findViewById(R.id.xingshizheng).performClick();
        Camera.shoot(scanScreen(), card());
        // Idling lets the scan result be handled, so the review dialog becomes the latest one.
        AppRun.idle(20);
        return ShadowDialog.getLatestDialog();
    }

    /** 行驶证记录: the month folder, then the day's file. */
    Dialog browse() {
        app.findViewById(R.id.xingshizhengjilu).performClick();
        Dialog files = ShadowDialog.getLatestDialog();
        AppRun.idle(20);
        // The first pick selects the month folder and button2 opens it; the second pick and press
        // open the day's file.
        pick(files, R.id.listView12, 0);
        files.findViewById(R.id.button2).performClick();
        AppRun.idle(20);
        pick(files, R.id.listView12, 0);
        files.findViewById(R.id.button2).performClick();
        AppRun.idle(20);
        return ShadowDialog.getLatestDialog();
    }

    static void pick(Dialog dialog, int list, int row) {
        ListView view = dialog.findViewById(list);
        // The list must already have laid out its rows. The row index is also passed as the item
        // id.
        view.performItemClick(view.getChildAt(row), row, row);
        AppRun.idle(20);
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void scannedLicenceIsRetakenThenSavedWithItsPictures() throws Exception {
        Dialog review = scan("号牌号码", "豫A00000", "所有人", "张三");
        assertEquals("行驶证识别结果", text(review, R.id.title));
        // Recognized fields show one per line under the document title.
        assertEquals("行驶证\n号牌号码:豫A00000\n所有人:张三", text(review, R.id.editText));
        assertNotNull(((ImageView) review.findViewById(R.id.imageView)).getDrawable());
        File first = new File(AppState.licenceImagePath);
        // Retaking deletes the first picture before scanning again.
        review.findViewById(R.id.chongpai).performClick();
        AppRun.idle(20);
        assertFalse(first.exists());

        // The second scan's values must be supplied before the retake's scan screen is shot.
        ScanActivity.supply("号牌号码", "豫A12345", "车辆类型", "小型轿车", "所有人", "张三");
        Camera.shoot(scanScreen(), card());
        AppRun.idle(20);
        review = ShadowDialog.getLatestDialog();
        File picture = new File(AppState.licenceImagePath);
        review.findViewById(R.id.queding).performClick();
        AppRun.idle(20);

        List<String> lines = Files.readAllLines(records().toPath(), StandardCharsets.UTF_8);
        // One line despite two scans, since the retaken scan was never saved.
        assertEquals(1, lines.size());
        JSONObject record = new JSONObject(lines.get(0).trim());
        assertEquals("豫A12345", record.getString("haopaihaoma"));
        assertEquals("小型轿车", record.getString("cheliangleixing"));
        assertEquals("张三", record.getString("suoyouren"));
        assertEquals("李四", record.getString("caozuoren"));
        // The saved result is the review text with its line breaks turned into commas.
        assertEquals("行驶证,号牌号码:豫A12345,车辆类型:小型轿车,所有人:张三", record.getString("ShiBieResult"));
        File copy = new File(record.getString("Path"));
        assertTrue(copy.getName().startsWith("豫A12345_"));
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Auto650/license/IdCardBitmap"), copy.getParentFile());
        assertTrue(copy.length() > 0);
        // Saving keeps a copy named after the plate and removes the temporary picture.
        assertFalse(picture.exists());
        File[] small = new File(Environment.getExternalStorageDirectory(), "Auto650/行驶证/"
                + new SimpleDateFormat("yyyyMM").format(new Date()) + "/" + DAY).listFiles();
        assertEquals(1, small.length);
        assertTrue(small[0].getName().startsWith("豫A12345_行驶证_"));
    }

    @Test
    public void savedLicenceIsBrowsedBack() throws Exception {
        scan("号牌号码", "豫A12345", "所有人", "张三").findViewById(R.id.queding).performClick();
        AppRun.idle(20);
        scan("号牌号码", "豫C24680", "所有人", "赵六").findViewById(R.id.queding).performClick();
        AppRun.idle(20);

        Dialog list = browse();
        ListView rows = list.findViewById(R.id.listView1);
        // Rows appear in save order, so the second scan is row 1.
        assertEquals(2, rows.getChildCount());
        assertEquals("豫C24680", ((TextView) rows.getChildAt(1).findViewById(R.id.textView2)).getText().toString());
        assertEquals("赵六", ((TextView) rows.getChildAt(1).findViewById(R.id.textView3)).getText().toString());
        pick(list, R.id.listView1, 1);
        list.findViewById(R.id.button23).performClick();
        AppRun.idle(20);
        Dialog detail = ShadowDialog.getLatestDialog();
        assertEquals("行驶证\n号牌号码:豫C24680\n所有人:赵六", text(detail, R.id.editText));
        assertNotNull(((ImageView) detail.findViewById(R.id.imageView)).getDrawable());
        // Opening the detail closes the list dialog.
        assertFalse(list.isShowing());
    }

    @Test
    public void licenceRecordsAreExportedToXls() throws Exception {
        scan("号牌号码", "豫A12345", "车辆类型", "重型货车", "所有人", "张三").findViewById(R.id.queding).performClick();
        AppRun.idle(20);

        browse().findViewById(R.id.button2).performClick();
        File xls = new File(Environment.getExternalStorageDirectory(), "Auto650/Report/" + MONTH + "/行驶证" + DAY + ".xls");
        // The status line naming the file path signals that the export has finished.
        AppRun.waitFor(() -> ((TextView) app.findViewById(R.id.status)).getText().toString().equals("报表已生成：" + xls.getPath()), 10000);
        Workbook book = Workbook.getWorkbook(xls);
        Sheet sheet = book.getSheet(0);
        // Column 0 is not checked here. Plate, type and owner are columns 1 to 3, and operator,
        // department and remark are columns 11 to 13.
        assertEquals("号牌号码", sheet.getCell(1, 0).getContents());
        assertEquals("豫A12345", sheet.getCell(1, 1).getContents());
        assertEquals("重型货车", sheet.getCell(2, 1).getContents());
        assertEquals("张三", sheet.getCell(3, 1).getContents());
        assertEquals("李四", sheet.getCell(11, 1).getContents());
        assertEquals("环保站", sheet.getCell(12, 1).getContents());
        assertEquals("复检", sheet.getCell(13, 1).getContents());
        // Two rows: the header and the single saved record.
        assertEquals(2, sheet.getRows());
        book.close();
    }

    @Test
    public void licenceWithoutPlateLineIsNotSavedAndBrowsingChecksItsPicks() throws Exception {
        scan("车辆类型", "小型轿车", "所有人", "张三").findViewById(R.id.queding).performClick();
        AppRun.idle(20);
        // Without a plate line nothing is written, so the day file is never created.
        assertFalse(records().exists());

        scan("号牌号码", "豫A12345", "所有人", "张三").findViewById(R.id.queding).performClick();
        AppRun.idle(20);
        // Appends a hand-written record with a short plate and an empty owner, which the detail
        // view later rejects.
        try (FileWriter out = new FileWriter(records(), StandardCharsets.UTF_8, true)) {
            out.write("{\"time\":\"1709600000000\",\"haopaihaoma\":\"豫A1\",\"suoyouren\":\"\"}\t\n");
        }
        app.findViewById(R.id.xingshizhengjilu).performClick();
        Dialog files = ShadowDialog.getLatestDialog();
        files.findViewById(R.id.button2).performClick();
        // Pressing open before picking a file only shows a toast. button1 then closes that dialog
        // so browse can start over.
        assertEquals("未选中文件", ShadowToast.getTextOfLatestToast());
        files.findViewById(R.id.button1).performClick();

        Dialog list = browse();
        list.findViewById(R.id.button23).performClick();
        assertEquals("未选中数据", ShadowToast.getTextOfLatestToast());
        // Row 1 is the appended record, placed after the one saved scan.
        pick(list, R.id.listView1, 1);
        list.findViewById(R.id.button23).performClick();
        AppRun.idle(20);
        assertEquals("数据错误", text(ShadowDialog.getLatestDialog(), R.id.editText));
    }
}
