package com.zc.molihealth.ui.presenter;

import android.content.Context;

import java.io.File;

/**
 * Takes the four arguments that FilePresenter forwards to the head picture upload.
 */
public interface FileView {

    void downloadFile(int params1, String params2, File params3, Context params4);

    void onSuccess(Object object);

    void onError(int errorCode, String message);
}
