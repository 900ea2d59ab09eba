/*
 * Asks for a lower and an upper bound, stores them in AppState.minValue and AppState.maxValue,
 * sends 111 to the caller's handler and closes. Confirm checks the text first, while the other
 * button resets the range to 0 to 100. Labels come from string resources when AppState.calibrated
 * is true and from built-in Chinese text otherwise.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;

public class MeanValueSetDialog {
    private AlertDialog dialog;
    private EditText minEdit;
    private EditText maxEdit;
    private AlertDialog.Builder dialogBuilder;

    public MeanValueSetDialog(final Context context, final Handler handler) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.meanvalueset_dialog, null);
        TextView t1 = view.findViewById(R.id.textView1);
        TextView t2 = view.findViewById(R.id.textView2);
        TextView t3 = view.findViewById(R.id.textView3);
        this.minEdit = view.findViewById(R.id.editText1);
        this.maxEdit = view.findViewById(R.id.editText2);
        // The hints only show as placeholders and are never read as values, so empty fields are
        // still refused.
        this.maxEdit.setHint("16");
        this.minEdit.setHint("0.0");
        this.minEdit.setHintTextColor(Color.GRAY);
        this.maxEdit.setHintTextColor(Color.GRAY);
        Button b2 = view.findViewById(R.id.button2);
        Button b1 = view.findViewById(R.id.button1);
        b2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String minText = MeanValueSetDialog.this.minEdit.getText().toString().trim() + "";
                String maxText = MeanValueSetDialog.this.maxEdit.getText().toString().trim() + "";
                // Both fields must be non-empty after trim; each failure path shows a toast and
                // keeps the dialog open.
                if (minText.length() <= 0 || maxText.length() <= 0) {
                    Toast.makeText(context,
                            (AppState.calibrated ? context.getString(R.string.qingshuruyaochaxundefanwei) : "请输入要查询的范围"), Toast.LENGTH_LONG).show();
                    return;
                }
                try {
                    // Float.parseFloat throws on text such as "abc"; the catch below then shows
                    // the wrong-number toast, and nothing is stored.
                    float min = Float.parseFloat(minText);
                    float max = Float.parseFloat(maxText);
                    // Equal bounds pass. Example: min 5 with max 3 is refused, while min 3 with
                    // max 3 is stored.
                    if (max < min) {
                        Toast.makeText(context,
                                (AppState.calibrated ? context.getString(R.string.qingshuruzhengquedefanwei) : "请输入正确的范围"), Toast.LENGTH_LONG).show();
                        return;
                    }
                    // The bounds are written before 111 is sent, so the handler reads the updated
                    // range.
                    AppState.maxValue = max;
                    AppState.minValue = min;
                    handler.sendEmptyMessage(111);
                    MeanValueSetDialog.this.dismiss();
                } catch (Exception e) {
                    Toast.makeText(context, (AppState.calibrated ? context.getString(R.string.qingshuruzhengquedeshuzi) : "请输入正确的数字"), Toast.LENGTH_LONG).show();
                }
            }
        });
        b1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // This button writes fixed bounds and notifies the handler the same way confirm
                // does, so closing through it replaces any earlier range with 0 to 100.
                AppState.maxValue = 100.0f;
                AppState.minValue = 0.0f;
                handler.sendEmptyMessage(111);
                MeanValueSetDialog.this.dismiss();
            }
        });
        // Only the calibrated branch sets t1 to t3; otherwise they keep the layout's text.
        if (AppState.calibrated) {
            t1.setText(context.getString(R.string.junzhichaxun));
            t2.setText(context.getString(R.string.junzhidayudengyu) + ":");
            t3.setText(context.getString(R.string.junzhixiaoyudengyu) + ":");
            b1.setText(context.getString(R.string.quxiao));
            b2.setText(context.getString(R.string.queding));
        } else {
            b1.setText("取消");
            b2.setText("确定");
        }
        dialogBuilder.setView(view);
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public void show() {
        this.dialog = dialogBuilder.show();
    }
}
