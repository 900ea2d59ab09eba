/*
 * Shows a picker of Bluetooth devices whose names contain "Auto", "AUTO650" or "AUTO". The list is
 * built from bonded devices, an optional saved entry and unbonded devices reported during
 * discovery. The constructor builds the view and registers deviceReceiver, which appends found
 * devices to the shared devices list and refreshes the adapter. show() must run before dismiss(),
 * because dismiss() closes the dialog that show() creates. Picking an entry sets
 * AppState.meterSerial, loads its calibration, decides AppState.hasRecord, stops discovery and
 * posts 404 or 120 to the caller's handler, while a cancel without a pick posts 999.
 */
package com.selmeria.auto.dialog;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.selmeria.auto.MainActivity;
import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.CalibrationUtils;
import com.selmeria.auto.Utils.SharedPrefs;
import com.selmeria.auto.adapter.BluetoothDeviceAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class BluetoothDeviceDialog {

	private AlertDialog.Builder dialogBuilder;
	private AlertDialog dialog;
	private BluetoothDeviceAdapter deviceAdapter;
	private Button searchButton;
	/**
	 * Each entry has the form "name:address\n", so every indexOf lookup on this list must include
	 * the trailing newline; the same list backs deviceAdapter and is appended to by
	 * deviceReceiver.
	 */
	private List<String> devices = new ArrayList<String>();
	private BluetoothAdapter bluetoothAdapter;
	/**
	 * Stays false until a list entry is clicked and is never reset, since a pick closes the
	 * dialog.
	 */
	private boolean itemSelected = false;

	public BluetoothDeviceDialog(final Context context, final Handler handler, final SharedPrefs sp) {
		dialogBuilder = new AlertDialog.Builder(context);
		View view = LayoutInflater.from(context).inflate(R.layout.devices, null);

		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		searchButton = view.findViewById(R.id.start_seach);
		searchButton.setText(AppState.calibrated ? context.getString(R.string.kaishisousuo) : "开始搜索");
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bluetoothAdapter.isDiscovering()) {
					bluetoothAdapter.cancelDiscovery();
					searchButton.setText(AppState.calibrated ? context.getString(R.string.kaishisousuo) : "开始搜索");
				} else {
					searchButton.setText(AppState.calibrated ? context.getString(R.string.tingzhisousuo) : "停止搜索");
					bluetoothAdapter.startDiscovery();
					AppState.vibrate = false;
					// Waits 5 s, then polls once a second for up to 100 rounds, so about 105 s at
					// most, before restoring AppState.vibrate; setting i to 100 ends the loop as
					// soon as discovery stops.
					new Thread(new Runnable() {
						public void run() {
							try {
								Thread.sleep(5000);
								for (int i = 0; i < 100; i++) {
									Thread.sleep(1000);
									if (!bluetoothAdapter.isDiscovering()) {
										i = 100;
									}
								}
								AppState.vibrate = true;
							} catch (Exception e){
								e.printStackTrace();
							}
						}
					}).start();
				}
			}
		});
		ListView listView = view.findViewById(R.id.list);
		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		// One receiver is registered for two filters. It is unregistered when an item is picked
		// or the dialog is cancelled.
		context.registerReceiver(deviceReceiver, intentFilter);

		IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		context.registerReceiver(deviceReceiver, filter);

		Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
		if (pairedDevices.size() > 0) {
			for (BluetoothDevice device : pairedDevices) {
				String name = device.getName();
				if (null != name) {
					if (name.contains("Auto") || name.contains("AUTO650")) {
						// Names of 16 or more characters keep their first 16, e.g. a 20-character
						// name loses its last 4; names matched only by the "AUTO" branch are kept
						// whole.
						if (name.length()>=16) {
							name = name.substring(0, 16);
						}
						devices.add(name + ":" + device.getAddress() + "\n");
					} else if (name.contains("AUTO")) {
						devices.add(name+ ":" + device.getAddress() + "\n");
					}
				}

			}
		}
		if (MainActivity.useSavedDevice) {
			String lanya = sp.getString("lanya").trim();
			// The newline makes the saved value match the list's entry format; a blank saved value
			// becomes just "\n", length 1, and is skipped.
			lanya = lanya + "\n";
			if(lanya!=null && lanya.length()>1) {
				// Skips the saved entry when a bonded device already produced the same string.
				if (devices.indexOf(lanya) == -1) {
					devices.add(lanya);
				}
			}
		}
		deviceAdapter = new BluetoothDeviceAdapter(context, devices);
		listView.setAdapter(deviceAdapter);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				itemSelected = true;

				// Holds the whole entry, name and address, not only the address.
				String address = devices.get(position);
				MainActivity.selectedDevice = address;
				// The name from index 8 up to the first ':' becomes meterSerial and selects the
				// calibration to load. A name of 8 characters or fewer gives an empty one.
				String photoName = address.substring(Math.min(8, address.indexOf(":")), address.indexOf(":"));
				AppState.meterSerial = photoName;
				CalibrationUtils.loadCalibration(AppState.meterSerial);

				// Takes the single characters at indexes 8 and 7 of the entry as bytes; if the
				// first byte of either equals 6, hasRecord is set and the substring checks are
				// skipped.
				byte[] by=address.substring(8, 9).getBytes();//第9位
				byte[] by2=address.substring(7, 8).getBytes();
				if (by[0] ==6||by2[0]==6) {
					AppState.hasRecord = true;
				}else{
					AppState.hasRecord = false;
					// Otherwise hasRecord starts false and becomes true if the entry contains any
					// of the listed digit strings.
					if (address.contains("15291808")) {
						AppState.hasRecord = true;
					}
					Log.i("tag", "-------onItemClick: ");
			        if (address.contains("15371905")) {
			            AppState.hasRecord = true;
						Log.i("tag", "-------onItemClick2: ");
			        }
					Log.i("tag", "-------onItemClick:3 ");

					if (address.contains("293619178")) {
						AppState.hasRecord = true;
					}
					if (address.contains("15052032")) {
						AppState.hasRecord = true;
					}
					if (address.contains("50420383")) {
						AppState.hasRecord = true;
					}
					if (address.contains("50420384")) {
						AppState.hasRecord = true;
					}
					if (address.contains("50420385")) {
						AppState.hasRecord = true;
					}
					if (address.contains("50420386")) {
						AppState.hasRecord = true;
					}
					if (address.contains("50420387")) {
						AppState.hasRecord = true;
					}
					if (address.contains("50420389")) {
						AppState.hasRecord = true;
					}
					if (address.contains("52820368")) {
						AppState.hasRecord = true;
					}


				}

				int index = address.indexOf(":");
				String addr = address.substring(index + 1).trim();

				try {
					// Discovery is stopped on a pick; any exception from the adapter is swallowed
					// so the message is still sent.
					if (bluetoothAdapter.isDiscovering()) {
						bluetoothAdapter.cancelDiscovery();
					}
				} catch (Exception e) {
				}
				Message msg ;
				// With hasRecord, an "AUTOBASE" entry on an uncalibrated app first posts a
				// separate 120 notice, and 404 with the entry is still sent after it; without
				// hasRecord only a 120 notice goes out.
				if (AppState.hasRecord) {
					String dev = devices.get(position);
					if (dev.contains("AUTOBASE")) {
						msg = handler.obtainMessage();
						msg.what = 120;
						if (!AppState.calibrated) {
							msg.obj = "请联系厂家升级仪器";
							handler.sendMessage(msg);
						}
					}
					msg = handler.obtainMessage();
					msg.what = 404;
					msg.obj = devices.get(position);
				} else {
					msg = handler.obtainMessage();
					msg.what = 120;
					msg.obj = AppState.calibrated ? context.getString(R.string.qingshiyongzhengguiqudaodeyiqi) : "请使用正规渠道的仪器";
				}

				handler.sendMessage(msg);

				// dismiss() does not run the cancel listener, so the receiver is unregistered
				// here.
				dismiss();
				context.unregisterReceiver(deviceReceiver);
			}
		});

		dialogBuilder.setView(view);
		dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (!itemSelected){
					// itemSelected separates a cancel after a pick from a plain cancel. Only the
					// plain cancel posts 999 and unregisters the receiver, as a pick already did.
					handler.sendEmptyMessage(999);
					context.unregisterReceiver(deviceReceiver);
				}
			}
		});
	}

	/**
	 * For ACTION_FOUND it skips bonded devices, which were already listed from the bonded set, and
	 * adds a device only if its entry string is absent and its name contains "Auto" or "AUTO650".
	 * Unlike the bonded path, a name with only "AUTO" is not added. ACTION_DISCOVERY_FINISHED is
	 * received but does nothing.
	 */
	private final BroadcastReceiver deviceReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// 获取事件触发的设备
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
					return;
				}
				// 没配对过的蓝牙设备
				int index = devices.indexOf(device.getName() + ":" + device.getAddress() + "\n");
				if (index == -1) {
					String name = device.getName();
					if (name != null) {
						if (name.contains("Auto")||name.contains("AUTO650")) {
							if (name.length()>=16) {
								name = name.substring(0, 16);
							}
							devices.add(name + ":" + device.getAddress() + "\n");
							deviceAdapter.notifyDataSetChanged();
						}
					}
					Log.i("tag","------uuuu12u"+name);
				}
				// 搜索完成
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
			}
		}
	};

	public void dismiss() {
		dialog.dismiss();
	}

	/**
	 * Each call builds a new dialog and replaces the field, so dismiss() closes only the latest
	 * one.
	 */
	public void show() {
		dialog = dialogBuilder.show();
	}

}
