/*
 * Sets up a progress dialog that outside taps do not close. showMessage sets the text and shows
 * the dialog in one call.
 */
package net.velsaro.app.widget;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求进行中的等待框
 */
@SuppressWarnings("deprecation")
public class LoadingDialog extends ProgressDialog {

	public LoadingDialog(Context context) {
		super(context);
		// Only outside taps are ignored. The back key can still cancel the dialog.
		setCanceledOnTouchOutside(false);
	}

	public LoadingDialog(Context context, String message) {
		this(context);
		setMessage(message);
	}

	/** 显示并给出提示文字 */
	public void showMessage(String message) {
		setMessage(message);
		show();
	}
}
