package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.UserBasicInfo;

/**
 * In UserInfoPresenter, onInfo starts loadCustomPlan, and onSuccess or onError ends it.
 */
public interface UserInfoCallback {

    public void onSuccess( Object bean);

    public void onInfo( UserBasicInfo value, int size ,int value1);

    public void onError(int code, String error);

}
