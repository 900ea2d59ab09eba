/*
 * Keeps a Bluetooth serial link open to one instrument and relays its traffic over broadcasts.
 * onCreate registers a receiver and starts ConnectStartThread, which reads the stored address from
 * Bluetooth and hands the connect to RfcommConnectThread below API 28 or to InsecureConnectThread
 * from API 28 on. A connect that succeeds fills the shared static socket and starts ReadThread,
 * which cuts incoming bytes into newline-ended lines and broadcasts each under action "888" with
 * extra "999"; status text goes out under the same action with extra "888". Broadcasts with action
 * "88" restart or drop the link or write a command, and disconnect() tears everything down on its
 * own thread.
 */
package com.selmeria.auto;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.selmeria.auto.Utils.AppState;
import com.selmeria.auto.Utils.Bluetooth;
import com.selmeria.auto.Utils.BluetoothPairUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class MyAuto600Service extends Service {
    /**
     * Created in the constructor, so the same instance is registered in onCreate and unregistered
     * in onDestroy.
     */
    private BluetoothEventReceiver receiver;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Set by ConnectStartThread before either connect thread starts; the connect and read threads
     * use it without a null check, so they must only run after it is assigned.
     */
    private BluetoothDevice remoteDevice = null;
    private RfcommConnectThread rfcommThread = null;
    private InsecureConnectThread insecureThread = null;
    private ReadThread readThread = null;

    private boolean reservedFlag = false;
    private boolean reservedEnabled = true;
    private int reservedCountA = 0;
    private int reservedCountB = 0;

    /**
     * Static and shared by the receiver, every worker thread and the static writeToSocket; connect
     * threads assign it, and disconnect and the error handlers set it back to null, with no
     * locking in between.
     */
    private static BluetoothSocket socket;

    /**
     * Cleared on every successful connect, so each new link starts with an empty queue.
     */
    private List<String> messageQueue;

    public MyAuto600Service() {
        this.receiver = new BluetoothEventReceiver();
        // Fetched once and reused for getRemoteDevice and cancelDiscovery.
        this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; callers reach it through "88" broadcasts
        // instead.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        messageQueue = new ArrayList<>();
        Log.i("tag", "-----已经启动服务了");
        IntentFilter filter = new IntentFilter();
        filter.addAction("88");
        filter.addAction("android.bluetooth.device.action.ACL_CONNECTED");
        filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
        if (Build.VERSION.SDK_INT >= 33) {
            // From API 33 a runtime receiver must say whether it is exported; not exported still
            // lets system Bluetooth broadcasts through while shutting out other apps.
            this.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            // Below API 33 every app reaches a receiver: the commands ("88") need the app's own
            // signature permission; the Bluetooth system actions stay open to the system
            IntentFilter bluetoothFilter = new IntentFilter("android.bluetooth.device.action.ACL_CONNECTED");
            bluetoothFilter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            this.registerReceiver(receiver, bluetoothFilter);
            // The same receiver is registered twice with different filters, and both registrations
            // feed the one onReceive.
            this.registerReceiver(receiver, new IntentFilter("88"), getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
        new ConnectStartThread().start();
        MainActivity.serviceRunning = true;
    }

    class BluetoothEventReceiver extends BroadcastReceiver {
        /**
         * Runs on the main thread, and each action is tested with its own if, so one intent only
         * ever enters its matching branch.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.i("tag", "------ttton3" + "Receive: " + intent.getAction());
            // Uses contains rather than equals, so any action that includes this text also takes
            // the pairing branch.
            if (intent.getAction().contains("android.bluetooth.device.action.PAIRING_REQUEST")) {
                // Answer the pairing request with the instrument's PIN
                if (Build.VERSION.SDK_INT < 28) {
                    BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    try {
                        // Pin, bond and cancel are called in this order on every pairing request
                        // below API 28, whatever the current bond state.
                        BluetoothPairUtil.setPin(device.getClass(), device, "1805");
                        BluetoothPairUtil.createBond(device.getClass(), device);
                        BluetoothPairUtil.cancelPairing(device.getClass(), device);
                        Log.i("TAG", "-----ttton2" + "Receive: " + device.getBondState() + "__12");
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("TAG", "-----ttton2" + "Receive:" + e.getMessage());
                    }
                } else {
                    BluetoothDevice device = intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
                    Log.i("TAG", "----yyy" + "onReceive: " + device.getBondState());
                    try {
                        // Both branches run the same three calls; the unbonded one also logs what
                        // createBond returned.
                        if (device.getBondState() == BluetoothDevice.BOND_BONDED) {
                            BluetoothPairUtil.setPin(device.getClass(), device, "1805");
                            BluetoothPairUtil.createBond(device.getClass(), device);
                            BluetoothPairUtil.cancelPairing(device.getClass(), device);
                            Log.i("TAG", "-----yyyyyttton2" + "Receive: " + device.getBondState() + "__12");

                        } else {
                            BluetoothPairUtil.setPin(device.getClass(), device, "1805");
                            boolean result = BluetoothPairUtil.createBond(device.getClass(), device);
                            BluetoothPairUtil.cancelPairing(device.getClass(), device);
                            Log.i("TAG", "-----yyyyyttton2" + "Receive: " + device.getBondState() + result + "__12");

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.i("TAG", "-----ttton2" + "Receive:" + e.getMessage());
                    }
                }
            }
            if (intent.getAction().equals("android.bluetooth.device.action.ACL_CONNECTED")) {
                // A new ACL link is only logged; connecting is left to ConnectStartThread.
                Log.i("tag", "----onReceive4: " + intent.getAction());
            }
            if (intent.getAction().equals("88")) {
                // One "88" intent may carry several extras, and they are handled in this order:
                // start, close link, close service, then command.
                String start = intent.getStringExtra("启动");
                if (start != null && start.equals("启动")) {
                    Log.i("tag", "-------开始连接蓝牙");
                    // Every path starts a fresh ConnectStartThread; only a socket that reports
                    // itself connected is first dropped through disconnect().
                    if (socket != null) {
                        if (socket.isConnected()) {
                            disconnect();
                            new ConnectStartThread().start();
                        } else {
                            new ConnectStartThread().start();
                        }
                    } else {
                        new ConnectStartThread().start();
                    }
                }
                String closeBluetooth = intent.getStringExtra("关闭蓝牙");
                if (closeBluetooth != null) {
                    Log.i("tag", "---------" + "sssaf-" + closeBluetooth);
                    if (closeBluetooth.equals("关闭蓝牙")) {
                        disconnect();
                        Log.i("tag", "-------" + "sssaf蓝牙已关闭");
                    }
                }
                String closeService = intent.getStringExtra("关闭服务");
                // This branch only drops the link; it does not call stopSelf, so the service keeps
                // running.
                if (closeService != null && closeService.equals("关闭服务")) {
                    Log.i("tag", "-------" + "sssaf关闭服务" + closeService);
                    disconnect();
                    Log.i("tag", "-------" + "sssaf蓝牙已关闭");
                }
                String command = intent.getStringExtra("命令");
                if (command != null) {
                    // The command is written synchronously on the receiver's thread through the
                    // shared socket.
                    writeToSocket(command);
                }
            }
        }
    }

    private class ConnectStartThread extends Thread {
        public ConnectStartThread() {
        }

        @Override
        public void run() {
            if (Bluetooth.connected) {
                Intent intent = new Intent();
                intent.setAction("888");
                intent.putExtra("888", "已连接,可以通信了，如果要再建立连接请先断开");
            }
            if (Bluetooth.equipment == Bluetooth.Equipment.KANE9506) {
                String address = Bluetooth.address;
                if (!address.equals("null")) {
                    Log.i("tag", "已经找到蓝牙了");
                    remoteDevice = bluetoothAdapter.getRemoteDevice(address);
                    AppState.rpmMeterName = remoteDevice.getName();
                    // The API level picks the connect path: channel 1 by reflection below 28, an
                    // insecure socket with the service UUID from 28 on.
                    if (Build.VERSION.SDK_INT < 28) {
                        rfcommThread = new RfcommConnectThread();
                        rfcommThread.start();
                    } else {
                        insecureThread = new InsecureConnectThread();
                        insecureThread.start();
                    }
                    // Set as soon as the connect thread is started, before its outcome is known.
                    Bluetooth.connected = true;
                } else {
                    Intent intent = new Intent();
                    intent.setAction("888");
                    intent.putExtra("888", "未找到蓝牙");
                    sendBroadcast(intent);
                }
            }
        }
    }

    private class InsecureConnectThread extends Thread {
        public InsecureConnectThread() {
        }

        @Override
        public void run() {
            try {
                Log.i("tag", "------" + "run: " + remoteDevice.getBondState());
                if (Build.VERSION.SDK_INT < 28) {
                    try {
                        // Reflection reaches the hidden createRfcommSocket; any failure only
                        // prints a trace and leaves socket unchanged.
                        Method m = remoteDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                        try {
                            socket = (BluetoothSocket) m.invoke(remoteDevice, 2);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        } catch (InvocationTargetException e) {
                            e.printStackTrace();
                        }
                    } catch (NoSuchMethodException e) {
                        e.printStackTrace();
                    }
                } else {
                    socket = remoteDevice.createInsecureRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
                }
                Log.i("tag", "--------" + "正在连接");
                // socket is still null here when reflection produced nothing, so the thread ends
                // without a status broadcast.
                if (socket == null) return;
                // A socket that is already connected skips connect(); both paths clear the queue,
                // announce success and start a reader.
                if (socket.isConnected()) {
                    Log.i("tag", "--------" + "已连接");
                    messageQueue.clear();
                    Intent intent = new Intent();
                    intent.setAction("888");
                    intent.putExtra("888", "已连接,可以操作仪器了");
                    sendBroadcast(intent);
                    // A reader that is already looping keeps going and picks up the new socket,
                    // because it fetches socket on every pass.
                    if (readingActive) return;
                    readThread = new ReadThread();
                    readThread.start();
                    return;
                } else
                    bluetoothAdapter.cancelDiscovery();
                try {
                    // Blocks until the link is up or throws IOException.
                    socket.connect();
                    Log.i("tag", "--------" + "已连接2");
                    messageQueue.clear();
                    Intent intent = new Intent();
                    intent.setAction("888");
                    intent.putExtra("888", "已连接,可以操作仪器了");
                    sendBroadcast(intent);
                    if (readingActive) return;
                    readThread = new ReadThread();
                    readThread.start();
                    return;
                } catch (RuntimeException e) {
                    // a failed connect (IOException) goes on to the handler below
                    e.printStackTrace();
                }
            } catch (IOException e) {
                // Closes the half-open socket and sets the shared field to null, so writeToSocket
                // and ReadThread see no link, then tells the UI to reconnect.
                Log.e("connect", "", e);
                Log.i("tag", "-------" + "555蓝牙连接错误" + e.getMessage());
                try {
                    if (socket != null)
                        socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Log.i("tag", "-------" + "蓝牙socket关闭错误");
                }
                socket = null;
                Intent intent = new Intent();
                intent.setAction("888");
                intent.putExtra("888", "连接异常,请重新连接");
                sendBroadcast(intent);
            }


        }

    }

    private class RfcommConnectThread extends Thread {
        public RfcommConnectThread() {
        }

        @Override
        public void run() {
            try {
                try {
                    Method m = remoteDevice.getClass().getMethod("createRfcommSocket", new Class[]{int.class});
                    try {
                        socket = (BluetoothSocket) m.invoke(remoteDevice, 1);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    } catch (InvocationTargetException e) {
                        e.printStackTrace();
                    }
                } catch (NoSuchMethodException e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent();
                intent.setAction("888");
                intent.putExtra("888", "请稍候,正在连接仪器");
                sendBroadcast(intent);
                Log.i("tag", "--------" + "正在连接");
                if (socket.isConnected()) {
                    Log.i("tag", "--------" + "已连2接");
                    messageQueue.clear();
                    Intent intent2 = new Intent();
                    intent2.setAction("888");
                    intent2.putExtra("888", "已连接,可以操作仪器了");
                    sendBroadcast(intent2);
                    if (readingActive) return;
                    readThread = new ReadThread();
                    readThread.start();
                } else {
                    // Discovery is cancelled before the blocking connect for the same reason as in
                    // InsecureConnectThread.
                    bluetoothAdapter.cancelDiscovery();
                    socket.connect();
                    Log.i("tag", "--------" + "已连1接1");
                    messageQueue.clear();
                    Intent intent2 = new Intent();
                    intent2.setAction("888");
                    intent2.putExtra("888", "已连接,可以操作仪器了");
                    sendBroadcast(intent2);
                    if (readingActive) return;
                    readThread = new ReadThread();
                    readThread.start();
                }
            } catch (IOException e) {
                // Cleans up the same way InsecureConnectThread does: close, set to null, broadcast
                // a reconnect request.
                Log.e("connect", "", e);
                Log.i("tag", "-------" + "555蓝牙连接错误" + e.getMessage());
                try {
                    if (socket != null)
                        socket.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                    Log.i("tag", "-------" + "蓝牙socket关闭错误");
                }
                socket = null;
                Intent intent = new Intent();
                intent.setAction("888");
                intent.putExtra("888", "连接异常,请重新连接");
                sendBroadcast(intent);
            }
        }

    }

    private void disconnect() {
        // The work runs on a new thread because socket.close() can block and this is called from
        // the receiver on the main thread. Interrupting the reader cuts its 300 ms sleep short,
        // and it then stops at the null check; a read that is already blocked ends when close()
        // makes it throw IOException. readingActive is left alone here, because ReadThread resets
        // it when it exits.
        new Thread() {
            @Override
            public void run() {
                if (insecureThread != null) {
                    insecureThread.interrupt();
                    insecureThread = null;
                }
                if (rfcommThread != null) {
                    rfcommThread.interrupt();
                    rfcommThread = null;
                }
                if (readThread != null) {
                    readThread.interrupt();
                    readThread = null;
                }
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    socket = null;
                }
            }
        }.start();
    }

    private static void writeToSocket(String data) {
        // A local copy, so a disconnect that sets the field to null between the check and the
        // write cannot make the write fail with a null reference.
        BluetoothSocket current = socket;
        if (current == null) {
            if (AppState.autoMode) {
                Intent intent = new Intent();
                intent.setAction("888");
                intent.putExtra("888", "没有连接,请先连接蓝牙");
            }
            Log.i("tag", "---获取写入流失败");
            return;
        }
        if (data != "" && data != null) {
            try {
                // getBytes uses the platform default charset, so "AB" goes out as the two bytes
                // 0x41 0x42 and is flushed right away.
                OutputStream os = current.getOutputStream();
                os.write(data.getBytes());
                os.flush();
            } catch (IOException e) {
                e.printStackTrace();
                Log.i("tag", "---获取写入流失败");
            }
        }
    }

    StringBuffer textBuffer = new StringBuffer();
    String empty = "";
    /**
     * Volatile because ReadThread sets it, onDestroy clears it and the connect threads read it,
     * all from different threads.
     */
    private volatile boolean readingActive = false;
    /**
     * A field rather than a local, so a partial line stays buffered across reads and even across
     * reader restarts.
     */
    ByteArrayOutputStream lineBuffer = new ByteArrayOutputStream();

    private class ReadThread extends Thread {
        @Override
        public void run() {
            // Shares the connected device and its name with the rest of the app through AppState.
            AppState.device = remoteDevice;
            AppState.codeInput = remoteDevice.getName();
            readingActive = true;
            InputStream is = null;
            try {
                if (socket != null) {
                    // The loop ends when onDestroy clears readingActive, when socket becomes null,
                    // or when a read throws.
                    while (readingActive) {
                        try {
                            Thread.sleep(300);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // Checked again after the sleep, because disconnect may have set the
                        // socket to null meanwhile.
                        if (socket == null) break;
                        is = socket.getInputStream();
                        byte[] buffer = new byte[64];
                        // Blocks until data arrives; a -1 at end of stream just sends the loop
                        // round again.
                        int bytesRead = is.read(buffer);
                        if (bytesRead != -1) {
                            for (int i = 0; i < bytesRead; i++) {
                                byte b = buffer[i];
                                lineBuffer.write(b);
                                // Example: the chunk "12\r\n3" broadcasts "12\r\n" with its
                                // newline kept and leaves "3" buffered for the next read.
                                if (b == 0x0A) {
                                    Intent intent2 = new Intent();
                                    intent2.setAction("888");
                                    intent2.putExtra("999", new String(lineBuffer.toByteArray()));
                                    sendBroadcast(intent2);
                                    lineBuffer.reset();
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                // A read failure closes the stream and broadcasts the disconnect; the socket field
                // itself is left for disconnect() to clear.
                if (is != null) {
                    try {
                        is.close();
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
                Log.i("tag", "---获取读取流失败");
                Intent intent = new Intent();
                intent.setAction("888");
                intent.putExtra("888", "蓝牙断开");
                sendBroadcast(intent);
            }
            // Reached on every exit path, so the next successful connect starts a new reader.
            readingActive = false;
        }
    }

    @Override
    public void onDestroy() {
        // disconnect() closes things asynchronously, so it may still be working after the service
        // is gone; clearing readingActive stops the reader on its next pass.
        disconnect();
        this.unregisterReceiver(receiver);// 取消注册的BroadcastReceiver
        readingActive = false;
        MainActivity.serviceRunning = false;
        super.onDestroy();
        Log.i("tag", "-------" + "sssaf关闭服务123456");
    }
}
