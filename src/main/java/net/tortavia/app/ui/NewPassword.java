/*
 * Sets a new password at the end of a reset flow. The user id and verification code come from the
 * starting intent, and the password typed here is posted with them to the login endpoint as action
 * "setpwd". The post runs on a worker thread, and its results are shown on the UI thread through
 * runOnUiThread. On success the login screen opens with the user id, and the server's msg is shown
 * either way. A toggle switches the field between masked and visible text.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.molihealth.R;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppContext;
import net.velsaro.app.bean.User;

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

public class NewPassword extends Activity implements View.OnClickListener {
	private TextView titleText;
	private LinearLayout visibilityToggle;
	private Button submitButton;
	private EditText passwordInput;
	private AppContext appContext;
	private User user;
	/**
	 * false means the field is masked; each tap of the toggle flips it and applies the matching
	 * input type.
	 */
	private Boolean passwordVisible = false;
	private String userId,verifyCode;
	/**
	 * Written on the worker thread and read inside the runnable posted after that write.
	 */
	private Boolean success;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_newpassword);
		Intent intent = getIntent();
		userId = intent.getStringExtra("userid");
		verifyCode = intent.getStringExtra("yzma");
		appContext = (AppContext) getApplication();
		// On API levels above 9, StrictMode's thread checks are lifted for the main thread.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		titleText = (TextView) findViewById(R.id.tv_title);
		titleText.setOnClickListener(this);

		submitButton = (Button) findViewById(R.id.btn_update_newpwd);
		submitButton.setOnClickListener(this);

		passwordInput = (EditText) findViewById(R.id.et_newpwd);

		visibilityToggle = (LinearLayout) findViewById(R.id.ll_newpwd_isvisible);
		visibilityToggle.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_title:
			startActivity(new Intent(this, ForgotPassword.class));
			break;

		case R.id.ll_newpwd_isvisible:
			// Changing the input type switches the field between masked and visible text.
			if (!passwordVisible) {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				passwordVisible = true;
			} else {
				passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				passwordVisible = false;
			}
			break;

		case R.id.btn_update_newpwd:
			submitNewPassword();
			break;
		}

	}

	public void submitNewPassword() {

		user = appContext.getLoginUser();
		boolean isinputok = validateInput();
		// The request is built only when validateInput passes; otherwise its toast has already
		// been shown.
		if (isinputok) {
			final HttpPost httpPost = new HttpPost("http://api.healthapp.example:8866/act/json_201411/login.jsp");
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("action", "setpwd"));
			params.add(new BasicNameValuePair("userid", "" + userId));
			params.add(new BasicNameValuePair("yzma", verifyCode));
			params.add(new BasicNameValuePair("newPassword", passwordInput.getText().toString().trim()));
			UrlEncodedFormEntity urlEntity = null;
			try {
				urlEntity = new UrlEncodedFormEntity(params, "utf8");
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			httpPost.setEntity(urlEntity);
			// 网络请求放到子线程，慢网时界面不被卡住；结果回到界面线程显示
			new Thread(new Runnable() {
				public void run() {
					String retSrc = null;
					HttpClient httpClient = new DefaultHttpClient();
					HttpResponse response = null;
					try {
						response = httpClient.execute(httpPost);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();

					}
					// Only a 200 status is parsed. A null response from an I/O failure, or any
					// other status, shows the request-error toast.
					if (response != null && response.getStatusLine().getStatusCode() == 200) {
						try {
							retSrc = EntityUtils.toString(response.getEntity());
						} catch (ParseException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						try {
							// A null body becomes "", which fails to parse; the JSONException is
							// only printed, and no toast is shown.
							final JSONObject jsonObject = new JSONObject(retSrc == null ? "" : retSrc);					
							// A missing "type" counts as failure.
							success = jsonObject.optBoolean("type", false);
							runOnUiThread(new Runnable() {
								public void run() {
									if (success) {//密码修改成功
										Intent intent = new Intent(NewPassword.this, UserLogin.class);
										intent.putExtra("userid", userId);
										startActivity(intent);
									}					
									Toast.makeText(NewPassword.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
								}
							});
						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {			

						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(NewPassword.this, "请求错误", Toast.LENGTH_SHORT).show();
							}
						});
					}
					// A new DefaultHttpClient is created for each submission, and its connections
					// are shut down here once the reply is handled.
					httpClient.getConnectionManager().shutdown();
				}
			}).start();

		}

	}

	/**
	 * Rejects only input that is empty after trimming; submitNewPassword sends the trimmed text,
	 * so "  abc " is sent as "abc".
	 */
	public boolean validateInput() {// 密码输入框只判断为空
		boolean isokay = false;
		String newpwd = passwordInput.getText().toString().trim().trim();
		if (passwordInput.getText().toString().trim().equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
		} else {

			isokay = true;
		}

		return isokay;
	}

}
