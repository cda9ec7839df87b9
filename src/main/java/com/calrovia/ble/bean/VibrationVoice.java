/*
 * Mutable settings bundle keyed by device and member ids, with a vibration mode, an intensity and
 * a voice flag, all set and read through plain accessors.
 */
package com.calrovia.ble.bean;

/**
 * Vibration and voice settings pushed to a device.
 */
public class VibrationVoice {

	private String deviceId;
	private String memberId;
	/**
	 * PedometerSedentaryInfo uses the VibrationMode enum, but the mode here is a bare int, so no
	 * enum value constrains it and it defaults to 0.
	 */
	private int vibrationMode;
	private int vibrationIntensity;
	private boolean enableVoice;

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getMemberId() {
		return memberId;
	}

	public void setMemberId(String memberId) {
		this.memberId = memberId;
	}

	public int getVibrationMode() {
		return vibrationMode;
	}

	public void setVibrationMode(int vibrationMode) {
		this.vibrationMode = vibrationMode;
	}

	public int getVibrationIntensity() {
		return vibrationIntensity;
	}

	public void setVibrationIntensity(int vibrationIntensity) {
		this.vibrationIntensity = vibrationIntensity;
	}

	public boolean isEnableVoice() {
		return enableVoice;
	}

	public void setEnableVoice(boolean enableVoice) {
		this.enableVoice = enableVoice;
	}

	@Override
	public String toString() {
		return "VibrationVoice [deviceId=" + deviceId + ", memberId=" + memberId + ", vibrationMode=" + vibrationMode + ", vibrationIntensity=" + vibrationIntensity + ", enableVoice=" + enableVoice + "]";
	}
}
