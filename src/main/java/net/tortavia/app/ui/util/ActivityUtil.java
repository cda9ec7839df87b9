package net.tortavia.app.ui.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.util.TypedValue;

import com.zc.molihealth.utils.MoliUtils;

/**
 * 界面尺寸换算, 等待框与窗口透明度
 */
public class ActivityUtil {

	public static float spToPx(Context context, float sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	public static int dipToPx(Context context, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	/** 显示 "加载中" 等待框 */
	public static ProgressDialog showProgressDialog(Context context) {
		return MoliUtils.showProgressDialog(context);
	}

	public static ProgressDialog showLoadingDialog(Context context) {
		return showProgressDialog(context);
	}

	public static ProgressDialog createProgressDialog(Context context) {
		return showProgressDialog(context);
	}

	/** 弹窗打开时使界面变暗 (1 为恢复) */
	public static void setBackgroundAlpha(Activity activity, float alpha) {
		MoliUtils.setBackgroundAlpha(activity, alpha);
	}
}
