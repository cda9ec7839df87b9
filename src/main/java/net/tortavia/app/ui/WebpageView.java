package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.molihealth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import net.tortavia.app.AppContext;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ActivityHelper;
import net.velsaro.app.util.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 网页查看
 * */
public class WebpageView extends BaseActivity {
	/**
	 * Set from AppContext.getLoginUser in onCreate.
	 */
	User currentUser;
	WebView webView;
	ProgressBar progressBar;
	ImageButton backButton;
	ImageButton forwardButton;
	ImageButton refreshButton;
	ImageButton homeButton;
	private TextView titleView;
	final BaseActivity activity = this;
	/**
	 * Overwritten in onCreate by the http extra, which is null if the intent lacks it; the home
	 * button reloads this address.
	 */
	private String url = "";
	private static final String PORTRAIT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/miao/Portrait/";
	int progress;
	private String title;
	private AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webpage_view);
		appContext = (AppContext) getApplication();
		currentUser = appContext.getLoginUser();
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("http");

		initViews();
	}

	/*** 初始化界面 */
	private void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.pb_loading);
		titleView = (TextView) findViewById(R.id.web_tv_title);
		backButton = (ImageButton) findViewById(R.id.web_ib_back);
		forwardButton = (ImageButton) findViewById(R.id.web_ib_forward);
		homeButton = (ImageButton) findViewById(R.id.web_ib_home);
		refreshButton = (ImageButton) findViewById(R.id.web_ib_refresh);

		titleView.setText(title);

		// The four navigation buttons start disabled.
		backButton.setEnabled(false);
		refreshButton.setEnabled(false);
		forwardButton.setEnabled(false);
		homeButton.setEnabled(false);

		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);

		String dir = webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dir);
		webView.addJavascriptInterface(new JsInterface(), "local_obj");
		webView.setWebViewClient(new PageClient());
		// The chrome client and the demo bridge both receive the activity field, which refers to
		// this same activity.
		webView.setWebChromeClient(new PageChromeClient(activity));
		// 添加JS的接口，这样JS可以调用本地的代码
		webView.addJavascriptInterface(new DemoPageJsInterface(activity), "demo");

		// 打开源链接
		if (appContext.isNetworkAvailable()) {
			webView.loadUrl(url);
		} else {
			webView.loadUrl("file:///android_asset/err.html");

		}
	}

	public void onClick(View v) {
		// Disables the clicked view before acting on it.
		v.setEnabled(false);

		switch (v.getId()) {
		case R.id.web_ib_back:
			if (webView != null && webView.canGoBack()) {
				webView.goBack();
			}
			break;
		case R.id.web_ib_forward:
			if (webView != null) {
				// While progress is not 100 the forward button stops the load and changes its
				// image; at 100 it goes forward only if history allows.
				if (progress != 100) {
					webView.stopLoading();
					forwardButton.setImageResource(R.drawable.web_forward_selector);
				} else {
					if (webView.canGoForward())
						webView.goForward();
				}
			}
			break;
		case R.id.web_ib_home:
			// An empty address or no network loads the bundled error page instead.
			if (webView == null || StringUtils.isEmpty(url) || !appContext.isNetworkAvailable()) {
				webView.loadUrl("file:///android_asset/err.html");
			} else {
				webView.loadUrl(url);
			}
			break;
		case R.id.web_ib_refresh:
			if (webView != null) {
				webView.reload();
			}
			break;
		// Closes the screen directly, without going through ActivityHelper as the back key does.
		case R.id.web_ib_finish:
			finish();
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		// History is used up before leaving: handleBack runs, with finishState set to 0, only when
		// the WebView cannot go back.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 后退事件
			finishState = 0;
			ActivityHelper.handleBack(this);
			result = super.onKeyDown(keyCode, event);
		} else {
			result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Request code 4 with RESULT_OK reloads the page; every other result is ignored.
		case 4:
			if (resultCode == RESULT_OK) {
				webView.reload();
			}
			break;
		}
	}

	private int pageLoaded = 0;
	private int finishState = 1;

	private Handler handler = new Handler();

	final class JsInterface {
	}

	final class PageClient extends WebViewClient {
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The UTF-8 decoded form serves only the prefix test and the callback payload; a
			// normal link is loaded in its encoded form.
			String decoded = url;
			try {
				decoded = URLDecoder.decode(url, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			if (!decoded.startsWith("androidcallback://")) {
				if (appContext.isNetworkAvailable()) {
					WebpageView.this.progressBar.setVisibility(View.VISIBLE);
					onLoadResource(view, url);
					view.loadUrl(url);
				} else {
					view.loadUrl("file:///android_asset/err.html");
				}
			} else {
				// 尝试调用android
				url = decoded.substring("androidcallback://".length());

				JSONTokener jsonTokener = new JSONTokener(url);
				JSONObject jsonObj = null;
				try {
					jsonObj = (JSONObject) jsonTokener.nextValue();
				} catch (JSONException e) {
				}
				if (jsonObj == null) {
					Toast.makeText(WebpageView.this, "Service Error", Toast.LENGTH_SHORT).show();
					setResult(RESULT_CANCELED);
					finish();
					return true;
				}
			}

			pageLoaded = 1;

			// true keeps the WebView from loading the link on its own, since both branches have
			// already handled it.
			return true;
		}

		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		public void onPageFinished(WebView view, String url) {
			// After marking the page loaded, a script hands the first title element's inner HTML
			// to local_obj.showSource.
			pageLoaded = 1;
			// 返回html的源代码
			view.loadUrl("javascript:window.local_obj.showSource(''+document.getElementsByTagName('title')[0].innerHTML+'');");
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any reported load error shows a toast and closes the activity.
			Toast.makeText(WebpageView.this, "网络不给力", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
}
