package net.tortavia.app.ui.util;

import android.app.ProgressDialog;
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

	/** 一个不可取消的 "加载中" 对话框, 尚未显示 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		dialog.setCancelable(false);
		return dialog;
	}

	public static ProgressDialog showProgressDialog(Context context, String message) {
		ProgressDialog dialog = createProgressDialog(context);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}

	public static ProgressDialog showProgressDialog(Context context) {
		return showProgressDialog(context, "加载中...");
	}
}
