/*
 * Lets a device row ask its host to confirm unbinding, or to open the settings, for the device at
 * a position.
 */
package net.tortavia.app.listener;

import android.view.View;

/**
 * 已绑定设备列表中一台设备的操作
 */
public interface DeviceItemListener {

	void showUnbindDialog(View currentView, int position);

	void openDeviceSetting(View currentView, int position);
}
