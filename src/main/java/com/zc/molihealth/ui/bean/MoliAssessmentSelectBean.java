/*
 * Carries a list of entries, each with a title, an effect text and a url, on top of what
 * HttpRequestMessage holds; the list is null until setDatalist is called.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class MoliAssessmentSelectBean extends HttpRequestMessage {

	private List<DatalistBean> datalist;

	public List<DatalistBean> getDatalist() {
		return datalist;
	}

	public void setDatalist(List<DatalistBean> datalist) {
		this.datalist = datalist;
	}

	/**
	 * Static nested, so it can be created without an outer instance.
	 */
	public static class DatalistBean implements Serializable {

		private String title;
		private String effect;
		private String url;

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getEffect() {
			return effect;
		}

		public void setEffect(String effect) {
			this.effect = effect;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}
	}
}
