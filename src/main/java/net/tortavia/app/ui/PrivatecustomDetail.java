package net.tortavia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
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
		privateCustom = (PrivateCustom) getIntent().getSerializableExtra(
				"privateCustom");
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(
				this.getResources(), R.drawable.pic1));

		initHandler();
		contentView = (WebView) findViewById(R.id.tv_pcservice_content);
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
			final String[] items = new String[] {
					getString(R.string.share_to_weichat), };
			new AlertDialog.Builder(this).setItems(
					items, new ShareClickListener(
							PrivatecustomDetail.this)).show();
			break;
		}
	}

	public void loadContent() {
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

	protected boolean loadDetail() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "loveLTipsDetail");
		params.put("id", privateCustom.getId());
		params.put("userid", appContext.getUserId());
		String session = ToastUtils.hashKey("http://health.example:8866/act/json_201411/jigou.jsp"
				+ "loveLTipsDetail" + appContext.getUserId());
		JSONObject json;
		boolean err = false;
		if (appContext.hasCache(session)) {
			json = appContext.fetchJson(session, "http://health.example:8866/act/json_201411/jigou.jsp", false, params);
		} else {
			json = appContext.fetchJson(session, "http://health.example:8866/act/json_201411/jigou.jsp", true, params);
		}
		if (json != null) {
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

}
