/*
 * Sets MainActivity's isChecked flag back to false when run, ending the back-press-again state.
 */
package net.tortavia.app.ui;

/**
 * 按返回键一秒后: 清除 "再按一次退出" 的状态
 */
class IndexBackResetRunnable implements Runnable {
	final MainActivity activity;

	IndexBackResetRunnable(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		activity.isChecked = false;
	}
}
