/*
 * Wraps an AMap and only toggles its my-location layer; the context argument is not kept.
 */
package net.tortavia.app.ui.util;

import android.content.Context;

import com.amap.api.maps.AMap;

/**
 * 地图上 "我的位置" 图层的开关
 */
public class LocationHelper {

	private final AMap map;

	public LocationHelper(Context context, AMap map) {
		this.map = map;
	}

	public void setEnabled(boolean enabled) {
		map.setMyLocationEnabled(enabled);
	}
}
