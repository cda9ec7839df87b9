/*
 * Holds account values beside the inherited BaseUser fields: login password, third-party id, sex,
 * head picture path, nickname, verification code, device id, phone model, a command string, old
 * and new passwords, a random value and a phone number. Each accessor reads or writes its field
 * directly, without checks.
 */
package com.zc.molihealth.ui.httpbean;

import com.zc.molihealth.ui.bean.BaseUser;

public class UserHttp extends BaseUser {

    private int id;
    
    /**登录密码*/
    private String mem_password;
    //1表示qq 2表示微信
    private String third_id;
    /**
     * 0 保密 1 男 2 女
     */
    private int mem_sex;
    /** 头像路径*/
    private String mem_headpic;
    /** 昵称*/
    private String mem_name;
    /**验证码*/
    private String verify;
    /** 设备ID*/
    private String mobile_imei;
    /**手机型号*/
    private int mobile_type;
    /** 命令*/
    private String opt;
    /** 旧密码*/
    private String oldpwd;
    /** 新密码*/
    private String newpwd;
    /** 随机数*/
    private String random;
    /**
     * Every field's setter stores the given value and its getter returns it unchanged; no
     * trimming, conversion or format check happens anywhere in this class.
     */
    public String getOpt() {
		return opt;
	}

	public void setOpt(String opt) {
		this.opt = opt;
	}

	/**
	 * mobile_type is an int that defaults to 0, while mobile_imei is a String that stays null
	 * until set.
	 */
	public int getMobile_type() {
		return mobile_type;
	}

	public void setMobile_type(int mobile_type) {
		this.mobile_type = mobile_type;
	}

    public String getNewpwd() {
        return newpwd;
    }

    public void setNewpwd(String newpwd) {
        this.newpwd = newpwd;
    }

    public String getOldpwd() {
        return oldpwd;
    }

    public void setOldpwd(String oldpwd) {
        this.oldpwd = oldpwd;
    }

    /** 手机号*/
    private String mem_mobile;
	public String getMem_mobile() {
		return mem_mobile;
	}

	public void setMem_mobile(String mem_mobile) {
		this.mem_mobile = mem_mobile;
	}

	public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMem_password() {
        return mem_password;
    }

    public void setMem_password(String mem_password) {
        this.mem_password = mem_password;
    }
    
    

    /**
     * third_id is a String even though its documented codes are numbers, so callers must set and
     * compare it as text.
     */
    public String getThird_id() {
		return third_id;
	}

	public void setThird_id(String third_id) {
		this.third_id = third_id;
	}

	/**
	 * The setter accepts any int, not only the documented 0, 1 and 2, and an unset field reads as
	 * 0, the same value as the documented first option.
	 */
	public int getMem_sex() {
        return mem_sex;
    }

    public void setMem_sex(int mem_sex) {
        this.mem_sex = mem_sex;
    }

    public String getMem_headpic() {
        return mem_headpic;
    }

    public void setMem_headpic(String mem_headpic) {
        this.mem_headpic = mem_headpic;
    }

    public String getMem_name() {
        return mem_name;
    }

    public void setMem_name(String mem_name) {
        this.mem_name = mem_name;
    }

	public String getVerify() {
		return verify;
	}

	public void setVerify(String verify) {
		this.verify = verify;
	}

	public String getMobile_imei() {
		return mobile_imei;
	}

	public void setMobile_imei(String mobile_imei) {
		this.mobile_imei = mobile_imei;
	}

	public String getRandom() {
		return random;
	}

	public void setRandom(String random) {
		this.random = random;
	}
}
