package net.tortavia.app.ui.util;

import android.content.Context;
import android.util.TypedValue;

/**
 * 界面尺寸换算
 */
public class ActivityUtil {

	public static float spToPx(Context context, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	public static int dipToPx(Context context, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}
}
