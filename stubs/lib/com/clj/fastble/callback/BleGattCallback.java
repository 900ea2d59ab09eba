package com.clj.fastble.callback;

import com.clj.fastble.data.BleDevice;

/**
 * Stand-in for FastBle's connection callback (FastBle is not on any registry): the link is up and
 * writable, or it is down (failed or lost) with the GATT status.
 */
public abstract class BleGattCallback {
    /**
     * FastBle's onConnectSuccess also passes the BluetoothGatt.
     */
    public abstract void onConnectSuccess(BleDevice bleDevice, int status);

    public abstract void onDisConnected(BleDevice bleDevice, int status);
}
