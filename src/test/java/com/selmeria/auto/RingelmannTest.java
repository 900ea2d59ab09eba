/*
 * Drives the smoke-level photo screen through Robolectric the way a user would. Each test opens
 * the screen from the main screen's lingeman button, shoots pictures through the Camera helper,
 * picks a level button and a plate, and presses queding. The checks look at what the app leaves
 * behind: toasts, the JPEG filed under external storage, and the records that AppRun.uploads
 * collects for each host. startApp and stopApp run around every test: they reset the static
 * operator and address, clear the collected uploads and close any screen that open() built. Waits
 * use AppRun.waitFor because the uploads finish off the main thread.
 */
package com.selmeria.auto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.hosts.Camera;
import com.selmeria.auto.hosts.PlateRecognizer;
import com.selmeria.auto.hosts.UploadServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The Ringelmann photo record and its upload, and a recognized plate. */
@RunWith(RobolectricTestRunner.class)
public class RingelmannTest {
    /**
     * The main screen that AppRun.start returns; open() clicks on it to reach the photo screen.
     */
    MainActivity app;
    /**
     * Set by open(). It stays null when no screen was opened or a test closed the screen itself,
     * so stopApp only tears down a live one.
     */
    ActivityController<LingGeManActivity> screen;

    @Before
    public void startApp() {
        // as Android 14 does for an app that targets it: a receiver must say whether other apps reach it
        System.setProperty("robolectric.validateReceiverExportFlags", "true");
        app = AppRun.start();
        // Cleared so that posts(...) lists only this test's uploads, which lets the tests index
        // them from get(0).
        AppRun.uploads.clear();
        // Both are static, so each test sets them instead of inheriting the last test's values.
        MainActivity.operator = "王五";
        MainActivity.address = "";
    }

    @After
    public void stopApp() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
        AppRun.stop();
        // Cleared so that test classes run after this one start without the export-flag check.
        System.clearProperty("robolectric.validateReceiverExportFlags");
    }

    /** The user taps 林格曼 on the main screen; Android starts the screen it asks for. */
    LingGeManActivity open() {
        app.findViewById(R.id.lingeman).performClick();
        // Under Robolectric the click does not start the screen; the shadow only records the
        // intent. Building the screen with that intent gives it whatever extras the main screen
        // put in.
        Intent started = shadowOf(app).getNextStartedActivity();
        // setup takes the screen through create, start and resume, so its views and listeners
        // exist before the test clicks.
        screen = Robolectric.buildActivity(LingGeManActivity.class, started).setup();
        AppRun.idle(50);
        return screen.get();
    }

    /**
     * Makes a gray 160×120 image with a solid 60×20 block at x 50–109, y 70–89 in the given
     * colour; the recognized-plate test expects the crop to be exactly that block's size.
     */
    static Bitmap picture(int plateColour) {
        Bitmap picture = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GRAY);
        for (int x = 50; x < 110; x++) {
            for (int y = 70; y < 90; y++) {
                picture.setPixel(x, y, plateColour);
            }
        }
        return picture;
    }

    static void confirm(LingGeManActivity screen) {
        screen.findViewById(R.id.queding).performClick();
    }

    @Test
    public void ringelmannPhotoIsSavedAndUploaded() throws Exception {
        // The main screen asks for fine location as it starts. Robolectric gives no answer, so the
        // test grants the permission and calls onRequestPermissionsResult by hand with the same
        // request code.
        assertEquals(MainActivity.LOCATE, shadowOf(app).getLastRequestedPermission().requestCode);
        shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);   // the user allows it
        app.onRequestPermissionsResult(MainActivity.LOCATE, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Address place = new Address(Locale.CHINA);
        place.setAddressLine(0, "河南省郑州市金水区花园路");
        // Set before any location arrives, so the first fix the app resolves already gives this
        // address line.
        shadowOf(app.geocoder).setFromLocation(List.of(place));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(113.65);
        here.setLatitude(34.76);
        // Delivers the fix to the app's location listeners. The screen's address field fills in
        // later, which is why the next step waits up to 5 s.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(here);
        LingGeManActivity screen = open();
        EditText addressField = screen.findViewById(R.id.Address2);
        AppRun.waitFor(() -> addressField.getText().toString().equals("河南省郑州市金水区花园路"), 5000);
        screen.findViewById(R.id.camera).performClick();
        Camera.shoot(screen, picture(Color.BLUE));
        // A width of 160 means the screen shows the full decoded picture, not a scaled-down copy.
        Bitmap shown = ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.picture)).getDrawable()).getBitmap();
        assertEquals(160, shown.getWidth());
        File photo = new File(Environment.getExternalStorageDirectory(), "Camera").listFiles()[0];
        assertFalse(photo.getName().contains(":"));    // a name that external storage takes

        // Level button 2, which the record below carries as lingeman 2 and the file name as its
        // second part.
        screen.findViewById(R.id.lingeman2).performClick();
        ((EditText) screen.findViewById(R.id.CAR_Number2)).setText("豫A12345");
        confirm(screen);
        assertEquals("正在上传数据", ShadowToast.getTextOfLatestToast());
        // Confirming is expected to remove the camera's file once the photo is filed under the
        // dated folder.
        assertFalse(photo.exists());
        // The folder is the month (yyyyMM) and then the day. Taking the time after confirm assumes
        // the run does not cross midnight in between.
        Date now = new Date();
        File dir = new File(Environment.getExternalStorageDirectory(), "Auto650/林格曼烟度图片/"
                + new SimpleDateFormat("yyyyMM").format(now) + "/" + new SimpleDateFormat("yyyy年MM月dd日").format(now));
        File[] saved = dir.listFiles();
        assertEquals(1, saved.length);
        // The file name is expected to start with the plate, an underscore, the level and another
        // underscore.
        assertTrue(saved[0].getName().startsWith("豫A12345_2_"));
        assertTrue(saved[0].getName().endsWith(".jpg"));

        // Waits for the toast whose pending count is 0, allowing up to 15 s because the upload
        // runs off the main thread.
        AppRun.waitFor(() -> "数据已上传。未上传数据0个".equals(ShadowToast.getTextOfLatestToast()), 15000);
        // The array field holds JSON text whose data array has one record per photo; picname ties
        // that record to the saved file.
        JSONObject record = new JSONObject(AppRun.uploads.posts(UploadServer.RINGELMANN).get(0).getString("array"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("豫A12345", record.getString("carnum"));
        assertEquals(2, record.getInt("lingeman"));
        assertEquals(saved[0].getName(), record.getString("picname"));
        assertEquals("王五", record.getString("caozuoren"));
        assertEquals("河南省郑州市金水区花园路", record.getString("address"));
        // gpsx carries the longitude and gpsy the latitude of the simulated fix.
        assertEquals(113.65, record.getDouble("gpsx"), 1e-9);
        assertEquals(34.76, record.getDouble("gpsy"), 1e-9);
    }

    @Test
    public void confirmAsksForPhotoThenLevelThenPlate() throws Exception {
        LingGeManActivity screen = open();
        // With nothing filled in, the photo check is the first to refuse.
        confirm(screen);
        assertEquals("没有尾气照片", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.camera).performClick();
        Camera.shoot(screen, picture(Color.BLUE));
        // With a photo but no level, the level check comes next.
        confirm(screen);
        assertEquals("请选择林格曼黑度", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.lingeman1).performClick();
        ((EditText) screen.findViewById(R.id.CAR_Number2)).setText("  ");
        // A plate of spaces only counts as no plate.
        confirm(screen);
        assertEquals("请识别车牌或输入车牌", ShadowToast.getTextOfLatestToast());
        // A refused confirm files nothing, so the picture folder is never even created.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Auto650/林格曼烟度图片").exists());
        // Gives any upload time to appear, so that an empty list means none was sent.
        AppRun.idle(2500);
        assertTrue(AppRun.uploads.posts(UploadServer.RINGELMANN).isEmpty());

        // 下一个 discards the photo: the next record needs a new one
        screen.findViewById(R.id.camera).performClick();
        Camera.shoot(screen, picture(Color.BLUE));
        // next is pressed before the level and plate are set. The confirm then fails on the photo
        // check, which shows that next dropped the photo.
        screen.findViewById(R.id.next).performClick();
        screen.findViewById(R.id.lingeman1).performClick();
        ((EditText) screen.findViewById(R.id.CAR_Number2)).setText("豫A12345");
        confirm(screen);
        assertEquals("没有尾气照片", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void recordsConfirmedAsTheScreenClosesAreStillUploaded() throws Exception {
        LingGeManActivity screen = open();
        // Two records in a row, each with its own photo and level 4.
        for (String plate : new String[]{"豫C24680", "豫C13579"}) {
            screen.findViewById(R.id.camera).performClick();
            Camera.shoot(screen, picture(Color.BLUE));
            screen.findViewById(R.id.lingeman4).performClick();
            ((EditText) screen.findViewById(R.id.CAR_Number2)).setText(plate);
            confirm(screen);
        }
        this.screen.pause().stop().destroy();         // the user leaves the screen at once
        // Cleared so stopApp does not take the destroyed controller through pause again.
        this.screen = null;
        // Both confirmed records must still arrive after the screen is gone, and in order: the
        // second post carries the second plate.
        AppRun.waitFor(() -> AppRun.uploads.posts(UploadServer.RINGELMANN).size() == 2, 15000);
        JSONObject record = new JSONObject(AppRun.uploads.posts(UploadServer.RINGELMANN).get(1).getString("array"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("豫C13579", record.getString("carnum"));
    }

    @Test
    public void recognizedPlateIsConfirmedIntoTheFieldAndRetakeDeletesThePhoto() throws Exception {
        LingGeManActivity screen = open();
        // The plate picture lies outside the camera folder; recognize is handed its path.
        File plate = new File(Environment.getExternalStorageDirectory(), "plate.jpg");
        write(picture(Color.BLUE), plate);

        // The app is expected to answer with a dialog showing the plate text, its colour and a
        // crop of the picture.
        PlateRecognizer.recognize(app, plate.getPath(), "豫A12345", "蓝");
        AppRun.idle(50);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("车牌号：豫A12345", ((TextView) dialog.findViewById(R.id.chePaiNumber)).getText().toString());
        // After chongpai the picture file is expected to be deleted and the plate field left
        // empty.
        dialog.findViewById(R.id.chongpai).performClick();
        AppRun.idle(50);
        assertFalse(plate.exists());
        assertEquals("", ((EditText) screen.findViewById(R.id.CAR_Number2)).getText().toString());

        // A yellow block this time. The crop checked below is 60×20, the block's size from
        // picture(), so the dialog shows the plate region and not the whole 160×120 image.
        write(picture(Color.YELLOW), plate);
        PlateRecognizer.recognize(app, plate.getPath(), "豫B67890", "黄");
        AppRun.idle(50);
        dialog = ShadowDialog.getLatestDialog();
        Bitmap crop = ((BitmapDrawable) ((ImageView) dialog.findViewById(R.id.imageView1)).getDrawable()).getBitmap();
        assertEquals(60, crop.getWidth());
        assertEquals(20, crop.getHeight());
        assertEquals("车牌颜色：黄", ((TextView) dialog.findViewById(R.id.chePaiColor)).getText().toString());
        // queding is expected to close the dialog and copy the plate into CAR_Number2.
        dialog.findViewById(R.id.queding).performClick();
        AppRun.idle(50);
        assertFalse(dialog.isShowing());
        assertEquals("豫B67890", ((EditText) screen.findViewById(R.id.CAR_Number2)).getText().toString());

        screen.findViewById(R.id.camera).performClick();
        Camera.shoot(screen, picture(Color.BLUE));
        // No plate is typed here, so the record must take the recognized plate and the recognized
        // colour.
        screen.findViewById(R.id.lingeman3).performClick();
        confirm(screen);
        AppRun.waitFor(() -> AppRun.uploads.posts(UploadServer.RINGELMANN).size() == 1, 15000);
        JSONObject record = new JSONObject(AppRun.uploads.posts(UploadServer.RINGELMANN).get(0).getString("array"))
                .getJSONArray("data").getJSONObject(0);
        assertEquals("豫B67890", record.getString("carnum"));
        assertEquals("黄", record.getString("color"));
    }

    static void write(Bitmap picture, File file) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The stream is closed by try-with-resources before the app reads the file.
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
