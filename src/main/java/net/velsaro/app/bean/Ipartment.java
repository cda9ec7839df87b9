/*
 * Holds the shared data for a two-member family pair: both members' and the family's head
 * pictures, genders, activity comparisons, combined distance, day count, declaration note and
 * partner id. fromJSON reads one flat JSON object and fills each field through the setters.
 */
package net.velsaro.app.bean;

import net.tortavia.app.AppException;

import org.json.JSONException;
import org.json.JSONObject;

public class Ipartment extends Entity {

	private String headPicOne;
	private String headPicTwo;
	private String headPicFs;
	private int genderOne;//0表示女，1表示男
	private int genderTwo;//0表示女，1表示男
	private int todayDisOne;//第一个成员今日对方比自己多出来的活动量
	private int allDisOne;//第一个成员活动量排名超出对方名次（名次，非距离）
	private int todayDisTwo;//第二个成员今日对方比自己多出来的活动量
	private int allDisTwo;//第二个成员活动量排名超出对方名次（名次，非距离）
	private int totalDis;//两人累计的活动量距离
	private int loverId;//当前成员情侣id信息
	
	private int dayNum;//手指牵手的天数
	
	private String note;//家庭宣言
	
	
	
	
	public String getHeadPicOne() {
		return headPicOne;
	}
	public void setHeadPicOne(String headPicOne) {
		this.headPicOne = headPicOne;
	}
	public String getHeadPicTwo() {
		return headPicTwo;
	}
	public void setHeadPicTwo(String headPicTwo) {
		this.headPicTwo = headPicTwo;
	}
	public int getGenderOne() {
		return genderOne;
	}
	public void setGenderOne(int genderOne) {
		this.genderOne = genderOne;
	}
	public int getGenderTwo() {
		return genderTwo;
	}
	public void setGenderTwo(int genderTwo) {
		this.genderTwo = genderTwo;
	}
	public String getNote() {
		return note;
	}
	public void setNote(String note) {
		this.note = note;
	}
	public String getHeadPicFs() {
		return headPicFs;
	}
	public void setHeadPicFs(String headPicFs) {
		this.headPicFs = headPicFs;
	}
	public int getDayNum() {
		return dayNum;
	}
	public void setDayNum(int dayNum) {
		this.dayNum = dayNum;
	}
	public int getAllDisOne() {
		return allDisOne;
	}
	public void setAllDisOne(int allDisOne) {
		this.allDisOne = allDisOne;
	}
	public int getTodayDisOne() {
		return todayDisOne;
	}
	public void setTodayDisOne(int todayDisOne) {
		this.todayDisOne = todayDisOne;
	}
	public int getAllDisTwo() {
		return allDisTwo;
	}
	public void setAllDisTwo(int allDisTwo) {
		this.allDisTwo = allDisTwo;
	}
	public int getTodayDisTwo() {
		return todayDisTwo;
	}
	public void setTodayDisTwo(int todayDisTwo) {
		this.todayDisTwo = todayDisTwo;
	}
	public int getTotalDis() {
		return totalDis;
	}
	public void setTotalDis(int totalDis) {
		this.totalDis = totalDis;
	}
	public int getLoverId() {
		return loverId;
	}
	public void setLoverId(int loverId) {
		this.loverId = loverId;
	}
	/**
	 * Returns null, not an empty object, when the reply's type flag is false, so callers must
	 * null-check. Missing counts default to 0 through optInt. The three head picture keys and
	 * fs_note use getString, so if any one is absent the call throws AppException.
	 */
	public static Ipartment fromJSON(String jsonfanhui) throws AppException {
		Ipartment iparment=null;
		try {
			JSONObject jObject = new JSONObject(jsonfanhui);

			boolean type = jObject.getBoolean("type");
			if (type) {
				iparment=new Ipartment();
				
				iparment.setAllDisOne(jObject.optInt("oneAll",0));
				iparment.setAllDisTwo(jObject.optInt("twoAll",0));
				iparment.setDayNum(jObject.optInt("day_num",0));
				iparment.setGenderOne(jObject.optInt("one_mem_sex",0));
				iparment.setGenderTwo(jObject.optInt("two_mem_sex",0));
				iparment.setHeadPicFs("http://media.example:8866"+jObject.getString("fs_headpic"));
				iparment.setHeadPicOne("http://media.example:8866"+jObject.getString("one_mem_headpic"));
				iparment.setHeadPicTwo("http://media.example:8866"+jObject.getString("two_mem_headpic"));
				// The family id from fs_id is stored through the inherited id setter, not a field
				// of this class.
				iparment.setId(jObject.optInt("fs_id",0));
				iparment.setNote(jObject.getString("fs_note"));
				iparment.setTodayDisOne(jObject.optInt("oneToday",0));
				iparment.setTodayDisTwo(jObject.optInt("twoToday",0));
				iparment.setTotalDis(jObject.optInt("totalDistance",0));
				iparment.setLoverId(jObject.optInt("love_userid", 0));
			}

		} catch (JSONException e) {
			// Wraps the parse failure without printing a trace; any partly filled object is
			// dropped.
			throw AppException.xml(e);
		}
	
		return iparment;
	}
	
	
}
