/*
 * Runs the app's home screen. It shows a banner-and-menu list, three fixed shortcut entries, the
 * user's plans and a list of hot community posts. initData creates the presenters, the broadcast
 * receivers and itemList. initWidget depends on all of these, builds the adapters and fires the
 * three loads (home, plans, hot posts). Results come back through the callback methods, which fill
 * or patch those adapters by position. Pull-to-refresh and network changes rerun the same three
 * loads after a two-second delay, and the receivers are unregistered in onDestroyView.
 */
package com.zc.molihealth.ui.fragment;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.AppContext;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.R;
import com.zc.molihealth.calrovia.equipment.bean.MoliPedometer;
import com.zc.molihealth.receiver.CustomBroadcastReceiver;
import com.zc.molihealth.receiver.LoginBroadcastReceiver;
import com.zc.molihealth.receiver.NetworkBroadcastReceiver;
import com.zc.molihealth.ui.MoliHealthMain;
import com.zc.molihealth.ui.MoliOrderRapidlyDetails;
import com.zc.molihealth.ui.MoliPersonTask;
import com.zc.molihealth.ui.MoliPlanDetails;
import com.zc.molihealth.ui.MoliPlanIndex;
import com.zc.molihealth.ui.MoliRapidlyHospital;
import com.zc.molihealth.ui.MoliShoppingStore;
import com.zc.molihealth.ui.MoliStartLogin;
import com.zc.molihealth.ui.MoliStepDynamic;
import com.zc.molihealth.ui.MoliStoreProductDetails;
import com.zc.molihealth.ui.MoliWoHealthPackageDetail;
import com.zc.molihealth.ui.adapter.HomeMultiItemAdapter;
import com.zc.molihealth.ui.adapter.MainPlanAdapter;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.MoliMenuBean;
import com.zc.molihealth.ui.bean.MoliPackageBean;
import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.MoliVipServerInfo;
import com.zc.molihealth.ui.bean.MultipleItem;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.bean.UserBasicInfo;
import com.zc.molihealth.ui.circle.adapter.CircleAdapter;
import com.zc.molihealth.ui.customview.FullyLinearLayoutManager;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.ui.customview.MyListView;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.presenter.CircleView;
import com.zc.molihealth.ui.presenter.PlanTaskPresenter;
import com.zc.molihealth.ui.presenter.PlanTaskView;
import com.zc.molihealth.ui.presenter.StepDataPresenter;
import com.zc.molihealth.ui.presenter.CirclePresenter;
import com.zc.molihealth.ui.view.PlanCallback;
import com.zc.molihealth.ui.view.ProgressCallback;
import com.zc.molihealth.ui.view.TaskCallback;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * desc ：首页
 *
 */
public class MainFragment extends VTitleBarFragment implements SwipeRefreshLayout.OnRefreshListener,
		CustomBroadcastReceiver.OnIndexListener,
		LoginBroadcastReceiver.LoginListener,
		NetworkBroadcastReceiver.NetworkListener,
		HomeMultiItemAdapter.OnMenuClickListener,
		CircleAdapter.FavorListener,
		TaskCallback,
		PlanCallback,
		ProgressCallback
{

	public static final String TAG = MainFragment.class.getSimpleName();

	@BindView(id = R.id.swipeLayout)
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Holds exactly two MultipleItem rows, the banner at index 0 and the menu grid at index 1,
	 * built by initMenus and rebuilt by onSuccess.
	 */
	@BindView(id = R.id.recyclerView)
	private RecyclerView recyclerView;           //轮播图
	@BindView(id = R.id.post_recyclerView)
	private RecyclerView postRecyclerView;		 //健康圈动态

	/**
	 * Icons 8 to 10 and texts 8 and 9 show entries 0 to 2 of the menuList field, which onSuccess
	 * splits out of the server menu list; menuInfo8 is also rewritten by setStepText.
	 */
	@BindView(id = R.id.iv_menu_icon8)
	private ImageView menuIcon8;
	@BindView(id = R.id.tv_menu_info8)
	private TextView menuInfo8;
	@BindView(id = R.id.iv_menu_icon9)
	private ImageView menuIcon9;
	@BindView(id = R.id.tv_menu_info9)
	private TextView menuInfo9;
	@BindView(id = R.id.iv_menu_icon10)
	private ImageView menuIcon10;

	/**
	 * Fields marked click = true are routed to widgetClick by their view id.
	 */
	@BindView(click = true, id = R.id.rl_sport)
	private RelativeLayout sportLayout;
	@BindView(click = true, id = R.id.rl_task)
	private RelativeLayout taskLayout;
	@BindView(click = true, id = R.id.rl_shop)
	private RelativeLayout shopLayout;
	@BindView(click = true, id = R.id.rl_add_plan)
	private RelativeLayout addPlanLayout;
	@BindView(id = R.id.lv_plans)
	private MyListView planListView;
	@BindView(click = true, id = R.id.bt_load_more)
	private Button loadMoreButton;

	/**
	 * Set in inflaterView and used as the Context and launcher everywhere else, so the host
	 * activity must be a MoliHealthMain.
	 */
	private MoliHealthMain mainActivity;
	private HomeMultiItemAdapter menuAdapter;
	private CircleAdapter dynamicAdapter;
	private MainPlanAdapter planAdapter;
	/**
	 * Shared with menuAdapter from initMenus; onIndexSuccess reads the "menus" list from index 1,
	 * so the banner-then-menu order must be kept.
	 */
	private List<MultipleItem> itemList;
	/**
	 * Replaced on every onPlansLoaded; the plan click listener reads this field at click time, so
	 * it always indexes the latest list.
	 */
	private List<MoliPlanBean> planList;
	/**
	 * Holds the three entries taken from positions 10, 11 and 12 of the server menu list; shadowed
	 * by a local of the same name inside onSuccess and initMenus.
	 */
	private List<MoliMenuBean> menuList;

	private CustomBroadcastReceiver customReceiver;
	private LoginBroadcastReceiver loginReceiver;
	private NetworkBroadcastReceiver networkReceiver;
	private StepDataPresenter stepPresenter;         //计步
	private PlanTaskView planPresenter;
	private CircleView presenter;

	private CustomDialog dialog;
	private ProgressDialog progressDialog;


	/**
	 * Time of the last accepted like tap, used by onFavor to drop taps closer than 700 ms.
	 */
	private long lastClickTime = 0 ;
	private String stepText = "";
	private MoliPedometer pedometer;
	private CustomDialog.DialogBuilder sessionHolder;

	private User user;

	/**
	 * Indexed by openFeature with type - 1, so type 1 opens MoliStepDynamic, 2 MoliPersonTask and
	 * 3 MoliShoppingStore.
	 */
	private Class<?>[] stepActivities =
			new Class<?>[]{ MoliStepDynamic.class, MoliPersonTask.class, MoliShoppingStore.class };
	/**
	 * Indexed by openDoctorDetail with index - 1: 1 selects MoliOrderRapidlyDetails, 2 selects
	 * MoliWoHealthPackageDetail.
	 */
	private Class<?>[] orderActivities =
			new Class<?>[]{ MoliOrderRapidlyDetails.class, MoliWoHealthPackageDetail.class };

	/**
	 * Captures the host activity before inflating, because every later callback uses mainActivity
	 * as its Context.
	 */
	@Override
	protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mainActivity = (MoliHealthMain)getActivity();
		return View.inflate(mainActivity, R.layout.public_scrol_pullrefresh, null);
	}

	@Override
	public void onBackClick() {
		super.onBackClick();
	}

	@Override
	public void onMenuClick() {
		super.onMenuClick();
	}

	/**
	 * Must run before initWidget, which calls planPresenter and presenter and adds rows to
	 * itemList.
	 */
	@Override
	protected void initData() {
		super.initData();

		user = UserUtils.getUser(mainActivity);
		planPresenter = new PlanTaskPresenter(mainActivity, this);
		presenter = new CirclePresenter(mainActivity, this, null);

		itemList = new ArrayList<>();

		// Each receiver is handed this fragment as its listener, and all three are unregistered in
		// onDestroyView.
		loginReceiver = new LoginBroadcastReceiver(mainActivity, this);
		customReceiver = new CustomBroadcastReceiver(mainActivity, this);
		networkReceiver = new NetworkBroadcastReceiver(mainActivity, this);
		stepPresenter = new StepDataPresenter(mainActivity, this);
		if (UserUtils.getUser(mainActivity).getSource() != null) {
			if (!UserUtils.getUser(mainActivity).getSource().equals("1")) {

			}
		}
		menuList = new ArrayList<>();
	}

	/**
	 * Wires both lists, then starts the first round of loads whose results arrive in onSuccess,
	 * onPlansLoaded and onTaskUpdate.
	 */
	@Override
	protected void initWidget(View parentView) {
		super.initWidget(parentView);

		// 下拉刷新
		FullyLinearLayoutManager manager=new FullyLinearLayoutManager(mainActivity);
		manager.setOrientation(OrientationHelper.VERTICAL);
		recyclerView.setLayoutManager(manager);
		swipeLayout.setOnRefreshListener(this);

		// 快速滚动时取消加载图片
		recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				super.onScrolled(recyclerView, dx, dy);
				// State 0 is RecyclerView's idle state, so requests paused during a fling are
				// resumed once scrolling has stopped.
				if (recyclerView.getScrollState() == 0) {
					Glide.with(mainActivity).resumeRequests();
				}
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				super.onScrollStateChanged(recyclerView, newState);
				// Any non-idle scroll state pauses Glide image requests; they resume when the list
				// comes to rest.
				if (newState != 0) {
					Glide.with(mainActivity).pauseRequests();
				} else {
					Glide.with(mainActivity).resumeRequests();
				}
			}
		});
		// The adapters are created before the loads below so that the result callbacks always find
		// menuAdapter and dynamicAdapter set.
		initMenus();
		initPostList();

		// The home load passes true here, while refresh and login pass false.
		planPresenter.loadHome(true);
		planPresenter.loadPlan();
		presenter.loadHotPosts(1, 1, 0);

		if (stepText.length() > 0) {

		}

		// Placeholder until onSuccess fills menuInfo8; for "0步" (length 2) the style span covers
		// index 0..1, the digit only.
		setStepText("0步");
	}

	/**
	 * 点击事件
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Task, sport and add-plan require login, and a failed checkLogin just breaks; shop and
		// load-more open without a check.
		switch (v.getId()) {
			case R.id.rl_task:
				if (!UserUtils.checkLogin(MoliStartLogin.class, mainActivity, user)) {break;}
				this.openFeature(2);
				break;
			case R.id.rl_sport:
				if (!UserUtils.checkLogin(MoliStartLogin.class, mainActivity, user)) {break;}
				// When no pedometer device is connected, the phone's own step count for today is
				// uploaded before the step page opens.
				if (!CalroviaDeviceManager.peekInstance().isConnected()) {
					stepPresenter.uploadSport(mainActivity.getTodaySteps(), "android", 1, null);
				}
				this.openFeature(1);
				break;
			case R.id.rl_shop:
				this.openFeature(3);
				break;
			case R.id.rl_add_plan:
				if (!UserUtils.checkLogin(MoliStartLogin.class, mainActivity, user)) {break;}
				// Request code 8 makes onActivityResult reload the plan list on RESULT_OK.
				startActivityForResult(new Intent(mainActivity, MoliPlanIndex.class), 8);
				break;
			case R.id.bt_load_more:
				// Reopens the main activity with extra "id" set to 3.
				Intent intent = new Intent(mainActivity, MoliHealthMain.class);
				intent.putExtra("id", 3);
				mainActivity.showActivity(mainActivity, intent);
				break;
			default:
				break;
		}

	}

	@Override
	public void onStart() {
		super.onStart();

		titleText.setText(getString(R.string.moli_mian));  //标题

		menuIcon.setImageResource(R.mipmap.moli_icon_share);
		backIcon.setImageResource(R.mipmap.moli_icon_family);

		backIcon.setVisibility(View.VISIBLE);
		menuIcon.setVisibility(View.VISIBLE);
		menuText.setVisibility(View.GONE);
		titleBarLayout.setVisibility(View.GONE);
		titleBarContainer.setVisibility(View.GONE);
		// Both branches hide clausesText, so the SDK check has no effect on the result.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			clausesText.setVisibility(View.GONE);
		} else {
			clausesText.setVisibility(View.GONE);
		}

	}

	/**
	 * 停止轮播图
	 */
	@Override
	public void onPause() {
		super.onPause();
		// The banner is created by the adapter and can be absent before the first bind, hence the
		// null check.
		if (menuAdapter.getBanner() != null) {
			menuAdapter.getBanner().stopTurning();
		}

		// Closes the analytics page timer opened in onResume under the same page name.
		MobclickAgent.onPageEnd("首页");
	}

	/**
	 * Resumes banner paging every 5*1000 = 5000 ms and closes any progress dialog still showing.
	 */
	@Override
	public void onResume() {
		super.onResume();

		MoliUtils.killIfSignMissing(mainActivity);
		if (menuAdapter.getBanner() != null) {
			menuAdapter.getBanner().startTurning(5*1000);
		}
		MobclickAgent.onPageStart("首页");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * 释放广播接收器
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the receivers registered in initData; their callbacks touch views that are now
		// gone.
		loginReceiver.unregister();
		customReceiver.unregister();
		networkReceiver.unregister();

	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// 延迟两秒取消刷新
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// All three reloads run only after the 2000 ms delay, and the spinner is cleared
				// right after the requests are sent, not when they finish.
				planPresenter.loadHome(false);
				presenter.loadHotPosts(1, 1, 0);
				planPresenter.loadPlan();
				swipeLayout.setRefreshing(false);
			}
		}, 2000);
	}

	/**
	 * 显示加载进度
	 */
	@Override
	public void showProcess(boolean isLoading) {
		// Keeps the dialog in a field so onSuccess, showErrorInfo, onCountChanged and onResume can
		// dismiss it later.
		if (isLoading) {
			progressDialog = MoliUtils.showProgressDialog(mainActivity);
		} else {
			progressDialog.dismiss();
		}
	}

	/**
	 * Handles two result shapes: a list of lists for the home data (index 0 banners, index 1
	 * menus) or a MoliPackageBean, which opens the product detail page.
	 */
	@Override
	public void onSuccess(Object info) {
		progressDialog.dismiss();
		if (info instanceof List) {
			@SuppressWarnings("unchecked")
			List<List> list = (List<List>) info;

			// Clears and refills the same list object that initMenus gave the adapter, then passes
			// it back through setNewData.
			if (itemList != null && itemList.size() > 0) {
				itemList.clear();
			}
			MultipleItem item_banner = new MultipleItem();
			item_banner.setItemType(MultipleItem.TYPE_BANNER);

			List bannerList = list.get(0);

			HashMap<String, Object> map_banner = new HashMap<>();
			map_banner.put("banners", bannerList);
			item_banner.setMapObjects(map_banner);
			itemList.add(item_banner);

			MultipleItem item_menu = new MultipleItem();
			item_menu.setItemType(MultipleItem.TYPE_MENU);

			List<MoliMenuBean> menuList = list.get(1);
			// 第10~12项菜单单独显示在运动、任务、商城入口
			if (menuList != null && menuList.size() > 0) {
				// Requires at least 13 server entries; entries 10 to 12 move to the fixed slots
				// and removeAll drops them from the grid, so 15 entries leave 12 in the grid.
				this.menuList.clear();
				this.menuList.add(menuList.get(10));
				this.menuList.add(menuList.get(11));
				this.menuList.add(menuList.get(12));
				menuList.removeAll(this.menuList);
			}

			HashMap<String, Object> map_menu = new HashMap<String, Object>();
			map_menu.put("menus", menuList);
			item_menu.setMapObjects(map_menu);
			itemList.add(item_menu);

			menuAdapter.setNewData(itemList);

			// With 3456 steps the text is "已走3456步" (7 chars); the span at 2..6 colours "3456",
			// skipping the two-char prefix and the final char.
			String stepString = "";
			if (mainActivity.getTodaySteps() != 0) {
				stepString = "已走" + mainActivity.getTodaySteps() + "步";
			} else {
				// Without steps, the first split-out entry's service name is shown, and the same
				// 2..length-1 span positions are applied to it.
				stepString = this.menuList.get(0).getService_name();
			}

			SpannableStringBuilder ssb = new SpannableStringBuilder(stepString);
			ForegroundColorSpan csN = new ForegroundColorSpan(getResources().getColor(R.color.menu_sport_step));
			ssb.setSpan(csN, 2, stepString.length()-1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			menuInfo8.setText(ssb);
			menuInfo9.setText(this.menuList.get(1).getService_name());
			// All three icons use DiskCacheStrategy.ALL, so both source and resized images are
			// cached on disk.
			Glide.with(this).load(this.menuList.get(0).getService_image()).diskCacheStrategy( DiskCacheStrategy.ALL ).into(menuIcon8);
			Glide.with(this).load(this.menuList.get(1).getService_image()).diskCacheStrategy( DiskCacheStrategy.ALL ).into(menuIcon9);
			Glide.with(this).load(this.menuList.get(2).getService_image()).diskCacheStrategy( DiskCacheStrategy.ALL ).into(menuIcon10);

		}else if (info instanceof MoliPackageBean) {
			MoliPackageBean bean = (MoliPackageBean)info;
			if (bean == null) {return;}

			// Same product-detail launch as in onPlanSaved and onPlanDeleted, keyed by
			// "product_id".
			Intent intent = new Intent(mainActivity, MoliStoreProductDetails.class);
			intent.putExtra("product_id", bean.getProduct_id());
			mainActivity.showActivity(mainActivity, intent);
		}

	}

	@Override
	public void onDataLoaded(Object info, int total) {

	}

	/**
	 * Only closes the progress dialog; the count value itself is not used.
	 */
	@Override
	public void onCountChanged(int result) {
		progressDialog.dismiss();
	}

	@Override
	public void onCountError(int error, String errorNo, String strMsg) {

	}

	/**
	 * Shows the server message as a toast, then closes the progress dialog.
	 */
	@Override
	public void showErrorInfo(int state, String errorNo, String strMsg) {
		ViewInject.toast(mainActivity, strMsg);
		progressDialog.dismiss();
	}

	/**
	 * 更新计步信息
	 */

	public void setStepText(String stepString) {         //计步
		// Strings shorter than 2 chars are ignored; for "1200步" the style covers index 0..4, the
		// number, leaving the final unit char unstyled, and it overwrites whatever onSuccess put
		// in menuInfo8.
		if (stepString == null || stepString.length() < 2) {
			return;
		}

		SpannableStringBuilder ssb = new SpannableStringBuilder(stepString);
		TextAppearanceSpan csN = new TextAppearanceSpan(mainActivity, R.style.style_str_step);
		ssb.setSpan(csN, 0, stepString.length()-1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		menuInfo8.setText(ssb);

	}


	/**
	 * Only a zero totalCount is handled; state is the post position, and a UserBasicInfo means a
	 * new like, appended to that post's like list with its count raised by one.
	 */
	@Override
	public void onTaskResult(int state, Object info, MoliTaskBean taskStatus,
							 int totalCount) {
		if (totalCount == 0) {
			if (info instanceof UserBasicInfo) {
				CircleDynamicBean bean = (CircleDynamicBean) dynamicAdapter.getData().get(state);

				UserBasicInfo userInfo = (UserBasicInfo)info;

				bean.getLove_array().add(userInfo);
				bean.setLove_num(bean.getLove_num() + 1);
				dynamicAdapter.notifyItemChanged(state);
			}
			if (taskStatus != null ) {
				MoliUtils.showTaskToast(mainActivity, taskStatus);
			}

		}
	}
	/**
	 * Only page 0 is handled; info is the user id as a string, and the first like with that id is
	 * removed with the count lowered but never below zero.
	 */
	@Override
	public void onTaskStatus(int state, String info, int page) {
		if (page != 0) {return;}

		CircleDynamicBean bean = (CircleDynamicBean) dynamicAdapter.getData().get(state);
		List<UserBasicInfo> userList = bean.getLove_array();

		for (int i=0; i<userList.size(); i++) {
			if (info.equals(String.valueOf(userList.get(i).getMem_userid()))) {
				userList.remove(i);
				if (bean.getLove_num() > 0) {
					bean.setLove_num(bean.getLove_num() - 1);
				}
				dynamicAdapter.notifyItemChanged(state);
				break;
			}
		}

	}

	/**
	 * status is treated as the index of the post to remove; remove(int) removes by position, then
	 * the whole list is redrawn.
	 */
	@Override
	public void onTaskMessage(String msg, int status) {
		List dataList = dynamicAdapter.getData();
		dataList.remove(status);
		dynamicAdapter.setData(dataList);
		dynamicAdapter.notifyDataSetChanged();
	}

	/**
	 * Replaces the post list whenever info is a List; index and type are ignored.
	 */
	@Override
	public void onTaskUpdate(int index, int type, Object info) {// 刷新列表
		if (info instanceof List) {
			List list = (List) info;
			dynamicAdapter.setData(list);
			dynamicAdapter.notifyDataSetChanged();
		}
	}


	/**
	 * The first call creates the adapter and click listener, and later calls only refresh it; any
	 * status object is shown as a task toast.
	 */
	@Override
	public void onPlansLoaded(List<MoliPlanBean> planList, MoliTaskBean status) {
		this.planList = planList;
		if (planAdapter == null) {
			planAdapter = new MainPlanAdapter(mainActivity, planListView, this.planList);
			planListView.setAdapter(planAdapter);
			planListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					int planId = MainFragment.this.planList.get(position).getPlan_id();
					Intent intent = new Intent(mainActivity, MoliPlanDetails.class);
					intent.putExtra("plan_Id", String.valueOf(planId));
					// Same request code 8 as add-plan, so returning with RESULT_OK from plan
					// details reloads the plans.
					startActivityForResult(intent, 8);
				}
			});
		} else {
			planAdapter.refresh(planList);
		}

		if (status != null) {
			MoliUtils.showTaskToast(mainActivity, status);
		}
	}

	/**
	 * A MoliPackageBean opens product details; a MoliVipServerInfo opens the order page at
	 * orderActivities index 0.
	 */
	@Override
	public void onPlanSaved(Object serverInfo) {
		if (serverInfo instanceof MoliPackageBean) {

			Intent intent = new Intent(mainActivity, MoliStoreProductDetails.class);
			intent.putExtra("product_id", ((MoliPackageBean) serverInfo).getProduct_id());

			mainActivity.showActivity(mainActivity, intent);
		} else if (serverInfo instanceof MoliVipServerInfo) {
			openDoctorDetail((MoliVipServerInfo)serverInfo, 1);
		}
	}

	/**
	 * Same routing as onPlanSaved, except a MoliVipServerInfo goes to orderActivities index 1.
	 */
	@Override
	public void onPlanDeleted(Object serverInfo) {
		if (serverInfo instanceof MoliPackageBean) {
			Intent intent = new Intent(mainActivity, MoliStoreProductDetails.class);
			intent.putExtra("product_id", ((MoliPackageBean) serverInfo).getProduct_id());
			mainActivity.showActivity(mainActivity, intent);
		} else if (serverInfo instanceof MoliVipServerInfo) {
			openDoctorDetail((MoliVipServerInfo)serverInfo, 2);
		}

	}

	/**
	 * index is 1-based; the order travels as a Serializable under "orderBean" together with
	 * flag_type "tel_doctor".
	 */
	private void openDoctorDetail(MoliVipServerInfo order, int index) {
		Intent intent = new Intent(mainActivity, orderActivities[index-1]);
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderBean", order);

		intent.putExtras(bundle);
		intent.putExtra("flag_type", "tel_doctor");
		startActivity(intent);

	}

	/**
	 * Dispatches on the int extra "action"; a missing action reads as 0 and falls to default.
	 */
	@Override
	public void onIndexSuccess(Intent intent) {
		int action = intent.getIntExtra("action", 0);
		switch (action) {
			case 131126:
				// play_state defaults to 1 when absent and becomes the can_use value of the menu
				// whose name matches serviceName.
				int status = intent.getIntExtra("play_state", 1);
				String serviceName = intent.getStringExtra("serviceName");

				if (menuAdapter != null) {

					List<MultipleItem> menuItem = menuAdapter.getData();
					if (menuItem != null && menuItem.size() > 0) {

						@SuppressWarnings("unchecked")
						List<MoliMenuBean> menuBean = (List<MoliMenuBean>) menuItem.get(1).getMapObjects().get("menus");

						for (MoliMenuBean bean : menuBean) {
							if (bean.getService_name().equals(serviceName)) {
								bean.setCan_use(status);

								// Drops the cached response of the home service request so the
								// next home load fetches the changed state.
								KJHttp kjHttp = new KJHttp();
								kjHttp.removeCache("https://api.health.example:8822/health-app/index/service_v26");

								break;
							}
						}

						// Redraws only the menu row, position 1, even when no name matched.
						menuAdapter.notifyItemChanged(1);
					}
				}

				break;
			case 131127:
				String phone = intent.getStringExtra("bindphone");
				// Updates only the in-memory user, which onMenuClick reads for its phone checks.
				user.setMem_mobile(phone);
				break;
			case 131093:
				List<MultipleItem> items = menuAdapter.getData();
				if (items != null && items.size() > 0) {
					String menuStep = intent.getStringExtra("step");
					@SuppressWarnings("unchecked")
					List<MoliMenuBean> menuBean = (List<MoliMenuBean>) items.get(1).getMapObjects().get("menus");
					// Writes the step text into the name of menu entry 9 of the grid list.
					menuBean.get(9).setService_name(menuStep);
					menuAdapter.notifyItemChanged(1);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Refreshes the cached user for later login checks and reloads the home data.
	 */
	@Override
	public void onLoginSuccess() {
		user = UserUtils.getUser(mainActivity);
		planPresenter.loadHome(false);
	}

	/**
	 * Login is checked first; taps at 1000 ms and 1500 ms keep only the first, while one at 1800
	 * ms passes, because lastClickTime moves only on accepted taps.
	 */
	@Override
	public void onFavor(int position, String status) {
		if (! UserUtils.checkLogin(MoliStartLogin.class, mainActivity, user)) {return;}

		CircleDynamicBean bean = (CircleDynamicBean) dynamicAdapter.getData().get(position);

		if (System.currentTimeMillis() - lastClickTime < 700) {return;}
		lastClickTime = System.currentTimeMillis();

		// A non-empty status is sent through likeComment with that status. An empty or null
		// status sends a new like instead.
		if (!TextUtils.isEmpty(status)) {
			presenter.likeComment(position,  bean.getId(), status);
		} else {
			presenter.likeArticle(position, bean.getId());
		}

	}

	/**
	 * Entries are matched by fixed service name or by id (3, 2, 13); with can_use 2 the rapid-care
	 * entry opens MoliOrderRapidlyDetails with the server id.
	 */
	@Override
	public void onMenuClick(View v, List<MoliMenuBean> menuList, int position) {
		if (menuList == null || menuList.size() <= 0) {return;}
		MoliMenuBean menu = menuList.get(position);
		if (!UserUtils.checkLogin(MoliStartLogin.class, mainActivity, user)) {return;}

		if (menu.getCan_use() == 2) {
			if (menu.getService_name().equals("急速就医")|| menu.getId() == 3) {
				Intent intent = new Intent(mainActivity, MoliOrderRapidlyDetails.class);
				intent.putExtra("product_type", 3);
				intent.putExtra("product_serverId", menu.getId());
				intent.putExtra("flag_type", "jsjy");
				mainActivity.showActivity(mainActivity, intent);
				MobclickAgent.onEvent(mainActivity, "点击急速就医次数");
			} else if (menu.getService_name().equals("电话医生") || menu.getId() == 2) {
				planPresenter.loadDoctorConsult();
				MobclickAgent.onEvent(mainActivity, "点击电话医生次数");
			} else if (menu.getService_name().equals("电话咨询") || menu.getId() == 13) {
				planPresenter.loadCounselingConsult();
				MobclickAgent.onEvent(mainActivity, "点击电话咨询次数");
			} else {
				UserUtils.openMenuItem(mainActivity, planPresenter, user, menu);
			}
		} else {
			// A user with no bound phone goes through the openMenuItem overload that takes no
			// presenter.
			if (user.getMem_mobile() == null || user.getMem_mobile().length() <= 0) {// 未绑定
				UserUtils.openMenuItem(mainActivity, menu);
			} else {
				// Only an eleven-digit phone reaches the consult loads; in this branch rapid care
				// opens MoliRapidlyHospital, and any other entry calls loadProducts(2).
				if (MoliUtils.isElevenDigits(user.getMem_mobile())) {
					if (menu.getService_name().equals("电话医生") || menu.getId() == 2) {

						planPresenter.loadDoctorConsult();

					} else if (menu.getService_name().equals("电话咨询") || menu.getId() == 13) {

						planPresenter.loadCounselingConsult();

					} else if (menu.getService_name().equals("急速就医") || menu.getId() == 3) {
						Intent intent = new Intent(mainActivity, MoliRapidlyHospital.class);
						intent.putExtra("product_type", 3);
						mainActivity.showActivity(mainActivity, intent);
					} else {
						planPresenter.loadProducts(2);
					}
				} else {// 格式不合法
					UserUtils.openMenuItem(mainActivity, menu);
				}
			}
		}

	}

	/**
	 * Sets a 10.0F divider between posts, and the CirclePresenter from initData becomes the delete
	 * listener, so post deletions go through it.
	 */
	private void initPostList() {
		FullyLinearLayoutManager manager=new FullyLinearLayoutManager(mainActivity);
		manager.setOrientation(OrientationHelper.VERTICAL);
		postRecyclerView.setLayoutManager(manager);

		GridSpaceItemDecoration line = new GridSpaceItemDecoration(mainActivity,
				manager.getOrientation(), 10.0F, getResources().getColor(R.color.line_long_one));
		postRecyclerView.addItemDecoration(line);
		dynamicAdapter = new CircleAdapter(getContext(), this);
		postRecyclerView.setAdapter(dynamicAdapter);

		dynamicAdapter.setDeleteListener(presenter);
	}

	/**
	 * Seeds empty banner and menu rows so the index-0/index-1 layout exists before data arrives;
	 * the adapter is created only on the first call.
	 */
	private void initMenus() {
		if (itemList != null && itemList.size() > 0) {
			itemList.clear();
		}
		MultipleItem item_banner = new MultipleItem();
		item_banner.setItemType(MultipleItem.TYPE_BANNER);
		List bannerList = new ArrayList<>();
		HashMap<String, Object> map_banner = new HashMap<>();
		map_banner.put("banners", bannerList);
		item_banner.setMapObjects(map_banner);

		itemList.add(item_banner);

		MultipleItem item_menu = new MultipleItem();
		item_menu.setItemType(MultipleItem.TYPE_MENU);
		List<MoliMenuBean> menuList = new ArrayList<>();

		HashMap<String, Object> map_menu = new HashMap<>();
		map_menu.put("menus", menuList);
		item_menu.setMapObjects(map_menu);

		itemList.add(item_menu);

		if (menuAdapter == null) {
			menuAdapter = new HomeMultiItemAdapter(mainActivity, itemList);
			menuAdapter.openLoadAnimation();
			menuAdapter.setOnMenuClickListener(this);
			recyclerView.setAdapter(menuAdapter);
		}

	}

	/**
	 * type is 1-based into stepActivities; key_time is the first 10 chars of
	 * DateUtils.getCurrentDate().
	 */
	private void openFeature(int type) {
		Intent intent = new Intent();

		intent.putExtra("key_userid",  user.getUserid() + "");
		intent.putExtra("key_username",user.getMem_name());
		intent.putExtra("key_headpic", user.getMem_headpic());
		intent.putExtra("key_time", DateUtils.getCurrentDate().substring(0, 10));
		intent.setClass(mainActivity, stepActivities[type - 1]);
		mainActivity.showActivity(mainActivity, intent);

	}

	/**
	 * Only RESULT_OK results count; code 8 reloads plans and code 7 reloads the hot posts.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == mainActivity.RESULT_OK) {
			switch (requestCode) {
				case 8:
					planPresenter.loadPlan();
					break;
				case 7:
					presenter.loadHotPosts(1, 1, 0);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The state string is not used; each qualifying change goes through onRefresh, so its reload
	 * comes after the same two-second delay.
	 */
	@Override
	public void onNetworkChanged(String state) {

		// Network changes trigger a refresh only while currentTab is 0 or 1.
		if (AppContext.currentTab == 1 || AppContext.currentTab == 0) {
			onRefresh();
		}
	}

}
