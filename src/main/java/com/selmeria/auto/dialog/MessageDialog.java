/*
 * Shows a fixed message in a non-cancelable dialog that is built once in the constructor. No
 * button is wired here, so the window stays open until the caller calls dismiss, which needs show
 * to have run first.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selmeria.auto.R;

public class MessageDialog {
    private AlertDialog dialog;
    private AlertDialog.Builder dialogBuilder;

    public MessageDialog(Context context, Handler handler, String message) {
        dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setCancelable(false);
        View view = LayoutInflater.from(context).inflate(R.layout.kane_saydialog, null);
        ((TextView) view.findViewById(R.id.say)).setText(message);
        dialogBuilder.setView(view);
    }

    public void dismiss() {
        this.dialog.dismiss();
    }

    public void show() {
        this.dialog = dialogBuilder.show();
    }
}
