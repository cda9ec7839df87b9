/*
 * A centered placeholder that setErrorType switches between four states: a loading spinner, an
 * error prompt, a no-data message, or hidden. Taps are passed to the registered listener only in
 * the error state, which gives callers a retry hook.
 */
package com.zc.molihealth.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 空白/加载/出错占位层：setErrorType 1 网络出错（可点击重试），2 加载中，3 无数据，4 隐藏
 */
public class EmptyLayout extends LinearLayout implements View.OnClickListener {

    public static final int NETWORK_ERROR = 1;
    public static final int NETWORK_LOADING = 2;
    public static final int NODATA = 3;
    public static final int HIDE_LAYOUT = 4;

    private final ProgressBar progressBar;
    private final TextView messageText;
    /**
     * Last value given to setErrorType; setErrorMessage and onClick both check it.
     */
    private int errorType = NETWORK_LOADING;
    /**
     * Text for the no-data state. setErrorMessage replaces it, and the new text is shown the next
     * time NODATA is set.
     */
    private String noDataMessage = "暂无数据";
    private OnClickListener layoutClickListener;

    public EmptyLayout(Context context) {
        this(context, null);
    }

    public EmptyLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        messageText = new TextView(context);
        messageText.setGravity(Gravity.CENTER);
        messageText.setPadding(0, 20, 0, 0);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        addView(messageText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setOnClickListener(this);
        // Every new instance starts in the loading state, with spinner and text visible.
        setErrorType(NETWORK_LOADING);
    }

    /**
     * Only HIDE_LAYOUT hides the view; any other value, including an unknown one, shows it. Values
     * without a case, such as 4 or 7, leave the text as it was, and the spinner shows only for
     * NETWORK_LOADING.
     */
    public void setErrorType(int type) {
        errorType = type;
        setVisibility(type == HIDE_LAYOUT ? GONE : VISIBLE);
        progressBar.setVisibility(type == NETWORK_LOADING ? VISIBLE : GONE);
        switch (type) {
            case NETWORK_ERROR:
                messageText.setText("网络不给力，点击屏幕重新加载");
                break;
            case NETWORK_LOADING:
                messageText.setText("加载中…");
                break;
            case NODATA:
                messageText.setText(noDataMessage);
                break;
        }
    }

    public int getErrorType() {
        return errorType;
    }

    /**
     * The message is always stored, but it appears at once only when the view is already showing
     * NODATA.
     */
    public void setErrorMessage(String message) {
        noDataMessage = message;
        if (errorType == NODATA) {
            messageText.setText(message);
        }
    }

    public void dismiss() {
        setErrorType(HIDE_LAYOUT);
    }

    /**
     * Same as dismiss: the whole placeholder is hidden.
     */
    public void showContent() {
        dismiss();
    }

    public void setOnLayoutClickListener(OnClickListener listener) {
        layoutClickListener = listener;
    }

    /** 仅出错时点击才交给监听（重新加载） */
    @Override
    public void onClick(View v) {
        if (errorType == NETWORK_ERROR && layoutClickListener != null) {
            layoutClickListener.onClick(v);
        }
    }
}
