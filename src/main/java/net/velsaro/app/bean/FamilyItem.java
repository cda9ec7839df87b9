/*
 * Holds one family member's profile, health readings, location and bound devices, and builds a
 * list of them from a server JSON reply. myServicefromJSON walks the reply's member array, copies
 * each entry through the setters, and fills defaults for a missing head picture, province and
 * city. It attaches a Device list when the entry has one. getCityCode later combines the three
 * region numbers into one code. The no-argument constructor blanks the string fields to empty
 * strings, while the name and icon constructor leaves them null.
 */
package net.velsaro.app.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FamilyItem extends Entity  {

	private String name;
	/**
	 * Icon and name are set only by the two-argument constructor or their setters; the JSON parser
	 * never fills them.
	 */
	private Drawable familylisticon;
	private String careRemind;
	/**
	 * Display toggle, false for every new instance; only setShow changes it.
	 */
	private boolean isShow = false;
	
	public Bitmap iconBitmap;// 头像的图片资源
	/**
	 * Stays null unless the parsed member entry contains a device list, so callers must check
	 * before iterating.
	 */
	public List<Device> devices;// 绑定的设备
	
	private int health;//	int 	会员的健康状态比较状态1-正常，2-异常
	private String healthstatus;//	String 	会员的健康状态描述
	private String healthdate;//	String 	会员健康状态记录时间
	private int fsmemid;//	int 	关联的家庭成员ID
	private int memuseid;//	int 	会员id
	private String fsname;//	String 	家庭名称
	private int fsid;//	int 	家庭ID
	private String memheadpic;//	String 	会员头像
	private int bushu;//	int 	会员步数
	private int shuimian;//	int 	会员睡眠分钟数
	private int bpsbp;//	int 	会员血压高压
	private int bpdbp;//	int 	会员血压低压
	private int bppulse;//	int 	会员脉搏
	private double latitude;//定位纬度
	private double longitude;//定位经度
	/**
	 * Region parts combined by getCityCode; the parser replaces a zero province and a zero city
	 * with fixed defaults but keeps a zero area.
	 */
	private int provice;
	private int city;
	private int area;
	private int height;// 测量升高
	private int weight;//测量体重
	private String mobile;
	
	public int getProvice() {
		return provice;
	}
	public void setProvice(int provice) {
		this.provice = provice;
	}
	public int getCity() {
		return city;
	}
	public void setCity(int city) {
		this.city = city;
	}
	public int getArea() {
		return area;
	}
	public void setArea(int area) {
		this.area = area;
	}
	public double getLatitude() {
		return latitude;
	}
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
	public double getLongitude() {
		return longitude;
	}
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
	public int getHealth() {
		return health;
	}
	public void setHealth(int health) {
		this.health = health;
	}
	public String getHealthstatus() {
		return healthstatus;
	}
	public void setHealthstatus(String healthstatus) {
		this.healthstatus = healthstatus;
	}
	public String getHealthdate() {
		return healthdate;
	}
	public void setHealthdate(String healthdate) {
		this.healthdate = healthdate;
	}
	public int getFsmemid() {
		return fsmemid;
	}
	public void setFsmemid(int fsmemid) {
		this.fsmemid = fsmemid;
	}
	public int getMemuseid() {
		return memuseid;
	}
	public void setMemuseid(int memuseid) {
		this.memuseid = memuseid;
	}
	public String getFsname() {
		return fsname;
	}
	public void setFsname(String fsname) {
		this.fsname = fsname;
	}
	public int getFsid() {
		return fsid;
	}
	public void setFsid(int fsid) {
		this.fsid = fsid;
	}
	public String getMemheadpic() {
		return memheadpic;
	}
	public void setMemheadpic(String memheadpic) {
		this.memheadpic = memheadpic;
	}
	public int getBushu() {
		return bushu;
	}
	public void setBushu(int bushu) {
		this.bushu = bushu;
	}
	public int getShuimian() {
		return shuimian;
	}
	public void setShuimian(int shuimian) {
		this.shuimian = shuimian;
	}
	public int getBpsbp() {
		return bpsbp;
	}
	public void setBpsbp(int bpsbp) {
		this.bpsbp = bpsbp;
	}
	public int getBpdbp() {
		return bpdbp;
	}
	public void setBpdbp(int bpdbp) {
		this.bpdbp = bpdbp;
	}
	public int getBppulse() {
		return bppulse;
	}
	public void setBppulse(int bppulse) {
		this.bppulse = bppulse;
	}
	public int getHeight() {
		return height;
	}
	public void setHeight(int height) {
		this.height = height;
	}
	public int getWeight() {
		return weight;
	}
	public void setWeight(int weight) {
		this.weight = weight;
	}
	public Drawable getFamilylisticon() {
		return familylisticon;
	}

	public void setFamilylisticon(Drawable familylisticon) {
		this.familylisticon = familylisticon;
	}

	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public boolean isShow() {
		return isShow;
	}
	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	
	
	/**
	 * Leaves every string field other than name null, unlike the no-argument constructor.
	 */
	public FamilyItem(String name, Drawable familylisticon) {
		this.name = name;
		this.familylisticon = familylisticon;
	}
	
	/**
	 * The parser uses this constructor, so fields it never sets, such as steps, sleep, blood
	 * pressure, height and weight, read as zero or empty strings instead of null.
	 */
	public FamilyItem() {
		health=0;//	int 	会员的健康状态比较状态1-正常，2-异常
		healthstatus="";//	String 	会员的健康状态描述
		healthdate="";//	String 	会员健康状态记录时间
		fsmemid=0;//	int 	关联的家庭成员ID
		memuseid=0;//	int 	会员id
		fsname="";//	String 	家庭名称
		fsid=0;//	int 	家庭ID
		memheadpic="";//	String 	会员头像
		bushu=0;//	int 	会员步数
		shuimian=0;//	int 	会员睡眠分钟数
		bpsbp=0;//	int 	会员血压高压
		bpdbp=0;//	int 	会员血压低压
		bppulse=0;//	int 	会员脉搏
		height=0;
		weight=0;
	}
	/**
	 * Packs the parts as province*10000 + city*100 + area; with the parser's defaults (province
	 * 10101, city 1, area 0) this gives 101010000 + 100 + 0 = 101010100. A city or area of 100 or
	 * more spills into the higher digits.
	 */
	public int getCityCode() {
		return this.getProvice()*10000+this.getCity()*100+this.getArea();
		
	}
	/**
	 * Returns an empty list when the reply's type flag is false. A missing required key aborts the
	 * whole parse with AppException and discards members already read. The required keys are type,
	 * memArray, and each member's health, healthstatus, health_date, fs_mem_id, mem_userid,
	 * fs_name and mem_mobile.
	 */
	public static List<FamilyItem> myServicefromJSON(String jsonfanhui) throws AppException {
		List<FamilyItem> mlist = new ArrayList<FamilyItem>();
		try {
			JSONObject jObject = new JSONObject(jsonfanhui);

			boolean type = jObject.getBoolean("type");
			if (type) {

				JSONArray feedbackjsonArray = jObject.getJSONArray("memArray");

				for (int i = 0; i < feedbackjsonArray.length(); i++) {
					JSONObject feedbackjson = feedbackjsonArray.getJSONObject(i);

					FamilyItem fitem = new FamilyItem();
					fitem.setHealth(feedbackjson.getInt("health"));
					fitem.setHealthstatus(feedbackjson.getString("healthstatus"));
					fitem.setHealthdate(feedbackjson.getString("health_date"));
					fitem.setFsmemid(feedbackjson.getInt("fs_mem_id"));
					fitem.setMemuseid(feedbackjson.getInt("mem_userid"));
					fitem.setFsname(feedbackjson.getString("fs_name"));
					fitem.setMobile(feedbackjson.getString("mem_mobile"));
					String memheadpic=feedbackjson.optString("mem_headpic");
					if (memheadpic!=null&&!memheadpic.equals("")&& memheadpic.length()>=7&&memheadpic.startsWith("http://")) {
						fitem.setMemheadpic(memheadpic);
					}else {
						fitem.setMemheadpic("http://media.example:8866");
					}
					
					
					
					fitem.setCareRemind(feedbackjson.optString("guanai_remind"));
					// Latitude comes from mem_now_y and longitude from mem_now_x; optDouble
					// returns NaN for a missing key, so an absent position reads as NaN, not 0.
					fitem.setLatitude(feedbackjson.optDouble("mem_now_y"));
					fitem.setLongitude(feedbackjson.optDouble("mem_now_x"));
					fitem.setProvice(feedbackjson.optInt("mem_province"));
					// optInt returns 0 for a missing or non-numeric value, which triggers this
					// default of 10101.
					if(fitem.getProvice()==0)
					{
						fitem.setProvice(101*100+1);
					}
					fitem.setCity(feedbackjson.optInt("mem_city"));
					if(fitem.getCity()==0)
					{
						fitem.setCity(1);
					}
					// Area gets no default, so a missing value stays 0 in getCityCode.
					fitem.setArea(feedbackjson.optInt("mem_area"));

					// The lookup key is deveiceList exactly; when it is absent, devices stays null
					// for this new item.
					if (feedbackjson.has("deveiceList")){
						JSONArray devices=feedbackjson.getJSONArray("deveiceList");
						List<Device> deviceList=new ArrayList<Device>();
						for (int j = 0; j < devices.length(); j++) {
							JSONObject deviceJson = devices.getJSONObject(j);
							Device devicebean=new Device();
							// Device id, user id, add time and name default to 0 or empty. sb_pic
							// is read with getString, so one device without it fails the whole
							// reply.
							devicebean.setId(deviceJson.optInt("id", 0));
							devicebean.setDeviceID(deviceJson.optInt("deve_id", 0));
							devicebean.setUserID(deviceJson.optInt("userid", 0));
							devicebean.setAddTime(deviceJson.optString("sb_addtime", ""));
							devicebean.setName(deviceJson.optString("sb_name", ""));
							devicebean.setPicUrl(deviceJson.getString("sb_pic"));
							devicebean.setMemName(deviceJson.optString("mem_name"));
							deviceList.add(devicebean);
						}
						fitem.devices=deviceList;
					}
					
					mlist.add(fitem);
				}
			}
		} catch (JSONException e) {
			// The trace is printed before wrapping, so a parse failure is both logged and
			// propagated as AppException.
			e.printStackTrace();
			throw AppException.xml(e);
		}
	
		
			return mlist;
	}
	public String getCareRemind() {
		return careRemind;
	}
	public void setCareRemind(String careRemind) {
		this.careRemind = careRemind;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	
}
