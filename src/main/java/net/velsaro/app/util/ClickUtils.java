/*
 * Supplies the back-button click listener by delegating to UIHelper, whose listener finishes the
 * activity on click.
 */
package net.velsaro.app.util;

import android.app.Activity;
import android.view.View;

/**
 * 点击动作
 */
public class ClickUtils {

	/** 返回: 关闭界面 */
	public static View.OnClickListener getBackListener(Activity activity) {
		return UIHelper.titleClickListener(activity);
	}
}
