/*
 * Models a service that may have child services and is filled either by setters or from JSON.
 * myServiceResolveData reads the parent's own fields, then turns each entry of its child_service
 * array into a new MoliServiceBean through myChildServiceResolveData. That method reads the same
 * scalar keys but no nested array, so JSON parsing goes only one level deep. isfree, ispay,
 * imageId and freemsg change only through their setters.
 */
package com.zc.molihealth.ui.bean;

import com.zc.moli.lib.kjframe.database.annotate.Id;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoliServiceBean implements Serializable {
    private String service_url;// 服务URL

    private String freemsg;// 免费服务提示

    private int id;// 主服务ID

    /**
     * Marked with the Id annotation from the kjframe database package; no method in this class
     * reads or writes sid.
     */
    @Id
    private int sid;

    private String service_name;// 服务名称

    private int imageId;// 图片

    /**
     * isfee is the int read from JSON. isfree and ispay below are separate booleans that no method
     * here derives from it.
     */
    private int isfee;// 0:免费、1:付费

    private List<MoliServiceBean> child_services;// 子服务

    private int pid;// 父服务ID

    private boolean isfree;// 是否免费服务

    private boolean ispay;// 是否购买服务

    public void setService_url(String service_url) {
        this.service_url = service_url;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setService_name(String service_name) {
        this.service_name = service_name;
    }

    public String getService_url() {
        return service_url;
    }

    public int getId() {
        return id;
    }

    public String getService_name() {
        return service_name;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public int getIsfee() {
        return isfee;
    }

    public void setIsfee(int isfee) {
        this.isfee = isfee;
    }

    public List<MoliServiceBean> getChild_services() {
        return child_services;
    }

    public void setChild_services(List<MoliServiceBean> child_services) {
        this.child_services = child_services;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public boolean isfree() {
        return isfree;
    }

    public void setIsfree(boolean isfree) {
        this.isfree = isfree;
    }

    public boolean ispay() {
        return ispay;
    }

    public void setIspay(boolean ispay) {
        this.ispay = ispay;
    }

    public String getFreemsg() {
        return freemsg;
    }

    public void setFreemsg(String freemsg) {
        this.freemsg = freemsg;
    }

    /**
     * Reads id, pid and isfee with optInt, which gives 0 for a missing key, and reads the two
     * strings with optString, which gives an empty string. result_obj must not be null.
     */
    public void myChildServiceResolveData(JSONObject result_obj) {
        this.id = result_obj.optInt("id");
        this.pid = result_obj.optInt("pid");
        this.isfee = result_obj.optInt("isfee");
        this.service_url = result_obj.optString("service_url").toString();
        this.service_name = result_obj.optString("service_name").toString();
    }

    public void myServiceResolveData(JSONObject result_obj) {
        this.id = result_obj.optInt("id");
        this.pid = result_obj.optInt("pid");
        this.isfee = result_obj.optInt("isfee");
        this.service_url = result_obj.optString("service_url").toString();
        this.service_name = result_obj.optString("service_name").toString();
        // For example, a child_service array of two objects with ids 7 and 8 gives a two-item list
        // whose beans carry those ids. A missing or empty array skips this block and leaves any
        // list from an earlier call unchanged.
        JSONArray new_obj = result_obj.optJSONArray("child_service");
        if (new_obj != null && new_obj.length() > 0) {
            // An existing list is reused and cleared, so a repeat call on the same bean replaces
            // the children instead of appending to them.
            if (this.child_services == null) {
                this.child_services = new ArrayList<MoliServiceBean>();
            } else {
                this.child_services.clear();
            }
            for (int i = 0; i < new_obj.length(); i++) {
                MoliServiceBean childsBean = new MoliServiceBean();
                childsBean.myChildServiceResolveData(new_obj.optJSONObject(i));
                this.child_services.add(childsBean);
            }
        }
    }
}
