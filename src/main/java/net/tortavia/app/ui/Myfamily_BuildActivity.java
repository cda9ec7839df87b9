/*
 * Creates a family circle or renames an existing one on a single screen, choosing the mode by
 * whether the starting intent carries an "updatenickname" extra. initViews sets the labels for
 * that mode and, when renaming, fills in "fs_name". Tapping the button checks the network and for
 * non-empty input, then sends either the create or the rename request to the same family endpoint
 * with the name URL-encoded. A created circle leads to a dialog that offers to invite members, and
 * a successful rename opens the circle manager screen with the new name.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import net.tortavia.app.AppContext;
import net.tortavia.custom.dialog.PromptDialog;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

public class Myfamily_BuildActivity extends BaseActivity implements
		View.OnClickListener {
	AppContext appContext;
	private Button createButton;
	private TextView backButton;
	private TextView nameText;
	private TextView hintText;
	private LinearLayout linearLayout;
	EditText inputEdit;
	/**
	 * Starting intent, kept so onClick can check the mode again.
	 */
	Intent intent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfamily_build);
		initViews();
	}

	private void initViews() {
		appContext = (AppContext) getApplicationContext();
		intent=getIntent();
		createButton = (Button) findViewById(R.id.bulid_family);
		inputEdit = (EditText) findViewById(R.id.build_editinput);
		backButton = (TextView) findViewById(R.id.myfamily_build_back);
		nameText = (TextView) findViewById(R.id.myfamily_build_name);
		hintText = (TextView) findViewById(R.id.family_build_hint);
		linearLayout = (LinearLayout) findViewById(R.id.myfamily_bulid_linear);
		// A non-null "updatenickname" extra selects rename mode; otherwise the create-mode hint
		// and layout are made visible.
		if (intent.getStringExtra("updatenickname")!=null) {
			inputEdit.setText(intent.getStringExtra("fs_name"));
			nameText.setText("修改圈名");
			createButton.setText("修改");
		}else{
			inputEdit.setText("");
			nameText.setText("创建新的圈");
			createButton.setText("创建");
			hintText.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.VISIBLE);
		}
		// Defaults to 0 when the extra is absent; only renameFamily reads it.
		fs_id = intent.getIntExtra("fs_id", 0);
		createButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.myfamily_build_back:
			finish();
			break;
		case R.id.bulid_family:
			if (!appContext.isNetworkAvailable()) {
				ToastUtils.showToast(this, "请连接网络!");
			}else {

					// The input is not trimmed, so a name made only of spaces passes this check.
					if (!inputEdit.getText().toString().equals("")) {
						
							if (intent.getStringExtra("updatenickname") != null) {
								renameFamily(inputEdit
										.getText().toString());
							} else {
								createFamily();
							}
						}
					else {
						ToastUtils.showLongToast(appContext, "请输入你要创建的圈子名称");
					}
				}
			break;
		}
	}
	

	/**
	 * Circle id from the starting intent, sent as "fs_id" in the rename request.
	 */
	private int fs_id;
	// 创建新的圈
	public void createFamily(){
		HashMap<String, String> params = new HashMap();		
		// The name is URL-encoded before it goes into params; if encoding throws, "familyname" is
		// left out.
		try {
			params.put("action", "createFamilyCircle ");
			params.put("userid", ""+appContext.getUserId());
			params.put("familyname", URLEncoder.encode(inputEdit.getText().toString(), "utf-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		appContext.enqueueRequest("http://api.healthapp.example:8866/act/json_201411/family.jsp", params,
				new Response.Listener<JSONObject>() {
					public void onResponse(JSONObject json) {
							// A reply without "code" reads as 0 and is treated as success.
							int code = json.optInt(
									"code", 0);
							String message  = json.optString(
									"msg", "");
						if (code == 0) {
							// The new circle's id comes from the reply's "fs_id", or 0 if it is
							// absent.
							showInviteDialog(json.optInt("fs_id"));
						} else {
							ToastUtils.showLongToast(appContext, message);
						}
					}

				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						ToastUtils.showLongToast(appContext, "网络错误,请重新提交!");
					}
				});
	}

	// 修改圈名
	public void renameFamily(String familyName) {
		HashMap<String, String> params = new HashMap();
		params.put("action", "renameFamilyCircle");
		params.put("userid", "" + appContext.getUserId());
		params.put("fs_id", "" + fs_id);
		try {
			params.put("familyname", URLEncoder.encode(familyName, "utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		appContext.enqueueRequest("http://api.healthapp.example:8866/act/json_201411/family.jsp", params,
				new Response.Listener<JSONObject>() {

					public void onResponse(JSONObject json) {
						int code = json.optInt(
								"code", 0);
						String message  = json.optString(
								"msg", "");
						// On success the server message is shown and the manager screen opens with
						// the typed name; a non-zero code shows nothing.
						if (code == 0) {
							ToastUtils.showLongToast(appContext, message);
											// The target activity is named by its full class name
											// string.
											Intent intent = new Intent().setClassName(
													Myfamily_BuildActivity.this,
													"net.tortavia.app.ui.MyFamilyManagerActivity");
											intent.putExtra("fs_name", inputEdit
													.getText().toString());
											startActivity(intent);
											
										}
					}
				}, new Response.ErrorListener() {

					public void onErrorResponse(VolleyError error) {
						ToastUtils.showLongToast(appContext, "网络错误,请重新提交！");
					}
				});
	}

	// 圈子创建后询问是否邀请家人
	public void showInviteDialog(final int familyid) {
		// After a circle is created, asks whether to invite members. "Go now" opens
		// AddFamilyMember with the id under "fsid", and "Later" finishes this screen.
		PromptDialog.Builder builder = new PromptDialog.Builder(this);
		LinearLayout view = new LinearLayout(this);
		TextView textView = new TextView(this);
		
		view.addView(textView);
		builder.setTitle("温馨提示");
		builder.setMessage("圈子已创建,需要邀请家人成员吗?");
		builder.setPositiveButton("马上去", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
				// This screen stays open underneath the member screen.
				Intent intent=new Intent(Myfamily_BuildActivity.this,AddFamilyMember.class);
				intent.putExtra("fsid", familyid);
				startActivity(intent);
			}
		});
		builder.setNegativeButton("稍候去", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		
		PromptDialog dialog = builder.create();
		dialog.show();
	}

}
