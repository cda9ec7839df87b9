/*
 * Shows the spinner while a head picture upload runs. The spinner is hidden when HeadPicUploader
 * answers through onSuccess or onError, which then pass the result or error to the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.request.HeadPicUploader;
import com.zc.molihealth.ui.view.BaseCallback;

import java.io.File;

/**
 * Forwards uploadHeadPic to HeadPicUploader.uploadHeadPic with the same four arguments in the same
 * order.
 */
public class HeadPicPresenter implements HeadPicView {

    private BaseCallback view;
    /**
     * The uploader is built at field initialization with only this presenter as listener and no
     * Context. The Context arrives with each upload call instead.
     */
    private HeadPicUploader model = new HeadPicUploader(this);

    public HeadPicPresenter(BaseCallback view) {
        this.view = view;
    }

    @Override
    public void uploadHeadPic(int userId, String sign, File image, Context context) {
        view.showProcess(true);
        model.uploadHeadPic(userId, sign, image, context);
    }

    @Override
    public void onSuccess(Object object) {
        view.showProcess(false);
        view.onSuccess(object);
    }

    @Override
    public void onError(int errorCode, String message) {
        view.showProcess(false);
        // The message fills both text arguments of showErrorInfo.
        view.showErrorInfo(errorCode, message, message);
    }
}
