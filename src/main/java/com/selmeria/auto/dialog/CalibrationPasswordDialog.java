/*
 * Gates saving a calibration point behind a code typed into a non-cancelable dialog. On confirm
 * with the right code, the last five entries of CalibrationUtils.floatSamples are averaged and
 * compared with MainActivity.calibrationReference. A close enough mean is passed with
 * AppState.meterSerial to CalibrationUtils.saveCalibrationPoint, and the dialog closes; exit
 * closes it without saving anything.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.CalibrationUtils;

public class CalibrationPasswordDialog {
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;
    private int retryCount = 0;
    private EditText passwordField;
    private Button confirmButton;
    private Button exitButton;

    public CalibrationPasswordDialog(final Context context) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.jiaozhun_mima, (ViewGroup) null);
        passwordField = (EditText) view.findViewById(R.id.mima);
        confirmButton = (Button) view.findViewById(R.id.queding);
        exitButton = (Button) view.findViewById(R.id.tuichu);
        exitButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
        CalibrationPasswordDialog.this.dismiss();
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Any other entry, including an empty one, falls through to the wrong-code toast
                // and leaves the dialog open for another try.
                if (("" + CalibrationPasswordDialog.this.passwordField.getText().toString().trim()).equals("9902")) {
                    // Average of the last five samples, rounded to two decimals
                    float f = 0.0f;
                    // i runs from 1 to 5, reading indices size()-1 down to size()-5, so
                    // floatSamples must hold at least five values. Example: samples summing to
                    // 52.28 give 10.456, times 100 is 1045.6, which rounds to 1046, giving 10.46.
                    for (int i = 1; i < 6; i++) {
                        f += CalibrationUtils.floatSamples.get(CalibrationUtils.floatSamples.size() - i).floatValue();
                    }
                    float round = ((float) Math.round((f / 5.0f) * 100.0f)) / 100.0f;
                    // A mean more than 5.0 away from MainActivity.calibrationReference is refused with a toast, and
                    // nothing is saved.
                    if (Math.abs(round - MainActivity.calibrationReference) > 5.0f) {
                        Toast.makeText(context, "误差过大，请联系厂家", 0).show();
                        return;
                    }
                    // Example: with a reference of 20.0, a mean of 25.0 is saved while 25.01 is
                    // refused, because the check is strict.
                    CalibrationUtils.saveCalibrationPoint(round, MainActivity.calibrationReference, AppState.meterSerial);
                    CalibrationPasswordDialog.this.dismiss();
                    return;
                }
                Toast.makeText(context, "密码错误", 0).show();
            }
        });
        dialogBuilder.setView(view);
    }

    /**
     * dialog is assigned only in show, so show must run before dismiss.
     */
    public void dismiss() {
        this.dialog.dismiss();
    }

    public void show() {
        this.dialog = dialogBuilder.show();
    }
}
