/*
 * Keeps the signed-in user's profile in one object that is built in two ways. fromLoginJSON builds
 * it from a login response using the server's key names. toJSONString and fromJSONString turn it
 * into flat JSON text, and back, using the field names as keys. String fields start as empty
 * strings and int fields as 0, so an unset value reads as "" or 0 rather than null; only arryList
 * and validate start null. The two paths fill different sets of fields, so which values are set
 * depends on how the object was made.
 */
package net.velsaro.app.bean;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录用户的信息: 以 JSON 文字保存在应用配置中
 */
public class User extends Entity {
	/**
	 * fromLoginJSON only returns a user whose uid is above 0. fromJSONString takes whatever is
	 * stored, or 0 when the key is absent.
	 */
	private int uid;
	private String account = "";
	/**
	 * fromJSONString reads this under the key pwd, but toJSONString never writes it. Text made by
	 * toJSONString therefore reads back with an empty pwd unless setPwd is called afterwards.
	 */
	private String pwd = "";
	private String name = "";
	private String face = "";
	private String mobile = "";
	private String birth = "";
	private int age;
	private int gender;
	private int height;
	private int weight;
	private int provinceCode;
	private int cityCode;
	private int areaCode;
	private String illness = "";
	private String allergy = "";
	private String blood_Type = "";
	private String contact_Person = "";
	private String jinContact_Person = "";
	private String bind_Dervice = "";
	private int target;
	private int buFu;
	private int followers;
	private String location = "";
	private String orderNo = "";
	/**
	 * A wildcard list of EmergencyContact or a subtype such as ContactInfo. It is in neither JSON
	 * form, so only setArryList fills it, and it is null until then.
	 */
	private ArrayList<? extends EmergencyContact> arryList;
	/**
	 * Only fromLoginJSON sets this, so users read back with fromJSONString leave it null.
	 */
	private Result validate;

	public int getUid() {
		return uid;
	}

	public void setUid(int uid) {
		this.uid = uid;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	public int getGender() {
		return gender;
	}

	public void setGender(int gender) {
		this.gender = gender;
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

	public int getProvinceCode() {
		return provinceCode;
	}

	public void setProvinceCode(int provinceCode) {
		this.provinceCode = provinceCode;
	}

	public int getCityCode() {
		return cityCode;
	}

	public void setCityCode(int cityCode) {
		this.cityCode = cityCode;
	}

	public int getAreaCode() {
		return areaCode;
	}

	public void setAreaCode(int areaCode) {
		this.areaCode = areaCode;
	}

	public String getIllness() {
		return illness;
	}

	public void setIllness(String illness) {
		this.illness = illness;
	}

	public String getAllergy() {
		return allergy;
	}

	public void setAllergy(String allergy) {
		this.allergy = allergy;
	}

	public String getBlood_Type() {
		return blood_Type;
	}

	public void setBlood_Type(String blood_Type) {
		this.blood_Type = blood_Type;
	}

	public String getContact_Person() {
		return contact_Person;
	}

	public void setContact_Person(String contact_Person) {
		this.contact_Person = contact_Person;
	}

	public String getJinContact_Person() {
		return jinContact_Person;
	}

	public void setJinContact_Person(String jinContact_Person) {
		this.jinContact_Person = jinContact_Person;
	}

	public String getBind_Dervice() {
		return bind_Dervice;
	}

	public void setBind_Dervice(String bind_Dervice) {
		this.bind_Dervice = bind_Dervice;
	}

	public int getTarget() {
		return target;
	}

	public void setTarget(int target) {
		this.target = target;
	}

	public int getBuFu() {
		return buFu;
	}

	public void setBuFu(int buFu) {
		this.buFu = buFu;
	}

	public int getFollowers() {
		return followers;
	}

	public void setFollowers(int followers) {
		this.followers = followers;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public ArrayList<? extends EmergencyContact> getArryList() {
		return arryList;
	}

	public void setArryList(ArrayList<? extends EmergencyContact> arryList) {
		this.arryList = arryList;
	}

	/** 登录的结果 */
	public Result getValidate() {
		return validate;
	}

	public void setValidate(Result validate) {
		this.validate = validate;
	}

	/**
	 * Writes 24 fields under keys equal to their names and leaves out pwd, arryList and validate.
	 * If a put throws, the stack trace is printed and the text holds only the keys written before
	 * it.
	 */
	public String toJSONString() {
		JSONObject json = new JSONObject();
		try {
			json.put("uid", uid);
			json.put("account", account);
			json.put("name", name);
			json.put("face", face);
			json.put("mobile", mobile);
			json.put("birth", birth);
			json.put("age", age);
			json.put("gender", gender);
			json.put("height", height);
			json.put("weight", weight);
			json.put("provinceCode", provinceCode);
			json.put("cityCode", cityCode);
			json.put("areaCode", areaCode);
			json.put("illness", illness);
			json.put("allergy", allergy);
			json.put("blood_Type", blood_Type);
			json.put("contact_Person", contact_Person);
			json.put("jinContact_Person", jinContact_Person);
			json.put("bind_Dervice", bind_Dervice);
			json.put("target", target);
			json.put("buFu", buFu);
			json.put("followers", followers);
			json.put("location", location);
			json.put("orderNo", orderNo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/**
	 * Throws JSONException when the text is not a JSON object, while a missing key leaves 0 or an
	 * empty string. For example, {"uid":7} gives uid 7 with every string field empty.
	 */
	public static User fromJSONString(String text) throws JSONException {
		JSONObject json = new JSONObject(text);
		User user = new User();
		user.uid = json.optInt("uid");
		user.account = json.optString("account");
		user.pwd = json.optString("pwd");
		user.name = json.optString("name");
		user.face = json.optString("face");
		user.mobile = json.optString("mobile");
		user.birth = json.optString("birth");
		user.age = json.optInt("age");
		user.gender = json.optInt("gender");
		user.height = json.optInt("height");
		user.weight = json.optInt("weight");
		user.provinceCode = json.optInt("provinceCode");
		user.cityCode = json.optInt("cityCode");
		user.areaCode = json.optInt("areaCode");
		user.illness = json.optString("illness");
		user.allergy = json.optString("allergy");
		user.blood_Type = json.optString("blood_Type");
		user.contact_Person = json.optString("contact_Person");
		user.jinContact_Person = json.optString("jinContact_Person");
		user.bind_Dervice = json.optString("bind_Dervice");
		user.target = json.optInt("target");
		user.buFu = json.optInt("buFu");
		user.followers = json.optInt("followers");
		user.location = json.optString("location");
		user.orderNo = json.optString("orderNo");
		return user;
	}

	/** 登录回应中的用户资料; 登录失败时为 null */
	public static User fromLoginJSON(JSONObject json) {
		// A response counts as a login only when type is true and userid is positive.
		// {"type":true,"userid":0}, or a response without type, returns null.
		if (!json.optBoolean("type", false) || json.optInt("userid") <= 0) {
			return null;
		}
		User user = new User();
		user.uid = json.optInt("userid");
		user.account = json.optString("username");
		// Login keys map onto other field names, such as mem_name to name and men_shengao to
		// height. age, illness, allergy and the remaining fields are not in this mapping and keep
		// their defaults.
		user.name = json.optString("mem_name");
		user.face = json.optString("mem_headpic");
		user.mobile = json.optString("mem_mobile");
		user.birth = json.optString("mem_birth");
		user.gender = json.optInt("mem_sex");
		user.height = json.optInt("men_shengao");
		user.weight = json.optInt("men_tizhong");
		user.provinceCode = json.optInt("mem_province");
		user.cityCode = json.optInt("mem_city");
		user.areaCode = json.optInt("mem_area");
		// type was checked as true above, so this Result always has code 1 and OK() true, with msg
		// taken from the same response.
		user.validate = Result.fromJSON(json);
		return user;
	}
}
