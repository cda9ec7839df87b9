/*
 * Screen that shows the service plans a user can buy, lets them pick one and accept the agreement,
 * creates an order, then pays for it by one of three routes. On create it requests the plan list;
 * handleBusinessResponse turns it into PlanBean objects, selects the first plan and fills the
 * list, tag cloud and introduction. The order button is enabled only while the agreement flag is
 * set. It submits an order, and the returned order id is stored on selectedPlan before the payment
 * popup opens. The popup's choice either starts a WeChat prepay AsyncTask, builds a signed Alipay
 * order string for a background thread, or confirms the order on the server with a verification
 * code; server confirmation and a PayHandler success both end in handlePayResponse, which opens
 * the order detail and closes this screen.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zc.molihealth.R;
import com.zc.molihealth.alipay.sdk.pay.AlipayPayResult;
import com.zc.molihealth.ui.customview.XCFlowLayout;
import com.zc.molihealth.wxapi.WxPayApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.PlanAdapter;
import net.tortavia.app.ui.bean.PlanBean;
import net.tortavia.app.ui.util.ActivityUtil;
import net.tortavia.custom.popup.PaymentPopup;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.bean.User;

import org.json.JSONArray;
import org.json.JSONObject;

public class MoliPlayBusiness extends BaseActivity implements View.OnClickListener,
		PopupWindow.OnDismissListener, PlanAdapter.PlanAdapterListener,
		PaymentPopup.PaymentPopupListener {

	private RelativeLayout rootLayout;
	private ImageView headPic;

	private ListView setmealList;
	private TextView introText;

	private XCFlowLayout flowLayout;

	private PaymentPopup paymentPopup;

	/**
	 * Assigned in onCreate and read by renderTags, so tags can only be rendered after onCreate has
	 * run.
	 */
	private Resources resources = null;

	private Button orderButton;

	/**
	 * Mirrors the agreement checkbox. selectPlan reapplies it to the order button, so switching
	 * plans cannot enable ordering unless the agreement is checked.
	 */
	private boolean agreementChecked = false;

	private ImageView leftMenuIcon;

	private TextView titleText;

	private List<PlanBean> plans;

	private PlanAdapter planAdapter;

	private User user;

	ProgressDialog progressDialog;
	AppContext appContext;
	/**
	 * Starts as an empty PlanBean in onCreate and is replaced by selectPlan. handleOrderResponse
	 * writes the order id onto it, and every payment path reads name, price and order id from it.
	 */
	PlanBean selectedPlan;

	/**
	 * Tag colours are picked by index modulo the array length: with these 5 colours, tag 0 gets
	 * colour1, tag 5 wraps back to colour1 and tag 6 gets colour2.
	 */
	private int[] textColors = { R.color.text_service_color1,
			R.color.text_service_color2, R.color.text_service_color3,
			R.color.text_service_color4, R.color.text_service_color5, };

	/**
	 * Used only by sendWxPayRequest, which registers the app id and sends the PayReq through it.
	 */
	private final IWXAPI wxApi;

	public MoliPlayBusiness() {
		this.wxApi = WXAPIFactory.createWXAPI(this, null);
	}

	/**
	 * Clears the flow layout, then adds one CheckedTextView per tag, using the tag's index as its
	 * view id; tags must not be null.
	 */
	private void renderTags(List<String> tags) {
		if (flowLayout != null) {
			flowLayout.removeAllViews();
		}

		ViewGroup.MarginLayoutParams tvLp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The same 10-pixel margin on every side is shared by all tag views through this single
		// layout params object.
		tvLp.setMargins(10, 10, 10, 10);
		for (int i = 0; i < tags.size(); i++) {
			CheckedTextView tv = new CheckedTextView(this);
			tv.setId(i);
			tv.setText(tags.get(i));
			tv.setTextSize(ActivityUtil.dipToPx(appContext, 4.0F));
			// 颜色按顺序循环使用
			tv.setTextColor(resources.getColor(textColors[i % textColors.length]));
			tv.setBackground(getResources().getDrawable(
					R.drawable.button_tv_like_bg));

			flowLayout.addView(tv, tvLp);
		}
	}

	/**
	 * Must run after setContentView, because every view is looked up in the inflated layout. The
	 * order button starts disabled until selectPlan or the agreement checkbox enables it. The
	 * popup reports its choice through onPayTypeSelected and its closing through onDismiss on this
	 * activity.
	 */
	private void initViews() {
		this.rootLayout = (RelativeLayout) findViewById(R.id.ll_root);
		this.titleText = (TextView) findViewById(R.id.tv_head_name);
		this.leftMenuIcon = (ImageView) findViewById(R.id.ivLeftMenu);
		this.headPic = (ImageView) this.findViewById(R.id.iv_headpic);
		this.orderButton = (Button) findViewById(R.id.btn_order);

		this.introText = (TextView) this.findViewById(R.id.tv_introductioninfo);
		this.setmealList = (ListView) this.findViewById(R.id.lv_setmeal_list);

		flowLayout = (XCFlowLayout) findViewById(R.id.flowlayout);

		this.titleText.setText("业务介绍");
		this.leftMenuIcon.setImageResource(R.drawable.family_back);
		this.headPic.setVisibility(View.INVISIBLE);

		orderButton.setEnabled(false);
		orderButton.setOnClickListener(this);

		this.paymentPopup = new PaymentPopup(this);
		this.paymentPopup.setListener(this);
		this.paymentPopup.setOnDismissListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.moli_playbusiness);
		// These fields are set before initViews and loadBusiness: the response handlers use
		// appContext and user, selectedPlan must exist before any plan is chosen, and payReq is
		// reused by sendWxPayRequest.
		appContext = (AppContext) getApplicationContext();
		user = appContext.getLoginUser();
		resources = getResources();
		selectedPlan = new PlanBean();
		payReq = new PayReq();
		initViews();
		this.loadBusiness();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_order:
			submitOrder();
			break;
		default:
			break;
		}
	}

	private void loadBusiness() {
		// The progress dialog shown here is dismissed by handleBusinessResponse on both success
		// and failure, because the error listener calls it with null.
		progressDialog = ActivityUtil.showProgressDialog(this);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getBusiness");
		// userid comes from the app context, while foruserid uses the logged-in user's uid; user
		// must be non-null, so onCreate must load it first.
		params.put("userid", appContext.getUserId() + "");
		params.put("foruserid", this.user.getUid() + "");
		appContext.requestJsonWithErrorListener("http://api.service.example:8866/act/json_201411/index.jsp", params,
				new BusinessSuccessListener(this), new BusinessErrorListener(
						this));
	}

	// 订单提交
	private void submitOrder() {
		// Creates an order for the selected plan's fee id. handleOrderResponse receives the reply,
		// and on failure it receives null.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "add");
		params.put("userid", "" + this.user.getUid());
		params.put("feeid", selectedPlan.getFeeId());
		appContext.requestJsonWithErrorListener("http://api.service.example:8866/act/json_201411/order.jsp", params,
				new OrderSuccessListener(this), new OrderErrorListener(this));
	}

	// 订单确认
	private void confirmOrder(String strOrder, String verificationCode)
	{
		// Used for pay type 2: it sends the already created order id together with the phone
		// number from the popup as the verification code, and handlePayResponse handles the reply
		// or a null on error.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("action", "orderProductV2");
		params.put("userid", "" + this.user.getUid());
		params.put("orderid", strOrder);
		params.put("verificationcode", verificationCode);
		appContext.requestJsonWithErrorListener("http://api.service.example:8866/act/json_201411/jhff.jsp", params,
				new ConfirmSuccessListener(this), new ConfirmErrorListener(this));
	}

	/**
	 * Only a response with "type" true is parsed. When plansBeans is missing or empty, plans and
	 * the list stay as they were and no message is shown. The progress dialog is dismissed in
	 * every branch.
	 */
	private void handleBusinessResponse(JSONObject response) {
		if (response != null) {
			if (response.optBoolean("type")) {
				JSONArray ja = response.optJSONArray("plansBeans");
				if (ja != null && ja.length() > 0) {
					this.plans = new ArrayList<PlanBean>();
					for (int i = 0; i < ja.length(); i++) {
						PlanBean item = new PlanBean();
						JSONObject jo = ja.optJSONObject(i);
						item.parse(jo);

						this.plans.add(item);
					}
					// The first plan is selected before the adapter is attached, so the tags,
					// introduction and button state already match plan 0 when the list appears.
					selectedPlan = selectPlan(0);

					// 加载列表数据.
					this.planAdapter = new PlanAdapter(this, this.plans);
					this.planAdapter.setListener(this);
					this.setmealList.setAdapter(planAdapter);
					this.setmealList.setVisibility(View.VISIBLE);
				}
			} else {
				// toast error if type is false.
				ToastUtils.showToast(appContext, response.optString("msg"));
			}
		} else {
			// toast error when there is no response.
			ToastUtils.showToast(appContext, "没有请求到网络数据。");
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Dims the activity to 50% opacity; onDismiss and onPayTypeSelected restore it to 1.
	 */
	private void showPaymentPopup(PlanBean plan) {
		if (plan == null) {
			return;
		}
		ActivityUtil.setBackgroundAlpha(this, 0.5f);
		paymentPopup.setPlan(selectedPlan);
		// The input method mode, resize mode and focusable flag let the popup take keyboard input
		// and resize above the soft keyboard; a PopupWindow that is not focusable does not receive
		// key input.
		paymentPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		paymentPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		paymentPopup.setFocusable(true);
		paymentPopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * On success the server's order id is written onto selectedPlan before the popup opens,
	 * because all three payment paths read it from there.
	 */
	final void handleOrderResponse(JSONObject response) {
		if (response != null) {
			// if type equals true,the order was created.
			if (response.optBoolean("type")) {
				// 生成订单
				// 添加用户的订单号

				selectedPlan.setOrderId(response.optString("orderid"));
				showPaymentPopup(selectedPlan);
			} else {
				ToastUtils.showToast(this.appContext, response.optString("msg"));
			}
		} else {
			ToastUtils.showToast(this.appContext, "生成订单失败。");
		}
	}

	@Override
	public void onPayTypeSelected(int payType, String phoneNumber) {
		// The popup is closed before any payment starts, whichever type was chosen; a payType
		// other than 0, 1 or 2 just closes it and does nothing else.
		ActivityUtil.setBackgroundAlpha(this, 1F);
		this.paymentPopup.dismiss();

		// 进行订单提交
		// 下单支付
		if (payType == 0) {
			new PrepayTask().execute();
		} else if (payType == 1) {
			 signAndPay(selectedPlan.getName(), selectedPlan.getIntroduction(),
					selectedPlan.getPrice(), selectedPlan.getOrderId());
		} else if (payType == 2) {
			confirmOrder(selectedPlan.getOrderId(), phoneNumber);
		}
	}

	@Override
	public void onDismiss() {
		ActivityUtil.setBackgroundAlpha(this, 1F);
	}

	public void openMenu(View view) {
		finish();
	}

	// 发送支付请求
	private void sendWxPayRequest(Map<String, String> result) {
		// The prepay id comes from the unified-order reply, and the order id is reused as the
		// nonce.
		payReq.appId = "YOUR_WECHAT_APP_ID";
		payReq.partnerId = "YOUR_PARTNER_ID";
		payReq.prepayId = result.get("prepay_id");
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = selectedPlan.getOrderId();
		payReq.timeStamp = String.valueOf(ActivityUtil.genTimeStamp());
		// get sign.
		payReq.sign = ActivityUtil.genAppSign(ActivityUtil.buildSignParams(payReq));

		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxApi.sendReq(payReq);

		// The order number is saved onto the user after the request is sent, so it persists with
		// the stored user.
		user.setOrderNo(selectedPlan.getOrderId());
		appContext.saveUser(user);
	}

	// 签名并拼接订单参数，在子线程中发起支付请求
	public void signAndPay(String subject, String body, String price,
			String orderid) {
		// Builds the order string, signs it, then URL-encodes the signature. If UTF-8 encoding
		// throws, the raw signature is kept, although every Java runtime supports UTF-8.
		String orderInfo = ActivityUtil.getOrderInfo(subject, body, price, orderid);

		String sign = ActivityUtil.sign(orderInfo);
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The result has the form orderInfo&sign="<encoded sign>"&<sign type>, with the signature
		// wrapped in double quotes.
		String info = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
				+ ActivityUtil.getSignType();
		// PayRequestRunnable gets the activity and the signed string and runs on a new thread, so
		// the payment call does not block the UI thread.
		PayRequestRunnable r = new PayRequestRunnable(this, info);
		new Thread(r).start();
	}

	// 生成alert对话框
	private void showAlert(String info) {
		// Used to show the prepay error description, under the shared alert title.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_alert);
		builder.setMessage(info);
		builder.show();
	}

	private PlanBean selectPlan(int index) {
		// Returns null and touches no views when plans is null or empty; otherwise index must be a
		// valid position, or plans.get throws IndexOutOfBoundsException.
		PlanBean result = null;
		if (plans != null && plans.size() > 0) {
			// Re-applies the agreement flag rather than enabling the button outright.
			orderButton.setEnabled(agreementChecked);
			// mark index position.
			result = plans.get(index);
			result.setSelected(true);
			// render tags.
			renderTags(result.getTags());
			// set content.
			introText.setText(result.getIntroduction());
		}
		return result;
	}

	private class PrepayTask extends AsyncTask<Void, Void, Map<String, String>> {

		/**
		 * This dialog belongs to the task and is separate from the activity's progressDialog
		 * field.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the UI thread, so the dialog is up before the network call
			// starts in doInBackground.
			this.progressDialog = ProgressDialog.show(MoliPlayBusiness.this,
					MoliPlayBusiness.this.getString(R.string.title_alert),
					MoliPlayBusiness.this.getString(R.string.getting_prepayid));
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			return this.fetchPrepayParams(params);
		}

		@Override
		protected void onPostExecute(Map<String, String> result) {
			this.onPrepayResult(result);
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		/**
		 * Invoked from {@link AsyncTask#doInBackground(Object[])}.
		 * 
		 * @param params
		 *            params passing to the {@link AsyncTask#execute(Params[])}
		 *            method
		 * @return result you'd like to used in {@link #onPrepayResult(Map)}
		 */
		protected Map<String, String> fetchPrepayParams(Void... params) {
			// Runs on the background thread: it posts the product arguments for the selected order
			// to the WeChat Pay unified-order endpoint and parses the XML reply into a map.
			String url = String
					.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String entity = ActivityUtil.genProductArgs(selectedPlan.getOrderId(),
					selectedPlan.getName(), selectedPlan.getPrice());
			byte[] buf = WxPayApi.httpPost(url, entity);
			String content = new String(buf);
			return ActivityUtil.decodeXml(content);
		}

		/**
		 * Invoked from {@link #onPostExecute(Map)}.
		 * 
		 * @param result
		 *            the result from {@link #fetchPrepayParams(Void...)}
		 */
		protected void onPrepayResult(Map<String, String> result) {
			// Runs on the UI thread via onPostExecute: it dismisses the task's dialog, then either
			// shows the error text or sends the WeChat payment request.
			if (this.progressDialog != null) {
				this.progressDialog.dismiss();
			}

			// The constant is compared with equals on the constant side, so a missing result_code
			// counts as failure rather than throwing.
			if (!"SUCCESS".equals(result.get("result_code"))) {
				showAlert(result.get("err_code_des"));
			} else {
				// 微信支付请求
				sendWxPayRequest(result);
			}
		}
	}

	@Override
	public void onPlanClick(View convertView, int position, int buttonId) {
		// Button id 0 selects the tapped plan; any other id opens the Clause screen showing the
		// service agreement page.
		if (buttonId == 0) {
			selectedPlan = selectPlan(position);
		} else {
			Intent intent = new Intent(this, Clause.class);
			intent.putExtra("http_url",
					"http://www.service.example/download/service_agreement_soft.html");
			startActivity(intent);
		}
	}

	@Override
	public void onAgreementChecked(CompoundButton buttonView, boolean isChecked,
			int position) {
		// The row position is ignored: one flag covers the agreement for every plan row.
		agreementChecked = isChecked;
		if (isChecked) {
			orderButton.setEnabled(true);
		} else {
			orderButton.setEnabled(false);
		}
	}

	/**
	 * PayHandler runs on the thread that created it and expects an Alipay result map in msg.obj.
	 */
	Handler handler = new PayHandler(this);

	/**
	 * Receives replies from server confirmation (null on network error) and synthetic success
	 * objects from PayHandler. On "type" true it opens MyOrderDetails for the selected order and
	 * finishes this screen.
	 */
	final void handlePayResponse(JSONObject response) {
		if (response != null) {
			// if type equals true,pay successful.
			if (response.optBoolean("type")) {
				openOrderDetail(MyOrderDetails.class, selectedPlan.getOrderId());
				this.finish();
			} else {
				ToastUtils.showToast(this.appContext, response.optString("msg"));
			}
		} else {
			ToastUtils.showToast(this.appContext, "支付失败。");
		}
	}

			private void openOrderDetail(Class<?> claz,String orderNo) {
			Intent intent = new Intent();
			// The detail screen receives the order id under the "orderNo" extra.
			intent.putExtra("orderNo", orderNo);
			intent.setClass(this, claz);
			startActivity(intent);
		}
		/**
		 * Created in onCreate and refilled on every WeChat payment.
		 */
		private PayReq payReq;

	/**
	 * Forwards the plan-list reply; its error counterpart passes null, so the handler shows the
	 * no-data toast and still dismisses the progress dialog.
	 */
	static class BusinessSuccessListener implements Response.Listener<JSONObject> {
		final MoliPlayBusiness activity;

		BusinessSuccessListener(MoliPlayBusiness activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			activity.handleBusinessResponse(response);
		}
	}

	static class BusinessErrorListener implements Response.ErrorListener {
		final MoliPlayBusiness activity;

		BusinessErrorListener(MoliPlayBusiness activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			activity.handleBusinessResponse(null);
		}
	}

	/**
	 * Forwards the order-creation reply; its error counterpart passes null, so handleOrderResponse
	 * shows the order-failed toast.
	 */
	static class OrderSuccessListener implements Response.Listener<JSONObject> {
		final MoliPlayBusiness activity;

		OrderSuccessListener(MoliPlayBusiness activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			activity.handleOrderResponse(response);
		}
	}

	static class OrderErrorListener implements Response.ErrorListener {
		final MoliPlayBusiness activity;

		OrderErrorListener(MoliPlayBusiness activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			activity.handleOrderResponse(null);
		}
	}

	/**
	 * Forwards the confirmation reply; its error counterpart passes null, which handlePayResponse
	 * reports as a payment failure.
	 */
	static class ConfirmSuccessListener implements Response.Listener<JSONObject> {
		final MoliPlayBusiness activity;

		ConfirmSuccessListener(MoliPlayBusiness activity) {
			this.activity = activity;
		}

		@Override
		public void onResponse(JSONObject response) {
			activity.handlePayResponse(response);
		}
	}

	static class ConfirmErrorListener implements Response.ErrorListener {
		final MoliPlayBusiness activity;

		ConfirmErrorListener(MoliPlayBusiness activity) {
			this.activity = activity;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			activity.handlePayResponse(null);
		}
	}

	/** 支付宝的支付结果 (9000 为已支付) */
	static class PayHandler extends Handler {
		final MoliPlayBusiness activity;

		PayHandler(MoliPlayBusiness activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// msg.obj must be a Map<String,String>; the cast is unchecked, so any other object
			// fails at runtime.
			AlipayPayResult result = new AlipayPayResult((Map<String, String>) msg.obj);
			if ("9000".equals(result.getResultStatus())) {
				// Wraps success as {"type": true} so it reuses the success branch of
				// handlePayResponse.
				activity.handlePayResponse(new JSONObject(Collections.singletonMap("type", true)));
			} else {
				ToastUtils.showToast(activity.appContext, "支付未完成");
			}
		}
	}
}
