package net.tortavia.app;

import android.content.Context;

/**
 * 蓝牙血糖仪的连接: 同 {@link BleManager}, 广播为 BLEXT_ACTION_*
 */
public class GlucoseBleManager extends BleManager {

	public GlucoseBleManager(Context context) {
		super(context, "BLEXT");
	}
}
