/*
 * Checks the field binding and click routing of KJActivity using a subclass that inflates
 * aty_start. Fields are bound to their views before initData runs. Only views marked with click =
 * true forward their clicks to widgetClick.
 */
package com.zc.moli.lib.kjframe;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KJActivityTest {

    /**
     * Three fields are bound by id, and only advertisImage asks for click routing.
     */
    public static class StartActivity extends KJActivity {
        @BindView(id = R.id.iv_advertis, click = true)
        ImageView advertisImage;
        @BindView(id = R.id.bt_skip)
        Button skipButton;
        @BindView(id = R.id.fl_advertis_bg)
        FrameLayout bgLayout;
        boolean boundBeforeInitData;
        View clicked;

        @Override
        public void setRootView() {
            setContentView(R.layout.aty_start);
        }

        @Override
        public void initData() {
            // Records whether binding ran before initData, since a null field here would mean the
            // order is reversed.
            boundBeforeInitData = advertisImage != null;
        }

        @Override
        public void widgetClick(View v) {
            clicked = v;
        }
    }

    @Test
    public void bindsFieldsAndRoutesClicksOfClickViews() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertTrue(activity.boundBeforeInitData);
        // Each bound field holds the same instance that findViewById returns, not a copy.
        assertSame(activity.findViewById(R.id.bt_skip), activity.skipButton);
        assertSame(activity.findViewById(R.id.fl_advertis_bg), activity.bgLayout);
        activity.skipButton.performClick();
        // The skip button was bound without click = true, so clicking it does not reach
        // widgetClick.
        assertNull(activity.clicked);
        activity.advertisImage.performClick();
        assertSame(activity.advertisImage, activity.clicked);
    }
}
