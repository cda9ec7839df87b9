/*
 * Base FragmentActivity that registers itself with the AppManager singleton in onCreate and
 * removes itself in onDestroy. Subclasses keep this bookkeeping only if they call super.
 */
package net.velsaro.app.widget;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import net.tortavia.app.AppManager;

/**
 * 放 Fragment 的界面的基类: 加入 Activity 管理器, 关闭时移出
 */
public class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getInstance().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
