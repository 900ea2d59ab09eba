/*
 * Controls two engine-speed settings that take effect as soon as they change. A checkbox sets
 * whether engine speed is printed and writes AppState.printEngineSpeed and "isPrintZhuanSu" on
 * every change. A switch toggles the rpm meter, updates its own background, saves the new state
 * and notifies the handler. The exit button only closes, so nothing is reverted. show() must be
 * called before dismiss().
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.SharedPrefs;

/**
 * 打印转速仪的对话框
 *
 */
public class SpeedRatioDialog {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    CheckBox checkBox;
    TextView switchButton;

    public SpeedRatioDialog(final Context context, final Handler handler, final SharedPrefs sharedPrefs) {

        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        View view = LayoutInflater.from(context).inflate(R.layout.fadongjizhuansuyi_dialog, null);
        TextView title = view.findViewById(R.id.textView1);

        switchButton = view.findViewById(R.id.button3);
        checkBox = view.findViewById(R.id.checkBox);
        // The initial state is set before the listener is attached, so loading the current value
        // does not trigger a save.
        checkBox.setChecked(AppState.printEngineSpeed);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppState.printEngineSpeed = isChecked;
                sharedPrefs.putBoolean("isPrintZhuanSu", isChecked);
            }
        });
        // The switch's background starts out matching the current rpm-meter state.
        if (AppState.rpmMeterEnabled) {
            switchButton.setBackgroundResource(R.drawable.kaiguan_kai_green);
        } else {
            switchButton.setBackgroundResource(R.drawable.kaiguan_guan);
        }
        ViewGroup.LayoutParams lp = switchButton.getLayoutParams();
        // Sets the switch to a quarter of the screen width; for example, 1080 * 5 / 20 = 270.
        lp.width = AppState.screenWidth * 5 / 20;
        switchButton.setLayoutParams(lp);
        switchButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // rpmMeterEnabled and vibrate always flip together. The new rpmMeterEnabled value is
                // saved as "ZhuanSuYi", and message 710 is sent after every toggle.
                if (!AppState.rpmMeterEnabled) {
                    AppState.rpmMeterEnabled = true;
                    AppState.vibrate = true;
                    switchButton.setBackgroundResource(R.drawable.kaiguan_kai_green);
                } else {
                    switchButton.setBackgroundResource(R.drawable.kaiguan_guan);
                    AppState.rpmMeterEnabled = false;
                    AppState.vibrate = false;
                }
                sharedPrefs.putBoolean("ZhuanSuYi", AppState.rpmMeterEnabled);
                handler.sendEmptyMessage(710);
            }
        });
        Button exitButton = view.findViewById(R.id.button1);
        // Exit closes without undoing either change, since both are saved as soon as they are
        // made.
        exitButton.setText("退出");

        exitButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        builder.setView(view);

    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        // Creates the dialog that dismiss() closes.
        dialog = builder.show();
    }
}
