/*
 * Subclass that adds nothing and builds the same popup as SharePopupWindow.
 */
package com.social.share.widget;

import android.app.Activity;

/**
 * 分享弹窗（旧名）
 */
public class SharePopup extends SharePopupWindow {

    public SharePopup(Activity activity) {
        super(activity);
    }
}
