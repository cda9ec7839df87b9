/*
 * Serializable holder for a device's blueaddress and bluename strings, an int deve_id, a
 * firstenter flag and an int result, with no checks on any of them.
 */
package com.zc.molihealth.ui.bean;

import java.io.Serializable;

public class MoliOmronDataBean implements Serializable
{
    private String blueaddress;
    private String bluename;
    private int deve_id;
    /**
     * False until setFirstenter is called.
     */
    private boolean firstenter;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    /**
     * Declared after its accessors, which makes no difference to them; it stays 0 until set.
     */
    private int result;

    public boolean isFirstenter() {
        return firstenter;
    }

    public void setFirstenter(boolean firstenter) {
        this.firstenter = firstenter;
    }

    public String getBluename() {
        return bluename;
    }

    public void setBluename(String bluename) {
        this.bluename = bluename;
    }

    public String getBlueaddress() {
        return blueaddress;
    }

    public void setBlueaddress(String blueaddress) {
        this.blueaddress = blueaddress;
    }

    public int getDeve_id() {
        return deve_id;
    }

    public void setDeve_id(int deve_id) {
        this.deve_id = deve_id;
    }


}
