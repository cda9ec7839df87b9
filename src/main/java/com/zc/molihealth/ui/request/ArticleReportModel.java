/*
 * Sends a user's report on an article to the server and passes the outcome to an
 * ArticleReportCallback. The constructor picks a cache time from the current hour and builds the
 * request bean. tipArticle rebuilds that bean from the stored user, fills in the article fields
 * and posts it as JSON. It then maps the reply code: 0 goes to onSuccess with the server message,
 * 3 logs the session out and reports a fixed string, and any other code goes to onError with the
 * server message.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.ReportHttp;
import com.zc.molihealth.ui.presenter.ArticleReportCallback;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

public class ArticleReportModel implements ArticleReportApi {
	private KJHttp http = null;
	private ArticleReportCallback view;
    private Context context;
	private ReportHttp reportHttp;
	public ArticleReportModel(Context context, ArticleReportCallback view) {
		 HttpConfig config = new HttpConfig();
		 // Hours 13 through 21 get cacheTime 10 and all other hours get 300; for example "14"
		 // gives 10, while "12" or "22" give 300.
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
	 * A new ReportHttp is built on each call, so article fields from an earlier report never carry
	 * into the next one; only userid and sign come from the stored user.
	 */
	private void attachUser(){
		User user = UserUtils.getUser(context);		
		this.reportHttp = new ReportHttp();
		this.reportHttp.setUserid(user.getUserid());
		this.reportHttp.setSign(user.getSign());
	}
	@Override
	public void tipArticle(String id, String tip_flag, String tip_content) {
		attachUser();
		this.reportHttp.setArticle_id(id);
		this.reportHttp.setTip_flag(tip_flag);
		this.reportHttp.setTip_content(tip_content);
		String jsonString = JsonUtils.toJsonString(this.reportHttp);
		HttpParams params = new HttpParams();
		params.putJsonParams(jsonString);
		String url = "https://api.vendor.example:8822/vendor-app/circle/tiparticle";
		http.jsonPost(url, params, false, new HttpCallBack(){
			@Override
			public void onSuccess(String t) {
				// A null or empty body reaches neither view callback.
				if(t != null && t.length() > 0){
					final HttpRequestMessage requstMessage = JsonUtils.parseObject(t, HttpRequestMessage.class);							
					 if(Integer.parseInt(requstMessage.getCode()) == 0){		  	         
						 view.onSuccess(requstMessage.getMessage());						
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
				// Network failures pass the error number with an empty message.
				view.onError(errorNo,"");
			}						
		});
	}

}
