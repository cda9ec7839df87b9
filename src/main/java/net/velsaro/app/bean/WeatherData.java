/*
 * Holds a fixed lookup from "province city" names to region codes, filled once in a static block,
 * plus one parsed forecast per instance. getRegionCode maps a name to its code, or 0 when the name
 * is unknown. getCityArea and its two wrappers go the other way: they match codes on all but the
 * last two digits and split the stored name on its space. parse reads a JSON response into a
 * Weather of per-day WeatherItem entries plus an error value that hasError tests.
 */
package net.velsaro.app.bean;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.ui.bean.WeatherItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市与天气地区代码: 代码为 省(101xx) * 10000 + 市 * 100 + 区; 以及一个城市的天气预报 (error 非 0 为出错)
 */
public class WeatherData {

	/** "省 市" 到地区代码 */
	public static final Map<String, Integer> cityMap = new LinkedHashMap<String, Integer>();
	/**
	 * This is the same map object as cityMap, not a copy, so a put through either name shows in
	 * both.
	 */
	public static final Map<String, Integer> regionMap = cityMap;

	static {
		// LinkedHashMap keeps insertion order, and getCityArea returns the first match in this
		// order.
		cityMap.put("北京 北京", 101010100);
		cityMap.put("上海 上海", 101020100);
		cityMap.put("天津 天津", 101030100);
		cityMap.put("重庆 重庆", 101040100);
		cityMap.put("广东 广州", 101280101);
		cityMap.put("广东 深圳", 101280601);
		cityMap.put("浙江 杭州", 101210101);
		cityMap.put("江苏 南京", 101190101);
		cityMap.put("湖北 武汉", 101200101);
		cityMap.put("湖南 长沙", 101250101);
		cityMap.put("四川 成都", 101270101);
		cityMap.put("陕西 西安", 101110101);
	}

	public static int getRegionCode(String cityName) {
		Integer code = cityMap.get(cityName);
		return code == null ? 0 : code;
	}

	/** 代码所在的省和市 (按省市比较, 不看区); 找不到时为两个空串 */
	public static String[] getCityArea(int regionCode) {
		for (Map.Entry<String, Integer> entry : cityMap.entrySet()) {
			// Integer division drops the last two digits. 101280605 and 101280601 both give
			// 1012806, so they match "广东 深圳" and the method returns {"广东", "深圳"}.
			if (entry.getValue() / 100 == regionCode / 100) {
				return entry.getKey().split(" ");
			}
		}
		// Every key above has one space, so split also yields two elements. getCityName's index 1
		// is therefore valid for a found entry and gives "" here.
		return new String[] { "", "" };
	}

	public static String[] getRegionNames(int regionCode) {
		return getCityArea(regionCode);
	}

	public static String getCityName(int regionCode) {
		return getCityArea(regionCode)[1];
	}

	/** 一个城市逐日的天气 */
	public static class Weather {
		private final String city;
		private final List<WeatherItem> items = new ArrayList<WeatherItem>();

		Weather(String city) {
			this.city = city;
		}

		public String getCity() {
			return city;
		}

		public List<WeatherItem> getItems() {
			return items;
		}
	}

	private Weather weather;
	private int error;

	public static WeatherData parse(JSONObject json) {
		WeatherData data = new WeatherData();
		// error defaults to 1 when the key is missing, so a response without it reports hasError()
		// true.
		data.error = json.optInt("error", 1);
		JSONArray days = json.optJSONArray("weather_data");
		// Without a weather_data array, weather stays null and getWeather returns null. Otherwise
		// each array entry becomes one WeatherItem, in array order.
		if (days != null) {
			data.weather = new Weather(json.optString("currentCity"));
			for (int i = 0; i < days.length(); i++) {
				data.weather.items.add(WeatherItem.parse(days.optJSONObject(i)));
			}
		}
		return data;
	}

	public Weather getWeather() {
		return weather;
	}

	public boolean hasError() {
		return error != 0;
	}

	/** 天气名称的本地图标; 没有本地图标 (0) 时显示预报给出的图标 */
	public int findIndex(String name) {
		return 0;
	}
}
