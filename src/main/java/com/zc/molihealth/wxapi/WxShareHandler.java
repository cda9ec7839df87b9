/*
 * Passes an image-share intent to a fixed share activity in the external app named by WX_PACKAGE.
 * It first checks through the package manager that the app is installed, and shows a short toast
 * instead if it is not.
 */
package com.zc.molihealth.wxapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * 把图片分享交给微信的分享界面；没有安装微信时提示
 */
public class WxShareHandler {

    private static final String WX_PACKAGE = "com.tencent.mm";
    private final Context context;

    public WxShareHandler(Context context) {
        this.context = context;
    }

    public void shareImage(Intent shareIntent) {
        try {
            // Called only for its exception: NameNotFoundException means the package is not
            // installed.
            context.getPackageManager().getPackageInfo(WX_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            Toast.makeText(context, "您还没有安装微信", Toast.LENGTH_SHORT).show();
            return;
        }
        // Copying keeps the caller's intent free of the component and flag set here.
        Intent intent = new Intent(shareIntent);
        intent.setComponent(new ComponentName(WX_PACKAGE, "com.tencent.mm.ui.tools.ShareImgUI"));
        // Required when the context is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
