/*
 * Shows one business package for purchase and drives payment for it. On start the presenter loads
 * the product profile, and onSuccess wraps the returned product in a one-item list for the package
 * adapter and selects it, which also fills the service tags and the introduction text. Pressing
 * the order button asks the presenter to create an order, and onOrderCreated copies the order
 * number and payment fields onto the selected product before opening the payment popup. The
 * popup's confirm callback routes to WeChat prepay, Alipay or code submission, whose results
 * return through onPayResult or onPayInfo. selectedProduct is the shared state that each of these
 * steps reads or updates.
 */
package com.zc.molihealth.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.DensityUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.alipay.sdk.pay.AlipayPayResult;
import com.zc.molihealth.ui.adapter.PackageSelectionAdapter;
import com.zc.molihealth.ui.bean.MoliOrderInfoBean;
import com.zc.molihealth.ui.bean.MoliProductBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.OrderPresenter;
import com.zc.molihealth.ui.customview.XCFlowLayout;
import com.zc.molihealth.ui.view.OrderCallback;
import com.zc.molihealth.ui.dialog.PlayEjectDialog;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The activity is its own popup dismiss listener, package listener, presenter callback and payment
 * confirm listener, so every asynchronous result lands here.
 */
public class MoliPlayBusiness extends TitleBarActivity implements
		PopupWindow.OnDismissListener,
		PackageSelectionAdapter.OnPackageSelectListener, OrderCallback,
		PlayEjectDialog.OnPlayConfirmListener {

	@BindView(id = R.id.ll_root)
	private RelativeLayout rootLayout = null;
	@BindView(id = R.id.flowlayout)
	private XCFlowLayout flowLayout;
	@BindView(id = R.id.lv_setmeal_list)
	private ListView setmealList;
	@BindView(id = R.id.tv_introductioninfo)
	private TextView introText;
	@BindView(id = R.id.btn_order, click = true)
	private Button orderButton;

	private ProgressDialog progressAnimation = null;
	private User user;
	private Resources resources = null;

	private PlayEjectDialog playDialog;
	private PackageSelectionAdapter packageAdapter;
	private MoliProductBean selectedProduct;
	private List<MoliProductBean> products;
	private PayReq payReq;
	private OrderPresenter orderPresenter;
	
	/**
	 * Created with this activity as context; it is registered with the app id only just before
	 * each request, in launchWxPay.
	 */
	private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * Tag colours cycle through these five entries by tag index, so the sixth tag reuses the first
	 * colour.
	 */
	private int[] textColors = new int[] { R.color.text_service_color1,
			R.color.text_service_color2, R.color.text_service_color3,
			R.color.text_service_color4, R.color.text_service_color5, };

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_play_business);
	}

	@Override
	public void initData() {
		super.initData();

		user = UserUtils.getUser(aty);
		resources = getResources();
		selectedProduct = new MoliProductBean();
		payReq = new PayReq();
		orderPresenter = new OrderPresenter(aty, this);
	}

	@Override
	public void initWidget() {
		super.initWidget();

		// Stays disabled until selectProduct or a checked package enables it, so no order can be
		// created before the profile has loaded.
		orderButton.setEnabled(false);
		playDialog = new PlayEjectDialog(this, orderPresenter);
		playDialog.setOnPlayConfirmListener(this);
		playDialog.setOnDismissListener(this);

		// The profile arrives asynchronously in onSuccess, which builds the package list.
		orderPresenter.loadProfile();
	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
	}

	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();

		titleText.setText("业务介绍");
		menuImage.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("NewApi")
	private void addServiceTags(String tagArray) {
		// Tags are comma separated; an empty string still yields one empty tag, because split
		// returns a single element.
		String[] tags = tagArray.split(",");
		if (flowLayout != null) {
			// Clearing first keeps repeated selections from stacking their tags.
			flowLayout.removeAllViews();
		}

		ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// Margins are raw pixels and are not scaled for density.
		params.setMargins(10, 10, 10, 10);

		for (int i = 0; i < tags.length; i++) {
			CheckedTextView tag = new CheckedTextView(this);
			// Tag ids are their positions, 0 to n-1.
			tag.setId(i);
			tag.setText(tags[i]);
			tag.setTextSize(DensityUtils.sp2px(aty, 4));
			tag.setTextColor(resources.getColor(textColors[i % textColors.length]));
			tag.setBackground(getResources().getDrawable(
					R.drawable.button_tv_like_bg));
			flowLayout.addView(tag, params);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);

		switch (v.getId()) {
		case R.id.btn_order:
			// Orders the product picked in selectProduct; the server order comes back in
			// onOrderCreated.
			orderPresenter.createOrder(selectedProduct);
			break;
		}
	}

	@Override
	public void onConfirm(int whichPlay, String testCode) {
		// Restores the window alpha that showPlayDialog dimmed to 0.5, then routes the choice.
		MoliUtils.setBackgroundAlpha(MoliPlayBusiness.this, 1f);

		playDialog.dismiss();

		// whichPlay 0 starts WeChat prepay, answered in onPayResult; 1 pays through Alipay,
		// answered in onPayInfo; 2 submits testCode against the current order number. Any other
		// value only closes the popup.
		if (whichPlay == 0) {
			orderPresenter.startWechatPrepay(selectedProduct);
		} else if (whichPlay == 1) {
			orderPresenter.payWithAlipay(selectedProduct);
		} else if (whichPlay == 2) {
			orderPresenter.submitVerificationCode(selectedProduct.getOrderNo(), testCode);
		}
	}

	@Override
	public void onDismiss() {
		MoliUtils.setBackgroundAlpha(MoliPlayBusiness.this, 1f);
	}

	@Override
	public void onPackageClick(View view, int position, int buttonId) {
		// Only button id 0 changes the selection; other ids are ignored.
		if (buttonId == 0) {
			selectedProduct = selectProduct(position);
		}
	}

	@Override
	public void onPackageChecked(CompoundButton buttonView, boolean isChecked,
			int position) {
		// Button enablement follows the checkbox state directly.
		if (isChecked) {
			orderButton.setEnabled(true);
		} else {
			orderButton.setEnabled(false);
		}
	}

	@Override
	public void showProcess(boolean show) {
		if (show) {
			progressAnimation = MoliUtils.showProgressDialog(this);
		} else {
			progressAnimation.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (progressAnimation != null) {
			progressAnimation.dismiss();
		}
	}

	@Override
	public void showErrorInfo(int error, String messageInfo,
			String httpResultInfo) {
		ViewInject.toast(MoliPlayBusiness.this, "网络请求失败！");
	}

	@Override
	public void onSuccess(Object obj) {
		progressAnimation.dismiss();

		// Only a MoliProductBean reply is handled; after the clear and add below the list holds
		// exactly one item, so index 0 is selected.
		if (obj != null && obj instanceof MoliProductBean) {
			selectedProduct = (MoliProductBean) obj;

			// The list instance is kept across reloads so the adapter created below keeps
			// referring to it.
			if (products == null) {
				products = new ArrayList<MoliProductBean>();
			} else {
				products.clear();
			}
			products.add(selectedProduct);

			selectedProduct = selectProduct(0);

			// The adapter and its listener are set up once; later replies only refresh it.
			if (packageAdapter == null) {
				packageAdapter = new PackageSelectionAdapter(setmealList,
						products);
				packageAdapter.setOnPackageSelectListener(MoliPlayBusiness.this);
				setmealList.setAdapter(packageAdapter);
			} else {
				packageAdapter.refresh(products);
			}
			
			setmealList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onOrderCreated(MoliOrderInfoBean orderInfo) {
		// Copies the server order id and payment payloads onto the selected product, which the
		// popup and the payment steps then read.
		selectedProduct.setOrderNo(orderInfo.getId());
		selectedProduct.setWeixin(orderInfo.getWeixin());
		selectedProduct.setAlipay(orderInfo.getAlipay());

		showPlayDialog(selectedProduct);
	}

	@Override
	public void onPayResult(Map<String, String> result) {
		// A result_code of FAIL shows err_code_des in an alert; any other code is treated as a
		// prepay response and launches payment.
		if (result.get("result_code").equals("FAIL")) {
			showErrorDialog(result.get("err_code_des"));
		} else {
			launchWxPay(result);
		}
	}

	@Override
	public void onPayInfo(AlipayPayResult payResult) {
		String info = payResult.getResult();

		String resultStatus = payResult.getResultStatus();

		// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
		if (TextUtils.equals(resultStatus, "9000")) {
			ViewInject.toast(aty, "支付成功");

			openActivity(MoliOrderDetails.class, selectedProduct.getOrderNo());
		} else {
			// 判断resultStatus 为非"9000"则代表可能支付失败
			// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准(小概率状态)
			if (TextUtils.equals(resultStatus, "8000")) {
				ViewInject.toast(aty, "支付结果确认中");

			} else {
				// 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误

				ViewInject.toast(aty, "支付失败");
			}
		}
	}

	@Override
	public void onOrderFailed(String message) {
		ViewInject.toast(aty, message);

		// The order detail screen opens for the current order number even after a failure.
		openActivity(MoliOrderDetails.class, selectedProduct.getOrderNo());
	}

	private void showPlayDialog(MoliProductBean selectedProduct) {
		// Dims the background to half alpha; onDismiss and onConfirm restore it.
		if (selectedProduct != null) {

			MoliUtils.setBackgroundAlpha(this, 0.5f);

			playDialog.setProduct(selectedProduct);
			// Lets the popup take focus and keyboard input, with the window resizing around the
			// soft keyboard.
			playDialog.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
			playDialog
					.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
			playDialog.setFocusable(true);
			playDialog.showAtLocation(rootLayout,
					Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	private void openActivity(Class<?> className, String product) {
		Intent intent = new Intent();
		// The order number travels under the orderNo extra key.
		intent.putExtra("orderNo", product);
		intent.setClass(this, className);
		startActivity(intent);
	}

	private void launchWxPay(Map<String, String> result) {
		/*
		 * 调用微信支付模块，请求支付
		 */

		payReq.appId = 	"WX_APP_ID_PLACEHOLDER";
		payReq.partnerId = "WX_PARTNER_ID_PLACEHOLDER";
		// Only prepay_id comes from the prepay response; nonceStr reuses the order number and
		// timeStamp is the current time in seconds.
		payReq.prepayId = result.get("prepay_id");
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = selectedProduct.getOrderNo();
		payReq.timeStamp = String.valueOf(MoliUtils.currentTimeSeconds());

		// The signature covers the assembled request fields using the product's weixin key, so it
		// must be computed after every other field is set.
		payReq.sign = MoliUtils.genPaySign(MoliUtils.buildPayParams(payReq),
				selectedProduct.getWeixin_key());

		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
		wxApi.sendReq(payReq);

		// The order number is saved on the stored user so it outlives this activity.
		user.setOrderNo(selectedProduct.getOrderNo());
		UserUtils.saveUser(aty, user);
	}

	private void showErrorDialog(String errorInfo) {
		/*
		 * 显示错误信息
		 */
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle(R.string.title_alert);
		dialogBuilder.setMessage(errorInfo);
		dialogBuilder.show();
	}

	/**
	 * Returns null and leaves the screen untouched when products is null or empty; otherwise marks
	 * the item at position as checked, enables the order button and refreshes the tags and
	 * introduction from it. position must be a valid index.
	 */
	private MoliProductBean selectProduct(int position) {
		MoliProductBean selectFlag = null;
		
		if (products != null && products.size() > 0) {
			orderButton.setEnabled(true);

			selectFlag = products.get(position);
			selectFlag.setChecken(true);
			addServiceTags(selectFlag.getService_content());
			introText.setText(selectFlag.getBusiness_introduce());
		}
		
		return selectFlag;
	}
}
