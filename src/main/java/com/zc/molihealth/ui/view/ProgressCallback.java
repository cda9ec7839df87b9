/*
 * Receives count changes, count errors, loaded results tagged with an int type, and
 * progress-indicator toggles.
 */
package com.zc.molihealth.ui.view;

public interface ProgressCallback {

    void onCountChanged(int content);
    void onCountError(int code, String title, String errror);

    void onDataLoaded(Object result, int type);
    void showProcess(boolean isShow);
}
