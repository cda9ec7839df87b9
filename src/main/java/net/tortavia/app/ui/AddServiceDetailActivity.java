/*
 * Looks up a device code, either typed in the box or passed in from a scanner screen, and shows
 * the device picture the server returns. It then binds that device to a family member. A tap on
 * the bind button, or a scanned code in the intent, starts a lookup task on a new thread; on
 * success the confirm button replaces the bind button, and confirm starts a bind task. Both tasks
 * read deviceCode, memberUserId and deviceType from the activity and post the server's reply text
 * to handler, which updates the views on the main thread. Scanning asks for the camera permission,
 * and after that prompt for vibrate and flashlight, before opening CaptureActivity.
 */
package net.tortavia.app.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zbar.lib.CaptureActivity;
import com.zc.molihealth.R;

import java.util.HashMap;

import net.tortavia.app.AppConfig;
import net.tortavia.app.AppContext;
import net.tortavia.app.ui.util.HIToUpperCaseTransformationMethod;
import net.tortavia.app.image.ImageLoader;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class AddServiceDetailActivity extends BaseActivity implements View.OnClickListener{
	
	private ImageView headerImage;
	private TextView nicknameText,callText;
	EditText inputEdit;
	ImageView bigImage;	//显示扫描到的设备图片
	Button confirmButton;	//绑定按钮和确认绑定
	Button bindButton;
	private LinearLayout resultLayout,phoneLayout,bindShowLayout;	//父布局和拨打电话按钮的布局
	
	/**
	 * Family member id read from the launching intent and sent as fam_userid when binding.
	 */
	String memberUserId;
	String deviceCode;
	/**
	 * Filled from shebei_type in the lookup reply and sent with the bind request, so it stays
	 * empty until a lookup succeeds.
	 */
	String deviceType = "";
	ProgressDialog progressDialog;
	Intent intent;
	
	private ImageLoader imageLoader;	//下载图片的工具对象
	AppContext appContext;//整个APP的上下文
	/**
	 * Request codes that onRequestPermissionsResult uses to tell the camera prompt from the
	 * vibrate/flashlight prompt.
	 */
	private final int CAMERA_REQUEST_CODE = 124;
	private final int VIBRATE_REQUEST_CODE = 125;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.addservicedetail);
		
		initViews();
	}

	/**
	 * Must run after setContentView, because every lookup here reads the addservicedetail layout;
	 * the four click listeners all route to onClick below.
	 */
	private void initViews() {
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.user));	//实例化下载图片的工具对象
		appContext = (AppContext)this.getApplicationContext();	//实例化整个APP的上下文
		
		headerImage = (ImageView)this.findViewById(R.id.myfamily_header);	//显示成员头像
		nicknameText = (TextView)this.findViewById(R.id.myfamily_nickname);//成员昵称
		callText = (TextView)this.findViewById(R.id.myfamily_call);
		inputEdit = (EditText)this.findViewById(R.id.myfamily_editinput);//输入设备编号的输入框
		bigImage = (ImageView)this.findViewById(R.id.myfamily_bigimager);//显示设备图片的图片
		confirmButton = (Button)this.findViewById(R.id.myfamily_confrimdevice);	//绑定按钮和确认绑定
		bindButton = (Button)this.findViewById(R.id.myfamily_binddevice);
		resultLayout = (LinearLayout)this.findViewById(R.id.newLinearlayout);	//父布局和拨打电话按钮布局
		phoneLayout = (LinearLayout)this.findViewById(R.id.showfamilyphone);
		bindShowLayout = (LinearLayout)this.findViewById(R.id.binddevice_showlinear);//父布局,关闭键盘用
		
		//设置点击事件
		confirmButton.setOnClickListener(this);
		bindButton.setOnClickListener(this);
		bigImage.setOnClickListener(this);
		bindShowLayout.setOnClickListener(this);
		//顶部导航栏
		ImageView view = (ImageView) findViewById(R.id.ivLeftMenu);
		view.setImageResource(R.drawable.family_back);
		TextView topicTitle = (TextView) findViewById(R.id.tv_head_name);
		topicTitle.setText("输入设备编号");
		ImageView headersao = (ImageView)this.findViewById(R.id.iv_headpic);
		headersao.setImageResource(R.drawable.binddevicesao);
		
	}
	
	//布局类型切换
	public void showDeviceInfo(JSONObject result)
	{
		// Switches the screen from entry to confirm for a found device: it shows the result and
		// phone rows, clears the placeholder background, loads the picture from the reply's
		// relative pic path on a fixed host, swaps bind for confirm and hides the keyboard. If pic
		// is missing, the JSONException skips everything after it, so the rows stay shown, the
		// buttons are not swapped and deviceType keeps its old value.
		try {
			resultLayout.setVisibility(View.VISIBLE);
			phoneLayout.setVisibility(View.VISIBLE);
			bigImage.setBackgroundResource(0);
			String imageurl = "http://server.example:8866"+result.getString("pic");	
			imageLoader.loadImage(imageurl, bigImage);
			bindButton.setVisibility(View.GONE);
			confirmButton.setVisibility(View.VISIBLE);
			InputMethodManager imm=(InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(resultLayout.getWindowToken(), 0);	//输入完编号后，收起键盘
		    
		    deviceType = result.getString("shebei_type");
		    
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the intent on every resume, not only in onCreate, so when the intent carries a scanned
	 * code the lookup is sent again each time the screen returns to the foreground.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadIntentExtras();
	}
	
	//点击事件
	@Override
	public void onClick(View arg0) {
		InputMethodManager imm;
		switch(arg0.getId())
		{
		case R.id.binddevice_showlinear:	//点击任意位置，收起编号键盘
			imm=(InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(bindShowLayout.getWindowToken(), 0);
			break;
		case R.id.myfamily_binddevice:
			// The code is trimmed and upper-cased before the empty check, so a box holding only
			// spaces counts as empty, and "ab12 " is looked up as "AB12".
			deviceCode = inputEdit.getText().toString().trim().toUpperCase();
			inputEdit.setSelection(deviceCode.length());
			if(deviceCode.equals(""))
			{
				ToastUtils.showWarning(this,"设备编号不能为空");
			}
			else
			{				
				// The dialog is kept in progressDialog so handleMessage can dismiss it when the
				// reply arrives; deviceCode must already be set because the task reads it from the
				// activity on its own thread.
				progressDialog = ProgressDialog.show(this, "", "正在请求服务器...");
				requestDeviceInfo();
				
			}
			break;
		case R.id.myfamily_confrimdevice:
			// Only checks that the box is non-empty; the box text is re-read into deviceCode
			// here so the code shown is the one bound.
			if(!inputEdit.getText().toString().equals(""))
			{
				deviceCode = inputEdit.getText().toString().trim().toUpperCase();
				progressDialog = ProgressDialog.show(this, "", "玩命加载中...");
				requestConfirmDevice();
			}
			break;
		}
		
	}
	
	//扫描到设备编号后，发送请求
    private void requestDeviceInfo(){		
		// what 1 marks the reply as a lookup; obtaining the message from handler ties it to that
		// handler, so the worker only fills obj and sends it.
		Message msg = handler.obtainMessage(1);
		new Thread(new DeviceInfoRequestTask(this, msg)).start();
		
	}
    
    public void publish(View v){
    	startScanWithCamera();
    }
    /**
     * Closes the screen without setting a result.
     */
    public void openMenu(View v) {
    	finish();
    }
    
    //确认绑定设备
    private void requestConfirmDevice(){		
    	// what 2 marks the reply as a bind result for handleMessage.
    	Message msg = handler.obtainMessage(2);
		new Thread(new ConfirmDeviceRequestTask(this, msg)).start();
    	
    }
    
    // 接收 request 结果，显示
    Handler handler = new Handler() {
        	@Override
        	public void handleMessage(Message msg) {
        		// A null obj, which send sets when the post throws, makes the JSONObject
        		// constructor throw, so network failures and unreadable replies both end in the
        		// request-failed toast. Status 0 means an invalid code for what 1 and an
        		// already-bound device for what 2; any other status counts as success.
        		try {
        			JSONObject result = new JSONObject((String)msg.obj);
        			if (msg.what == 1) {
        			    //如果状态码是0，即设备编号非法
        				if(result.getInt("status") == 0){
        					ToastUtils.showWarning(getApplicationContext(), "设备编号非法");
        				}
        		        else{
        		        	showDeviceInfo(result);
        		        }
        			} else if (msg.what == 2) {
        				//如果status为0，即绑定失败
        				if(result.getInt("status") == 0){
        					ToastUtils.showWarning(getApplicationContext(), "该设备已绑定");
        				}
        				else{
        					// A successful bind returns the screen to its entry state, with an
        					// empty box, the placeholder image and the bind button, so another
        					// code can be entered.
        					ToastUtils.showWarning(getApplicationContext(), "绑定成功");
        					bigImage.setBackgroundResource(R.drawable.emptydevice);	//绑定成功，切换背景
        					bigImage.setImageResource(0);
        					inputEdit.setText("");
        					confirmButton.setVisibility(View.GONE);
        					resultLayout.setVisibility(View.GONE);
        					phoneLayout.setVisibility(View.GONE);
        					bindButton.setVisibility(View.VISIBLE);
        				}
        				
        			}
        		}catch (Exception e) {
					ToastUtils.showWarning(getApplicationContext(), "请求服务器失败");
        		}
        		// dismiss refresh dialog
        		if (progressDialog != null && progressDialog.isShowing()) {
	        		progressDialog.dismiss();
	        	}
        	}
    };
    
    //接收父活动传递过来的数据
    public void loadIntentExtras()
    {
    	// deviceCode is overwritten with the getmsgresult extra even when it is absent, which
    	// makes it null. The lookup starts only when a code was passed in, and the box is filled
    	// first so that confirm later re-reads the same code.
    	intent = this.getIntent();
    	memberUserId = intent.getStringExtra("mem_userid");	//成员id
    	deviceCode = intent.getStringExtra("getmsgresult");	//扫描到的设备号		
    	String guanxiString = intent.getStringExtra("guanxi");	//成员昵称
    	String headPic = intent.getStringExtra("mem_headpic");	//成员头像
    	nicknameText.setText(guanxiString);
    	if(headPic != null)
    	{
    		imageLoader.loadAvatar(headPic,headerImage);	
    	}
    	 
    	
    	if(deviceCode != null)
    	{
    		inputEdit.setText(deviceCode);
    		progressDialog = ProgressDialog.show(this, "", "正在请求服务器...");
    		requestDeviceInfo();
    	}
    	setupInputBehavior();
    }
    
    //输入的设备编号以大写显示，并监听输入变化
    public void setupInputBehavior() {
		// A TransformationMethod changes only the displayed text, not what getText returns, which
		// is why onClick upper-cases deviceCode itself.
		inputEdit.setTransformationMethod(new HIToUpperCaseTransformationMethod());
		inputEdit.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
			
		});
	}
	
    //请求开启相机权限
    private void startScanWithCamera() 
    {
    	// When the camera permission is missing, both branches send the same request and the scan
    	// waits for onRequestPermissionsResult. When it is already granted, the scanner opens at
    	// once and the vibrate step is skipped.
    	if(ContextCompat.checkSelfPermission(AddServiceDetailActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED)
		{
		    if(!ActivityCompat.shouldShowRequestPermissionRationale(AddServiceDetailActivity.this, Manifest.permission.CAMERA)){
		    	ActivityCompat.requestPermissions(AddServiceDetailActivity.this, new String[]{Manifest.permission.CAMERA},CAMERA_REQUEST_CODE);
		    }
		    else{
		        ActivityCompat.requestPermissions(AddServiceDetailActivity.this, new String[]{Manifest.permission.CAMERA},CAMERA_REQUEST_CODE);
		    }
		}
    	else
    	{
    		inputEdit.setText("");	//清空输入编号的输入框，打开扫描页面
    		Intent openCameraIntent = new Intent(AddServiceDetailActivity.this, CaptureActivity.class);
    		startActivity(openCameraIntent);
    		
    	}
    }
    
	@Override
	public void onRequestPermissionsResult(int requestCode,String[] permissions,int[] grantResults){
		// A granted camera result leads into the vibrate/flashlight step, while a denied or empty
		// camera result does nothing. The vibrate/flashlight result opens the scanner without
		// looking at grantResults.
		switch(requestCode)
		{
		case CAMERA_REQUEST_CODE:{
			if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				startScanWithVibrate();
			}
			break;
		}
		case VIBRATE_REQUEST_CODE:{
            inputEdit.setText("");	//清空输入编号的输入框，打开扫描页面
            Intent openCameraIntent = new Intent(AddServiceDetailActivity.this, CaptureActivity.class);
            startActivity(openCameraIntent);
            
			break;
		}
		default:{
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
		}
	}
	
	//请求开启震动权限
    private void startScanWithVibrate(){
    	// Asks for vibrate and flashlight together under one request code; if vibrate is already
    	// granted, the scanner opens directly.
    	if (ContextCompat.checkSelfPermission(AddServiceDetailActivity.this, 
        		Manifest.permission.VIBRATE) != PackageManager.PERMISSION_GRANTED) {
        	if (!ActivityCompat.shouldShowRequestPermissionRationale(AddServiceDetailActivity.this, Manifest.permission.VIBRATE)) {
        		ActivityCompat.requestPermissions(AddServiceDetailActivity.this,
                        new String[]{Manifest.permission.VIBRATE,Manifest.permission.FLASHLIGHT},
                        VIBRATE_REQUEST_CODE);
        	}
        	else{
        		ActivityCompat.requestPermissions(AddServiceDetailActivity.this,
                        new String[]{Manifest.permission.VIBRATE,Manifest.permission.FLASHLIGHT},
                        VIBRATE_REQUEST_CODE);
        	}
        }
        else
        {
        	inputEdit.setText("");	//清空输入编号的输入框，打开扫描页面
        	Intent openCameraIntent = new Intent(AddServiceDetailActivity.this, CaptureActivity.class);
    		startActivity(openCameraIntent);  
        }
    }

	/** 查设备编号 (serachDeviceID), 回应的文字放入 msg */
	static class DeviceInfoRequestTask implements Runnable {
		private final AddServiceDetailActivity activity;
		private final Message msg;

		DeviceInfoRequestTask(AddServiceDetailActivity activity, Message msg) {
			this.activity = activity;
			this.msg = msg;
		}

		@Override
		public void run() {
			// deviceCode is read when run executes, so it is the value onClick or loadIntentExtras
			// stored just before starting the thread.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "serachDeviceID");
			params.put("userid", activity.appContext.getUserId());
			params.put("deviceID", activity.deviceCode);
			send(activity, params, msg);
		}
	}

	/** 把设备绑定到该家人 (bindDeviceID), 回应的文字放入 msg */
	static class ConfirmDeviceRequestTask implements Runnable {
		private final AddServiceDetailActivity activity;
		private final Message msg;

		ConfirmDeviceRequestTask(AddServiceDetailActivity activity, Message msg) {
			this.activity = activity;
			this.msg = msg;
		}

		@Override
		public void run() {
			// deviceType comes from the last successful lookup and is empty if none succeeded;
			// memberUserId is the id taken from the intent.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "bindDeviceID");
			params.put("userid", activity.appContext.getUserId());
			params.put("fam_userid", activity.memberUserId);
			params.put("shebei_id", activity.deviceCode);
			params.put("shebei_type", activity.deviceType);
			send(activity, params, msg);
		}
	}

	/**
	 * Always sends the message, even when the post throws, so the handler runs and dismisses the
	 * progress dialog; obj is null in that case.
	 */
	static void send(AddServiceDetailActivity activity, HashMap<String, Object> params, Message msg) {
		try {
			msg.obj = ApiClient.post(activity.appContext, AppConfig.URL_HOST, params).getfanhui();
		} catch (Exception e) {
			msg.obj = null;
		}
		msg.sendToTarget();
	}
}

