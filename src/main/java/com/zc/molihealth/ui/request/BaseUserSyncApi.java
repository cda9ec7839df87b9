/*
 * Declares one call taking a BaseUser and an int type, implemented by BaseUserSyncModel.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.BaseUser;

public interface BaseUserSyncApi {
    public void saveUserWithType(BaseUser user,int type);
}
