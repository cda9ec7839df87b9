/*
 * Button subclass that adds no behaviour; its three constructors pass straight through, so it can
 * be built in code or inflated from layout XML with or without a default style.
 */
package com.zc.molihealth.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * 布局中使用的按钮
 */
public class CustomButton extends Button {

    public CustomButton(Context context) {
        super(context);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
