package net.tortavia.app.ui.bean;

/**
 * 一次血压测量: 收缩压、舒张压、心率、状态与时间
 */
public class BloodPressureBean {

	private String highPressure = "";
	private String lowPressure = "";
	private String pulse = "";
	private String state = "";
	private String time = "";

	public String getHighPressure() {
		return highPressure;
	}

	public String getLowPressure() {
		return lowPressure;
	}

	public String getPulse() {
		return pulse;
	}

	public String getState() {
		return state;
	}

	public String getTime() {
		return time;
	}
}
