/*
 * Callback notified with the new value each time an index changes.
 */
package com.zc.molihealth.ui.callback;

public interface IndexCallback {

    void onIndexChanged(int index);
}
