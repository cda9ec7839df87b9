/*
 * Builds a click listener that finishes the captured activity whenever its view is clicked.
 */
package net.velsaro.app.util;

import android.app.Activity;
import android.view.View;

/**
 * 界面的公共动作
 */
public class UIHelper {

	/** 点击标题 (返回) 时关闭界面 */
	public static View.OnClickListener titleClickListener(final Activity activity) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		};
	}
}
