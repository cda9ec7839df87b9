/*
 * Shows the static buy_yimai layout; tapping the title view runs the click listener that UIHelper
 * provides for it.
 */
package net.tortavia.app.ui;

import android.os.Bundle;

import com.zc.molihealth.R;

import net.velsaro.app.util.UIHelper;

/**
 * 购买医生咨询次数的说明页 (由提问页的提示窗打开)
 */
public class BuyYiMai extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.buy_yimai);
		findViewById(R.id.tv_title).setOnClickListener(UIHelper.titleClickListener(this));
	}
}
