/*
 * Serializable holder for one comment with its author's id, name and avatar, the text, the
 * replay_name value and a time; it has no logic.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

/**
 * 动态的评论
 */
public class CircleCommentBean implements Serializable {

	private int id;
	/**
	 * An int, so it reads 0 when never set.
	 */
	private int mem_userid;
	private String mem_name;
	private String mem_headpic;
	private String content;
	private String replay_name;
	/**
	 * Kept as a String and never parsed here.
	 */
	private String time;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getMem_userid() {
		return mem_userid;
	}

	public void setMem_userid(int mem_userid) {
		this.mem_userid = mem_userid;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getReplay_name() {
		return replay_name;
	}

	public void setReplay_name(String replay_name) {
		this.replay_name = replay_name;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
