/*
 * Holds one record as a raw HashMap of field names to values and reads them back as text, integers
 * or nested record lists. Two builders fill it from JSON and treat nesting differently. list turns
 * every array element into a Doc and keeps nested objects as JSONObject. parse turns nested
 * objects into Docs and arrays into lists that keep plain values.
 */
package net.velsaro.app.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一条记录: 字段名到值 (读出时为文字)
 */
@SuppressWarnings({ "rawtypes", "serial", "unchecked" })
public class Doc extends HashMap {

	// This overload takes String keys; JSON null and missing keys both give null. A stored 1 gives
	// "1".
	public String get(String key) {
		Object value = super.get(key);
		return value == null || JSONObject.NULL.equals(value) ? null : value.toString();
	}

	/** 数组中各个对象成为一条记录; 数组为 null 时为 null */
	@SuppressWarnings("unchecked")
	public static java.util.List<Doc> list(org.json.JSONArray array) {
		if (array == null) {
			return null;
		}
		java.util.List<Doc> docs = new java.util.ArrayList<Doc>();
		for (int i = 0; i < array.length(); i++) {
			org.json.JSONObject o = array.optJSONObject(i);
			Doc doc = new Doc();
			// An element that is not an object gives an empty Doc, so the list keeps one entry per
			// array slot.
			for (java.util.Iterator<String> keys = o == null ? null : o.keys(); keys != null && keys.hasNext();) {
				String key = keys.next();
				Object value = o.opt(key);
				if (value instanceof org.json.JSONArray) {
					value = list((org.json.JSONArray) value);
				}
				doc.put(key, value);
			}
			docs.add(doc);
		}
		return docs;
	}

	/** 整数值; 没有或不是整数时为 0 */
	public int getInt(String key) {
		// ValueUtils.toInt gets the text form, so "7" and 7 both give 7, and a missing value gives
		// 0.
		return ValueUtils.toInt(get(key), 0);
	}

	/** 列表字段: 其中每项为一条记录 */
	public List<Doc> getList(String key) {
		Object value = super.get(key);
		// Any non-List value gives a new empty list that is not stored in the map, so adding to it
		// has no effect on the Doc.
		return value instanceof List ? (List<Doc>) value : new ArrayList<Doc>();
	}

	/** JSON 对象转为记录: 对象为 Doc, 数组为 Doc 的列表 */
	@SuppressWarnings("unchecked")
	public static Doc parse(JSONObject json) {
		Doc doc = new Doc();
		for (Iterator<String> keys = json.keys(); keys.hasNext();) {
			String key = keys.next();
			Object value = json.opt(key);
			if (value instanceof JSONArray) {
				List<Object> list = new ArrayList<Object>();
				JSONArray array = (JSONArray) value;
				for (int i = 0; i < array.length(); i++) {
					Object item = array.opt(i);
					// Objects inside arrays become Docs while numbers and strings stay as they
					// are, so an array [1, {"a":2}] gives [1, Doc{a=2}].
					list.add(item instanceof JSONObject ? parse((JSONObject) item) : item);
				}
				value = list;
			} else if (value instanceof JSONObject) {
				value = parse((JSONObject) value);
			}
			doc.put(key, value);
		}
		return doc;
	}
}
