/*
 * Passes insurance requests from a BaseCallback view to an InsuranceModel and routes the replies
 * back. Each of the four request methods shows the spinner before calling the model. onSuccess or
 * onError then hides it and hands the bean or the error text to the view. The model holds this
 * presenter as its callback.
 */
package com.zc.molihealth.ui.presenter;

import android.content.Context;

public class InsurancePresenter implements InsuranceCallback {

    private com.zc.molihealth.ui.request.InsuranceApi model;

    private com.zc.molihealth.ui.view.BaseCallback view;

    public InsurancePresenter(Context context, com.zc.molihealth.ui.view.BaseCallback view ) {
        model = new com.zc.molihealth.ui.request.InsuranceModel(context,this);
        this.view = view;
    }

    @Override
    public void loadMyInsurance() {
        view.showProcess(true);
        model.loadMyInsurance();
    }

    @Override
    public void loadShopList(int type) {
        view.showProcess(true);
        // The value is named type here but code in InsuranceCallback, and it reaches the model
        // unchanged.
        model.loadShopList(type);
    }

    @Override
    public void loadInsuranceInfo() {
        view.showProcess(true);
        model.loadInsuranceInfo();
    }

    @Override
    public void submitInsurance( String name, String idCard,String mobile1, String mobile2) {
        // The four strings reach submitInsurance in the same order they arrive.
        view.showProcess(true);
        model.submitInsurance(name,idCard,mobile1,mobile2);
    }

    @Override
    public void onSuccess(Object bean) {
        view.showProcess(false);
        view.onSuccess(bean);
    }

    @Override
    public void onError(int code, String error) {
        view.showProcess(false);
        view.showErrorInfo(code, error, error);
    }

}
