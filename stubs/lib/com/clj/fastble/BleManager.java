package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.callback.BleScanCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.data.BleScanState;
import com.clj.fastble.scan.BleScanRuleConfig;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for FastBle's BleManager (FastBle is not on any registry) with the members the app
 * calls: getInstance(), initScanRule(), scan(), getScanSate() (FastBle's own spelling), cancelScan(),
 * and connect() and write() in the form MainActivity calls them. It scans through Android's
 * own BluetoothLeScanner, connects with BluetoothDevice.connectGatt and writes to the first
 * writable characteristic the device offers, 20 bytes a packet, one packet after the other.
 * Callbacks run on the main thread.
 */
public class BleManager {
    private static final BleManager INSTANCE = new BleManager();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BleScanState state = BleScanState.STATE_IDLE;
    private long timeout = 10000;
    private BluetoothLeScanner scanner;
    private ScanCallback scanCallback;
    private Runnable finish;
    private final Map<String, Link> links = new HashMap<>();

    /** One connected device: its GATT, the characteristic written to, and the packets still to write. */
    private static class Link {
        BluetoothGatt gatt;
        BluetoothGattCharacteristic characteristic;
        final ArrayDeque<byte[]> packets = new ArrayDeque<>();
        boolean writing;

        void next() {
            byte[] packet = packets.poll();
            writing = packet != null;
            if (writing) {
                characteristic.setValue(packet);
                gatt.writeCharacteristic(characteristic);
            }
        }
    }

    /**
     * The instance works without setup here, while FastBle's BleManager must first be given the
     * Application through init(). connect() instead takes a Context, and FastBle's connect() takes
     * none.
     */
    public static BleManager getInstance() {
        return INSTANCE;
    }

    public BleScanState getScanSate() {
        return state;
    }

    public void initScanRule(BleScanRuleConfig rule) {
        timeout = rule.getScanTimeOut();
    }

    public void scan(final BleScanCallback callback) {
        cancelScan();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        scanner = adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
        if (scanner == null) {
            callback.onScanStarted(false);
            return;
        }
        final List<BleDevice> found = new ArrayList<>();
        final List<String> addresses = new ArrayList<>();
        scanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                String name = result.getScanRecord() != null ? result.getScanRecord().getDeviceName() : null;
                final BleDevice device = new BleDevice(result.getDevice(), name != null ? name : result.getDevice().getName());
                if (!addresses.contains(device.getMac())) {
                    addresses.add(device.getMac());
                    found.add(device);
                }
                handler.post(() -> callback.onScanning(device));
            }
        };
        scanner.startScan(scanCallback);
        state = BleScanState.STATE_SCANNING;
        callback.onScanStarted(true);
        finish = () -> {
            cancelScan();
            callback.onScanFinished(found);
        };
        handler.postDelayed(finish, timeout);
    }

    public void cancelScan() {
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

    public void connect(Context context, final BleDevice bleDevice, final BleGattCallback callback) {
        final Link link = new Link();
        bleDevice.getDevice().connectGatt(context, false, new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    gatt.discoverServices();
                } else {
                    // A link that never comes up also ends in onDisConnected here. FastBle reports
                    // a failed connection through onConnectFail and keeps onDisConnected for a
                    // link that was up.
                    gatt.close();
                    handler.post(() -> {
                        links.remove(bleDevice.getMac());
                        callback.onDisConnected(bleDevice, status);
                    });
                }
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                int write = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE;
                for (BluetoothGattService service : gatt.getServices()) {
                    for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                        if (link.characteristic == null && (c.getProperties() & write) != 0) {
                            link.characteristic = c;
                        }
                    }
                }
                if (status == BluetoothGatt.GATT_SUCCESS && link.characteristic != null) {
                    link.gatt = gatt;
                    handler.post(() -> {
                        links.put(bleDevice.getMac(), link);
                        callback.onConnectSuccess(bleDevice, status);
                    });
                } else {
                    gatt.disconnect();
                }
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                handler.post(link::next);
            }
        });
    }

    /** Queues data for a connected device; nothing is written to a device that is not connected. */
    public void write(BleDevice bleDevice, byte[] data) {
        // FastBle's write() takes the service and characteristic UUIDs and a callback, and it
        // reports a write to an unconnected device through onWriteFailure. Here the data is
        // dropped without any report.
        Link link = links.get(bleDevice.getMac());
        if (link == null) {
            return;
        }
        for (int i = 0; i < data.length; i += 20) {
            link.packets.add(Arrays.copyOfRange(data, i, Math.min(data.length, i + 20)));
        }
        if (!link.writing) {
            link.next();
        }
    }
}
