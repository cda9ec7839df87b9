/*
 * Shows one day's blood-pressure record: systolic, diastolic and resting heart rate, their state
 * labels and colors, plus two reference lists, with left and right arrows to step to the previous
 * or next recorded day. initData builds the query user and date from the intent, initWidget starts
 * the first load, and every load goes through loadData to the presenter. The presenter answers
 * through onSuccess or showErrorInfo, and a successful answer flows to bindData and then
 * bindLists. A progress image and the swipe container swap places through showLoading and
 * showContent. A share dialog captures the scroll view, and analytics page tracking runs in
 * onResume and onPause.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.XueyaDynamicAdapter;
import com.zc.molihealth.ui.adapter.XinlvStandardAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.MoliXueyaDynamicBean;
import com.zc.molihealth.ui.bean.ShareModel;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.ScrollUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * 血压详情
 */
public class MoliXueYaDynamic extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener,PopupWindow.OnDismissListener,UMShareListener,BaseCallback{

	/**
	 * Used as the analytics page name in onPause and onResume.
	 */
	public static final String TAG = "MoliXueYaDynamic";
	private User user;
	/**
	 * Last response that carried data; it is kept when a later response has none, because the
	 * arrow handlers read its previous and next dates.
	 */
	private MoliXueyaDynamicBean dynamicBean;
	private String[] stateNames;
	/**
	 * Colors indexed in parallel with stateNames; obtained in initData and recycled in onDestroy.
	 */
	private TypedArray stateColors;
	private String[] pulseStateNames;
	/**
	 * Colors indexed in parallel with pulseStateNames.
	 */
	private TypedArray pulseColors;
	/**
	 * Reused for each of the three value lines in bindData; each line gets a fresh builder.
	 */
	private SpannableStringBuilder highlightText;
	/**
	 *用于查询指定天日血压动态数据
	 */
	private BaseUser baseUser;
	private String nowDate;
	/**
	 * Created in initData and re-created in onMenu1Click if either it or shareModel is null.
	 */
	private ShareDialog shareDialog;
	private ShareModel shareModel;
	private MoliTaskBean taskBean;
	private CalroviaUserPresenter dataPresenter;
	private LoadingAnimator progressAnim;

	@BindView(id = R.id.tv_history_time)
	private TextView historyTimeText;
	@BindView(id = R.id.tv_high_perssure)
	private TextView highPressureText;
	@BindView(id = R.id.tv_low_perssure)
	private TextView lowPressureText;
	@BindView(id = R.id.tv_xueya_state)
	private TextView xueyaStateText;
	@BindView(id = R.id.tv_heartrate_data)
	private TextView heartRateText;
	@BindView(id = R.id.tv_heartrate_state)
	private TextView heartRateStateText;
	@BindView(id = R.id.tv_xueya_report,click = true)
	private TextView reportText;
	@BindView(id = R.id.tv_info_network)
	private TextView networkInfoText;
	@BindView(id = R.id.tv_get_health_plan,click = true)
	private TextView healthPlanText;

	@BindView(id = R.id.iv_arrow_left,click = true)
	private ImageView arrowLeft;
	@BindView(id = R.id.iv_arrow_right,click = true)
	private ImageView arrowRight;
	@BindView(id = R.id.lv_xueya_standard)
	private ListView xueyaListView;
	private XueyaDynamicAdapter bpAdapter = null;
	@BindView(id = R.id.lv_heartrate_standard)
	private ListView heartRateListView;
	@BindView(id = R.id.scrollview)
	private ScrollView scrollView;
	private XinlvStandardAdapter xinlvAdapter = null;
	/**
	 * Also serves as a retry button: while the no-network picture is showing, tapping it reloads
	 * with progress.
	 */
	@BindView(id = R.id.pb_progress,click = true)
	private ImageView progressImage;
	@BindView(id = R.id.swip_container)
	private SwipeRefreshLayout refreshContainer;
	@BindView(id = R.id.swip_container)
	private SwipeRefreshLayout swipeLayout;
	/**
	 * Cleared in onBack and onDestroy so that a presenter result arriving afterwards is dropped by
	 * onSuccess.
	 */
	private boolean active = true;
	@Override
	public void setRootView() {
		setContentView(R.layout.aty_xueya_dynamic);
	}
	@Override
	protected void onBack()
	{
		super.onBack();
		// Cleared before finish() so late callbacks do nothing.
		active = false;
		finish();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		menuImage.setImageResource(R.mipmap.icon_record_historywhite);
		menuImage1.setImageResource(R.mipmap.icon_btn_plan_share);
		menuImage1.setVisibility(View.VISIBLE);
		titleText.setText("血压详情");
		titleBar.setVisibility(View.VISIBLE);
	}

	@Override
	public void initData()
	{
		super.initData();
		user = UserUtils.getUser(aty);
		baseUser = new BaseUser();
		baseUser.setSign(user.getSign());
		baseUser.setUserid(user.getUserid());
		// The date string sent to the presenter; the arrows later replace it with dates taken from
		// the response.
		nowDate = getIntent().getStringExtra("key_time");
		taskBean = (MoliTaskBean) getIntent().getExtras().getSerializable("task");
		// baseUser must have sign, user id and date set before the first loadData in initWidget.
		baseUser.setNowdate(nowDate);

		stateNames = aty.getResources().getStringArray(R.array.xueyaState);
		stateColors = aty.getResources().obtainTypedArray(R.array.xueyaColor);
		pulseStateNames = aty.getResources().getStringArray(R.array.bp_pulseState);
		// TypedArrays hold resources until recycled, which onDestroy does.
		pulseColors = aty.getResources().obtainTypedArray(R.array.bp_pulseColor);
		shareDialog = new ShareDialog(this);
		// Dismissing the share dialog restores full window alpha in onDismiss, undoing the 0.5 dim
		// from onMenu1Click.
		shareDialog.setOnDismissListener(this);
		shareDialog.setShareListener(this);
		shareModel = new ShareModel();
	}


	@Override
	public void initWidget()
	{
		super.initWidget();
		// Must exist before loadData runs, since showLoading only animates a non-null animator.
		progressAnim = new LoadingAnimator(progressImage.getContext(), R.drawable.progress_vehicle_animation, progressImage);
		 //显示日常任务完成提示
		if (taskBean != null)
		{
			MoliUtils.showTaskToast(aty,taskBean);
		}
		//初始化数据
		loadData(true);
		// Pull-to-refresh goes through onRefresh, which reloads without the full-screen progress.
		swipeLayout.setOnRefreshListener(this);
	}
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// setIntent makes later getIntent() calls see the new extras instead of the launch intent.
		setIntent(intent);
		nowDate= intent.getStringExtra("key_time");
		// baseUser keeps its sign and user id, so only the date changes before the quiet reload.
		baseUser.setNowdate(nowDate);
		//重新加载数据
		loadData(false);
	}


	@Override
	public void onDismiss()
	{
		MoliUtils.setWindowAlpha(aty,1.0f);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
			//查看血压分析报告
			case R.id.tv_xueya_report:
				Intent intent = new Intent(aty, MoliReportSelect.class);
				intent.putExtra("flag_report",1);
				showActivity(aty,intent);
				break;
			case R.id.tv_get_health_plan:
					//获取健康方案
					showActivity(aty,MoliPlanIndex.class);
				break;
			//下一天数据
			case R.id.iv_arrow_right:
				// Safe to read dynamicBean here because loadData disables both arrows and only
				// onSuccess re-enables them once a bean with data exists. An empty next date means
				// the current day is the latest.
				if (dynamicBean.getNextdate().length() == 0)
				{
					ViewInject.toast(aty,"无后一天数据");
				}
				else
				{
					// Only the query date moves; nowDate keeps the date the screen was opened
					// with.
					baseUser.setNowdate(dynamicBean.getNextdate());
					loadData(true);
				}
				break;
			//查看前一天数据
			case R.id.iv_arrow_left:
				if (dynamicBean.getPrvdate().length() == 0)
				{
					ViewInject.toast(aty,"无前一天数据");

				}
				else
				{
					baseUser.setNowdate(dynamicBean.getPrvdate());
					loadData(true);
				}
				break;
			case R.id.pb_progress:
				loadData(true);
				break;
		}
	}
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Stops the loading animation if it is still running.
		showContent(true);
		active = false;
		// The color arrays cannot be used after recycle, and active is already false so bindData
		// will not run again.
		stateColors.recycle();
		pulseColors.recycle();

	}

	/**
	 * 拉取最新网络血压动态数据
	 */
	private void loadData(boolean showProgress)
	{
		if (showProgress)
		{
			showLoading();
		}
		// A new presenter is made for each load, with this activity as its callback.
		dataPresenter = new CalroviaUserPresenter(aty,this);
		dataPresenter.fetchData(baseUser,3);
		// Both arrows stay disabled until a response with data arrives, so a tap mid-load cannot
		// navigate from stale dates.
		arrowLeft.setEnabled(false);
		arrowRight.setEnabled(false);
	}


	/**
	 * 为列表填充数据
	 * @param dynamicBean
	 */
	private void bindLists(MoliXueyaDynamicBean dynamicBean,int pressureStateIndex,int pulseStateIndex)
	{
		//血压数据列表
		List<MoliXueyaDynamicBean.BpCalcBean> bpCalcBeans= dynamicBean.getBp_calc();
		//心律数据列表
		List<MoliXueyaDynamicBean.XinlvCalcBean> xinlvCalcBeans = dynamicBean.getXinlv_calc();

		DisplayMetrics dm = getResources().getDisplayMetrics();
		if(bpCalcBeans!=null){
			// Height is rows times base36dp plus one 1dp divider between each pair of rows, so the
			// list shows every row inside the scroll view without scrolling itself; for example 3
			// rows give 3 × base36dp + 2dp.
			xueyaListView.getLayoutParams().height = (int)(getResources().getDimension(R.dimen.base36dp)*bpCalcBeans.size()) + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,bpCalcBeans.size()-1,dm);
			bpAdapter = new XueyaDynamicAdapter(aty, xueyaListView,bpCalcBeans,pressureStateIndex);
		}
		// When the response has no list, the previous adapter, or null on first bind, is set
		// again.
		xueyaListView.setAdapter(bpAdapter);
		// Disabled and given a transparent selector so the rows act as a static table.
		xueyaListView.setEnabled(false);
		xueyaListView.setSelector(android.R.color.transparent);
		xueyaListView.setDivider(getResources().getDrawable(R.color.line_long_one));
		xueyaListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1, getResources().getDisplayMetrics()));
		//开始设置心率数据
		ViewGroup.LayoutParams xinlvParams = heartRateListView.getLayoutParams();
		// Same sizing as the blood pressure list, with base68dp rows and 1dp dividers.
		// Returns to the top after each rebind so a new day starts from its header.
		scrollView.smoothScrollTo(0,0);
		if(xinlvCalcBeans!=null){
			xinlvParams.height = (int)(getResources().getDimension(R.dimen.base68dp)*xinlvCalcBeans.size()) + (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,xinlvCalcBeans.size()-1,dm);
			xinlvAdapter = new XinlvStandardAdapter(aty, heartRateListView,xinlvCalcBeans,pulseStateIndex);
		}
		heartRateListView.setAdapter(xinlvAdapter);
		heartRateListView.setEnabled(false);
		heartRateListView.setSelector(android.R.color.transparent);
		heartRateListView.setDivider(getResources().getDrawable(R.color.line_long_one));
		heartRateListView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,1, getResources().getDisplayMetrics()));
	}
	@Override
	public void showProcess(boolean show)
	{
	}
	/**
	 * Switches to the progress area with the server message and the no-network picture; tapping
	 * that picture retries.
	 */
	@Override
	public void showErrorInfo(int errorCode, String msg, String message)
	{
		showContent(false);
		networkInfoText.setText(msg);
		networkInfoText.setVisibility(View.VISIBLE);
		progressImage.setImageResource(R.mipmap.pic_nonetwork);
	}

	/*
	 *数据加载成功后回调
	 */
	@Override
	public void onSuccess(Object obj) {
		// Ignores results of any other type and any that arrive after the activity is leaving.
		if(!(obj instanceof MoliXueyaDynamicBean) || !active){
			return;
		}
		// Called before the data check, so the loading view hides even when the day has no data.
		showContent(true);
		MoliXueyaDynamicBean bean = (MoliXueyaDynamicBean) obj;
		if(bean.getData()!=null)
		{
			dynamicBean = bean;
			// An arrow is hidden when the response has no date on that side.
			if(dynamicBean.getNextdate().length() == 0 && dynamicBean.getData()!=null){
				//隐藏右侧箭头
				arrowRight.setVisibility(View.INVISIBLE);
			}
			else{
				//显示右侧箭头
				arrowRight.setVisibility(View.VISIBLE);
			}
			//隐藏前一天数据
			if(dynamicBean.getPrvdate().length() == 0 ){
				arrowLeft.setVisibility(View.INVISIBLE);
			}
			else{
				arrowLeft.setVisibility(View.VISIBLE);
			}
			bindData(dynamicBean);
			arrowLeft.setEnabled(true);
			arrowRight.setEnabled(true);
		}
		else
		{
			ViewInject.toast(aty,"无数据");
			// With no data the arrows are unlocked again only when an earlier bean exists to
			// navigate from; on the first load they stay disabled.
			if (dynamicBean != null) {
				arrowLeft.setEnabled(true);
				arrowRight.setEnabled(true);
			}
		}
	}

	private void showLoading() {
		progressImage.setVisibility(View.VISIBLE);
		swipeLayout.setVisibility(View.GONE);
		// Starts the animation only if it is not already running, so repeated loads don't restart
		// it.
		if(progressAnim!=null && !progressAnim.isRunning())
		{
			if(progressAnim!=null && !progressAnim.isRunning()) {
				progressAnim.start(new Runnable() {
                    @Override
					public void run() {
                    }
                }, null);
			}
		}
	}

	/**
	 * true shows the content and hides the progress image; false does the opposite. Either way, a
	 * running animation is stopped.
	 */
	private void showContent(boolean isCommpeleted) {
		if (progressImage != null && swipeLayout != null) {
			if (!isCommpeleted) {
				swipeLayout.setVisibility(View.GONE);
				progressImage.setVisibility(View.VISIBLE);
			} else {
				progressImage.setVisibility(View.GONE);
				swipeLayout.setVisibility(View.VISIBLE);
			}
		}

		// make it stop
		if (progressAnim != null && progressAnim.isRunning()) {
			progressAnim.stop(false);
		}
	}

	/**
	 *填充数据
	 */
	private void bindData(MoliXueyaDynamicBean dynamicBean)
	{
		//填充测量日期
		historyTimeText.setText(dynamicBean.getData().getBp_measuretime());
		//填充血压状态
		xueyaStateText.setText(dynamicBean.getData().getZhuangtai());
		// Falls back to index 0, the first name and color, when the status text is null or empty.
		int pressureStateIndex=0;
		if(dynamicBean.getData().getZhuangtai()!=null && dynamicBean.getData().getZhuangtai().length()>0){
			pressureStateIndex = indexOfState(stateNames,dynamicBean.getData().getZhuangtai());
		}

		// The state text is colored from the color array at the index where its name appears in
		// the state array.
		xueyaStateText.setTextColor(aty.getResources().getColor(stateColors.getResourceId(pressureStateIndex, 1)));
		// Unlike the pressure status, this has no empty check before the lookup.
		int pulseStateIndex = indexOfState(pulseStateNames,dynamicBean.getData().getStatus());

		heartRateStateText.setTextColor(aty.getResources().getColor(pulseColors.getResourceId(pulseStateIndex, 1)));
		heartRateStateText.setText(dynamicBean.getData().getStatus());
		//填充血压收缩压信息
		String highValue = "";
		highValue += dynamicBean.getData().getBp_sbp();
		//先设置文本的单位为mmHg
		String highTxt = "高压" + highValue + "mmHg";
		highlightText = new SpannableStringBuilder(highTxt);
		// Highlights just the number after "压": for "高压120mmHg", indexOf gives 1, so the span runs
		// from 2 to 2 + 3 = 5 and covers "120".
		int highStart = 1 + highTxt.indexOf("压");
		int highEnd = highStart + highValue.length();
		applyHighlight(highlightText, highStart, highEnd, aty);
		highPressureText.setText(highlightText);
		//填充血压舒张压信息
		String lowValue = "";
		lowValue += dynamicBean.getData().getBp_dbp();
		String lowTxt = "低压" + lowValue + "mmHg";
		highlightText = new SpannableStringBuilder(lowTxt);
		int lowStart = 1 + lowTxt.indexOf("压");
		int lowEnd = lowStart + lowValue.length();
		applyHighlight(highlightText, lowStart, lowEnd, aty);
		lowPressureText.setText(highlightText);
		//填充心率信息
		String pulseValue = "";
		pulseValue += dynamicBean.getData().getBp_pulse();
		String pulseTxt = "静息心率" + pulseValue + "bpm";
		highlightText = new SpannableStringBuilder(pulseTxt);
		// For "静息心率72bpm", "率" is at 3, so the span covers indices 4 to 6, the "72".
		int pulseStart = 1 + pulseTxt.indexOf("率");
		int pulseEnd = pulseStart + pulseValue.length();
		applyHighlight(highlightText, pulseStart, pulseEnd, aty);
		heartRateText.setText(highlightText);
		//绑定血压和心率列表数据
		bindLists(dynamicBean,pressureStateIndex,pulseStateIndex);
	}

	/**
	 * Colors the range with the title bar color and applies the style_str_info text appearance.
	 * fromIndex is inclusive and toIndex is exclusive.
	 */
	public void applyHighlight(SpannableStringBuilder text, int fromIndex,
							   int toIndex, Context ctx) {
		ForegroundColorSpan span = new ForegroundColorSpan(aty.getResources().getColor(R.color.titlebar_clolor));
		text.setSpan(span, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		TextAppearanceSpan sizespan = new TextAppearanceSpan(ctx, R.style.style_str_info);
		text.setSpan(sizespan, fromIndex, toIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * Linear search by equals; a name that isn't in the array maps to 0, so the first color is
	 * used.
	 */
	private int indexOfState(String[] states, String name) {
		boolean hasFound = false;
		int index = 0;
		for (index = 0; index < states.length; index++) {
			if (name.equals(states[index])) {
				hasFound = true;
				break;
			}
		}

		return hasFound ? index : 0;
	}

	/**
	 *显示血压历史数据
	 */
	@Override
	protected void onMenuClick(){
		super.onMenuClick();
		Intent intent = new Intent(aty, MoliHealthHistoryData.class);
		// Opens the history screen with data type "3".
		intent.putExtra("data_type", "3");
		showActivity(aty, intent);
	}
	@Override
	protected void onMenu1Click(){
		super.onMenu1Click();
		if(shareDialog==null || shareModel==null){
			shareDialog = new ShareDialog(this);
			shareDialog.setOnDismissListener(this);
			shareDialog.setShareListener(this);
			shareModel = new ShareModel();
		}
		//截取屏幕至bitmap
		ScrollUtils.shotScrollView(this,(ScrollView)findViewById(R.id.scrollview));
		//设置背景蒙版
		MoliUtils.setWindowAlpha(aty,0.5f);
		//准备分享资料
		shareDialog.prepareShare(shareModel,1);
		//显示分享对话框
		shareDialog.showGrid(2);
		// Anchored to the share menu icon, at the bottom center of the window.
		shareDialog.showAtLocation(menuImage1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	public void onRefresh() {
		// Reloads after a 2000 ms delay and then stops the refresh spinner; the spinner stops as
		// soon as the request is sent, not when its result arrives.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData(false);
				swipeLayout.setRefreshing(false);
			}
		}, 2000);
	}

	@Override
	public void onResult(SHARE_MEDIA share_media)
	{

	}

	@Override
	public void onError(SHARE_MEDIA share_media, Throwable throwable)
	{

	}

	@Override
	public void onCancel(SHARE_MEDIA share_media)
	{

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the share SDK receives results from the activities it launched.
		UMShareAPI.get(aty).onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		// Paired with onPageStart in onResume so the page time is recorded for each visit.
		MobclickAgent.onPageEnd("血压详情"); // 统计页面
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onPageStart("血压详情");
		MobclickAgent.onResume(this);
	}
}
