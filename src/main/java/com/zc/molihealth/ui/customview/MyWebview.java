/*
 * Calls a one-shot listener the first time the WebView draws while its content height is above
 * zero. setDf arms the listener, and onDraw checks it after every draw.
 */
package com.zc.molihealth.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 页面内容首次绘制出来（内容高度大于 0）时回调一次
 */
public class MyWebview extends WebView {

    private OnContentLoadedListener listener;

    public MyWebview(Context context) {
        super(context);
    }

    public MyWebview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyWebview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Passing a new listener re-arms the callback, and passing null disarms it.
     */
    public void setDf(OnContentLoadedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (listener != null && getContentHeight() > 0) {
            OnContentLoadedListener l = listener;
            // The field is cleared before the call, so later draws don't fire again, and a
            // listener set inside the callback stays armed for the next time.
            listener = null;
            l.onContentLoaded();
        }
    }

    public interface OnContentLoadedListener {
        void onContentLoaded();
    }
}
