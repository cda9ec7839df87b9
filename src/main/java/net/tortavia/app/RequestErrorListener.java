/*
 * Default Volley error handler for JSON requests: every failure is logged under the AppContext tag
 * with the error's text, then a network-error toast is shown through the held app context.
 */
package net.tortavia.app;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import net.velsaro.app.util.ToastUtils;

/**
 * requestJson 的默认出错处理: 提示网络错误
 */
class RequestErrorListener implements Response.ErrorListener {

	private final AppContext appContext;

	RequestErrorListener(AppContext appContext) {
		this.appContext = appContext;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		ToastUtils.log("AppContext", "request failed: " + error);
		ToastUtils.showToast(appContext, "网络错误");
	}
}
