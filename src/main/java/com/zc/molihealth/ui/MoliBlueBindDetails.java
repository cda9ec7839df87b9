/*
 * Shows a device detail page in one of two modes, chosen by the bind_flg extra of the launching
 * intent. Unbound mode shows the product name, description and product buttons; bound mode shows
 * the device number and an unbind button. initWidget lays out the views from the fields that
 * initData reads from the intent and the stored user. Binding goes to an OMRON scan page, a
 * Bluetooth search page or a non-Bluetooth bind page. Unbinding removes a Bluetooth device through
 * the device manager, or sends a server delete; either success returns RESULT_OK with isBT and
 * closes the page.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceType;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.presenter.DataDeletePresenter;
import com.zc.molihealth.ui.presenter.StartupStatisticsPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.UserUtils;

/**
 * 蓝牙设备绑定详情
 */
public class MoliBlueBindDetails extends TitleBarActivity implements BaseCallback {

	@BindView(id = R.id.ll_blue_bind)
	LinearLayout bindLayout;
	@BindView(id = R.id.tv_blue_product_name)
	TextView productNameText;// 产品名称
	@BindView(id = R.id.tv_blue_product_info)
	TextView productInfoText;// 产品信息
	@BindView(id = R.id.tv_blue_btinfo)
	TextView btInfoText;// 绑定信息
	@BindView(id = R.id.iv_product_sbg)
	ImageView productImage;// 产品图片

	// 绑定按钮
	@BindView(id = R.id.fl_blue_bind)
	FrameLayout bindContainer;// 绑定按钮容器

	@BindView(click = true, id = R.id.ibt_blue_bind)
	ImageView bindButton;// 绑定按钮
	@BindView(id = R.id.fl_blue_hr)
	FrameLayout hrContainer;// 心率带按钮容器
	@BindView(click = true, id = R.id.ibt_blue_hr)
	ImageView hrButton;// 心率带按钮
	@BindView(id = R.id.tv_sb_name)
	TextView deviceNameText;// 设备名称文本
	@BindView(id = R.id.fl_blue_watch)
	FrameLayout watchContainer;// 手表按钮容器
	@BindView(click = true, id = R.id.ibt_blue_watch)
	ImageView watchButton;// 手表按钮
	@BindView(id = R.id.rl_blue_unbind)
	RelativeLayout unbindLayout;// 已绑定布局(含解绑按钮)
	@BindView(click = true, id = R.id.ibt_blue_unbind)
	TextView unbindButton;// 解除绑定按钮
	@BindView(id = R.id.tv_unblue_product_macaddress)
	TextView macAddressText;// 设备编号文本
	@BindView(id = R.id.tv_unblue_product_name)
	TextView unbindNameText;// 已绑定产品名称

	private LsDeviceInfo deviceInfo;// 设备对象信息

	/**
	 * 10 and 11 pick which product button container shows, and 12 sends a bind tap to the OMRON
	 * scan page. Any other value leaves both containers as the layout sets them and only labels
	 * deviceNameText.
	 */
	private int sbFlag = 0;// 设备类型(10心率带，11手环，12 OMRON血压计)
	private int bindFlag = 0;// 设备绑定标示(0未绑定，非0已绑定)
	private int btFlag = 0;// 是否蓝牙(默认：0否，1是)
	private int productId = 0;// 商品ID
	private String sbName = "";// 设备名称
	private String devDetail = "";// 设备图片地址
	private String devInfo = "";// 设备信息
	private String deviceCode = "";// 设备代码
	/**
	 * Stays 0 when the "id" extra is missing, and is sent as the record id in the server delete
	 * request.
	 */
	private int recordId = 0;// 设备绑定ID(服务器解绑用)

	private StartupStatisticsPresenter presenter;// 启动统计请求类
	private User user;
	private BaseUser baseUser;
	private DataHttp dataHttp;// 请求类

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_blue_binddetails);
	}

	@Override
	protected void onStart() {
		super.onStart();
		titleText.setText("设备详情");
		titleText.setVisibility(View.VISIBLE);
		menuImage.setVisibility(View.INVISIBLE);// 隐藏右侧菜单按钮
	}

	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}

	@Override
	public void initData() {
		super.initData();
		presenter = new StartupStatisticsPresenter(aty, this);
		// This is null when the "device" extra is absent, so every later use checks it first.
		deviceInfo = (LsDeviceInfo) getIntent().getSerializableExtra("device");
		sbFlag = getIntent().getIntExtra("sb_flg", 0);
		bindFlag = getIntent().getIntExtra("bind_flg", 0);
		btFlag = getIntent().getIntExtra("isBT", 0);
		productId = getIntent().getIntExtra("product_id", 0);
		// getStringExtra returns null for a missing key and replaces the "" defaults, which is why
		// devInfo and devDetail are null-checked before use.
		sbName = getIntent().getStringExtra("sb_name");
		devDetail = getIntent().getStringExtra("dev_detail");
		devInfo = getIntent().getStringExtra("dev_info");
		deviceCode = getIntent().getStringExtra("deve_id");
		recordId = getIntent().getIntExtra("id", 0);
		user = UserUtils.getUser(aty);
		baseUser = new BaseUser();
		baseUser.setUserid(user.getUserid());
		baseUser.setSign(user.getSign());
		// dataHttp carries the stored user's id and sign, and requestUnbind later adds the record
		// id to it.
		dataHttp = new DataHttp();
		dataHttp.setUserid(user.getUserid());
		dataHttp.setSign(user.getSign());
		dataHttp.setNew_flag(1);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		if (bindFlag == 0) {// 设备未绑定
			productNameText.setVisibility(View.VISIBLE);
			productNameText.setText(sbName);
			btInfoText.setText("先不绑定，了解下" + sbName);
			// For example, sbFlag 10 shows the heart-rate container and hides the watch container,
			// and sbFlag 11 does the reverse.
			if (sbFlag == 10) {// 心率带
				hrContainer.setVisibility(View.VISIBLE);
				watchContainer.setVisibility(View.GONE);
			} else if (sbFlag == 11) {// 手环
				hrContainer.setVisibility(View.GONE);
				watchContainer.setVisibility(View.VISIBLE);
			} else {
				deviceNameText.setText("了解" + sbName);
			}
			if (devInfo != null && devInfo.length() > 0) {
				productInfoText.setText(devInfo);
			} else {
				productInfoText.setVisibility(View.GONE);
			}
		} else {// 设备已经绑定
			bindLayout.setVisibility(View.GONE);
			unbindLayout.setVisibility(View.VISIBLE);
			unbindNameText.setText(sbName);
			// The broadcast ID is shown only when a device object exists and the manager reports
			// it as paired; otherwise the server-supplied device code is shown as-is.
			if (deviceInfo != null && CalroviaDeviceManager.peekInstance().isPairedDevice(deviceInfo)) {
				macAddressText.setText("设备编号：" + deviceInfo.getBroadcastID());
			} else {
				macAddressText.setText(deviceCode);
			}
		}
		// 加载产品图片
		if (devDetail != null && (devDetail.contains("https") || devDetail.contains("http"))) {
			Glide.with(aty).load(devDetail).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.bluebind_bg).into(productImage);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ibt_blue_bind:
			// Only a value of 1 counts as Bluetooth; any other value opens the generic bind page.
			if (btFlag == 1) {
				if (sbFlag == 12) {// （OMRON血压计设备）
					Intent intent = new Intent(aty, MoliOmronScanBle.class);
					intent.putExtra("connectState", 0);
					showActivity(aty, intent);
				} else {// 搜索蓝牙设备绑定
					Intent intent = new Intent();
					// Every non-OMRON Bluetooth device is searched for with the pedometer type,
					// and sbFlag is passed along to tell them apart.
					intent.putExtra("device_type", DeviceType.PEDOMETER.ordinal());// 计步器设备类型
					intent.putExtra("sb_flg", sbFlag);
					intent.setClass(aty, MoliSearchBlutooth.class);
					skipActivity(aty, intent);
				}
			} else {
				Intent intent = new Intent();
				intent.setClass(aty, MoliBindEquipment.class);
				skipActivity(aty, intent);
			}
			break;
		case R.id.ibt_blue_hr:
		// Both product buttons open the same store page for productId.
		case R.id.ibt_blue_watch:
			Intent productIntent = new Intent(aty, MoliStoreProductDetails.class);// 商品详情
			productIntent.putExtra("product_id", productId);
			showActivity(aty, productIntent);
			break;
		case R.id.ibt_blue_unbind:// 解除绑定(如果是蓝牙设备直接蓝牙解绑，否则服务器解绑处理)
			if (btFlag == 1) {
				// For a Bluetooth device with no device object, the tap does nothing.
				if (deviceInfo != null) {
					boolean flag = CalroviaDeviceManager.peekInstance().removeMeasureDevice(deviceInfo.getBroadcastID());
					if (flag) {// 解绑成功，直接关闭当前页面
						ViewInject.toast("设备解绑成功");
						Intent intent = new Intent();
						// sb_flg goes back as a String, unlike the int extra this page reads, so
						// the caller must read it as a string.
						intent.putExtra("sb_flg", String.valueOf(sbFlag));
						intent.putExtra("isBT", btFlag);
						setResult(RESULT_OK, intent);
						finish();
					} else {
						ViewInject.toast("设备解绑失败");
					}
				}
			} else {// 请求解绑
				requestUnbind();
			}
			break;
		}
	}

	@Override
	public void onSuccess(Object obj) {
		// Only an HttpRequestMessage result shows its message and closes the page. This result
		// carries isBT but no sb_flg.
		if (obj != null && obj instanceof HttpRequestMessage) {
			HttpRequestMessage message = (HttpRequestMessage) obj;
			ViewInject.toast(message.getMessage());
			Intent intent = new Intent();
			intent.putExtra("isBT", btFlag);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	/**
	 * No progress indicator is shown while the delete request runs.
	 */
	@Override
	public void showProcess(boolean isShow) {

	}

	/**
	 * Errors are not shown, so a failed server unbind leaves the page open with no message.
	 */
	@Override
	public void showErrorInfo(int errCode, String message, String info) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 请求解绑（服务器解绑）
	 */
	private void requestUnbind() {
		// The presenter gets this activity as its BaseCallback, so a result comes back through
		// onSuccess.
		DataDeletePresenter dataDeletePresenter = new DataDeletePresenter(aty, this);
		dataHttp.setId(recordId);
		dataDeletePresenter.deleteData(dataHttp, 9);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The page name must match the one in onResume so that Umeng pairs the start and end of
		// the page view.
		MobclickAgent.onPageEnd("绑定蓝牙");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("绑定蓝牙");
		MobclickAgent.onResume(this);
	}
}
