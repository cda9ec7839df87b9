/*
 * Dialog whose only content is a progress spinner on a transparent window background. Touching
 * outside does not dismiss it, but it stays cancelable by the back key.
 */
package com.zc.molihealth.ui.circle.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * 圈子操作进行中时显示的等待框
 */
public class CircleInputDialog extends Dialog {

    public CircleInputDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
        // A null check, because getWindow can return null.
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }
}
