/*
 * Builds the family health home screen: a looping ad banner, a paged grid of services, and a
 * three-row health list for blood pressure, blood sugar and steps. onCreate reads the signed-in
 * user and list rows, registers a refresh receiver, binds views, then requests the index JSON and
 * an app version check. Volley listeners, held as static nested classes with a reference back to
 * the activity, feed responses into onIndexLoaded, which fills healthData, the banner, the grid
 * and the list rows. Grid taps route through fee and mobile-number checks to a service, a payment
 * prompt or phone binding. Invitations are loaded on broadcast and shown one dialog at a time,
 * with messageIndex tracking the current one.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.social.share.widget.ShareContent;
import com.social.share.widget.SharePopup;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.StatusBarTint;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.adapter.ListViewPagerAdapter;
import net.tortavia.app.listener.RefreshCallback;
import net.tortavia.app.ui.bean.AdBanner;
import net.tortavia.app.ui.bean.HealthData;
import net.tortavia.app.ui.bean.MoliMyServiceBean;
import net.tortavia.app.ui.bean.MoliServiceBean;
import net.tortavia.app.ui.util.ActivityUtil;
import net.tortavia.app.ui.util.ContactDataUtil;
import net.tortavia.app.ui.util.FamilyUtils;
import net.tortavia.custom.dialog.PromptDialog;
import net.tortavia.custom.view.CustomIndicator;
import net.tortavia.cycleviewpager.lib.CycleViewPager;
import net.velsaro.app.adapter.CommonAdapter;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.bean.InboxMessage;
import net.velsaro.app.bean.Update;
import net.velsaro.app.bean.User;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.widget.AdapterView;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import net.tortavia.app.service.UpdateAppService;
import net.velsaro.app.adapter.ViewHolder;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * This class is to show my family's health data.
 */

public class MyFamilyHealthActivity extends BaseActivity implements
		RefreshCallback, CycleViewPager.OnBannerClickListener {

	/**
	 * Built in initData around a bitmap decoded from a drawable resource, and passed to
	 * ViewFactory for every banner image.
	 */
	private ImageLoader banner;

	private CycleViewPager cycleViewPager;

	/**
	 * Padded copy of the banner images rebuilt by setBannerItems: one extra view at each end for
	 * looping.
	 */
	private List<ImageView> bannerViews = new ArrayList<ImageView>();

	/**
	 * Holds the last parsed index response; onItemClick and onBannerClick read services and
	 * banners from it.
	 */
	private HealthData healthData;

	private ViewPager homePager;
	private ListViewPagerAdapter pagerAdapter;

	/**
	 * Its current page is read by onItemClick and set by pageChangeListener.
	 */
	CustomIndicator indicator;

	private ScrollView scrollView;
	private ProgressDialog progressDialog;

	private TextView headNameText;
	private ImageView leftMenuIcon;
	private ImageView headPicIcon;
	private ListView stewardList;
	private CommonAdapter<HashMap<String, String>> stewardAdapter;
	private DisplayMetrics displayMetrics;
	/**
	 * Row maps shared by both steward adapters; keys are key_icon, key_name, key_num, key_data and
	 * key_time.
	 */
	ArrayList<HashMap<String, String>> itemList;
	/**
	 * Registered in onCreate and unregistered in onDestroy.
	 */
	private BroadcastReceiver indexReceiver;

	AppContext appContext;
	User user;
	private SharePopup sharePopup;
	private ShareContent shareContent;

	/**
	 * 设置Activity的透明状态栏，SDK版本不低于19有效。
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		// OR sets only the translucent-status bit, and AND with its complement clears it, leaving
		// other window flags as they were.
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		// The changed flags take effect only once written back to the window.
		win.setAttributes(winParams);
	}

	@Override
	protected void onDestroy() {
		// Pairs with registerIndexReceiver in onCreate; Android throws IllegalArgumentException
		// when unregistering a receiver that was never registered.
		unregisterReceiver(indexReceiver);
		super.onDestroy();
	}

	private void registerIndexReceiver() {
		IntentFilter filter = new IntentFilter();
		// Only broadcasts with this action reach IndexReceiver.
		filter.addAction("com.zc.molihealth.INDEX");
		indexReceiver = new IndexReceiver(this);
		registerReceiver(indexReceiver, filter);
	}

	private void initData() {
		appContext = (AppContext) getApplicationContext();
		user = appContext.getLoginUser();
		banner = new ImageLoader(BitmapFactory.decodeResource(getResources(),
				R.drawable.banner_jiankang));

		// steward data
		String[] strings = getResources().getStringArray(R.array.health_itemdata);
		// Icons are read by the same index as the names; getResourceId returns 0 when the icon
		// array is shorter than the name array.
		TypedArray icons = getResources()
				.obtainTypedArray(R.array.health_itempicture);
		if (strings != null) {
			itemList = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < strings.length; i++) {
				int id = icons.getResourceId(i, 0);
				HashMap<String, String> map = new HashMap<String, String>();
				// The resource id is stored as a decimal string and parsed back in
				// StewardListAdapter.convert.
				map.put("key_icon", id + "");
				map.put("key_name", strings[i]);
				// Starts as the row position; updateHealthData replaces it with the counts from
				// the server.
				map.put("key_num", i + "");
				// Placeholder text shown until the first index response fills the row.
				map.put("key_data", "加载中...");
				map.put("key_time", "加载中...");
				itemList.add(map);
			}
		}
		// A TypedArray must be recycled after use.
		icons.recycle();

		// The popup and its listeners are tied to the parent activity; the casts assume that
		// parent is a MainActivity and throw ClassCastException if it is not.
		sharePopup = new SharePopup(getParent());
		sharePopup.setShareListener((MainActivity) getParent());
		sharePopup.setOnDismissListener((MainActivity)getParent());
		
		shareContent = new ShareContent();
		shareContent.setTargetUrl("http://www.health.example/download/index.html");
		shareContent.setImageUrl("http://api.health.example:8866/upload/logo.png");
		shareContent.setText("下载乐活APP，让乐活相伴，健康随行。");
		shareContent.setTitle(getResources().getString(R.string.app_name_yibang));

	}

	private void setBannerItems(List<AdBanner> result) {
		// A null or empty result leaves the current banners untouched.
		if (result != null && result.size() > 0 && bannerViews != null) {
			if (bannerViews.size() > 0) {
				bannerViews.clear();
			}
			// 首尾各多加一张，供循环轮播
			bannerViews.add(net.tortavia.cycleviewpager.lib.ViewFactory.getImageView(this, banner,
					result.get(result.size() - 1).getImageUrl()));
			for (int i = 0; i < result.size(); i++) {
				bannerViews.add(net.tortavia.cycleviewpager.lib.ViewFactory.getImageView(this, banner,
						result.get(i).getImageUrl()));
			}
			// For banners A, B, C the list becomes C, A, B, C, A, which is five views for three
			// banners; onBannerClick subtracts one to map back.
			bannerViews.add(net.tortavia.cycleviewpager.lib.ViewFactory.getImageView(this, banner,
					result.get(0).getImageUrl()));

			// The pager is a fragment from the layout; without it the views are built but never
			// shown.
			if (cycleViewPager != null) {
				cycleViewPager.setLoop(true);
				cycleViewPager.setData(bannerViews, result, this);
				cycleViewPager.setAutoPlay(true);
				// Auto play moves to the next banner every 5000 ms.
				cycleViewPager.setInterval(5000);
				cycleViewPager.start();
			}

		}

	}

	/**
	 * 初始化页面
	 */
	private void initPage() {

		scrollView.smoothScrollTo(0, 0);
		// Dismissed at the end of onIndexLoaded, on success and on both failure paths alike.
		progressDialog = ActivityUtil.createProgressDialog(this);
		// Stays empty until the first response, and onItemClick returns early while it has no
		// services.
		healthData = new HealthData();
		loadMyIndex();
		// check update
		checkAppUpdate();

	}

	/**
	 * 初始化功能框
	 */
	private void initServiceGrid(List<Object> result) {
		TypedArray icons = getResources().obtainTypedArray(
				R.array.home_service_picture);
		// The loop runs over the icon count, so result needs at least as many entries as the
		// home_service_picture array.
		for (int i = 0; i < icons.length(); i++) {
			MoliServiceBean bean = (MoliServiceBean) result.get(i);
			bean.setImageId(icons.getResourceId(i, 0));
			// For a paid user, fee services (isfee 1) become 2, so onItemClick sends them straight
			// to handleServiceClick.
			if (healthData.isPaid() && bean.getIsfee() == 1) {
				bean.setIsfee(2);
			}
		}
		icons.recycle();

		pagerAdapter = new ListViewPagerAdapter(this, result, indicator, 9, 0);
		homePager.setAdapter(pagerAdapter);
		// Keeps the indicator in step with the visible grid page.
		homePager.setOnPageChangeListener(pageChangeListener);
	}
	
	/**
	 * 初始化管家列表
	 */
	private void initStewardList(){
		stewardList = (ListView)findViewById(R.id.lv_steward);
		stewardAdapter = new StewardListAdapter(this, this,
				R.layout.steward_list_item, itemList);

		displayMetrics = getResources().getDisplayMetrics();
		// Sized so every row shows inside the scroll view: 60 dp per row plus 1 dp per gap; with 3
		// rows at density 2.0 that is 120 × 3 + 4 = 364 px.
		stewardList.getLayoutParams().height = 
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
						displayMetrics)
				* itemList.size()
				+ (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
						itemList.size() - 1, displayMetrics);
		stewardList.setAdapter(stewardAdapter);
		stewardList.setOnItemClickListener(new StewardItemClickListener(this));
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		// The layout must be set before bindViews looks up its views.
		setContentView(R.layout.activity_my_family_health);
		// 4.4以上系统状态栏透明
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 设置状态栏透明
			setTranslucentStatus(true);

			StatusBarTint tintManager = new StatusBarTint(this);
			// 打开状态栏控制
			tintManager.setStatusBarTintEnabled(true);
			// An alpha of 0 makes the tint over the status bar fully transparent.
			tintManager.setStatusBarAlpha(0.0F);
		}
		// initData must run first because bindViews builds the list from itemList, and initPage's
		// request needs appContext and user.
		initData();
		
		registerIndexReceiver();
		bindViews();
		initPage();
	}

	/**
	 * 初始化视图
	 */
	private void bindViews() {
		leftMenuIcon = (ImageView) findViewById(R.id.ivLeftMenu);
		headNameText = (TextView) findViewById(R.id.tv_head_name);
		headPicIcon = (ImageView) findViewById(R.id.iv_headpic);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// The banner pager is a fragment, so it is found through the fragment manager, not
		// findViewById.
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		indicator = (CustomIndicator) findViewById(R.id.indicator);
		homePager = (ViewPager) findViewById(R.id.pager);
		headPicIcon.setImageResource(R.drawable.moli_icon_share);
		leftMenuIcon.setImageResource(R.drawable.moli_icon_family);
		headPicIcon.setVisibility(View.VISIBLE);
		headNameText.setText("首页");
		// Needs itemList, which initData fills earlier in onCreate.
		initStewardList();
	}
	
	/**
	 * Finishes this activity when called with the tapped view.
	 */
	public void back(View view) {
		finish();
	}
	/**
	 * 加载浮动列表数据
	 * @param json
	 */
	private void updateHealthData(JSONObject json) {
		// 更新数据
		healthData.parse(json);
		// Banners and services are taken from the freshly parsed data before the list rows are
		// rewritten.
		this.setBannerItems(healthData.getBanners());
		this.initServiceGrid(healthData.getServices());
		// 加载浮动列表数据
		itemList.get(0).put("key_num",
				healthData.getPressureNum());
		itemList.get(1).put("key_num",
				healthData.getSugarNum());
		itemList.get(2).put("key_num",
				healthData.getStepNum());
		// A high reading of 120 and a low of 80 give "120/80 mmHg".
		itemList.get(0).put("key_data",healthData.getHighPressure()+"/"+healthData.getLowPressure() + " mmHg");
		itemList.get(1).put("key_data",healthData.getSugarPeriod() +" "+ healthData.getSugarValue()+ " mmol/L");
		itemList.get(2).put("key_data",
				"已完成步数 " + healthData.getSteps() + " 步");
		
		itemList.get(0).put("key_time",healthData.getPressureTime());
		itemList.get(1).put("key_time",healthData.getSugarTime());
		itemList.get(2).put("key_time",healthData.getStepTime());

	}
	/**
	 * 开启菜单
	 * 
	 * @param v
	 */
	public void openMenu(View v) {

		Intent intent = new Intent(this,MyFamilyActivity.class);
		startActivity(intent);
		
	}
	/**
	 * 分享APP
	 * @param v
	 */
	public void publish(View v) {
		// Dims the parent window to half alpha before the popup opens over it.
		ActivityUtil.setBackgroundAlpha(
				getParent(), 0.5f);
		sharePopup.setShareContent(shareContent);
		sharePopup.prepare();
		// The popup is anchored at the bottom centre of the scroll view.
		sharePopup.showAtLocation((View) findViewById(R.id.scrollView),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}


	/**
	 * 首页加载完成
	 * 
	 * @param json
	 */
	private void onIndexLoaded(JSONObject json) {

		// Success needs a boolean "type" of true; a missing flag or a null json falls to the else
		// branch.
		if (json != null && json.optBoolean("type", false)) {

			updateHealthData(json);
			// 加载浮动列表数据
			stewardAdapter = new StewardDataAdapter(this, this,
					R.layout.steward_list_item, itemList);

			stewardList.setAdapter(stewardAdapter);
			// Same height formula as initStewardList.
			stewardList.getLayoutParams().height = 
					(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60,
							displayMetrics)
					* itemList.size()
					+ (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
							itemList.size() - 1, displayMetrics);
		} else {
			// Shows the server's msg, or the fallback text when json is null or has no msg.
			ToastUtils.showToast(appContext,
					json != null ? json.optString("msg", "未知错误") : "未知错误");
		}
		// Reached on both branches, so the progress dialog always closes after a response or
		// fallback.
		progressDialog.dismiss();

	}

	/**
	 * 加载首页
	 */
	final void loadMyIndex() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getMyIndex");
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", "" + user.getUid());
		String url = "http://api.health.example:8866/act/json_201411/apppush.jsp";
		// The cached response is read before the request so that IndexErrorListener can show it if
		// the network call fails.
		JSONObject json = appContext.getCachedJson(url, params);
		appContext.requestJsonWithErrorListener(url, params, new IndexListener(this),
				new IndexErrorListener(this, json));
	}

	/**
	 * 检查程式更新
	 */
	private void checkAppUpdate() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getAppNewVersion");
		params.put("userid", "" + appContext.getUserId());
		String url = "http://api.health.example:8866/act/json_201411/app_update.jsp";
		// UpdateListener compares the returned version code with the installed one.
		appContext.requestJsonWithErrorListener(url, params,
				new UpdateListener(this), new UpdateErrorListener(
						this));
	}

	private void loadMemberNo(InboxMessage message) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "memberNO");
		params.put("userid", "" + appContext.getUserId());
		// extension2 holds the productID taken in AddMemberMessageListener; Integer.parseInt
		// throws NumberFormatException unless it is a decimal integer.
		params.put("fs_id", "" + Integer.parseInt(message.getExtension2()));
		params.put("mid", "" + message.getId());
		String url = "http://api.health.example:8866/act/json/friendster.jsp";
		// This call returns a String body, which MemberNoListener parses with the json helper.
		appContext.enqueueRequest(
				url,
				params,
				new MemberNoListener(this), new MemberNoErrorListener(this));
	}

	private void loadMemberContent(InboxMessage message) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "membercon");
		params.put("userid", "" + appContext.getUserId());
		params.put("fs_id", "" + Integer.parseInt(message.getExtension2()));
		params.put("mid", "" + message.getId());
		String url = "http://api.health.example:8866/act/json/friendster.jsp";
		// Second step of accepting an invitation, sent only after memberNO reports success.
		appContext.enqueueRequest(
				url,
				params,
				new MemberConListener(this), new MemberConErrorListener(this));
	}

	/**
	 * 加载通知消息
	 */

	final void loadAddMemberMessage() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getAddMemberMessage");
		params.put("userid", "" + appContext.getUserId());
		// Asks for the first page of invitations only.
		params.put("pages", "0");
		String url = "http://api.health.example:8866/act/json_201411/userdata.jsp";
		appContext.requestJsonWithErrorListener(url, params,
				new AddMemberMessageListener(this), new AddMemberMessageErrorListener(this));
	}

	/*
	 * 打开相应服务
	 */
	private void openService(MoliServiceBean serviceBean) {

		// The phone doctor service logs its use and then dials service_url as a number instead of
		// opening a page.
		if (serviceBean.getService_name().equals("电话医生")) {

			ActivityUtil
					.reportServiceUse(appContext, serviceBean.getId());
			FamilyUtils.dial(
					this, serviceBean.getService_url());

		} else {
			ActivityUtil.openService(
					this, serviceBean);
		}
	}

	/**
	 * handle service click
	 * @param serviceBean
	 */
	private void handleServiceClick(MoliServiceBean serviceBean) {
		// "更多" opens the placeholder dialog with no phone check; every other service needs a
		// stored mobile that passes isValidMobile.
		if (serviceBean.getService_name().equals("更多")) {
			showMoreServiceDialog();
		} else if (user.getMobile() != null && user.getMobile().length() > 0) {
			if (ContactDataUtil
					.isValidMobile(user.getMobile())) {
				openService(serviceBean);
			} else {
				openBindPhone(serviceBean);
			}
		} else {
			openBindPhone(serviceBean);
		}
	}
	/*
	 * 点击服务格子事件
	 */
	@Override
	public void onItemClick(View v, int index, long position) {

		if (healthData.getServices() == null
				|| healthData.getServices().size() <= 0) {
			return;
		}
		// The tapped service is looked up and acted on only when the indicator is on the first
		// grid page.
		if (indicator.getCurrentCount() == 0) {
			MoliServiceBean mservice = (MoliServiceBean) healthData.getServices().get(
					index);
			// Fee services are checked in order: payment due shows the fee prompt, paid opens the
			// service, and otherwise a valid mobile opens the business page while a missing or
			// invalid one goes to phone binding.
			if (mservice.getIsfee() == 1) {

				if (healthData.needsPayment()) {

					showPaymentDialog(mservice);

				} else if (healthData.isPaid()) {

					handleServiceClick(mservice);

				} else if (user.getMobile() != null && user.getMobile().length() > 0) {
					if(ContactDataUtil.isValidMobile(user.getMobile())){
						openActivityForItem(MoliPlayBusiness.class, 0, 0);
					}else{
						openBindPhone(mservice);
					}
				} else {
					openBindPhone(mservice);
				}

			} else {
				handleServiceClick(mservice);
			}

		} else {
			MoliServiceBean mservice = (MoliServiceBean) healthData.getServices().get(
					index + 9);
		}

	}

	private void openActivityForItem(Class<?> clazz, int index, int enterFlag) {
		Intent intent = new Intent();
		intent.putExtra("key_userid", "" + appContext.getUserId());
		intent.putExtra("key_username", user.getName());
		intent.putExtra("key_headpic", user.getFace());
		// key_time comes from the itemList row at index, so index must be a valid row.
		intent.putExtra("key_time", itemList.get(index).get("key_time"));
		intent.putExtra("enterFlag", enterFlag);
		intent.putExtra("index", enterFlag);

		intent.setClass(this, clazz);
		startActivity(intent);
	}
	/*
	 * Banner点击事件
	 */
	@Override
	public void onBannerClick(int position, View imageView) {
		// Only in loop mode is the tapped position shifted; with the padded list, position 1 maps
		// to banner 0.
		if (cycleViewPager.isLoop()) {

			position = position - 1;
			if (healthData.getBanners() != null
					&& healthData.getBanners().size() > 0) {
				AdBanner adItem = healthData.getBanners()
						.get(position);
				if (adItem != null) {
					MoliMyServiceBean mymoliService = new MoliMyServiceBean();
					// An id of -1 marks a service built from a banner, not from the service list.
					mymoliService.setId(-1);
					mymoliService.setService_name(adItem.getTitle());
					mymoliService.setService_url(adItem.getUrl());
					// Banners without a url are ignored.
					if (mymoliService.getService_url() != null
							&& mymoliService.getService_url()
									.toString().length() > 0) {
						ActivityUtil.openService(
								this, mymoliService);
					}
				}
			}
		}
	}

	/**
	 * 显示APP更新
	 * @param update
	 */
	private void showUpdateDialog(final Update update) {

		String template = getResources().getString(R.string.versioninfo);
		String updateLog = update.getUpdateLog();
		// The versioninfo template takes three arguments in this order: version name, app size,
		// update log.
		String message = String.format(template, update.getVersionName(),update.getApp_size(), updateLog);

		PromptDialog.Builder builder = new PromptDialog.Builder(this);
		builder.setTitle("发现新版本").setMessage(message).setLeftButton("稍后再说", new UpdateLaterClickListener(this))
				.setRightButton("现在就去", new UpdateNowClickListener(this, update));
		// Every dialog in this activity is stored in the shared dialog field, and each new one
		// replaces the last reference.
		dialog = builder.create();
		dialog.show();
	}

	/**
	 * 显示缴费对话框
	 * @param mservice
	 */
	private void showPaymentDialog(final MoliServiceBean mservice) {
		PromptDialog.Builder builder = new PromptDialog.Builder(this);
		builder.setTitle("提示").setMessage(healthData.getFeeMessage()).setRightButton("现在就去", new PaymentClickListener(this, mservice));
		dialog = builder.create();
		dialog.show();
	}

	PromptDialog dialog = null;
	/**
	 * Position in messages of the invitation on screen; refusing, a failed memberNO check and a
	 * finished membercon call each advance it.
	 */
	int messageIndex = 0;
	/**
	 * Replaced with a new list on every invitation response.
	 */
	List<InboxMessage> messages = null;

	/**
	 * 显示邀请通知
	 */
	final void showMessageDialog() {
		// Once the index passes the end nothing is shown, which ends the chain of invitation
		// dialogs.
		if (messages != null && messageIndex < messages.size()) {

			final InboxMessage message = messages.get(messageIndex);

			PromptDialog.Builder builder = new PromptDialog.Builder(this);

			builder.setTitle("消息通知")
				   .setMessage(message.getBody())
					.setLeftButton("同意",
							new MessageAgreeClickListener(this,
									message))
					.setRightButton("拒绝",
							new MessageRefuseClickListener(this, message));
			dialog = builder.create();
			// Outside touches do not dismiss it, so the user must agree or refuse.
			dialog.setCanceledOnTouchOutside(false);
			dialog.show();

		}

	}

	/**
	 * show more service dialog
	 */
	private void showMoreServiceDialog(){
		PromptDialog.Builder builder = new PromptDialog.Builder(this);
		builder.setTitle("提示").setMessage("更多服务谨请期待...").setRightButton("退出", new MoreServiceExitClickListener(this));
		dialog = builder.create();
		dialog.show();
	}


	/**
	 * Only page selection is handled; it moves the indicator to the selected page.
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		public void onPageSelected(int i) {
			indicator.setCurrent(i);

		}
	};

	private void openBindPhone(MoliServiceBean serviceBean) {

		Intent intent = new Intent();
		// Passes the service details so the bind phone screen knows which service was requested.
		intent.putExtra("id",""+serviceBean.getId());
		intent.putExtra("isfee",serviceBean.getIsfee());
		intent.putExtra("service_name",serviceBean.getService_name());
		intent.putExtra("service_url",serviceBean.getService_url());
		intent.setClass(this, MoliBindPhone.class);
		startActivity(intent);

	}

	/** 首页要刷新 (家人或订单有变化) 时重新加载首页与邀请 */
	static class IndexReceiver extends BroadcastReceiver {
		final MyFamilyHealthActivity activity;

		IndexReceiver(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The only place in this file that loads invitations; each broadcast reloads both the
			// index and the invitations.
			activity.loadMyIndex();
			activity.loadAddMemberMessage();
		}
	}

	/** 健康管家列表: 图标、名称、最近的数据与时间 */
	static class StewardListAdapter extends CommonAdapter<HashMap<String, String>> {
		final MyFamilyHealthActivity activity;

		StewardListAdapter(Context context, MyFamilyHealthActivity activity, int layoutId,
				List<HashMap<String, String>> items) {
			super(context, items, layoutId);
			this.activity = activity;
		}

		@Override
		public void convert(ViewHolder holder, HashMap<String, String> item) {
			((ImageView) holder.getView(R.id.iv_steward_icon)).setImageResource(Integer.parseInt(item.get("key_icon")));
			holder.setText(R.id.tv_steward_name, item.get("key_name")).setText(R.id.tv_steward_data, item.get("key_data"))
					.setText(R.id.tv_steward_time, item.get("key_time"));
		}
	}

	/** 首页加载后的管家列表 (同上, 数据已到) */
	static class StewardDataAdapter extends StewardListAdapter {
		/**
		 * Adds nothing to StewardListAdapter and binds rows the same way.
		 */
		StewardDataAdapter(Context context, MyFamilyHealthActivity activity, int layoutId,
				List<HashMap<String, String>> items) {
			super(context, activity, layoutId, items);
		}
	}

	/** 打开血压、血糖或运动的信息页 */
	static class StewardItemClickListener implements AdapterView.OnItemClickListener {
		final MyFamilyHealthActivity activity;

		StewardItemClickListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Array order matches the row order: pressure, sugar, steps.
			Class<?>[] pages = { MyHealthXueYaInfoActivity.class, MyHealthXueTangInfoActivity.class,
					MyHealthSportInfoActivity.class };
			// Taps on any row past the third are ignored.
			if (position < pages.length) {
				activity.openActivityForItem(pages[position], position, 0);
			}
		}
	}

	static class IndexListener implements Response.Listener<JSONObject> {
		final MyFamilyHealthActivity activity;

		IndexListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			// Success path of loadMyIndex.
			activity.onIndexLoaded(response);
		}
	}

	/** 请求失败时显示缓存的首页 */
	static class IndexErrorListener implements Response.ErrorListener {
		final MyFamilyHealthActivity activity;
		final JSONObject cached;

		IndexErrorListener(MyFamilyHealthActivity activity, JSONObject cached) {
			this.activity = activity;
			this.cached = cached;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// cached may be null when nothing was saved, and onIndexLoaded then shows the fallback
			// error text.
			activity.onIndexLoaded(cached);
		}
	}

	/** 有新版本时提示更新 */
	static class UpdateListener implements Response.Listener<JSONObject> {
		final MyFamilyHealthActivity activity;

		UpdateListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			Update update = Update.fromJSON(response);
			PackageInfo info = activity.appContext.getPackageInfo();
			// The dialog appears only when the server's version code is higher than the installed
			// one; a null parse result or missing package info stays silent.
			if (update != null && info != null && update.getVersionCode() > info.versionCode) {
				activity.showUpdateDialog(update);
			}
		}
	}

	static class UpdateErrorListener implements Response.ErrorListener {
		final MyFamilyHealthActivity activity;

		UpdateErrorListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failed version check is only logged.
			ToastUtils.log("MyFamilyHealthActivity", "版本检查失败: " + error);
		}
	}

	static class UpdateLaterClickListener implements DialogInterface.OnClickListener {
		final MyFamilyHealthActivity activity;

		UpdateLaterClickListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Closes the prompt with no other action.
			dialog.dismiss();
		}
	}

	/** 下载新版本 */
	static class UpdateNowClickListener implements DialogInterface.OnClickListener {
		final MyFamilyHealthActivity activity;
		final Update update;

		UpdateNowClickListener(MyFamilyHealthActivity activity, Update update) {
			this.activity = activity;
			this.update = update;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(activity, UpdateAppService.class);
			// The download url and version name are passed as extras for UpdateAppService.
			intent.putExtra("url", update.getDownloadUrl());
			intent.putExtra("titleId", update.getVersionName());
			activity.startService(intent);
			dialog.dismiss();
		}
	}

	/** 去缴费: 业务介绍与订购 */
	static class PaymentClickListener implements DialogInterface.OnClickListener {
		final MyFamilyHealthActivity activity;
		final MoliServiceBean service;

		PaymentClickListener(MyFamilyHealthActivity activity, MoliServiceBean service) {
			this.activity = activity;
			this.service = service;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Opens the business page with row 0 and flag 0, the same as the unpaid valid-mobile
			// path in onItemClick.
			activity.openActivityForItem(MoliPlayBusiness.class, 0, 0);
		}
	}

	static class MoreServiceExitClickListener implements DialogInterface.OnClickListener {
		final MyFamilyHealthActivity activity;

		MoreServiceExitClickListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	}

	/** 收到的家人圈邀请 (msglist), 逐条询问 */
	static class AddMemberMessageListener implements Response.Listener<JSONObject> {
		final MyFamilyHealthActivity activity;

		AddMemberMessageListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			// A missing msglist gives an empty list, and showMessageDialog then shows nothing.
			JSONArray list = response.optJSONArray("msglist");
			activity.messages = new ArrayList<InboxMessage>();
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				InboxMessage message = new InboxMessage();
				// ID becomes the message id, and productID goes into extension2, later sent as
				// fs_id.
				message.setId(item.optInt("ID"));
				message.setTitle(item.optString("Title"));
				message.setContent(item.optString("Content"));
				message.setExtension2(item.optString("productID"));
				activity.messages.add(message);
			}
			// Each new response restarts the sequence at the first invitation.
			activity.messageIndex = 0;
			activity.showMessageDialog();
		}
	}

	static class AddMemberMessageErrorListener implements Response.ErrorListener {
		final MyFamilyHealthActivity activity;

		AddMemberMessageErrorListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			ToastUtils.log("MyFamilyHealthActivity", "邀请加载失败: " + error);
		}
	}

	/** 同意邀请: 先确认邀请仍有效 (memberNO), 再加入 (membercon) */
	static class MessageAgreeClickListener implements DialogInterface.OnClickListener {
		final MyFamilyHealthActivity activity;
		final InboxMessage message;

		MessageAgreeClickListener(MyFamilyHealthActivity activity, InboxMessage message) {
			this.activity = activity;
			this.message = message;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Starts the two-step accept: memberNO first, then membercon.
			activity.loadMemberNo(message);
		}
	}

	/** 拒绝邀请: 看下一条 */
	static class MessageRefuseClickListener implements DialogInterface.OnClickListener {
		final MyFamilyHealthActivity activity;
		final InboxMessage message;

		MessageRefuseClickListener(MyFamilyHealthActivity activity, InboxMessage message) {
			this.activity = activity;
			this.message = message;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Refusing sends no request and simply moves to the next invitation.
			activity.messageIndex++;
			activity.showMessageDialog();
		}
	}

	/**
	 * Malformed or null input gives an empty object, so later optBoolean calls return false and
	 * optString calls return "".
	 */
	static JSONObject json(String response) {
		try {
			return new JSONObject(response);
		} catch (Exception e) {
			return new JSONObject();
		}
	}

	static class MemberNoListener implements Response.Listener<String> {
		final MyFamilyHealthActivity activity;

		MemberNoListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			JSONObject json = json(response);
			// On success the join request goes out for the same message; messageIndex is advanced
			// later, in MemberConListener.
			if (json.optBoolean("type")) {
				activity.loadMemberContent(activity.messages.get(activity.messageIndex));
			} else {
				ToastUtils.showToast(activity, json.optString("msg"));
				activity.messageIndex++;
				activity.showMessageDialog();
			}
		}
	}

	static class MemberNoErrorListener implements Response.ErrorListener {
		final MyFamilyHealthActivity activity;

		MemberNoErrorListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Shows a load failure toast; messageIndex is left as it was.
			ToastUtils.showToast(activity, R.string.failed_load);
		}
	}

	/** 加入的结果; 然后看下一条邀请 */
	static class MemberConListener implements Response.Listener<String> {
		final MyFamilyHealthActivity activity;

		MemberConListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(String response) {
			// Shows the server's msg whatever the outcome, then moves to the next invitation.
			ToastUtils.showToast(activity, json(response).optString("msg"));
			activity.messageIndex++;
			activity.showMessageDialog();
		}
	}

	static class MemberConErrorListener implements Response.ErrorListener {
		final MyFamilyHealthActivity activity;

		MemberConErrorListener(MyFamilyHealthActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Shows a load failure toast; messageIndex is left as it was.
			ToastUtils.showToast(activity, R.string.failed_load);
		}
	}
}
