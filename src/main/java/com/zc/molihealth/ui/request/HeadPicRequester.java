/*
 * Declares one call taking a user id, sign string, File and Context.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import java.io.File;

public interface HeadPicRequester {
    void uploadHeadPic(int userid, String sign, File file, Context context);
}
