/*
 * Thin static wrappers over fastjson's JSON class that parse text into objects, lists, maps and
 * generic HttpMessageData envelopes, and serialize objects back. Also holds a hand-built map
 * serializer and a reader that loads an asset file as UTF-8 text.
 */
package com.zc.molihealth.utils;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.zc.moli.lib.kjframe.utils.KJLoger;
import com.zc.molihealth.ui.bean.HttpMessageData;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * json字符串解析工具类，用的是阿里的fastJson工具类
 */
public class JsonUtils {
	
	public static <T> T parseObject(String json,Class<T> clazz){
		return JSON.parseObject(json, clazz);
	}
	
	public static <T> List<T> parseArray(String json,Class<T> clazz){
		return JSON.parseArray(json, clazz);
	}
	
	/**
	 * T is erased inside this generic method, so the caller's class is handed to the
	 * TypeReference as the concrete type of data.
	 */
	public static <T> HttpMessageData<T> parseHttpMessage(String json,Class<T> clazz){
		return JSON.parseObject(json, new TypeReference<HttpMessageData<T>>(clazz){});
	}
	
	/** 调试日志中打印对象的json */
	public static void printJson(Object object){
		KJLoger.debug(toJsonString(object));
	}

	public static JSONObject parseJsonObject(String json){
		return JSON.parseObject(json);
	}
	
	public static List<Map<String, String>> parseMapList(String json){
		// The anonymous TypeReference subclass keeps the full List<Map<String,String>> type for
		// fastjson despite erasure.
		return JSON.parseObject(json, new TypeReference<List<Map<String,String>>>(){});
	}

	public static String toJsonString(Object object){
		return JSON.toJSONString(object);
	}

	public static JSONObject toJsonObject(Map<String,String> object){
		return (JSONObject)JSON.toJSON(object);
	}

	/**
	 * A null or empty map yields the four letters null, not an empty object.
	 */
	public static String mapToJsonString(Map<String, Object> map) {
		if (map == null || map.isEmpty())
			return "null";
		String jsonString = "{";
		for (Object key : map.keySet()) {
			// Keys and values pass through String.valueOf before quoting, so every value becomes a
			// JSON string: a map of a to 1 gives {"a":"1"}.
			jsonString += JSON.toJSONString(String.valueOf(key)) + ":" + JSON.toJSONString(String.valueOf(map.get(key))) + ",";
			
		}
		// Drops the trailing comma left by the loop.
		jsonString = jsonString.substring(0, jsonString.length() - 1) + "}";
		return jsonString;
	}
	

	public static String readAssetFile(Context context, String fileName) {
		try {
			// Reads the asset in 1024-byte chunks and decodes it as UTF-8; any failure is printed
			// and null is returned.
			ByteArrayOutputStream jsonBytes = new ByteArrayOutputStream();
			InputStream inputStream = context.getAssets().open(fileName);
			byte[] buffer = new byte[1024];
			for (int len; (len = inputStream.read(buffer)) != -1;) {
				jsonBytes.write(buffer, 0, len);
			}
			inputStream.close();
			return new String(jsonBytes.toByteArray(), "utf-8");
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		return null;
	}


}
