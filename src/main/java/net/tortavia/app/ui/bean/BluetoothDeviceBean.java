/*
 * Mutable holder for a previously connected Bluetooth device, filled only through its setters.
 * Each field starts as an empty string, so the getters never return null.
 */
package net.tortavia.app.ui.bean;

/**
 * 连过的蓝牙设备: 名称, 地址, 同步的时间
 */
public class BluetoothDeviceBean {

	private String name = "";
	private String address = "";
	private String createTime = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
