/*
 * Shows a two-button dialog with a given title and message. Either button may send a Message to
 * the caller's handler before closing, but only when its what code differs from the -100000
 * sentinel. setConfirmMessage sets the confirm code and label, and setCancelText sets the cancel
 * label. Labels reach the buttons only in showDialog, so these setters must be called first.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selmeria.auto.R;

public class MyAlertDialog {
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private TextView say;
	/**
	 * -100000 marks a code or argument as not set, so a real message code must differ from it.
	 */
	private int confirmWhat = -100000, confirmArg1 = -100000,
			confirmArg2 = -100000;
	private int cancelWhat = -100000, cancelArg1 = -100000,
			cancelArg2 = -100000;
	private Object cancelMessageObj, confirmMessageObj;

	private String cancelText, confirmText;
	private Button qd, qx;

	public MyAlertDialog(final Context context, String titleText,
			String messageText, final Handler handler) {
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.myalertdialog, null);

		LinearLayout body = view.findViewById(R.id.body);
		body.getLayoutParams();
		qd = view.findViewById(R.id.queding);
		qx = view.findViewById(R.id.tuichu);
		TextView title = view.findViewById(R.id.title);
		say = view.findViewById(R.id.say);

		title.setText(titleText);
		say.setText(messageText);

		qd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The message carries whatever the arg and obj fields hold: arg1 and arg2 start at
				// -100000 and obj starts null.
				if (confirmWhat != -100000) {
					Message message = handler.obtainMessage();
					message.what = confirmWhat;
					message.arg1 = confirmArg1;
					message.arg2 = confirmArg2;
					message.obj = confirmMessageObj;

					handler.sendMessage(message);
				}
				dismissDialog();
			}
		});

		qx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (cancelWhat != -100000) {
					Message message = handler.obtainMessage();
					message.what = cancelWhat;
					message.arg1 = cancelArg1;
					message.arg2 = cancelArg2;
					message.obj = cancelMessageObj;

					handler.sendMessage(message);
				}
				dismissDialog();
			}
		});

		dialogBuilder.setView(view);
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public void setCancelText(String text) {
		this.cancelText = text;
	}

	public void setConfirmMessage(String text, int what) {
		confirmWhat = what;
		confirmText = text;
	}

	public void showDialog() {
		// Labels are copied to the buttons here, so setter calls made after showDialog do not
		// change them.
		qx.setText(cancelText);
		qd.setText(confirmText);
		dialog = dialogBuilder.show();
	}
}
