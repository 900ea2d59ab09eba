package com.selmeria.auto.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanResult;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Stand-in for the BLE receipt printer (a device, not rebuilt): a BLE device under Robolectric's
 * shadow Bluetooth LE classes. It answers BLE scans with its name, accepts a GATT connection with
 * one writable characteristic, and keeps every byte written to it, so a run can read the ticket
 * back: text() is the GBK text between the ESC/POS commands.
 */
public class Printer {
    static final UUID SERVICE = UUID.fromString("000018f0-0000-1000-8000-00805f9b34fb");
    static final UUID WRITE = UUID.fromString("00002af1-0000-1000-8000-00805f9b34fb");

    private final BluetoothDevice device;
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();

    /** Makes the printer a BLE device of the given name and address that every scan finds. */
    public Printer(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::accept);
        shadowOf(adapter.getBluetoothLeScanner())
                .addScanResult(new ScanResult(device, null, -50, SystemClock.elapsedRealtimeNanos()));
    }

    /** Offers the print service, records what is written to it, and reports the link up. */
    private void accept(BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadow.addDiscoverableService(service);
        BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                synchronized (received) {
                    received.writeBytes(c.getValue());
                }
                app.onCharacteristicWrite(g, c, status);
            }
        });
        new Handler(Looper.getMainLooper()).post(() ->
                shadow.getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED));
    }

    /** Drops the link, as a printer switched off does. */
    public void switchOff() {
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** Every byte written so far. */
    public byte[] received() {
        synchronized (received) {
            return received.toByteArray();
        }
    }

    /**
     * The printed text: GBK text and line feeds, without the commands ESC SP n, ESC a n, ESC ! n,
     * GS ! n and ESC * (bit image). The app's ESC * image is one data byte short of the length it
     * declares, so its data is taken to end at the line feed that follows it.
     */
    public String text() {
        byte[] b = received();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        for (int i = 0; i < b.length; i++) {
            if (b[i] == 0x1B && i + 4 < b.length && b[i + 1] == 0x2A) {    // ESC * m nL nH data
                int n = (b[i + 3] & 0xFF) + 256 * (b[i + 4] & 0xFF);
                int end = Math.min(b.length, i + 5 + ((b[i + 2] & 0xFF) >= 32 ? 3 * n : n));
                i += 4;
                while (i + 1 < end && b[i + 1] != 0x0A) {
                    i++;
                }
            } else if (b[i] == 0x1B || b[i] == 0x1D) {                  // ESC/GS x n
                i += 2;
            } else {
                text.write(b[i]);
            }
        }
        return new String(text.toByteArray(), Charset.forName("GBK"));
    }
}
