package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;

/**
 * Two-click check prompt: the first confirm only changes the instruction, and the second hands off
 * to the caller.
 */
public class ZeroCheckDialog2 {
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    TextView t2;
    /**
     * Kept per instance, so each new dialog starts at the first instruction.
     */
    private int step = 0;

    public ZeroCheckDialog2(Context context, final Handler handler) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        View inflate = LayoutInflater.from(context).inflate(R.layout.zero_dialog, (ViewGroup) null);
        TextView t1 = (TextView) inflate.findViewById(R.id.textView1);
        t2 = (TextView) inflate.findViewById(R.id.textView2);
        Button b2 = (Button) inflate.findViewById(R.id.button2);
        Button b1 = (Button) inflate.findViewById(R.id.button1);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (step == 0) {
                    t2.setText("Insert the probe into the exhaust");
                    step++;
                } else {
                    // Posts message 120 carrying the next instruction as obj, sets
                    // MainActivity.checksConfirmed, then closes.
                    Message obtainMessage = handler.obtainMessage();
                    obtainMessage.obj = "Press START to accelerate to Max RPM & Release";
                    obtainMessage.what = 120;
                    handler.sendMessage(obtainMessage);
                    MainActivity.checksConfirmed = true;
                    ZeroCheckDialog2.this.dismiss();
                }
            }
        });
        // Cancel closes at either stage without posting anything.
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ZeroCheckDialog2.this.dismiss();
            }
        });
        t1.setText("CHECKING");
        b2.setText(context.getString(R.string.queding));
        b1.setText(context.getString(R.string.quxiao));
        t2.setText("Check the vehicle is at operating temperature");
        dialogBuilder.setView(inflate);
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public void show() {
        this.dialog = dialogBuilder.show();
    }
}
