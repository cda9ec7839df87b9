/*
 * Focusable popup built from the doctorchat_popup layout at its content size; clicks on the
 * imbtn_buy button go straight to the listener the caller passes in.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zc.molihealth.R;

/**
 * 没有咨询次数时的提示窗: 购买按钮 (imbtn_buy) 的点击交给界面
 */
public class DoctorChatPopupWindow extends PopupWindow {

	public DoctorChatPopupWindow(Activity activity, View.OnClickListener listener) {
		super(activity.getLayoutInflater().inflate(R.layout.doctorchat_popup, null),
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		getContentView().findViewById(R.id.imbtn_buy).setOnClickListener(listener);
		// A background drawable is needed for outside touches to close the window; color 0 is
		// fully transparent, so nothing extra shows behind the layout.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}
}
