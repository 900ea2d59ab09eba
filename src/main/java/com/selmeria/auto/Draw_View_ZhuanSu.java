/*
 * Draws a tachometer dial for AppState.engineSpeed off-screen and shows it. BaseView's refresh
 * thread calls updateContent, which uses the size from onSizeChanged to paint dots, labels 0 to 5,
 * a hub, a needle and the reading onto a new bitmap, then publishes it; drawContent on the UI
 * thread only copies the latest published bitmap.
 */
package com.selmeria.auto;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.Log;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.DensityScaler;

public class Draw_View_ZhuanSu extends BaseView {

    public int counter = 0;
    private Paint textPaint = new Paint();
    private Paint circlePaint = new Paint();
    /**
     * Latest finished dial; volatile so the UI thread sees each bitmap the refresh thread
     * publishes.
     */
    private volatile Bitmap bitmap;
    private Canvas canvas;
    private Context context;
    private int height = 0;
    private int width = 0;


    public Draw_View_ZhuanSu(Context context, Handler handler) {
        super(context);

        this.context = context;

        textPaint.setStrokeWidth(2);
        textPaint.setAntiAlias(true);       //设置是否抗锯齿
        textPaint.setFilterBitmap(true);    //设置是否对位图进行滤波处理
        textPaint.setTextSize(35);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);

        circlePaint.setStrokeWidth(2);
        circlePaint.setAntiAlias(true);
        circlePaint.setFilterBitmap(true);
        circlePaint.setColor(Color.WHITE);

    }

    @Override
    protected void drawContent(Canvas canvas) {
        // nothing to show until the refresh thread has built the first dial
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, 0, 0, textPaint);
        }

    }


    @Override
    protected void updateContent() {
        // The size comes from onSizeChanged; until then no bitmap is made. A fresh full-size
        // bitmap is built on each refresh, and drawContent shows the latest finished one.
        if (height > 0 && width > 0) {
            // 创建一个与视图尺寸相同的 Bitmap 对象
            Bitmap next = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(next); // 创建在该 Bitmap 上绘制的 Canvas 对象

            // The dial and needle turn green while a test runs and white otherwise, rechecked on
            // every refresh.
            if (AppState.testRunning) {
                circlePaint.setColor(Color.GREEN);
                textPaint.setColor(Color.GREEN);
            } else {
                circlePaint.setColor(Color.WHITE);
                textPaint.setColor(Color.WHITE);
            }

            circlePaint.setTextAlign(Paint.Align.CENTER);
            circlePaint.setTextSize(DensityScaler.scaleForDensity(30));

            double degrees;
            int angle = 0;
            int halfTurn = 180;
            int quarterTurn = 90;

            // Integer division is used throughout. With w=500 and h=600, margin=20 and the dial centre
            // is (220,220).
            float margin = height / 30;

            // Eleven dots at 18-degree steps; negative angles put them on the upper half since
            // screen y grows down, from the right end (i=0) to the left (i=10).
            for (int i = 0; i < 11; i++) {
                angle = (i * -18);
                degrees = (angle * Math.PI / 180);
                float y = (float) Math.sin(degrees);
                float x = (float) Math.cos(degrees);
                float bigDotRadius = height / 35;
                float smallDotRadius = height / 50;
                // Even steps get a big dot and a label from abs(5 - i/2): 5 at the right end down
                // to 0 at the left.
                if (i % 2 == 0) {
                    // Dots lie on a radius of 2w/5; in the example i=0 lands at (420,220) with
                    // radius 17 and i=10 at (20,220).
                    canvas.drawCircle(x * width * 2f / 5 + margin + width * 2 / 5, y * width * 2f / 5 + margin + width * 2 / 5, bigDotRadius, circlePaint);
                    // Labels sit on the smaller 2w/6 radius and use 3w/7 for y, a little lower
                    // than the dot centre.
                    canvas.drawText(Math.abs(5 - i / 2) + "", x * width * 2f / 6 + margin + width * 2 / 5, y * width * 2f / 6 + margin + width * 3 / 7, circlePaint);
                } else {
                    canvas.drawCircle(x * width * 2f / 5 + margin + width * 2 / 5, y * width * 2f / 5 + margin + width * 2 / 5, smallDotRadius, circlePaint);
                }

            }
            float hubRadius = height / 20;
            canvas.drawCircle(margin + width * 2 / 5, margin + width * 2 / 5, hubRadius, circlePaint);
            // Needle angle: engineSpeed 0 gives 180 (left, label 0), 2500 gives 90, and 5000 gives 0
            // (right, label 5), matching the x1000 caption. Larger values pass the right end.
            angle = (halfTurn - AppState.engineSpeed * 180 / 5000);
            degrees = (angle * Math.PI / 180);
            float y = (float) Math.sin(degrees);
            float x = (float) Math.cos(degrees);
            // Points at angle+90 and angle+270 on the hub circle give the needle's two base
            // corners, at right angles to its direction.
            degrees = ((quarterTurn + angle) * Math.PI / 180);
            float y1 = (float) Math.sin(degrees);
            float x1 = (float) Math.cos(degrees);
            degrees = ((quarterTurn + halfTurn + angle) * Math.PI / 180);
            float y2 = (float) Math.sin(degrees);
            float x2 = (float) Math.cos(degrees);

            Path path = new Path();
            // 将画笔移动到指定的坐标点
            path.moveTo(margin + width * 2 / 5 + x1 * hubRadius, margin + width * 2 / 5 - y1 * hubRadius);
            path.lineTo(margin + width * 2 / 5 + x2 * hubRadius, margin + width * 2 / 5 - y2 * hubRadius);
            path.lineTo(margin + width * 2 / 5 + width * 2 / 6
                    * x, margin + width * 2 / 5 - width * 2 / 6
                    * y);
            path.lineTo(margin + width * 2 / 5 + x1 * hubRadius, margin + width * 2 / 5 - y1 * hubRadius);
            canvas.drawPath(path, textPaint);


            canvas.drawText("x1000", margin + width * 2 / 5, height / 2, circlePaint);
            if (AppState.engineSpeed > 0) {
                // The reading is drawn only for positive speeds, with its baseline at the bottom
                // edge.
                canvas.drawText(AppState.engineSpeed + "", margin + width * 2 / 5, height, textPaint);
            }
            // Publishing only after all drawing is done keeps drawContent from showing a partly
            // drawn dial.
            bitmap = next;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        height = h;
        width = w;
        Log.i("tag", "-------QQQ1Q22t" + height + "__" + width);
    }


}
