/*
 * Holds one person's summary values (mem_name, mem_headpic, fans, concern and gold) behind plain
 * getters and setters that do no checking.
 */
package com.zc.molihealth.ui.bean;

public class MoliPersonIndexBean {
    /**
     * The text fields start as empty strings and gold starts at 0, so an unfilled bean reads as
     * blanks; only mem_headpic starts null.
     */
    private String mem_name = "";
    private String mem_headpic;
    private String fans = "";
    private String concern = "";
    private int gold = 0;

    public String getMem_name() {
        return mem_name;
    }

    public void setMem_name(String mem_name) {
        this.mem_name = mem_name;
    }

    public String getMem_headpic() {
        return mem_headpic;
    }

    public void setMem_headpic(String mem_headpic) {
        this.mem_headpic = mem_headpic;
    }

    public String getFans() {
        return fans;
    }

    public void setFans(String fans) {
        this.fans = fans;
    }

    public String getConcern() {
        return concern;
    }

    public void setConcern(String concern) {
        this.concern = concern;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }
}
