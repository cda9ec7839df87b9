/*
 * Checks that the protocol registry picks a protocol type from a list of discovered GATT service
 * UUIDs. Each assertion passes one combination of services and expects one protocol, ending with a
 * list that matches none.
 */
package com.calrovia.ble.d.scale;

import com.calrovia.ble.bean.constant.ProtocolType;
import com.calrovia.ble.gatt.BleUuids;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ProtocolRegistryTest {

    /**
     * The registry comes from a shared singleton, and these assertions only read from it through
     * findProtocol.
     */
    private final ProtocolRegistry registry = ProtocolRegistry.getInstance();

    @Test
    public void protocolFollowsTheDiscoveredServices() {
        assertEquals(ProtocolType.A5, registry.findProtocol(Arrays.asList(BleUuids.DEVICEINFO_SERVICE_UUID, BleUuids.PEDOMETER_SERVICE_UUID_A5,
                BleUuids.PEDOMETER_ANCS_SERVICE_UUID)));
        // The WeChat service with the ANCS service gives the call variant, while the WeChat
        // service alone gives the plain pedometer protocol.
        assertEquals(ProtocolType.WECHAT_CALL_PEDOMETER, registry.findProtocol(Arrays.asList(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT,
                BleUuids.PEDOMETER_ANCS_SERVICE_UUID)));
        assertEquals(ProtocolType.WECHAT_PEDOMETER, registry.findProtocol(Collections.singletonList(BleUuids.PEDOMETER_SERVICE_UUID_WECHAT)));
        assertEquals(ProtocolType.BLOOD_PRESSURE_COMMAND_START_PROTOCOL, registry.findProtocol(Collections.singletonList(BleUuids.BLOOD_PRESSURE_SERVICE_UUID)));
        // The A5 service alongside the DFU service yields UPGRADE, not A5, so the DFU service
        // decides the result when present.
        assertEquals(ProtocolType.UPGRADE, registry.findProtocol(Arrays.asList(BleUuids.PEDOMETER_SERVICE_UUID_A5, BleUuids.DEVICE_DFU_SERVICE_UUID)));
        // Device information alone matches no protocol and comes back as UNKNOWN rather than null.
        assertEquals(ProtocolType.UNKNOWN, registry.findProtocol(Collections.singletonList(BleUuids.DEVICEINFO_SERVICE_UUID)));
    }
}
