/*
 * fromJSON builds an instance, taking fs_id as the inherited id and fs_name as the name. Missing
 * keys give 0 and an empty string.
 */
package net.velsaro.app.bean;

import org.json.JSONObject;

/**
 * 圈子 (用户加入的一个圈子): ID 与名称
 */
public class Friendster extends Entity {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public static Friendster fromJSON(JSONObject json) {
		Friendster friendster = new Friendster();
		friendster.setId(json.optInt("fs_id"));
		friendster.setName(json.optString("fs_name"));
		return friendster;
	}
}
