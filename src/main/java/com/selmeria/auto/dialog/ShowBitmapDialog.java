/*
 * Shows report photos one at a time, with previous and next controls that hide at either end.
 * currentIndex is the shared position: -1 when there are no photos, otherwise the shown index.
 * Both click handlers move it by one within bounds and then call showPhoto. A photo is displayed
 * only when the file's current length equals the size recorded for it; otherwise a lost-photo
 * message goes into the description text. The static helpers pick an inSampleSize and decode a
 * file with it.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class ShowBitmapDialog {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    private ImageView imageView;
    private com.selmeria.auto.Utils.ReportData photos;
    private TextView descriptionText;
    private TextView lastButton;
    private TextView nextButton;
    /**
     * -1 means nothing to show; the next handler checks for it.
     */
    private int currentIndex = -1;
    Button confirmButton;

    public ShowBitmapDialog(Context context, Handler handler, com.selmeria.auto.Utils.ReportData photos) {
        this.photos = photos;
        builder = new AlertDialog.Builder(context);
        View view = LayoutInflater.from(context).inflate(R.layout.showbitmap_dialog, null);
        confirmButton = view.findViewById(R.id.button1);
        // Confirm only closes the dialog.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        TextView title = view.findViewById(R.id.title);
        ViewGroup.LayoutParams layoutParams = title.getLayoutParams();
        // Title width is 80% of the screen width.
        layoutParams.width = AppState.screenWidth * 8 / 10;
        title.setLayoutParams(layoutParams);

        imageView = view.findViewById(R.id.imageView1);
        descriptionText = view.findViewById(R.id.say);
        lastButton = view.findViewById(R.id.last);
        nextButton = view.findViewById(R.id.next);
        // Each control is a fifth of the screen height tall and a tenth of it wide.
        ViewGroup.LayoutParams lastParams = lastButton.getLayoutParams();
        lastParams.height = AppState.screenHeight / 5;
        lastParams.width = AppState.screenHeight / 10;
        lastButton.setLayoutParams(lastParams);
        ViewGroup.LayoutParams nextParams = nextButton.getLayoutParams();
        nextParams.height = AppState.screenHeight / 5;
        nextParams.width = AppState.screenHeight / 10;
        nextButton.setLayoutParams(nextParams);
        lastButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at 0, and reaching 0 hides this control. Any step back makes next visible
                // again.
                if (currentIndex > 0) {
                    currentIndex--;
                    showPhoto(currentIndex);
                    if (currentIndex == 0) {
                        lastButton.setVisibility(View.GONE);
                    }
                    nextButton.setVisibility(View.VISIBLE);
                }
            }
        });
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentIndex != -1) {
                    // Bounded by getPhotos().size(); reaching the last index hides next.
                    if (currentIndex + 1 < photos.getPhotos().size()) {
                        currentIndex++;
                        showPhoto(currentIndex);
                        if (currentIndex + 1 == photos.getPhotos().size()) {
                            nextButton.setVisibility(View.GONE);
                        }
                        lastButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // getPhotoCount() is read here. With exactly 1, both controls start
        // hidden; with 0, nothing is shown.
        if (photos.getPhotoCount() > 0) {
            showPhoto(0);
            currentIndex = 0;
            lastButton.setVisibility(View.GONE);
            if (photos.getPhotoCount() == 1) {
                nextButton.setVisibility(View.GONE);
            }
        } else {
            currentIndex = -1;
        }
        builder.setView(view);
    }

    /**
     * Divides the dimension that is relatively larger than the requested box by its requested
     * size. For 4000x3000 into 400x400, 1.33 > 1, so the result is 4000 / 400 = 10. Integer
     * division rounds down. reqWidth and reqHeight must be positive, or an integer division by
     * zero can follow.
     */
    public static int computeSampleSize(int width, int height, int reqWidth, int reqHeight) {
        if (((float) width) / ((float) height) > ((float) reqWidth) / ((float) reqHeight)) {
            return width / reqWidth;
        }
        return height / reqHeight;
    }

    /**
     * Two passes: the first reads only the dimensions into options, and the second decodes using
     * the sample size computed from them.
     */
    public static Bitmap decodeSampledBitmap(String filepath, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filepath, options);
        options.inJustDecodeBounds = false;
        // BitmapFactory treats values below 1 as 1, so images smaller than the box decode at full
        // size.
        options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        return BitmapFactory.decodeFile(filepath, options);
    }

    /**
     * getPath() is the file path and getSize() the expected size in bytes. An index
     * past the end does nothing.
     */
    public void showPhoto(int index) {
        // Only the upper bound is checked; index must not be negative.
        if (index < photos.getPhotos().size()) {
            RandomAccessFile randomAccessFile = null;
            try {
                // A missing file leaves randomAccessFile null and fileLength at 0.
                randomAccessFile = new RandomAccessFile(photos.getPhotos().get(index).getPath(), "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            int fileLength = 0;
            if (randomAccessFile != null) {
                try {
                    // The file is opened only to read its length, cast to int, and closed in
                    // finally.
                    fileLength = (int) randomAccessFile.length();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        randomAccessFile.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Decoding runs even when the length could not be read.
            Bitmap bitmap = decodeSampledBitmap(photos.getPhotos().get(index).getPath(), 400, 400);
            if (bitmap != null) {
                // 文件大小与记录不符则视为原始照片已丢失
                if (photos.getPhotos().get(index).getSize() == fileLength) {
                    imageView.setImageBitmap(bitmap);
                    descriptionText.setText("路径：" + photos.getPhotos().get(index).getPath());
                } else {
                    descriptionText.setText("原始照片已丢失");
                }
            } else {
                // A null bitmap, as from a missing or undecodable file, gives this message.
                descriptionText.setText("照片已丢失");
            }
        }
    }

    /**
     * dialog is null until show() has run, so this must come after it.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        // Each call builds and displays a new AlertDialog and replaces the stored reference.
        dialog = builder.show();
    }
}
