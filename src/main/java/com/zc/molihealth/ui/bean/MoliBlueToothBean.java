/*
 * Describes one Bluetooth device with an id, a name, an address and a bound flag; unlike most
 * classes here it does not implement Serializable.
 */
package com.zc.molihealth.ui.bean;

/**
 * 搜到的蓝牙设备
 */
public class MoliBlueToothBean {

	private int id;
	private String name;
	private String address;

	/**
	 * Starts false and changes only when setIsbind is called.
	 */
	private boolean isbind;

	public boolean isbind() {
		return isbind;
	}

	public void setIsbind(boolean isbind) {
		this.isbind = isbind;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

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
}
