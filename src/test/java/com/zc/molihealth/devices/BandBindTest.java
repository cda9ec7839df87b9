/*
 * Drives band binding through the app's screens against the AppHost test server: sign in, bind
 * services, put a simulated band in range with Bluetooth on, pick the heart rate band entry, press
 * bind and tap the found device. It then reopens the device list, opens the bound entry, checks
 * the shown device number and unbinds. The success toast and DeviceBindChecker's bound state are
 * checked after both the bind and the unbind.
 */
package com.zc.molihealth.devices;

import android.app.Activity;
import android.app.Application;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.calrovia.equipment.DeviceBindChecker;
import com.zc.molihealth.ui.MoliDeviceDetails;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bluetooth.Band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class BandBindTest {

    /**
     * As a JUnit rule this resource runs its setup before the test and its teardown after it.
     */
    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void bandIsFoundBoundListedAndUnbound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn("13800138000");
        AppHost.bindServices();
        Band band = new Band("C0:4D:00:00:00:01");
        band.comeInRange(Phone.bluetoothOn());

        Phone.tap(Robolectric.buildActivity(MoliDeviceDetails.class).setup().get(), "心率手环");
        // Phone.openStarted opens the activity that the last tap started, here the bind screen,
        // whose button begins the scan.
        Phone.openStarted().findViewById(R.id.ibt_blue_bind).performClick();
        Phone.tapFound(Phone.openStarted());
        assertEquals("设备绑定成功", ShadowToast.getTextOfLatestToast());
        // The bound state is polled for up to 5000 ms rather than asserted right after the toast.
        Phone.waitFor(() -> DeviceBindChecker.isBound(app, band.id), 5000);

        // A fresh device list is built so its entries are read after the binding was saved.
        Activity devices = Robolectric.buildActivity(MoliDeviceDetails.class).setup().get();
        Phone.tap(devices, "已绑定");
        Activity details = Phone.openStarted();
        // The details page shows the band's id after a fixed label, so the whole text must match
        // exactly.
        assertEquals("设备编号：" + band.id, ((android.widget.TextView) details.findViewById(R.id.tv_unblue_product_macaddress)).getText().toString());
        details.findViewById(R.id.ibt_blue_unbind).performClick();
        assertEquals("设备解绑成功", ShadowToast.getTextOfLatestToast());
        assertFalse(DeviceBindChecker.isBound(app, band.id));
    }
}
