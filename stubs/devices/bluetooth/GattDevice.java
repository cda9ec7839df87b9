package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.SystemClock;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for a Bluetooth LE device in range of the phone, over Robolectric's Bluetooth shadows: it advertises
 * (a scan result of ShadowBluetoothLeScanner), accepts the phone's GATT connection (ShadowBluetoothDevice's
 * connection interceptor), offers its services to discovery, and sees what the phone writes and subscribes to
 * (ShadowBluetoothGatt's callback is wrapped). Everything the device does reaches the phone on the device's own
 * thread, as the radio would deliver it.
 */
public abstract class GattDevice implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
    static final UUID CCCD = uuid16(0x2902);

    public final String mac;
    private final ExecutorService air;
    private volatile BluetoothGatt gatt;
    private volatile BluetoothGattCallback phone;

    protected GattDevice(String mac) {
        this.mac = mac;
        air = Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "device " + mac);
            t.setDaemon(true);
            return t;
        });
    }

    static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    /** The advertisement's AD structures. */
    protected abstract byte[] advertisement();

    /** The services of one connection, fresh for each. */
    protected abstract List<BluetoothGattService> services();

    protected void onSubscribed(UUID characteristic, boolean indicate) {
    }

    protected abstract void onWritten(UUID characteristic, byte[] value);

    static BluetoothGattCharacteristic characteristic(BluetoothGattService service, int shortUuid, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid16(shortUuid), properties, 0);
        if ((properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        service.addCharacteristic(c);
        return c;
    }

    /** Starts advertising: each LE scan the phone starts from now on hears this device. */
    public void comeInRange(BluetoothAdapter adapter) {
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(this);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(advertisement()), -60,
                SystemClock.elapsedRealtimeNanos());
        shadowOf(adapter.getBluetoothLeScanner()).addScanResult(result);
    }

    @Override
    public void onNewGattConnection(BluetoothGatt newGatt) {
        ShadowBluetoothGatt shadow = shadowOf(newGatt);
        phone = shadow.getGattCallback();
        gatt = newGatt;
        for (BluetoothGattService service : services()) {
            shadow.addDiscoverableService(service);
            for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                shadow.allowCharacteristicNotification(c);
            }
        }
        shadow.setGattCallback(new Link(phone));
        air.execute(() -> shadow.notifyConnection(mac));
    }

    /** A notification or indication of the characteristic, when the phone is connected. */
    protected void send(UUID characteristic, byte[] value) {
        air.execute(() -> {
            BluetoothGatt g = gatt;
            if (g == null || !shadowOf(g).isConnected()) {
                return;
            }
            for (BluetoothGattService service : g.getServices()) {
                BluetoothGattCharacteristic c = service.getCharacteristic(characteristic);
                if (c != null) {
                    c.setValue(value);
                    phone.onCharacteristicChanged(g, c, value);
                    return;
                }
            }
        });
    }

    /** The platform's callbacks to the phone's code, passed on from the device's thread. */
    private final class Link extends BluetoothGattCallback {
        private final BluetoothGattCallback to;

        Link(BluetoothGattCallback to) {
            this.to = to;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            air.execute(() -> to.onConnectionStateChange(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            air.execute(() -> to.onServicesDiscovered(g, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            air.execute(() -> to.onCharacteristicRead(g, c, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
            byte[] value = Arrays.copyOf(c.getValue(), c.getValue().length);
            air.execute(() -> {
                to.onCharacteristicWrite(g, c, status);
                onWritten(c.getUuid(), value);
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
            boolean indicate = Arrays.equals(d.getValue(), BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
            air.execute(() -> {
                to.onDescriptorWrite(g, d, status);
                onSubscribed(d.getCharacteristic().getUuid(), indicate);
            });
        }
    }
}
