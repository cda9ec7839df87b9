/*
 * Shows a service page in a WebView with back, forward/stop, home and refresh buttons, a drop-down
 * menu for sharing to the WeChat timeline or reloading, and, for one service, two tabs that switch
 * between child service URLs. onCreate first reads the launch extras into fields, then binds views
 * and picks the title bar, then configures the WebView and loads the service URL. For a normal
 * entry it also sends an addTrack visit record through AppContext.sendRequest, whose listeners
 * only log. Loading state is shared through loadProgress and historyFlag, which the chrome client,
 * the forward/stop button and the back key read and write. Links with the androidcallback scheme
 * carry URL-encoded JSON that can open AddFamilyMember, and a successful return reloads the page.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.zc.molihealth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.ui.bean.MoliServiceBean;
import net.velsaro.app.util.ActivityHelper;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 电话服务展示
 */
public class PhoneCareService extends BaseActivity implements View.OnClickListener
{
	final BaseActivity activity = this;
	ProgressBar loadingBar;
	WebView webView;
	ImageButton backButton;
	ImageButton forwardButton;
	ImageButton refreshButton;
	ImageButton homeButton;
	private TextView moreText, titleText;
	
	/**
	 * Latest progress from the chrome client, 0 to 100; the forward button treats any value but
	 * 100 as a load still running.
	 */
	int loadProgress;
	PopupWindow popupWindow;
	
	String url = "";						//服务Url地址
	/**
	 * Preferred link for the share text; when it is null the service url is shared instead.
	 */
	private String shareUrl = "";			//分享Url地址
	private int pageLoaded = 0;
	/**
	 * Normally 1. The back key sets it to 0 when the WebView has no history, so the next completed
	 * load hides the bar at once and resets the flag.
	 */
	private int historyFlag = 1;
	/**
	 * Main-thread handler, used to hide the progress bar after a delay and by the demo JavaScript
	 * interface.
	 */
	private Handler handler = new Handler();
	Handler messageHandler = new PhoneCareHandler(this);
	
	/**
	 * -1 when the intent has no serviceID; the value 1 enables the child-service tabs.
	 */
	private int serviceId = -1;
	private String title;
	private Intent intent;
	/**
	 * Child services from the child_service extra, read only when enterFlag is -1 and serviceId is
	 * 1; index 0 backs tab1 and index 1 backs tab2.
	 */
	List<MoliServiceBean> services;
	
	/**
	 * -1 when absent; only that value turns on visit tracking and the child-service tabs.
	 */
	private int enterFlag = -1;
	private RadioGroup tabGroup;
	RadioButton tab1, tab2;
	/**
	 * One of these is visible at a time: the plain title bar, or the alternative bar that holds
	 * the tab group.
	 */
	private LinearLayout webTitleLayout, altTitleLayout;
	
	
	/** Call when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonecareservice);
		
		// Must be set before loadHome, because loadPage asks appContext whether a network is
		// available.
		appContext = (AppContext)getApplication();
		
		// Order matters: parseIntent fills title, url and services, which bindViews and loadHome
		// read.
		parseIntent();
		bindViews();
		loadHome();
		
		// Only a normal entry with a known service is tracked; e.g. no enterFlag and serviceID 3
		// sends addTrack, while serviceID -1 does not.
		if (enterFlag == -1 && serviceId != -1)
			trackService(serviceId);
	}
	
	// 记录用户访问的服务
	private void trackService(int serviceId) {
		// The user id and service id are sent as strings. The response and any error are only
		// logged, so a failed track leaves the page unaffected.
		HashMap params = new HashMap();
		params.put("action", "addTrack");
		params.put("userid", "" + appContext.getUserId());
		params.put("serviceid", "" + serviceId);
		appContext.sendRequest("http://service.example:8866/act/json_201411/index.jsp", params,
				new ServiceTrackListener(this), new ServiceTrackErrorListener(this));
	}
	
	private void parseIntent() {
		intent = getIntent();
		// Missing int extras become -1 and missing string extras become null.
		enterFlag = intent.getIntExtra("enterFlag", -1);
		serviceId = intent.getIntExtra("serviceID", -1);
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("http");
		shareUrl = intent.getStringExtra("shar_http");
		if (shareUrl != null)
			shareText = "让关爱成为一种习惯" + shareUrl;
		else
			shareText = "让关爱成为一种习惯" + url;
		
		// For service 1 without enterFlag, the first child service's URL replaces the http extra;
		// a null or empty list keeps the http extra.
		if (enterFlag == -1 && serviceId == 1) {
			services = (List<MoliServiceBean>) intent.getSerializableExtra("child_service");
			if (services != null && services.size() > 0) {
				url = services.get(0).getService_url();
			}
		}
	}
	
	private void bindViews() {
		webTitleLayout = (LinearLayout) findViewById(R.id.ll_web_tv_title);
		altTitleLayout = (LinearLayout) findViewById(R.id.ll_web_tv_title1);
		tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
		tab1 = (RadioButton) findViewById(R.id.radio_tab1);
		tab2 = (RadioButton) findViewById(R.id.radio_tab2);
		
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		titleText = (TextView) findViewById(R.id.web_tv_title);
		moreText = (TextView) findViewById(R.id.mytextView);
		backButton = (ImageButton) findViewById(R.id.web_ib_back);
		forwardButton = (ImageButton) findViewById(R.id.web_ib_forward);
		homeButton = (ImageButton) findViewById(R.id.web_ib_home);
		refreshButton = (ImageButton) findViewById(R.id.web_ib_refresh);
		webView = (WebView) findViewById(R.id.webview);
		
		titleText.setText(title);
		// Navigation buttons start disabled. Refresh is enabled on the first progress report below
		// 100, and the others when a page finishes.
		backButton.setEnabled(false);
		refreshButton.setEnabled(false);
		forwardButton.setEnabled(false);
		homeButton.setEnabled(false);
		
		// Switching tabs stores the child service URL in url before loading it, so home and the
		// menu reload return to the selected tab.
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Tab1 needs at least one child service and tab2 at least two; e.g. with a
				// one-item list, checking tab2 does nothing.
				if (services == null || services.size() <= (checkedId == R.id.radio_tab1 ? 0 : 1))
					return;
				if (checkedId == R.id.radio_tab1) {
					url = services.get(0).getService_url();					
					loadPage(url);
				} else {
					url = services.get(1).getService_url();
					loadPage(url);
				}
			}
		});
		
		// Each tab takes its child service's name only when that entry and its name are present;
		// otherwise it keeps the layout's text.
		if (serviceId == 1) {
			if (enterFlag == -1) { 
				if (services != null && services.size() > 0) {
					if (services.get(0) != null && services.get(0).getService_name() != null) {
						String name = services.get(0).getService_name().toString();
						tab1.setText(name);
					}
					if (services.size() > 1 && services.get(1) != null && services.get(1).getService_name() != null) {
						String name = services.get(1).getService_name().toString();
						tab2.setText(name);
					}
				}
				webTitleLayout.setVisibility(View.GONE);
				altTitleLayout.setVisibility(View.VISIBLE);
			} else  {
				webTitleLayout.setVisibility(View.VISIBLE);
				altTitleLayout.setVisibility(View.GONE);
			}
		} else {
			webTitleLayout.setVisibility(View.VISIBLE);
			altTitleLayout.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Must run before the first loadUrl so that JavaScript, DOM storage, the private database
	 * directory, both bridges and both clients apply to the first page.
	 */
	private void setupWebView() {
		// Enable Javascript
		webView.getSettings().setJavaScriptEnabled(true);
		// Enable Zoom-Buttons
		webView.getSettings().setSupportZoom(true);
		// Enable DOM storage
		webView.getSettings().setDomStorageEnabled(true);
		String databasePath = webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(databasePath);
		webView.addJavascriptInterface(new LocalJsBridge(), "local_obj");

		// Use our own WebViewClient
		webView.setWebViewClient(new ServiceWebViewClient());

		// set chrome client
		webView.setWebChromeClient(new WebChromeClient() {
			// A single Runnable instance, so repeated postDelayed calls queue several hides of the
			// same bar.
			private final Runnable closeProgressBar = new Runnable() {
				@Override
				public void run() {
					loadingBar.setVisibility(View.GONE);
				}
			};

	   		@Override
	   		public void onProgressChanged(WebView view, int newProgress) {
	   			// Below 100 the bar shows the progress and the forward button shows its stop
	   			// image. A hide is also scheduled 2 seconds later, so a slow load stops showing
	   			// the bar after that time.
	   			loadProgress = newProgress;
	   			if(newProgress != 100)
	   				forwardButton.setImageResource(R.drawable.web_left1_selector);
	   			if(newProgress != 100 && !refreshButton.isEnabled()) refreshButton.setEnabled(true);
	   			if(newProgress != 100) {
	   				loadingBar.setIndeterminate(false);
	   				loadingBar.setMax(100);
	   				loadingBar.setProgress(0);
	   				loadingBar.setProgress(newProgress);
	   				loadingBar.setVisibility(View.VISIBLE);
	   				handler.postDelayed(closeProgressBar, 2000);
	   			} else {
	   				
	   				// At 100 the bar hides after 1 second. After the back key found no history, it
	   				// hides immediately instead and historyFlag returns to 1.
	   				if(historyFlag == 1) {
	   					handler.postDelayed(closeProgressBar, 1000);
	   				} else {
	   					historyFlag = 1;
	   					loadingBar.setVisibility(View.GONE);
	   				}
	   			}
	   		}
	   	});
		webView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
	}
	
	/**
	 * Keeps every navigation inside this WebView, turns androidcallback links into native actions
	 * and unlocks the navigation buttons once a page has finished.
	 */
	final class ServiceWebViewClient extends WebViewClient
	{
		  @Override
		  public boolean shouldOverrideUrlLoading(WebView view, String strUrl)
		  {
			  if (strUrl.startsWith("androidcallback://"))
			  {
				  // The payload is the rest of the URL, decoded as UTF-8; if decoding throws, the
				  // raw text is parsed instead.
				  String jsonParam = strUrl.substring("androidcallback://".length());
				  try {
					jsonParam = URLDecoder.decode(jsonParam, "utf-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
				  JSONTokener jsonParser = new JSONTokener(jsonParam);
				  JSONObject jsonObject = null;
				  // A JSONException leaves jsonObject null, and a null object closes the screen
				  // with RESULT_CANCELED after a short toast.
				  try {
					jsonObject = (JSONObject)jsonParser.nextValue();
				} catch (JSONException e) {
				}
				if (jsonObject == null) {
					Toast.makeText(PhoneCareService.this, "Service Error", Toast.LENGTH_SHORT).show();
					setResult(Activity.RESULT_CANCELED);
					finish();
					return true;
				}
				
					// Only a true type opens AddFamilyMember, passing fs_id as fsid (0 when
					// absent) with request code 4.
					boolean type = jsonObject.optBoolean("type", false);
					if (type) {					
						Intent addintent = new Intent(PhoneCareService.this, AddFamilyMember.class);
						int fs_id = jsonObject.optInt("fs_id");
						addintent.putExtra("fsid", fs_id);
						startActivityForResult(addintent, 4);
					}
			  }
			  else {
				  // Other links load here when a network is available, otherwise the bundled error
				  // page loads. Returning true keeps the WebView from handling the URL itself.
				  boolean nets = appContext.isNetworkAvailable();
				  if(nets) {
					  loadingBar.setVisibility(View.VISIBLE);
					  onLoadResource(view, strUrl);
					  view.loadUrl(strUrl);
				  } else {
					  view.loadUrl("file:///android_asset/err.html");
				  }
			  }
			  pageLoaded = 1;
			  return true;
		  }
		  
		  @Override
		  public void onPageStarted(WebView view, String url, Bitmap bitmap)
		  {
			  // Call super class
			  super.onPageStarted(view, url, bitmap);
		  }
		  
		  @Override
		  public void onPageFinished(WebView view, String url)
		  {
			  CookieManager.getInstance().getCookie(url);  
			  pageLoaded = 1;
			  // Back, forward and home become usable once any page has finished loading.
			  backButton.setEnabled(true);
			  forwardButton.setEnabled(true);
			  homeButton.setEnabled(true);
			  // Runs a script that passes the inner HTML of the page's first title element to
			  // local_obj.showSource.
			  view.loadUrl("javascript:window.local_obj.showSource(''+" +
	    			    "document.getElementsByTagName('title')[0].innerHTML+'');");
			  super.onPageFinished(view, url);
		  }
		  
		  @Override
		  public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		  {
			  super.onReceivedError(view, errorCode, description, failingUrl);
			  // After the default error handling, the page body is replaced with a fixed not-found
			  // message.
			  view.loadUrl("javascript:document.body.innerHTML=\"" + "Page NO FOUND！" + "\"");
		  }
	}
	
	
	
	final class LocalJsBridge
	{
		
	}
	// 有网络时加载页面，否则显示错误页面
	private void loadPage(String strUrl) {
		boolean nets = appContext.isNetworkAvailable();
		if (nets)
			webView.loadUrl(strUrl);
		else 
			webView.loadUrl("file:///android_asset/err.html");
	}
	
	// set up the WebView and open the service url
	public void loadHome() {
		// The WebView is configured on every call, so each call reapplies settings and clients
		// before loading url.
		setupWebView();
		loadPage(url);
	}
	
	@Override
	public void onClick(View v)
	{
		// Both title views close the screen. The mytextView toggles the popup menu, and a new menu
		// is built each time it opens.
		switch (v.getId())
		{
			case R.id.web_tv_title:
			case R.id.web_tv_title1:
				finish();
				break;
			case R.id.mytextView:
				if(popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();   
				} else {
					showMenu();
					// showMenu has just created popupWindow, so it is set here; the menu drops 5
					// pixels below the tapped view.
					popupWindow.showAsDropDown(v, 0, 5);   
				}
				break;
			case R.id.web_ib_back:
				if(webView != null && webView.canGoBack())
					webView.goBack();
				break;
			case R.id.web_ib_forward:	//取消加载
				if(webView != null) {
					// Forward doubles as stop. While loadProgress is below 100 it stops loading
					// and restores the forward image; only after a full load does it go forward in
					// history.
					if(loadProgress!=100){
						webView.stopLoading();
						forwardButton.setImageResource(R.drawable.web_forward_selector);
					} else {
						if(webView.canGoForward())
							webView.goForward();
					}
				}
				break;
			case R.id.web_ib_home:
				// Home reloads the current url, which the tabs may have changed; an empty url or
				// no network shows the bundled error page.
				if(webView != null && !StringUtils.isEmpty(url)) {
					boolean n = appContext.isNetworkAvailable();
					if(n) webView.loadUrl(url);  //如果url不为空，且有网络，则加载此URL连接
					else webView.loadUrl("file:///android_asset/err.html");  //刷新错误页面
				} else {
					webView.loadUrl("file:///android_asset/err.html");
				}
				break;
			case R.id.web_ib_refresh:
				if(webView != null)
					webView.reload();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Exposed to page scripts as demo; clickOnAndroid posts an empty task to the main-thread
	 * handler.
	 */
	class DemoJavaScriptInterface {  
        public void clickOnAndroid() {  
            handler.post(new Runnable() {  
                public void run() {
                }  
            });  
        }  
    } 

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back walks the WebView history first. With no history it clears historyFlag, calls
		// ActivityHelper.handleExit and still passes the key to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			historyFlag = 0;
			ActivityHelper.handleExit(this);
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 信息修改
		case 4:
			// Request code 4 is AddFamilyMember, started from an androidcallback link; the page
			// reloads only on RESULT_OK.
			if (resultCode == Activity.RESULT_OK) {	
				webView.reload();
			}
			break;
		default:
			break;
		}
	}
	
	public void showMenu()
    {
		View menuView = getLayoutInflater().inflate(R.layout.popview_item, null, false);
		
		// The size is 90 by 300 in raw pixels, as PopupWindow takes them.
		popupWindow = new PopupWindow(menuView, 90, 300);
		popupWindow.setAnimationStyle(R.style.myAnimationFade);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		menuView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// Returning false leaves touch handling to the menu's buttons.
				return false;
			}
		});
		
		// button2 shares to WeChat and closes the menu; button3 reloads the current url and leaves
		// the menu open.
		Button about = (Button) menuView.findViewById(R.id.button2);
		Button logout = (Button) menuView.findViewById(R.id.button3);
		
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToWeixin();
				popupWindow.dismiss();
			}
		});
		
		logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadPage(url);
			}	
		});
	}
	
	/**
	 * Application id passed to every WXAPIFactory.createWXAPI call in this class.
	 */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	/**
	 * Set by parseIntent to a fixed prefix plus the share link; becomes the text object of the
	 * shared message.
	 */
	String shareText = null;
	

	/**
	 * Runs on its own thread. It builds a text message from shareText with the ico_share_up image
	 * as thumbnail, uses the current time in milliseconds as the transaction id, and sends it to
	 * the timeline scene.
	 */
	final void startBackgroundTask() {
		Thread background = new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
						R.drawable.ico_share_up);
				WXTextObject textContent = new WXTextObject();
				textContent.text = shareText;

				WXMediaMessage mediaMessage = new WXMediaMessage();
				mediaMessage.mediaObject = textContent;
				mediaMessage.title = "dummy title";
				mediaMessage.description = "dummy description";
				mediaMessage.thumbData = net.tortavia.app.ui.util.ImageUtils
						.bmpToByteArray(bitmap, true);

				SendMessageToWX.Req wxMessage = new SendMessageToWX.Req();
				wxMessage.message = mediaMessage;
				wxMessage.transaction = String.valueOf(System
						.currentTimeMillis());
				wxMessage.scene = SendMessageToWX.Req.WXSceneTimeline;

				final IWXAPI wxAPI = WXAPIFactory.createWXAPI(PhoneCareService.this,
						APP_ID, true);
				wxAPI.sendReq(wxMessage);
			}
		});
		
		background.start();
	}
	
	final void shareToWeixin() {

		WXAPIFactory.createWXAPI(this, APP_ID, true);

		IWXAPI wxAPI = WXAPIFactory.createWXAPI(PhoneCareService.this, APP_ID, true);

		// Sharing needs the WeChat app installed and supporting the API; otherwise only a toast
		// appears.
		if ((wxAPI.isWXAppInstalled()) && (wxAPI.isWXAppSupportAPI()))
			new Thread(new WeixinShareTask(this)).start();
		else
			ToastUtils.showToast(PhoneCareService.this, "未安装微信或者微信不可用");
	}
	
	/**
	 * The application cast to AppContext in onCreate; supplies the user id, network checks and
	 * requests.
	 */
	private AppContext appContext;

	/** 界面消息: 文字以提示显示 */
	static class PhoneCareHandler extends Handler {
		final PhoneCareService activity;

		PhoneCareHandler(PhoneCareService activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only String payloads are shown; other message objects are ignored.
			if (msg.obj instanceof String) {
				ToastUtils.showToast(activity, (String) msg.obj);
			}
		}
	}

	/** 访问记录 (addTrack) 的回应: 只记入日志 */
	static class ServiceTrackListener implements Response.Listener<JSONObject> {
		final PhoneCareService activity;

		ServiceTrackListener(PhoneCareService activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			ToastUtils.log("PhoneCareService", "addTrack: " + response);
		}
	}

	static class ServiceTrackErrorListener implements Response.ErrorListener {
		final PhoneCareService activity;

		ServiceTrackErrorListener(PhoneCareService activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Failures are logged under the same tag as successes, and the page stays as it is.
			ToastUtils.log("PhoneCareService", "addTrack: " + error);
		}
	}

	/** 在后台把页面分享到微信朋友圈 */
	static class WeixinShareTask implements Runnable {
		final PhoneCareService activity;

		WeixinShareTask(PhoneCareService activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Delegates to startBackgroundTask, which starts a second thread to build and send the
			// message.
			activity.startBackgroundTask();
		}
	}
}
