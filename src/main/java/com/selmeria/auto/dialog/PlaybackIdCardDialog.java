/*
 * Lists the ID card records read from a source file and lets the user select one row. It offers
 * two actions: export the file's report on a background thread, or show details of the selected
 * record. The constructor replaces the shared AppState.jsonBuffer with the records read through
 * CardReportHelper, and the detail button later indexes that list with selectedPosition (-1
 * meaning none). showDialog must be called before any button or dismissDialog is used, since it
 * creates the dialog.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.CardReportHelper;
import com.selmeria.auto.Utils.DensityScaler;
import com.selmeria.auto.adapter.PlaybackIdCardAdapter;

import java.io.File;

public class PlaybackIdCardDialog {
	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private ListView listView;
	private PlaybackIdCardAdapter adapter;
	private Context context;
	private int selectedPosition = -1;
	private Handler handler;
	private CardReportHelper dataManager;

	public PlaybackIdCardDialog(final Context context, Handler handler,
			CardReportHelper dataManager, final String sourceFilePath) {
		this.context = context;
		this.dataManager = dataManager;
		this.handler = handler;
		dialogBuilder = new AlertDialog.Builder(context);
		dialogBuilder.setCancelable(false);
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.playback_idcard_dialog, null);

		listView = view.findViewById(R.id.listView1);
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// The list takes six tenths of the screen height; for example, 1920 pixels gives 1920 * 6
		// / 10 = 1152.
		params.height = MainActivity.screenHeight * 6 / 10;
		listView.setLayoutParams(params);

		// The old list is cleared before the field is pointed at the new one, so any other holder
		// of the old list sees it empty.
		AppState.jsonBuffer.clear();
		AppState.jsonBuffer = this.dataManager
				.readIdCardRecords(sourceFilePath);
		Log.i("tag", "------PlayBackIdCard_Dialog: " + AppState.jsonBuffer.size());
		adapter = new PlaybackIdCardAdapter(context, -1);
		listView.setAdapter(adapter);

		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// Tapping the selected row again deselects it; tapping another row moves the
				// selection there.
				if (position == selectedPosition) {
					view.setBackgroundColor(Color.WHITE);
					selectedPosition = -1;
				} else {
					view.setBackgroundColor(Color.GRAY);
					// rebuild the adapter for the new selection and keep the scroll position
					int index;
					int positionTop = 0;
					// The first visible index and the top offset of its view are saved because
					// setAdapter resets the scroll. setSelectionFromTop then restores it: index 5
					// with top -20 puts row 5 back, 20 pixels scrolled off.
					index = listView.getFirstVisiblePosition();
					View v = listView.getChildAt(0);
					positionTop = (v == null) ? 0 : v.getTop();
					selectedPosition = position;
					adapter = new PlaybackIdCardAdapter(context,
							selectedPosition);
					listView.setAdapter(adapter);
					listView.setSelectionFromTop(index, positionTop);
				}
			}
		});

		Button offButton = view.findViewById(R.id.button1);
		Button exportButton = view.findViewById(R.id.button2);
		Button detailButton = view.findViewById(R.id.button23);

		offButton
				.setTextSize(DensityScaler.scaleForDensity(30));
		exportButton
				.setTextSize(DensityScaler.scaleForDensity(30));
		detailButton.setTextSize(DensityScaler.scaleForDensity(30));

		offButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dismissDialog();
			}
		});
		exportButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				File file = new File(sourceFilePath);
				// The export gets the name of the file's parent folder. It also gets a name made
				// of a fixed prefix plus the file name up to its first dot, so 0001.json gives the
				// prefix followed by 0001.
				String folderName = file.getParentFile().getName();
				String name = file.getName();
				name = "行驶证" + name.substring(0, name.indexOf("."));

				// The export reports through handler on its own thread, and the dialog closes at
				// once without waiting for it.
				exportInBackground(folderName, name);
				dismissDialog();
			}
		});
		if (MainActivity.hideIdCardDetail == 1) {
			detailButton.setVisibility(Button.GONE);
		}
		detailButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Details need a selected row; otherwise a toast is shown and the dialog stays
				// open.
				if (selectedPosition != -1) {
					IdCardResultDialog dialog = new IdCardResultDialog(
							context, AppState.jsonBuffer.get(selectedPosition));
					dialog.show();
					dismissDialog();
				} else {
					Toast.makeText(context, "未选中数据", Toast.LENGTH_LONG).show();
				}
			}
		});
		dialogBuilder.setView(view);
	}

	public void dismissDialog() {
		dialog.dismiss();
	}

	public void exportInBackground(final String foldername, final String name) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				CardReportHelper.exportReport(foldername, name, handler);
			}
		}).start();
	}

	public void showDialog() {
		dialog = dialogBuilder.show();
	}
}
