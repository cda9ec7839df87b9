/*
 * Models a service that may carry one level of child services parsed from JSON.
 * myServiceResolveData reads the parent's scalar fields, then builds one new bean per element of
 * the "child_service" array through myChildServiceResolveData. That method reads the same scalar
 * fields but ignores nested arrays, so the tree is at most two levels deep. imageId is never
 * parsed and changes only through its setter.
 */
package net.tortavia.app.ui.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoliServiceBean implements Serializable{
	private  int id,pid,isfee;

	private String service_url;
	private String service_name;
	private List<MoliServiceBean> child_services;
	private int imageId;
	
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
	
	/**
	 * Fills only the scalar fields; a missing key becomes 0 or an empty string, and child_services
	 * is left as it was.
	 */
	public void myChildServiceResolveData(JSONObject jsonObject){
		this.id = jsonObject.optInt("id");
		this.pid = jsonObject.optInt("pid");
		this.isfee = jsonObject.optInt("isfee");
		this.service_url = jsonObject.optString("service_url").toString();
		this.service_name = jsonObject.optString("service_name").toString();	
	}
	
	public void myServiceResolveData(JSONObject jsonObject){
		this.id = jsonObject.optInt("id");
		this.pid = jsonObject.optInt("pid");
		this.isfee = jsonObject.optInt("isfee");
		this.service_url = jsonObject.optString("service_url").toString();
		this.service_name = jsonObject.optString("service_name").toString();
		
		JSONArray jsonArray = jsonObject.optJSONArray("child_service");
		// When the array is absent or empty, child_services keeps whatever it held before,
		// including null, instead of being cleared.
		if (jsonArray!=null&&jsonArray.length()>0) {
			// An existing list is reused and emptied first, so parsing the same bean twice does
			// not append the children a second time.
			if (child_services==null) {
				child_services = new ArrayList<MoliServiceBean>();
			}else {
				child_services.clear();
			}
			for (int i = 0;i<jsonArray.length();i++) {
				JSONObject jObject = jsonArray.optJSONObject(i);
				MoliServiceBean info = new MoliServiceBean();
				info.myChildServiceResolveData(jObject);
				child_services.add(info);
			}
		}
	}
}
