package com.zc.molihealth.ui.presenter;

import android.content.Context;

import java.io.File;

/**
 * Takes the four arguments that HeadPicPresenter forwards to the head picture upload.
 */
public interface HeadPicView {

    void uploadHeadPic(int userId, String sign, File image, Context context);

    void onSuccess(Object object);

    void onError(int errorCode, String message);
}
