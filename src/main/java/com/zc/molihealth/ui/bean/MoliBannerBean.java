/*
 * A plain holder for one banner entry: id, title, image source, target url, a jump_type code and a
 * sort value. It has no logic and does not implement Serializable.
 */
package com.zc.molihealth.ui.bean;

public class MoliBannerBean {

    private int id;
    /**
     * jump_type is a bare int; no code in this class gives its values a meaning.
     */
    private int jump_type;
    private String banner_url;
    /**
     * sort is only stored here; any ordering by it happens in the callers.
     */
    private int sort;
    private String banner_src;
    private String banner_title;
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public int getJump_type() {
        return jump_type;
    }
    public void setJump_type(int jump_type) {
        this.jump_type = jump_type;
    }
    public String getBanner_url() {
        return banner_url;
    }
    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }
    public int getSort() {
        return sort;
    }
    public void setSort(int sort) {
        this.sort = sort;
    }
    public String getBanner_src() {
        return banner_src;
    }
    public void setBanner_src(String banner_src) {
        this.banner_src = banner_src;
    }
    public String getBanner_title() {
        return banner_title;
    }
    public void setBanner_title(String banner_title) {
        this.banner_title = banner_title;
    }
}
