/*
 * Screen for adding or editing one emergency contact (relation, name, mobile). onResume reads
 * name, phone, relation and family_id extras from the activity's intent, fills the three inputs,
 * and sets the title. A non-null family_id marks an existing contact: it selects the edit title,
 * and on save it routes to updateContact instead of addContact. Both methods send the same action
 * to the same endpoint through AppContext.enqueueRequest. They differ only in the extra contactid
 * parameter, and the reply is handled by listener objects that receive this activity.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.contact.ContactPickerPopup;
import net.tortavia.app.contact.ContactsActivity;
import net.tortavia.app.ui.util.ContactDataUtil;

/**
 * 紧急联系人
 */
public class EmergencyContactActivity extends BaseActivity implements View.OnClickListener {

	//标题
	private TextView titleView;
	//保存按钮
	private TextView saveView;
	/**
	 * Starts empty, but onResume overwrites it with getStringExtra, which yields null when the
	 * extra is absent.
	 */
	private String contactName = "";
	private String contactPhone = "";
	private String contactRelation = "";
	//界面跳转意图
	private Intent intent;
	//关系输入框
	EditText relationInput;
	private EditText phoneInput;
	private EditText  nameInput;
	/**
	 * Identifier of the contact being edited, taken from the family_id extra; null means a new
	 * contact is being added.
	 */
	private String  familyId;
	ContactPickerPopup  contactPopup ;
	AppContext appContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.emeragencycontact);
		initViews();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reading extras here rather than in onCreate refills every input from the intent each
		// time the screen comes back to the foreground, replacing whatever was typed before.
		intent = getIntent();
		this.contactName = intent.getStringExtra("name");
		this.contactPhone = intent.getStringExtra("phone");
		this.contactRelation = intent.getStringExtra("relation");
		this.familyId = intent.getStringExtra("family_id");

		// The add title is set first and then replaced only when an id is present, so a missing
		// extra always shows the add title.
		this.titleView.setText("添加紧急联系人");
		if(familyId!=null){
			this.titleView.setText("编辑紧急联系人");
		}
		this.relationInput.setText(this.contactRelation);
		this.nameInput.setText(this.contactName);
		this.phoneInput.setText(this.contactPhone);


	}

	/**
	 * 初始化界面
	 */
	private void initViews() {  
		appContext = (AppContext) getApplication();
		relationInput = (EditText) findViewById(R.id.emergency_relation);
		nameInput = (EditText)  findViewById(R.id.emergency_name);
		phoneInput = (EditText)  findViewById(R.id.emergency_phone);
		saveView = (TextView) findViewById(R.id.emergency_save);
		titleView = (TextView) findViewById(R.id.emergency_title);
		saveView.setOnClickListener(this);
	}

	/** 按钮事件*/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		//返回不保存
		case R.id.emergency_back:
			finish();
			break;
			//保存
		case R.id.emergency_save:
			// The break inside the if stops addContact from also running for an existing contact.
			if(familyId!=null){
				updateContact();
				break;
			}
			addContact();
			break;
		case R.id.emergency_image_more:
			showContactPicker();
			break;
		case R.id.emergency_message:
			openContactList();
			break;


		default:
			break;
		}
	}

	private void openContactList() {
		intent = new Intent().setClass(this,ContactsActivity.class);
		intent.putExtra("ok", "ok");
		startActivity(intent);
	}
	public void updateContact(){
		HashMap<String, String> param = new HashMap<String, String>();
		try{
			param.put("action", "addEmergencyContactPerson");
			param.put("userid", appContext.getUserId() + "");
			// Only plain space characters are removed, and then the text is percent-encoded as
			// UTF-8; for example "a b" becomes "ab". The mobile value below is stripped of spaces
			// but not encoded.
			param.put("relationship", URLEncoder.encode(relationInput.getText().toString().replaceAll(" ", ""), "utf-8"));
			param.put("name", URLEncoder.encode(nameInput.getText().toString().replaceAll(" ", ""), "utf-8"));
			param.put("mobile",phoneInput.getText().toString().replaceAll(" ", ""));
			// This id is the only difference from addContact; the action name is the same for
			// both.
			param.put("contactid",familyId);

		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		appContext.enqueueRequest("http://api.app.example:8866/act/json_201411/userdata.jsp", param, new UpdateContactSuccessListener(this), new UpdateContactErrorListener(this));

	}
	public void addContact(){
		HashMap<String, String> param = new HashMap<String, String>();
		try{
			param.put("action", "addEmergencyContactPerson");
			param.put("userid", appContext.getUserId() + "");
			param.put("relationship", URLEncoder.encode(relationInput.getText().toString().replaceAll(" ", ""), "utf-8"));
			param.put("name", URLEncoder.encode(nameInput.getText().toString().replaceAll(" ", ""), "utf-8"));
			param.put("mobile",phoneInput.getText().toString().replaceAll(" ", ""));
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
		appContext.enqueueRequest("http://api.app.example:8866/act/json_201411/userdata.jsp", param, new AddContactSuccessListener(this), new AddContactErrorListener(this));

	}

	public void showContactPicker(){
		// Both listeners receive this activity so the chosen relation and the popup's dismissal
		// can be acted on here; the picker items come from ContactDataUtil.getPickerData().
		ContactPickListener  old= new ContactPickListener(this);
		ContactPickerDismissListener  oID = new ContactPickerDismissListener(this);
		contactPopup = new ContactPickerPopup(this, old, ContactDataUtil.getPickerData(), oID);
		// The popup is attached to the relation input's window and shown at the bottom centre with
		// no offset.
		contactPopup.showAtLocation((View) findViewById(R.id.emergency_relation), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}



}
