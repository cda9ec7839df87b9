/*
 * Asks for a task reward. getGold takes the current time from DateUtils and passes it, with the
 * task type, to a TaskSyncPresenter that was built with this object as its callback. It then sends
 * an "ACTION_INDEX_SUCCESS" action with the code 131088 through UserUtils. The presenter's results
 * come back on the BaseCallback methods below.
 */
package com.zc.molihealth.ui.bean;

import android.content.Context;

import com.zc.molihealth.ui.presenter.TaskSyncPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.UserUtils;

public class GetGoldForTask implements BaseCallback {

    private TaskSyncPresenter presenter;
    private Context context;

    public GetGoldForTask(Context context) {
        this.context = context;
        // this is passed as the callback, so the presenter's results arrive on this instance's
        // showProcess, showErrorInfo and onSuccess.
        presenter = new TaskSyncPresenter(this, context);
    }


    public void getGold(int type) {
        String nowTime = DateUtils.getNowTime();
        // The action below is sent as soon as requestData returns, without waiting for onSuccess.
        presenter.requestData(type, nowTime);
        // 获取任务 显示接口
        UserUtils.sendAction(context, "ACTION_INDEX_SUCCESS", 131088);
    }

    @Override
    public void showProcess(boolean bShow) {

    }

    @Override
    public void showErrorInfo(int flag, String errorNo, String errorInfo) {

    }

    @Override
    public void onSuccess(Object obj) {
        if (obj instanceof HttpRequestFlagMessage) {
            if (((HttpRequestFlagMessage) obj).getTask() != null) {
            }
        }
    }
}
