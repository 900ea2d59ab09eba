/*
 * Lets the user choose one of two print modes with a radio group and saves the choice under
 * "PrintBiaoZhun" when confirmed. The choice is held in a field until then, so exiting discards
 * it. show() must run before either button is pressed, because dismiss() uses the dialog that
 * show() creates.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.SharedPrefs;

/**
 * 高级选项的对话框
 *
 */
public class AdvancedModeDialog {
    private AlertDialog dialog;
    private AlertDialog.Builder builder;

    /**
     * Starts at 0 on every new dialog. If the user confirms without touching the radio group, 0 is
     * saved whatever was stored before.
     */
    private int mode = 0;

    public AdvancedModeDialog(final Context context, final Handler handler, final SharedPrefs sharedPrefs) {

        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);		// 模式切换盘打印对话框
        View view = LayoutInflater.from(context).inflate(R.layout.gaoji_dialog,
                null);
        TextView title = view.findViewById(R.id.title);
        ViewGroup.LayoutParams lp = title.getLayoutParams();
        // Sets the title to three fifths of the screen width; for example, 1080 pixels gives 648.
        lp.width = MainActivity.screenWidth * 3 / 5;
        title.setLayoutParams(lp);

        RadioGroup rg1 = view.findViewById(R.id.moshiGroup1);
        rg1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                switch (checkedId) {
                    case R.id.moshi0:
                        AdvancedModeDialog.this.mode = 0;
                        break;
                    case R.id.moshi1:
                        AdvancedModeDialog.this.mode = 1;
                        break;

                    // Other checked ids leave the current mode unchanged.
                    default:
                        break;
                }

            }
        });

        Button confirmButton = view.findViewById(R.id.button2);
        Button exitButton = view.findViewById(R.id.button1);

        confirmButton.setText("确定");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The only place the mode is written to preferences.
                sharedPrefs.putInt("PrintBiaoZhun", AdvancedModeDialog.this.mode);
                dismiss();
            }
        });

        exitButton.setText("退出");
        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Leaves the stored mode untouched.
                dismiss();
            }
        });

        builder.setView(view);

    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        dialog = builder.show();
    }
}
