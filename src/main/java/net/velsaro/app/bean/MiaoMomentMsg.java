/*
 * Serializable bean for one activity notification: an id, a read flag, a type, a count, a datetime
 * string, text and the ids art_id, comm_id and fs_id. getTitle turns the numeric type into a fixed
 * title from strType, which is a non-static field, so each instance carries and serializes its own
 * copy of the table.
 */
package net.velsaro.app.bean;

import java.io.Serializable;

public class MiaoMomentMsg implements Serializable {

	// 按 ms_type 取的消息标题
	String[] strType = { "您发表的帖子被评论了", "您发表的帖子被点赞", "您发表的评论被回复了",
			"邀请您加入圈子", "", "您的好友创建了新圈子","您所在的圈子被解散了" };
	int id;
	boolean isRead;
	int ms_type;
	int ms_num;
	String datetime;
	int art_id;
	int comm_id;
	String content;
	int fs_id;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public boolean isRead() {
		return isRead;
	}

	public void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	public int getMsgType() {
		return ms_type;
	}

	public String getDatetime() {
		return datetime;
	}

	public void setDatetime(String datetime) {
		this.datetime = datetime;
	}

	public void setMsgType(int ms_type) {
		this.ms_type = ms_type;
	}

	public int getMsgNum() {
		return ms_num;
	}

	public void setMsgNum(int ms_num) {
		this.ms_num = ms_num;
	}

	public int getFsId() {
		return fs_id;
	}

	public void setFsId(int fs_id) {
		this.fs_id = fs_id;
	}

	public int getArtId() {
		return art_id;
	}

	public void setArtId(int art_id) {
		this.art_id = art_id;
	}

	public int getComnId() {
		return comm_id;
	}

	public void setComnId(int comm_id) {
		this.comm_id = comm_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getTitle() {
		// Only indexes 0 to 6, the bounds of strType, are looked up; any other ms_type, negatives
		// included, returns an empty title instead of throwing ArrayIndexOutOfBoundsException.
		return ms_type >= 0 && ms_type <= 6 ? strType[ms_type] : "";
	}
}
