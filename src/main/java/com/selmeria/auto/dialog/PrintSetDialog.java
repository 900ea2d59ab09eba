/*
 * Lets the user pick a print mode. On device types 7 and 8, confirming stores it in
 * AppState.printType and in settings under "PrintType", then sends code 14 to the caller's
 * handler. On other device types the dialog shows radio1 checked, hides the third option and saves
 * nothing on confirm. printMode carries the pending choice from the radio listener to the confirm
 * button.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.SharedPrefs;

/**
 * 
 * 打印模式选择Dialog
 * 
 */

public class PrintSetDialog {
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private int printMode = 0;
	/**
	 * Any message delivered to this handler closes the dialog. The no-argument Handler is bound to
	 * the looper of the thread that builds the dialog.
	 */
	private Handler dismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			dismissDialog();
		}
	};

	public PrintSetDialog(final Context context, final Handler handler,
			final SharedPrefs settings) {
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(context);

		View view = inflater.inflate(R.layout.printset, null);
		TextView title = view.findViewById(R.id.title);
		final ViewGroup.LayoutParams params = title.getLayoutParams();
		// The title is four fifths of the screen width; for example, 1080 * 4 / 5 = 864 pixels.
		params.width = MainActivity.screenWidth * 4 / 5;
		title.setLayoutParams(params);

		RadioGroup rg = view.findViewById(R.id.radioGroup1);
		RadioButton mode0 = view.findViewById(R.id.radio0);
		RadioButton mode1 = view.findViewById(R.id.radio1);
		RadioButton mode2 = view.findViewById(R.id.radio2);
		if (MainActivity.deviceType == 7 || MainActivity.deviceType == 8) {
			int pt = AppState.printType;
			// A stored value outside 0 to 2 leaves no button checked.
			if (pt == 0)
				rg.check(R.id.radio0);
			else if (pt == 1)
				rg.check(R.id.radio1);
			else if (pt == 2)
				rg.check(R.id.radio2);
		} else {
			rg.check(R.id.radio1);
			mode2.setVisibility(RadioButton.GONE);
		}

		// Starting from the stored value means that confirming without touching the radios saves
		// the same mode again.
		printMode = AppState.printType;

		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {

				// Any id other than radio0 and radio2 maps to mode 1.
				switch (checkedId) {
				case R.id.radio0:
					printMode = 0;
					break;
				case R.id.radio2:
					printMode = 2;
					break;

				default:
					printMode = 1;
					break;
				}
			}
		});
		final Button qd = view.findViewById(R.id.button2);

		final Button qx = view.findViewById(R.id.button1);

		qd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (MainActivity.deviceType == 7 || MainActivity.deviceType == 8) {
					AppState.printType = printMode;

					settings.putInt("PrintType", printMode);
					handler.sendEmptyMessage(14);
				}
				dismissDialog();

			}
		});

		qx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismissDialog();

			}
		});
		// Only the first two options and the title get resource labels; the third option keeps its
		// layout text.
		if (AppState.calibrated) {
			qd.setText(context.getString(R.string.queding));
			qx.setText(context.getString(R.string.tuichu));
			mode0.setText(context.getString(R.string.dayinmoshiyi));
			mode1.setText(context.getString(R.string.dayinmoshier));
			title.setText(context.getString(R.string.dayinshezhi));
		} else {
			qd.setText("确定");
			qx.setText("退出");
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
