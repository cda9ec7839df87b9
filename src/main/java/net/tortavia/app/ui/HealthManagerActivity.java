/*
 * Shows the user's service list in two tabs above a fixed menu of health and order entries, each
 * opening another screen. onCreate builds managerItems before initViews, because initViews hands
 * that list to the menu adapter. loadData then fetches services, falling back to a cached copy,
 * and parseServices splits them into services (source 1) and otherServices. Switching tabs swaps
 * the two lists, so services always holds the list on screen, and applyServicePictures assigns
 * pictures and refreshes the service adapter. Service taps go through a phone-number check before
 * ActivityUtil.openService.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.ManagerItemAdapter;
import net.tortavia.app.adapter.MyServiceAdapter;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.bean.MoliMyServiceBean;
import net.tortavia.app.ui.util.ActivityUtil;
import net.tortavia.app.ui.util.ContactDataUtil;
import com.zc.molihealth.ui.customview.MyListView;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class HealthManagerActivity extends BaseActivity implements
		View.OnClickListener {

	private MyListView serviceListView;
	private MyListView healthListView;
	AppContext appContext;
	User user;
	private TextView titleView;
	private TextView nameView;
	private TextView behaviorView;
	private ImageView headPicView;
	private ImageView healthHeadPicView;

	private ImageView leftMenuView;

	private ImageLoader defaultFace;

	/**
	 * Registered in onCreate and unregistered in onDestroy. The null check there keeps it from
	 * being unregistered twice.
	 */
	private BroadcastReceiver indexReceiver;
	/**
	 * Always the list currently on screen. The tab listener swaps it with otherServices.
	 */
	List<MoliMyServiceBean> services;
	List<MoliMyServiceBean> otherServices;

	private RadioGroup tabGroup;
	RadioButton tab1;
	RadioButton tab2;

	MyServiceAdapter serviceAdapter;

	private List<HashMap<String, String>> managerItems = null;

	/**
	 * 0 or 1 for the selected tab. Each case swaps the lists only when this differs, so selecting
	 * the current tab again does not swap them back.
	 */
	int tabIndex = 0;

	private void registerIndexReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.zc.molihealth.INDEX");
		indexReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				System.out.println(">>>>>收到广播");
			}
		};
		// The receiver only logs each "com.zc.molihealth.INDEX" broadcast; it changes no state.
		registerReceiver(indexReceiver, intentFilter);
	}

	private void initViews() {
		tabGroup = (RadioGroup) findViewById(R.id.radiogroup);
		tab1 = (RadioButton) findViewById(R.id.radio_tab1);
		tab2 = (RadioButton) findViewById(R.id.radio_tab2);
		serviceListView = (MyListView) findViewById(R.id.lv_server_manager);
		healthListView = (MyListView) findViewById(R.id.lv_healthr_manager);
		leftMenuView = (ImageView) findViewById(R.id.ivLeftMenu);
		titleView = (TextView) findViewById(R.id.tv_head_name);
		headPicView = (ImageView) findViewById(R.id.iv_headpic);
		leftMenuView.setVisibility(View.INVISIBLE);
		headPicView.setImageResource(R.drawable.moli_icon_set);
		nameView = (TextView) findViewById(R.id.tv_name);
		healthHeadPicView = (ImageView) findViewById(R.id.health_headpic);
		behaviorView = (TextView) findViewById(R.id.tv_behavior);
		titleView.setText(R.string.my_service);
		// Falls back to the account when the name is null or empty.
		if (user.getName() != null && user.getName().length() > 0) {
			nameView.setText(user.getName());
		} else {
			nameView.setText(user.getAccount());
		}
		String imgUrl = user.getFace();
		// The face is loaded only for a non-empty URL. Otherwise the layout's own image stays.
		if (!StringUtils.isEmpty(imgUrl)) {
			defaultFace.loadImage(imgUrl, healthHeadPicView);
		}
		behaviorView.setVisibility(View.GONE);
		serviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (serviceAdapter != null) {
					MoliMyServiceBean bean = (MoliMyServiceBean) serviceAdapter
							.getItem(position);
					if (serviceAdapter != null) {
						onServiceClick(bean);
					}
				}
			}
		});
		// managerItems must already be filled by initManagerItems at this point.
		ManagerItemAdapter managerAdapter = new ManagerItemAdapter(
				HealthManagerActivity.this, managerItems);
		healthListView.setAdapter(managerAdapter);
		healthListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				openModule(position);
			}
		});
		healthHeadPicView.setOnClickListener(this);
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both cases mirror each other. Each swaps the lists, restyles the chosen tab
				// orange and the other white, and sets "全部服务" on the chosen tab when its list is
				// empty, or on the other tab when the other list has items. It then rebinds the
				// adapter through applyServicePictures.
				switch (checkedId) {
				case R.id.radio_tab1:
					if (tabIndex != 0) {
						List<MoliMyServiceBean> temp = services;
						services = otherServices;
						otherServices = temp;
						tabIndex = 0;
						tab1.setTextColor(getResources().getColor(
								R.color.dark_orange));
						tab1.setBackgroundResource(R.drawable.rounded_orange2);
						tab2.setTextColor(getResources()
								.getColor(R.color.white));
						tab2.setBackgroundResource(R.drawable.rounded_orange);
						if (services == null || services.size() == 0) {
							tab1.setText("全部服务");
						} else {
							tab1.setText("");
						}
						tab2.setText("");
						if (otherServices != null && otherServices.size() > 0) {
							tab2.setText("全部服务");
						}
						applyServicePictures();
					}
					break;
				case R.id.radio_tab2:
					if (tabIndex != 1) {
						List<MoliMyServiceBean> temp = services;
						services = otherServices;
						otherServices = temp;
						tabIndex = 1;
						tab2.setTextColor(getResources().getColor(
								R.color.dark_orange));
						tab2.setBackgroundResource(R.drawable.rounded_orange2);
						tab1.setTextColor(getResources()
								.getColor(R.color.white));
						tab1.setBackgroundResource(R.drawable.rounded_orange);
						if (services == null || services.size() == 0) {
							tab2.setText("全部服务");
						} else {
							tab2.setText("");
						}
						tab1.setText("");
						if (otherServices != null && otherServices.size() > 0) {
							tab1.setText("全部服务");
						}
						applyServicePictures();
					}
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_server_manager);
		appContext = (AppContext) getApplication();
		user = appContext.getLoginUser();
		// 设置默认头像
		defaultFace = new ImageLoader(BitmapFactory.decodeResource(
				getResources(), R.drawable.user));
		initManagerItems();
		registerIndexReceiver();
		initViews();
		loadData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (indexReceiver != null) {
			unregisterReceiver(indexReceiver);
			indexReceiver = null;
		}
	}

	/**
	 * Assigns picture resource ids by index, up to the shorter of the picture array and each list:
	 * five pictures and three services set pictures on services 0 to 2 only. Both lists are
	 * handled, but only when services is non-empty. The TypedArray is recycled before the adapter
	 * is touched. The adapter is created on the first call and reused after that.
	 */
	private void applyServicePictures() {
		TypedArray serviceMgPics = getResources().obtainTypedArray(
				R.array.service_manager_picture);
		if (services != null && services.size() > 0) {
			int length = serviceMgPics.length() > services.size() ? services
					.size() : serviceMgPics.length();
			for (int i = 0; i < length; i++) {
				int id = serviceMgPics.getResourceId(i, 0);
				MoliMyServiceBean service = services.get(i);
				service.setPicid(id);
			}
			length = serviceMgPics.length() > otherServices.size() ? otherServices
					.size() : serviceMgPics.length();
			for (int i = 0; i < length; i++) {
				int id = serviceMgPics.getResourceId(i, 0);
				MoliMyServiceBean service = otherServices.get(i);
				service.setPicid(id);
			}

		}
		serviceMgPics.recycle();
		if (serviceAdapter == null) {
			serviceAdapter = new MyServiceAdapter(
					this, services);
			serviceListView.setAdapter(serviceAdapter);
		} else {
			serviceAdapter.setData(services);
			serviceAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Appends one map per title, with "img" holding the picture resource id as a string (0 when
	 * the array has no entry there) and "state" "0". The two resource arrays are paired by index.
	 */
	private void loadManagerItems(int arrayid, int picids) {
		String[] titles = getResources().getStringArray(arrayid);
		TypedArray ta = getResources().obtainTypedArray(picids);
		if (titles != null) {
			if (managerItems == null) {
				managerItems = new ArrayList<HashMap<String, String>>();
			}
			for (int i = 0; i < titles.length; i++) {
				int picId = ta.getResourceId(i, 0);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("title", titles[i]);
				item.put("img", String.valueOf(picId));

				item.put("state", "0");
				managerItems.add(item);
			}
		}
		ta.recycle();
	}

	/**
	 * Order matters: a "健康管理" caption (state "1", no image), the health entries, an "订单记录"
	 * caption, then the order entries. openModule's fixed positions depend on this layout. With
	 * three health entries, position 4 is the second caption and positions 5 and 6 are the first
	 * two order entries.
	 */
	private void initManagerItems() {
		if (managerItems == null) {
			managerItems = new ArrayList<HashMap<String, String>>();
		}
		HashMap<String, String> caption1 = new HashMap<String, String>();
		caption1.put("title", "健康管理");
		caption1.put("img", "");
		caption1.put("state", "1");
		managerItems.add(caption1);

		loadManagerItems(R.array.health_manager_item,
				R.array.health_manager_picture);

		HashMap<String, String> caption2 = new HashMap<String, String>();
		caption2.put("title", "订单记录");
		caption2.put("img", "");
		caption2.put("state", "1");
		managerItems.add(caption2);
		loadManagerItems(R.array.order_record_item,
				R.array.order_record_picture);

	}

	/**
	 * Positions with no case, such as the captions at 0 and 4, do nothing.
	 */
	public void openModule(int position) {
		switch (position) {
		case 1:
			openActivity(
					MyHealthXueYaInfoActivity.class, 0);
			break;
		case 2:
			openActivity(
					MyHealthXueTangInfoActivity.class, 0);
			break;
		case 3:
			openActivity(
					MyHealthSportInfoActivity.class, 0);
			break;
		case 5:
			openActivity(MyOrderInfo.class, 0);
			break;
		case 6:
			openActivity(BindDevice.class, 0);
			break;

		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health_headpic:
			openActivity(EditMyProfile.class, 0);
			break;
		default:
			break;
		}
	}

	public void publish(View v) {
		Intent intent = new Intent(this, Settings.class);
		startActivity(intent);
	}

	/**
	 * The cached copy is read before the request, so a failed request parses whatever was last
	 * stored. parseServices ignores it when it is null.
	 */
	private void loadData() {
		String url = "http://api.healthapp.example:8866/act/json_201411/my.jsp";
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "index");
		param.put("userid", appContext.getUserId() + "");
		final JSONObject response = appContext.getCachedJson(url, param);
		appContext.requestJsonWithErrorListener(url, param,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						parseServices(response);
					}
				}, new Response.ErrorListener() {
					// 请求失败时使用缓存数据
					@Override
					public void onErrorResponse(VolleyError error) {
						parseServices(response);
					}
				});
	}

	/**
	 * The lists change only when "type" is true and "services" is a non-empty array. Otherwise the
	 * current lists and adapter stay as they are. Entries that are not JSON objects are skipped.
	 */
	private void parseServices(JSONObject response) {
		if (response != null && response.optBoolean("type", false)) {
			JSONArray nearBys = response.optJSONArray("services");
			if (nearBys != null && nearBys.length() > 0) {
				if (services == null) {
					services = new ArrayList<MoliMyServiceBean>();
				} else {
					services.clear();
				}
				if (otherServices == null) {
					otherServices = new ArrayList<MoliMyServiceBean>();
				} else {
					otherServices.clear();
				}
				for (int i = 0; i < nearBys.length(); i++) {
					JSONObject jsonObj = nearBys.optJSONObject(i);
					if (jsonObj != null) {
						MoliMyServiceBean service = new MoliMyServiceBean();
						service.myMyServiceResolveData(jsonObj);
						if (service.getSource() == 1) {
							services.add(service);
						} else {
							otherServices.add(service);
						}
					}
				}
				applyServicePictures();
			}
		}
	}

	/**
	 * A null user does nothing. A missing mobile number, or one that fails
	 * ContactDataUtil.isMobileNumber, goes to the phone-binding screen first.
	 */
	private void onServiceClick(MoliMyServiceBean bean) {
		if (user != null) {
			if (user.getMobile() != null && user.getMobile().length() > 0) {
				if (ContactDataUtil.isMobileNumber(user.getMobile())) {
					ActivityUtil.openService(this, bean);
				} else {
					openBindPhone();
				}
			} else {
				openBindPhone();
			}
		}
	}

	/**
	 * Reads user, so the login user must be set. The same type value is passed as both "enterFlag"
	 * and "index".
	 */
	private void openActivity(Class<?> toClass, int type) {
		Intent intent = new Intent();
		intent.putExtra("key_userid", "" + user.getUid());
		intent.putExtra("key_username", user.getName());
		intent.putExtra("key_headpic", user.getFace());
		intent.putExtra("key_time", "");
		intent.putExtra("enterFlag", type);
		intent.putExtra("index", type);
		intent.setClass(this, toClass);
		startActivity(intent);
	}

	private void openBindPhone() {
		Intent intent = new Intent();
		intent.setClass(this, MoliBindPhone.class);
		startActivity(intent);
	}
}
