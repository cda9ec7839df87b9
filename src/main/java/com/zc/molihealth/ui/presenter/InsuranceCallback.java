package com.zc.molihealth.ui.presenter;

/**
 * In InsurancePresenter, the first four methods start model requests. The last two report results.
 */
public interface InsuranceCallback {

    public void loadMyInsurance();

    public void loadShopList(int code);

    public void loadInsuranceInfo();

    public void submitInsurance( String name, String idCard,String mobile1, String mobile2);

    public void onSuccess( Object bean);

    public void onError(int code, String error);

}
