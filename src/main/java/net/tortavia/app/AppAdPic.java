/*
 * Makes the start button close this screen, returning to whichever screen opened it; every other
 * click keeps the parent's behaviour.
 */
package net.tortavia.app;

import android.view.View;

import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliAdPic;

/**
 * 旧版设置中的"启动图"页面 (即 MoliAdPic); 从设置打开, 开始按钮回到设置
 */
public class AppAdPic extends MoliAdPic {

	@Override
	public void widgetClick(View v) {
		if (v.getId() == R.id.startBtn) {
			finish();
		} else {
			super.widgetClick(v);
		}
	}
}
