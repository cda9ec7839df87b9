/*
 * Loads the day's tasks of a health plan and marks a plan finished, reporting to a
 * TodayTaskCallback. Both methods rebuild the PlanHttp bean from the stored user through
 * attachUser, add their id, post the bean as JSON and read the reply code. Code 0 delivers the
 * parsed payload, 3 logs the session out, and other codes go to onCodeError with the server
 * message. The constructor sets the cache time from the hour: 10 in hours 13–21 and 300 otherwise.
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
import com.zc.molihealth.ui.bean.MoliPlanTaskBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.PlanHttp;
import com.zc.molihealth.ui.presenter.TodayTaskCallback;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class PlanTaskModel implements TodayTaskApi {
	private KJHttp http = null;
	private TodayTaskCallback view;
    private Context context;
	private PlanHttp planHttp;
	public PlanTaskModel(Context context, TodayTaskCallback view) {
		 HttpConfig config = new HttpConfig();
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
	 * Replacing planHttp on every call keeps a plan_id set by loadTodayTasks out of a later
	 * finishPlan body, and keeps my_plan_id out of a later loadTodayTasks body.
	 */
	private void attachUser(){
		User user = UserUtils.getUser(context);		
		this.planHttp = new PlanHttp();
		this.planHttp.setUserid(user.getUserid());
		this.planHttp.setSign(user.getSign());
	}
	@Override
	public void loadTodayTasks(String plan_id) {
		attachUser();
		this.planHttp.setPlan_id(plan_id);
		String jsonString = JsonUtils.toJsonString(this.planHttp);
		HttpParams params = new HttpParams();
		params.putJsonParams(jsonString);
		String url = "https://api.vendor.example:8822/vendor-app/health/plan/today/task";
		http.jsonPost(url, params, false, new HttpCallBack(){
			@Override
			public void onSuccess(String t) {
				if(t != null && t.length() > 0){
					final HttpRequestMessage requstMessage = JsonUtils.parseObject(t, HttpRequestMessage.class);							
					 if(Integer.parseInt(requstMessage.getCode()) == 0){		  	         
						JSONObject object = JsonUtils.parseJsonObject(t);					  	         
						// "todayTask" holds an array that is parsed into MoliPlanTaskBean items,
						// and the whole list goes to onSuccess.
						String taskList = object.getString("todayTask");		  	         
						List<MoliPlanTaskBean> planList = JsonUtils.parseArray(taskList, MoliPlanTaskBean.class);		
						view.onSuccess(planList);
					 }else if(Integer.parseInt(requstMessage.getCode()) == 3){//非法用户
						SessionUtils.setLogin(context, false);
						// Every error path in this model goes through onCodeError with -1 or the
						// library's error number.
						view.onCodeError(-1,context.getString(R.string.is_defeated));
					 }else{
		  		         view.onCodeError(-1,requstMessage.getMessage());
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
				view.onCodeError(errorNo,"");
			}						
		});
		
	}
	@Override
	public void finishPlan(final int index,String go_plan_id) {
		attachUser();
		this.planHttp.setMy_plan_id(go_plan_id);
		String jsonString = JsonUtils.toJsonString(this.planHttp);
		HttpParams params = new HttpParams();
		params.putJsonParams(jsonString);
		String url = "https://api.vendor.example:8822/vendor-app/health/plan/finish";
		http.jsonPost(url, params, false, new HttpCallBack(){
			@Override
			public void onSuccess(String t) {
				if(t != null && t.length() > 0){
					final HttpRequestMessage requstMessage = JsonUtils.parseObject(t, HttpRequestMessage.class);							
					 if(Integer.parseInt(requstMessage.getCode()) == 0){		  	         
						JSONObject jsonObject = JsonUtils.parseJsonObject(t);
						 // The "task" object in the reply is parsed into one MoliTaskBean.
						 MoliTaskBean task = JsonUtils.parseObject(jsonObject.getString("task"), MoliTaskBean.class);
						 view.onValue(index, task);
					 }else if(Integer.parseInt(requstMessage.getCode()) == 3){//非法用户
						SessionUtils.setLogin(context, false);
						view.onCodeError(-1,context.getString(R.string.is_defeated));
					 }else{
		  		         view.onCodeError(-1,requstMessage.getMessage());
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
				// Unlike loadTodayTasks, a failure here passes the library's strMsg rather than an
				// empty string.
				view.onCodeError(errorNo,strMsg);
			}						
		});
	}

}
