/*
 * Signs in, binds services and opens the main activity by class name, then clicks bottom tabs 2, 3
 * and 4, and tab 1 last. After each click it checks the fragment class in main_content, that its
 * view is shown and that AppContext.currentTab holds the 1-based tab number.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.zc.molihealth.AppContext;
import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoliHealthMainTest {

    @Rule
    public final ExternalResource server = AppHost.server();
    @Rule
    public final ExternalResource refusing = AppHost.serverRefusing();

    @Test
    public void eachBottomTabShowsItsFragment() throws Exception {
        AppHost.signIn("13800001001");
        AppHost.bindServices();
        FragmentActivity main = (FragmentActivity) Robolectric.buildActivity(
                Class.forName("com.zc.molihealth.ui.MoliHealthMain").asSubclass(Activity.class)).setup().get();
        int[] buttons = {R.id.bottombar_content1, R.id.bottombar_content2, R.id.bottombar_content3, R.id.bottombar_content4};
        String[] tabs = {"MainFragment", "HealthDataFragment", "CircleIndexFragment", "PersonalManager"};
        // Index 0 comes last, so going back to the first tab is tested after the others, not only
        // its start state.
        for (int i : new int[]{1, 2, 3, 0}) {
            main.findViewById(buttons[i]).performClick();
            // Idles the main looper so pending fragment transactions and posted work finish before
            // the fragment is looked up.
            shadowOf(Looper.getMainLooper()).idle();
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.main_content);
            assertEquals("com.zc.molihealth.ui.fragment." + tabs[i], shown.getClass().getName());
            assertTrue(shown.getView().isShown());
            // currentTab is 1-based: index i is tab i+1.
            assertEquals(i + 1, AppContext.currentTab);
        }
    }
}
