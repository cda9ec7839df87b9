/*
 * Lets the host screen signal its pause and read a component's current coordinates.
 */
package net.tortavia.app.callback;

/**
 * 主界面暂停时要通知的对象, 它也给出当前位置 (未定位时为 0)
 */
public interface PauseAware {

	void onHostPause();

	double getLongitude();

	double getLatitude();
}
