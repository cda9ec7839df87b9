/*
 * Declares two calls: one with no arguments, one taking steps, device id, type and time.
 */
package com.zc.molihealth.ui.request;

/**
 * 步数的请求 (StepDataRequest)
 */
public interface StepRequestApi {
    void getStepProgress();
    void uploadSport(int step, String deviceId, int type, String measureTime);
}
