package net.tortavia.app.ui.bean;

/**
 * 一次血糖测量: 数值与状态
 */
public class BloodSugarBean {

	private String value = "";
	private String state = "";

	public String getValue() {
		return value;
	}

	public String getState() {
		return state;
	}
}
