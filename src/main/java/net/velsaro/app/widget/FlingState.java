/*
 * Performs one fling step on the UI thread, moving the chart by a fifth of the remaining
 * flingDistance. Once that fifth drops under one pixel, it moves the whole remainder.
 */
package net.velsaro.app.widget;

/**
 * 惯性滑动的一步 (在界面线程中): 走剩余距离的五分之一
 */
class FlingState implements Runnable {

	private final Draw_Zhu chart;

	FlingState(Draw_Zhu chart) {
		this.chart = chart;
	}

	boolean finished() {
		return Math.abs(chart.flingDistance) < 1;
	}

	@Override
	public void run() {
		// From 100 px, the steps are 20, 16, 12.8 and so on, until under 5 remains, which is taken
		// at once.
		float step = chart.flingDistance / 5;
		if (Math.abs(step) < 1) {
			step = chart.flingDistance;
		}
		chart.flingDistance -= step;
		chart.setPos(chart.getBasePos() + step);
	}
}
