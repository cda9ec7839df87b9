/*
 * Checks where the launcher screen leads once its splash delay has run out, with
 * AppHost.serverRefusing() as the server rule and three permissions granted in advance. Each test
 * first seeds a SharedPreferences file. screenAfterSplash then resolves the package's launch
 * intent, checks that it targets MoliStart, and builds that activity through its lifecycle. It
 * then advances the main looper by six seconds and returns the class of the activity the start
 * screen launched. A seeded login_activity with no first_open flag leads to MoliAdPic, while
 * first_open set to false leads to MoliHealthMain.
 */
package com.zc.molihealth.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.zc.molihealth.AppHost;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoliStartTest {

    @Rule
    public final ExternalResource server = AppHost.serverRefusing();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // These are granted before any activity is built, so the start screen already holds them
        // when it is created.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    /** Launches the manifest's launcher screen, lets the splash run out and returns the screen it goes to. */
    private String screenAfterSplash() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals("com.zc.molihealth.ui.MoliStart", launch.getComponent().getClassName());
        // The class named by the intent is loaded by reflection and driven through create, start
        // and resume with the launch intent attached.
        Activity start = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Six seconds of simulated main-looper time runs the delayed posts queued during setup.
        // The splash hand-off must fall inside this window, or the finishing check below cannot
        // pass.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(start.isFinishing());
        return shadowOf(start).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void firstLaunchGoesToAdPicAndClearsTheAccountChangeNotice() throws Exception {
        // login_activity gets a non-empty value and first_open is left absent, so its default
        // decides the route.
        app.getSharedPreferences("MoliUserLogin", 0).edit().putString("login_activity", "1").commit();
        assertEquals("com.zc.molihealth.ui.MoliAdPic", screenAfterSplash());
        // An empty string is expected, not null, so the key must still be present after the start
        // screen overwrites it.
        assertEquals("", app.getSharedPreferences("MoliUserLogin", 0).getString("login_activity", null));
    }

    @Test
    public void laterLaunchGoesToHealthMain() throws Exception {
        app.getSharedPreferences("MoliStart", 0).edit().putBoolean("first_open", false).commit();
        assertEquals("com.zc.molihealth.ui.MoliHealthMain", screenAfterSplash());
    }
}
