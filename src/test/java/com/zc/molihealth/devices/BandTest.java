package com.zc.molihealth.devices;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceType;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.calrovia.equipment.DeviceBindChecker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import bluetooth.Band;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BandTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void searchedBandIsBoundAndSyncsItsStepsToTheMainTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn("13800138000");
        AppHost.bindServices();
        Band band = new Band("C0:4D:00:00:00:01");
        band.steps = 8000;
        band.comeInRange(Phone.bluetoothOn());

        Phone.tapFound(Phone.search(new Intent().putExtra("device_type", DeviceType.PEDOMETER.ordinal()).putExtra("sb_flg", 10)));
        assertEquals("设备绑定成功", ShadowToast.getTextOfLatestToast());
        Phone.waitFor(() -> DeviceBindChecker.isBound(app, band.id), 5000);

        TextView steps = (TextView) Phone.openStarted().findViewById(R.id.tv_menu_info8);
        Phone.waitFor(() -> steps.getText().toString().equals("8000步"), 20000);
    }
}
