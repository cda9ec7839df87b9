package net.tortavia.app.ui;

/**
 * 网页中的 demo 对象 (addJavascriptInterface)
 */
class DemoPageJsInterface {

	private final BaseActivity owner;

	DemoPageJsInterface(BaseActivity activity) {
		this.owner = activity;
	}
}
