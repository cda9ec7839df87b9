/*
 * Checks that a scale found on the device search screen gets bound and that its weighing reaches a
 * data receive callback. The scale is given a weight and a body fat value and brought into range.
 * The search screen is then opened for the weight scale type, and its single listed device is
 * tapped. The test waits first for the bind check to pass, then for the callback's data, and
 * compares that data with the scale's values.
 */
package com.zc.molihealth.devices;

import android.app.Application;
import android.content.Intent;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.ReceiveDataCallback;
import com.calrovia.ble.bean.WeightData_A2;
import com.calrovia.ble.bean.constant.DeviceType;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.calrovia.equipment.DeviceBindChecker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicReference;

import bluetooth.Scale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ScaleTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void boundScaleDeliversTheWeighing() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn("13800138000");
        AppHost.bindServices();
        Scale scale = new Scale("C0:4D:00:00:00:02");
        scale.weight = 70.5;
        scale.fat = 21.4;
        scale.comeInRange(Phone.bluetoothOn());

        // The search screen takes the device type as the ordinal of the DeviceType enum, under the
        // device_type extra.
        Phone.tapFound(Phone.search(new Intent().putExtra("device_type", DeviceType.WEIGHT_SCALE.ordinal())));
        AtomicReference<WeightData_A2> weighed = new AtomicReference<>();
        // The callback can run off the test thread, so its data is handed back through an
        // AtomicReference that the wait below polls.
        LsBleManager.getInstance().startDataReceiveService(new ReceiveDataCallback() {
            @Override
            public void onReceiveWeightDta_A2(WeightData_A2 data) {
                weighed.set(data);
            }
        });
        Phone.waitFor(() -> DeviceBindChecker.isBound(app, scale.id), 5000);
        Phone.waitFor(() -> weighed.get() != null, 10000);
        // The tolerance of 1e-9 means weight and body fat must come through as the same doubles
        // set on the scale, 70.5 and 21.4.
        assertEquals(70.5, weighed.get().getWeight(), 1e-9);
        assertEquals(21.4, weighed.get().getPbf(), 1e-9);
        assertEquals("LS_SCA16", weighed.get().getDeviceId());
    }
}
