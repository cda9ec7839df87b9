/*
 * Called when the adapter turns on, so links can be rechecked.
 */
package com.calrovia.ble.bluetooth;

public interface ConnectionCheckListener {
    void onConnectionCheck();
}
