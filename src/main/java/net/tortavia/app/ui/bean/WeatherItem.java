/*
 * Holds one day's weather parsed from a JSON object. parse uses optString for each of the four
 * keys, so absent keys become empty strings, and nothing changes the fields after parsing.
 */
package net.tortavia.app.ui.bean;

import org.json.JSONObject;

/**
 * 一天的天气
 */
public class WeatherItem {

	private String weather;
	private String temperature;
	private String wind;
	private String icon;

	public static WeatherItem parse(JSONObject json) {
		WeatherItem item = new WeatherItem();
		item.weather = json.optString("weather");
		item.temperature = json.optString("temperature");
		item.wind = json.optString("wind");
		item.icon = json.optString("icon");
		return item;
	}

	public String getWeather() {
		return weather;
	}

	public String getTemperature() {
		return temperature;
	}

	public String getWind() {
		return wind;
	}

	public String getIcon() {
		return icon;
	}
}
