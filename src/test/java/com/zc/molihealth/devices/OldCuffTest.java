/*
 * Signs in to the older health flow, puts a simulated cuff in range and pairs it from the blood
 * pressure page through the scan activity. The scan's result is handed back to the page as the
 * return of the activity it started. Three readings then must each appear in the day's list and on
 * the test server under the signed-in user id. The last reading uses a systolic value that does
 * not fit in one byte.
 */
package com.zc.molihealth.devices;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;

import net.tortavia.app.ScanBleActivity;
import net.tortavia.app.ui.MyHealthXueYaInfoActivity;
import net.tortavia.app.ui.OldHealthHost;
import net.tortavia.app.ui.bean.BloodPressureBean;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import bluetooth.Cuff;
import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The earlier version's blood pressure page: the Omron cuff paired there, its readings stored and listed. */
@RunWith(RobolectricTestRunner.class)
public class OldCuffTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void twoCuffReadingsAreStoredAndListed() throws Exception {
        // me is the user id from sign-in; it goes into the page's intent as a string and filters
        // the server records below.
        int me = OldHealthHost.signIn("13900001901", "pw1901");

        BluetoothAdapter adapter = Phone.bluetoothOn();
        Cuff cuff = new Cuff("00:5F:BF:00:00:01");
        cuff.systolic = 128;
        cuff.diastolic = 82;
        cuff.pulse = 71;
        cuff.comeInRange(adapter);
        // key_time is today's date in yyyy-MM-dd form, so the list is for the day the readings are
        // taken.
        Activity page = Robolectric.buildActivity(MyHealthXueYaInfoActivity.class, new Intent()
                .putExtra("key_userid", "" + me).putExtra("key_username", "我")
                .putExtra("key_time", new SimpleDateFormat("yyyy-MM-dd").format(new Date()))).setup().get();
        page.findViewById(R.id.iv_icon_bluetooth).performClick();
        // The icon click starts the scan activity; the same intent builds the real ScanBleActivity
        // and later carries its result back.
        Intent pairing = shadowOf(page).getNextStartedActivity();
        Activity scan = Robolectric.buildActivity(ScanBleActivity.class, pairing).setup().get();
        scan.findViewById(R.id.btnScan).performClick();
        // The connection finishes after the scan button returns, so its success toast is polled
        // for.
        Phone.waitFor(() -> "与蓝牙设备连接成功！".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // Pressing back ends the scan screen before its result code and intent are read and passed
        // to the page as the pairing's result.
        scan.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(page).receiveResult(pairing, shadowOf(scan).getResultCode(), shadowOf(scan).getResultIntent());

        ListView day = page.findViewById(R.id.lv_data);
        // No measure call has happened yet, so the first row, 128/82, comes from the connection
        // itself.
        Phone.waitFor(() -> day.getAdapter() != null && day.getAdapter().getCount() == 1, 15000);
        cuff.systolic = 142;
        cuff.diastolic = 93;
        cuff.pulse = 66;
        cuff.measure();
        Phone.waitFor(() -> day.getAdapter().getCount() == 2, 15000);
        // Two stored records for this user show that both readings were uploaded, not only listed.
        assertEquals(2, ApiServer.running().store.records("oldhealth_bp").stream().filter(r -> r.getIntValue("userid") == me).count());
        // Row order is not relied on: both values are joined and each is checked with contains.
        String shown = ((BloodPressureBean) day.getAdapter().getItem(0)).getBloodPressure() + " "
                + ((BloodPressureBean) day.getAdapter().getItem(1)).getBloodPressure();
        assertTrue(shown, shown.contains("128/82") && shown.contains("142/93"));
        // a systolic above 255 takes both of its bytes
        cuff.systolic = 262;
        cuff.diastolic = 131;
        cuff.measure();
        Phone.waitFor(() -> day.getAdapter().getCount() == 3, 15000);
        // String.valueOf lets the stored bp_sbp be compared as text whatever type it was stored
        // as.
        assertTrue(ApiServer.running().store.records("oldhealth_bp").stream().anyMatch(r -> r.getIntValue("userid") == me
                && "262".equals(String.valueOf(r.get("bp_sbp")))));
    }
}
