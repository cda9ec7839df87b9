/*
 * Plain Serializable record of one bound device, inheriting id, notice and cacheKey from Entity.
 * deviceID and userID are separate from the inherited id. addTime is kept as the raw string given,
 * with no parsing or format check.
 */
package net.velsaro.app.bean;

/**
 * 家人绑定的设备
 */
public class Device extends Entity {

	private int deviceID;
	private int userID;
	private String addTime;
	private String name;
	private String picUrl;
	private String memName;

	public int getDeviceID() {
		return deviceID;
	}

	public void setDeviceID(int deviceID) {
		this.deviceID = deviceID;
	}

	public int getUserID() {
		return userID;
	}

	public void setUserID(int userID) {
		this.userID = userID;
	}

	public String getAddTime() {
		return addTime;
	}

	public void setAddTime(String addTime) {
		this.addTime = addTime;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getMemName() {
		return memName;
	}

	public void setMemName(String memName) {
		this.memName = memName;
	}
}
