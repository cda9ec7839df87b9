/*
 * Shows a phone-consultation page: product HTML loaded into a WebView by PageLoader, and a button
 * whose text is the phone number. Content comes from the "orderBean" extra when present; otherwise
 * a ShopPresenter request of type 15 fetches it and onSuccess loads it. Tapping the button opens a
 * confirm dialog. Its positive choice sends request 16, and the HttpRequestFlagMessage reply
 * dismisses the dialog and dials the number read back from the button. initWebView must run before
 * any loader is built because it creates the shared handler.
 */
package com.zc.molihealth.ui;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.callback.IndexCallback;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.MoliVipServerInfo;
import com.zc.molihealth.ui.bean.MoliWoHealthPackageDetailBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.MoliJavascriptInterface;
import com.zc.molihealth.utils.PageLoader;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 电话咨询
 */
public class MoliWoHealthPackageDetail extends TitleBarActivity implements
		IndexCallback, BaseCallback {

	/**
	 * MODE_INFO fetches the details (request 15) behind the spinner; MODE_CALL sends request 16
	 * before dialing, with no spinner.
	 */
	private static final int MODE_INFO = 1;
	private static final int MODE_CALL = 2;

	/**
	 * Read from the "orderBean" extra; when present, its content URL and phone number are used
	 * directly and no details request is sent.
	 */
	private MoliVipServerInfo orderInfo;
	@BindView(id = R.id.wv_newsinfo) // WebVIew
	private WebView webView;
	@BindView(id = R.id.tv_button_buy, click = true) // 购买按钮
	private Button buyButton;
	@BindView(id = R.id.pb_progress, click = true) // 加载进度
	private ImageView progressView;
	@BindView(id = R.id.tv_info_network) // 提示信息
	private TextView networkInfo;
	@BindView(id = R.id.ll_layout) // 内容
	private LinearLayout contentLayout;
	// util
	private MoliJavascriptInterface jsBridge;
	private PageLoader contentLoader;
	/**
	 * Created in initWebView and shared by every loader; message 1 means the images have finished
	 * loading.
	 */
	private Handler handler;
	private List<String> contentLines;
	private ShopPresenter orderRequest;
	private ShopHttp shopRequest;
	private LoadingAnimator loadingAnimator;
	/**
	 * Replaced each time the confirm dialog is built; dismissed by the cancel button or by a
	 * successful call reply.
	 */
	private CustomDialog confirmDialog;

	private MoliWoHealthPackageDetailBean packageDetail;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_step_plan_help);
	}
	@Override
	protected void onStart() {
		super.onStart();
		//titleBar
		titleText.setText("电话咨询");
		titleText.setVisibility(View.VISIBLE);
		menuImage.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}

	@Override
	public void initData() {
		super.initData();
		if (getIntent().getExtras() != null)
			orderInfo = (MoliVipServerInfo) getIntent().getExtras().getSerializable(
					"orderBean");
		User user = UserUtils.getUser(aty);
		shopRequest = new ShopHttp();
		shopRequest.setUserid(user.getUserid());
		shopRequest.setSign(user.getSign());
		// Product type "2" is sent with both request kinds.
		shopRequest.setProduct_type("2");
		// Created here because showLoading in initWidget starts it.
		loadingAnimator = new LoadingAnimator(progressView.getContext(),
		R.drawable.progress_vehicle_animation, progressView);
		MobclickAgent.onEvent(aty, "电话咨询次数");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.tv_button_buy: // 购买按钮
			//确认是否呼叫
			showCallConfirm(buyButton.getText().toString().trim());
			break;
  		default:
			break;
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// 显示
		buyButton.setVisibility(View.VISIBLE);
		// 初始化webview
		initWebView();
		if (orderInfo == null) {
			requestData(MODE_INFO);
		} else {
			showLoading();
			// On this path the listener is this activity, so the content stays hidden until
			// onIndexChanged reports 100 or more.
			contentLoader = new PageLoader(webView, aty, null, 1);
			contentLoader.setHandler(handler);
			contentLoader.setListener(this);
			contentLoader.setUrl(UserUtils.buildUrl(orderInfo.getProduct_content()));
			contentLoader.execute();
			buyButton.setText(orderInfo.getCall());
		}
	}

	private void requestData(int mode) {
		if (orderRequest == null)
			orderRequest = new ShopPresenter(aty,this);
		if (mode == MODE_INFO) {
			showLoading();
			orderRequest.postShopRequest(shopRequest, 15);
		}else if(mode == MODE_CALL){
			orderRequest.postShopRequest(shopRequest, 16);
		}
	}

	private void showLoading() {
		progressView.setVisibility(View.VISIBLE);
		contentLayout.setVisibility(View.GONE);
		if (loadingAnimator != null && loadingAnimator.isRunning() != true) {
			loadingAnimator.start(new Runnable() {
				@Override
				public void run() {

				}
			}, null);
		}
	}

	private void showContent(boolean isSuccess) {
		if ((progressView != null) && (contentLayout != null)) {
			if (!isSuccess) {
				contentLayout.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			} else {
				progressView.setVisibility(View.GONE);
				contentLayout.setVisibility(View.VISIBLE);
			}
		}
		if (loadingAnimator != null && loadingAnimator.isRunning()) {
			loadingAnimator.stop(false);
		}
	}
	
	
	private void showCallConfirm(String str){
		CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
		builder.setTitle("提示").setMessage("是否呼叫号码: "+str).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				   // The dialog is closed and the number dialed in onSuccess only after the
				   // HttpRequestFlagMessage reply arrives.
				   requestData(MODE_CALL);
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			    confirmDialog.dismiss();
			}
		});
		confirmDialog = builder.create();
		confirmDialog.setCanceledOnTouchOutside(false);
		confirmDialog.show();
	}

	private void initWebView() {
		jsBridge = new MoliJavascriptInterface(aty);
		webView.setHorizontalScrollBarEnabled(false);// 禁止水平滚动条
		webView.setVerticalScrollBarEnabled(false);// 禁止垂直滚动条
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Network image loading is blocked in the WebView; when message 1 arrives, the locally
		// stored image URLs are handed to the JavaScript bridge.
		webSettings.setBlockNetworkImage(true);
		webSettings.setSupportZoom(false);
		webSettings.setBuiltInZoomControls(false);	
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webView.addJavascriptInterface(jsBridge,
				PageLoader.jsInterfaceName);
		// This loader has a no-op callback and is replaced on both content paths, which keep the
		// handler set below.
		contentLoader = new PageLoader(webView, aty, new IndexCallback() {
			@Override
			public void onIndexChanged(int arg0) {
			}
		}, 1);
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 图片加载完成
				if (msg.what == 1) {
					contentLines = contentLoader.getImageLocalUrls();
					jsBridge.setImageUrls(contentLines);
				}
			}
		};
		contentLoader.setHandler(handler);
	}

	@Override
	public void showProcess(boolean isLoad) {
	}

	@Override
	public void showErrorInfo(int arg0, String arg1, String arg2) {
		showContent(false);
		networkInfo.setText(arg1);
		networkInfo.setVisibility(View.VISIBLE);
		progressView.setImageResource(R.mipmap.pic_nonetwork);
	}

	@Override
	public void onSuccess(Object obj) {
		if(obj instanceof MoliWoHealthPackageDetailBean){
			showContent(true);
			String url = "无信息";
			String phoneNumber = "无信息";
			packageDetail = (MoliWoHealthPackageDetailBean)obj;
			// A missing or empty URL or phone number falls back to "无信息", which is then built into
			// the URL and shown on the button.
			if(packageDetail != null && packageDetail.getOrder() != null)
			{
				if(packageDetail.getOrder().getProduct_content() != null && packageDetail.getOrder().getProduct_content().length() > 0)
					url = packageDetail.getOrder().getProduct_content();
				if(packageDetail.getOrder().getCall() != null && packageDetail.getOrder().getCall().length() > 0)
					phoneNumber = packageDetail.getOrder().getCall();
			}
			// The listener is null, so progress is not reported; the content was already shown by
			// showContent above.
			contentLoader = new PageLoader(webView, aty, null, 1);
			contentLoader.setHandler(handler);
			contentLoader.setUrl(UserUtils.buildUrl(url));
			contentLoader.execute();
			buyButton.setText(phoneNumber);
		}else if(obj instanceof HttpRequestFlagMessage){
			// The number to dial is read back from the button text set when the page loaded.
			confirmDialog.dismiss();
			MoliUtils.dialPhone(aty, buyButton.getText().toString().trim());
		}
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// Releases the WebView together with the activity.
			webView.destroy();
		}
	}

	@Override
	public void onIndexChanged(int arg0) {
		// Progress below 100 is ignored; the page is revealed once loading reports 100 or more.
		if (arg0 >= 100) {
			showContent(true);
		}
	}
}
