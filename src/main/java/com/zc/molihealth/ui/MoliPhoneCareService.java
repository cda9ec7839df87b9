/*
 * Hosts a health-service web page in a WebView. The page URL, title, share text and entry mode
 * come from the starting Intent. When serviceID is 1 and enterFlag is -1, the page comes from the
 * first of up to two child services. A radio-button tab header then replaces the title bar and
 * switches between the child URLs. All loading goes through loadUrl, which checks the network
 * first. The WebView clients route navigation, errors, JavaScript alerts and file choosers back to
 * this activity. Choosers are started for a result, and onActivityResult hands the chosen Uri back
 * to the callback the page is waiting on.
 */
package com.zc.molihealth.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.utils.SystemTool;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliMenuBean;
import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.view.PlanCallback;
import com.zc.molihealth.ui.presenter.PlanTaskPresenter;
import com.zc.molihealth.ui.presenter.PlanTaskView;
import com.zc.molihealth.ui.widget.EmptyLayout;
import com.zc.molihealth.utils.MoliUtils;

import java.util.List;

/**
 * Html WebView 相关处理
 */
@SuppressLint({ "JavascriptInterface", "NewApi" })
public class MoliPhoneCareService extends KJActivity implements View.OnClickListener, PopupWindow.OnDismissListener,PlanCallback{
	// Request code for the single-Uri chooser opened from the openFileChooser callbacks.
	public static final int REQUEST_FILE_CHOOSER = 1;
	// Request code for the Uri-array chooser opened from onShowFileChooser.
	public static final int REQUEST_IMAGE_CHOOSER = 2;
	private String title;
	@BindView(id = R.id.titlebar)
	private RelativeLayout titlebar;
	@BindView(id=R.id.ll_web_tv_title1)
	private RelativeLayout titleTabLayout;	//tab title layout
	@BindView(id = R.id.radiogroup)
	private RadioGroup radioGroup;
	@BindView(id = R.id.radio_tab1)
	private RadioButton tab1;
	@BindView(id = R.id.radio_tab2)
	private RadioButton tab2;
	@BindView(id = R.id.webview)
	private WebView webView;
	
	@BindView(id=R.id.web_tv_title1,click=true)
	private ImageView webTitleBack;
	@BindView(id=R.id.titlebar_text_title)
	private TextView titleText;
	@BindView(id=R.id.titlebar_img_back,click=true)
	private ImageView backImage;
	@BindView(id=R.id.titlebar_img_menu,click=true)
	private ImageView menuImage;
	@BindView(id=R.id.titlebar_img_menu)
	private ImageView menuIcon;
	@BindView(id=R.id.titlebar_tv_menu,click=true)
	private TextView menuText;
	@BindView(id = R.id.empty_layout)
	private EmptyLayout emptyLayout;
	
	// Address of the page currently loaded; the child-service tabs overwrite it and the
	// empty-layout retry reloads it.
	private String url = "";
	private String shareUrl = "";
	private String shareText = null;
	private int serviceId = -1;	//服务ID
	private Intent intent;
	// -1 is a normal entry. 101 and 102 show a share text menu, and 99 hides the menu icon.
	private int enterFlag = -1;	//入口标志   -1:普通进入
	private List<MoliMenuBean.ChildServiceEntity> childServices;
	private PlanTaskView serviceLoader;
	// Pending callback from a single-file chooser; held until onActivityResult answers it and then
	// cleared.
	public ValueCallback<Uri> filePathCallback;
	// Pending callback from onShowFileChooser; answered and cleared in onActivityResult.
	public ValueCallback<Uri[]> filePathCallbacks;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_phonecareservice);
	}

	@Override
	public void initData() {
		super.initData();
		serviceLoader = new PlanTaskPresenter(aty, this);
		
		intent = getIntent();
		enterFlag = intent.getIntExtra("enterFlag", -1);
		serviceId = intent.getIntExtra("serviceID",-1);
		title = intent.getStringExtra("title");
		url = intent.getStringExtra("http");
		shareUrl = intent.getStringExtra("shar_http");
		// Share text prefers the dedicated share URL and falls back to the page URL when the extra
		// is absent.
		if (shareUrl != null) {
			shareText = "让关爱成为一种习惯" + shareUrl;
		}else {
			shareText = "让关爱成为一种习惯" + url;
		}
		// In this entry mode the first child service's URL replaces the "http" extra, as long as
		// the list is present and not empty.
		if (enterFlag == -1 && serviceId == 1) {	//正常进入
			childServices = (List<MoliMenuBean.ChildServiceEntity>) intent.getSerializableExtra("child_service");
			if (childServices != null && childServices.size() > 0) {
				url = childServices.get(0).getService_url();
			}
		}
		
		MobclickAgent.onEvent(aty, title+"页次数");
	}

	@Override
	public void initWidget() {
		super.initWidget();
		
		titleText.setText(title);
		menuImage.setVisibility(View.GONE);
		if (enterFlag == 101 || enterFlag == 102) {	//接受预约
			menuText.setText("分享");
			menuIcon.setVisibility(View.GONE);
			menuText.setVisibility(View.VISIBLE);
		}
		if (enterFlag == 99) {	//80推荐
			menuIcon.setVisibility(View.GONE);
		}
		// Tapping the error view shows loading again and retries the current url.
		emptyLayout.setOnLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emptyLayout.setErrorType(EmptyLayout.NETWORK_LOADING);	//重新加载
                loadUrl(url);
            }
        });
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_tab1:
					tab1.setChecked(true);
					tab2.setChecked(false);
					// Tab 1 loads child 0 and tab 2 loads child 1. If that child is missing, url
					// keeps its previous value and the same page is loaded again.
					if (childServices != null && childServices.size() > 0) {
						url = childServices.get(0).getService_url();
					}
					loadUrl(url);
					break;
				case R.id.radio_tab2:
					if (childServices != null && childServices.size() > 1) {
						url = childServices.get(1).getService_url();
					}
					tab1.setChecked(false);
					tab2.setChecked(true);
					loadUrl(url);
					break;
				}
			}
		});
		
		// The tab header appears only for serviceID 1 with normal entry. Every other combination
		// shows the ordinary title bar.
		if (serviceId == 1) {
			if (enterFlag == -1) {
				if (childServices != null && childServices.size() > 0) {
					if (childServices.get(0) != null && childServices.get(0).getService_name() != null) {
						String name1 = childServices.get(0).getService_name().toString();
						tab1.setText(name1);
					}
					// The size check comes first so get(1) is never reached on a one-item list.
					if (childServices.size() > 1 && childServices.get(1) != null && childServices.get(1).getService_name() != null) {
						String name2 = childServices.get(1).getService_name().toString();
						tab2.setText(name2);
					}
				}
				titlebar.setVisibility(View.GONE);
				titleTabLayout.setVisibility(View.VISIBLE);
			}else {
				titlebar.setVisibility(View.VISIBLE);
				titleTabLayout.setVisibility(View.GONE);
			}
		}else {
			titlebar.setVisibility(View.VISIBLE);
			titleTabLayout.setVisibility(View.GONE);
		}
		//加载
		this.startLoading();
		
		// For a normal entry with a known service id, the presenter is told the service was
		// opened. Its callbacks in this class do nothing.
		if (enterFlag == -1) {	//正常进入
			if (serviceId != -1) {
				serviceLoader.clickService(serviceId);
			}
		}
		
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch(v.getId()){
		case R.id.web_tv_title1:	//Tab title back
		case R.id.titlebar_img_back:	//title back
			finish();
			break;
		}
	}

	@Override
	public void onDismiss() {
		MoliUtils.setWindowAlpha(this, 1.0f);
	}

	final class JsBridge{

		/**
		 * Only stores the value in the title field; the visible title text is not updated.
		 */
		public void setTitle(String title) {
			MoliPhoneCareService.this.title=title;
		}
	}
	

	final class WebClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Returning true means the WebView does not handle the link itself. The link is loaded
			// in this same view when the network is up; otherwise the bundled err.html asset is
			// shown.
			if (MoliUtils.isNetworkAvailable(aty)) {
				onLoadResource(view,url);
				view.loadUrl(url);
			}else {
				view.loadUrl("file:///android_asset/err.html");
			}
			return true; // go to other page
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Replaces the page body with a plain message by running script in the failed page.
			view.loadUrl("javascript:document.body.innerHTML=" + "\"" + "Page NO FOUND！" +  "\"");
		}
	}

	final class WebChromeClient extends android.webkit.WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// With no network the error view wins over any progress. At 100 the content is shown.
			// The ">= 100" branch therefore only catches values above 100 or below 0.
			if (webView != null && !SystemTool.checkNet(aty)) {
                emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
            } else {
                if (newProgress == 100) {
                    emptyLayout.showContent();
                } else if (newProgress >= 100 || newProgress < 0) {
                    emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
                }
            }
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
			builder.setTitle("xxx提示").setMessage(message).setPositiveButton("确定", null);
			builder.setCancelable(false);
			builder.setIcon(R.mipmap.moli_icon_logo);
			builder.create().show();
			// The alert is confirmed at once, so the page's script continues while the native
			// dialog is still open. Returning true stops the WebView from showing its own alert.
			result.confirm();

			return true;
		}

		/**
		 * These three openFileChooser overloads are not overrides; older WebView versions look
		 * them up by name. All of them open the same single-image chooser.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {  
			openSingleFileChooser(uploadMsg);            
		}     

		public void openFileChooser(ValueCallback<Uri> uploadMsg) {      
			openSingleFileChooser(uploadMsg); 
		}
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {     
			openSingleFileChooser(uploadMsg); 
		}

		@Override
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        	// Entry point on newer WebView versions; it always reports that the chooser was
        	// handled.
        	openImageChooser(filePathCallback);
        	return true;
		}
    }

	private void configureWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setDomStorageEnabled(true);
		// Gives web database storage a directory private to this app.
		String dir = webView.getContext().getDir("database", Context.MODE_PRIVATE).getPath();
		webView.getSettings().setDatabasePath(dir);
		// Exposes JsBridge to page scripts as window.local_obj.
		webView.addJavascriptInterface(new JsBridge(), "local_obj");
		webView.setWebViewClient(new WebClient());
		webView.setWebChromeClient(new WebChromeClient());
	}

	private void loadUrl(String url) {
		if (MoliUtils.isNetworkAvailable(aty)) {
			// Drops the WebView's back history before loading, so the back key does not walk
			// through pages from the previously shown tab.
			webView.clearHistory();
			webView.loadUrl(url);
		}else{
			emptyLayout.setErrorType(EmptyLayout.NETWORK_ERROR);
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Destroy is wrapped so a failure while tearing down the WebView only logs and does not
		// crash onDestroy.
		if (webView != null) {
			try {
				webView.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@SuppressLint("SetJavaScriptEnabled")
	public void startLoading() {
		// The clients and settings must be in place before the first load, or the first page would
		// load without them.
		this.configureWebView();
		loadUrl(url);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history and finishes the activity only when there is no
		// page to go back to.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView != null && webView.canGoBack()) {
			webView.goBack();
			return true;
		}else {
			if (keyCode == KeyEvent.KEYCODE_BACK)
				finish();
			return super.onKeyDown(keyCode, event);
		}
	}
	/**
	 * 打开文件选择器
	 * @param uploadMsg
	 */
	private void openSingleFileChooser(ValueCallback<Uri> uploadMsg) {
        // Stored so onActivityResult can deliver the chosen file to the page.
        filePathCallback = uploadMsg;      
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);            
        i.addCategory(Intent.CATEGORY_OPENABLE);            
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "File Chooser"), REQUEST_FILE_CHOOSER);   
	}

	/**
	 * 打开图片选择器
	 * @param filePathCallback
	 */
	private void openImageChooser(ValueCallback<Uri[]> filePathCallback) {
		filePathCallbacks = filePathCallback;
	    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);             
	    intent.addCategory(Intent.CATEGORY_OPENABLE);                   
	    intent.setType("image/*");               
	    Intent chooser = new Intent(Intent.ACTION_CHOOSER);                  
	    chooser.putExtra(Intent.EXTRA_INTENT, intent);                  
	    chooser.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
	    // The chooser Intent wraps the GET_CONTENT request so the system shows an app picker
	    // titled "Image Chooser".
	    startActivityForResult(chooser, REQUEST_IMAGE_CHOOSER);
	} 
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {     
        switch (requestCode) {                
        case REQUEST_FILE_CHOOSER:                      
            if (null == filePathCallback) return;                      
            // A cancelled or empty result is delivered as null; the callback is then cleared so it
            // is answered only once.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();                      
            filePathCallback.onReceiveValue(result); 
            filePathCallback = null;                        
            break;                    
        case REQUEST_IMAGE_CHOOSER:                      
            if (null == filePathCallbacks) return;                      
            // The array callback gets one Uri on success and an empty array otherwise. Example: if
            // the user backs out, resultCode is not RESULT_OK, result2 is null, and new Uri[]{} is
            // sent.
            Uri result2 = intent == null || resultCode != RESULT_OK ? null : intent.getData();                      
		    if(result2 != null) { 
				filePathCallbacks.onReceiveValue(new Uri[]{result2}); 
			} else { 
				filePathCallbacks.onReceiveValue(new Uri[]{}); 
			} 
		    filePathCallbacks = null;                        
		    break; 
        // Request code 4 reloads the page only when the started activity reports RESULT_OK.
        case 4:	//返回成功时刷新页面
        	if (resultCode == RESULT_OK) {
        		webView.reload();
			}
        	break;
        default:                        
            break;            
        }    
    } 
	
	/**
	 *	同步Cookie
	 *	@param context
	 *	@param url
	 *	@param cookie
	 */
	private void syncCookie(Context context, String url, String cookie) {
		// The sync manager is created first so the final sync call has an instance. Session
		// cookies are removed before the given cookie is set for the URL.
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		cookieManager.removeSessionCookie();
		cookieManager.setCookie(url, cookie);
		CookieSyncManager.getInstance().sync();
	}

	@Override
	public void showProcess(boolean result) {
		
	}
	
	@Override
	public void showErrorInfo(int code, String msg, String errorInfo) {
		
	}
	
	@Override
	public void onSuccess(Object object) {
		
	}

	@Override
	public void onPlansLoaded(List<MoliPlanBean> plans, MoliTaskBean taskBean) {
		
	}

	@Override
	public void onPlanSaved(Object object) {
		
	}

	@Override
	public void onPlanDeleted(Object object) {
		
	}
}
