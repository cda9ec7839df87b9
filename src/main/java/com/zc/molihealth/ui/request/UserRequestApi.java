package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.httpbean.UserHttp;

public interface UserRequestApi {
    void updateUser(UserHttp user, int type);
}
