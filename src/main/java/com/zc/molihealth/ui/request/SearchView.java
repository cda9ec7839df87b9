package com.zc.molihealth.ui.request;

/**
 * View for search: the chosen key, and errors with their code.
 */
public interface SearchView {
	/**
	 * 搜索关键字
	 */
	void showSearchKey(String key);
	
	/**
	 * 展示异常
	 * 
	 */
	void showError(int code, String e);
}
