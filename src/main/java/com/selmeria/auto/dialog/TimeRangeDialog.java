/*
 * Lets the user choose a start and end time of day, stored in AppState.minMinutes and
 * AppState.maxMinutes as minutes since midnight. Each time button opens a 24-hour picker preset to
 * the current value and relabels itself. Labels use the colon form when AppState.calibrated is
 * true and the 点/分 form otherwise. Confirm sends message 111 only when the start is before the
 * end, while cancel resets to a full day and also sends 111. show() must be called before any
 * button that dismisses.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

/**
 * 时间段设置对话框
 *
 */
public class TimeRangeDialog {
    private AlertDialog.Builder builder;
    private AlertDialog dialog;
    /**
     * Held as fields so the picker callbacks can relabel them.
     */
    private Button startButton, endButton;

    public TimeRangeDialog(final Context context, final Handler handler) {

        builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);

        View view = LayoutInflater.from(context).inflate(R.layout.timeset_dialog,
                null);

        TextView tv1 = view.findViewById(R.id.textView1);
        TextView tv2 = view.findViewById(R.id.textView2);
        TextView tv3 = view.findViewById(R.id.textView3);
        startButton = view.findViewById(R.id.button13);
        endButton = view.findViewById(R.id.button4);
        // minMinutes holds the start and maxMinutes the end, both as minutes since midnight.
        // 23*60+59 = 1439 is 23:59.
        AppState.minMinutes = 0;
        AppState.maxMinutes = 23 * 60 + 59;
        // Because the constructor resets the range, every new dialog starts from the full day
        // rather than a previously chosen range.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker opens at the stored start; for example, minMinutes 545 gives hour 545
                // / 60 = 9 and minute 545 % 60 = 5. The final true selects 24-hour mode.
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        if (AppState.calibrated) {
                            // Only the minute is zero-padded, so 9:05 shows as "9:05" while the
                            // initial label reads "00:00".
                            startButton.setText(hour + (minute > 9 ? ":" : ":0") + minute);
                        } else {
                            // The same time shows as "9点05分" in this form.
                            startButton.setText(hour + (minute > 9 ? "点" : "点0") + minute + "分");
                        }
                        // For example, 9:05 becomes 9 * 60 + 5 = 545.
                        AppState.minMinutes = hour * 60 + minute;
                    }
                }, AppState.minMinutes / 60, AppState.minMinutes % 60, true).show();
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hour, int minute) {
                        if (AppState.calibrated) {
                            endButton.setText(hour + (minute > 9 ? ":" : ":0") + minute);
                        } else {
                            endButton.setText(hour + (minute > 9 ? "点" : "点0") + minute + "分");
                        }
                        // For example, 23:59 becomes 1439.
                        AppState.maxMinutes = hour * 60 + minute;

                    }
                }, AppState.maxMinutes / 60, AppState.maxMinutes % 60, true).show();
            }
        });

        Button confirmButton = view.findViewById(R.id.button2);
        Button cancelButton = view.findViewById(R.id.button1);

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison is strict, so equal times are rejected; with both at 8:00, 480 <
                // 480 is false and only a toast appears.
                if (AppState.minMinutes < AppState.maxMinutes) {
                    handler.sendEmptyMessage(111);
                    dismiss();
                } else {
                    // The calibrated form takes its message from a string resource, while the
                    // other form uses a fixed text.
                    if (AppState.calibrated) {
                        Toast.makeText(
                                context,
                                context.getString(R.string.jieshushijianyingdayukaishishiijian),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "结束时间应大于开始时间", Toast.LENGTH_LONG).show();
                    }

                }

            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                AppState.minMinutes = 0;
                // Cancel sets the end to 1440 (24 * 60), one more than the 1439 set when the
                // dialog is built. It still sends 111 so the handler gets a full-day range.
                AppState.maxMinutes = 1440;
                handler.sendEmptyMessage(111);
                dismiss();
            }
        });

        // The initial labels match the values set at construction, 0 and 1439, in the chosen
        // format.
        if (AppState.calibrated) {

            startButton.setText("00:00");
            endButton.setText("23:59");
            tv1.setText(context.getString(R.string.anshijianchaxun));
            tv2.setText(context.getString(R.string.qishishijian));
            tv3.setText(context.getString(R.string.jieshushijian));
            confirmButton.setText(context.getString(R.string.queding));

            cancelButton.setText(context.getString(R.string.quxiao));

        } else {
            startButton.setText("0点00分");

            endButton.setText("23点59分");

            confirmButton.setText("确定");

            cancelButton.setText("取消");
        }
        builder.setView(view);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public void show() {
        // Assigns the dialog that confirm and cancel later dismiss.
        dialog = builder.show();
    }
}
