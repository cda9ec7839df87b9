package com.calrovia.ble.upgrade;

/**
 * @function Device upgrade info
 */

class UpgradeInfo {
	final MomboPlusDfuManager outer;
	/**
	 * Holds the block limits and file window from the device's start reply. fileOffset is
	 * overwritten by every block ack, and deviceFrameMax is capped by packetsPerConfirm.
	 */
	public UpgradeInfo(MomboPlusDfuManager manager) {
		super();
		outer = manager;
	}

	/**
	 * the deviceReceiveFrameMaxEveryBlock
	 */
	public int receiveFrameMaxPerBlock;

	/**
	 * the deviceFrameMax
	 */
	public int deviceFrameMax;

	/**
	 * the upgradFileStart
	 */
	public int fileStart;

	/**
	 * the upgradFileOffset
	 */
	public int fileOffset;

	/**
	 * the upgradFileLenght
	 */
	public int fileLength;

	/**
	 * the upgrade progress
	 */
	public int progress;

	@Override
	public String toString() {
		return "DeviceUpgradInfo [deviceReceiveFrameMaxEveryBlock=" + receiveFrameMaxPerBlock + ", deviceFrameMax=" + deviceFrameMax + ", upgradFileStart=" + fileStart + ", upgradFileOffset=" + fileOffset + ", upgradFileLenght=" + fileLength + ", upgradPregress="
				+ progress + "]";
	}
}
