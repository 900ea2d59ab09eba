/*
 * Picks a test mode and, on confirm, writes it to MainActivity.testStandard, saves it under
 * "ceshifangshiSet" through SharedPrefs and sends 14 to the caller's handler. The pending choice
 * lives in the mode field. It is seeded from testStandard, updated by the radio listener and read
 * by confirm.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.SharedPrefs;

/**
 * Radio list of modes 0 to 12 backed by MainActivity.testStandard. Only confirm writes the choice back.
 */
public class ModeSelectDialog {
    private AlertDialog dialog;
    /**
     * Holds the pending choice; it changes only through the radio listener and is written out only
     * on confirm.
     */
    private int mode = 0;
    private AlertDialog.Builder dialogBuilder;

    public ModeSelectDialog(final Context context, final Handler handler, final SharedPrefs prefs) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.modeselect, null);
        TextView textView1 = view.findViewById(R.id.title);
        // Because mode is seeded from testStandard, confirming without a change writes the current
        // value back. A value outside 0 to 12 checks no button but is still kept and written back
        // as it is.
        this.mode = MainActivity.testStandard;
        RadioGroup rg = view.findViewById(R.id.moshiGroup1);
        // check runs before the listener is attached, so this initial selection does not fire
        // onCheckedChanged; mode is already right from the line above.
        if (MainActivity.testStandard == 0) {
            rg.check(R.id.moshi0);
        } else if (MainActivity.testStandard == 1) {
            rg.check(R.id.moshi1);
        } else if (MainActivity.testStandard == 2) {
            rg.check(R.id.moshi2);
        } else if (MainActivity.testStandard == 3) {
            rg.check(R.id.moshi3);
        } else if (MainActivity.testStandard == 4) {
            rg.check(R.id.moshi4);
        } else if (MainActivity.testStandard == 5) {
            rg.check(R.id.moshi5);
        } else if (MainActivity.testStandard == 6) {
            rg.check(R.id.moshi6);
        } else if (MainActivity.testStandard == 7) {
            rg.check(R.id.moshi7);
        } else if (MainActivity.testStandard == 8) {
            rg.check(R.id.moshi8);
        } else if (MainActivity.testStandard == 9) {
            rg.check(R.id.moshi9);
        } else if (MainActivity.testStandard == 10) {
            rg.check(R.id.moshi10);
        } else if (MainActivity.testStandard == 11) {
            rg.check(R.id.moshi11);
        } else if (MainActivity.testStandard == 12) {
            rg.check(R.id.moshi12);
        }
        rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // An id that matches none of the thirteen buttons leaves mode unchanged.
                if (checkedId == R.id.moshi0) {
                    ModeSelectDialog.this.mode = 0;
                } else if (checkedId == R.id.moshi1) {
                    ModeSelectDialog.this.mode = 1;
                } else if (checkedId == R.id.moshi2) {
                    ModeSelectDialog.this.mode = 2;
                } else if (checkedId == R.id.moshi3) {
                    ModeSelectDialog.this.mode = 3;
                } else if (checkedId == R.id.moshi4) {
                    ModeSelectDialog.this.mode = 4;
                } else if (checkedId == R.id.moshi5) {
                    ModeSelectDialog.this.mode = 5;
                } else if (checkedId == R.id.moshi6) {
                    ModeSelectDialog.this.mode = 6;
                } else if (checkedId == R.id.moshi7) {
                    ModeSelectDialog.this.mode = 7;
                } else if (checkedId == R.id.moshi8) {
                    ModeSelectDialog.this.mode = 8;
                } else if (checkedId == R.id.moshi9) {
                    ModeSelectDialog.this.mode = 9;
                } else if (checkedId == R.id.moshi10) {
                    ModeSelectDialog.this.mode = 10;
                } else if (checkedId == R.id.moshi11) {
                    ModeSelectDialog.this.mode = 11;
                } else if (checkedId == R.id.moshi12) {
                    ModeSelectDialog.this.mode = 12;
                }
            }
        });
        Button b2 = view.findViewById(R.id.button2);
        Button b1 = view.findViewById(R.id.button1);
        b2.setText("确定");
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The static field and the stored preference get the same value before 14 is sent,
                // so the handler sees the new mode from either source.
                MainActivity.testStandard = ModeSelectDialog.this.mode;
                prefs.putInt("ceshifangshiSet", ModeSelectDialog.this.mode);
                handler.sendEmptyMessage(14);
                ModeSelectDialog.this.dismiss();
            }
        });
        b1.setText("退出");
        // Exit discards any selection, so MainActivity.testStandard and the stored setting stay as they
        // were.
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ModeSelectDialog.this.dismiss();
            }
        });
        dialogBuilder.setView(view);
    }

    /**
     * dialog is set only in show, so show must run before dismiss.
     */
    public void dismiss() {
        this.dialog.dismiss();
    }

    public void show() {
        this.dialog = dialogBuilder.show();
    }
}
