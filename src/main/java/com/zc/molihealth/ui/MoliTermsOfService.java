/*
 * Shows a web page under a title. initData reads the URL and title from intent extras, onStart
 * puts the title in the title bar and hides the menu items, and initWidget loads the URL.
 */
package com.zc.molihealth.ui;

import android.view.View;
import android.webkit.WebView;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;

// 用户服务条款
public class MoliTermsOfService extends TitleBarActivity {

	@BindView(id = R.id.himoliwebview)
	private WebView webView;

	private String httpUrl,titleName;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_terms_of_service);
	}

	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		menuImage.setVisibility(View.GONE);
		titleText.setText(titleName);
		titleText.setVisibility(View.VISIBLE);
		menuText.setVisibility(View.GONE);
	}

	@Override
	public void initData() {
		super.initData();
		httpUrl = getIntent().getStringExtra("http_url");
		titleName = getIntent().getStringExtra("titlename");
		// A missing or empty title extra falls back to the default title.
		if(titleName == null || titleName.length() <= 0) {
			titleName = "服务条款";
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		webView.loadUrl(httpUrl);
	}
}
