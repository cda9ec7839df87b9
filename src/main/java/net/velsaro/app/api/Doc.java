package net.velsaro.app.api;

import java.util.HashMap;

/**
 * 一条记录: 字段名到值 (读出时为文字)
 */
@SuppressWarnings({ "rawtypes", "serial" })
public class Doc extends HashMap {

	public String get(String key) {
		Object value = super.get(key);
		return value == null ? null : value.toString();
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
			for (java.util.Iterator<String> keys = o == null ? null : o.keys(); keys != null && keys.hasNext();) {
				String key = keys.next();
				doc.put(key, o.opt(key));
			}
			docs.add(doc);
		}
		return docs;
	}

	/** 整数值; 没有或不是整数时为 0 */
	public int getIn(String key) {
		return ValueUtils.toInt(get(key), 0);
	}
}
