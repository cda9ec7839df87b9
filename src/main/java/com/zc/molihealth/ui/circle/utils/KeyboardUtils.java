/*
 * Static helpers that show or hide the soft keyboard for a view through the system
 * InputMethodManager.
 */
package com.zc.molihealth.ui.circle.utils;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 软键盘的弹出与收起
 */
public class KeyboardUtils {

    public static void showKeyboard(Context context, View view) {
        // Focus comes first because the input method opens for the focused view.
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The view must be attached to a window, because its token identifies which window's
        // keyboard to close.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
