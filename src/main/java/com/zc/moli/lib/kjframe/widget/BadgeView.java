/*
 * A TextView badge created as GONE and hidden again by hide, so it takes no layout space until it
 * is made visible.
 */
package com.zc.moli.lib.kjframe.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * target 控件的角标, 创建时隐藏
 */
public class BadgeView extends TextView {

    public BadgeView(Context context, View target) {
        super(context);
        setVisibility(View.GONE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }
}
