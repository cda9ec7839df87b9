/*
 * Adds a plain View to the top of the window's decor view, sized to the system status bar height,
 * with setters for its visibility, color, background resource and alpha.
 */
package com.zc.moli.lib.kjframe;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色: 在窗口顶部加一个状态栏高度的着色层(配合透明状态栏使用)
 */
public class SystemBarTintManager {
    private final View statusBarTintView;

    public SystemBarTintManager(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // Looks up the platform status_bar_height dimension by name; if it is absent, the id is 0
        // and the view gets height 0.
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
        statusBarTintView = new View(activity);
        statusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, Gravity.TOP));
        // Starts hidden, so setStatusBarTintEnabled(true) must be called before any tint appears.
        statusBarTintView.setVisibility(View.GONE);
        decorView.addView(statusBarTintView);
    }

    public void setStatusBarTintEnabled(boolean enabled) {
        statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    public void setStatusBarTintResource(int res) {
        statusBarTintView.setBackgroundResource(res);
    }

    public void setStatusBarAlpha(float alpha) {
        statusBarTintView.setAlpha(alpha);
    }

    public void setStatusBarTintColor(int color) {
        statusBarTintView.setBackgroundColor(color);
    }
}
