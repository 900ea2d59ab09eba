/*
 * Shows a dialog with seven radio buttons for levels -1 to 5 and preselects the one matching
 * MainActivity.thresholdLevel. The user's picks are tracked in the sensitivity field, and only the
 * confirm button writes that value out. Cancel closes the dialog with nothing changed. As in the
 * other dialogs, show must run before dismiss, since only show creates the dialog.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.SharedPrefs;

/**
 * Lets the user pick a level from -1 to 5. Confirming stores it in MainActivity.thresholdLevel and in prefs,
 * and sets xl and zl.
 */
public class SensitivityDialog {

    /**
     * Assigned by show; dismiss relies on it.
     */
    private AlertDialog dialog;

	private AlertDialog.Builder dialogBuilder;
	
	/**
	 * The 2 only holds until the constructor copies thresholdLevel in.
	 */
	private int sensitivity = 2;

	private RadioGroup.OnCheckedChangeListener noOpCheckListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
		}
	};

	public SensitivityDialog(final Context context, Handler handler, final SharedPrefs sharedPrefs) {

		dialogBuilder = new AlertDialog.Builder(context);
		// The back key does not close the dialog; both buttons call dismiss.
		dialogBuilder.setCancelable(false);
		View view = LayoutInflater.from(context).inflate(R.layout.sensitivity_dialog, null);
		
		Log.i("tag", "-----tttth"+AppState.screenWidth);
		
		TextView thresholdTitle = view.findViewById(R.id.title);
		TextView thresholdLabel = view.findViewById(R.id.say);
		if (AppState.calibrated) {
			thresholdTitle.setText(context.getString(R.string.yuzhishezhi));
			thresholdLabel.setText(context.getString(R.string.dipaifangjiandeqingshidangtiaodiyuzhi));
		}

		// The ids radio and radio0 to radio5 stand for levels -1 and 0 to 5 in both switches
		// below.
		RadioGroup thresholdGroup = view.findViewById(R.id.lingmindu);
		RadioButton levelMinus1 = view.findViewById(R.id.radio);
		RadioButton level0 = view.findViewById(R.id.radio0);
		RadioButton level1 = view.findViewById(R.id.radio1);
		RadioButton level2 = view.findViewById(R.id.radio2);
		RadioButton level3 = view.findViewById(R.id.radio3);
		RadioButton level4 = view.findViewById(R.id.radio4);
		RadioButton level5 = view.findViewById(R.id.radio5);
		Button confirmButton = view.findViewById(R.id.queding);
		Button cancelButton = view.findViewById(R.id.quxiao);

		confirmButton.setText("确定");

		Log.i("tag", "-----tttth2");
		Log.i("tag", "----onClick2: " + sensitivity + "__" + MainActivity.thresholdLevel);
		// 显示出上次使用thresholdLevel
		sensitivity = MainActivity.thresholdLevel;
		switch (sensitivity) {
		case -1:
			thresholdGroup.check(R.id.radio);
			break;
		case 0:
			thresholdGroup.check(R.id.radio0);
			break;
		case 1:
			thresholdGroup.check(R.id.radio1);
			break;
		case 2:
			thresholdGroup.check(R.id.radio2);
			break;
		case 3:
			thresholdGroup.check(R.id.radio3);
			break;
		case 4:
			thresholdGroup.check(R.id.radio4);
			break;
		case 5:
			thresholdGroup.check(R.id.radio5);
			break;

		default:
			break;
		}

		// This listener is attached after the preselection above, so the initial check does not
		// pass through it; sensitivity already holds thresholdLevel.
		RadioGroup.OnCheckedChangeListener checkListener = new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// A checked id outside the seven leaves sensitivity unchanged.
				switch (checkedId) {

				case R.id.radio: {
					sensitivity = -1;
					break;
				}

				case R.id.radio0: {
					sensitivity = 0;
					break;
				}

				case R.id.radio1: {
					sensitivity = 1;
					break;
				}
				case R.id.radio2: {
					sensitivity = 2;
					break;
				}
				case R.id.radio3: {
					sensitivity = 3;
					break;
				}
				case R.id.radio4: {
					sensitivity = 4;
					break;
				}
				case R.id.radio5: {
					sensitivity = 5;
					break;
				}

				}
			}
		};

		thresholdGroup.setOnCheckedChangeListener(checkListener);
		confirmButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// thresholdLevel and prefs are updated for every level, but xl and zl only for -1..4. Level 5
				// keeps the previous values. From 0 to 4 each value is 0.2 + 0.05 × level, e.g. 3
				// gives 0.35, and -1 gives the same 0.2 as 0.
				MainActivity.thresholdLevel = sensitivity;
				// Stored under the key SensitivtyINT exactly as spelled here, so any reader must
				// use the same string.
				sharedPrefs.putInt("SensitivtyINT", sensitivity);
				// Switches on the value just assigned, which equals sensitivity.
				switch (MainActivity.thresholdLevel) {
				case -1:
					MainActivity.xl = 0.2f;
					MainActivity.zl = 0.2f;
					break;
				case 0:
					MainActivity.xl = 0.2f;
					MainActivity.zl = 0.2f;
					break;
				case 1:

					MainActivity.xl = 0.25f;
					MainActivity.zl = 0.25f;
					break;
				case 2:
					MainActivity.xl = 0.3f;
					MainActivity.zl = 0.3f;
					break;
				case 3:
					MainActivity.xl = 0.35f;
					MainActivity.zl = 0.35f;
					break;
				case 4:
					MainActivity.xl = 0.4f;
					MainActivity.zl = 0.4f;
					break;
				}

				// Closes only after the level, prefs, xl and zl have been updated.
				dismiss();

				Log.i("tag", "----onClick: " + sensitivity + "__" + MainActivity.thresholdLevel);
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dismiss();

			}
		});

		// When calibrated, each button shows a threshold in m-1, from 0.01 for level -1 up to 0.8
		// for level 5, with level 1 marked Default. These numbers are label text only and differ
		// from the xl and zl values set on confirm.
		if (AppState.calibrated) {
			confirmButton.setText(context.getString(R.string.queding));
			cancelButton.setText(context.getString(R.string.quxiao));
			String thresholdName = context.getString(R.string.yuzhi);
			levelMinus1.setText(""+thresholdName +":"+ 0.01 + "(m-1)");
			level0.setText(""+thresholdName +":"+ 0.05 + "(m-1)");
			level1.setText(""+thresholdName +":"+ 0.1 + "(m-1)  ( Default )");
			level2.setText(""+thresholdName +":"+ 0.2 + "(m-1)");
			level3.setText(""+thresholdName +":"+ 0.3 + "(m-1)");
			level4.setText(""+thresholdName +":"+ 0.5 + "(m-1)");
			level5.setText(""+thresholdName +":"+ 0.8 + "(m-1)");
		}
		Log.i("tag", "-----tttth4");
		// The dialog is created from this builder when show is called.
		dialogBuilder.setView(view);

	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	public void show() {
		dialog = dialogBuilder.show();
	}
	
}
