/*
 * Lets the asker rate a finished consultation with a star count and an optional comment, then
 * sends both with the problem id. Star taps change starCount and the star images. The submit
 * button starts a worker thread, and its JSON reply goes to the main-thread handler, which closes
 * the screen on success or shows a blocking error dialog.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.HashMap;

import net.tortavia.app.AppConfig;
import net.tortavia.app.AppContext;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.util.UIHelper;
import net.velsaro.app.widget.LoadingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorChatContentEnd extends BaseActivity implements View.OnClickListener{
	//相关引用
	AppContext app;
	

	
	//控件
	private TextView  titleView;
	private Button  submitButton;
	private EditText contentEdit;
	Handler handler = null;
	LoadingDialog progressDialog;
	private Intent intent;
	private ImageView starViews [];

	//数据
	int problemId ;
	/**
	 * Starts at 3. setStarRating keeps it between 0 and 5, and the submitted star value is read
	 * from here.
	 */
	public int starCount = 3;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.doctorchat_content_end);
		initData();
		initViews();
		initHandler();
	}
	

	public void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView.setOnClickListener(UIHelper
				.titleClickListener(DoctorChatContentEnd.this));
		submitButton = (Button) findViewById(R.id.btn_ok);
		contentEdit = (EditText) findViewById(R.id.edit_content);
		
		starViews = new ImageView[] {
				(ImageView) findViewById(R.id.iv_xing1),
				(ImageView) findViewById(R.id.iv_xing2),
				(ImageView) findViewById(R.id.iv_xing3),
				(ImageView) findViewById(R.id.iv_xing4),
				(ImageView) findViewById(R.id.iv_xing5)
		};
		
		submitButton.setOnClickListener(this);
		
		starViews[0].setOnClickListener(this);
		starViews[1].setOnClickListener(this);
		starViews[2].setOnClickListener(this);
		starViews[3].setOnClickListener(this);
		starViews[4].setOnClickListener(this);

	}

	public void initData() {
		app = (AppContext)getApplication();
		intent=getIntent();
		
		// A missing extra gives problem id 0.
		problemId=getIntent().getIntExtra("problem_id", 0);
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_xing1:
			setStarRating(1);
			break;
		case R.id.iv_xing2:
			setStarRating(2);
			break;
		case R.id.iv_xing3:
			setStarRating(3);
			break;
		case R.id.iv_xing4:
			setStarRating(4);
			break;
		case R.id.iv_xing5:
			setStarRating(5);
			break;

		
		case R.id.btn_ok:
			String sendMessage=contentEdit.getText().toString();

			// The prefix is added only to non-empty text, so an empty comment is sent as an empty
			// string.
			if(!sendMessage.equals("")){
				sendMessage="提问者评论："+sendMessage;
			}
			
			submitAssessment(sendMessage);	
			break;

		}
	}

	/**
	 * Raising fills stars above the old count: from 3, tapping 5 fills stars 4 and 5 and sets the
	 * count to 5. Tapping a star at or below the count clears from that star up to the old count
	 * and sets the count to num-1, so from 3, tapping 3 gives 2.
	 */
	public void setStarRating(int num){
		if(starCount<num){
			for(int i=starCount+1;i<=num;i++){
				starViews[i-1].setImageResource(R.drawable.dc_xing1);
			}
			starCount=num;
		}else{
			for(int i=num;i<=starCount;i++){
				starViews[i-1].setImageResource(R.drawable.dc_xing2);
			}
			starCount=num-1;
		}
	}
	
	private void initHandler(){
		handler = new Handler() {
			@Override           
			public void handleMessage(Message msg)   {
				switch(msg.what){
				case 0x81 :{
					String tempString ="";
					// The loading dialog from submitAssessment is closed on every reply before the
					// result is examined.
					if(progressDialog  !=  null){
						progressDialog.dismiss();
					}
					if(msg.obj  !=  null ){
						JSONObject resultJson = (JSONObject)msg.obj;
						try {
							int resultCode = resultJson.getInt("resultcode");
							
							if(resultCode  ==  1){
								ToastUtils.showToastRes(getApplicationContext(), R.string.choose_doctorsubmit);
								finish();	
							}
							else if(resultCode <0){
								tempString ="系统错误！";	
							}
							else {
								tempString =  resultJson.getString("errmsg");
							}
						} catch (JSONException e) {
							tempString =  "数据错误！";
						}
					}else{tempString = "网络错误！";  }
					// On success tempString stays empty, so no dialog appears over the finishing
					// screen.
					if(!tempString.equals(""))
					{
						new AlertDialog.Builder( DoctorChatContentEnd.this ).setCancelable(false). setMessage ( tempString)
						.setPositiveButton(R.string.notice_sure, null).show();
					}
				}break;
				}
				
				
			}
		};
	}
	
	public void submitAssessment(final String sendMessage){
		// The dialog is created before the thread starts so the handler can dismiss it when the
		// reply arrives.
		progressDialog  = new LoadingDialog(this );
		progressDialog.showMessage("正在提交");
		new Thread (  ){
			public void run(){
				try {
					String tempURL=AppConfig.URL_HOST; 
					HashMap<String, Object> params = new HashMap<String, Object>(){{    
						put("action", "createProblemAssess");
						put("userid", app.getUserId());
						put ( "problem_id" ,   problemId)  ; 
						put ( "star" ,   starCount)  ; 
						put ( "text" ,   sendMessage)  ;  						
					}};
					JSONObject resultJson = 
							ApiClient.post(app,tempURL, params).getObject();
					Message msg = new Message();
					msg.what = 0x81;
					msg. obj =resultJson;
					handler.sendMessage(msg ) ;
				} catch (Exception e) {
					handler.sendMessage(ApiClient
							.handleException(DoctorChatContentEnd.this ,  e));
				}
			}

		} .start () ;
	}


	
}
