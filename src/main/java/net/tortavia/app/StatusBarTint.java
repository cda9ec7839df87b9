/*
 * Thin wrapper over SystemBarTintManager that renames its status-bar calls. Each method forwards
 * its single argument to one superclass method, and setAlpha and setTintAlpha both end in
 * setStatusBarAlpha.
 */
package net.tortavia.app;

import android.app.Activity;

import com.zc.moli.lib.kjframe.SystemBarTintManager;

/**
 * 旧版界面的状态栏着色 (名字不同的 SystemBarTintManager)
 */
public class StatusBarTint extends SystemBarTintManager {

	public StatusBarTint(Activity activity) {
		super(activity);
	}

	public void setTintEnabled(boolean enabled) {
		setStatusBarTintEnabled(enabled);
	}

	public void setAlpha(float alpha) {
		setStatusBarAlpha(alpha);
	}

	public void setTintAlpha(float alpha) {
		setStatusBarAlpha(alpha);
	}

	public void setColor(int color) {
		setStatusBarTintColor(color);
	}
}
