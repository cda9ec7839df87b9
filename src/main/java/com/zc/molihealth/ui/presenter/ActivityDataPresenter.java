/*
 * Builds a ranking request from a type plus the stored user's sign and id, shows the spinner, and
 * hands the request to StepRankingRequest. The request reports back through this object's
 * onSuccess and onError methods. Those methods hide the spinner and pass the result or error on to
 * the BaseCallback view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.request.StepRankingRequest;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.UserUtils;

public class ActivityDataPresenter implements ActivityDataView {

    private BaseCallback view;
    private StepRankingRequest model;
    private Context context;

    public ActivityDataPresenter(BaseCallback view, Context context) {
        this.context = context;
        // The request gets this presenter as its listener, so its replies arrive at onSuccess and
        // onError below.
        model = new StepRankingRequest(context, this);
        this.view = view;
    }

    @Override
    public void requestData(int type, String value) {
        User user = UserUtils.getUser(context);
        DataHttp api = new DataHttp();
        api.setType(type);
        api.setSign(user.getSign());
        api.setUserid(user.getUserid());
        view.showProcess(true);
        model.loadRanking(api, 0);
    }

    @Override
    public void requestDataWithPages(int type, String value, int page) {
        User user = UserUtils.getUser(context);
        DataHttp api = new DataHttp();
        api.setType(type);
        api.setSign(user.getSign());
        api.setUserid(user.getUserid());
        // Setting the page number is the only step that differs from requestData.
        api.setPages(page);
        view.showProcess(true);
        model.loadRanking(api, 0);
    }

    @Override
    public void onSuccess(Object object) {
        view.showProcess(false);
        view.onSuccess(object);
    }

    @Override
    public void onError(int errorCode, String message) {
        view.showProcess(false);
        // The third argument is a fixed label, not the message.
        view.showErrorInfo(errorCode, message, "活动");
    }
}
