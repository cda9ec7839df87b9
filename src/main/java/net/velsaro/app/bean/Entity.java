/*
 * Base for the bean types: an int id, a Notice of counts and a cacheKey string, all 0 or null
 * until set. Because it is Serializable, these are serialized for every subclass.
 */
package net.velsaro.app.bean;

import java.io.Serializable;

/**
 * 实体基类: 编号、通知计数和缓存键
 */
public class Entity implements Serializable {

	protected int id;
	protected Notice notice;
	protected String cacheKey;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Notice getNotice() {
		return notice;
	}

	public void setNotice(Notice notice) {
		this.notice = notice;
	}

	public String getCacheKey() {
		return cacheKey;
	}

	public void setCacheKey(String cacheKey) {
		this.cacheKey = cacheKey;
	}
}
