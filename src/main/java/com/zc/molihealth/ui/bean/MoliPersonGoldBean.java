/*
 * Plain holder for a person's gold figures: an image string, the get_gold, use_gold and gold_value
 * strings, and gold as an int.
 */
package com.zc.molihealth.ui.bean;

public class MoliPersonGoldBean {
    private String gold_image;
    private String get_gold;
    /**
     * The only numeric field; it defaults to 0 until set, while the string fields default to null.
     */
    private int gold;
    private String use_gold;
    private String gold_value;

    public String getGold_image() {
        return gold_image;
    }

    public void setGold_image(String gold_image) {
        this.gold_image = gold_image;
    }

    public String getGet_gold() {
        return get_gold;
    }

    public void setGet_gold(String get_gold) {
        this.get_gold = get_gold;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public String getUse_gold() {
        return use_gold;
    }

    public void setUse_gold(String use_gold) {
        this.use_gold = use_gold;
    }

    public String getGold_value() {
        return gold_value;
    }

    public void setGold_value(String gold_value) {
        this.gold_value = gold_value;
    }
}
