/*
 * Mirrors WebView load progress into WebBrowser. The value is stored and shown on the bar, and
 * until it reaches 100 the bar stays visible and the back, forward, refresh and home buttons are
 * disabled.
 */
package net.tortavia.app.ui;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 网页加载进度: 加载中显示进度条, 加载完启用导航按钮
 */
class BrowserChromeClient extends WebChromeClient {

	private final WebBrowser owner;

	BrowserChromeClient(WebBrowser activity) {
		this.owner = activity;
	}

	@Override
	public void onProgressChanged(WebView view, int newProgress) {
		owner.progress = newProgress;
		owner.progressBar.setProgress(newProgress);
		boolean done = newProgress == 100;
		owner.progressBar.setVisibility(done ? View.GONE : View.VISIBLE);
		// At 100, back and forward still depend on the page history; on the first page loaded,
		// back stays disabled.
		owner.backButton.setEnabled(done && view.canGoBack());
		owner.forwardButton.setEnabled(done && view.canGoForward());
		owner.refreshButton.setEnabled(done);
		owner.homeButton.setEnabled(done);
	}
}
