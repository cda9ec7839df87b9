/*
 * Turns a response with type and msg keys into a code and a message, where OK() is just code == 1.
 */
package net.velsaro.app.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 操作结果: {"type":true|false,"msg":"..."} 中 type 为 true 时 code 为 1
 */
public class Result extends Entity {

	private int code;
	private String message = "";

	public boolean OK() {
		return code == 1;
	}

	public int getCode() {
		return code;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public static Result fromJSON(JSONObject json) {
		Result result = new Result();
		// A missing or false type gives code 0, so {"msg":"x"} yields OK() false with message "x".
		result.code = json.optBoolean("type", false) ? 1 : 0;
		result.message = json.optString("msg", "");
		return result;
	}

	public static Result fromJSON(String json) throws JSONException {
		return fromJSON(new JSONObject(json));
	}

	/** 结果放在 headkey 之下的回应 */
	public static Result fromJSONExObject(String json, String headkey) throws JSONException {
		// getJSONObject throws JSONException when headkey is absent or is not an object, unlike
		// the opt lookups above.
		return fromJSON(new JSONObject(json).getJSONObject(headkey));
	}
}
