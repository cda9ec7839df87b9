/*
 * Mutable holder for a scanned Bluetooth device. Nothing here sets values, so name and address
 * stay null and connected stays false until the setters run.
 */
package net.tortavia.app.ui.bean;

/**
 * 搜到的蓝牙设备: 名称、地址与是否已连接
 */
public class BleDevice {

	private String name;
	private String address;
	private boolean connected;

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

	public boolean isConnected() {
		return connected;
	}

	public void setConnected(boolean connected) {
		this.connected = connected;
	}
}
