/*
 * Composes a question for a doctor from free text, age, sex and one optional picture, and posts it
 * with the files as a multipart request. Posting is gated by a counter read from shared
 * preferences: at startup, when the counter is below 1, getProblemList is fetched and any
 * resultcode 1 reply raises the counter; otherwise a purchase popup appears instead. Picked or
 * captured images are decoded down, written as JPEG copies into the cache, shown on the image
 * button and queued in selectedFiles for upload. Both requests report through one main-thread
 * handler.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.AppConfig;
import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.util.FileUtils;
import net.tortavia.app.ui.util.ImageUtils;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.FileTypeUtils;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.util.UIHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorChatContentStart extends BaseActivity{
	//相关引用
	AppContext app;
	User user;
	

	/**
	 * Built in initHandler. It handles the 0x81 replies of both getProblemList and createProblem.
	 */
	Handler handler = null;
	
	//控件
	private TextView  titleView;
	private Intent intent;
	private EditText contentEdit;
	private EditText itemEdit;
	private RadioGroup genderGroup;
	private RadioButton manRadio;
	
	//数据
	private Tweet tweet;
	private boolean isShare;
	private String dateStr;
	int age = 0;
	/**
	 * Default only; submitProblem replaces it with the label of the checked radio button.
	 */
	String sex="男";
	
	//发表


	private TextView dateText;
	TextView  postButton;

	/**
	 * Compressed cache copies queued for upload; their list order gives the img0, img1, ... part
	 * names.
	 */
	ArrayList<File> selectedFiles;
	DoctorChatPopupWindow popupWindow;
	
	
	/**
	 * Posting is allowed once this reaches 1. It is loaded from preferences and raised by each
	 * resultcode 1 reply.
	 */
	private int yimaiCount=0;
	
	
	//图片相关
	private ImageLoader imageLoader;
	private Bitmap previewBitmap = null;
	private String imagePath;
	/**
	 * File name under external storage that the camera writes into.
	 */
	private String tempImageName ="temp_tweet_image";
	/**
	 * Slot in imageButtons that receives the next preview; only the first button sets it, to 0.
	 */
	private int currentImageIndex = 0;
	Uri cameraUri;
	private List<Uri> imageUris;
	private String[] chooserItems;
	private ImageButton[] imageButtons;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorchat_content_start);
		// initData runs before initViews but already looks up views when sharing, which works
		// because setContentView has run.
		initData();
		initViews();
		initHandler();
	}
	

	public void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setOnClickListener(UIHelper
				.titleClickListener(DoctorChatContentStart.this));
		selectedFiles = new ArrayList<File>();
		postButton = (TextView) findViewById(R.id.tv_post);
		dateText = (TextView) findViewById(R.id.tt_datestr);
		dateText.setText(dateStr);	
		itemEdit = (EditText) findViewById(R.id.edit_item);
		genderGroup = (RadioGroup) findViewById(R.id.gender);
		manRadio = (RadioButton) findViewById(R.id.rb_man);
		genderGroup.clearCheck();
		// Clearing and then checking this button guarantees a checked button, which submitProblem
		// needs to read the sex.
		manRadio.setChecked(true);
		// This replaces the array built in initData with a fresh one holding only the first
		// button.
		imageButtons = new ImageButton[10];
		imageButtons[0] =(ImageButton) findViewById(R.id.post_item_image_one) ;

		contentEdit = (EditText) findViewById(R.id.edit_content);
	}

	public void initData() {
		//加载图片
		imageUris = new ArrayList<Uri>();	
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(),
				R.drawable.ico_share_up));
		
		app = (AppContext)getApplication();
		user=app.getLoginUser();
		intent=getIntent();
		isShare = intent.getBooleanExtra("isShare",false);
		dateStr =intent.getStringExtra("datestr");
		if(isShare){
			tweet = (Tweet )intent.getSerializableExtra("tweet");
			imageButtons = new ImageButton[10];
			imageButtons[0] =(ImageButton) findViewById(R.id.post_item_image_one) ;
			// Loads up to 9 thumbnails, showing the next button after each one. Keeping i below 9
			// keeps i+1 inside the 10-slot array.
			for(int i=0;i<tweet.getImages().size()&&i<9;i++){
				Doc doc=tweet.getImages().get(i);
				if(!doc.get("smallpic").equals("")&&imageButtons[i]!=null){
					imageLoader.loadImage( doc.get("smallpic"),imageButtons[i] );
					if(imageButtons[i+1]!=null) imageButtons[i+1].setVisibility(View.VISIBLE);
				}
			}
			

			
		}
		else{tweet = new Tweet ();}
		
		
		// Read before initHandler, so the startup fetch there can be skipped when posting is
		// already allowed.
		yimaiCount = getSavedInt("yimai",0);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued files and frees the preview bitmap's pixels when the screen is destroyed.
		if (selectedFiles.size() > 0 ) {
			selectedFiles.clear();
		}
		if(previewBitmap!=null&&!previewBitmap.isRecycled()){
			previewBitmap.recycle();//回收内存
			previewBitmap =null ;
		}
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_post:
			// With no allowance, the purchase popup is shown instead of posting.
			if(yimaiCount<1){
				showPopup();
				break;
			}
			// The text must be longer than 15 characters. The success toast and the disabled
			// button happen immediately, before any reply.
			if(contentEdit.getText().toString().length()>15){
			submitProblem(contentEdit.getText().toString());
			postButton.setEnabled(false);	
			ToastUtils.showToastRes(this,R.string.choose_doctorsubmit);
			}
			else ToastUtils.showToastRes(this,R.string.choose_doctorChat);
			break;

		case R.id.post_item_image_one:
			currentImageIndex = 0;
			showImageChooser();
			break;

		}
	}
	
	@Override        
	protected void onActivityResult(int requestCode , int resultCode , Intent data )  {
		// Only completed picks are handled: request 0 is the gallery and request 1 is the camera.
		if (resultCode  ==  Activity.RESULT_OK){
			switch (requestCode){
			case 0:
				if(data != null )   {   
					Uri original = data.getData(); 
					// The path is resolved through up to three lookups; if all fail, a toast
					// appears and nothing is added.
					String ori = ImageUtils.getPathFromUri(original);
					if( StringUtils.isEmpty( ori))
						imagePath = ImageUtils.queryImagePath ( this ,   original);
					else 
						imagePath = ori;
					if ( imagePath  ==  null ) {
						imagePath = ImageUtils.getAbsoluteImagePath ( this ,   original);
					}
					if( imagePath ==  null  ) {
						ToastUtils.showLongToast (this, "获取数据失败!");
						return;
					}

					// The file is added to tweet before the type check, so the return below for
					// non-photos comes after it.
					tweet.addFile(new File(imagePath)); 
					String type = FileTypeUtils.getFileType(FileUtils.getFileFormat(imagePath)) ;
					if(!"photo".equals(type)){
						ToastUtils.showToastRes(this, R.string.choose_image);
						return;
					}

					// A thumbnail is tried on newer platforms; otherwise, or if it fails, a bitmap
					// scaled to 100 by 100 is decoded.
					if (   AppContext.isSdkVersionAtLeast( Build.VERSION_CODES .ECLAIR_MR1))   {   
						previewBitmap = ImageUtils.loadThumbnail(this,FileUtils.getFileName(imagePath),
								3);
					} 
					if ( previewBitmap  ==  null &&   !StringUtils. isEmpty(imagePath)){
						previewBitmap = ImageUtils.loadScaledBitmap(imagePath,  100 ,   100);
					}   
				}
				break;
			case 1:
				// The camera wrote its picture to the file chosen in showImageChooser.
				imagePath = cameraUri.getPath ();
				break;
			default:
				break;
			}
			// Any bitmap produced above is freed here, so the preview is always re-decoded from
			// the file below.
			if(previewBitmap  != null && !previewBitmap.isRecycled()){
				previewBitmap.recycle();
				previewBitmap =null ;
			}
			File imageFile=new File(imagePath);
			if (previewBitmap == null && !StringUtils.isEmpty(imagePath)) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// The first pass reads only the dimensions into opts, without decoding pixels.
				opts.inJustDecodeBounds = true;
				previewBitmap = BitmapFactory.decodeFile(
						imageFile.getAbsolutePath(), opts);
				opts.inJustDecodeBounds =  false;
				float maxSize =   1280f;
				int w = opts.outWidth;
				int h = opts.outHeight;
				float hh = maxSize;
				float ww = 720f;
				int be =   1;
				// Sample size example: a 3000x2000 landscape image gives (int)(3000/720) = 4, so
				// it decodes at about 750x500. Square images and those within 720x1280 keep 1.
				if (w > h && w > ww) {
					be = (int) (opts.outWidth / ww);
				} else if (w < h && h > hh) {
					be = (int) (opts.outHeight / hh);
				}
				// Guards against a ratio below 1 reaching inSampleSize.
				if (be  <=  0) be = 1;
				opts.inSampleSize = be;
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opts.inPurgeable =   true;
				opts.inInputShareable =   true;
				previewBitmap = BitmapFactory.decodeFile(
						imageFile.getAbsolutePath(), opts);
			}
			if(previewBitmap !=null) {     
				// The scaled bitmap is written to a copy in the cache directory as a JPEG at
				// quality 80.
				File compressedImageFile=new File(getCacheDir(), "compressed_"+new File(imagePath).getName());
				// The copy is named after the source file, so choosing the same source again
				// yields the same path.
				if(!compressedImageFile.exists()) {
					compressedImageFile.getParentFile().mkdirs();
				}
				try {               
					FileOutputStream fOut = new FileOutputStream(compressedImageFile);            
					// The bitmap is compressed into memory first, then written out in one call.
					ByteArrayOutputStream bOut=new ByteArrayOutputStream();             
					previewBitmap.compress(Bitmap.CompressFormat.JPEG, 80, bOut);              
					fOut.write(bOut.toByteArray());               
					fOut.close();
				}catch (Exception e) {               
					e.printStackTrace();
				}
				// An empty copy means the compress or write failed or produced nothing, so nothing
				// is queued.
				if(compressedImageFile.length() ==  0) {
					ToastUtils.showToast (this, "选择的是空文件");
				} else {
					// File equality compares paths, so a repeat of the same source is rejected.
					if(selectedFiles.contains(compressedImageFile)) {                  
						ToastUtils.showToast ( this ,   "已经添加了该图片");
						return;
					}
					selectedFiles.add(compressedImageFile);
					imageButtons[currentImageIndex].setImageBitmap(previewBitmap);
				}
			}
		}
		super.onActivityResult( requestCode ,   resultCode ,   data);
	}

	/**
	 * Shows a two-item chooser; item 0 opens an image picker as request 0, and item 1 starts the
	 * camera as request 1.
	 */
	public  void showImageChooser() {
		chooserItems = new String[]{
				getString(R.string.media_library),
				getString(R.string.camera)};

		new AlertDialog.Builder(this)
		.setItems(chooserItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent;
				switch (which) {
				case 0:
					intent = new Intent();
					// On KitKat and later the document picker is used; earlier versions use
					// ACTION_GET_CONTENT.
					if (AppContext.isSdkVersionAtLeast(Build.VERSION_CODES.KITKAT)) {
						intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
						intent.addCategory(Intent.CATEGORY_OPENABLE);
						intent.setType("image/*");
					} else {
						intent.setType("image/*");
						intent.setAction(Intent.ACTION_GET_CONTENT);
					}
					startActivityForResult( intent,  0);
					break;
				case 1:
					// The camera output file lives on external storage, so capture is refused when
					// it is not mounted.
					if(!isSdCardMounted()){
						ToastUtils.showToast (DoctorChatContentStart.this, "SD卡不存在,请确认");
						return;
					}
					File file = new File(Environment.getExternalStorageDirectory(),
							tempImageName);
					cameraUri = Uri.fromFile(file);

					intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE );
					intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);  
					startActivityForResult(intent, 1);
					break;
				}
			}
		}).show();
	}
	
	/**
	 * True only when the external storage state is exactly MEDIA_MOUNTED.
	 */
	public boolean isSdCardMounted(){
		return   Environment.getExternalStorageState ( )
				.equals(Environment. MEDIA_MOUNTED );
	}
	
	private void initHandler(){
		handler = new Handler() {
			@Override           
			public void handleMessage(Message msg)   {
				switch(msg.what){
				case 0x81 :{
					String tempString ="";
					if(msg.obj  !=  null ){
						JSONObject resultJson = (JSONObject)msg.obj;
						try {
							int resultCode = resultJson.getInt("resultcode");
							if(resultCode  ==  1){
								ToastUtils.showToastRes(getApplicationContext(), R.string.choose_record);
							    // Both the startup fetch and a submitted problem raise the
							    // allowance on resultcode 1.
							    yimaiCount+=1;
							}
							else {
								tempString = resultJson.getString("errmsg");
							}
						} catch (JSONException e) {
							tempString = "数据错误！";
						}
					}else{tempString = "网络错误！";  } 
					if(!tempString.equals(""))
					{
						ToastUtils.showLongToast (DoctorChatContentStart.this, tempString);
					}
				}break;

				}
				
				
			}
		};
		
	// Runs after the handler is assigned, because the thread posts to it. It fetches only while
	// posting is not yet allowed.
	if(yimaiCount<1){
		new Thread (  ){
			public void run(){
				try {
					String tempURL=AppConfig.URL_HOST; 
					HashMap<String, Object> params = new HashMap<String, Object>(){{    
						put("action", "getProblemList");
						put("userid", app.getUserId());
					}};
					JSONObject resultJson = 
							ApiClient.post(app,tempURL, params).getObject();
					Message msg = new Message();
					msg.what = 0x81;
					msg. obj =resultJson;
					handler.sendMessage(msg ) ;
				} catch (Exception e) {
					handler.sendMessage(ApiClient
							.handleException(DoctorChatContentStart.this ,  e));
				}
			}

		} .start () ;
	}
	}
	
	public void submitProblem(final String sendMessage ){
		// Casting the checked button works only while one is checked, which initViews ensures.
		sex=(( RadioButton)findViewById(genderGroup.getCheckedRadioButtonId())).
				getText().toString() ;
		// Non-numeric or empty age text is sent as 0.
		age= ApiClient.toInt(itemEdit.getText().toString().trim(), 0);	

		final Map<String,File> files =  new HashMap<String,File>();
		new Thread(  ){
			public void run(){
				try {
					String tempURL=AppConfig.URL_HOST; 
					HashMap<String, Object> params = new HashMap<String, Object>(){{    
						put("action", "createProblem");
						put("age", age);
						put("sex", sex);
						put("text", sendMessage);
						put("userid", user.getUid());
						put("filenum", ""+selectedFiles.size());	                  		
			               // The file map is filled inside the initializer on the worker thread,
			               // pairing img0, img1, ... with selectedFiles in order, to match
			               // filenum.
			               for(int i  =  0 ; i<selectedFiles.size(); i++ ){
			            	   files.put( "img"+i,selectedFiles.get(i)); 
			               }   
			               // A sign value is read from the config preferences and sent with each
			               // problem.
			               put("sign", ToastUtils.readPreference(app, "config", "data_token"));
					}};
					JSONObject resultJson = ApiClient.postWithFiles(app,tempURL, params,null,files );
					Message msg = new Message();
					msg.what = 0x81;
					msg. obj =resultJson;
					handler.sendMessage(msg ) ;
				} catch (Exception e) {
					handler.sendMessage(ApiClient
							.handleException(DoctorChatContentStart.this ,  e));
				}
			}
		} .start () ;
		
	}
	
	/**
	 * Centers the popup horizontally and places it partway down. With a 1080x1920 display and an
	 * 800x600 popup, xoff is 400-540 = -140, giving x = 140. yoff is 300-960 = -660, and halving
	 * it gives y = 330.
	 */
	public void showPopup(){
		popupWindow = new DoctorChatPopupWindow(DoctorChatContentStart.this,
				clickListener);
		View parent= findViewById(R.id.tv_title) ;
		 WindowManager manager = getWindowManager(); 
         int width = manager .getDefaultDisplay().getWidth(); 
         int height = manager.getDefaultDisplay().getHeight(); 
         int xoff=popupWindow.getWidth()/2 -width/2;  
         int yoff=  popupWindow.getHeight()/2 -height/2; 
         popupWindow.update();
        popupWindow. showAtLocation(parent, Gravity.LEFT|Gravity.TOP,-xoff, -yoff/2);
		
	}
	
	
	
	/**
	 * Only the buy button is handled; it opens BuyYiMai.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.imbtn_buy :
			Intent intent = new Intent(getApplicationContext(), BuyYiMai.class);
			startActivity(intent);
			break;
		
		
		}
	}

};
	
	//共享性
	public int getSavedInt(String name,int defInt) {
		// The default is part of the key, not the fallback: the key is a fixed prefix, then the
		// user id, the name and defInt joined by underscores. A missing key reads as "0", and a
		// stored non-number would make parseInt throw.
		SharedPreferences sp = getSharedPreferences("data" ,   this.MODE_PRIVATE);		
		String temp=sp.getString("chunyu_" + user.getUid()+
				"_" + name+"_"+defInt, "0");
		return Integer.parseInt(temp);
	}
	


}
