/*
 * Fetches insurance and package data and submits an insurance application for the current user,
 * handing results to an InsuranceCallback. Each request method first calls attachUser to rebuild
 * the RapidlyHttp bean from the stored user, sets its own fields, and posts the serialized bean as
 * the JSON body. loadShopList, loadMyInsurance and loadInsuranceInfo handle replies the same way:
 * the body is parsed once as HttpRequestMessage to read code and message, then again as a JSON
 * object to pull out the payload field. Code 0 delivers the payload, 3 logs the session out, and
 * any other code reports the server message. submitInsurance does not follow that scheme.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliInsuranceInfo;
import com.zc.molihealth.ui.bean.MoliPackageBean;
import com.zc.molihealth.ui.bean.MolilnsuranceBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.RapidlyHttp;
import com.zc.molihealth.ui.presenter.InsuranceCallback;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class InsuranceModel implements InsuranceApi {
	private KJHttp http = null;
	private InsuranceCallback view;
    private Context context;
	private RapidlyHttp rapidlyHttp;
	public InsuranceModel(Context context, InsuranceCallback view) {
		 HttpConfig config = new HttpConfig();
		 // Hours 13 to 21 inclusive use cacheTime 10 and the rest use 300; for example, hour 20
		 // gives 10 and hour 8 gives 300.
		 int hour = StringUtils.toInt(StringUtils.getDataTime("HH"),0);
		if( hour > 12 && hour<22) config.cacheTime = 10 ;
		 else config.cacheTime = 300 ;
	     config.useDelayCache = true;
	     
		 http = new KJHttp(config);
		 this.view = view;		
		 this.context = context;
		 this.attachUser();
	}
	/**
	 * A fresh RapidlyHttp per call clears product_type, name, ID card and mobile values left by an
	 * earlier request, so a loadMyInsurance after submitInsurance sends only userid and sign.
	 */
	private void attachUser(){
		User user = UserUtils.getUser(context);		
		this.rapidlyHttp = new RapidlyHttp();
		this.rapidlyHttp.setUserid(user.getUserid());
		this.rapidlyHttp.setSign(user.getSign());
	}
	@Override
	public void loadShopList(int insurance_id) {
		attachUser();
		// insurance_id is sent as the product_type field of the request.
		this.rapidlyHttp.setProduct_type(insurance_id);
		String jsonString = JsonUtils.toJsonString(this.rapidlyHttp);
		HttpParams params = new HttpParams();
		params.putJsonParams(jsonString);
		String url = "https://api.vendor.example:8822/vendor-app/shop/list";
		http.jsonPost(url, params, false, new HttpCallBack(){
			@Override
			public void onSuccess(String t) {
				if(t != null && t.length() > 0){
					final HttpRequestMessage requstMessage = JsonUtils.parseObject(t, HttpRequestMessage.class);							
					 if(Integer.parseInt(requstMessage.getCode()) == 0){		  	         
						JSONObject object = JsonUtils.parseJsonObject(t);					  	         
						// The "shop" field holds a JSON array, which is parsed element by element
						// into MoliPackageBean.
						String taskList = object.getString("shop");		  	         
						List<MoliPackageBean> planList = JsonUtils.parseArray(taskList, MoliPackageBean.class);		
						view.onSuccess(planList);
					 }else if(Integer.parseInt(requstMessage.getCode()) == 3){//非法用户
						// Code 3 sets the stored login flag to false before the fixed is_defeated
						// string is reported.
						SessionUtils.setLogin(context, false);
						view.onError(-1,context.getString(R.string.is_defeated));
					 }else{
		  		         // For any code other than 0 or 3, the server's own message text is shown
		  		         // with error number -1.
		  		         view.onError(-1,requstMessage.getMessage());
					 }					
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				view.onError(errorNo,"");
			}						
		});
		
	}
	@Override
	public void loadMyInsurance() {
		attachUser();
		String jsonString = JsonUtils.toJsonString(this.rapidlyHttp);
		HttpParams params = new HttpParams();
		params.putJsonParams(jsonString);
		String url = "https://api.vendor.example:8822/vendor-app/index/myinsurance";
		http.jsonPost(url, params, false, new HttpCallBack(){
			@Override
			public void onSuccess(String t) {
				if(t != null && t.length() > 0){
					final HttpRequestMessage requstMessage = JsonUtils.parseObject(t, HttpRequestMessage.class);							
					 if(Integer.parseInt(requstMessage.getCode()) == 0){		  	         
						JSONObject jsonObject = JsonUtils.parseJsonObject(t);					  	         
						// The payload sits under "result" and becomes one MolilnsuranceBean.
						MolilnsuranceBean insurance = JsonUtils.parseObject(jsonObject.getString("result"), MolilnsuranceBean.class);
						view.onSuccess(insurance);
					 }else if(Integer.parseInt(requstMessage.getCode()) == 3){//非法用户
						SessionUtils.setLogin(context, false);
						view.onError(-1,context.getString(R.string.is_defeated));
					 }else{
		  		         view.onError(-1,requstMessage.getMessage());
					 }					
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				view.onError(errorNo,"");
			}						
		});		
	}
	@Override
	public void loadInsuranceInfo() {
		attachUser();
		String jsonString = JsonUtils.toJsonString(this.rapidlyHttp);
		HttpParams params = new HttpParams();
		params.putJsonParams(jsonString);
		String url = "https://api.vendor.example:8822/vendor-app/index/getinsurance";
		http.jsonPost(url, params, false, new HttpCallBack(){
			@Override
			public void onSuccess(String t) {
				if(t != null && t.length() > 0){
					final HttpRequestMessage requstMessage = JsonUtils.parseObject(t, HttpRequestMessage.class);							
					 if(Integer.parseInt(requstMessage.getCode()) == 0){		  	         
						JSONObject jsonObject = JsonUtils.parseJsonObject(t);					  	         
						// This reads the same "result" field as loadMyInsurance but parses it into
						// MoliInsuranceInfo.
						MoliInsuranceInfo insuranceInfo = JsonUtils.parseObject(jsonObject.getString("result"), MoliInsuranceInfo.class);
						view.onSuccess(insuranceInfo);
					 }else if(Integer.parseInt(requstMessage.getCode()) == 3){//非法用户
						SessionUtils.setLogin(context, false);
						view.onError(-1,context.getString(R.string.is_defeated));
					 }else{
		  		         view.onError(-1,requstMessage.getMessage());
					 }					
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				view.onError(errorNo,"");
			}						
		});
	}
	@Override
	public void submitInsurance(String name, String idCard, String mobile1,
			String mobile2) {
		attachUser();
		// These four values are added to the bean that attachUser just rebuilt, so they apply only
		// to this submission.
		this.rapidlyHttp.setName(name);
		this.rapidlyHttp.setIDcard(idCard);
		this.rapidlyHttp.setMobile1(mobile1);
		this.rapidlyHttp.setMobile2(mobile2);
		String jsonString = JsonUtils.toJsonString(this.rapidlyHttp);
		HttpParams params = new HttpParams();
		params.putJsonParams(jsonString);
		String url = "https://api.vendor.example:8822/vendor-app/index/insurance";
		http.jsonPost(url, params, false, new HttpCallBack(){
			@Override
			public void onSuccess(String t) {
				if(t != null && t.length() > 0){
					// The whole reply goes to the view as an HttpRequestMessage whatever its code,
					// so the view decides whether it succeeded; code 3 does not clear the login
					// flag here.
					final HttpRequestMessage message = JsonUtils.parseObject(t, HttpRequestMessage.class);					
					view.onSuccess(message);
				}
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// As in the load methods, a failure reports the error number with an empty
				// message.
				view.onError(errorNo,"");
			}						
		});
		
	}

}
