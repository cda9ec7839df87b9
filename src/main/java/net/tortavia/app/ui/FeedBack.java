/*
 * Lets the logged-in user send free-text feedback. onCreate takes the login user from AppContext,
 * replaces the thread policy, and wires the publish button. A tap starts a new thread that runs
 * submitFeedback, which sends the text both in the query string and as a form body with
 * DefaultHttpClient. It then reads the boolean "type" field of the JSON reply. Toasts and
 * navigation are posted back with runOnUiThread; on success the input is cleared and Settings is
 * opened with the user id.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppContext;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBack  extends BaseActivity{
	EditText contentInput;
	private Button publishButton;
	/**
	 * Boxed value that stays null until a reply is parsed; it holds the reply's "type" field.
	 */
	Boolean sendSuccess;
	AppContext appContext;
	/**
	 * Fetched once in onCreate; submitFeedback calls getUid on it, so the screen expects a
	 * logged-in user.
	 */
	User user;
	@Override
	public void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		appContext = (AppContext) getApplication();
		user = appContext.getLoginUser(); 
		if (Build.VERSION.SDK_INT > 9) {
			// permitAll stops StrictMode from flagging disk or network work on the main thread.
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		initViews(); 
	}

	private void initViews() { 
		contentInput = (EditText) findViewById(R.id.feedback_content);  
		publishButton = (Button) findViewById(R.id.feedback_publish);
		publishButton.setOnClickListener(publishListener);
		//设置菜单按钮的背景
		ImageView ivLftMenuBg = (ImageView) findViewById(R.id.ivLeftMenu);
		ivLftMenuBg.setImageResource(R.drawable.family_back);
		//设置页面的标题内容
		TextView tvTitle = (TextView) findViewById(R.id.tv_head_name);
		tvTitle.setText("用户反馈"); 
		ImageView head_img = (ImageView) findViewById(R.id.iv_headpic);
		head_img.setVisibility(View.INVISIBLE);
	}

	private android.view.View.OnClickListener publishListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// 网络请求放到子线程，慢网时界面不被卡住
			new Thread(new Runnable() {
				public void run() {
					submitFeedback();
				}
			}).start();
		}
	};

	/** 
	 * 提交反馈 (在子线程上请求，结果回到界面线程显示)
	 *  */
	public void submitFeedback(){ 
		String encodedContent = "";
		try {
			// Stays "" if encoding fails. URLEncoder turns spaces into "+", so "hi there" is sent
			// as "hi+there" in the query.
			encodedContent = URLEncoder.encode(contentInput.getText().toString().trim(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String bUrl = "http://api.app.example:8866/act/json/sysapp.jsp"+"?action=userfeedback" + 
				"&apptype=android"  +   
				"&userid=" + user.getUid() +   
				"&content=" + encodedContent;	  
		HttpPost httpPost = new HttpPost(bUrl); 
		List<NameValuePair> params = new ArrayList<NameValuePair>();  
		params.add(new BasicNameValuePair("userid", user.getUid() + ""));//用户ID 
		// The body carries the raw trimmed text, and UrlEncodedFormEntity does its own encoding
		// with the given charset.
		params.add(new BasicNameValuePair("content", contentInput.getText().toString().trim()));
		UrlEncodedFormEntity urlEntity = null;
		try {
			urlEntity = new UrlEncodedFormEntity(params, "utf8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		httpPost.setEntity(urlEntity); 
		HttpClient httpClient = new DefaultHttpClient(); 
		HttpResponse response = null; 
		try { 
			// If execute throws, response stays null and control falls to the error toast below.
			response = httpClient.execute(httpPost); 
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		String text = null;
		//判断是否请求成功
		if (response != null && response.getStatusLine().getStatusCode() == 200) { 
			//获取返回数据
			try {
				text = EntityUtils.toString(response.getEntity());
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				//返回数据转换为json对象 
				JSONObject jsonObject = null;
				// A null body becomes "", which makes the JSONObject constructor throw. getBoolean
				// also throws when "type" is missing or not a boolean. Both cases are only logged,
				// and a false "type" shows nothing at all.
				jsonObject = new JSONObject(text == null ? "" : text);
				sendSuccess = jsonObject.getBoolean("type");
				if (sendSuccess) {
					// Views may only be touched on the main thread, and this method runs on the
					// worker thread.
					runOnUiThread(new Runnable() {
						public void run() {
							ToastUtils.showToast(FeedBack.this, "发送成功");
							contentInput.setText("");
							Intent data = new Intent(FeedBack.this, Settings.class);
							data.putExtra("userid", user.getUid());  
							FeedBack.this.startActivity(data);  
						}
					});
				}
			} catch (JSONException e) { 
				e.printStackTrace();
			} 
		} else {   
			runOnUiThread(new Runnable() {
				public void run() {
					// Shown for any status other than 200 and when no response was obtained.
					ToastUtils.showToast(FeedBack.this, "请求错误");
				}
			});
		}
		// Reached after either branch because the exceptions above are caught, so the client's
		// connections are released once per request.
		httpClient.getConnectionManager().shutdown();
	} 

	public void openMenu(View view){
		//关闭此Activity
		this.finish();
	}
}
