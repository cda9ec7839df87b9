/*
 * Binds a mobile number to the logged-in account with an SMS verification code, or lets the user
 * skip and log in with credentials passed in the intent. onCreate reads the extras and, when
 * permitted, the phone's device id. The get-code button checks the number with ContactDataUtil,
 * then starts VerifyCodeThread, which reports to the VerifyHandler. The confirm button runs
 * BindMobileTask off the main thread. On success it stores the new mobile on the user and finishes
 * with RESULT_OK. Back or the title finishes with RESULT_CANCELED.
 */
package net.tortavia.app.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.ui.util.ContactDataUtil;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

public class BindingAccount extends BaseActivity
{

	private Button getCodeButton;
	private EditText idEdit;
	private EditText codeEdit;
	private TextView skipView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.binding_account);
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		appContext = (AppContext) getApplication();
		// The device id is read only when READ_PHONE_STATE is granted. Otherwise it keeps its
		// initial value, which is what LoginTask sends.
		if (checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
		{
			deviceId = telephonyManager.getDeviceId();
		}
		user = appContext.getLoginUser();
		Intent intent = getIntent();
		userId = intent.getStringExtra("userid");
		mobile = intent.getStringExtra("mobile");
		isJump = intent.getStringExtra("isjump");
		accountName = intent.getStringExtra("name");
		password = intent.getStringExtra("password");
		jumpLayout = (LinearLayout) findViewById(R.id.ll_binding_jump);
		// "isjump" hides the skip row and "jump" shows it. Any other value leaves the layout's
		// default visibility.
		if (isJump.equals("isjump"))
		{
			jumpLayout.setVisibility(View.GONE);
		} else if (isJump.equals("jump"))
		{
			jumpLayout.setVisibility(View.VISIBLE);
		}
		// From API 10 the thread policy is relaxed to permitAll, so main-thread disk or network
		// access is not flagged.
		if (android.os.Build.VERSION.SDK_INT > 9)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		idEdit = (EditText) findViewById(R.id.et_binding_id);
		idEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		if (mobile != "")
		{
			idEdit.setText(mobile);
		}
		codeEdit = (EditText) findViewById(R.id.et_binding_yzm);
		codeEdit.setInputType(InputType.TYPE_CLASS_PHONE);
		getCodeButton = (Button) findViewById(R.id.btn_binding_getyzm);
		// 60000 ms total with 1000 ms ticks. Once started, the timer shows a seconds countdown on
		// the get-code button and re-enables it at the end.
		countDownTimer = new VerifyCodeTimer(60000, 1000);
		skipView = (TextView) findViewById(R.id.tvSkip);
		skipView.setClickable(true);
		skipView.setFocusable(true);
		skipView.setOnClickListener(new SkipClickListener());
		initHandler();
	}

	public void requestVerifyCode(String code, Handler handler)
	{
		new VerifyCodeThread(this, code, handler).start();
	}

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.tv_title:
			this.setResult(Activity.RESULT_CANCELED);
			BindingAccount.this.finish();
			break;
		case R.id.btn_binding_getyzm:
			String phoneCode = idEdit.getText().toString().trim();
			if (ContactDataUtil.isValidMobile(phoneCode))
			{
				requestVerifyCode(phoneCode, handler);
			} else
			{
				ToastUtils.showToast(BindingAccount.this, "输入的不是有效的手机号码");
			}

			break;
		case R.id.btn_binging_success:
			// Sends the logged-in user. bindInBackground uses it as users[0] and also reads the
			// uid from the user field.
			new BindMobileTask().execute(user);
			break;
		}
	}

	String mobile;
	String userId;
	String isJump;
	String accountName;
	String password;
	LinearLayout jumpLayout;

	Handler handler;
	User user;
	private String deviceId = "";
	private AppContext appContext;

	private void initHandler()
	{
		handler = new VerifyHandler(this);
	}

	VerifyCodeTimer countDownTimer;

	class VerifyCodeTimer extends CountDownTimer
	{

		public VerifyCodeTimer(long millisInFuture, long countDownInterval)
		{
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish()
		{
			getCodeButton.setText("获取手机验证");
			getCodeButton.setClickable(true);
		}

		@Override
		public void onTick(long arg0)
		{
			getCodeButton.setClickable(false);
			// Integer division shows whole seconds left, e.g. 45500 ms gives "45". The button is
			// disabled again on every tick.
			getCodeButton.setText(arg0 / 1000 + "");
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean isExit = false;
		// Only the first press counts (repeat count 0), so holding the key finishes the activity
		// once.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			this.setResult(Activity.RESULT_CANCELED);
			BindingAccount.this.finish();
			isExit = true;
		} else
		{

			isExit = super.onKeyDown(keyCode, event);
		}
		return isExit;
	}

	public class BindMobileTask extends AsyncTask<User, Integer, Result>
	{
		ProgressDialog progressDialog;

		@Override
		protected Result doInBackground(User... users)
		{
			return bindInBackground(users);
		}

		@Override
		protected void onPostExecute(Result result)
		{
			showResult(result);
		}

		protected void showResult(Result result)
		{
			// The dialog may already be gone if the user cancelled it.
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			ToastUtils.showMessage(BindingAccount.this, result.getMessage());
			if (result.OK())
			{
				// The mobile is read from the field when the task finishes, not from the value
				// that was sent.
				user.setMobile(idEdit.getText().toString());
				appContext.saveUser(user);
				BindingAccount.this.setResult(Activity.RESULT_OK);
				BindingAccount.this.finish();
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// The dialog is cancelable, and CancelBindListener receives this task when it is
			// cancelled. Touching outside the dialog is ignored.
			progressDialog = ProgressDialog.show(BindingAccount.this, null, "", true, true, new CancelBindListener(this));
			progressDialog.setCanceledOnTouchOutside(false);
		}

		protected Result bindInBackground(User... users)
		{
			// This empty Result is returned when bindMobile throws AppException.
			Result result = new Result();
			try
			{
				result = ApiClient.bindMobile(appContext, users[0], user.getUid(), idEdit.getText().toString().trim(), codeEdit.getText().toString().trim());
			} catch (AppException e)
			{
				e.printStackTrace();
			}
			return result;
		}

	}

	private class SkipClickListener implements View.OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			if (v == skipView)
			{
				loginWithAccount();
			}
		}
	}

	private void loginWithAccount()
	{
		// The argument order matters: loginInBackground reads account, password and device id as
		// params[0], [1] and [2].
		new LoginTask().execute(accountName, password, deviceId);
	}

	class LoginTask extends AsyncTask<String, Integer, Result>
	{
		ProgressDialog progressDialog;
		/**
		 * This user field hides the activity's user, so a successful login saves the newly
		 * returned user, not the one being bound.
		 */
		User user;

		@Override
		protected Result doInBackground(String... params)
		{
			return loginInBackground(params);
		}

		@Override
		protected void onPostExecute(Result result)
		{
			showResult(result);
		}

		protected void showResult(Result result)
		{
			if (progressDialog.isShowing())
			{
				progressDialog.dismiss();
			}
			ToastUtils.showMessage(BindingAccount.this, result.getMessage());
			// On success only the credentials are stored. Unlike the bind flow, the activity stays
			// open.
			if (result.OK())
			{
				user.setAccount(accountName);
				user.setPwd(password);
				appContext.saveUser(user);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			progressDialog = ProgressDialog.show(BindingAccount.this, null, "", true, true, new CancelLoginListener(this));
			progressDialog.setCanceledOnTouchOutside(false);
		}

		protected Result loginInBackground(String... params)
		{
			Result result = new Result();
			try
			{
				user = ApiClient.login(appContext, params[0], params[1], params[2], null);
				// On success this value is returned; the finally block still runs but only changes
				// the local result, which is not returned. If login throws, the fallback result is
				// returned with code -1.
				return user.getValidate();
			} catch (Exception e)
			{
				e.printStackTrace();
			} finally
			{
				result.setCode(-1);
				result.setMessage("");
			}
			return result;
		}
	}

}
