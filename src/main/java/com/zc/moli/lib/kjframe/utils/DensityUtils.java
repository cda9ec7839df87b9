/*
 * Converts dp and sp values to whole pixels and reads the screen width and height, all from the
 * display metrics of the given context's resources.
 */
package com.zc.moli.lib.kjframe.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 系统屏幕的一些操作
 */
public final class DensityUtils {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel. For example,
        // 10dp at density 1.5 gives 15.0 + 0.5, which casts to 15, and 10.3dp gives 15.45 + 0.5,
        // which also casts to 15.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float spValue) {
        // scaledDensity also carries the user's font-size setting, so the same value can give more
        // pixels as sp than as dp.
        return (int) (spValue * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getScreenW(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenH(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
