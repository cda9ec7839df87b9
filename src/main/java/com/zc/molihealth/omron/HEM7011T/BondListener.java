/*
 * Receives pairing outcomes and per-device unbond results from BluetoothPairManager.
 */
package com.zc.molihealth.omron.HEM7011T;

public interface BondListener {
	 public void onBondError(int errorCode, String data);
     public void onBondStarted(Object object);
     public void onBondSucceeded(Object object);
     public void onBondFailed(Object object);
}
