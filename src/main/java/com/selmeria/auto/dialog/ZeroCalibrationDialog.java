/*
 * Asks the user to confirm a zero calibration in a non-cancelable dialog. Confirm sends 151 to the
 * caller's handler and closes. Exit closes without sending anything, so the handler hears about a
 * zero calibration only when it is confirmed. The labels depend on AppState.calibrated.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

public class ZeroCalibrationDialog {
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;

    public ZeroCalibrationDialog(Context context, final Handler handler) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.zero_dialog, null);
        TextView textView1 = view.findViewById(R.id.textView1);
        TextView textView2 = view.findViewById(R.id.textView2);
        final Button confirmButton = view.findViewById(R.id.button2);
        Button exitButton = view.findViewById(R.id.button1);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // 151 is sent before dismiss, so the handler is told even though the window closes
                // right after.
                handler.sendEmptyMessage(151);
                ZeroCalibrationDialog.this.dismiss();
            }
        });
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ZeroCalibrationDialog.this.dismiss();
            }
        });
        // When calibrated, the title and the button labels come from string resources, but the
        // instruction text is a fixed English literal. Otherwise all four are built-in Chinese
        // text.
        if (AppState.calibrated) {
            textView1.setText(context.getString(R.string.lingdianjiaozhun));
            textView2.setText("Please leave probe purging in fresh air, enter OK after Zero checking finishes.");
            confirmButton.setText(context.getString(R.string.queding));
            exitButton.setText(context.getString(R.string.tuichu));
        } else {
            textView1.setText("校准零点");
            textView2.setText("请将探针放置在清洁空气中，完成后点击确认");
            confirmButton.setText("确定");
            exitButton.setText("退出");
        }
        dialogBuilder.setView(view);
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    /**
     * Builds and shows the window in one call and keeps the result for dismiss, which needs show
     * to have run first.
     */
    public void show() {
        this.dialog = dialogBuilder.show();
    }
}
