/*
 * Extends HttpRequestMessage with a ranking list of RankingBean entries, each holding name,
 * avatar, mobile and step as strings. The list keeps whatever order it was given, since nothing
 * here sorts it.
 */
package com.zc.molihealth.ui.bean;

import java.util.List;
import java.io.Serializable;

public class StepRankingBean extends HttpRequestMessage {

	private List<RankingBean> ranking;

	public List<RankingBean> getRanking() {
		return ranking;
	}

	public void setRanking(List<RankingBean> ranking) {
		this.ranking = ranking;
	}

	public static class RankingBean implements Serializable {

		private String mem_name;
		private String mem_headpic;
		private String mem_mobile;
		/**
		 * step is text, so comparing it as a String puts "9" after "10"; parse it before any
		 * numeric ordering.
		 */
		private String step;

		public String getMem_name() {
			return mem_name;
		}

		public void setMem_name(String mem_name) {
			this.mem_name = mem_name;
		}

		public String getMem_headpic() {
			return mem_headpic;
		}

		public void setMem_headpic(String mem_headpic) {
			this.mem_headpic = mem_headpic;
		}

		public String getMem_mobile() {
			return mem_mobile;
		}

		public void setMem_mobile(String mem_mobile) {
			this.mem_mobile = mem_mobile;
		}

		public String getStep() {
			return step;
		}

		public void setStep(String step) {
			this.step = step;
		}
	}
}
