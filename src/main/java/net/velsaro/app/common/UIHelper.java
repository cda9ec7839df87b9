/*
 * Returns the util package's UIHelper.titleClickListener for the given activity, unchanged.
 */
package net.velsaro.app.common;

import android.app.Activity;
import android.view.View;

/**
 * 界面的公共动作
 */
public class UIHelper {

	/** 点击时关闭界面 */
	public static View.OnClickListener finish(Activity activity) {
		return net.velsaro.app.util.UIHelper.titleClickListener(activity);
	}
}
