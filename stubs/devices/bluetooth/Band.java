package bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.UUID;
import java.util.zip.CRC32;

/**
 * Stand-in for a fitness band speaking the SDK's A5 protocol (service 0xA500: A501 indicate, A502 write, A503
 * notify). It advertises the A5 service, its name and its manufacturer data (company id, device type 04, a flag
 * byte, the 4-byte broadcast id). Packets both ways are framed as GattCallbackAdapter frames them (version AA01,
 * serial, length, payload, CRC-32, cut into 20-byte frames). Once the phone enables its indication the band asks
 * to log on (command 01); after the phone's answer it uploads its measurements one packet at a time, each after
 * the phone's confirm of the one before: the day's steps (0x51), the last night's sleep (0x52) and the heart rate
 * (0x54), in the layouts MeasureDataParser reads, behind the command and a reserved byte that the AA01 version
 * puts first. Settings the phone pushes (serial 8000) are kept in {@link #pushed}.
 * <p>
 * The values are those set by whoever put the band in range: steps, distance (m), calories (kcal), minutes of
 * deep and light sleep, heart rate (bpm), battery (%).
 */
public class Band extends GattDevice {
    static final UUID SERVICE = uuid16(0xA500);
    static final UUID INDICATE = uuid16(0xA501);
    static final UUID WRITE = uuid16(0xA502);
    static final int SLEEP_SAMPLE_SECONDS = 300;

    public String name = "Mambo";
    public String id = "5D1A0B01";
    public boolean waitingToPair;
    public int steps, distance, deep, light, heart, battery;
    public double calories;
    /** The payloads of the settings the phone pushed, in order. */
    public final List<byte[]> pushed = Collections.synchronizedList(new ArrayList<byte[]>());

    private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
    private final Deque<byte[]> uploads = new ArrayDeque<byte[]>();
    private int serial;
    private int awaitedConfirm = -1;

    public Band(String mac) {
        super(mac);
    }

    @Override
    protected byte[] advertisement() {
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(3 + 4 + 2 + n.length + 2 + 8);
        b.put(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x00, (byte) 0xA5});
        b.put((byte) (n.length + 1)).put((byte) 0x09).put(n);
        b.put((byte) 9).put((byte) 0xFF).put((byte) 0x5D).put((byte) 0x00).put((byte) 0x04).put((byte) (waitingToPair ? 1 : 0));
        b.put(hex(id));
        return b.array();
    }

    @Override
    protected List<BluetoothGattService> services() {
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        characteristic(service, 0xA501, BluetoothGattCharacteristic.PROPERTY_INDICATE);
        characteristic(service, 0xA502, BluetoothGattCharacteristic.PROPERTY_WRITE);
        characteristic(service, 0xA503, BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        return Collections.singletonList(service);
    }

    @Override
    protected void onSubscribed(UUID characteristic, boolean indicate) {
        if (INDICATE.equals(characteristic) && indicate) {
            incoming.reset();
            uploads.clear();
            awaitedConfirm = -1;
            sendPacket(0x01, new byte[]{0x01});
        }
    }

    @Override
    protected void onWritten(UUID characteristic, byte[] value) {
        if (!WRITE.equals(characteristic)) {
            return;
        }
        // frames: index, count, then up to 18 bytes of the packet
        int total = -1;
        for (int p = 0; p + 2 < value.length; ) {
            p += 2;
            int take = Math.min(18, value.length - p);
            if (total >= 0) {
                take = Math.min(take, total - incoming.size());
            }
            incoming.write(value, p, take);
            p += take;
            byte[] body = incoming.toByteArray();
            if (total < 0 && body.length >= 6) {
                total = 6 + ((body[4] & 0xff) << 8 | (body[5] & 0xff)) + 4;
            }
        }
        byte[] body = incoming.toByteArray();
        if (total < 0 || body.length < total) {
            return;
        }
        incoming.reset();
        byte[] payload = Arrays.copyOfRange(body, 6, total - 4);
        if (!Arrays.equals(Arrays.copyOfRange(body, total - 4, total), crc(payload)) || payload.length == 0) {
            return;
        }
        int command = payload[0] & 0xff;
        if ((body[2] & 0xff) == 0x80 && body[3] == 0) {
            pushed.add(payload);
        } else if (command == 0x01 && awaitedConfirm < 0) {
            measurements();
            next();
        } else if (command == awaitedConfirm && payload.length > 1 && payload[1] == 0x01) {
            next();
        }
    }

    /** The packets of this sync, computed from the values set now. */
    private void measurements() {
        long now = System.currentTimeMillis() / 1000;
        ByteBuffer day = ByteBuffer.allocate(22);
        day.put((byte) 0x51).put((byte) 1).putInt((int) now).putInt(steps).putShort((short) 0)
                .putInt((int) Math.round(calories * 10)).putInt(distance).put((byte) 0).put((byte) battery);
        uploads.add(day.array());
        int samples = (deep + light) * 60 / SLEEP_SAMPLE_SECONDS;
        if (samples > 0) {
            Calendar wake = Calendar.getInstance();
            wake.set(Calendar.HOUR_OF_DAY, 7);
            wake.set(Calendar.MINUTE, 0);
            wake.set(Calendar.SECOND, 0);
            long start = wake.getTimeInMillis() / 1000 - samples * SLEEP_SAMPLE_SECONDS;
            ByteBuffer sleep = ByteBuffer.allocate(9 + samples);
            sleep.put((byte) 0x52).putShort((short) 0).putInt((int) start).putShort((short) SLEEP_SAMPLE_SECONDS);
            for (int i = 0; i < samples; i++) {
                // activity level of each interval: still in deep sleep, restless in light sleep
                sleep.put((byte) (i < deep * 60 / SLEEP_SAMPLE_SECONDS ? 0 : 10));
            }
            uploads.add(sleep.array());
        }
        if (heart > 0) {
            ByteBuffer rate = ByteBuffer.allocate(10);
            rate.put((byte) 0x54).putShort((short) 0).putInt((int) now).putShort((short) 60).put((byte) heart);
            uploads.add(rate.array());
        }
    }

    private void next() {
        byte[] frame = uploads.poll();
        awaitedConfirm = frame == null ? 0 : frame[0] & 0xff;
        if (frame != null) {
            byte[] payload = new byte[frame.length + 2];
            payload[0] = frame[0];
            System.arraycopy(frame, 0, payload, 2, frame.length);
            sendPacket(frame[0] & 0xff, payload);
        }
    }

    private void sendPacket(int command, byte[] payload) {
        serial++;
        ByteBuffer body = ByteBuffer.allocate(6 + payload.length + 4);
        body.put((byte) 0xAA).put((byte) 0x01).putShort((short) serial).putShort((short) payload.length).put(payload).put(crc(payload));
        byte[] b = body.array();
        int count = (b.length + 17) / 18;
        for (int i = 0; i < count; i++) {
            int length = Math.min(18, b.length - i * 18);
            byte[] f = new byte[length + 2];
            f[0] = (byte) i;
            f[1] = (byte) count;
            System.arraycopy(b, i * 18, f, 2, length);
            send(INDICATE, f);
        }
    }

    static byte[] crc(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        return ByteBuffer.allocate(4).putInt((int) crc.getValue()).array();
    }

    static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
