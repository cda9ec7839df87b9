package bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;

import com.zc.molihealth.omron.HEM7011T.BluetoothPairManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothServerSocket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PipedOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Deque;
import java.util.concurrent.BlockingQueue;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the Omron HEM-7081-IT blood-pressure cuff on classic Bluetooth (serial port), over Robolectric's
 * Bluetooth shadows. It has no name, as the app's pairing looks for; while the phone discovers it is found, and
 * the bond the phone asks for is granted. Over a socket it first says READY, then answers the client's exchange
 * (OmronProtocolClient, HemDevice): the device id, the clock (SCL...), the status, the range of records not yet
 * transferred, each record (GMD with its index) and the closing acknowledgements, each "OK" first. The client's
 * other commands are empty in this build, so those are answered in the order of the exchange. Once bonded and
 * holding a reading, the cuff connects to the phone when the phone listens (the measuring after pairing).
 * <p>
 * The reading is the one set by whoever put the cuff in range: systolic, diastolic (mmHg), pulse (bpm); measure()
 * takes another with the values set then.
 */
public class Cuff {
    public final String mac;
    public String id = "HEM7081T";
    public int systolic, diastolic, pulse;
    private volatile boolean unsent;
    private BluetoothDevice device;

    public Cuff(String mac) {
        this.mac = mac;
    }

    /** In range with the reading set now, which waits to be sent. */
    public void comeInRange(BluetoothAdapter adapter) throws IOException {
        measure();
        device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName("");
        shadowOf(device).setCreatedBond(true);
        // the phone's outgoing link (pairing) is the platform's one RFCOMM socket
        connect(device.createRfcommSocketToServiceRecord(null), false);
        Thread radio = new Thread(() -> watch(adapter), "cuff " + mac);
        radio.setDaemon(true);
        radio.start();
    }

    /** A reading taken on the cuff (the values set now), which waits to be sent. */
    public void measure() {
        unsent = systolic > 0;
    }

    private void watch(BluetoothAdapter adapter) {
        Context app = RuntimeEnvironment.getApplication();
        boolean found = false, bonded = false;
        while (true) {
            try {
                Thread.sleep(50);
                if (adapter.isDiscovering() && !found) {
                    found = true;
                    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
                }
                if (!bonded && device.getBondState() == BluetoothDevice.BOND_BONDED) {
                    bonded = true;
                    shadowOf(adapter).setBondedDevices(Collections.singleton(device));
                    app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                            .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
                }
                BluetoothServerSocket listening = listening();
                if (bonded && unsent && listening != null) {
                    unsent = false;
                    BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
                    connect(socket, true);
                    Field sockets = ShadowBluetoothServerSocket.class.getDeclaredField("sockets");
                    sockets.setAccessible(true);
                    ((BlockingQueue<BluetoothSocket>) sockets.get(shadowOf(listening))).offer(socket);
                }
            } catch (Exception e) {
                return;
            }
        }
    }

    /** The socket the phone's cuff manager listens on, if it does (the manager read as it is: getInstance sets its context). */
    private static BluetoothServerSocket listening() throws ReflectiveOperationException {
        Field i = BluetoothPairManager.class.getDeclaredField("instance");
        Field f = BluetoothPairManager.class.getDeclaredField("serverSocket");
        i.setAccessible(true);
        f.setAccessible(true);
        Object manager = i.get(null);
        return manager == null ? null : (BluetoothServerSocket) f.get(manager);
    }

    /** Speaks on the socket: READY, then one answer to each command the client flushes. */
    private void connect(BluetoothSocket socket, boolean measuring) throws IOException {
        PipedOutputStream toPhone = shadowOf(socket).getInputStreamFeeder();
        Deque<String> empties = new ArrayDeque<String>(measuring
                ? Arrays.asList("id", "ok", "id", "ok", "range", "ok") : Arrays.asList("id", "ok", "ok", "ok"));
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            private final ByteArrayOutputStream command = new ByteArrayOutputStream();

            @Override
            public void write(int b) {
                command.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                command.write(b, off, len);
            }

            @Override
            public void flush() throws IOException {
                byte[] c = command.toByteArray();
                command.reset();
                toPhone.write(answer(c, empties));
                toPhone.flush();
            }
        });
        toPhone.write("READY".getBytes(StandardCharsets.US_ASCII));
    }

    private byte[] answer(byte[] command, Deque<String> empties) {
        String text = new String(command, StandardCharsets.US_ASCII);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('O');
        out.write('K');
        out.write(0);
        if (text.startsWith("GMD")) {
            Calendar now = Calendar.getInstance();
            out.write(command[5]);
            out.write(now.get(Calendar.YEAR) - 2000);
            out.write(now.get(Calendar.MONTH) + 1);
            out.write(now.get(Calendar.DAY_OF_MONTH));
            out.write(now.get(Calendar.HOUR_OF_DAY));
            out.write(now.get(Calendar.MINUTE));
            out.write(now.get(Calendar.SECOND));
            // record: mode, systolic (2), diastolic, pulse, status flags (2: bit 9 valid)
            byte[] rest = {0, (byte) (systolic >> 8), (byte) systolic, (byte) diastolic, (byte) pulse, 0x02, 0x00};
            out.write(rest, 0, rest.length);
        } else if (command.length == 0 && !empties.isEmpty()) {
            String expected = empties.poll();
            if (expected.equals("id")) {
                byte[] idBytes = (id + "    ").getBytes(StandardCharsets.US_ASCII);
                out.write(idBytes, 0, idBytes.length);
            } else if (expected.equals("range")) {
                byte[] range = {0, 1, 0, 0};
                out.write(range, 0, range.length);
            }
        }
        return out.toByteArray();
    }
}
