/*
 * Turns a prize id and an amount string into a request for StepFlowReceiver, adding the stored
 * user's sign and id. It shows the spinner until onSuccess or onError hides it and forwards the
 * outcome to the view.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.request.StepFlowReceiver;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.UserUtils;

public class PrizePresenter implements ActivityDataView {

    private BaseCallback view;
    private StepFlowReceiver model;
    private Context context;

    public PrizePresenter(BaseCallback view, Context context) {
        this.context = context;
        model = new StepFlowReceiver(context, this);
        this.view = view;
    }

    @Override
    public void requestData(int type, String amount) {
        // The amount is parsed first, so a non-numeric string throws NumberFormatException before
        // any request is built or the spinner is shown. The parsed number goes to loadRanking and
        // the raw string becomes the time field; for example, "500" sends 500 and time "500".
        int stepCount = Integer.parseInt(amount);
        User user = UserUtils.getUser(context);
        DataHttp api = new DataHttp();
        // The type argument is used as the prize id.
        api.setPrize_id(type);
        api.setTime(amount);
        api.setSign(user.getSign());
        api.setUserid(user.getUserid());
        view.showProcess(true);
        model.loadRanking(api, stepCount);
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
        // The third argument is a fixed label, not the message.
        view.showErrorInfo(errorCode, message, "活动");
    }
}
