/*
 * Holds one class record as plain fields, each filled by a setter named set plus the exact field
 * name, such as setstu_count or setteacher1mb. The setters store the value as given, with no check
 * or conversion. The class has no getters, no constructor arguments and no parsing of its own, so
 * whatever fills it must call each setter it needs. Unset ints stay 0 and unset strings stay null.
 */
package net.velsaro.app.bean;

/**
 * 班级信息 (MyBanji 列表的一项)
 */
public class MyBanjiInfor {

	/**
	 * This id is the class's own field. MyBanjiInfor does not extend Entity, so it has no notice
	 * or cacheKey and is not Serializable.
	 */
	private int id;
	private int stu_count;
	private int chiyao_count;
	private int guanzhu_count;
	private int curr_count;
	private int shengri_str;
	private String grade;
	private String classes;
	private String curr_chuqing_date;
	private String xueqi_pic;
	private String teacher1;
	private String teacher2;
	private String teacher3;
	private String teacher1mb;
	private String teacher2mb;
	private String teacher3mb;
	private String actionx;

	public void setid(int id) {
		this.id = id;
	}

	public void setstu_count(int stu_count) {
		this.stu_count = stu_count;
	}

	public void setchiyao_count(int chiyao_count) {
		this.chiyao_count = chiyao_count;
	}

	public void setguanzhu_count(int guanzhu_count) {
		this.guanzhu_count = guanzhu_count;
	}

	public void setcurr_count(int curr_count) {
		this.curr_count = curr_count;
	}

	public void setshengri_str(int shengri_str) {
		this.shengri_str = shengri_str;
	}

	public void setgrade(String grade) {
		this.grade = grade;
	}

	public void setclasses(String classes) {
		this.classes = classes;
	}

	public void setcurr_chuqing_date(String curr_chuqing_date) {
		this.curr_chuqing_date = curr_chuqing_date;
	}

	public void setxueqi_pic(String xueqi_pic) {
		this.xueqi_pic = xueqi_pic;
	}

	public void setteacher1(String teacher1) {
		this.teacher1 = teacher1;
	}

	public void setteacher2(String teacher2) {
		this.teacher2 = teacher2;
	}

	public void setteacher3(String teacher3) {
		this.teacher3 = teacher3;
	}

	public void setteacher1mb(String teacher1mb) {
		this.teacher1mb = teacher1mb;
	}

	public void setteacher2mb(String teacher2mb) {
		this.teacher2mb = teacher2mb;
	}

	public void setteacher3mb(String teacher3mb) {
		this.teacher3mb = teacher3mb;
	}

	public void setactionx(String actionx) {
		this.actionx = actionx;
	}
}
