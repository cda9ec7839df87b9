/*
 * Runs a background loop that posts the ProgressUpdater to the chart's UI thread every 10 ms until
 * it reports finished. Interruption ends the loop early.
 */
package net.velsaro.app.widget;

/**
 * 每 10 毫秒把一步进度动画交给界面线程, 直到到达目标进度
 */
class AnimationThread extends Thread {

	private final DrawChart chart;
	private final ProgressUpdater updater;

	AnimationThread(DrawChart chart, ProgressUpdater updater) {
		this.chart = chart;
		this.updater = updater;
	}

	@Override
	public void run() {
		// finished is read on this thread while the posted steps change progress on the UI thread.
		while (!updater.finished()) {
			chart.post(updater);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
