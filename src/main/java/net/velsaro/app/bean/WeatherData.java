package net.velsaro.app.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 城市与天气地区代码: 代码为 省(101xx) * 10000 + 市 * 100 + 区
 */
public class WeatherData {

	/** "省 市" 到地区代码 */
	public static final Map<String, Integer> cityMap = new LinkedHashMap<String, Integer>();
	public static final Map<String, Integer> regionMap = cityMap;

	static {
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
			if (entry.getValue() / 100 == regionCode / 100) {
				return entry.getKey().split(" ");
			}
		}
		return new String[] { "", "" };
	}

	public static String[] getRegionNames(int regionCode) {
		return getCityArea(regionCode);
	}

	public static String getCityName(int regionCode) {
		return getCityArea(regionCode)[1];
	}
}
