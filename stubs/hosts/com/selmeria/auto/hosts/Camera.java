package com.selmeria.auto.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.shadows.ShadowActivity;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Stand-in for the phone's camera app (outside the app): it takes the activity's last
 * ACTION_IMAGE_CAPTURE request, writes the picture a run supplies as a JPEG to the request's
 * EXTRA_OUTPUT file and returns RESULT_OK to that activity (through its Robolectric shadow).
 */
public class Camera {

    public static void shoot(Activity activity, Bitmap picture) throws IOException {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(request.intent.getAction())) {
            throw new IllegalStateException("no picture was asked for");
        }
        Uri output = request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes to the Uri's path as a plain file, so only file Uris work here, whereas a camera
        // app writes EXTRA_OUTPUT through a content resolver.
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
    }
}
