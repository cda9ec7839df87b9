/*
 * Callback pair reporting an asynchronous result object or a failure message.
 */
package com.zc.molihealth.ui.callback;

public interface DataCallback {
    void onSuccess(Object object);
    void onFailure(String msg);
}
