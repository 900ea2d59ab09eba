/*
 * Builds a settings menu whose entries each open another dialog (speed ratio, mode select, print
 * settings, advanced mode, about) and then close this menu. It also holds a switch that flips
 * AppState.autoMode and saves it. The constructor only inflates the layout, wires the listeners
 * and hands the view to the builder. showDialog must run before any listener or dismissDialog
 * does, because the AlertDialog field is assigned only there. Visibility and labels depend on
 * AppState.calibrated, which is read once at construction.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.SharedPrefs;

public class MoreDialog {
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	Handler handler;
	Context context;
	TextView isAutoView;
	SharedPrefs settings;
	public MoreDialog(final Context context,
			final Handler handler,final SharedPrefs settings) {
		this.context = context;
		this.handler = handler;
		this.settings = settings;
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setCancelable(false);

		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.moredialog, null);

        final TextView title = view.findViewById(R.id.title);
        // The title is overwritten only when calibrated; otherwise it keeps the text from the
        // layout.
        if (AppState.calibrated){
        	title.setText("More");
        }

		isAutoView = view.findViewById(R.id.isauto);
		// The switch image reflects AppState.autoMode when the menu is built. It is not
		// refreshed if the flag changes elsewhere while the menu is open.
		int image = AppState.autoMode ? R.drawable.kaiguan_kai_green
				: R.drawable.kaiguan_guan;
		isAutoView.setBackgroundResource(image);
		isAutoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The image is chosen from the old flag value before the flip. If autoMode was
				// true, the off image is shown, the flag becomes false, and that new value is
				// saved under "isAUTO".
				int image = AppState.autoMode ? R.drawable.kaiguan_guan
						: R.drawable.kaiguan_kai_green;
				AppState.autoMode = AppState.autoMode ? false
						: true;

				isAutoView.setBackgroundResource(image);
				settings.putBoolean("isAUTO",
						AppState.autoMode);
			}
		});

		final TextView speedMeterView = view.findViewById(R.id.textView8);

		speedMeterView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				SpeedRatioDialog speedRatioDialog = new SpeedRatioDialog(context,
						handler,settings);

				speedRatioDialog.show();
				// The next dialog is shown first and this menu is dismissed after it;
				// dismissDialog needs the dialog created in showDialog.
				dismissDialog();

			}
		});

		LinearLayout zsb1 = view.findViewById(R.id.zhuansuyi2);

		final TextView modeSetView = view.findViewById(R.id.textView1);

		modeSetView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// The mode dialog opens only when AppState.peaks is empty; otherwise a toast is
				// shown instead. The menu closes in both cases.
				if (AppState.peaks.size() == 0) {
					ModeSelectDialog modeSelect = new ModeSelectDialog(
							MoreDialog.this.context, handler,settings);
					modeSelect.show();
				} else {
					Toast.makeText(context, "请先清空数据", Toast.LENGTH_SHORT)
							.show();
				}
				dismissDialog();

			}
		});

		final TextView printSetView = view.findViewById(R.id.textView2);
		printSetView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PrintSetDialog printD = new PrintSetDialog(context, handler,settings);
				printD.showDialog();
				dismissDialog();

			}
		});

		final TextView advanceSetView = view.findViewById(R.id.textView4);
		advanceSetView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				AdvancedModeDialog advancedModeDialog = new AdvancedModeDialog(
						context, handler,settings);
				advancedModeDialog.show();
				dismissDialog();
			}
		});

		final TextView aboutView = view.findViewById(R.id.textView3);
		aboutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				new AboutDialog(context, handler).show();
				dismissDialog();
			}
		});

		// When calibrated, the speed-meter entry, its zsb1 row and the print entry are hidden, so
		// those dialogs cannot be reached from here.
		if(AppState.calibrated)
		{
			speedMeterView.setVisibility(View.GONE);
			zsb1.setVisibility(View.GONE);
			printSetView.setVisibility(View.GONE);
		}

		Button qd = view.findViewById(R.id.button2);
		Button qx = view.findViewById(R.id.button1);

		// Both buttons only close the menu; the switch has already saved its value on each click,
		// so nothing is committed here.
		qd.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismissDialog();
			}
		});

		qx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dismissDialog();
			}
		});
		
		// Calibrated builds take the button, print and about labels from string resources.
		// Otherwise only the two button labels are set, to fixed text.
		if (AppState.calibrated){
			qd.setText(context.getString(R.string.queding));
			qx.setText(context.getString(R.string.tuichu));
			printSetView.setText(context.getString(R.string.dayinshezhi));
			aboutView.setText(context.getString(R.string.guanyuruanjian));
		}else {
			qd.setText("确定");
			qx.setText("退出");
		}

		dialogBuilder.setView(view);
	}

	/**
	 * Requires showDialog to have run first; until then dialog is null.
	 */
	public void dismissDialog() {
		dialog.dismiss();
	}

	public void showDialog() {

		dialog = dialogBuilder.show();

	}
}
