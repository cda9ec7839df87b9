/*
 * Both startLoading and uploadSport show the spinner before starting work on StepDataRequest. The
 * replies onDataLoaded and onError hide it and forward the outcome, with the upload state or error
 * code, to the ProgressCallback view. onProgress passes counts straight through and leaves the
 * spinner as it is.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.request.StepDataRequest;
import com.zc.molihealth.ui.view.ProgressCallback;

/**
 * Bridges StepDataRequest and the progress view. The request reports back through this object's
 * StepDataCallback methods.
 */
public class StepDataPresenter implements StepDataCallback {

    private ProgressCallback view;
    private StepDataRequest model;

    public StepDataPresenter(Context context, ProgressCallback view) {
        model = new StepDataRequest(context, this);
        this.view = view;
    }

    @Override
    public void startLoading() {
        view.showProcess(true);
        // The spinner is shown before the request starts, so a reply that arrives at once still
        // hides it afterwards.
        model.getStepProgress();
    }

    @Override
    public void uploadSport(int step, String deviceId, int type, String measureTime) {
        view.showProcess(true);
        model.uploadSport(step, deviceId, type, measureTime);
    }

    @Override
    public void onDataLoaded(Object object, int uploadState) {
        view.showProcess(false);
        // The upload state is passed through unchanged next to the result.
        view.onDataLoaded(object, uploadState);
    }

    @Override
    public void onError(int errorCode, String message) {
        view.showProcess(false);
        // The message fills both text arguments of onCountError.
        view.onCountError(errorCode, message, message);
    }

    @Override
    public void onProgress(int count) {
        // This does not change the spinner, so counts can update while it is still showing.
        view.onCountChanged(count);
    }
}
