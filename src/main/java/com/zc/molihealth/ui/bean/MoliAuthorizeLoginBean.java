/*
 * Adds one member record, reusing the MoliPersonLoginBean.MemberBean type, to what
 * HttpRequestMessage carries.
 */
package com.zc.molihealth.ui.bean;

/**
 * 第三方登录的应答
 */
public class MoliAuthorizeLoginBean extends HttpRequestMessage {

	private MoliPersonLoginBean.MemberBean member;

	public MoliPersonLoginBean.MemberBean getMember() {
		return member;
	}

	public void setMember(MoliPersonLoginBean.MemberBean member) {
		this.member = member;
	}
}
