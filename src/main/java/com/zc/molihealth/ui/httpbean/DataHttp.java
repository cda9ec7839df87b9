/*
 * Gathers many unrelated values in one object, each read and written through a direct getter and
 * setter. These cover blood pressure, glucose and heat readings, sleep times, device name, type
 * and id, steps, sport type, mood and weight, text with attached image files, prize and task ids,
 * and follow relations. Nothing is required: an unset field keeps its default of 0 or null, and
 * set keeps a seven-element zero array. Date and time values are Strings, so callers do any
 * formatting or parsing. It extends BaseUser and overrides that type's nowdate accessors with its
 * own field.
 */
package com.zc.molihealth.ui.httpbean;

import com.zc.molihealth.ui.bean.BaseUser;

import java.io.File;
import java.util.ArrayList;

public class DataHttp extends BaseUser {
	private int id;
	private String heat;//热量
	private String shebei_id;
	/**
	 * The three blood pressure values are Strings, so any numeric check or conversion falls to
	 * whoever sets or reads them.
	 */
	private String bp_sbp;
	private String bp_dbp;
	private String bp_pulse;
	private String bgvalue;
	/**
	 * The measurement and sleep times are strings here, but s_sleeptime and e_sleeptime are longs
	 * in DataCalroviaHttp, so values need converting between the two.
	 */
	private String measuretime;
	private String s_sleeptime;
	private String e_sleeptime;
	//200混动+血压 201睡眠 202血糖
	private int [] set=new int[7];
	//200静态250动态手环300动态运动
	private int type;
	private String nowdate;
	/**
	 * step is an int here, while DataCalroviaHttp holds step as a String, so values passed between
	 * the two need converting.
	 */
	private int step;
	//步数
	//夜间 10  0~7.00
	//夜间 0  23.59
	//正常 1 0.00~7.00
	//正常  8.00~23:59
	private int timetype;
	//设备名称
	private String sb_name;
	//设备类型 手环=01     血糖仪=04    血压仪=03 运动仪=05  睡眠仪=06
	private String sb_type;
	//注册设备响铃
	private String deve_id;
	private int filenum;
	private String time;
	private int gold_flag;
	private int sport_type;
	private int mood;
	/**
	 * This is a boxed Double, so unlike the int fields it stays null until set. Unboxing the
	 * getter's result into a double while it is null throws NullPointerException.
	 */
	private Double weight;
	private String context;
	private String cxtime;
	/**
	 * The image list and the single upload file are separate references, so setting one leaves the
	 * other unchanged. setImageSet stores the caller's list itself, so later changes to that list
	 * show through getImageSet.
	 */
	private ArrayList<File> imageSet;
	private File imageUpload;

	private int prize_id;
	private int task_id;
	private int is_fans;//是否被关注(0:未关注 1：已关注)
	private int focus_userid;//朋友列表关注的id
	private int fans_id;//粉丝列表用户id

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getPrize_id() {
		return prize_id;
	}

	public void setPrize_id(int prize_id) {
		this.prize_id = prize_id;
	}

	public int getTask_id() {
		return task_id;
	}

	public void setTask_id(int task_id) {
		this.task_id = task_id;
	}

	public int getFocus_userid() {
		return focus_userid;
	}

	public void setFocus_userid(int focus_userid) {
		this.focus_userid = focus_userid;
	}

	public int getFans_id() {
		return fans_id;
	}

	public void setFans_id(int fans_id) {
		this.fans_id = fans_id;
	}

	public String getSb_name() {
		return sb_name;
	}

	public void setSb_name(String sb_name) {
		this.sb_name = sb_name;
	}

	public int getIs_fans() {
		return is_fans;
	}

	public void setIs_fans(int is_fans) {
		this.is_fans = is_fans;
	}

	public int getFilenum() {
		return filenum;
	}

	public void setFilenum(int filenum) {
		this.filenum = filenum;
	}
	public File getImageUpload() {
		return imageUpload;
	}

	public void setImageUpload(File imageUpload) {
		this.imageUpload = imageUpload;
	}

	public ArrayList<File> getImageSet() {
		return imageSet;
	}

	public void setImageSet(ArrayList<File> imageSet) {
		this.imageSet = imageSet;
	}

	public String getContext() {
		return context;
	}

	public void setContext(String context) {
		this.context = context;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public int getGold_flag() {
		return gold_flag;
	}

	public void setGold_flag(int gold_flag) {
		this.gold_flag = gold_flag;
	}

	public String getShebei_id() {
		return shebei_id;
	}

	public void setShebei_id(String shebei_id) {
		this.shebei_id = shebei_id;
	}

	/**
	 * flag, starttime and endtime are declared apart from the other fields but behave the same
	 * way: flag defaults to 0 and the two times to null.
	 */
	private int flag;//标记对应的平台



	private String starttime;
	private String endtime;

	public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getEndtime() {
		return endtime;
	}

	public void setEndtime(String endtime) {
		this.endtime = endtime;
	}

	public int getMood() {
		return mood;
	}

	public void setMood(int mood) {
		this.mood = mood;
	}

	public int[] getSet() {
		return set;
	}

	public void setSet(int[] set) {
		this.set = set;
	}

	public int getStep() {
		return step;
	}

	public void setStep(int step) {
		this.step = step;
	}

	public int getSport_type() {
		return sport_type;
	}

	public void setSport_type(int sport_type) {
		this.sport_type = sport_type;
	}

	public int getTimetype() {
		return timetype;
	}

	public void setTimetype(int timetype) {
		this.timetype = timetype;
	}

	public String getBp_sbp() {
		return bp_sbp;
	}

	public void setBp_sbp(String bp_sbp) {
		this.bp_sbp = bp_sbp;
	}

	public String getBp_dbp() {
		return bp_dbp;
	}

	public void setBp_dbp(String bp_dbp) {
		this.bp_dbp = bp_dbp;
	}

	public String getBp_pulse() {
		return bp_pulse;
	}

	public void setBp_pulse(String bp_pulse) {
		this.bp_pulse = bp_pulse;
	}

	//设置分享
	private String share_flag;

	public String getShare_flag() {
		return share_flag;
	}

	public void setShare_flag(String share_flag) {
		this.share_flag = share_flag;
	}

	public String getMeasuretime() {
		return measuretime;
	}

	public void setMeasuretime(String measuretime) {
		this.measuretime = measuretime;
	}

	public String getBgvalue() {
		return bgvalue;
	}

	public void setBgvalue(String bgvalue) {
		this.bgvalue = bgvalue;
	}

	public String getHeat() {
		return heat;
	}

	public void setHeat(String heat) {
		this.heat = heat;
	}

	public String getS_sleeptime() {
		return s_sleeptime;
	}

	public void setS_sleeptime(String s_sleeptime) {
		this.s_sleeptime = s_sleeptime;
	}

	public String getE_sleeptime() {
		return e_sleeptime;
	}

	public void setE_sleeptime(String e_sleeptime) {
		this.e_sleeptime = e_sleeptime;
	}

	/**
	 * These override BaseUser's nowdate accessors, so calls made through a BaseUser reference also
	 * use this class's own nowdate field.
	 */
	@Override
	public String getNowdate() {
		return nowdate;
	}

	@Override
	public void setNowdate(String nowdate) {
		this.nowdate = nowdate;
	}

	public String getSb_type() {
		return sb_type;
	}

	public void setSb_type(String sb_type) {
		this.sb_type = sb_type;
	}

	public Double getWeight() {
		return weight;
	}

	public void setWeight(Double weight) {
		this.weight = weight;
	}

	public String getCxtime() {
		return cxtime;
	}

	public void setCxtime(String cxtime) {
		this.cxtime = cxtime;
	}

	public String getDeve_id() {
		return deve_id;
	}

	public void setDeve_id(String deve_id) {
		this.deve_id = deve_id;
	}
}
