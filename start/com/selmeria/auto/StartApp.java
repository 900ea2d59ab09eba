/*
 * Runs the app once under Robolectric to look at its first screen, making no assertions. It finds
 * the launcher activity in the manifest, starts it with a launcher intent, creates the services
 * the activity asked for, and gives the geocoder, location and optionally a meter the values a
 * phone would. It then runs the main looper in 100 ms steps, drawing the window at each step. At
 * the end it prints every visible text and writes one PNG of the window, with any open dialog
 * drawn in its middle. The upload server runs for the whole time and is stopped at the end.
 */
package com.selmeria.auto;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.selmeria.auto.hosts.Meter;
import com.selmeria.auto.hosts.UploadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;
import java.util.Locale;

/**
 * The start: launches the app's launcher activity under Robolectric as Android's launcher would,
 * runs the main looper for -Dstart.seconds (default 3), prints the texts on the screen and writes
 * target/screen.png. Run it with: mvn -q test -Dtest=StartApp
 * (add -Dstart.reading=12.3 to agree to the privacy policy and connect the meter stand-in).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Storage is marked as mounted so the app can create its folders on external storage.
        ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        UploadServer uploads = new UploadServer().start();
        android.content.Context app = RuntimeEnvironment.getApplication();
        // The phone's user allows its location, which the app asks for once the privacy policy is agreed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Limited to the app's package, this finds the launcher activity declared in its manifest;
        // get(0) throws if none is declared.
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launch, 0);
        String name = found.get(0).activityInfo.name;
        // The flag matches a start from outside any task, as a launcher makes.
        launch.setClassName(app, name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup runs create, start and resume, and makes the window visible.
        Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
        // The host's part: create the services that the activity started.
        for (Intent service; (service = shadowOf(activity).getNextStartedService()) != null; ) {
            @SuppressWarnings("unchecked")
            Class<? extends android.app.Service> sc = (Class<? extends android.app.Service>) Class.forName(service.getComponent().getClassName());
            // Robolectric records startService calls without creating the service, so each one is
            // built here; startCommand(0, 1) passes no flags and start id 1.
            Robolectric.buildService(sc, service).create().startCommand(0, 1);
        }
        // The host's part: the phone's geocoder names the place where its location service puts it.
        Address place = new Address(Locale.CHINA);
        place.setAddressLine(0, "河南省郑州市金水区花园路");
        // The geocoder answers every lookup with this place, so the address the app shows comes
        // from here.
        shadowOf(((MainActivity) activity).geocoder).setFromLocation(List.of(place));

        // -Dstart.reading=N: the user agrees to the privacy policy and picks the meter stand-in,
        // which then reports the reading N (the 404 is what the device dialog sends for an
        // accepted instrument).
        String reading = System.getProperty("start.reading");
        if (reading != null) {
            Dialog consent = ShadowDialog.getLatestDialog();
            // At this point the latest dialog is the consent dialog, and tongyi is its button.
            consent.findViewById(R.id.tongyi).performClick();
            // Started before the 404 message so that its thread is already waiting for the
            // service's socket; the message text joins the device name and address with a colon
            // and ends in a newline.
            Meter meter = new Meter("AUTO650-20240101", "00:11:22:33:44:55").start();
            meter.setReading(Float.parseFloat(reading));
            ((MainActivity) activity).handler.obtainMessage(404, "AUTO650-20240101:00:11:22:33:44:55\n").sendToTarget();
        }
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(113.65);
        here.setLatitude(34.76);
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
        // The host's part: the screen redraws the window every frame, each custom view on a
        // canvas of its own size as a device's renderer gives it.
        View first = activity.getWindow().getDecorView();
        // Walks the whole view tree once, before the first frame is drawn.
        ownCanvas(first);
        Canvas screen = new Canvas(Bitmap.createBitmap(first.getWidth(), first.getHeight(), Bitmap.Config.ARGB_8888));
        // Defaults to 5 s with a meter and 3 s without. Each step is 100 ms, so 3 s gives 30 drawn
        // frames.
        long seconds = Long.getLong("start.seconds", reading != null ? 5 : 3);
        for (long t = 0; t < seconds * 10; t++) {
            first.draw(screen);
            // idleFor moves the looper clock on 100 ms and runs whatever falls due. The sleep
            // gives background threads, such as the meter's and the upload server's, the same time
            // in real terms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }

        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + name + " ==");
        printTexts(decor);
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        decor.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View dv = dialog.getWindow().getDecorView();
            System.out.println("== dialog ==");
            printTexts(dv);
            // Centres the dialog. On the 360×640 dp xhdpi screen the window is 720×1280 px, so a
            // dialog 600 px wide moves right by (720 − 600) / 2 = 60 px.
            canvas.translate((decor.getWidth() - dv.getWidth()) / 2f, (decor.getHeight() - dv.getHeight()) / 2f);
            dv.draw(canvas);
        }
        File out = new File("target/screen.png");
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        System.out.println("== wrote " + out.getAbsolutePath());
        System.out.println("== the app's location: " + MainActivity.gpsX + ", " + MainActivity.gpsY + " " + MainActivity.address);
        uploads.stop();
    }

    private static void ownCanvas(View v) {
        if (v instanceof BaseView) {
            // A software layer makes each BaseView draw into an offscreen bitmap of its own size.
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ownCanvas(((ViewGroup) v).getChildAt(i));
            }
        }
    }

    private static void printTexts(View v) {
        // A hidden or gone view skips its whole subtree.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence text = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            // An empty field prints its hint in brackets instead; a view with neither prints
            // nothing.
            if (text.length() > 0) {
                System.out.println(text);
            } else if (hint != null) {
                System.out.println("(" + hint + ")");
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
