package b.b.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for FastBle's BleManager (FastBle is not on any registry) under the obfuscated names
 * DeviceScanDialog calls: h() the instance, q() the scan rule, v() scan, n() the scan state,
 * a() cancel. It scans through Android's own BluetoothLeScanner.
 */
public class a_2 {
    private static final a_2 INSTANCE = new a_2();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleScanState state = BleScanState.STATE_IDLE;
    private long timeout = 10000;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private Runnable finish;

    public static a_2 h() {
        return INSTANCE;
    }

    public BleScanState n() {
        return state;
    }

    public void q(b.b.a.c.b_2 rule) {
        timeout = rule.timeout();
    }

    public void v(final b.b.a.b.i callback) {
        a();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.a(false);
            return;
        }
        final List<BleDevice> found = new ArrayList<>();
        final List<String> addresses = new ArrayList<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                final BleDevice device = new BleDevice(result.getDevice(), name != null ? name : result.getDevice().getName());
                if (!addresses.contains(device.c())) {
                    addresses.add(device.c());
                    found.add(device);
                }
                handler.post(() -> callback.b(device));
            }
        };
        scanner.startScan(scanCallback);
        state = BleScanState.STATE_SCANNING;
        callback.a(true);
        finish = () -> {
            a();
            callback.d(found);
        };
        handler.postDelayed(finish, timeout);
    }

    public void a() {
        if (scanner != null && scanCallback != null) {
            scanner.stopScan(scanCallback);
        }
        if (finish != null) {
            handler.removeCallbacks(finish);
        }
        scanCallback = null;
        finish = null;
        state = BleScanState.STATE_IDLE;
    }
}
