/*
 * Feeds step detector events to the main screen and checks the count both on screen and in the
 * pedometer's daily store. A shadow step detector is added before the main screen opens, and the
 * test waits until some listener is registered with the sensor manager. It then sends 25 events
 * and expects the main tab's step text to read "25步". After a screen-off broadcast, the day's kept
 * steps must also be 25.
 */
package com.zc.molihealth.devices;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.widget.TextView;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.calrovia.equipment.PedometerDataManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StepSensorTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void sensorStepsAreCountedKeptForTheDayAndShownOnTheMainTab() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn("13800138000");
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor detector = ShadowSensor.newInstance(Sensor.TYPE_STEP_DETECTOR);
        shadowOf(sensors).addSensor(detector);
        Activity main = AppHost.openMain();
        // Robolectric delivers events only to listeners already registered, so the sending waits
        // until the screen has registered one.
        Phone.waitFor(() -> !shadowOf(sensors).getListeners().isEmpty(), 5000);

        for (int i = 0; i < 25; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(detector, new float[]{1}).build());
        }
        TextView steps = (TextView) main.findViewById(R.id.tv_menu_info8);
        Phone.waitFor(() -> steps.getText().toString().equals("25步"), 5000);
        // The screen-off broadcast is sent before the stored daily count is read, and the wait
        // gives the count two seconds to reach 25.
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Phone.waitFor(() -> PedometerDataManager.getExistingInstance().getTodaySteps() == 25, 2000);
    }
}
