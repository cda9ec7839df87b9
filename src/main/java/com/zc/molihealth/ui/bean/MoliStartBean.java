/*
 * Carries one banner and one member record on top of HttpRequestMessage; either may be null when
 * it was never set, so readers need to check before use. Both nested types are Serializable and
 * hold only strings.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

/**
 * 启动应答：广告与会员
 */
public class MoliStartBean extends HttpRequestMessage {

	private BannerBean banner;
	private MemberBean member;

	public BannerBean getBanner() {
		return banner;
	}

	public void setBanner(BannerBean banner) {
		this.banner = banner;
	}

	public MemberBean getMember() {
		return member;
	}

	public void setMember(MemberBean member) {
		this.member = member;
	}

	public static class BannerBean implements Serializable {

		private String banner_src;
		/**
		 * banner_src and banner_url are separate strings; nothing here requires both to be
		 * present.
		 */
		private String banner_url;

		public String getBanner_src() {
			return banner_src;
		}

		public void setBanner_src(String banner_src) {
			this.banner_src = banner_src;
		}

		public String getBanner_url() {
			return banner_url;
		}

		public void setBanner_url(String banner_url) {
			this.banner_url = banner_url;
		}
	}

	public static class MemberBean implements Serializable {

		/**
		 * userid is a String here, unlike the int user ids in other classes of this package.
		 */
		private String userid;
		private String mem_name;
		private String mem_headpic;
		/**
		 * Free text, not checked against any set of values.
		 */
		private String source;

		public String getUserid() {
			return userid;
		}

		public void setUserid(String userid) {
			this.userid = userid;
		}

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

		public String getSource() {
			return source;
		}

		public void setSource(String source) {
			this.source = source;
		}
	}
}
