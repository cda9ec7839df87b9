package net.tortavia.app.ui.bean;

/**
 * 一天的运动: 步数、目标步数、距离、热量与日期
 */
public class SportBean {

	private String steps = "";
	private String targetSteps = "";
	private String distance = "";
	private String calories = "";
	private String date = "";

	public String getSteps() {
		return steps;
	}

	public String getTargetSteps() {
		return targetSteps;
	}

	public String getDistance() {
		return distance;
	}

	public String getCalories() {
		return calories;
	}

	public String getDate() {
		return date;
	}
}
