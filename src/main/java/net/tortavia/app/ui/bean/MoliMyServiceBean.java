/*
 * Serializable bean for one service entry (id, source, picture id, name, url), filled either by
 * setters or from a JSONObject by myMyServiceResolveData.
 */
package net.tortavia.app.ui.bean;

import java.io.Serializable;

import org.json.JSONObject;

public class MoliMyServiceBean implements Serializable {
	private  int id;
	private int source;
	private int picid;
	private String service_name;
	private String service_url;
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
	
	public int getSource() {
		return source;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public int getPicid() {
		return picid;
	}
	public void setPicid(int picid) {
		this.picid = picid;
	}
	/**
	 * Uses opt* reads, so a missing key gives 0 or an empty string instead of throwing; picid is
	 * never read from the JSON and keeps its earlier value.
	 */
	public void myMyServiceResolveData(JSONObject jsonObject){
		this.id = jsonObject.optInt("id");
		this.source = jsonObject.optInt("source");
		this.service_url = jsonObject.optString("service_url").toString();
		this.service_name = jsonObject.optString("service_name").toString();
	}
}
