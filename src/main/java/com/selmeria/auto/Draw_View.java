/*
 * Draws a line chart of the peaks queued in AppState.peakQueue, with axes and arrowheads coloured
 * by MainActivity.colorMode. BaseView's refresh thread calls updateContent to rebuild curvePath,
 * and the UI thread calls drawContent to paint it; both are synchronized, so a half-built path is
 * never drawn. The curve uses the size saved by the last drawContent call.
 */
package com.selmeria.auto;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.PeakData;

public class Draw_View extends BaseView {

    private Paint strokePaint = new Paint();
    private Paint fillPaint = new Paint();
    private Path curvePath = new Path();
    private Paint textPaint = new Paint();
    private Context context;

    private float height = 0;
    private float width = 0;


    public Draw_View(Context context) {
        super(context);
        this.context = context;
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(2);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setStrokeWidth(1);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(35);

    }


    @Override
    protected synchronized void drawContent(Canvas canvas) {

        // 设置画笔颜色
        int colorMode = MainActivity.colorMode;
        // Modes 0 and 1 have their own colours; any other value uses the third set.
        if (colorMode==0) {
            fillPaint.setColor(context.getResources().getColor(R.color.XY));
            strokePaint.setColor(context.getResources().getColor(R.color.line));
        }else if (colorMode==1){
            fillPaint.setColor(context.getResources().getColor(R.color.XY2));
            strokePaint.setColor(context.getResources().getColor(R.color.line2));
        }else {
            fillPaint.setColor(context.getResources().getColor(R.color.XY3));
            strokePaint.setColor(context.getResources().getColor(R.color.line3));
        }
        height = canvas.getHeight();
        width = canvas.getWidth();

        MainActivity.chartHeight=height;
        MainActivity.chartWidth=width;

        // Up-pointing arrowhead at the top of the Y axis, apex (w/10, h/10), base h/20 lower and
        // w/50 wide.
        Path path_left = new Path();
        path_left.moveTo(width / 10, height / 10);
        path_left.lineTo(width / 10 + width / 100, height / 10 + height / 20);
        path_left.lineTo(width / 10 - width / 100, height / 10 + height / 20);
        path_left.close();

        // Right-pointing arrowhead at the end of the X axis.
        Path path_right = new Path();
        path_right.moveTo(width / 10 * 9, height / 10 * 9);
        path_right.lineTo(width / 10 * 9 - height / 20, height / 10 * 9 + width / 100);
        path_right.lineTo(width / 10 * 9 - height / 20, height / 10 * 9 - width / 100);
        path_right.close();

        canvas.drawPath(path_left, fillPaint);
        canvas.drawPath(path_right, fillPaint);

        // Y axis at x = w/10 from 0.1h to 0.9h, X axis at y = 0.9h up to 0.9w.
        canvas.drawLine(width / 10, height / 10, width / 10, height / 10 * 9, fillPaint);
        canvas.drawLine(width / 10, height / 10 * 9, width / 10 * 9, height / 10 * 9, fillPaint);

        canvas.drawPath(curvePath, strokePaint);

        canvas.drawText("分享",(float) (width*0.15),(float) (height*0.15),textPaint);


    }


    @Override
    protected synchronized void updateContent() {
        curvePath.reset(); // 清除之前的路径
        // Floor of 5, so small peaks are not stretched to full height.
        float maxPeak = 5; // 用于存储最大峰值的变量
        // 遍历数据以找到最大峰值
        for (PeakData peakData : AppState.peakQueue) {
            if (peakData.getPeak() > maxPeak) {
                maxPeak = peakData.getPeak();
            }
        }
        // 根据最大峰值和容器高度来定义Y轴比例
        if (AppState.peakQueue.size() > 0) {
            PeakData peakData = AppState.peakQueue.peek();
            if (peakData != null) {
                // Peak 0 maps to 0.9h and maxPeak to 0.15h: with h=1000, maxPeak=10 and peak 5,
                // y=0.5*750+150=525. Until the first drawContent, width and height are 0 and all
                // points sit at the origin.
                curvePath.moveTo(width / 10, (float) ((1 - peakData.getPeak() / maxPeak) * height * 0.75 + height * 0.15));
            }
        }
        int i = 0;
        for (PeakData peakData : AppState.peakQueue) {
            // Points step right by 0.75% of the width from w/10, so i=100 lands at 0.85w.
            curvePath.lineTo((float) ((i++) * width * 0.75 / 100 + width / 10), (float) ((1 - peakData.getPeak() / maxPeak) * height * 0.75 + height * 0.15));
        }

    }
}
