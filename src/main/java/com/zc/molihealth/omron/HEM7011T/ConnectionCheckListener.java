/*
 * Receives each periodic bonded-device check result from DeviceCheckThread.
 */
package com.zc.molihealth.omron.HEM7011T;

public interface ConnectionCheckListener {
	public void onConnectionChecked (boolean connected);
}
