/*
 * Declares one call taking a BaseUser and an int type, implemented by BaseUserTypeModel.
 */
package com.zc.molihealth.ui.request;

import com.zc.molihealth.ui.bean.BaseUser;

public interface BaseUserTypeApi {
    public void saveUserWithType(BaseUser user,int type);
}
