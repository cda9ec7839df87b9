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

	/** 整数值; 没有或不是整数时为 0 */
	public int getIn(String key) {
		return ValueUtils.toInt(get(key), 0);
	}
}
