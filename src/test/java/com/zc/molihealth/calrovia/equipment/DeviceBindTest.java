/*
 * Binds a test device through DeviceBindTask, then checks through DeviceBindChecker that its id is
 * reported as bound, that the stored paired-device map keeps its name under that id, and that
 * removing the pairing clears the bound state.
 */
package com.zc.molihealth.calrovia.equipment;

import android.content.Context;

import com.calrovia.ble.bean.LsDeviceInfo;
import com.zc.molihealth.calrovia.equipment.bean.PairedDeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DeviceBindTest {

    @Test
    public void bindingStoresTheDeviceAndUnbindingRemovesIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        LsDeviceInfo device = new LsDeviceInfo();
        device.setDeviceId("01020304");
        device.setBroadcastID("01020304");
        device.setMacAddress("AA:BB:CC:DD:EE:04");
        device.setProtocolType("A5");
        device.setDeviceName("Mambo");

        // execute().get() blocks until the task finishes and returns its boolean result, so the
        // checks below see the completed bind.
        assertTrue(new DeviceBindTask(context, device).execute().get());
        assertTrue(DeviceBindChecker.isBound(context, "01020304"));
        // The paired-device record is read back using the PairedDeviceInfo class name as its key,
        // and its map is keyed by device id.
        PairedDeviceInfo stored = DeviceBindChecker.readPairedDeviceInfo(context, PairedDeviceInfo.class.getName());
        assertEquals("Mambo", stored.getPairedDeviceMap().get("01020304").getDeviceName());

        DeviceBindChecker.removePairedDevice(context, "01020304");
        assertFalse(DeviceBindChecker.isBound(context, "01020304"));
    }
}
