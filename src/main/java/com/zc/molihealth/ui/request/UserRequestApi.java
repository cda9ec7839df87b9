/*
 * Declares one call taking a UserHttp object and an int index.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.httpbean.UserHttp;

/**
 * 帐号的请求 (UserAccountRequest)
 */
public interface UserRequestApi {
    void postUserRequest(UserHttp postHttp, int index);
}
