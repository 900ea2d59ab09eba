package com.selmeria.auto.bluetooth;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleScanCallback;

import com.selmeria.auto.R;
import com.selmeria.auto.Utils.AppState;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog that lists nearby devices whose getName() starts with "SCOPRN" and sends the picked one to the
 * caller's handler as what 10001.
 */
public class DeviceScanDialog {
private AlertDialog dialog;
private AlertDialog.Builder dialogBuilder;
private Button searchButton;
/**
 * Static and passed to the adapter by reference, so all instances and the adapter share the same
 * entries; showDialog and cancel both clear it.
 */
public static List<BleDevice> deviceList = new ArrayList<>();
private DeviceListAdapter adapter;
private Context context;
public boolean isShowing=false;

// Resets the search button text once the scan period is over
private Handler buttonHandler = new Handler() {
@Override
public void handleMessage(Message msg) {
super.handleMessage(msg);

// Only the timer threads send what 1, after their 10 s sleep, with their scan's number in arg1.
// Routing it through this handler keeps setText on the thread that created the dialog.
if (msg.what == 1 && msg.arg1 == scans) {
if (AppState.calibrated) {
searchButton.setText(context.getString(R.string.kaishisousuo));
} else {
searchButton.setText("开始搜索");
}
}
}
};

private long lastClickTime =0;
// Counts the scans started from the button; a timer thread resets the button only for the latest one.
private int scans = 0;

public DeviceScanDialog(Context context, Handler handler) {

this.context = context;

dialogBuilder = new AlertDialog.Builder(context);
LayoutInflater inflater = LayoutInflater.from(context);
View view = inflater.inflate(R.layout.devices,null);
searchButton = view.findViewById(R.id.start_seach);
if (AppState.calibrated) {
searchButton.setText(context.getString(R.string.kaishisousuo));
}

searchButton.setOnClickListener(new View.OnClickListener() {
@Override
public void onClick(View view) {
// The button toggles: a running scan is stopped, otherwise a new 10 s scan starts and the button
// text changes to the stop label.
if (BleManager.getInstance().getScanSate() == BleScanState.STATE_SCANNING) {
BleManager.getInstance().cancelScan();
if (AppState.calibrated) {
searchButton.setText(context.getString(R.string.kaishisousuo));
} else {
searchButton.setText("开始搜索");
}
}else {
if (AppState.calibrated) {
searchButton.setText(context.getString(R.string.tingzhisousuo));
} else {
searchButton.setText("停止搜索");
}

final int scan = ++scans;
BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
.setScanTimeOut(10000)              // 扫描超时时间
.build();
BleManager.getInstance().initScanRule(scanRuleConfig);
BleManager.getInstance().scan(new BleScanCallback() {
@Override
public void onScanStarted(boolean success) {
Log.i("ContentValues", "-----onScanStarted: " + success);

}

@Override
public void onScanning(BleDevice bleDevice) {
Log.i("ContentValues", "-----onScanning: " + bleDevice.getName());

if (bleDevice.getName() != null) {
// Only names with the "SCOPRN" prefix are listed; other devices are only logged.
if (bleDevice.getName().startsWith("SCOPRN")) {
// Only add devices not already listed
boolean isNew = true;
for (int i = 0; i < deviceList.size(); i++) {
if (bleDevice.getName().endsWith(deviceList.get(i).getName())) {
isNew = false;
}
}
if (isNew) {
deviceList.add(bleDevice);
adapter.notifyDataSetChanged();
}

} else {
Log.i("tag", "---onScanning: " + bleDevice.getName() + ":" + bleDevice.getMac());
}
}
}

@Override
public void onScanFinished(List<BleDevice> scanResultList) {
Log.i("ContentValues", "-----onScanFinished: " + scanResultList.size());
}
});

// Sleeps 10000 ms to match the 10000 passed to setScanTimeOut() above, then resets the button text unless a
// later scan has started. This thread keeps running even if the user stops the scan earlier.
new Thread(new Runnable() {
@Override
public void run() {
try {
Thread.sleep(10000);
buttonHandler.obtainMessage(1, scan, 0).sendToTarget();
if (AppState.rpmMeterEnabled)
AppState.vibrate =true;
} catch (Exception e) {
e.printStackTrace();
}
}
}).start();
}

}
});


ListView listView = view.findViewById(R.id.list);
adapter = new DeviceListAdapter(context,deviceList);
listView.setAdapter(adapter);
listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
@Override
public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

// substring(0,6) throws on a getName() value shorter than six characters. Entries added by the scan
// callbacks here always carry the six-character "SCOPRN" prefix.
String prefix = deviceList.get(i).getName().substring(0,6);
Message message;
if (prefix.equals("SCOPRN")){
message = handler.obtainMessage();
message.what = 10001;
message.arg1 = i;
// Drops the prefix and the one character after it, so "SCOPRN-A12" gives "A12".
AppState.printerName = deviceList.get(i).getName().substring(7);
message.obj = deviceList.get(i);
Log.i("tag", "------uuuu1u" + i);
Log.i("tag", "------uuuu12u" + deviceList.get(i).toString());
handler.sendMessage(message);
dismissDialog();
}else {
if (AppState.calibrated) {
if (prefix.contains("T7")) {
message = handler.obtainMessage();
message.what = 10001;
message.arg1 = i;
// Unlike the branch above, the full getName() value becomes printerName.
AppState.printerName = deviceList.get(i).getName();
message.obj = deviceList.get(i);
handler.sendMessage(message);
dismissDialog();
}else{
Toast.makeText(context,context.getString(R.string.qinglianxichangjia),Toast.LENGTH_LONG).show();
}
}else {
Toast.makeText(context,"请联系厂家",Toast.LENGTH_LONG).show();
}
}
Log.i("tag", "------uuuu12u" + deviceList.get(i));
}
});


dialogBuilder.setView(view);

        // Cleared here and set again on cancel. A scan started from the button sets it only when
        // AppState.rpmMeterEnabled.
        AppState.vibrate=false;

// Scanning starts as soon as the dialog is built, before showDialog is called.
BleScanRuleConfig scanRuleConfig = new BleScanRuleConfig.Builder()
.setScanTimeOut(10000)              // 扫描超时时间
.build();
BleManager.getInstance().initScanRule(scanRuleConfig);
BleManager.getInstance().scan(new BleScanCallback() {
@Override
public void onScanStarted(boolean success) {
Log.i("ContentValues", "-----onScanStarted: " + success);

}

@Override
public void onScanning(BleDevice bleDevice) {
Log.i("ContentValues", "-----onScanning: " + bleDevice.getName());

if (bleDevice.getName() != null) {
if (bleDevice.getName().startsWith("SCOPRN")) {
// Only add devices not already listed
boolean isNew = true;
for (int i = 0; i < deviceList.size(); i++) {
if (bleDevice.getName().endsWith(deviceList.get(i).getName())) {
isNew = false;
}
}
if (isNew) {
deviceList.add(bleDevice);
adapter.notifyDataSetChanged();
}

}
}
}

@Override
public void onScanFinished(List<BleDevice> scanResultList) {
Log.i("ContentValues", "-----onScanFinished: " + scanResultList.size());
}
});
if (AppState.calibrated) {
searchButton.setText(context.getString(R.string.tingzhisousuo));
} else {
searchButton.setText("停止搜索");
}

new Thread(new Runnable() {
@Override
public void run() {
try {
Thread.sleep(10000);
buttonHandler.sendEmptyMessage(1);
} catch (Exception e) {
e.printStackTrace();
}
}
}).start();

dialogBuilder.setOnCancelListener(new DialogInterface.OnCancelListener() {
@Override
public void onCancel(DialogInterface dialogInterface) {
// Cancel empties the shared list, so the next show starts with no entries.
deviceList.clear();
isShowing = false;
AppState.vibrate=true;
}
});


}

public void refreshList() {
adapter.notifyDataSetChanged();
}

/**
 * dialog stays null until showDialog has run, so call this only after showing.
 */
public void dismissDialog() {
dialog.dismiss();

}

/**
 * The list is cleared after showing, so devices the constructor's scan found before this call are
 * dropped.
 */
public void showDialog() {
dialog = dialogBuilder.show();
deviceList.clear();
adapter.notifyDataSetChanged();
isShowing = true;
}
}
