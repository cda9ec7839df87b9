/*
 * Serializable holder for one family and member entry. Several constructors each fill a different
 * subset of fields and leave the rest at null, 0 or false. Family fields (add id, name, numeric
 * id) and member fields (head picture, nickname, member id, mana_statu) can share one object.
 * joinId and selectFlag are set only through setters, so selectFlag starts false from every
 * constructor.
 */
package net.tortavia.app.ui.bean;

import java.io.Serializable;

public class MyFamilyInfo implements Serializable{
	private int joinId;
	private String family_addId;
	private String family_fsName;
	private int family_faId;
	private int mana_statu;
	private String fs_headpic;
	private String fs_nickName;
	private String fs_memberId;
	private boolean selectFlag;
	
	/**
	 * Leaves every field at its default: strings null, ints 0, selectFlag false.
	 */
	public MyFamilyInfo() {
		super();
	}
	/**
	 * Fills the family and the member display fields together; fs_memberId and joinId stay unset.
	 */
	public MyFamilyInfo(String family_addId, String family_fsName,
			int family_faId, int mana_statu,String fs_headpic,
			String fs_nickName) {
		super();
		this.family_addId = family_addId;
		this.family_fsName = family_fsName;
		this.family_faId = family_faId;
		this.mana_statu = mana_statu;
		this.fs_headpic = fs_headpic;
		this.fs_nickName = fs_nickName;
	}
	
	/**
	 * Member-only form: the family add id and name stay null and family_faId stays 0.
	 */
	public MyFamilyInfo(int mana_statu,String fs_headpic,String fs_nickName,String fs_memberId) {
		super();
		this.fs_nickName = fs_nickName;
		this.fs_headpic = fs_headpic;
		this.mana_statu = mana_statu;
		this.fs_memberId = fs_memberId;
	}
	/**
	 * Family-only form: every member field stays null and mana_statu stays 0.
	 */
	public MyFamilyInfo(String family_addId,String family_fsName,int family_faId) {
		super();
		this.family_addId = family_addId;
		this.family_fsName = family_fsName;
		this.family_faId = family_faId;
	} 
	
	/**
	 * Smallest form, with only the picture and nickname; mana_statu and every id stay at their
	 * defaults.
	 */
	public MyFamilyInfo( String fs_headpic,String fs_nickName) {
		super();
		this.fs_headpic = fs_headpic;
		this.fs_nickName = fs_nickName;
	}
	public String getFamily_addId() {
		return family_addId;
	}

	public void setFamily_addId(String family_addId) {
		this.family_addId = family_addId;
	}

	public String getFamily_fsName() {
		return family_fsName;
	}

	public void setFamily_fsName(String family_fsName) {
		this.family_fsName = family_fsName;
	}

	public int getFamily_faId() {
		return family_faId;
	}

	public void setFamily_faId(int family_faId) {
		this.family_faId = family_faId;
	}

	public int getMana_statu() {
		return mana_statu;
	}

	public void setMana_statu(int mana_statu) {
		this.mana_statu = mana_statu;
	}

	public String getFs_headpic() {
		return fs_headpic;
	}

	public void setFs_headpic(String fs_headpic) {
		this.fs_headpic = fs_headpic;
	}

	public String getFs_nickName() {
		return fs_nickName;
	}

	public void setFs_nickName(String fs_nickName) {
		this.fs_nickName = fs_nickName;
	}

	public String getFs_memberId() {
		return fs_memberId;
	}

	public void setFs_memberId(String fs_memberId) {
		this.fs_memberId = fs_memberId;
	}

	public int getJoinId() {
		return joinId;
	}

	public void setJoinId(int joinId) {
		this.joinId = joinId;
	}

	public boolean isSelectFlag() {
		return selectFlag;
	}

	public void setSelectFlag(boolean selectFlag) {
		this.selectFlag = selectFlag;
	}

}
