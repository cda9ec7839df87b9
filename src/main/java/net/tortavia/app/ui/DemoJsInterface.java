package net.tortavia.app.ui;

/**
 * 网页中的 demo 对象 (addJavascriptInterface)
 */
class DemoJsInterface {

	private final WebBrowser owner;

	DemoJsInterface(WebBrowser activity) {
		this.owner = activity;
	}
}
