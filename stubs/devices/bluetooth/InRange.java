package bluetooth;

import android.bluetooth.BluetoothAdapter;

import java.lang.reflect.Field;

/**
 * Puts a stand-in device in range of the phone from a text such as band:steps=8000,heart=72 (the start
 * command's start.device): the kind (band, scale, cuff, bpmeter or glucometer), then its values by the names of
 * its fields.
 */
public final class InRange {

    private InRange() {
    }

    public static Object put(String spec, BluetoothAdapter adapter) throws Exception {
        String[] kindValues = spec.split(":", 2);
        Object device;
        switch (kindValues[0]) {
            case "band":
                device = new Band("C0:4D:00:00:00:01");
                break;
            case "scale":
                device = new Scale("C0:4D:00:00:00:02");
                break;
            case "cuff":
                device = new Cuff("00:5F:BF:00:00:01");
                break;
            case "bpmeter":
                device = new Meter("88:1B:99:00:00:01", false);
                break;
            case "glucometer":
                device = new Meter("88:1B:99:00:00:02", true);
                break;
            default:
                throw new IllegalArgumentException("no stand-in device " + kindValues[0]);
        }
        for (String pair : kindValues.length > 1 ? kindValues[1].split(",") : new String[0]) {
            String[] kv = pair.split("=", 2);
            Field f = device.getClass().getField(kv[0].trim());
            String v = kv[1].trim();
            f.set(device, f.getType() == int.class ? Integer.valueOf(v) : f.getType() == double.class ? Double.valueOf(v)
                    : f.getType() == boolean.class ? Boolean.valueOf(v) : v);
        }
        if (device instanceof Cuff) {
            ((Cuff) device).comeInRange(adapter);
        } else {
            ((GattDevice) device).comeInRange(adapter);
        }
        return device;
    }
}
