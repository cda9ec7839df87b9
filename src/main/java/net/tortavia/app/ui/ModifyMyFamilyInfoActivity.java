/*
 * Shows one family member's profile and emergency medical details, lets the user edit the remark
 * stored as guanxi, and can delete the member or replace the avatar. onCreate reads the target id
 * from the userid extra. When that id is non-zero, loadMemberInfo requests the profile, and
 * MemberInfoCallback hands the JSON to applyResponse, which fills the shared User and the views.
 * Saving runs RequestThread off the UI thread and sends its reply to saveHandler, where what 1
 * with a true type ends the screen through returnResult. Avatar changes go through the gallery or
 * camera, then the system crop activity, and come back to onActivityResult with request code 2.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.zc.molihealth.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppPaths;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.util.ContactDataUtil;
import net.tortavia.app.ui.util.ImageUtils;
import net.tortavia.custom.dialog.PromptDialog;
import net.velsaro.app.adapter.ContactListAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.ContactInfo;
import net.velsaro.app.bean.User;
import net.velsaro.app.bean.WeatherData;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModifyMyFamilyInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private Intent intent;

	private TextView tv_save;// 保存
	private TextView nameText;// 姓名
	private TextView telText;// 电话
	private TextView sexText;// 性别
	private TextView yearText;
	private TextView birthText;// 生日
	private TextView cityText;// 城市
	private TextView bloodGroupText;// 血型
	private TextView heightText;// 身高
	private TextView weightText;// 体重
	private TextView allergyText; //药物过敏
	private TextView caseHistoryText;
	private TextView bindDeviceText;
	
	private Button btn_del;//删除

	private LinearLayout layoutHosiptal;
	private LinearLayout modifyMyselfLayout;

	/**
	 * Remark taken from the User when save is tapped and sent by RequestThread.
	 */
	String remark;
	/**
	 * Last text confirmed in the remark dialog.
	 */
	String newRemark;
	
	TextView relationText;
	
	private int cityCode;//市的编号
	private int provinceCode;//省的编号
	private int areaCode;//地区的编号
	
	private String cityName;
	private String provinceName;
	
	private ImageView headPicView;//头像	
	
	private int gender;//性别
	
	Handler loadHandler = null;
	
	private File photoFile;
	private Bitmap photoBitmap;
	
	private ProgressDialog progressDialog;
	
	private ImageLoader avatarLoader;
	
	private int photoRequest = 0;
	AppContext application;
	public ContactListAdapter adapter;
	private ArrayList<ContactInfo> contacts;
	private ListView listView;
	private ContactInfo contact;
	
	private String[] regionNames;// 城市名称
	
	/**
	 * Holds the loaded profile. Its location field carries the remark (guanxi), both for display
	 * and for saving.
	 */
	User user;
	AppContext appContext;
	/**
	 * Target member id from the userid extra. A value of 0 means no member: nothing is loaded and
	 * delete stays hidden.
	 */
	int the_byuser_id;//目标用户的ID

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_myfamily_info);
		
		intent = getIntent();
		the_byuser_id = intent.getIntExtra("userid", 0);
		
		initViews();		
		initHandler();
	}
	private void initViews(){		
		//init progress dialog
		progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage("上传中...");
		
		application = (AppContext)getApplicationContext();
		avatarLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.user));
		tv_save = (TextView) findViewById(R.id.tv_save_family);
		tv_save.setOnClickListener(this);
		nameText = (TextView) findViewById(R.id.tv_name);
		relationText = (TextView) findViewById(R.id.tv_relation);
		telText = (TextView) findViewById(R.id.tv_tel);
		birthText = (TextView) findViewById(R.id.tv_birth);
		cityText = (TextView) findViewById(R.id.tv_city);
		heightText = (TextView) findViewById(R.id.tv_height);
		weightText = (TextView) findViewById(R.id.tv_weight);
		allergyText = (TextView) findViewById(R.id.modify_allergy);
		caseHistoryText = (TextView) findViewById(R.id.modify_casehistory);
		bloodGroupText = (TextView) findViewById(R.id.modify_bloodgroup);
		yearText = (TextView) findViewById(R.id.modify_year);
		headPicView = (ImageView) findViewById(R.id.iv_headpic);
		modifyMyselfLayout = (LinearLayout) findViewById(R.id.linear_modify_myself);
		layoutHosiptal = (LinearLayout) findViewById(R.id.linear_modifyhosiptal);
		sexText = (TextView) findViewById(R.id.tv_sex);
		btn_del = (Button) findViewById(R.id.btn_del_family);
		
		bindDeviceText = (TextView) findViewById(R.id.bind_device);
		
		listView = (ListView) findViewById(R.id.modify_listview);
		
		// Hidden by default; it is shown below only when a member is loaded and the caller passed
		// no showBtn extra.
		btn_del.setVisibility(View.GONE);
		
		appContext = (AppContext)getApplicationContext();
		user = new User();
		
		if(the_byuser_id !=0){
			user.setUid(the_byuser_id);
			loadMemberInfo(true);
			
			// Any non-null showBtn value hides delete; its content is not read.
			String str = intent.getStringExtra("showBtn");
			
			if(str != null){
				btn_del.setVisibility(View.GONE);
			} else {
				btn_del.setVisibility(View.VISIBLE);
			}
		}
	}

	public void initHandler() {
		loadHandler = new MemberInfoHandler(this);
	}	
	
	/**
	 * Only the delete button is handled here, and a confirmation is required before
	 * DelFamilyAsyncTask runs.
	 */
	public void doMore(View view){
		PromptDialog.Builder builder;
		LinearLayout layout = new LinearLayout(this);
		TextView tv = new TextView(ModifyMyFamilyInfoActivity.this);
		
		builder = new PromptDialog.Builder(ModifyMyFamilyInfoActivity.this);
		
		layout.addView(tv);
		switch(view.getId()){
		case R.id.btn_del_family:
			builder.setTitle("温馨提示");
			builder.setMessage(R.string.reminder);
			builder.setPositiveButton("确定", new DeleteConfirmListener(this));
			builder.setNegativeButton("取消", new DeleteCancelListener(this));
			builder.create().show();
			break;
		}
	}
	public void setting(View view){
		AlertDialog.Builder b;
		EditText nameEdit;
		
		b = new AlertDialog.Builder(ModifyMyFamilyInfoActivity.this);
		nameEdit = new EditText(ModifyMyFamilyInfoActivity.this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Converts 16dp to pixels for the screen density; for example, this gives 32 px at density
		// 2.0.
		params.topMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, getResources()
						.getDisplayMetrics());
		nameEdit.setLayoutParams(params);

		LinearLayout layout = new LinearLayout(this);
		layout.addView(nameEdit);
		switch (view.getId()) {
		case R.id.ll_relation:
			nameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
			// Prefilled with the current remark so the user edits it instead of retyping it.
			nameEdit.setText(user.getLocation());
			b.setTitle("请输入备注");
			b.setView(layout);
			b.setPositiveButton("确定", new RemarkConfirmListener(this, nameEdit));
			b.setNegativeButton("取消", null);
			b.create().show();
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_save_family:// 保存方法
			// Save requires a non-blank remark label. The progress dialog shown here is dismissed
			// by ResultHandler when the reply arrives.
			if(!relationText.getText().toString().trim().equals("")){
				progressDialog.show();
				// Reads the remark from user, which RemarkConfirmListener keeps in step with the
				// label.
				remark = user.getLocation();
				
				// 2 becomes the reply's what, so ResultHandler only shows a toast and does not
				// close the screen.
				submitInfo(2);
			} else {
				ToastUtils.showHint(this, "备注不允许为空!");
			}
			
			break;
		}
	}
	
	private void submitInfo(int operateCode){
		new Thread(new RequestThread(this, operateCode)).start();
	}
	
	public void loadMemberInfo(boolean isOperateSelf){
		// userid is the logged-in user and foruserid is the member being viewed.
		HashMap params = new HashMap();
		params.put("action", "getEmergencyMedicalInfo");
		params.put("userid", application.getUserId() + "");
		params.put("foruserid", the_byuser_id + "");

		appContext.requestJson("http://health.example:8866/act/json_201411/userdata.jsp", params, new MemberInfoCallback(this));
	}
	
	public void applyResponse(JSONObject json){
		boolean type;	
		
		// A null response is ignored without any message; a false type shows the load-failed toast
		// below.
		if(json == null) return;
		
		type = json.optBoolean("type", false);
		if(type){
			JSONObject emjson;
			
			try {
				// Any JSON error in this block lands in the catch. The view updates below still
				// run with whatever fields were set before the error.
				emjson = json.getJSONObject("emjson");
				
				user.setName(emjson.optString("mem_name"));
				user.setAccount(emjson.optString("mem_username"));
				user.setFace(emjson.optString("mem_headpic"));
				user.setHeight(emjson.optInt("men_shengao"));
				user.setWeight(emjson.optInt("men_tizhong"));
				user.setBirth(emjson.optString("mem_birth"));
				user.setProvinceCode(emjson.optInt("mem_province", 10128));
				user.setCityCode(emjson.optInt("mem_city", 1));
				user.setAreaCode(emjson.optInt("mem_area", 0));
				user.setGender(emjson.optInt("mem_sex", 0));
				user.setJinContact_Person(emjson.optString("linkmantel"));
				user.setContact_Person(emjson.optString("sostel"));
				user.setMobile(emjson.optString("mem_mobile"));
				user.setBlood_Type(emjson.optString("blood_type"));
				user.setIllness(emjson.optString("critical_illness"));
				user.setAllergy(emjson.optString("drug_allergy"));
				user.setBind_Dervice(emjson.optString("bindDev"));
				// getString throws when guanxi is absent, which also skips the contact list.
				user.setLocation(emjson.getString("guanxi"));//备注
				
				contact = new ContactInfo();
				//json数组
				JSONArray jsonArray = emjson.getJSONArray("contactsArr");   
				// getJSONArray throws instead of returning null for a missing key. A missing list
				// therefore goes to the catch, and contacts is left as it was.
				if(jsonArray != null){
					//实例化数组
					contacts = new ArrayList<ContactInfo>();
					for (int i = 0; i < jsonArray.length(); i++) {            
                        JSONObject obj = jsonArray.getJSONObject(i);     
                        contact = new ContactInfo();                         
                        contact.setId(obj.getInt("id"));
                        contact.setRelationship(obj.getString("relationship"));
                        contact.setName(obj.getString("name"));
                        contact.setMobile(obj.getString("mobile"));  
                        contacts.add(contact);
					}
					user.setArryList(contacts);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			bloodGroupText.setText(user.getBlood_Type());
			yearText.setText(ContactDataUtil.getAge(user.getBirth()) + "岁");
			caseHistoryText.setText(user.getIllness());
			allergyText.setText(user.getAllergy());
			bindDeviceText.setText(user.getBind_Dervice());
			
			avatarLoader.loadImage(user.getFace(), headPicView);
			relationText.setText(user.getLocation());
			String name = user.getName();
			// 设置名字
			nameText.setText(name);
			// An empty name falls back to the account name.
			if (name.equals("")) {
				nameText.setText(user.getAccount());
			}

			// 设置用户手机号码
			telText.setText(user.getMobile());
			// 设置用户生日
			birthText.setText(user.getBirth());
			
			provinceCode = user.getProvinceCode();
			cityCode = user.getCityCode();
			areaCode = user.getAreaCode();
			
			// Packs the three codes into one lookup key. With the defaults 10128, 1 and 0, this is
			// 101280000 + 100 + 0 = 101280100.
			int code = provinceCode * 10000 + cityCode * 100 + areaCode;
			
			String[] region = WeatherData.getRegionNames(code);
			
			// Only the first two names are shown, as province and city.
			provinceName = region[0];
			cityName = region[1];
			//城市名称(省、市)
			cityText.setText(provinceName + " " + cityName);
			// 设置身高
			heightText.setText(user.getHeight() + " cm");
			// 设置性别
			gender = user.getGender();
			// Values other than 0, 1 and 2 leave the previous text.
			switch (gender) {
			case 0:
				sexText.setText("");
				break;
			case 1:// 男
				sexText.setText("男");
				break;
			case 2:// 女
				sexText.setText("女");
				break;
			}
			// 设置体重
			weightText.setText(user.getWeight() + " kg");
			
			regionNames = new String[WeatherData.regionMap.keySet().size()];
			WeatherData.regionMap.keySet().toArray(regionNames);
			// The adapter is rebuilt with the latest contacts on every successful load.
			adapter = new ContactListAdapter(this, contacts);
			listView.setAdapter(adapter);
			
			ContactDataUtil.setListViewHeight(listView);
		} else {
			ToastUtils.showMessageRes(this, R.string.load_failed);
		}
	}
	
	final void returnResult(){
		Intent intent;
		
		intent = new Intent();
		intent.putExtra("for_Userid", the_byuser_id + "");
		
		// Result code 100 carries the member id, as a string under for_Userid, back to the caller.
		setResult(100, intent);
		
		finish();				
	}
	
	public void back(View view){
		finish();
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so RequestThread's messages are
	 * handled on the UI thread.
	 */
	Handler saveHandler = new ResultHandler(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Cancelled pickers, camera shots and crops are ignored, but super is still called.
		if(resultCode != RESULT_CANCELED){
		switch(requestCode){
		case 0:// 从图库选取
			if(data != null){
			Uri uri = data.getData();
			// The path lookup falls back twice. An empty absolute path tries queryImagePath, a
			// null from that tries getImagePath, and only a null from the last one aborts.
			String path = ImageUtils.getAbsolutePath(uri);
			// 判断图片时候在内存卡还是手机
			if (StringUtils.isEmpty(path)) {
				path = ImageUtils.queryImagePath(this, uri);
			}
			if (path == null) {
				path = ImageUtils.getImagePath(this, uri);
			}
			if (path == null) {
				ToastUtils.showText(this, "获取数据失败!");
				return;
			}
			// The crop activity is given a content Uri for the resolved path.
			Uri imgUrl = ImageUtils.getImageContentUri(this, path);
			if (imgUrl == null) {
				ToastUtils.showText(this, "获取数据失败!");
				return;
			}
			cropImage(imgUrl);
			}
			
			break;
		case 1:// 拍照
			String sdState = Environment.getExternalStorageState();// 拿到SD卡状态
			if (sdState.equals(Environment.MEDIA_MOUNTED)) {
				// Reads the photo from IMAGE_DIR under a name derived from the encoded user id;
				// saveCroppedImage later overwrites this same file.
				File file = new File(AppPaths.IMAGE_DIR, ToastUtils.encodeName(
						appContext.getUserId() + "") + ".jpg");
				Uri uri1 = Uri.fromFile(file);
				cropImage(uri1);
				
			} else {
				ToastUtils.showTextRes(this, R.string.no_storage);
			}
			break;
		case 2:// 裁剪结果
			if(data!=null){
            	saveCroppedImage(data);// 保存裁剪图片
			}
			break;
		}
		}
		
		super.onActivityResult(requestCode,resultCode,data);
	}
	
	public void cropImage(Uri uri){
		Intent intent = new Intent("com.android.camera.action.CROP");

		intent.setDataAndType(uri, "image/*");// 需要裁剪的图片路径
		// A 1:1 aspect, 320x320 output and return-data true make the crop activity return the
		// bitmap in the data extra, which saveCroppedImage reads.
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);

		// Request code 2 brings the result back to the crop case of onActivityResult.
		startActivityForResult(intent, 2);
	}	
	
	private void saveCroppedImage(Intent data) {
		Bundle extras = data.getExtras();
		Bitmap b;
	if (extras != null) {
		b = (Bitmap) extras.getParcelable("data");
		if (b == null) {
			return;
		}
		
		int width = b.getWidth();
		int height = b.getHeight();
		Matrix matrix = new Matrix();
		// Separate scale factors force a 128x128 result. For example, 320x320 scales by 0.4 on
		// both axes, while 300x200 scales by about 0.427 and 0.64, stretching the height.
		float scaleWidth = 128f / width;
		float scaleHeight = 128f / height;
		matrix.postScale(scaleWidth, scaleHeight);
		
		photoBitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
		
		// Same path as the camera case, so each save replaces the previous avatar file.
		photoFile = new File(AppPaths.IMAGE_DIR, ToastUtils.encodeName(
				appContext.getUserId() + "") + ".jpg");
		
		
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(photoFile);
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();

			// The bitmap is compressed as JPEG at quality 80 into memory first, then written to
			// the file in one call.
			photoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos); 
			fos.write(baos.toByteArray());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}		
		
		// After scaling, the bitmap is 128x128, so the radius comes out as 64.
		if(photoBitmap != null){
			// 圆角半径取较长边的一半
			int s;
			if(photoBitmap.getWidth() >= photoBitmap.getHeight()){
				s = photoBitmap.getWidth()/2;
			} else {
				s = photoBitmap.getHeight()/2;
			}
			Bitmap mainBitmap = ImageUtils.getRoundedBitmap(photoBitmap, s);
			headPicView.setImageBitmap(mainBitmap);
		}
	}
		
	}
	
	class DelFamilyAsyncTask extends AsyncTask<Void, Void, Boolean>{

		// 供 DelFamilyParams 访问外部的 Activity
		final ModifyMyFamilyInfoActivity activity = ModifyMyFamilyInfoActivity.this;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		protected void handleResult(Boolean success) {
			super.onPostExecute(success);
		}	

		/**
		 * The delete itself runs on the started DelFamilyThread. This task always returns false
		 * and starts nothing when there is no network.
		 */
		protected Boolean startDelete(Void... params) {
			if(application.isNetworkAvailable()){
				new Thread(new DelFamilyThread(this)).start();				
			}
			return false;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return startDelete(arg0);
		}
		
	}

	/**
	 * Endpoint that RequestThread uses to save the remark.
	 */
	static final String URL_FAMILY = "http://server.example:8866/act/json_201411/family.jsp";

	/** 资料读取的 Handler (读取走 MemberInfoCallback) */
	static class MemberInfoHandler extends Handler {
		MemberInfoHandler(ModifyMyFamilyInfoActivity activity) {
		}
	}

	/** 家人资料 (getEmergencyMedicalInfo) 的回应 */
	static class MemberInfoCallback implements Response.Listener<JSONObject> {
		private final ModifyMyFamilyInfoActivity activity;

		MemberInfoCallback(ModifyMyFamilyInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject json) {
			activity.applyResponse(json);
		}
	}

	/** 确定删除: 在后台删除该家人 */
	static class DeleteConfirmListener implements DialogInterface.OnClickListener {
		private final ModifyMyFamilyInfoActivity activity;

		DeleteConfirmListener(ModifyMyFamilyInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// A new task is created for each confirmation, because an AsyncTask can be executed
			// only once.
			activity.new DelFamilyAsyncTask().execute();
		}
	}

	static class DeleteCancelListener implements DialogInterface.OnClickListener {
		DeleteCancelListener(ModifyMyFamilyInfoActivity activity) {
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 备注输入框的确定: 新备注显示出来, 保存时提交 */
	static class RemarkConfirmListener implements DialogInterface.OnClickListener {
		private final ModifyMyFamilyInfoActivity activity;
		private final EditText edit;

		RemarkConfirmListener(ModifyMyFamilyInfoActivity activity, EditText edit) {
			this.activity = activity;
			this.edit = edit;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Trimmed text is accepted even when empty; save then refuses because the label is
			// blank.
			activity.newRemark = edit.getText().toString().trim();
			activity.user.setLocation(activity.newRemark);
			activity.relationText.setText(activity.newRemark);
		}
	}

	/** 提交 (operateCode 2: 保存备注), 回应交给 saveHandler */
	static class RequestThread implements Runnable {
		private final ModifyMyFamilyInfoActivity activity;
		private final int operateCode;

		RequestThread(ModifyMyFamilyInfoActivity activity, int operateCode) {
			this.activity = activity;
			this.operateCode = operateCode;
		}

		@Override
		public void run() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "setFamilyRemark");
			params.put("userid", activity.application.getUserId());
			params.put("foruserid", activity.the_byuser_id);
			params.put("guanxi", activity.remark);
			// what is set to operateCode, which is how ResultHandler tells a save from a delete.
			Message msg = activity.saveHandler.obtainMessage(operateCode);
			try {
				// Any exception, including a failed post, leaves obj null, which ResultHandler
				// reports as a failed submit.
				msg.obj = ApiClient.post(activity.application, URL_FAMILY, params).getObject();
			} catch (Exception e) {
				msg.obj = null;
			}
			// sendToTarget delivers the message to saveHandler, so the UI work happens on the main
			// thread.
			msg.sendToTarget();
		}
	}

	/** 删除 (what 1) 与保存 (what 2) 的结果 */
	static class ResultHandler extends Handler {
		private final ModifyMyFamilyInfoActivity activity;

		ResultHandler(ModifyMyFamilyInfoActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			// The progress dialog is closed for every outcome, success or failure.
			activity.progressDialog.dismiss();
			if (json == null) {
				ToastUtils.showMessageRes(activity, R.string.submit_faileddd);
			} else {
				ToastUtils.showMessage(activity, json.optString("msg"));
				// The server's msg is shown in either case, but only a delete with a true type
				// finishes the screen.
				if (msg.what == 1 && json.optBoolean("type", false)) {
					activity.returnResult();
				}
			}
		}
	}
}
