/*
 * Holds one notification to push: type, title, content, time, source app and unread count. It also
 * carries an id drawn from a static counter at construction, which the encoders write into packets
 * as the message identifier.
 */
package com.calrovia.ble.message.ancs;

import com.calrovia.ble.bean.constant.MessageType;

public class AncsObject {
	/**
	 * Shared by every instance. The first object gets id 1 and each later one the next value;
	 * nothing in this class resets it.
	 */
	private static int idCounter = 0;
	private int id = ++idCounter;
	private AncsNotifyType type;
	private String title;
	private String content;
	private long time;
	private MessageType appId;
	private int unreadCount;

	public AncsObject(
			AncsNotifyType type,
			String title,
			String content,
			long time,
			MessageType appId,
			int unreadCount) {

		this.type = type;
		this.title = title;
		this.content = content;
		this.time = time;
		this.appId = appId;
		this.unreadCount = unreadCount;
	}
	
	public int getId(){
		return id;
	}

	public void setTitle(String title) {
		this.title = title;

	}
	
	public AncsNotifyType getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public MessageType getAppId() {
		return appId;
	}

	public int getUnreadCount() {
		return unreadCount;
	}

	@Override
	public String toString() {
		return "AncsObject [id=" + id + ", type=" + type + ", title="
				+ title + ", content=" + content + ", time=" + time + ", appId="
				+ appId + ", unreadCount=" + unreadCount + "]";
	}

}
