package com.selmeria.auto.hosts;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

/**
 * Stand-in for the plate-recognition component (outside the app, not rebuilt). For a picture it
 * finds the plate as the region that stands out from the picture's background (its corner colour)
 * and sends the app broadcast "111" as the component does: "999" = "车牌识别", the picture's path,
 * the plate's left, top, width and height, and the number and colour a run supplies for it.
 */
public class PlateRecognizer {

    public static void recognize(Context context, String picturePath, String number, String colour) {
        Bitmap picture = BitmapFactory.decodeFile(picturePath);
        int background = picture.getPixel(0, 0);
        int left = picture.getWidth(), top = picture.getHeight(), right = -1, bottom = -1;
        for (int y = 0; y < picture.getHeight(); y++) {
            for (int x = 0; x < picture.getWidth(); x++) {
                int pixel = picture.getPixel(x, y);
                if (Math.abs(Color.red(pixel) - Color.red(background)) + Math.abs(Color.green(pixel) - Color.green(background))
                        + Math.abs(Color.blue(pixel) - Color.blue(background)) > 96) {
                    left = Math.min(left, x);
                    top = Math.min(top, y);
                    right = Math.max(right, x);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        Intent result = new Intent("111");
        result.putExtra("999", "车牌识别");
        result.putExtra("path", picturePath);
        result.putExtra("left", left);
        result.putExtra("top", top);
        result.putExtra("width", right - left + 1);
        result.putExtra("height", bottom - top + 1);
        result.putExtra("number", number);
        result.putExtra("color", colour);
        context.sendBroadcast(result);
    }
}
