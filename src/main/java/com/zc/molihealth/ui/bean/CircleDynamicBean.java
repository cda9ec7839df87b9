/*
 * A serializable post item: author fields, text, image paths, comment and like counts, an embedded
 * DatalistBean and the list of users who liked it. The TYPE_ constants are int codes for kinds of
 * post, and nothing in this class compares them with type_data. hasFavort and getCurUserFavortId
 * work as a pair: the lookup scans love_array only after hasFavort has confirmed the list is
 * non-null and non-empty. The lookup gives back the matching id text, or "" when there is none.
 */
package com.zc.molihealth.ui.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public class CircleDynamicBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
	private int isfocus; //0 未关注 1 关注
	private int userid; //关注用户id

	/**
	 * Codes run 1 to 4, then 6; no constant here takes the value 5.
	 */
	public static final int TYPE_URL=1;
	public static final int TYPE_IMG=2;
	public static final int TYPE_DATA=3;
	public static final int TYPE_VIDEO=4;

	public static final int TYPE_SEARCH=6;


	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public int getIsfocus() {
		return isfocus;
	}

	public void setIsfocus(int isfocus) {
		this.isfocus = isfocus;
	}

	public int getUserid() {
		return userid;
	}

	public void setUserid(int userid) {
		this.userid = userid;
	}

	public int getIsblack() {
		return isblack;
	}

	public void setIsblack(int isblack) {
		this.isblack = isblack;
	}

	private int isblack; //0 不在黑名单 1 在黑名单

	private int is_gov;// 1 政府   0 个人


	private String upload_time; //上报时间  string

	public String getUpload_time() {
		return upload_time;
	}

	public void setUpload_time(String upload_time) {
		this.upload_time = upload_time;
	}

	public int getIs_gov() {
		return is_gov;
	}

	public void setIs_gov(int is_gov) {
		this.is_gov = is_gov;
	}

	public String getMsg_content() {
		return msg_content;
	}

	public void setMsg_content(String msg_content) {
		this.msg_content = msg_content;
	}

	private String  msg_content ; //  上报内容（娱乐也用这个做备注）


	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	private String  content ; //  文本内容

	public String getMem_userid() {
		return mem_userid;
	}

	public void setMem_userid(String mem_userid) {
		this.mem_userid = mem_userid;
	}

	private  String  mem_userid; // 用户id

	public String getMem_headpic() {
		return mem_headpic;
	}

	public void setMem_headpic(String mem_headpic) {
		this.mem_headpic = mem_headpic;
	}

	private String mem_headpic;

	public String getMem_name() {
		return mem_name;
	}

	public void setMem_name(String mem_name) {
		this.mem_name = mem_name;
	}

	private String mem_name; //用户名称



	public int getType_data() {
		return type_data;
	}

	public void setType_data(int type_data) {
		this.type_data = type_data;
	}

	private int type_data;



	private String create_time;

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public int getComment_num() {
		return comment_num;
	}

	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}

	public int getLove_num() {
		return love_num;
	}

	public void setLove_num(int love_num) {
		this.love_num = love_num;
	}

	private	int  comment_num ; // 评论条数

	private	int  love_num ; // 点赞条数

	public List<String> getPic_path() {
		return pic_path;
	}

	public void setPic_path(List<String> pic_path) {
		this.pic_path = pic_path;
	}

	private List<String> pic_path; //图片集合


	public DatalistBean getContentjson() {
		return contentjson;
	}

	public void setContentjson(DatalistBean contentjson) {
		this.contentjson = contentjson;
	}

	private  DatalistBean  contentjson ; // json

	public List<UserBasicInfo> getLove_array() {
		return love_array;
	}

	public void setLove_array(List<UserBasicInfo> love_array) {
		this.love_array = love_array;
	}

	private List<UserBasicInfo> love_array; //点赞用户列表

	/**
	 * Returns true only for a non-null list with at least one entry, so getCurUserFavortId never
	 * iterates a null list.
	 */
	public boolean hasFavort() {
		return love_array != null && love_array.size() > 0 ;
	}

	/**
	 * Returns curUserId itself when some liker's mem_userid, turned to text, equals it, and ""
	 * otherwise. A null or empty curUserId, or an empty like list, returns "" without scanning.
	 * Example: curUserId "42" with likers 7 and 42 gives String.valueOf(7) = "7", which does not
	 * match, then "42", which does, so the method returns "42".
	 */
	public String getCurUserFavortId(String curUserId) {
		String favortId = "";
		if (!TextUtils.isEmpty(curUserId) && hasFavort()) {
			Iterator<UserBasicInfo> iterator = love_array.iterator();
			while (iterator.hasNext()) {
				// String.valueOf turns the id into text so it can be compared with the String
				// argument by equals.
				String memberId=String.valueOf(iterator.next().getMem_userid());
				if (curUserId.equals(memberId)) {
					// The first match ends the loop, so duplicate likers with the same id give the
					// same result.
					favortId = memberId;
					return favortId;
				}
			}
		}
		return favortId;
	}
}
