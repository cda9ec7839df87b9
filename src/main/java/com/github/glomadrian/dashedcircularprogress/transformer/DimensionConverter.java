/*
 * Converts a dp count to pixels using the display's density and rounds to the nearest int, e.g. 8
 * dp at density 1.5 gives 12 px.
 */
package com.github.glomadrian.dashedcircularprogress.transformer;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp 与像素的换算
 */
public class DimensionConverter {

    public static int toPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics()));
    }
}
