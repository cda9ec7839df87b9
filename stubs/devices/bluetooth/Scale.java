package bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for a weighing scale with the Bluetooth SIG body composition service (0x181B, the SDK's generic fat
 * protocol): it advertises the service, its name and its manufacturer data (company id, device type, a flag byte,
 * the 4-byte broadcast id), and once the phone subscribes to its measurement characteristic (0x2A9C, indicate) it
 * sends the weighing: flags, weight in 0.005 kg, then for a fat scale (type 02) impedance, body fat, water,
 * muscle, bone and basal metabolism, as MeasureDataParser reads them. The values are those set by whoever put the
 * scale in range.
 */
public class Scale extends GattDevice {
    static final UUID MEASUREMENT = uuid16(0x2A9C);

    public String name = "LS_SCA16";
    public String id = "5D2A0C01";
    public String type = "01";
    public double weight, impedance, fat, water, muscle, bone;
    public int metabolism;

    public Scale(String mac) {
        super(mac);
    }

    @Override
    protected byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(3 + 4 + 2 + n.length + 10);
        b.put(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x1B, 0x18});
        b.put((byte) (n.length + 1)).put((byte) 0x09).put(n);
        b.put((byte) 9).put((byte) 0xFF).put((byte) 0x5D).put((byte) 0x00).put((byte) Integer.parseInt(type, 16)).put((byte) 0);
        b.put(Band.hex(id));
        return b.array();
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(uuid16(0x181B), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(service, 0x2A9C, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        return Collections.singletonList(service);
    }

    @Override
    protected void onSubscribed(UUID characteristic, boolean indicate) {
        if (!MEASUREMENT.equals(characteristic)) {
            return;
        }
        ByteBuffer b = ByteBuffer.allocate(15).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 0).putShort((short) Math.round(weight / 0.005));
        b.putShort((short) Math.round(impedance * 10)).putShort((short) Math.round(fat * 10)).putShort((short) Math.round(water * 10))
                .putShort((short) Math.round(muscle * 10)).putShort((short) Math.round(bone * 10)).putShort((short) metabolism);
        send(MEASUREMENT, "02".equals(type) ? b.array() : java.util.Arrays.copyOf(b.array(), 7));
    }

    @Override
    protected void onWritten(UUID characteristic, byte[] value) {
    }
}
