/*
 * Contract for publishing text with files under a load type and receiving the result with its
 * task, or an error.
 */
package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.MoliTaskBean;

import java.io.File;
import java.util.List;

public interface TaskUploadView {

    void uploadFiles(String content, List<File> files, int loadType);

    void onUploaded(Object object, MoliTaskBean task);

    void onError(int errorCode, String message);
}
