/*
 * Checks the ordered list of operations that PacketQueueFactory builds for a protocol, device and
 * manager status. A helper makes a device for a fixed MAC, and another maps the queue's
 * ProtocolMessage entries to their directives in iteration order. The tests cover scale pairing,
 * pedometer sync with stored user info, the WeChat pedometer handshake, and an unknown protocol
 * name.
 */
package com.calrovia.ble.protocol;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.command.PedometerCommands;
import com.calrovia.ble.push.PushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Queue;

import static com.calrovia.ble.protocol.OperatingDirective.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PacketQueueFactoryTest {

    /**
     * Only the MAC, protocol type and device type are set. The protocol goes in as its toString
     * form, and device type "02" or "04" picks the branch under test.
     */
    private static LsDeviceInfo device(ProtocolType protocol, String type) {
        LsDeviceInfo device = new LsDeviceInfo();
        device.setMacAddress("AA:BB:CC:DD:EE:02");
        device.setProtocolType(protocol.toString());
        device.setDeviceType(type);
        return device;
    }

    /**
     * Casts every queue element to ProtocolMessage, so the factory's queues must hold nothing
     * else.
     */
    private static List<OperatingDirective> directives(Queue queue) {
        List<OperatingDirective> list = new ArrayList<OperatingDirective>();
        for (Object step : queue) {
            list.add(((ProtocolMessage) step).getOperatingDirective());
        }
        return list;
    }

    @Test
    public void pairingAScaleBindsAUserAndEndsWithTheResult() {
        // Pairing receives the password and writes the broadcast ID before the random number and
        // XOR steps. It binds the user number and UTC time, disconnects, then processes the pair
        // result last.
        Queue queue = PacketQueueFactory.createQueue("A3", device(ProtocolType.A3, "02"), ManagerStatus.DEVICE_PAIR);
        assertEquals(Arrays.asList(OPERATING_READ_DEVICE_INFO, OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS, OPERATING_RECEIVE_PASSWORD,
                OPERATING_WRITE_BROADCAST_ID, OPERATING_RECEIVE_RANDOM_NUMBER, OPERATING_WRITE_XOR_RESULTS, OPERATING_WRITE_BIND_USER_NUMBER,
                OPERATING_WRITE_UTC_TIME, OPERATING_WRITE_DISCONNECT, OPERATING_PAIRED_RESULTS_PROCESS), directives(queue));
    }

    @Test
    public void syncingAPedometerWritesTheStoredUserInfo() {
        // The user info lives in the PushManager singleton and must be set before createQueue
        // reads it; it is cleared again at the end so later tests do not see it.
        PushManager.getInstance().setPedometerUserInfo(PedometerCommands.createDefaultUserInfo());
        Queue queue = PacketQueueFactory.createQueue("A3", device(ProtocolType.A3, "04"), ManagerStatus.DATA_RECEIVE);
        List<OperatingDirective> steps = directives(queue);
        assertEquals(Arrays.asList(OPERATING_READ_DEVICE_INFO, OPERATING_SET_NOTIFY_FOR_CHARACTERISTICS, OPERATING_RECEIVE_RANDOM_NUMBER,
                OPERATING_WRITE_XOR_RESULTS, OPERATING_WRITE_USER_INFO, OPERATING_WRITE_UTC_TIME, OPERATING_WAITING_TO_RECEIVE_DATA,
                OPERATING_UPLOADED_RESULTS_PROCESS), steps);
        // Copying the queue to a list keeps iteration order, so the index found in the directive
        // list points at the same message.
        ProtocolMessage userInfo = (ProtocolMessage) new ArrayList<Object>(queue).get(steps.indexOf(OPERATING_WRITE_USER_INFO));
        assertArrayEquals(PedometerCommands.buildUserInfoCommand(PedometerCommands.createDefaultUserInfo()), userInfo.getCommandData());
        PushManager.getInstance().setPedometerUserInfo(null);
    }

    @Test
    public void wechatPedometersAnswerAuthAndInitBeforeData() {
        // WeChat pedometers set indicate instead of notify and answer auth and init before waiting
        // for data. Unlike the A3 sync there is no closing results step.
        assertEquals(Arrays.asList(OPERATING_READ_DEVICE_INFO, OPERATING_SET_INDICATE_FOR_CHARACTERISTICS, OPERATING_WRITE_AUTH_RESPONSE_FOR_WECHAT,
                OPERATING_WRITE_INIT_RESPONSE_FOR_WECHAT, OPERATING_WAITING_TO_RECEIVE_DATA),
                directives(PacketQueueFactory.createQueue("WECHAT_PEDOMETER", device(ProtocolType.WECHAT_PEDOMETER, "04"), ManagerStatus.DATA_RECEIVE)));
        // An unrecognised protocol name yields null rather than an empty queue.
        assertNull(PacketQueueFactory.createQueue("NO_SUCH_PROTOCOL", device(ProtocolType.UNKNOWN, "04"), ManagerStatus.DATA_RECEIVE));
    }
}
