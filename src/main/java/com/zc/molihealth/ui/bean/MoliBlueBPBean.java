/*
 * Holds one bound Bluetooth device record: id, device name, address and creation time. All are
 * read and written through plain accessors.
 */
package com.zc.molihealth.ui.bean;

/**
 * 绑定蓝牙设备信息数据
 */
public class MoliBlueBPBean {

    private int id;
    private String sb_name;
    /**
     * The address is stored as a raw String with no format check.
     */
    private String sb_address;
    /**
     * create_time is text as received; it is never parsed here.
     */
    private String create_time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSb_name() {
        return sb_name;
    }

    public void setSb_name(String sb_name) {
        this.sb_name = sb_name;
    }

    public String getSb_address() {
        return sb_address;
    }

    public void setSb_address(String sb_address) {
        this.sb_address = sb_address;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

}
