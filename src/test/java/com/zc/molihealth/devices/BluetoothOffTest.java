/*
 * Checks how both device screens react when Bluetooth is off: the band search screen shows a toast
 * asking for Bluetooth to be turned on, and the cuff scan screen starts the system's
 * enable-Bluetooth request for a result.
 */
package com.zc.molihealth.devices;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.calrovia.ble.bean.constant.DeviceType;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.ui.MoliOmronScanBle;
import com.zc.molihealth.ui.MoliSearchBlutooth;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BluetoothOffTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void deviceScreensAskToTurnBluetoothOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn("13800138000");
        AppHost.bindServices();
        // The adapter is set up through Phone.bluetoothOn and then switched off through its
        // Robolectric shadow, so the screens find an adapter that reports itself disabled.
        Phone.bluetoothOn();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        Robolectric.buildActivity(MoliSearchBlutooth.class, new Intent().putExtra("device_type", DeviceType.PEDOMETER.ordinal())).setup();
        assertEquals("蓝牙未打开，请开启蓝牙！", ShadowToast.getTextOfLatestToast());

        MoliOmronScanBle cuffScreen = Robolectric.buildActivity(MoliOmronScanBle.class).setup().get();
        // Robolectric records activities started for a result; the next one must be the system
        // request to enable Bluetooth, checked by its action.
        Intent asked = shadowOf(cuffScreen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, asked.getAction());
    }
}
