/*
 * Simulates a band reporting fixed steps, heart rate and sleep minutes, binds it as a pedometer
 * through the search screen, and follows the synced values to the home tile, the step, heart rate
 * and sleep pages and the test server. Each server check polls the ApiServer store for a record of
 * the given kind whose field holds the expected value and whose device_id is the band's id. Every
 * wait is a poll with a timeout, because sync and upload finish later than the taps that start
 * them.
 */
package com.zc.molihealth.devices;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceType;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliHeartRateDynamic;
import com.zc.molihealth.ui.MoliSleepDynamic;
import com.zc.molihealth.ui.MoliStepDynamic;

import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.UserUtils;

import server.ApiServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import bluetooth.Band;


@RunWith(RobolectricTestRunner.class)
public class BandTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    /**
     * True when any stored record of this kind has the value in the field and the band's id in
     * device_id; both must match on the same record.
     */
    private static boolean uploaded(String kind, String field, String value, String device) {
        return ApiServer.running().store.records(kind).stream()
                .anyMatch(r -> value.equals(r.getString(field)) && device.equals(r.getString("device_id")));
    }

    /** A detail page as the health data tab opens it, at the latest record's time. */
    private static Activity page(Class<? extends Activity> page) {
        return Robolectric.buildActivity(page, new Intent(RuntimeEnvironment.getApplication(), page)
                .putExtra("key_time", DateUtils.getCurrentTime())).setup().get();
    }

    @Test
    public void syncDeliversStepsSleepAndHeartRateToTheirPagesAndTheServer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        User user = AppHost.signIn("13800138000");
        user.setMem_birth("1990-05-01");
        UserUtils.saveUser(app, user);
        AppHost.bindServices();
        Band band = new Band("C0:4D:00:00:00:01");
        band.steps = 8000;
        band.heart = 72;
        // 180 deep plus 240 light minutes make 420 minutes, the 7 hours shown and uploaded below.
        band.deep = 180;
        band.light = 240;
        band.comeInRange(Phone.bluetoothOn());

        // Opens the search screen as a pedometer search, then taps the found band to bind it.
        Phone.tapFound(Phone.search(new Intent().putExtra("device_type", DeviceType.PEDOMETER.ordinal()).putExtra("sb_flg", 10)));
        TextView steps = (TextView) Phone.openStarted().findViewById(R.id.tv_menu_info8);
        // the tile reads "8000步" when the steps come after the home tab's answer, "已走8000步" when before it
        Phone.waitFor(() -> steps.getText().toString().endsWith("8000步"), 20000);

        Phone.shown(Robolectric.buildActivity(MoliStepDynamic.class).setup().get(), "8000步");
        // Steps are uploaded under the am_data field as the string 8000.
        Phone.waitFor(() -> uploaded("step", "am_data", "8000", band.id), 5000);
        Activity heart = page(MoliHeartRateDynamic.class);
        Phone.shown(heart, "72BPM");
        AppHost.draw(heart);
        // A single reading of 72 is uploaded as "72_", each value followed by an underscore as in
        // the stored heart rate strings.
        Phone.waitFor(() -> uploaded("heartrate", "heartrate", "72_", band.id), 10000);
        // 420 sleep minutes are shown as 7 hours 0 minutes, and the upload's hour field holds 7.
        Phone.shown(page(MoliSleepDynamic.class), "7小时0分钟");
        Phone.waitFor(() -> uploaded("sleep", "hour", "7", band.id), 10000);
    }
}
