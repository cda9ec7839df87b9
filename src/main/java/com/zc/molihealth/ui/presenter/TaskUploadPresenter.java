/*
 * Publishes text with files through ArticlePublisher and switches the view's task indicator on
 * while the upload runs. onUploaded and onError switch it off and pass the result with its task,
 * or the error, to the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.request.ArticlePublisher;
import com.zc.molihealth.ui.request.ArticleRequester;
import com.zc.molihealth.ui.view.TaskStatusCallback;

import java.io.File;
import java.util.List;

public class TaskUploadPresenter implements TaskUploadView {

    private TaskStatusCallback view;
    private ArticleRequester model;

    public TaskUploadPresenter(Context context, TaskStatusCallback view, int type) {
        // The field is typed as ArticleRequester, so only this line names the concrete publisher,
        // and the type given here applies to every later publish.
        model = new ArticlePublisher(context, this, type);
        this.view = view;
    }

    @Override
    public void uploadFiles(String content, List<File> files, int loadType) {
        view.onTaskToggled(true);
        model.publish(content, files, loadType);
    }

    @Override
    public void onUploaded(Object object, MoliTaskBean task) {
        view.onTaskToggled(false);
        // The task from the reply is handed on unchanged beside the result.
        view.onTaskDone(object, task);
    }

    @Override
    public void onError(int errorCode, String message) {
        view.onTaskToggled(false);
        // The message fills both text arguments of onTaskError.
        view.onTaskError(errorCode, message, message);
    }
}
