/*
 * Screen listing the members of the user's family circle, in one of two modes chosen by the
 * "enterstate" intent extra. In mode 0 the header image is shown, the current user is left out of
 * the list, tapping a member opens ModifyMyFamilyInfoActivity, and the list reloads when a started
 * screen returns result code 100. Any other mode works as a picker: every member is listed, and
 * tapping one returns its user id with RESULT_OK and closes the screen. loadFamily sends the
 * request, and both of its listeners funnel into handleFamilyResponse. That method rebuilds the
 * member maps and switches between the list and the progress/refresh panel.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
	
	/**
	 * Set only in picker mode, just before the screen returns its result and finishes.
	 */
	public HashMap<String,String> selectedMember;

	private View progressLayout;
	private View progressBar;
	private View refreshView;
	private ImageView headPic;
	private TextView titleText;
	private ListView familyList;
	
	/**
	 * The same list object is cleared and refilled on each successful load, so an adapter built on
	 * it sees the new rows.
	 */
	ArrayList<HashMap<String,String>> members;
	private BaseListAdapter<HashMap<String,String>> memberAdapter;
	ImageLoader avatarLoader;
	AppContext appContext;
	/**
	 * Read from fs_id, 0 when missing, and passed to AddFamilyMember as "fsid".
	 */
	private int familyId;
	/**
	 * After parsing, this holds the mem_userid of the last member in the reply.
	 */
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
		// A missing extra defaults to 0, which means management mode.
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
			// A missing "type" counts as false and takes the error branch.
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
						// Every field falls back to "" when missing, so later reads of
						// key_relation never see null.
						lastUserId = o.optString("mem_userid", "");
						member.put("key_userid", lastUserId);
						member.put("fs_name", o.optString("fs_name", ""));
						member.put("key_headpic",
								o.optString("mem_headpic", ""));
						member.put("key_relation", o.optString("guanxi", ""));
						if (enterState == 0) {
							// The ids are compared as strings: a user id of 42 becomes "42", and a
							// member whose mem_userid is "42" is skipped in management mode.
							if (!lastUserId.equals(appContext.getUserId()+"")) {
								members.add(member);
							}
						} else {
							members.add(member);
						}
					}
				}
				// A new adapter is created on every successful load, wrapping the shared members
				// list.
				memberAdapter = new FamilyMemberAdapter(this, appContext,
						R.layout.my_family_list_item, members);
				familyList.setAdapter(memberAdapter);
				// Success hides the refresh view, spinner and progress panel, and shows the list.
				setViewsVisible(false, refreshView, progressBar,
						progressLayout);
				setViewsVisible( true, familyList);
			} else {
				// Failure keeps the progress panel visible but swaps the spinner for the
				// tap-to-refresh view, so the user can retry.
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
	
	/**
	 * Hidden views are set to GONE, so they take no layout space.
	 */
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
		// Before reloading, the list and refresh view are hidden and the spinner is shown inside
		// the progress panel.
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
		// Only the result code is checked: both child screens are started with request code 100,
		// and the list reloads only when a child returns result code 100.
		if (100 == resultCode) {
			loadFamily();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 家人列表的回应 */
	static class FamilySuccessListener implements Response.Listener<JSONObject> {
		private final MyFamilyActivity owner;

		FamilySuccessListener(MyFamilyActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onResponse(JSONObject response) {
			owner.handleFamilyResponse(response);
		}
	}

	static class FamilyErrorListener implements Response.ErrorListener {
		private final MyFamilyActivity owner;

		FamilyErrorListener(MyFamilyActivity owner) {
			this.owner = owner;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			owner.handleFamilyResponse(null);
		}
	}

	/**
	 * 点家人: 管理时 (enterState 0) 打开家人资料, 删除后回来重新加载; 切换时选中该家人, 把他的 id 交回
	 */
	static class FamilyItemClickListener implements AdapterView.OnItemClickListener {
		private final MyFamilyActivity owner;

		FamilyItemClickListener(MyFamilyActivity owner) {
			this.owner = owner;
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Each item is one of the HashMaps built in handleFamilyResponse.
			HashMap<String, String> member = (HashMap<String, String>) parent.getItemAtPosition(position);
			if (owner.enterState == 0) {
				Intent intent = new Intent(owner, ModifyMyFamilyInfoActivity.class);
				// key_userid is parsed as an int; an empty or non-numeric id throws
				// NumberFormatException.
				intent.putExtra("userid", Integer.parseInt(member.get("key_userid")));
				owner.startActivityForResult(intent, 100);
			} else {
				owner.selectedMember = member;
				// The picker returns the id as a String under "key_userid".
				owner.setResult(RESULT_OK, new Intent().putExtra("key_userid", member.get("key_userid")));
				owner.finish();
			}
		}
	}

	/** 家人一行: 头像与称呼 (关系, 没有时为家庭圈名) */
	static class FamilyMemberAdapter extends BaseListAdapter<HashMap<String, String>> {
		private final ImageLoader loader;

		FamilyMemberAdapter(MyFamilyActivity activity, AppContext appContext, int layout,
				ArrayList<HashMap<String, String>> members) {
			super(activity, layout, members);
			// Reuses the activity's avatarLoader, so all rows share one loader.
			this.loader = activity.avatarLoader;
		}

		@Override
		protected void bindView(View view, int position, HashMap<String, String> member) {
			loader.displayAvatar(member.get("key_headpic"), (ImageView) view.findViewById(R.id.iv_family_head));
			// handleFamilyResponse stores "" for a missing relation, so length() here does not
			// meet null.
			String relation = member.get("key_relation");
			((TextView) view.findViewById(R.id.tv_family_name))
					.setText(relation.length() > 0 ? relation : member.get("fs_name"));
		}
	}
}
