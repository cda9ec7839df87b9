/*
 * Builds a task request from a task id, a string stored as the time field and the stored user's
 * sign and id. It starts the request on TaskFinisher with the spinner shown. The reply comes back
 * through onSuccess or onError, which hide the spinner and forward the outcome to the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.request.TaskFinisher;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.UserUtils;

public class TaskSyncPresenter implements ActivityDataView {

    private BaseCallback view;
    private TaskFinisher model;
    private Context context;

    public TaskSyncPresenter(BaseCallback view, Context context) {
        this.context = context;
        // The TaskFinisher gets this presenter as its listener, so its replies come back here.
        model = new TaskFinisher(context, this);
        this.view = view;
    }

    @Override
    public void requestData(int type, String uid) {
        User user = UserUtils.getUser(context);
        DataHttp api = new DataHttp();
        // The type argument becomes the task id, and uid becomes the time field.
        api.setTask_id(type);
        api.setTime(uid);
        api.setSign(user.getSign());
        api.setUserid(user.getUserid());
        view.showProcess(true);
        // loadRanking gets 0 as its second argument.
        model.loadRanking(api, 0);
    }

    @Override
    public void requestDataWithPages(int type, String value, int page) {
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
