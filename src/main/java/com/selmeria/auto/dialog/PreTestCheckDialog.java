/*
 * Shows a non-cancelable two-step confirmation dialog built from the zero_dialog layout. The first
 * confirm press advances step from 0 to 1 and changes the instruction. The second press posts a
 * message to the handler, sets a MainActivity flag and dismisses. The builder is prepared in the
 * constructor, but the AlertDialog exists only after show, so show must run before dismiss or any
 * button press.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;

/**
 * Two-click check prompt: the first confirm only changes the instruction, and the second hands off
 * to the caller.
 */
public class PreTestCheckDialog {
    /**
     * Null until show is called; calling dismiss before that throws NullPointerException.
     */
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    TextView t2;
    /**
     * Kept per instance, so each new dialog starts at the first instruction.
     */
    private int step = 0;

    public PreTestCheckDialog(Context context, final Handler handler) {
        dialogBuilder = new AlertDialog.Builder(context);
        // Back presses and outside touches do not close the dialog, so only the two buttons can.
        dialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.zero_dialog, null);
        TextView t1 = view.findViewById(R.id.textView1);
        t2 = view.findViewById(R.id.textView2);
        Button b2 = view.findViewById(R.id.button2);
        Button b1 = view.findViewById(R.id.button1);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // step is never reset, so showing the same instance again skips the first
                // instruction and the first press hands off at once.
                if (step == 0) {
                    t2.setText("Insert the probe into the exhaust");
                    step++;
                } else {
                    // Posts message 120 carrying the next instruction as obj, sets
                    // MainActivity.checksConfirmed, then closes.
                    Message msg = handler.obtainMessage();
                    msg.obj = "Press START to accelerate to Max RPM & Release";
                    msg.what = 120;
                    handler.sendMessage(msg);
                    MainActivity.checksConfirmed = true;
                    PreTestCheckDialog.this.dismiss();
                }
            }
        });
        // Cancel closes at either stage without posting anything.
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                PreTestCheckDialog.this.dismiss();
            }
        });
        t1.setText("CHECKING");
        b2.setText(context.getString(R.string.queding));
        b1.setText(context.getString(R.string.quxiao));
        t2.setText("Check the vehicle is at operating temperature");
        dialogBuilder.setView(view);
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public void show() {
        // Each call builds and shows a new dialog from the same builder and replaces the stored
        // reference.
        this.dialog = dialogBuilder.show();
    }
}
