/*
 * Holds one image entry with its title, image URLs, link, ids, author data and flags. It can be
 * built empty, from explicit values, or from a JSONObject. The JSON constructor reads fixed keys
 * with org.json's opt methods, so missing keys fall back to null or 0, while the id is read with
 * getInt. toString shows only the title, small url and address.
 */
package com.zc.molihealth.ui.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class MyImage {  
    private String title;  //标题
    private String smallurl;  //文件地址
    private String address;   //外链地址
    /**
     * An Integer rather than an int, so picid can be null. The JSON constructor never sets it,
     * which leaves it null there.
     */
    private Integer picid;   //图片主键
    private int iswai;   //是否是外链
    private int ison;    //是否是点开的最后一个添加的广告图

    private int id;     //信息id
    private String userid;  //作者userid
    private String userpic;    //作者头像
    private int child;
    private int idtype;     //分类id
    private String bigurl;  //大图的url
    private String author;  //作者
	private String addtime;   //添加时间

	public int getid() {
		return id;
	}

	public void setid(int id) {
		this.id = id;
	}

	public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getImgSmall() {
        return smallurl;
    }

    public void setImgSmall(String smallurl) {
		this.smallurl = smallurl;
    }

	public String getImgBig() {
		return bigurl;
	}

	public void setImgBig(String bigurl) {
		this.bigurl = bigurl;
	}

	public String getauthor() {
		return author;
	}

	public void setauthor(String author) {
		this.author = author;
	}

	public String getuserid() {
		return userid;
	}

	public void setuserid(String userid) {
		this.userid = userid;
	}

	public String getuserpic() {
		return userpic;
	}

	public void setuserpic(String userpic) {
		this.userpic = userpic;
	}

	public String getaddtime() {
		return addtime;
	}

	public void setaddtime(String addtime) {
		this.addtime = addtime;
	}

	public int getchild() {
		return child;
	}

	public void setchild(int child) {
		this.child = child;
	}

	public int getidtype() {
		return idtype;
	}

	public void setidtype(int idtype) {
		this.idtype = idtype;
	}

	public Integer getpicid() {
		return picid;
	}

	public void setpicid(Integer picid) {
		this.picid = picid;
	}

	public int getiswai() {
		return iswai;
	}

	public void setiswai(int iswai) {this.iswai = iswai;}

	public int getison() {
		return ison;
	}

	public void setison(int ison) {this.ison = ison;}

	/**
	 * Missing optional keys leave their fields unset; a missing id is caught after every other
	 * field has been set, so iswai is still 1.
	 */
	public MyImage(JSONObject jsonObj) {
		try {
			// optString with a null fallback leaves the field null when the key is absent.
			setTitle(jsonObj.optString("newstitle", null));
			setImgSmall(jsonObj.optString("newssmallpicfile", null));
			setImgBig(jsonObj.optString("newspicfile", null));
			setAddress(jsonObj.optString("urladdress", null));
			setauthor(jsonObj.optString("author", null));
			setaddtime(jsonObj.optString("addtime", null));
			// optInt gives 0 for a missing or non-numeric key, so child and idtype cannot signal
			// absence.
			setchild(jsonObj.optInt("child"));
			setidtype(jsonObj.optInt("idtype"));
			setiswai(1);		//默认是外链图片，不是点开的时候添加的图片
			setison(0);
			// For example, {"newstitle":"a"} sets title to "a", the other strings to null, child
			// and idtype to 0, iswai to 1 and ison to 0. getInt then throws, so id stays 0.
			// userid, userpic and picid are never set here.
			setid(jsonObj.getInt("id"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
    public String toString() {
        return "MyImage [title=" + title + ", url=" + smallurl
                + ", address=" + address + "]";
    }

    /**
     * Sets only the six listed fields. id, child and idtype stay 0, and the author, user and time
     * strings stay null.
     */
    public MyImage(String title, String smallurl, String address, Integer picid, int iswai,int ison) {
        super();
        this.title = title;
        this.smallurl = smallurl;
        this.address = address;
        this.picid = picid;
        this.iswai = iswai;
        this.ison = ison;
    }

    public MyImage() {
        super();
    }


}
