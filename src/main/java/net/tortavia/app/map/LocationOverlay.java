package net.tortavia.app.map;

import android.content.Context;

import com.amap.api.maps.AMap;

import net.tortavia.app.ui.util.LocationHelper;

/**
 * 地图上 "我的位置" 图层 (与 LocationHelper 同一件事)
 */
public class LocationOverlay extends LocationHelper {

	public LocationOverlay(Context context, AMap map) {
		super(context, map);
	}
}
