/*
 * Drives a blood pressure reading from a simulated cuff through the app, end to end. The cuff is
 * given its values and brought into range on a phone with Bluetooth on, and the scan screen is
 * clicked until it finishes. The main screen is then built from the intent the scan screen
 * started, and its health tab is opened for the first time. That first visit starts a guide
 * screen, which is tapped through while the reading syncs. The test passes once the server's "bp"
 * records hold one row with the cuff's systolic, diastolic and pulse values.
 */
package com.zc.molihealth.devices;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliHealthMain;
import com.zc.molihealth.ui.MoliOmronScanBle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import bluetooth.Cuff;
import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;


@RunWith(RobolectricTestRunner.class)
public class OmronTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void pairedCuffsReadingIsStoredOnTheFirstVisitOfTheHealthTab() throws Exception {
        AppHost.signIn("13800138000");
        AppHost.bindServices();
        BluetoothAdapter adapter = Phone.bluetoothOn();
        Cuff cuff = new Cuff("00:5F:BF:00:00:01");
        cuff.systolic = 128;
        cuff.diastolic = 82;
        cuff.pulse = 71;
        cuff.comeInRange(adapter);

        // setup() runs create, start and resume, so the scan screen is live before its button is
        // clicked; the wait after the click passes only when that screen is finishing.
        Activity scan = Robolectric.buildActivity(MoliOmronScanBle.class).setup().get();
        scan.findViewById(R.id.btnScan).performClick();
        Phone.waitFor(scan::isFinishing, 10000);
        // MoliHealthMain is built from the exact intent the scan screen started, so it receives
        // whatever extras the scan put there.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<MoliHealthMain> main = Robolectric.buildActivity(MoliHealthMain.class, next).setup();
        main.get().findViewById(R.id.bottombar_content2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the first visit opens the tab's guide over the main screen; tapped through, it leaves the tab resumed again
        main.pause();
        Activity guide = Phone.openStarted();
        Thread.sleep(1500); // the guide is read while the cuff's reading syncs
        guide.findViewById(R.id.rl_click).performClick();
        guide.findViewById(R.id.rl_click).performClick();
        main.resume();
        // The record fields are read with getString, so 128, 82 and 71 are matched as the strings
        // "128", "82" and "71"; the wait allows up to 15 seconds for the sync to land.
        Phone.waitFor(() -> ApiServer.running().store.records("bp").stream().anyMatch(r -> "128".equals(r.getString("bp_sbp"))
                && "82".equals(r.getString("bp_dbp")) && "71".equals(r.getString("bp_pulse"))), 15000);
    }
}
