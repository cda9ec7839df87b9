package com.zc.molihealth.devices;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.calrovia.ble.bean.constant.DeviceType;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.calrovia.equipment.DeviceBindChecker;
import com.zc.molihealth.ui.MoliSearchBlutooth;
import com.malinskiy.superrecyclerview.SuperRecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import bluetooth.Band;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BandTest {

    @Rule
    public final ExternalResource server = AppHost.serverRefusing();

    static void waitFor(BooleanSupplier condition, long ms) throws Exception {
        for (long t = 0; t < ms && !condition.getAsBoolean(); t += 50) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void searchedBandIsBound() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.shadows.ShadowLog.stream = System.out;
        AppHost.signIn(1001);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_BLUETOOTH_LE, true);
        Band band = new Band("C0:4D:00:00:00:01");
        band.steps = 8000;
        band.comeInRange(adapter);

        Intent intent = new Intent(app, MoliSearchBlutooth.class).putExtra("device_type", DeviceType.PEDOMETER.ordinal()).putExtra("sb_flg", 10);
        MoliSearchBlutooth search = Robolectric.buildActivity(MoliSearchBlutooth.class, intent).setup().get();
        RecyclerView list = ((SuperRecyclerView) search.findViewById(R.id.recyclerView)).getRecyclerView();
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 5000);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).performClick();
        assertEquals("设备绑定成功", ShadowToast.getTextOfLatestToast());
        waitFor(() -> DeviceBindChecker.isBound(app, band.id), 5000);

        AppHost.bindServices();
        Intent next = shadowOf(app).getNextStartedActivity();
        android.app.Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(android.app.Activity.class), next).setup().get();
        TextView steps = (TextView) main.findViewById(R.id.tv_menu_info8);
        waitFor(() -> steps.getText().toString().equals("8000步"), 20000);
    }
}
