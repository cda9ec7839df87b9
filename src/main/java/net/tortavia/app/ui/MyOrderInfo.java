/*
 * Shows the logged-in user's orders in a list and lets the user pay for an unpaid one through one
 * of three channels. onCreate reads the login user, then loadOrders sends a "myOrder" request. Its
 * JSON reply, or null on a network error, goes to showOrderList, which refills the shared orders
 * list and adapter. When the adapter reports a tapped order through onOrderSelected, that order's
 * fields are copied into payInfo and the payment popup opens. onDialogChoice then starts the
 * WeChat prepay task, submitPayment, or the verification-code order request, and each of these
 * reads payInfo, so a payment path can only run after onOrderSelected has set it. A successful
 * verification-code payment opens MyOrderDetails for a result, and a returned result code of 100
 * reloads the list.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zc.molihealth.R;
import com.zc.molihealth.wxapi.WxPayApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.OrderAdapter;
import net.tortavia.app.callback.ItemClickListener;
import net.tortavia.app.ui.bean.OrderBean;
import net.tortavia.app.ui.bean.PlanBean;
import net.tortavia.app.ui.util.ActivityUtil;
import net.tortavia.custom.widget.PaymentPopup;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class MyOrderInfo extends BaseActivity implements PopupWindow.OnDismissListener, ItemClickListener, PaymentPopup.PaymentPopupListener{
	private LinearLayout rootLayout;
	private ListView orderList;

	private TextView titleView;

	private ImageView leftMenu;
	/** 头像 */
	private ImageView headPic;
	/** 订单 */
	List<OrderBean> orders;
	/**
	 * Created on the first non-empty reply and reused after that; later replies reach it through
	 * setOrders and notifyDataSetChanged.
	 */
	private OrderAdapter orderAdapter;

	/** 支付窗口 */
	private PaymentPopup popupWindow;
	/**
	 * Application object used for requests, toasts and saving the user; onCreate sets it before
	 * any request is sent.
	 */
	AppContext appContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_order);
		// The cast requires the application object to be an AppContext.
		appContext=(AppContext) getApplicationContext();
		// Must be set before loadOrders runs, because every request reads the user's uid.
		this.user = appContext.getLoginUser();
		// One request object is created per activity and refilled on each WeChat payment.
		this.payReq = new PayReq();
		initViews();
		loadOrders();
	}

	private void initViews() {
		rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		titleView = (TextView) findViewById(R.id.tv_head_name);
		leftMenu = (ImageView) findViewById(R.id.ivLeftMenu);
		headPic = (ImageView) findViewById(R.id.iv_headpic);
		orderList = (ListView) findViewById(R.id.lv_order);
		titleView.setText("我的订单");
		leftMenu.setImageResource(R.drawable.family_back);
		headPic.setVisibility(View.INVISIBLE);
		// The popup reports the user's choice to onDialogChoice, and its dismiss listener restores
		// the background that onOrderSelected dims.
		popupWindow = new PaymentPopup(this);
		popupWindow.setPaymentPopupListener(this);
		popupWindow.setOnDismissListener(this);
		orderList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
			}
		});
	}
	/**
	 * Login user read in onCreate; its uid goes into each server request, and startWeChatPay
	 * stores the paid order number on it.
	 */
	private User user;
	/**
	 * Both outcomes go to showOrderList, with an error passed as null, so one method shows either
	 * the list or the failure toast.
	 */
	private void loadOrders() {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "myOrder");
		params.put("userid", user.getUid() + "");
		appContext.requestJsonWithErrorListener("http://api.healthapp.example:8866/act/json_201411/order.jsp", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				showOrderList(json);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				showOrderList(null);
			}

		});
	}

	/**
	 * Pays the order on the server with the verification code typed in the popup; the reply, or
	 * null on a network error, is handled by handlePayResult.
	 */
	private void requestOrderProduct(String orderNo, String validateCode) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("action", "orderProductV2");
		params.put("userid", user.getUid() + "");
		params.put("orderid", orderNo);
		params.put("verificationcode", validateCode);
		appContext.requestJsonWithErrorListener("http://api.healthapp.example:8866/act/json_201411/jhff.jsp", params, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject json) {
				handlePayResult(json);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				handlePayResult(null);
			}

		});
	}

	/**
	 * 显示订单
	 * @param json
	 */
	private void showOrderList(JSONObject json) {
		// A null json means the request failed, and a false "type" means the server refused, in
		// which case its "msg" is shown.
		if(json!=null){
			if(json.optBoolean("type")){
				JSONArray results = json.optJSONArray("orderlist");
				// When "orderlist" is absent, the previous orders stay as they are; otherwise the
				// same list object is cleared and refilled, so the adapter holding it sees the new
				// rows.
				if(results!=null){
					if(orders==null){
						orders=new ArrayList<OrderBean>();
					}else{
						orders.clear();
					}
					JSONObject result;
					for(int i=0;i<results.length();i++){
						result = results.optJSONObject(i);
						// Entries that are not JSON objects are skipped. For example, an array of
						// three with a null in the middle yields two orders, and the positions
						// shift to match.
						if(result!=null){
							OrderBean order = new OrderBean();
							order.parse(result);
							orders.add(order);
						}
					}
				}
				// An empty list neither creates an adapter nor notifies an existing one.
				if(orders!=null && orders.size()>0){
					if(orderAdapter == null){
						orderAdapter = new OrderAdapter(this, orders);
						orderList.setAdapter(orderAdapter);
					}else{
						orderAdapter.setOrders(orders);
						orderAdapter.notifyDataSetChanged();
					}
				}
			}else{
				ToastUtils.showToast(appContext, json.optString("msg"));
			}
		}else{
			ToastUtils.showToast(appContext, "没有请求到网络数据。");
		}
	}
	/**
	 * Closes the activity; it takes a View so it can serve as a click handler.
	 */
	public void openMenu(View v) {
		finish();
	}
	/**订单*/
	PlanBean payInfo;
	/** 微信支付请求对象 */
	private PayReq payReq;
	/** 预付款结果 */
	private Map<String, String> prepayResult;
	/** 微信api */
	private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);

	/**
	 * position indexes the orders list built by showOrderList. Status 2 and status 4 stop with a
	 * toast; any other status dims the window to half opacity and shows the popup at the bottom
	 * centre.
	 */
	@Override
	public void onOrderSelected(View view, int position, int payStatus) {
		if(orders!=null && orders.size()>0){
			OrderBean order = orders.get(position);
			payInfo = new PlanBean();
			payInfo.setOrderNo(order.getOrderNo());
			payInfo.setBody(order.getBody());
			payInfo.setSubject(order.getSubject());
			payInfo.setPrice(order.getPrice());
			// payInfo is replaced even for orders that stop here, so it always describes the most
			// recently tapped order.
			if(order.getStatus() == 2){
				ToastUtils.showToast(appContext, "已支付过。");
				return;
			}else if(order.getStatus() == 4){
				ToastUtils.showToast(appContext, "已退订。");
				return;
			}
			ActivityUtil.setBackgroundAlpha(this, 0.5f);
			popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	/**
	 * Choice 0 runs the WeChat prepay task and 1 runs submitPayment; any other value sends the
	 * verification-code request with validateCode.
	 */
	@Override
	public void onDialogChoice(int choice, String validateCode) {
		ActivityUtil.setBackgroundAlpha(this, 1.0f);
		popupWindow.dismiss();
		if(choice == 0){//微信
			new PrepayTask().execute();
		}else if(choice == 1){
			submitPayment(payInfo.getSubject(), payInfo.getOrderNo(), payInfo.getBody(), payInfo.getPrice());
		}else{
			requestOrderProduct(payInfo.getOrderNo(), validateCode);
		}
	}

	/**
	 * Restores full opacity whenever the popup closes, including closes that do not go through
	 * onDialogChoice.
	 */
	@Override
	public void onDismiss() {
		ActivityUtil.setBackgroundAlpha(this, 1.0f);
	}
	/**
	 * 开始微信支付
	 */
	private void startWeChatPay(Map<String, String> prepayResult) {
		// Fills the request from the prepay reply. The order number is reused as the nonce, and
		// the timestamp comes from genTimeStamp.
		payReq.appId = "YOUR_WECHAT_APP_ID";
		payReq.partnerId = "YOUR_WECHAT_PARTNER_ID";
		payReq.prepayId = (String) prepayResult.get("prepay_id");
		payReq.packageValue = "Sign=WXPay";
		payReq.nonceStr = payInfo.getOrderNo();
		payReq.timeStamp = String.valueOf(ActivityUtil.genTimeStamp());
		// The signature must be computed last, because buildSignParams reads the fields already
		// set on payReq.
		List<NameValuePair> signParams = ActivityUtil.buildSignParams(payReq);
		payReq.sign = ActivityUtil.genAppSign(signParams);
		wxApi.registerApp("YOUR_WECHAT_APP_ID");
		wxApi.sendReq(payReq);
		// The order number is kept on the saved user after the request is handed to WeChat.
		user.setOrderNo(payInfo.getOrderNo());
		appContext.saveUser(user);
	}

	/**
	 * 微信预付款任务
	 */
	private class PrepayTask extends AsyncTask<Void, Void, Map<String, String>> {
		/**
		 * Shown in onPreExecute and dismissed in handlePrepayResult, both on the UI thread;
		 * doInBackground does only the network call in between.
		 */
		private ProgressDialog progressDialog;

		@Override
		protected void onPreExecute() {
			progressDialog = ProgressDialog.show(MyOrderInfo.this, getString(R.string.title_alert), getString(R.string.getting_prepayid));
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(Map<String, String> resultMap) {
			handlePrepayResult(resultMap);
		}

		/**
		 * 处理预付款结果
		 * 
		 * @param resultMap
		 */
		protected void handlePrepayResult(Map<String, String> resultMap) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			prepayResult = resultMap;
			// A null map or a missing result_code shows a generic failure, "FAIL" shows
			// err_code_des, and any other value starts the payment.
			if (resultMap == null || resultMap.get("result_code") == null) {
				showAlert("支付失败。");
			} else if (resultMap.get("result_code").equals("FAIL")) {
				showAlert(resultMap.get("err_code_des"));
			} else {
				startWeChatPay(resultMap);
			}
		}

		/**
		 * 请求微信预付款订单
		 * 
		 * @return
		 */
		protected Map<String, String> requestPrepayId(Void... params) {
			// Runs on the background thread. It builds the body from payInfo with genProductArgs,
			// posts it to the unified order endpoint, and decodes the XML reply into a map.
			String url = String.format("https://api.mch.weixin.qq.com/pay/unifiedorder");
			String reqtext = ActivityUtil.genProductArgs(payInfo.getOrderNo(), payInfo.getSubject(), payInfo.getPrice());
			// The reply bytes are turned into text with the platform default charset.
			return ActivityUtil.decodeXml(new String(WxPayApi.httpPost(url, reqtext)));
		}

		@Override
		protected Map<String, String> doInBackground(Void... params) {
			return requestPrepayId(params);
		}
	}

	/**
	 * 提交支付
	 */
	public void submitPayment(String subject, String orderNo, String body, String price) {
		// 这里显示的订单信息
		String orderInfo = ActivityUtil.buildOrderInfo(subject, orderNo, body, price);

		// 对订单做签名
		String sign = ActivityUtil.sign(orderInfo);
		// Only the signature is URL-encoded; orderInfo is sent as built. If encoding throws, the
		// raw signature is used.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的订单信息
		final String payInfoo = orderInfo + "&sign=\"" + sign + "\"&" + ActivityUtil.getSignType();

		// 调用支付接口
		PayRunnable alipay = new PayRunnable(this, payInfoo);

		// PayRunnable runs on its own thread instead of the UI thread.
		Thread payThread = new Thread(alipay);
		payThread.start();
	}

	Handler payhandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		}
	};
	
	/**
	 * Show alert dialog.
	 * 
	 * @param errMsg
	 */
	private void showAlert(String errMsg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_alert);
		builder.setMessage(errMsg);
		builder.show();
	}
	/**
	 * Request code 100 marks this launch, and onActivityResult checks for it.
	 */
	private void launchActivityForOrder(Class<?> clazz, String orderNo) {
		Intent intent = new Intent(this, clazz);
		intent.putExtra("orderNo", orderNo);
		startActivityForResult(intent, 100);
	}
	/**
	 * A true "type" opens the order details for payInfo's order number, a false one shows the
	 * server's msg, and null means the request failed.
	 */
	final void handlePayResult(JSONObject json){
		if(json!=null){
			if(json.optBoolean("type")){
				launchActivityForOrder(MyOrderDetails.class, payInfo.getOrderNo());
			}else{
				ToastUtils.showToast(appContext, json.optString("msg"));
			}
		}else{
			ToastUtils.showToast(appContext, "支付失败。");
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only when the started screen finishes with result code 100.
		if (100 == resultCode) {
			loadOrders();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
