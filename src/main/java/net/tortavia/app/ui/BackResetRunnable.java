/*
 * Sets MainActivity.isChecked back to false when run, which ends the window in which a second back
 * press counts.
 */
package net.tortavia.app.ui;

/**
 * 按返回键一秒后: 清除 "再按一次退出" 的状态
 */
class BackResetRunnable implements Runnable {
	final MainActivity activity;

	BackResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.isChecked = false;
	}
}
