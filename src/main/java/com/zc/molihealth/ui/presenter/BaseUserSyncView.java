/*
 * Contract for saving a user with a type and receiving the success or error reply.
 */
package com.zc.molihealth.ui.presenter;

import com.zc.molihealth.ui.bean.BaseUser;

public interface BaseUserSyncView {

    void saveUserWithType(BaseUser user, int type);

    void onSuccess(Object object);

    void onError(int errorCode, String message);
}
