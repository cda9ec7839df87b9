package net.tortavia.app.http;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import org.json.JSONObject;

/**
 * 以 ResponseListener 接收回应的 JSON 请求 (经 AppContext 的 Volley 队列)
 */
public class ApiHttpClient {

	/** 请求的结果 */
	public interface ResponseListener {
		void onSuccess(JSONObject json);

		void onFailure(Throwable error);
	}

	/** 把 Volley 的回调转给 ResponseListener */
	public static class Callback implements Response.Listener<JSONObject>, Response.ErrorListener {

		private final ResponseListener listener;

		public Callback(ResponseListener listener) {
			this.listener = listener;
		}

		@Override
		public void onResponse(JSONObject response) {
			listener.onSuccess(response);
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			listener.onFailure(error);
		}
	}
}
