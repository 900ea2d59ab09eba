package kernal.idcard.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;

import idcard.scan.OcrCallback;
import idcard.scan.RecogConfig;

import java.io.File;

/**
 * Stand-in for the ID-card OCR SDK's scanning screen (the SDK is not on any registry). It takes the
 * card's picture with the phone's camera (ACTION_IMAGE_CAPTURE into a file of its own) and reads
 * the card: what it reads is the fields a run supplies (supply). It reports to the callback set in
 * RecogConfig, with the picture's path, and closes.
 */
public class ScanActivity extends Activity {
    private static String[] fields = {};
    private File picture;

    /** What the card in the next picture reads: field names and their values, by turns. */
    public static void supply(String... namesAndValues) {
        fields = namesAndValues;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        picture = new File(Environment.getExternalStorageDirectory(), "idcard/" + System.currentTimeMillis() + ".jpg");
        picture.getParentFile().mkdirs();
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(picture));
        startActivityForResult(capture, 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        OcrCallback callback = RecogConfig.getInstance().callback;
        if (resultCode == RESULT_OK && picture.length() > 0) {
            ResultMessage result = new ResultMessage();
            result.fieldName = new String[fields.length / 2];
            result.recogResult = new String[fields.length / 2];
            for (int i = 0; i < fields.length / 2; i++) {
                result.fieldName[i] = fields[2 * i];
                result.recogResult[i] = fields[2 * i + 1];
            }
            callback.scanOCRIdCardSuccess(result, new String[]{picture.getPath()});
        } else {
            callback.scanOCRIdCardError("没有证件照片", new String[0]);
        }
        finish();
    }
}
