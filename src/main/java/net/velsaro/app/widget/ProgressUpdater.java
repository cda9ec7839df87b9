/*
 * Runs on the UI thread, advancing chart.progress by animationStep, rounding up and capping at
 * lastProgress, then redrawing. With progress 10 and step 2.3, ceil(12.3) gives 13.
 */
package net.velsaro.app.widget;

/**
 * 进度动画的一步 (在界面线程中): 进度加一个步长, 不超过动画目标 lastProgress
 */
class ProgressUpdater implements Runnable {

	private final DrawChart chart;

	ProgressUpdater(DrawChart chart) {
		this.chart = chart;
	}

	boolean finished() {
		return chart.progress >= chart.lastProgress;
	}

	@Override
	public void run() {
		chart.progress = (int) Math.min(chart.lastProgress, Math.ceil(chart.progress + chart.animationStep));
		chart.invalidate();
	}
}
