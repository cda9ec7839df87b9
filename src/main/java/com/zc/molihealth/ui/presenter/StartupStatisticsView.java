/*
 * Contract for reporting a startup device id and receiving the reply.
 */
package com.zc.molihealth.ui.presenter;

public interface StartupStatisticsView {

    void reportStartup(String deviceId);

    void onSuccess(Object object);

    void onError(int errorCode, String message);
}
