/*
 * Holds seven unread counts, each with a setter and no getter, so nothing in this class reads them
 * back. Instances sit in Entity.notice, and being Serializable lets them be serialized with the
 * entity that holds them. Unset counts stay 0.
 */
package net.velsaro.app.bean;

import java.io.Serializable;

/**
 * 通知信息: 各类未读计数
 */
public class Notice implements Serializable {

	private int atmeCount;
	private int msgCount;
	private int reviewCount;
	private int newFansCount;
	private int wodefenxiang;
	private int chengzhangdangan;
	private int jiankangdangan;

	public void setAtmeCount(int atmeCount) {
		this.atmeCount = atmeCount;
	}

	public void setMsgCount(int msgCount) {
		this.msgCount = msgCount;
	}

	public void setReviewCount(int reviewCount) {
		this.reviewCount = reviewCount;
	}

	public void setNewFansCount(int newFansCount) {
		this.newFansCount = newFansCount;
	}

	public void setwodefenxiang(int wodefenxiang) {
		this.wodefenxiang = wodefenxiang;
	}

	public void setchengzhangdangan(int chengzhangdangan) {
		this.chengzhangdangan = chengzhangdangan;
	}

	public void setjiankangdangan(int jiankangdangan) {
		this.jiankangdangan = jiankangdangan;
	}
}
