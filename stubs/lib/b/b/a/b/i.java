package b.b.a.b;

import com.clj.fastble.data.BleDevice;

import java.util.List;

/**
 * Stand-in for FastBle's scan callback under the obfuscated name DeviceScanDialog uses:
 * a = scan started, b = a device seen, d = scan finished with all devices seen.
 */
public abstract class i {
    public abstract void a(boolean success);

    public abstract void b(BleDevice bleDevice);

    public abstract void d(List<BleDevice> scanResultList);
}
