/*
 * Opens the shopping store activity by class name after signing in, with both the server and
 * serverRefusing rules applied. It then polls until the list's iv_empty view is shown and checks
 * that this view shows the pic_nonetwork image while the activity stays open.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MoliShoppingStoreTest {

    @Rule
    public final ExternalResource server = AppHost.server();
    @Rule
    public final ExternalResource refusing = AppHost.serverRefusing();

    @Test
    public void failingRequestShowsTheNoNetworkView() throws Exception {
        AppHost.signIn("13800001001");
        Activity store = Robolectric.buildActivity(
                Class.forName("com.zc.molihealth.ui.MoliShoppingStore").asSubclass(Activity.class)).setup().get();
        // The view is looked up under the recyclerView view and can be null until the request has
        // failed.
        View empty = store.findViewById(R.id.recyclerView).findViewById(R.id.iv_empty);
        // Polls up to 100 times. Each pass sleeps 50 ms of real time, for work on other threads,
        // then advances the main looper 100 ms, so the wait is capped near 5 s real and 10 s
        // looper time.
        for (int i = 0; i < 100 && (empty == null || !empty.isShown()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            empty = store.findViewById(R.id.recyclerView).findViewById(R.id.iv_empty);
        }
        assertTrue(empty.isShown());
        // Checks the resource the drawable was created from, so a different image in the same view
        // fails.
        assertEquals(R.mipmap.pic_nonetwork, shadowOf(((ImageView) empty).getDrawable()).getCreatedFromResId());
        // The failed request must leave the activity open.
        assertFalse(store.isFinishing());
    }
}
