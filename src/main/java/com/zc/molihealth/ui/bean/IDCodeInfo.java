/*
 * Holds an ID number split into parts; the constructors set only body, checkBit and type, and
 * every other part keeps its default until a setter runs.
 */
package com.zc.molihealth.ui.bean;

/**
 * 身份证号的各部分及校验结果
 */
public class IDCodeInfo {

	private int type;
	private String body;
	private String addrCode;
	private String addr;
	private String birthCode;
	private String birth;
	/**
	 * Order and sex are ints and read 0 before they are set.
	 */
	private int order;
	private int sex;
	private String checkBit;
	/**
	 * Defaults to false, so an instance counts as invalid until setValid(true) is called.
	 */
	private boolean valid;

	/**
	 * For input without a separate check character; checkBit stays null.
	 */
	public IDCodeInfo(String body, int type) {
		this(body, null, type);
	}

	public IDCodeInfo(String body, String checkBit, int type) {
		this.body = body;
		this.checkBit = checkBit;
		this.type = type;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public String getAddrCode() {
		return addrCode;
	}

	public void setAddrCode(String addrCode) {
		this.addrCode = addrCode;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public String getBirthCode() {
		return birthCode;
	}

	public void setBirthCode(String birthCode) {
		this.birthCode = birthCode;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	public String getCheckBit() {
		return checkBit;
	}

	public void setCheckBit(String checkBit) {
		this.checkBit = checkBit;
	}

	public boolean isValid() {
		return valid;
	}

	public void setValid(boolean valid) {
		this.valid = valid;
	}
}
