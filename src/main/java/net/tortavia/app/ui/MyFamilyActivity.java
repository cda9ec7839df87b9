package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.velsaro.app.adapter.BaseListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyFamilyActivity extends BaseActivity {
	
	public HashMap<String,String> selectedMember;

	private View progressLayout;
	private View progressBar;
	private View refreshView;
	private ImageView headPic;
	private TextView titleText;
	private ListView familyList;
	
	ArrayList<HashMap<String,String>> members;
	private BaseListAdapter<HashMap<String,String>> memberAdapter;
	ImageLoader avatarLoader;
	AppContext appContext;
	private int familyId;
	private String lastUserId;
	int enterState;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_family);
		initViews();
		loadFamily();
	}
	
	private void initViews() {
		enterState = getIntent().getIntExtra("enterstate", 0);
		appContext = (AppContext) getApplicationContext();
		avatarLoader = new ImageLoader(BitmapFactory.decodeResource(
				getResources(), R.drawable.user));
		familyList = (ListView) findViewById(R.id.listView);
		familyList.setOnItemClickListener(new FamilyItemClickListener(this));
		progressLayout = findViewById(R.id.ll_progress);
		progressBar = findViewById(R.id.progressBar);
		refreshView = findViewById(R.id.refresh);
		titleText = (TextView) findViewById(R.id.tv_head_name);
		headPic = (ImageView) findViewById(R.id.iv_headpic);
		headPic.setImageResource(R.drawable.add_w);
		if (enterState == 0) {
			headPic.setVisibility(View.VISIBLE);
			titleText.setText("我的家人");
		} else {
			headPic.setVisibility(View.GONE);
			titleText.setText("切换家庭成员");
		}
		((ImageView)findViewById(R.id.ivLeftMenu)).setImageResource(R.drawable.family_back);
	}

	private void loadFamily() {
		Map<String,Object> params=new HashMap<String,Object>();
		params.put("action", "indexfamily");
		params.put("userid", appContext.getUserId()+"");
		appContext.requestJsonWithErrorListener("http://api.service.example:8866/act/json_201411/friendster.jsp", params, new FamilySuccessListener(this), new FamilyErrorListener(this));
	}

	private void handleFamilyResponse(JSONObject response) {
		if (response != null) {
			if (response.optBoolean("type", false)) {
				// 渲染列表
				if (members == null) {
					members = new ArrayList<HashMap<String, String>>();
				} else {
					members.clear();
				}
				familyId = response.optInt("fs_id", 0);
				JSONArray array = response.optJSONArray("familyArray");
				if (array != null && array.length() > 0) {
					for (int i = 0; i < array.length(); i++) {
						HashMap<String, String> member = new HashMap<String, String>();
						JSONObject o = array.optJSONObject(i);
						lastUserId = o.optString("mem_userid", "");
						member.put("key_userid", lastUserId);
						member.put("fs_name", o.optString("fs_name", ""));
						member.put("key_headpic",
								o.optString("mem_headpic", ""));
						member.put("key_relation", o.optString("guanxi", ""));
						if (enterState == 0) {
							if (!lastUserId.equals(appContext.getUserId()+"")) {
								members.add(member);
							}
						} else {
							members.add(member);
						}
					}
				}
				memberAdapter = new FamilyMemberAdapter(this, appContext,
						R.layout.my_family_list_item, members);
				familyList.setAdapter(memberAdapter);
				setViewsVisible(false, refreshView, progressBar,
						progressLayout);
				setViewsVisible( true, familyList);
			} else {
				setViewsVisible(false, progressBar,
						familyList);
				setViewsVisible( true, refreshView,
						progressLayout);
				Toast.makeText(appContext, response.optString("msg", "未知错误"),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			setViewsVisible(false, progressBar,
					familyList);
			setViewsVisible( true, refreshView,
					progressLayout);
			Toast.makeText(appContext, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void setViewsVisible(boolean visible,View... views) {
		if (visible) {
			for (View v : views) {
				v.setVisibility(View.VISIBLE);
			} 
		} else {
			for (View v : views) {
				v.setVisibility(View.GONE);
			}
		}
	}
	
	public void back(View v) {
		finish();
	}
	
	public void publish(View v) {
		Intent intent = new Intent(MyFamilyActivity.this,AddFamilyMember.class);
		intent.putExtra("fsid", familyId);
		startActivityForResult(intent,100);
	}
	
	public void refresh(View v) {
		setViewsVisible(false, refreshView, familyList);
		setViewsVisible( true, progressBar,
				progressLayout);
		loadFamily();
	}
	
	
	public void openMenu(View view) {
		finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (100 == resultCode) {
			loadFamily();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	
	
}
