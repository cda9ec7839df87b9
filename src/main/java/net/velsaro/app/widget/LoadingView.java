/*
 * Builds a horizontal LinearLayout that centers an indeterminate spinner followed by a fixed
 * loading label.
 */
package net.velsaro.app.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中的提示: 转圈与"正在加载..."
 */
public class LoadingView extends LinearLayout {

	public LoadingView(Context context) {
		super(context);
		setGravity(Gravity.CENTER);
		addView(new ProgressBar(context));
		TextView text = new TextView(context);
		text.setText("正在加载...");
		addView(text);
	}
}
