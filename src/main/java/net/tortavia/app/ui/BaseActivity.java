/*
 * Registers every activity that extends it with AppManager in onCreate and removes it in
 * onDestroy. It reports pause and resume to MobclickAgent on API 10 and above. On API 19 and above
 * it makes the status bar translucent and lays a StatusBarTint over it, fully transparent by
 * default. Subclasses must call super.onCreate so that registration and the default tint happen
 * before their own layout is set.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.umeng.analytics.MobclickAgent;

import net.tortavia.app.AppManager;
import net.tortavia.app.StatusBarTint;

/**
 * 应用程序Activity的基类
 */
public class BaseActivity extends Activity
{

	@Override
	protected void onCreate(Bundle arg0)
	{
		super.onCreate(arg0);
		//添加到Activity管理器中
		AppManager.getInstance().addActivity(this);

		// The literal 10 here is the same threshold that SDKVERSION gives onPause and onResume.
		if (Build.VERSION.SDK_INT >= 10)
		{
			MobclickAgent.updateOnlineConfig(this);
		}
		//设置状态栏的背景为透明色
		setBarTitleAlphaColor(0.0f);
	}

	private static final int SDKVERSION = 10;

	/**
	 * Sets or clears FLAG_TRANSLUCENT_STATUS with bit operations on the current attributes, then
	 * writes them back. Only the API 19 branches below call it.
	 */
	private void setTranslucentStatus(boolean on)
	{
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on)
		{
			winParams.flags |= bits;
		} else
		{
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Each call builds a new StatusBarTint. An alpha of 0.0f, as onCreate passes, gives a fully
	 * transparent bar. Below API 19 the call does nothing.
	 */
	public void setBarTitleAlphaColor(float aFloat)
	{
		if (Build.VERSION.SDK_INT >= 19)
		{
			setTranslucentStatus(true);
			StatusBarTint tintManager = new StatusBarTint(this);
			tintManager.setTintEnabled(true);
			tintManager.setAlpha(aFloat);
		}
	}

	public void setBarTitleColor(int color)
	{
		if (Build.VERSION.SDK_INT >= 19)
		{
			setTranslucentStatus(true);
			StatusBarTint tintManager = new StatusBarTint(this);
			tintManager.setTintEnabled(true);
			tintManager.setColor(color);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if (Build.VERSION.SDK_INT >= SDKVERSION)
		{
			MobclickAgent.onPause(this);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Pairs with addActivity in onCreate, so AppManager only holds activities that have not
		// been destroyed.
		AppManager.getInstance().removeActivity(this);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onStop()
	{
		super.onStop();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if (Build.VERSION.SDK_INT >= SDKVERSION)
		{
			MobclickAgent.onResume(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
}
