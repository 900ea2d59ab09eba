package com.selmeria.auto;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public abstract class BaseView extends View {
    public BaseView(Context context) {
        super(context);
    }

    public BaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    private volatile RedrawThread renderThread;
    private volatile boolean running = true;

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        renderThread = null;
        super.onDetachedFromWindow();
    }

    /**
     * The first call after the view is attached only starts the refresh thread and draws nothing.
     * Every later call draws the content.
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // 首次绘制时启动刷新线程，之后绘制已计算好的内容
        if (renderThread == null) {
            running = true;
            renderThread = new RedrawThread();
            renderThread.start();
        } else {
            drawContent(canvas);
        }
    }

    class RedrawThread extends Thread {
        @Override
        public void run() {
            // Every 150 ms this updates, then calls postInvalidate, which may be called off the UI
            // thread. Interrupts do not end the loop; only detaching the view (running = false) or a
            // newer refresh thread does.
            while (running && renderThread == this) {
                updateContent();
                postInvalidate();
                try {
                    Thread.sleep(150);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    protected abstract void updateContent();

    protected abstract void drawContent(Canvas canvas);
}
