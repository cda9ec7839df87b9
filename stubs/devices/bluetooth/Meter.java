package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Handler;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the earlier version's Bluetooth LE meters, each a serial module (service FFE0, characteristic FFE1 both
 * ways), over Robolectric's Bluetooth shadows: the blood pressure meter ("SZLSD SPPLE Module") and the glucose meter
 * ("BF4030"). Until a phone connects it is heard by LE scans, also by BluetoothAdapter.startLeScan (which Robolectric
 * only records: the meter answers each such scan itself, on the main thread, as the platform delivers scan results).
 * Once the phone subscribes to FFE1, the blood pressure meter measures and sends its result frame (d0 c2, length 5,
 * cc, systolic, diastolic, pulse, 0, then the checksum of the bytes after the length); the glucose meter says it is
 * ready ("glmlk"), and when the phone asks it to sync ("glplk...") it sends its reading ("gln", the value in
 * 0.1 mmol/L on two bytes, high first). The values are those set by whoever put the meter in range.
 */
public class Meter extends GattDevice {
    static final UUID SERIAL = uuid16(0xFFE1);

    private final boolean glucoseMeter;
    public String name;
    public int systolic, diastolic, pulse;
    /** mmol/L */
    public double glucose;
    private volatile boolean connected;

    public Meter(String mac, boolean glucoseMeter) {
        super(mac);
        this.glucoseMeter = glucoseMeter;
        name = glucoseMeter ? "BF4030" : "SZLSD SPPLE Module";
    }

    @Override
    public void comeInRange(BluetoothAdapter adapter) {
        super.comeInRange(adapter);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        Thread radio = new Thread(() -> advertise(adapter, device), "meter " + mac);
        radio.setDaemon(true);
        radio.start();
    }

    /** Each legacy LE scan that the phone starts hears the meter once, until a phone connects. */
    private void advertise(BluetoothAdapter adapter, BluetoothDevice device) {
        Handler main = new Handler(Looper.getMainLooper());
        Set<BluetoothAdapter.LeScanCallback> heard = new HashSet<>();
        while (!connected) {
            try {
                Set<BluetoothAdapter.LeScanCallback> scanning = new HashSet<>(shadowOf(adapter).getLeScanCallbacks());
                heard.retainAll(scanning);
                for (BluetoothAdapter.LeScanCallback scan : scanning) {
                    if (heard.add(scan)) {
                        main.post(() -> scan.onLeScan(device, -60, advertisement()));
                    }
                }
                Thread.sleep(50);
            } catch (java.util.ConcurrentModificationException e) {
                // the phone started or stopped a scan meanwhile: look again
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    @Override
    public void onNewGattConnection(BluetoothGatt gatt) {
        connected = true;
        super.onNewGattConnection(gatt);
    }

    @Override
    protected byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        return ByteBuffer.allocate(5 + n.length).put(new byte[]{2, 0x01, 0x06, (byte) (n.length + 1), 0x09}).put(n).array();
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(uuid16(0xFFE0), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(service, 0xFFE1, BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE);
        return Collections.singletonList(service);
    }

    @Override
    protected void onSubscribed(UUID characteristic, boolean indicate) {
        if (!SERIAL.equals(characteristic)) {
            return;
        }
        if (glucoseMeter) {
            send(SERIAL, new byte[]{'g', 'l', 'm', 'l', 'k', 0});
            return;
        }
        byte[] frame = {(byte) 0xd0, (byte) 0xc2, 5, (byte) 0xcc, (byte) systolic, (byte) diastolic, (byte) pulse, 0, 0};
        byte sum = 0;
        for (int i = 3; i < frame.length - 1; i++) {
            sum ^= frame[i];
            for (int j = 0; j < 8; j++) {
                sum = (byte) ((sum & 0x01) != 0 ? ((sum & 0xFF) >>> 1) ^ 0x8C : (sum & 0xFF) >>> 1);
            }
        }
        frame[frame.length - 1] = sum;
        send(SERIAL, frame);
    }

    @Override
    protected void onWritten(UUID characteristic, byte[] value) {
        if (glucoseMeter && value.length >= 5 && new String(value, 0, 5, StandardCharsets.US_ASCII).equals("glplk")) {
            int tenths = (int) Math.round(glucose * 10);
            send(SERIAL, new byte[]{'g', 'l', 'n', (byte) (tenths >> 8), (byte) tenths, 0});
        }
    }
}
