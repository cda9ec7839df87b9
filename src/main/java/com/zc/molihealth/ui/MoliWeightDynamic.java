/*
 * Shows one day's weight record and lets the user step to earlier or later days. initData builds
 * requestUser with the user's sign and id and the date from the "key_time" extra. loadData sends
 * it to a CalroviaUserPresenter with type 2, and the reply comes back through onSuccess or
 * showErrorInfo. A reply with data is kept in dynamicBean and drawn by bindData as coloured weight
 * text, a coloured summary sentence and a fixed-height standards list. Its previous and next dates
 * drive the arrow buttons, which stay disabled while a request is pending. loadData reads
 * requestUser, so initData must run before initWidget starts the first load.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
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
import android.widget.LinearLayout;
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
import com.zc.molihealth.receiver.CustomBroadcastReceiver;
import com.zc.molihealth.ui.adapter.XuetangDynamicAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.MoliWeightDynamicBean;
import com.zc.molihealth.ui.bean.ShareModel;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.ScrollUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.Locale;

/**
 * 类说明:体重一览
 */
public class MoliWeightDynamic extends TitleBarActivity implements
		SwipeRefreshLayout.OnRefreshListener, PopupWindow.OnDismissListener,UMShareListener,CustomBroadcastReceiver.OnIndexListener,BaseCallback {
	/**
	 * Scrolled back to the top on every bind and captured as an image when the share button is
	 * pressed.
	 */
	@BindView(id = R.id.scrollview) 
	private ScrollView scrollView;  
	@BindView(id = R.id.swip_container) 
	private SwipeRefreshLayout swipeContainer;

	/**
	 * Rebuilt on every bind with the current standards and the highlighted evaluation index.
	 */
	private XuetangDynamicAdapter standardAdapter = null;// 体重标准值
	private User currentUser; // 当前用户

	// util
	private LoadingAnimator loadingAnimator;
	/**
	 * Taken from the "task" extra; when present, a task toast is shown once in initWidget.
	 */
	private MoliTaskBean taskBean;// 任务对象
	// view
	@BindView(id = R.id.lv_weight_standard) 
	private ListView standardList;// 数据集合
	@BindView(id = R.id.tv_info_network) 
	private TextView networkInfo;// 网络提示
	@BindView(id = R.id.tv_weight_plan, click = true) // 体重计划
	private TextView weightPlan;
	@BindView(id = R.id.tv_weight_data) 
	private TextView weightData;//体重值
	@BindView(id = R.id.tv_weight_info) 
	private TextView weightInfo;//体重数据
	@BindView(id = R.id.tv_history_time) 
	private TextView historyTime;// 记录时间
	@BindView(id = R.id.ll_weight_stand) 
	private LinearLayout weightStandLayout;//体重标准布局
	@BindView(id = R.id.ll_edit_hight) 
	private LinearLayout editHeightLayout;//身高布局
	@BindView(id = R.id.tv_edit_hight,click = true) 
	private TextView editHeight;//编辑身高
	@BindView(click = true, id = R.id.pb_progress) 
	private ImageView progressView;// 加载图片
	
	@BindView(id = R.id.iv_arrow_left, click = true) 
	private ImageView arrowLeft;//左面
	@BindView(id = R.id.iv_arrow_right,click = true) 
	private ImageView arrowRight;//右面
	/**
	 * Sign and userid are set once in initData; nowdate is replaced by new intents and arrow
	 * clicks before each fetch.
	 */
	private BaseUser requestUser;// 请求对象
	/**
	 * Holds the last reply whose data was non-null; a later empty reply leaves it in place, so
	 * arrow clicks keep reading its dates.
	 */
	private MoliWeightDynamicBean dynamicBean;//返回对象
	private String nowDate;//时间
	private ArrayList<Object> calcItems = null;// 体重标准值
	/**
	 * Obtained in initData and recycled in onDestroy; indexed by the position of the evaluation
	 * text in weightStates.
	 */
	private TypedArray weightColors;// 颜色信息
	private SpannableStringBuilder spannableText;// 字符处理
	private ShareDialog shareDialog;
	private ShareModel shareModel;
	private CustomBroadcastReceiver receiver;
	private String[] weightStates;
	/**
	 * Cleared in onBack and onDestroy so that onSuccess ignores replies arriving after the page is
	 * left.
	 */
	private boolean active = true;// 页面是否仍处理返回结果


	@Override
	public void setRootView() {
		setContentView(R.layout.aty_weight_dynamic);
	}
	@Override
	protected void onBack() {
		super.onBack();
		active = false;
		finish();
	}

	@Override
	public void onSaveInstanceState(Bundle bundle,
			PersistableBundle persistentState) {
		super.onSaveInstanceState(bundle, persistentState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// titlebar
		menuImage.setImageResource(R.mipmap.icon_record_historywhite);
		menuImage1.setImageResource(R.mipmap.icon_btn_plan_share);
		menuImage1.setVisibility(View.VISIBLE);
		titleText.setText("体重详情");
		titleBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		// 历史数据
		Intent intent = new Intent(aty, MoliHealthHistoryData.class);
		intent.putExtra("data_type", "2");
		showActivity(aty, intent);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			receiver.unregister();
		}
		// Stops the loading animation if it is still running; the colour array is recycled last
		// because nothing may read it afterwards.
		showContent(true);
		active = false;
		weightColors.recycle();
	}

	@Override
	protected void onMenu1Click() {
		super.onMenu1Click();
		// 当分享按钮被点击的时候
		ScrollUtils.captureScrollView(this, (ScrollView) findViewById(R.id.scrollview));
		MoliUtils.setWindowAlpha(aty, 0.5f);
		shareDialog.prepareShare(shareModel, 1);
		shareDialog.showGrid(2);
		shareDialog.showAtLocation(menuImage1, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes later getIntent calls see this intent; the new date replaces the request
		// date and the reload keeps the current content on screen without a spinner.
		setIntent(intent);
		nowDate = intent.getStringExtra("key_time");
		requestUser.setNowdate(nowDate);
		// 数据显示
		loadData(false);
	}

	@Override
	public void initData() {
		super.initData();
		currentUser = UserUtils.getUser(aty);
		requestUser = new BaseUser();
		requestUser.setSign(currentUser.getSign());
		requestUser.setUserid(currentUser.getUserid());

		nowDate = getIntent().getStringExtra("key_time");
		// The intent must carry extras here, though the "task" entry may be absent, leaving
		// taskBean null.
		taskBean = (MoliTaskBean) getIntent().getExtras().getSerializable(
				"task");
		requestUser.setNowdate(nowDate);
		weightStates = aty.getResources().getStringArray(R.array.weightState);
		weightColors = aty.getResources().obtainTypedArray(R.array.weightColor);
		shareModel = new ShareModel();
		shareDialog = new ShareDialog(this);
		shareDialog.setShareListener(this);
		shareDialog.setOnDismissListener(this);
		// 注册广播
		receiver = new CustomBroadcastReceiver(aty, this);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		loadingAnimator = new LoadingAnimator(progressView.getContext(),
				R.drawable.progress_vehicle_animation, progressView);
		if (taskBean != null) {
			MoliUtils.showTaskToast(aty, taskBean);
		}
		// 数据显示
		loadData(true);
		//刷新页面
		swipeContainer.setOnRefreshListener(this);
	}


	/**
	 * 加载数据
	 */
	private void loadData(boolean isLoading) {
		// True swaps the content for the animated progress image; false leaves the current content
		// visible during the request.
		if (isLoading) {
			showLoading();
		}
		// A new presenter is built for every call; the result arrives at onSuccess or
		// showErrorInfo.
		new CalroviaUserPresenter(aty, this)
				.fetchData(requestUser,
						2);
		// 设置不可点击
		arrowLeft.setEnabled(false);
		arrowRight.setEnabled(false);
	}

	@Override
	public void showProcess(boolean isLoad) {
	}

	@Override
	public void showErrorInfo(int arg0, String arg1, String arg2) {
		// The progress view becomes an error image, and clicking it (pb_progress) retries with a
		// spinner; the arrows stay disabled.
		showContent(false);
		networkInfo.setText(arg1);
		networkInfo.setVisibility(View.VISIBLE);
		progressView.setImageResource(R.mipmap.pic_nonetwork);
	}

	@Override
	public void onSuccess(Object obj) {
		if (obj instanceof MoliWeightDynamicBean) {
			if (active) {
				showContent(true);
				MoliWeightDynamicBean bean = (MoliWeightDynamicBean) obj;
				// If data is null, a toast is shown and the previous day's content stays, with its
				// arrows enabled again.
				if(bean.getData() != null){
					dynamicBean = bean;
					// 数据绑定
					bindData(dynamicBean);
					
					// An empty next date hides the right arrow; INVISIBLE keeps its space so the
					// layout does not shift.
					if (dynamicBean.getNextdate().length() == 0) {
						arrowRight.setVisibility(View.INVISIBLE);
					} else {
						arrowRight.setVisibility(View.VISIBLE);
					}

					if (dynamicBean.getPrvdate().length() == 0) {
						arrowLeft.setVisibility(View.INVISIBLE);
					} else {
						arrowLeft.setVisibility(View.VISIBLE);
					}
					//设置可点击
					arrowLeft.setEnabled(true);
					arrowRight.setEnabled(true);
				}else{
					//没有数据
					ViewInject.toast(aty, "无数据");
					// Arrows are enabled only if an earlier day is on screen; with no earlier
					// reply they stay disabled, so arrow clicks never read a null dynamicBean.
					if (dynamicBean != null) {
						arrowLeft.setEnabled(true);
						arrowRight.setEnabled(true);
					}
				}
			}
		}
	}


	private void showLoading() {
		progressView.setVisibility(View.VISIBLE);
		swipeContainer.setVisibility(View.GONE);
		// The animation starts only if it is not already running, so repeated loads do not restart
		// it.
		if (loadingAnimator != null && loadingAnimator.isRunning() != true) {
			progressView.setVisibility(View.VISIBLE);
			swipeContainer.setVisibility(View.GONE);
			if (loadingAnimator != null && loadingAnimator.isRunning() != true) {
				if (loadingAnimator != null && loadingAnimator.isRunning() != true) {
					loadingAnimator.start(new Runnable() {

						@Override
						public void run() {

						}
					}, null);
				}
			}
		}
	}

	private void showContent(boolean isSuccess) {
		if ((progressView != null) && (swipeContainer != null)) {
			if (!isSuccess) {
				swipeContainer.setVisibility(View.GONE);
				progressView.setVisibility(View.VISIBLE);
			} else {
				progressView.setVisibility(View.GONE);
				swipeContainer.setVisibility(View.VISIBLE);
			}
		}
		// The animation is stopped on success and on error alike.
		if (loadingAnimator != null && loadingAnimator.isRunning()) {
			loadingAnimator.stop(false);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.tv_weight_plan: // 计划
			showActivity(aty, MoliPlanIndex.class);
			break;
		case R.id.iv_arrow_right://后一天
			// An empty date only shows a toast; otherwise the request moves to that date and
			// reloads with a spinner.
			if(dynamicBean.getNextdate().length() == 0)
			{
				ViewInject.toast(aty, "无后一天数据");
			}else{
				requestUser.setNowdate(dynamicBean.getNextdate());
				loadData(true);
			}
			break;
		case R.id.iv_arrow_left://前一天
			if(dynamicBean.getPrvdate().length() == 0)
			{
				ViewInject.toast(aty, "无前一天数据");
			}else{
				requestUser.setNowdate(dynamicBean.getPrvdate());
				loadData(true);
			}
			
			break;
		case R.id.tv_edit_hight:// 高度
			Intent intent = new Intent(aty,MoliEditPersonInformation.class);
			// The profile editor gets the same user id and sign used for the weight request.
			intent.putExtra("key_userid", requestUser.getUserid());
			intent.putExtra("key_sign", requestUser.getSign());
			showActivity(aty, intent);
			break;
		case R.id.pb_progress:// 加载失败
			loadData(true);
			break;
		default:
			break;
		}
	}

	private void bindData(MoliWeightDynamicBean bean) {
		historyTime.setText(bean.getData().getUploadtime());//记录时间
		int wIndex = 0;
		if(bean.getData().getEvaluation() != null)
		{
			wIndex = indexOfState(weightStates, bean.getData().getEvaluation());//体重评价
		}
		// Example: weight 65.5 gives "65.5  kg" and end 4, so the state span covers only the
		// digits.
		String temp = bean.getData().getWeight()+"  kg";
		spannableText = new SpannableStringBuilder(temp);
		int end = (bean.getData().getWeight() + "").length();		
		applyStateSpan(spannableText, 0, end,aty);
		weightData.setText(spannableText);//体重
		
		bindWeightCalc(bean, wIndex);

		// 体重概述
		MoliWeightDynamicBean.DataBean data =bean.getData();
		String weightinfo = getResources().getString(R.string.str_weightinfo);
		String ishigh = "高于";
		Double finalData = 0.0;
		// Example: standard 60.0 and weight 65.5 give |60.0-65.5| = 5.5, and the higher weight
		// picks "高于", formatted as "5.5" and parsed back to 5.5. When the branch is skipped,
		// finalData stays 0.0 and ishigh stays "高于".
		if(data.getStandard_weight() != data.getWeight()){
			// 标准体重
			Double std = data.getStandard_weight();
			Double cur = data.getWeight();
			Double result = std.doubleValue() - cur.doubleValue();
			result = Math.abs(result);
			if(cur.doubleValue() > std.doubleValue() ){
				ishigh = "高于";
			}else if(cur.doubleValue() < std.doubleValue() ){
				ishigh = "低于";
			}else{
				ishigh = "等于";
			}
			// 差值保留一位小数
			String rr = String.format(Locale.US, "%.1f", result);
			finalData = Double.parseDouble(rr);
		}

		// The six arguments fill str_weightinfo in this order: time, weight, comparison,
		// difference, BMI, evaluation.
		String str = String.format(weightinfo, data.getUploadtime(),
				data.getWeight()+"", ishigh, finalData+"", data.getBMI()+"", data.getEvaluation());
		SpannableStringBuilder style = new SpannableStringBuilder(str);
		// 测量时间
		int loc = 0;
		// Each span is found by searching str, so the resource string must place "kg" after the
		// weight, "公斤" after the difference, "BMI是" before the BMI and "属于" before the evaluation.
		loc = str.indexOf(data.getUploadtime());
		end = data.getUploadtime().length();
		// Colour resource id at the evaluation's index; 1 is returned if that entry is not a
		// resource.
		int cl = weightColors.getResourceId(wIndex, 1);
		applyColorSpan(cl, style, loc, loc + end, aty);
		// 体重
		loc = str.indexOf(data.getWeight()+"kg");
		end = (data.getWeight() + "").length();
		applyColorSpan(cl, style, loc, loc + end, aty);
		// 高于 or 低于  or 等于
		loc = str.indexOf("体重" + ishigh);
		// Skips the two characters of "体重" so only the comparison word is coloured.
		loc = loc + 2;
		end = ishigh.length();
		applyColorSpan(cl, style, loc, loc + end, aty);
		// 差值
		
		loc = str.indexOf(Double.toString(finalData) +"公斤" );
		end = Double.toString(finalData).length();
		applyColorSpan(cl, style, loc, loc + end, aty);
		// BMI
		loc = str.indexOf("BMI是" + data.getBMI());
		// Skips the four characters of "BMI是"; the length comes from the BMI plus a space, so BMI
		// 22.5 colours five characters.
		loc = loc + 4;
		end = (data.getBMI() + " ").length();
		applyColorSpan(cl, style, loc, loc + end, aty);
		// 判定
		if (data.getEvaluation() == null || data.getEvaluation().length() == 0) {
			data.setEvaluation("未知");
		}
		loc = str.indexOf("属于" + data.getEvaluation());
		loc = loc + 2;
		end = data.getEvaluation().length();
		applyColorSpan(cl, style, loc, loc + end, aty);
		weightInfo.setText(style);
	}
	
	/**
	 * 颜色绑定
	 */
	public void applyColorSpan(int id, SpannableStringBuilder style, int loc, int end, Context aty) {
		style.setSpan(new ForegroundColorSpan(aty.getResources().getColor(id)), loc, end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new TextAppearanceSpan(aty, R.style.style_str_info), loc, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
	
	private void bindWeightCalc(MoliWeightDynamicBean bean,int wIndex) {
		// 体重标准值
		if (calcItems == null)
			calcItems = new ArrayList<>();
		else
			calcItems.clear();
		// Every standards item is copied; when there are none, the standards section is hidden and
		// the height-edit prompt is shown, and only onIndexSuccess switches them back.
		if (bean.getWeight_calc() != null && bean.getWeight_calc().size() > 0) {
			for (int i = 0; i < bean.getWeight_calc().size(); i++) {
				calcItems.add(bean.getWeight_calc().get(i));
			}
		}else{
			editHeightLayout.setVisibility(View.VISIBLE);
			weightStandLayout.setVisibility(View.GONE);
		}
		
		DisplayMetrics dm = getResources().getDisplayMetrics();
		ViewGroup.LayoutParams params = standardList.getLayoutParams();
		float itemHeight = getResources().getDimension(R.dimen.base68dp);
		int partLine = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4.0f,dm);
		int count = 4;
		// The list height is fixed at four rows whatever the item count. Example: if base68dp
		// resolves to 204 px and 4dp to 12 px, 4×204+12 = 828 px.
		params.height = (int) (itemHeight * count)	+ partLine;
		scrollView.smoothScrollTo(0, 0);
		// The adapter receives wIndex and wIndex-1; for an evaluation at index 0, or one not
		// found, the second is -1.
		if (calcItems != null) 
			standardAdapter = new XuetangDynamicAdapter(aty,standardList, calcItems, wIndex,
					wIndex - 1);
		standardList.setAdapter(standardAdapter);
		// Disabled with a transparent selector, so rows only display and never react to touch.
		standardList.setEnabled(false);
		standardList.setSelector(android.R.color.transparent);
		standardList.setDivider(getResources().getDrawable(R.color.line_long_one));
		standardList.setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1f, getResources()
						.getDisplayMetrics()));
	}
	

	public void applyStateSpan(SpannableStringBuilder style, int loc, int end,
			Context context) {
		// The colour is read through the activity's resources, while the text style uses the
		// passed context.
		style.setSpan(
				new ForegroundColorSpan(aty.getResources().getColor(
						R.color.titlebar_clolor)), loc, end,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		style.setSpan(new TextAppearanceSpan(context,
				R.style.style_xuetang_state), loc, end,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	}

	/**
	 * 查找一个字符串在数组中出现的位置，未找到时返回0
	 */
	private int indexOfState(String[] list, String str) {
		// Returns 0 both for a match at index 0 and for no match, so an unknown evaluation gets
		// the first colour.
		boolean isHas = false;
		int count = 0;
		for (int i = 0; i < list.length; i++) {
			String tmp = list[i];
			if (str.equals(tmp)) {
				isHas = true;
				count = i;
				break;
			}
		}
		return isHas ? count : 0;
	}

	@Override
	public void onRefresh() {// 刷新
		// Waits two seconds, then reloads without a spinner; the refresh indicator is cleared at
		// that moment, not when the reply arrives.
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadData(false);
				swipeContainer.setRefreshing(false);
			}
		}, 2000);
	}

	@Override
	public void onDismiss() {
		MoliUtils.setWindowAlpha(aty, 1.0f);
	}

	@Override
	public void onIndexSuccess(Intent intent) {
		// Only this action code is handled: it reloads the data and swaps the height prompt back
		// for the standards section. Any other action is ignored.
		int action = intent.getIntExtra("action", 0);
		switch (action) {
		case 131092:
			loadData(false);
			editHeightLayout.setVisibility(View.GONE);
			weightStandLayout.setVisibility(View.VISIBLE);
			break;
		}
	}
	
	@Override
	public void onResult(SHARE_MEDIA platform) {
	
	}

	@Override
	public void onError(SHARE_MEDIA platform, Throwable t) {
		
	}

	@Override
	public void onCancel(SHARE_MEDIA platform) {
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Activity results are forwarded to the share SDK so that share callbacks can complete.
		UMShareAPI.get(aty).onActivityResult(requestCode, resultCode, data);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Page timing for analytics ends here, paired with onPageStart in onResume under the same
		// page name.
		MobclickAgent.onPageEnd("体重详情");
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("体重详情");
		MobclickAgent.onResume(this);
	}
}
