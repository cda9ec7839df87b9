/*
 * Shows one private-custom service record that arrives as a serialized PrivateCustom in the
 * intent. The header views (image, shop name, pay time, js) are filled at once from that object,
 * while the HTML body is fetched in the background. onCreate starts a DetailLoadThread, which
 * calls loadDetail. On success loadDetail stores the body with setGys and posts message 1, and
 * DetailHandler then renders it into the WebView through loadContent on the main thread; a failure
 * or exception posts -1, which shows as a toast. The share button offers a single dialog item that
 * sends the shop name as a text message through IWXAPI.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.zc.molihealth.R;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.velsaro.app.bean.PrivateCustom;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

public class PrivatecustomDetail extends Activity {

	private AppContext appContext;
	private WebView contentView;
	private TextView titleView;
	PrivateCustom privateCustom;
	private IWXAPI wxApi;

	private ImageView appFileView;

	private TextView shopNameView;

	private TextView timeView;

	private TextView jsView;
	ImageLoader imageLoader;
	Html.ImageGetter imageGetter = new DetailImageGetter(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		// 通过WXAPIFactory工厂，获取IWXAPI的实例
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
		setContentView(R.layout.custom_service_detail);
		// The record must be present under the extra key privateCustom; it is used below without a
		// null check, and loadDetail later writes the fetched body into this same object.
		privateCustom = (PrivateCustom) getIntent().getSerializableExtra(
				"privateCustom");
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.pic1));

		// The load thread starts before the views are looked up. This still works because
		// DetailHandler runs on the main thread, so message 1 can only be handled after onCreate
		// has returned and contentView is set.
		initHandler();
		contentView = (WebView) findViewById(R.id.tv_pcservice_content);
		// The body is server HTML rendered through loadDataWithBaseURL, with script execution off
		// and zoom controls on.
		contentView.getSettings().setJavaScriptEnabled(false);
		contentView.getSettings().setSupportZoom(true);
		contentView.getSettings().setBuiltInZoomControls(true);
		contentView.getSettings().setDefaultFontSize(15);
		titleView = (TextView) findViewById(R.id.tv_title);
		appFileView = (ImageView) findViewById(R.id.iv_pcservice_appfile);
		shopNameView = (TextView) findViewById(R.id.tv_pcservice_shop_name);
		timeView = (TextView) findViewById(R.id.tv_pcservice_time);
		jsView = (TextView) findViewById(R.id.tv_pcservice_js);

		imageLoader.displayImage(privateCustom.getAppfile(), appFileView);
		// The title bar and the shop-name field both show the shop name.
		titleView.setText(privateCustom.getShopname());
		shopNameView.setText(privateCustom.getShopname());
		timeView.setText(privateCustom.getPaytime());
		jsView.setText(privateCustom.getJs());
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title:
			finish();
			break;

		case R.id.ib_share:
			// The dialog has exactly one item, so ShareClickListener does not look at which item
			// was chosen.
			final String[] items = new String[] {
					getString(R.string.share_to_weichat), };
			new AlertDialog.Builder(this).setItems(
					items, new ShareClickListener(
							PrivatecustomDetail.this)).show();
			break;
		}
	}

	public void loadContent() {
		// Renders the HTML that loadDetail stored with setGys; it is called only from
		// DetailHandler when message 1 arrives.
		contentView.loadDataWithBaseURL(null, privateCustom.getGys(),
				"text/html", "utf-8", null);
	}

	private void initHandler() {
		handler = new DetailHandler(this);
		startLoadThread(handler);
	}

	private Handler handler;

	private void startLoadThread(Handler handler) {
		new DetailLoadThread(this, handler).start();
	}

	/**
	 * Returns true on failure and false on success. Success posts message 1 itself, so the caller
	 * only needs to report failures.
	 */
	protected boolean loadDetail() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "loveLTipsDetail");
		params.put("id", privateCustom.getId());
		params.put("userid", appContext.getUserId());
		// The cache key is a hash of the endpoint URL, the action name and the user id; the record
		// id is sent as a request parameter but is not part of the key.
		String session = ToastUtils.hashKey("http://health.example:8866/act/json_201411/jigou.jsp"
				+ "loveLTipsDetail" + appContext.getUserId());
		JSONObject json;
		boolean err = false;
		// The boolean passed to fetchJson is false when appContext already holds an entry for the
		// key and true when it does not.
		if (appContext.hasCache(session)) {
			json = appContext.fetchJson(session, "http://health.example:8866/act/json_201411/jigou.jsp", false, params);
		} else {
			json = appContext.fetchJson(session, "http://health.example:8866/act/json_201411/jigou.jsp", true, params);
		}
		if (json != null) {
			// Only the first element of sterArr is read, and its content string becomes the body.
			// A missing key or an empty array throws a JSONException here, which DetailLoadThread
			// treats as a failure.
			JSONObject sterArr = json.getJSONArray("sterArr").getJSONObject(0);
			privateCustom.setGys(sterArr.getString("content"));
			handler.sendEmptyMessage(1);
		} else {
			err = true;
		}
		return err;
	}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
			switch (resultCode) {
			case Activity.RESULT_OK:
				Bundle bundle = intent.getExtras();
				String article2 = bundle.getString("PrivatecustomDetail");
				break;
			default:
				break;
			}
		}

	/** 详情加载完成 (what 为 1) 时显示内容, 失败时提示 */
	static class DetailHandler extends Handler {
		final PrivatecustomDetail activity;

		DetailHandler(PrivatecustomDetail activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Any value of what other than 1 is treated as failure; DetailLoadThread sends -1.
			if (msg.what == 1) {
				activity.loadContent();
			} else {
				ToastUtils.showToast(activity, R.string.failed_load);
			}
		}
	}

	/** 在后台加载详情 (loveLTipsDetail) */
	static class DetailLoadThread extends Thread {
		final PrivatecustomDetail activity;
		final Handler handler;

		DetailLoadThread(PrivatecustomDetail activity, Handler handler) {
			this.activity = activity;
			this.handler = handler;
		}

		@Override
		public void run() {
			boolean failed;
			try {
				// loadDetail posts its own success message, so this thread only reports failure,
				// either as a true result or as any exception thrown.
				failed = activity.loadDetail();
			} catch (Exception e) {
				Log.e("PrivatecustomDetail", "loadDetail failed", e);
				failed = true;
			}
			if (failed) {
				handler.sendEmptyMessage(-1);
			}
		}
	}

	/** 内容中的图片以默认图显示 */
	static class DetailImageGetter implements Html.ImageGetter {
		final PrivatecustomDetail activity;

		DetailImageGetter(PrivatecustomDetail activity) {
			this.activity = activity;
		}

		@Override
		public Drawable getDrawable(String source) {
			// Every source gets the same pic1 drawable, bounded to its own intrinsic size so Html
			// can lay it out.
			Drawable drawable = activity.getResources().getDrawable(R.drawable.pic1);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
			return drawable;
		}
	}

	/** 分享到微信朋友圈 (未安装微信时提示) */
	static class ShareClickListener implements DialogInterface.OnClickListener {
		final PrivatecustomDetail activity;

		ShareClickListener(PrivatecustomDetail activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// This check comes first, so nothing is built or sent when the app is not installed or
			// not available.
			if (!activity.wxApi.isWXAppInstalled()) {
				ToastUtils.showToast(activity, "未安装微信或者微信不可用");
				return;
			}
			WXTextObject text = new WXTextObject();
			text.text = activity.privateCustom.getShopname();
			WXMediaMessage message = new WXMediaMessage();
			message.mediaObject = text;
			message.description = text.text;
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			// The transaction string is the current time in milliseconds, which gives each send
			// its own time-based identifier.
			req.transaction = String.valueOf(System.currentTimeMillis());
			req.message = message;
			// WXSceneTimeline posts to the timeline scene instead of a single chat.
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
			activity.wxApi.sendReq(req);
		}
	}
}
