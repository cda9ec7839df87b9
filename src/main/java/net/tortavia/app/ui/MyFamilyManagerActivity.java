/*
 * Lists the user's family circles and opens the detail screen for the one tapped. Each resume
 * calls loadFamilies, and parseFamilyList turns the response into MyFamilyInfo entries for the
 * adapter. A tap sends fs_id, fs_name and fs_addid, the extras MyFamilyInfoSearchActivity reads.
 * The devicetab and servicetab extras choose between a circle-switching mode and a management mode
 * that also offers QR scanning and circle creation.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zbar.lib.CaptureActivity;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.FamilyManagerAdapter;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.tortavia.app.ui.util.ContactDataUtil;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFamilyManagerActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView backView, nameView;
	private ImageLoader imageLoader;
	Intent intent;
	private Button qrButton, createButton;
	private AppContext appContext;
	private ListView listView;
	ArrayList<MyFamilyInfo> familyList;
	/**
	 * Reassigned by the parsing loop, ending on the last row, and again by each item tap.
	 */
	private MyFamilyInfo currentFamily;
	private FamilyManagerAdapter adapter;
	private int deviceTab, serviceTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfamilymanager);
		initViews();
	}

	private void initViews() {
		intent = getIntent();
		deviceTab = intent.getIntExtra("devicetab", 0);

		serviceTab = intent.getIntExtra("servicetab", 0);

		backView = (TextView) findViewById(R.id.myfamily_manage_back);
		nameView = (TextView) findViewById(R.id.myfamily_manage_name);
		listView = (ListView) findViewById(R.id.familymanage_listview);
		appContext = (AppContext) getApplicationContext();
		qrButton = (Button) findViewById(R.id.familymanager_erwei);
		createButton = (Button) findViewById(R.id.familymanager_create);
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(
				getResources(), R.drawable.user));
		// Only the exact pair 101 and 123 selects switching mode, which hides the QR and create
		// buttons; any other pair, such as 101 and 0, gives management mode.
		if (deviceTab == 101 && serviceTab == 123) {
			nameView.setText("切换家人圈");

			qrButton.setVisibility(View.GONE);
			createButton.setVisibility(View.GONE);
		} else {
			nameView.setText("家人圈管理");
			qrButton.setVisibility(View.VISIBLE);
			createButton.setVisibility(View.VISIBLE);
		}
		backView.setOnClickListener(this);
		qrButton.setOnClickListener(this);
		createButton.setOnClickListener(this);

		// 加入家人圈
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {

				currentFamily = (MyFamilyInfo) adapterView
						.getItemAtPosition(position);
				int familyId = currentFamily.getFamily_faId();
				String name = currentFamily.getFamily_fsName();

				AppContext ac = (AppContext) getApplicationContext();
				String addId = currentFamily.getFamily_addId();
				// Both branches open MyFamilyInfoSearchActivity; the creator check happens there,
				// using the fs_addid extra.
				if (addId.equals(ac.getUserId() + "")) {
					intent = new Intent(MyFamilyManagerActivity.this,
							MyFamilyInfoSearchActivity.class);

				} else {
					intent = new Intent(MyFamilyManagerActivity.this,
							MyFamilyInfoSearchActivity.class);

				}
				// 家人圈id
				intent.putExtra("fs_id", familyId);
				// 家人圈名字
				intent.putExtra("fs_name", name);
				// 家人圈addid
				intent.putExtra("fs_addid", addId);
				startActivity(intent);
			}
		});

	}

	@Override
	protected void onResume() {

		super.onResume();
		if (!appContext.isNetworkAvailable()) {
			ToastUtils.show(this, "请连接网络!");
		} else {
			// 拉取家人列表
			loadFamilies();

		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.myfamily_manage_back:
			finish();
			break;
		case R.id.familymanager_erwei:
			Intent intentCapture = new Intent(MyFamilyManagerActivity.this,
					CaptureActivity.class);
			// The head picture comes from the static IndexActivity.familyMember map if set.
			// Otherwise it is the logged-in user's face, and the account is also sent as "guanxi".
			// The scanner always gets state 211.
			if (IndexActivity.familyMember != null) {
				headPic = IndexActivity.familyMember.get("key_headpic");
				intentCapture.putExtra("mem_headpic", headPic);
			} else {
				User currentUser = appContext.getLoginUser();
				headPic = currentUser.getFace();
				intentCapture.putExtra("guanxi", currentUser.getAccount());
				intentCapture.putExtra("mem_headpic", headPic);

			}
			intentCapture.putExtra("state", 211);
			startActivity(intentCapture);
			break;
		case R.id.familymanager_create:

			startActivity(new Intent().setClass(MyFamilyManagerActivity.this,
					Myfamily_BuildActivity.class));

			break;
		}

	}

	/**
	 * Skipped when "type" is false. getJSONArray throws if familycircleArr is missing; the catch
	 * prints it and familyList keeps its old value. Otherwise the adapter is replaced.
	 */
	final void parseFamilyList(JSONObject response) {
		if (response != null) {
			if (response.optBoolean("type", false)) {
				try {
					JSONArray jsonArray = response
							.getJSONArray("familycircleArr");
					familyList = new ArrayList<MyFamilyInfo>();
					if (jsonArray != null) {
						for (int i = 0; i < jsonArray.length(); i++) {
							JSONObject jsonObject = jsonArray.getJSONObject(i);
							currentFamily = new MyFamilyInfo();
							currentFamily.setFamily_addId(jsonObject
									.optString("fs_addid"));
							currentFamily.setFamily_fsName(jsonObject
									.optString("fs_name"));
							currentFamily.setFamily_faId(jsonObject
									.optInt("fs_id"));
							familyList.add(currentFamily);
						}
						adapter = new FamilyManagerAdapter(this, familyList);
						listView.setAdapter(adapter);
						// Run after setAdapter so the computed height counts the new rows.
						ContactDataUtil.setListViewHeight(listView);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 加载家人列表
	 */
	public void loadFamilies() {
		// Sends getMyFamilyCircle with the user id. A null response toasts "返回数据不正确!"; a request
		// error shows the shared error toast.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "getMyFamilyCircle");
		param.put("userid", appContext.getUserId() + "");
		appContext.requestJsonWithErrorListener(
				"http://server.example:8866/act/json_201411/family.jsp", param,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							parseFamilyList(response);
						} else {
							ToastUtils.show(MyFamilyManagerActivity.this,
									"返回数据不正确!");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {

						ToastUtils.showMessage(MyFamilyManagerActivity.this, R.string.e);
					}
				});
	}

	// 头像
	private String headPic;
}
