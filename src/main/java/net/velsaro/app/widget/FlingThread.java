/*
 * Posts FlingState to the chart every 16 ms, about once per frame, until less than a pixel of
 * distance remains. Interruption stops it.
 */
package net.velsaro.app.widget;

/**
 * 每 16 毫秒把一步惯性滑动交给界面线程, 直到走完
 */
class FlingThread extends Thread {

	private final Draw_Zhu chart;
	private final FlingState state;

	FlingThread(Draw_Zhu chart, FlingState state) {
		this.chart = chart;
		this.state = state;
	}

	@Override
	public void run() {
		while (!state.finished()) {
			chart.post(state);
			try {
				Thread.sleep(16);
			} catch (InterruptedException e) {
				return;
			}
		}
	}
}
