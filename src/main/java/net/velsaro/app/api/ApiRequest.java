/*
 * A Volley POST request: Volley form-encodes the map returned by getParams, and the reply body is
 * parsed into a JSONObject that goes to the listener. Decoding and JSON failures become
 * ParseError, which Volley passes to the error listener.
 */
package net.velsaro.app.api;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以表单 POST 发送参数、回应为 JSON 对象的 Volley 请求
 */
public class ApiRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> listener;
	private final Map<String, String> params;

	public ApiRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener,
			Map<String, String> params) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() {
		return params;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			// The charset comes from the Content-Type header and falls back to UTF-8 when none is
			// given.
			String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			// The cache entry is built from the reply's headers, so Volley's cache follows what
			// the server sends.
			return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
		} catch (UnsupportedEncodingException e) {
			return Response.error(new ParseError(e));
		} catch (JSONException e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		// Volley calls this on its delivery thread, which is the main thread by default.
		listener.onResponse(response);
	}
}
