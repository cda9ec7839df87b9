package com.zc.molihealth.devices;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliOmronScanBle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import bluetooth.Cuff;
import server.ApiServer;


@RunWith(RobolectricTestRunner.class)
public class OmronTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void pairedCuffsReadingIsStored() throws Exception {
        AppHost.signIn("13800138000");
        AppHost.bindServices();
        BluetoothAdapter adapter = Phone.bluetoothOn();
        Cuff cuff = new Cuff("00:5F:BF:00:00:01");
        cuff.systolic = 128;
        cuff.diastolic = 82;
        cuff.pulse = 71;
        cuff.comeInRange(adapter);

        Activity scan = Robolectric.buildActivity(MoliOmronScanBle.class).setup().get();
        scan.findViewById(R.id.btnScan).performClick();
        Phone.waitFor(scan::isFinishing, 10000);
        Activity main = Phone.openStarted();
        main.findViewById(R.id.bottombar_content2).performClick();
        Phone.waitFor(() -> ApiServer.running().store.records("bp").stream().anyMatch(r -> "128".equals(r.getString("bp_sbp"))
                && "82".equals(r.getString("bp_dbp")) && "71".equals(r.getString("bp_pulse"))), 15000);
    }
}
