/*
 * A device-list response that extends HttpRequestMessage, with one DevlistBean per device in
 * devlist. Each entry holds server fields (ids, name, pictures, type, owner, bind flag, info and
 * detail text, product id) next to client-side connection state. No method derives one field from
 * another, so callers must keep the server data and the connection state consistent themselves.
 */
package com.zc.molihealth.ui.bean;

import com.calrovia.ble.bean.LsDeviceInfo;

import java.util.List;

public class MoliDeviceDetailsBean extends HttpRequestMessage {

    /**
     * Stays null until setDevlist runs, so callers need a null check before iterating.
     */
    private List<DevlistBean> devlist;

    public List<DevlistBean> getDevlist() {
        return devlist;
    }

    public void setDevlist(List<DevlistBean> devlist) {
        this.devlist = devlist;
    }

    /**
     * Besides the device fields, each entry carries connectStatu and an LsDeviceInfo from the
     * calrovia BLE library. Both stay false and null until their setters run.
     */
    public static class DevlistBean {
        /**
         * deve_id is text while id is an int; neither is checked against or derived from the other
         * here.
         */
        private String deve_id;
        private int id;
        private String sb_name;
        private String sb_pic;
        private String sb_type;
        private int mem_userid;
        private String dev_pic;
        /**
         * bind_flag and isBT are bare ints that start at 0; this class defines no other values for
         * them.
         */
        private int bind_flag;
        private boolean connectStatu;
        /**
         * setDeviceInfo stores the reference it is given, so later changes to that LsDeviceInfo
         * object show through getDeviceInfo.
         */
        private LsDeviceInfo deviceInfo;
        private int isBT;

        public String getDeve_id() {
            return deve_id;
        }

        public void setDeve_id(String deve_id) {
            this.deve_id = deve_id;
        }
        /**
         * dev_info and dev_detail are separate Strings with their own accessors; setting one
         * leaves the other unchanged.
         */
        private String dev_info;
        private String dev_detail;
        private int product_id;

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

        public String getSb_pic() {
            return sb_pic;
        }

        public void setSb_pic(String sb_pic) {
            this.sb_pic = sb_pic;
        }

        public String getSb_type() {
            return sb_type;
        }

        public void setSb_type(String sb_type) {
            this.sb_type = sb_type;
        }

        public int getMem_userid() {
            return mem_userid;
        }

        public void setMem_userid(int mem_userid) {
            this.mem_userid = mem_userid;
        }

        public String getDev_pic() {
            return dev_pic;
        }

        public void setDev_pic(String dev_pic) {
            this.dev_pic = dev_pic;
        }

        public int getBind_flag() {
            return bind_flag;
        }

        public void setBind_flag(int bind_flag) {
            this.bind_flag = bind_flag;
        }

        public boolean isConnectStatu() {
            return connectStatu;
        }

        public void setConnectStatu(boolean connectStatu) {
            this.connectStatu = connectStatu;
        }

        public LsDeviceInfo getDeviceInfo() {
            return deviceInfo;
        }

        public void setDeviceInfo(LsDeviceInfo deviceInfo) {
            this.deviceInfo = deviceInfo;
        }

        public int getIsBT() {
            return isBT;
        }

        public void setIsBT(int isBT) {
            this.isBT = isBT;
        }

        public String getDev_detail() {
            return dev_detail;
        }

        public void setDev_detail(String dev_detail) {
            this.dev_detail = dev_detail;
        }

        public String getDev_info() {
            return dev_info;
        }

        public void setDev_info(String dev_info) {
            this.dev_info = dev_info;
        }

        public int getProduct_id() {
            return product_id;
        }

        public void setProduct_id(int product_id) {
            this.product_id = product_id;
        }

    }
}
