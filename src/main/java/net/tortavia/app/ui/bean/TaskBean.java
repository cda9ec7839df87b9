/*
 * Holds one care task read from a JSON object. parse fills every field through org.json opt
 * lookups, so a missing key gives an empty string or 0 instead of an exception. The getters only
 * read what parse stored.
 */
package net.tortavia.app.ui.bean;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 一个关爱任务: 标题、介绍、领取人数、提示、状态 (0 未领取, 1 进行中, 2 已完成) 与图片
 */
public class TaskBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String title;
	private String intro;
	private int num;
	private String tips;
	private int status;
	private String statusText;
	private String headImage;

	public static TaskBean parse(JSONObject json) {
		TaskBean task = new TaskBean();
		task.title = json.optString("title");
		task.intro = json.optString("intro");
		task.num = json.optInt("num");
		task.tips = json.optString("tips");
		task.status = json.optInt("status");
		task.statusText = json.optString("statusText");
		// Unlike the other strings, a missing headImage stays null, so callers can tell no image
		// from an empty value.
		task.headImage = json.optString("headImage", null);
		return task;
	}

	public String getTitle() {
		return title;
	}

	public String getIntro() {
		return intro;
	}

	public int getNum() {
		return num;
	}

	public String getTips() {
		return tips;
	}

	public int getStatus() {
		return status;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getHeadImage() {
		return headImage;
	}
}
