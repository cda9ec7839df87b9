/*
 * Robolectric tests that push raw pedometer and blood-pressure frames through the DeviceManager
 * singleton and check what reaches ReceiveDataCallback. Before each test, receiving starts with a
 * callback that records every delivered object, plus the packet type for pedometer data. Each test
 * feeds in one frame and inspects the first recorded object. Receiving stops after each test, so
 * the shared singleton does not keep a stale callback.
 */
package com.calrovia.ble.connection2;

import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.BloodPressureData;
import com.calrovia.ble.bean.HandlerMessage;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerData;
import com.calrovia.ble.bean.constant.PacketProfile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MeasureDataDeliveryTest {

    /**
     * JUnit creates a fresh instance for every test, so this list starts empty each time, while
     * manager stays the same singleton.
     */
    private final List<Object> delivered = new ArrayList<Object>();
    private PacketProfile deliveredProfile;
    private final DeviceManager manager = DeviceManager.getInstance();

    /**
     * Type 04 is used here for pedometer frames and 08 for the cuff frame. The MAC address, id and
     * broadcast id are fixed values.
     */
    private static LsDeviceInfo device(String type) {
        LsDeviceInfo device = new LsDeviceInfo();
        device.setMacAddress("AA:BB:CC:DD:EE:03");
        device.setDeviceId("dev-3");
        device.setBroadcastID("0A0B0C0D");
        device.setDeviceType(type);
        device.setProtocolType("A3");
        return device;
    }

    @Before
    public void start() {
        // The application context comes from Robolectric.
        manager.initialize(RuntimeEnvironment.getApplication());
        manager.startDataReceive(new ReceiveDataCallback() {
            @Override
            public void onReceivePedometerMeasureData(Object data, PacketProfile packetType, String deviceId) {
                delivered.add(data);
                deliveredProfile = packetType;
            }

            @Override
            public void onReceiveBloodPressureData(BloodPressureData data) {
                delivered.add(data);
            }
        });
    }

    @After
    public void stop() {
        manager.stopDataReceive();
    }

    @Test
    public void dailyStepFrameBecomesPedometerData() {
        HandlerMessage message = new HandlerMessage();
        message.setLsDevice(device("04"));
        message.setPacketType(PacketProfile.DAILY_MEASUREMENT_DATA);
        // The fields after the leading 5101 are: UTC 0x59682F00 = 1500000000, walk steps 0x4D2 =
        // 1234, run steps 0x38 = 56, calories 0x3DB = 987 tenths = 98.7, distance 0x320 = 800,
        // exercise time 0x1E = 30, and battery 0x50 = 80.
        message.setData("5101" + "59682F00" + "000004D2" + "0038" + "000003DB" + "00000320" + "1E" + "50");
        manager.handlePacketMessage(message);

        assertEquals(PacketProfile.DAILY_MEASUREMENT_DATA, deliveredProfile);
        // Daily data arrives as a list of records, and this frame yields one record.
        List<?> list = (List<?>) delivered.get(0);
        PedometerData data = (PedometerData) list.get(0);
        assertEquals(1500000000L, data.getUtc());
        assertEquals(1234, data.getWalkSteps());
        assertEquals(56, data.getRunSteps());
        assertEquals(98.7, data.getCalories(), 1e-9);
        assertEquals(800, data.getDistance());
        assertEquals(30, data.getExerciseTime());
        assertEquals(80, data.getBattery());
        // The device id comes from the LsDeviceInfo, not from the frame bytes.
        assertEquals("dev-3", data.getDeviceId());
    }

    @Test
    public void cuffFrameBecomesBloodPressureData() {
        // The frame is five big-endian 16-bit values: 0x78 = 120 systolic, 0x50 = 80 diastolic,
        // 0x5D = 93 mean arterial pressure, 0x46 = 70 pulse, and 1 for irregular pulse. The third
        // argument is null.
        manager.handleDataReceived(device("08"), new byte[] {0x00, 0x78, 0x00, 0x50, 0x00, 0x5D, 0x00, 0x46, 0x00, 0x01}, null);

        BloodPressureData data = (BloodPressureData) delivered.get(0);
        assertEquals(120f, data.getSystolic(), 0f);
        assertEquals(80f, data.getDiastolic(), 0f);
        assertEquals(93f, data.getMeanArterialPressure(), 0f);
        assertEquals(70f, data.getPulseRate(), 0f);
        assertEquals(1, data.getIrregularPulse());
    }

    @Test
    public void truncatedFrameDeliversTheRawHex() {
        HandlerMessage message = new HandlerMessage();
        message.setLsDevice(device("04"));
        message.setPacketType(PacketProfile.HEART_RATE_STATISTICS);
        message.setData("A1");
        manager.handlePacketMessage(message);
        // A frame too short to parse is delivered as its hex text instead of being dropped.
        assertTrue(delivered.get(0) instanceof String);
    }
}
