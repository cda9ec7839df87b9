/*
 * Holds the anti-lost setting, an on/off flag plus the disconnect time before alerting.
 */
package com.calrovia.ble.bean;

/**
 * Anti-lost setting: alert after the link is lost for enableDisconnectTime.
 */
public class PedometerAntiLostInfo {

	private boolean enableAntiLost;
	/**
	 * No unit or range is set for this value here.
	 */
	private int enableDisconnectTime;

	public boolean isEnableAntiLost() {
		return enableAntiLost;
	}

	public void setEnableAntiLost(boolean enableAntiLost) {
		this.enableAntiLost = enableAntiLost;
	}

	public int getEnableDisconnectTime() {
		return enableDisconnectTime;
	}

	public void setEnableDisconnectTime(int enableDisconnectTime) {
		this.enableDisconnectTime = enableDisconnectTime;
	}

	@Override
	public String toString() {
		return "PedometerAntiLostInfo [enableAntiLost=" + enableAntiLost + ", enableDisconnectTime=" + enableDisconnectTime + "]";
	}
}
