/*
 * Provides a base activity with a custom title bar and a partial wake lock. On creation it removes
 * the window title, looks up the bar's views, routes their clicks through widgetClick to onBack,
 * onMenuClick, onMenu1Click and onShare, and takes a wake lock that onResume takes again if it is
 * not held and onDestroy releases. Subclasses override those empty hooks and must have the title
 * bar views in their layout.
 */
package com.zc.molihealth.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.widget.BadgeView;
import com.zc.molihealth.R;
import com.zc.molihealth.utils.MoliUtils;

public abstract class TitleBarActivity extends KJActivity {
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());
    public RelativeLayout titleBar;
    public ImageView backImage;
    public ImageView menuImage;
    public ImageView menuImage1;
    public TextView menuText;
    public TextView shareText;
    public TextView titleText;
    public TextView exitTipText;
    public BadgeView badgeView;
    private PowerManager.WakeLock wakeLock;


    protected void onCreate(Bundle savedInstanceState) {
        // Removing the window title must happen before content is added, which is why it precedes
        // super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        try {
            MoliUtils.killIfSignMissing(aty);
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "TAG");
            wakeLock.acquire();
            // These lookups run after super.onCreate, which is where the content view is expected
            // to be set; a layout without these ids makes setOnClickListener throw, caught below.
            titleBar = (RelativeLayout) this.findViewById(R.id.titlebar);
            backImage = (ImageView) this.findViewById(R.id.titlebar_img_back);
            titleText = (TextView) this.findViewById(R.id.titlebar_text_title);
            exitTipText = (TextView) this.findViewById(R.id.titlebar_text_exittip);
            menuImage = (ImageView) this.findViewById(R.id.titlebar_img_menu);
            menuImage1 = (ImageView) this.findViewById(R.id.titlebar_img_menu1);
            menuText = (TextView) this.findViewById(R.id.titlebar_tv_menu);
            shareText = (TextView) this.findViewById(R.id.titlebar_tv_menu_share);
            backImage.setOnClickListener(this);
            menuImage.setOnClickListener(this);
            menuImage1.setOnClickListener(this);
            menuText.setOnClickListener(this);
            shareText.setOnClickListener(this);
            badgeView = new BadgeView(this, backImage);
        } catch (NullPointerException e) {
            // Any NullPointerException in the block, including one from the wake lock setup, is
            // rethrown with this title bar message.
            throw new NullPointerException("TitleBar Notfound from Activity layout");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (wakeLock != null)
            wakeLock.release();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Takes the lock again only when it is no longer held, so resuming does not acquire it
        // twice.
        if (wakeLock != null && !wakeLock.isHeld())
            wakeLock.acquire();
    }

    protected void onShare() {
    }

    protected void onBack() {
    }

    protected void onMenuClick() {
    }

    protected void onMenu1Click() {
    }

    public void onTitleBarShow() {
    }

    public void onTitleBarHide() {
    }

    public void widgetClick(View v) {
        super.widgetClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.titlebar_img_back:
                onBack();
                break;
            case R.id.titlebar_tv_menu:
                // Both the menu text and the menu image call onMenuClick; only menu1 has its own
                // hook.
                onMenuClick();
                break;
            case R.id.titlebar_img_menu1:
                onMenu1Click();
                break;
            case R.id.titlebar_img_menu:
                onMenuClick();
                break;
            case R.id.titlebar_tv_menu_share:
                onShare();
                break;
        }

    }

}
