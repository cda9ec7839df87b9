/*
 * Drives the capture activity through a decode and checks its result intent. The text the camera
 * scanner will report is set statically, the main looper is advanced, and the activity must finish
 * with RESULT_OK. Its result intent must carry the decoded text and echo the caller's "state"
 * extra.
 */
package com.zbar.lib;

import android.app.Activity;
import android.content.Intent;

import com.zbar.lib.camera.CameraScanner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

    @After
    public void clear() {
        // The visible text is static and shared by the whole run, so it is cleared after each
        // test.
        CameraScanner.setVisibleText(null);
    }

    @Test
    public void returnsTheDecodedTextWithTheCallersExtras() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CaptureActivity.class).putExtra("state", 0);
        ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class, intent).setup();
        // After pending main-thread work runs with no text set, the activity keeps waiting instead
        // of finishing.
        ShadowLooper.idleMainLooper();
        assertFalse(controller.get().isFinishing());

        CameraScanner.setVisibleText("LS0A1B2C");
        // Advancing the main looper by one second gives the scan loop time to pick up the text and
        // deliver the result.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);

        CaptureActivity activity = controller.get();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals("LS0A1B2C", result.getStringExtra("getmsgresult"));
        // The "state" extra from the starting intent is copied into the result, here 0, with -1
        // only as the absent default.
        assertEquals(0, result.getIntExtra("state", -1));
    }
}
