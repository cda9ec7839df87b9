/*
 * Uploads a health measurement and hands the parsed reply to a DataPresenter. uploadData attaches
 * the session to the caller's DataHttp, posts it as JSON to the URL picked by a 1-based index and
 * reads the raw response bytes. Code 0 parses the body into the bean class at the same index, code
 * 3 marks the session logged out and reports a fixed string, and any other code forwards the
 * server message.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliHealthReportResultBean;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.httpbean.DataCalroviaHttp;
import com.zc.molihealth.ui.presenter.DataPresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;

import java.util.Map;

public class HealthReportModel implements  HealthReportContract{
	private DataPresenter  view;
    private Context context;
	private final KJHttp http;
	/**
	 * urls and beanClasses are parallel arrays read with index - 1; with one entry each, index 1
	 * is the only value that resolves.
	 */
	private String[] urls = new String[] {
			"https://api.vendor.example:8822/vendor-app/health/healthreport"};
	private Class<?>[] beanClasses = { MoliHealthReportResultBean.class};
	
	public HealthReportModel(Context context, DataPresenter  view) {
		this.view = view;	   	     
		this.context = context;
	     final HttpConfig config = new HttpConfig();
			// cacheTime is fixed at 0 here instead of being chosen from the hour of day.
			config.cacheTime = 0;
			http = new KJHttp(config);
	}
	
	/*
	 * 测量健康报告
	 */
	@Override
	public void uploadData(DataHttp dataHttp,final int index){
		String jsonString = JsonUtils.toJsonString(SessionUtils.attachSession(context,dataHttp));
		HttpParams params = new HttpParams();
		params.putJsonParams(jsonString);
		http.jsonPost(this.urls[index-1],  params,false,new HttpCallBack(){								
			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String cookie = headers.get("Set-Cookie");
				if(t != null){
					// The bytes are decoded with the platform default charset.
					String valueString = new String(t);
					JSONObject jsonObject = JsonUtils.parseJsonObject(valueString);					 
	  		        int code = Integer.parseInt(jsonObject.getString("code"));
	  		        if(code == 0){		  		        	
	  	        		// Because of this cast, the class at this index must be HttpRequestMessage
	  	        		// or a subtype; MoliHealthReportResultBean fills that slot.
	  	        		HttpRequestMessage message = ((HttpRequestMessage) JsonUtils.parseObject(valueString,beanClasses[index-1]));
	  	        	    view.onSuccess(message);			  			
	  		         } else if(code == 3){
	  		        	SessionUtils.setLogin(context, false);
	  		        	view.onError(-1,context.getString(R.string.is_defeated));
		  		         }else{		  		        	 
		  		        	// The message is read straight from the JSON object, so no bean class
		  		        	// is needed for error replies.
		  		        	view.onError(-1, jsonObject.getString("message"));
		  		         }
				} 
			}
			@Override
			public void onFailure(int errorNo, String strMsg) {
					super.onFailure(errorNo, strMsg);
					view.onError(errorNo,"");
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}				
		});	
	}

	@Override
	public void uploadCalroviaData(DataCalroviaHttp calroviaHttp, int index) {
	}

}
