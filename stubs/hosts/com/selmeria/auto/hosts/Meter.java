package com.selmeria.auto.hosts;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.selmeria.auto.MyAuto600Service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Locale;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Stand-in for the smoke-opacity meter (a device, not rebuilt): it sits behind Robolectric's
 * shadow Bluetooth socket that MyAuto600Service opens, encodes the readings a run gives it as the
 * fixed-column frames that Utils/FrameParser reads, and keeps the commands the app writes.
 * After power-on (PD) and warm-up (WU) it reports ready (RR) with the current reading; measure()
 * sends "A" frames; a zero check command gives "%Z" frames and a zero calibration command "FZ"
 * frames before it is ready again.
 */
public class Meter {
    /** The command texts the app writes for a zero check and a zero calibration. */
    public static final String ZERO_CHECK = "SHBZC", ZERO_CALIBRATION = "SHBZJ";

    public final BluetoothDevice device;
    private final ConcurrentLinkedQueue<String> frames = new ConcurrentLinkedQueue<>();
    private final StringBuffer received = new StringBuffer();
    private volatile float reading;
    private volatile boolean running = true;
    // Five frames a second, fewer than the app reads (64 bytes every 300 ms), so none queue up.
    private volatile int warmUp = 3;

    /** Makes the meter a bonded Bluetooth device of the given name and address. */
    public Meter(String name, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(adapter).setBondedDevices(Collections.singleton(device));
    }

    /** The reading reported while ready. */
    public void setReading(float value) {
        reading = value;
    }

    /** Sends one measuring ("A") frame per value. */
    public void measure(float... values) {
        for (float v : values) {
            frames.add(frame(v, "A", "RR"));
        }
    }

    /** All that the app has written so far. */
    public String received() {
        return received.toString();
    }

    public void stop() {
        running = false;
    }

    /** Waits on a thread of its own for the service's socket, then talks over it. */
    public Meter start() {
        Thread t = new Thread(this::run, "meter");
        t.setDaemon(true);
        t.start();
        return this;
    }

    static String frame(float value, String status, String flag) {
        return String.format(Locale.ROOT, "%06.2f%-2s,000,%s,00,0.00, 12.5,N\n", value, status, flag);
    }

    private void run() {
        try {
            // A Bluetooth device answers the phone's connection over the air. This one instead
            // reads MyAuto600Service's static socket field by reflection and waits until it holds
            // a new, connected socket.
            Field field = MyAuto600Service.class.getDeclaredField("socket");
            field.setAccessible(true);
            BluetoothSocket old = (BluetoothSocket) field.get(null), socket = old;
            while (running && (socket == null || socket == old || !socket.isConnected())) {
                Thread.sleep(50);
                socket = (BluetoothSocket) field.get(null);
            }
            OutputStream toApp = shadowOf(socket).getInputStreamFeeder();
            InputStream fromApp = shadowOf(socket).getOutputStreamSink();
            Thread reader = new Thread(() -> read(fromApp), "meter-commands");
            reader.setDaemon(true);
            reader.start();
            toApp.write(frame(0, "", "PD").getBytes(StandardCharsets.US_ASCII));
            while (running) {
                String next = frames.poll();
                if (next == null) {
                    next = warmUp-- > 0 ? frame(reading, "", "WU") : frame(reading, "", "RR");
                }
                toApp.write(next.getBytes(StandardCharsets.US_ASCII));
                toApp.flush();
                Thread.sleep(200);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void read(InputStream fromApp) {
        byte[] buffer = new byte[256];
        try {
            int n;
            while (running && (n = fromApp.read(buffer)) != -1) {
                String text = new String(buffer, 0, n, StandardCharsets.US_ASCII);
                received.append(text);
                if (text.contains(ZERO_CHECK) || text.contains(ZERO_CALIBRATION)) {
                    warmUp = 0;
                }
                if (text.contains(ZERO_CHECK)) {
                    for (int i = 0; i < 5; i++) {
                        frames.add(frame(reading, "%Z", "RR"));
                    }
                }
                if (text.contains(ZERO_CALIBRATION)) {
                    reading = 0;
                    for (int i = 0; i < 5; i++) {
                        frames.add(frame(0, "", "FZ"));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
