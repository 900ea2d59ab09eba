/*
 * Asks the user to choose between generating a report and then clearing data, or only clearing
 * data. The choice goes to the caller's handler as a message code. The radio group updates select,
 * and the confirm button turns it into a message and closes the dialog. Exit closes without
 * sending anything. showDialog must run before either button is pressed, because dismissDialog
 * uses the dialog it creates.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.SharedPrefs;

public class NextDialog {
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;

	private RadioGroup rg;
	private TextView title;
	/**
	 * 0 means report then clear, and 1 means clear only. It starts at 0 to match radio0, which is
	 * checked before the listener is attached, so the listener does not fire for that first check.
	 */
	int select = 0;

	public NextDialog(final Context context, final Handler handler,
			final SharedPrefs settings) {
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.nextdialog, null);

		title = view.findViewById(R.id.title);

		rg = view.findViewById(R.id.radioGroup);

		rg.check(R.id.radio0);
		RadioButton rb0 = view.findViewById(R.id.radio0);
		RadioButton rb1 = view.findViewById(R.id.radio1);

		rg.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup rg, int id) {

				switch (id) {
				case R.id.radio0:
					select = 0;
					break;

				case R.id.radio1:
					select = 1;
					break;

				default:
					break;
				}

			}
		});

		Button qx = view.findViewById(R.id.tuichu);
		qx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismissDialog();
			}
		});
		Button qd = view.findViewById(R.id.queding);
		qd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Message message = handler.obtainMessage();
				// select 0 sends what 9 with arg1 1; select 1 sends what 8 and does not set arg1.
				switch (select) {
				case 0:
					// generate the report, then clear the data
					message.what = 9;
					message.arg1 = 1;
					break;

				case 1:
					// only clear the data
					message.what = 8;
					break;

				default:
					break;
				}
				handler.sendMessage(message);
				dismissDialog();

			}
		});
		// Labels are replaced from string resources only when calibrated; otherwise the layout
		// text stays.
		if(AppState.calibrated){
			rb0.setText(context.getString(R.string.shengchengbaobiaobingqingchushuju));
			rb1.setText(context.getString(R.string.jinqingchushuju));
			title.setText(context.getString(R.string.qingquerenxialiexinxi));
			qx.setText(context.getString(R.string.tuichu));
			qd.setText(context.getString(R.string.queding));
		}
		dialogBuilder.setView(view);
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public void showDialog() {
		dialog = dialogBuilder.show();

	}

}
