/*
 * Displays one shop order fetched by id and offers the action that fits its state. initData builds
 * a ShopHttp request from the stored user and the orderid extra, loadOrderDetail posts it with
 * code 11, and onSuccess dispatches each reply by its type. An order detail bean is bound to the
 * views, a list opens the verification screen, a plain message reloads the detail, and a flag
 * message places the phone call. The action button, the hotline span and the receive dialog all
 * reuse the same request object, setting extra fields on it before posting other codes. Both title
 * back and the back key lead to the order collection screen.
 */
package com.zc.molihealth.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliAddressBean;
import com.zc.molihealth.ui.bean.MoliProductOrderDetailBean;
import com.zc.molihealth.ui.bean.MoliVerifyOrderBean;
import com.zc.molihealth.ui.bean.MoliWeather;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.io.Serializable;
import java.util.List;

/**
 * All presenter replies arrive through the BaseCallback methods below.
 */
public class MoliProductOrderDetails extends TitleBarActivity implements
		BaseCallback {
    /**按钮点击对话框*/
	private CustomDialog callDialog;
	/**
	 * Rebuilt each time showReceiveDialog runs; its buttons dismiss through this field.
	 */
	private CustomDialog receiveDialog;
	private CustomDialog.DialogBuilder receiveDialogBuilder;
	/**
	 * Set by the latest detail reply and null until then; the click handlers read it.
	 */
	private MoliProductOrderDetailBean.OrderBean order;
	/**
	 * Icon ids indexed by order state; recycled and nulled in onDestroy, after which detail
	 * replies are no longer bound.
	 */
	private TypedArray stateIcons;
	/**
	 * Names indexed by order state, used for every state except 2 and 3.
	 */
	private String[] stateNames;
	private ShopPresenter shopPresenter = null;
	private String orderId = "";
	/**
	 * One request reused for every presenter call, so fields set by one action stay set for later
	 * ones.
	 */
	private ShopHttp request;

	@BindView(id = R.id.rl_empty_layout)
	private RelativeLayout emptyLayout;
	@BindView(id = R.id.sv_scrollview)
	private ScrollView scrollView;
	@BindView(id = R.id.tv_info)
	private TextView infoText;
	@BindView(id = R.id.iv_order_state)
	private ImageView stateIcon;
	@BindView(id = R.id.tv_order_state)
	private TextView stateText;

	@BindView(id = R.id.iv_product_icon)
	private ImageView productIcon;
	@BindView(id = R.id.tv_product_info)
	private TextView productInfoText;
	@BindView(id = R.id.tv_product_price)
	private TextView priceText;

	@BindView(id = R.id.tv_name)
	private TextView nameText;
	@BindView(id = R.id.tv_phone_number)
	private TextView phoneText;
	@BindView(id = R.id.tv_address)
	private TextView addressText;
	@BindView(id = R.id.tv_order_time)
	private TextView timeText;
	@BindView(id = R.id.tv_order_deal)
	private TextView dealText;
	@BindView(id = R.id.tv_order_number)
	private TextView orderNumberText;
	@BindView(id = R.id.terms_of_service)
	private TextView termsText;
	@BindView(id = R.id.tv_sevice_number)
	private TextView serviceNumberText;

	@BindView(id = R.id.tv_order_transport)
	private TextView transportText;

	@BindView(id = R.id.iv_icon_left)
	private ImageView backIcon;

	@BindView(id = R.id.rl_product, click = true)
	private RelativeLayout productLayout;
	@BindView(id = R.id.tv_check, click = true)
	private TextView checkLogisticsText;
	@BindView(id = R.id.tv_button_buy, click = true)
	private Button buyButton;
	@BindView(id = R.id.rl_address)
	private RelativeLayout addressLayout;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_product_order_details);
	}

	@Override
	public void initData() {
		super.initData();

		User user = UserUtils.getUser(aty);

		// When the extra is absent, the concatenation below sends the text null as the id.
		orderId = getIntent().getStringExtra("orderid");
		request = new ShopHttp();
		request.setUserid(user.getUserid());
		request.setSign(user.getSign());
		request.setOrderid("" + orderId);

		stateNames = aty.getResources()
				.getStringArray(R.array.order_state);
		stateIcons = aty.getResources().obtainTypedArray(
				R.array.order_state_icon);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent so later getIntent calls see the new order, then reloads with
		// the new id.
		setIntent(intent);

		orderId = intent.getStringExtra("orderid");
		request.setOrderid("" + orderId);

		loadOrderDetail();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		backIcon.setVisibility(View.INVISIBLE);

		loadOrderDetail();
	}

	private void loadOrderDetail() {
		// The presenter is created lazily and reused; several methods repeat this check.
		if (shopPresenter == null) {
			shopPresenter = new ShopPresenter(aty, this);
		}
		shopPresenter.postShopRequest(request, 11);
	}

	@Override
	protected void onStart() {
		super.onStart();
		menuImage.setVisibility(View.GONE);
		titleText.setText("订单详情");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.tv_check:
			// Builds a tracking page address from the express type and id, which opens in the
			// in-app web screen along with a share address and title.
			String http = "http://m.kuaidi100.com/index_all.html?type="
					+ order.getExpress_type() + "&postid="
					+ order.getExpress_id();
			ViewInject.toast(aty, "查看物流信息");
			Intent service = new Intent(aty, MoliPhoneCareService.class);
			service.putExtra("enterFlag", 99);
			service.putExtra("http", http);
			service.putExtra("shar_http", "http://www.app-download.example/download/index.html");
			service.putExtra("title", "物流详情");
			aty.startActivity(service);
			break;
		case R.id.tv_button_buy:
			handleOrderAction();
			break;
		default:
			break;
		}
	}

	private void handleOrderAction() {
		// Dispatches on order state: 7 asks to confirm receipt, 1 reposts the order fields with
		// code 14, 2 opens the product page to buy again, and 6 offers to call using the
		// facilitator text. Other states do nothing.
		switch (order.getOrder_state()) {
		case 7:
			buyButton.setText("确认收货");
			showReceiveDialog();
			break;
		case 1:
			request.setProduct_id("" + order.getProduct_id());
			// The quantity is parsed from text, so it must be a decimal integer string or parseInt
			// throws.
			request.setNumber(Integer.parseInt(order.getNumber()));
			request.setReal_name(order.getReal_name());
			request.setMem_mobile(order.getService_mobile());
			if (shopPresenter == null) {
				shopPresenter = new ShopPresenter(aty, this);
			}
			shopPresenter.postShopRequest(request, 14);
			break;
		case 2:
			Intent intent = new Intent();
			intent.putExtra("product_id", order.getProduct_id());
			intent.setClass(aty, MoliStoreProductDetails.class);
			aty.startActivity(intent);
			break;
		case 6:
			showCallDialog(order.getFacilitator());
			break;
		default:
			break;
		}
	}

	/**
	 * Draws the hotline number in gold at base18dp size with an underline; a tap opens the call
	 * confirm dialog for order.getCall().
	 */
	private class CallNumberSpan extends ClickableSpan {

		@Override
		public void onClick(View widget) {
			showCallDialog(order.getCall());
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(aty.getResources().getColor(R.color.my_person_gold));
			ds.setTextSize(aty.getResources().getDimension(R.dimen.base18dp));
			ds.setUnderlineText(true);
		}

	}
	
	/**
	 * Each call replaces callDialog; that field is read later by the cancel button and by
	 * onSuccess once the call request succeeds.
	 */
	private void showCallDialog(String number) {
		CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);

		builder.setTitle("提示")
				.setMessage("是否呼叫号码: " + number)
				.setPositiveButton("呼叫", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Confirming does not dial directly; it posts code 16, and the call is
						// placed only when the HttpRequestFlagMessage reply reaches onSuccess.
						requestCallNumber();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						callDialog.dismiss();
					}
				});

		callDialog = builder.create();
		callDialog.setCanceledOnTouchOutside(false);
		callDialog.show();
	}

	private void requestCallNumber() {
		if (shopPresenter == null) {
			shopPresenter = new ShopPresenter(aty, this);
		}
		shopPresenter.postShopRequest(request, 16);
	}
 
	private void showReceiveDialog() {
		receiveDialogBuilder = new CustomDialog.DialogBuilder(aty);
		// The positive button cancels and the negative button confirms, so the slot roles are the
		// reverse of their labels.
		receiveDialogBuilder
				.setTitle("提示")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						receiveDialog.dismiss();
					}
				})
				.setNegativeButton("确定",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The success toast appears before the code 13 request is posted;
								// if its reply is an HttpRequestMessage, onSuccess reloads the
								// order.
								ViewInject.toast(aty, "收货确认成功");
								shopPresenter.postShopRequest(request, 13);
								receiveDialog.dismiss();
							}
						})
				.setContentProvider(new CustomDialog.DialogContentProvider() {

					@Override
					public void provideContent(View contenView) {
						// Inflates the hint layout and fills the dialog's content view with it at
						// full size.
						LinearLayout linearLayout = (LinearLayout) View
								.inflate(aty,
										R.layout.item_change_account_hint, null);
						TextView message = (TextView) linearLayout
								.findViewById(R.id.message1);
						message.setText("确定您的订单已经收到");
						((LinearLayout) contenView).addView(linearLayout,
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
					}
				});
		receiveDialog = receiveDialogBuilder.create();
		receiveDialog.setCanceledOnTouchOutside(false);
		receiveDialog.show();
	}

	@Override
	protected void onBack() {
		super.onBack();
		skipActivity(aty, MoliPersonOrderCollects.class);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, so held-key repeats fall through to the default
		// handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			skipActivity(aty, MoliPersonOrderCollects.class);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Left empty; no progress is shown for these requests.
	 */
	@Override
	public void showProcess(boolean show) {
	}

	@Override
	public void showErrorInfo(int error, String messageInfo,
			String httpResultInfo) {
		// Any error swaps the order view for the empty layout showing the server message.
		emptyLayout.setVisibility(View.VISIBLE);
		scrollView.setVisibility(View.GONE);
		infoText.setText(messageInfo);
	}

	@Override
	public void onSuccess(Object obj) {
		if (obj instanceof MoliProductOrderDetailBean) {
			order = ((MoliProductOrderDetailBean) obj).getOrder();
			
			// Binding is skipped when the reply has no order, or once onDestroy has recycled
			// stateIcons.
			if(order != null && stateIcons != null){
				bindOrder(order);			
			}
		} else if (obj instanceof List) {
			@SuppressWarnings("unchecked")
			List<Serializable> items = (List<Serializable>) obj;
			MoliAddressBean selectedAddress = null;
			// The list holds the verify bean at index 0 and an optional address at index 1; with a
			// single item the address extra is null.
			if (items.size() > 1) {
				selectedAddress = (MoliAddressBean) items.get(1);
			}
			MoliVerifyOrderBean verifyProduct = (MoliVerifyOrderBean) items
					.get(0);

			Intent intent = new Intent(aty, MoliVerifyOrder.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("orderBean", verifyProduct);
			bundle.putSerializable("addressBean", selectedAddress);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (obj instanceof HttpRequestMessage) {
			ViewInject.toast(aty, ((HttpRequestMessage) obj).getMessage());
			// A message reply reloads the order so the screen shows its new state.
			loadOrderDetail();
		}else if(obj instanceof HttpRequestFlagMessage){
			callDialog.dismiss(); 
			// Comes after the code 16 request confirmed in the call dialog, so callDialog is
			// already set.
			MoliUtils.callPhone(aty, order.getCall());
		}
	}

	private void bindOrder(MoliProductOrderDetailBean.OrderBean order) {
		// A missing icon entry falls back to resource 0.
		stateIcon.setImageResource(stateIcons.getResourceId(
				order.getOrder_state(), 0));

		// States 2 and 3 use fixed text; any other state indexes stateNames directly, so state 7
		// reads stateNames[7].
		if (order.getOrder_state() == 2) {
			stateText.setText("订单完成");
		}else if (order.getOrder_state() == 3) {
			stateText.setText("订单关闭");
		}else {
			stateText.setText(stateNames[order.getOrder_state()]);
		}

		// Caches both source and transformed images on disk and shows white while loading.
		Glide.with(aty)
		    .load(order.getImage())
		    .diskCacheStrategy(DiskCacheStrategy.ALL)
		    .placeholder(R.color.white)
			.into(productIcon);
		
		productInfoText.setText(order.getProduct_name());
		priceText.setText("¥" + order.getProduct_price() + "  * "
				+ order.getNumber());

		orderNumberText.setText("订单号:  " + order.getOrderid());
		// The pay time, trade id and express id lines are each hidden when their value is null or
		// empty.
		if(order.getPay_time() != null && order.getPay_time().length() > 0){
			timeText.setText("支付时间:  " + order.getPay_time());
		}else{
			timeText.setVisibility(View.GONE);
		}
		
		if(order.getTrade_id() != null && order.getTrade_id().length() > 0){
			dealText.setText("支付宝/微信交易号:  " + order.getTrade_id());
		}else{
			dealText.setVisibility(View.GONE);
		}
		
        if(order.getExpress_id() != null && order.getExpress_id().length() > 0){
        	transportText.setText("物流号:  " + order.getExpress_id());
        	// The tracking link appears only when an express id exists.
        	checkLogisticsText.setVisibility(View.VISIBLE);
        }else{
        	transportText.setVisibility(View.GONE);
        	checkLogisticsText.setVisibility(View.GONE);
        }

		bindAddress(order);
		bindActionButton(order);
	}

	private void bindActionButton(MoliProductOrderDetailBean.OrderBean order) {
		
		// Type 1 keeps the logistics views; any other type, in any state but 1, hides them and
		// shows a tappable hotline line instead.
		int pid = Integer.parseInt(order.getProduct_type());
		if (pid != 1) {
			if (order.getOrder_state() != 1) {
				checkLogisticsText.setVisibility(View.GONE);
				transportText.setVisibility(View.GONE);
				
				termsText.setVisibility(View.VISIBLE);
				String t = "服务热线: " + order.getCall();
				// The span covers only the number: with call "12345" the prefix is 6 characters,
				// so start is 6 and end is 11.
				int start = t.indexOf("服务热线: ") + "服务热线: ".length();
				int end = t.length();

				SpannableString sp = new SpannableString(t);
				sp.setSpan(new CallNumberSpan(), start, end,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				termsText.setHighlightColor(Color.TRANSPARENT);
				termsText.append(sp);
				termsText.setMovementMethod(LinkMovementMethod.getInstance());
				termsText.setText(sp);
			}
		}
		
		// Visibility is reset first so a rebind after a state change shows the button again,
		// unless states 3 to 5 hide it.
		buyButton.setVisibility(View.VISIBLE);
		
		switch (order.getOrder_state()) {
		case 1:
			buyButton.setText("前往支付");
			break;
		case 2:
			buyButton.setText("再次购买");
			break;
		case 3:
		case 4:
		case 5:
			buyButton.setVisibility(View.INVISIBLE);
			break;
		case 6:
			// A carriage return separates the waiting text from the facilitator name in the label.
			buyButton.setText("等待服务商发货\r" + order.getFacilitator());
			break;
		case 7:
			buyButton.setText("确认收货");
			break;
		default:
			break;
		}
	}

	private void bindAddress(MoliProductOrderDetailBean.OrderBean order) {
		// Type 1 shows the address block when a city is present and hides the bound-number line;
		// other types do the reverse.
		int productType = Integer.parseInt(order.getProduct_type());
		
		if (productType == 1) {	
			if(order.getMem_city() != null && order.getMem_city().length() > 0){
				addressLayout.setVisibility(View.VISIBLE);
			}else{
				addressLayout.setVisibility(View.GONE);
			}
			
			serviceNumberText.setVisibility(View.GONE);

		} else {
			
			addressLayout.setVisibility(View.GONE);
			serviceNumberText.setVisibility(View.VISIBLE);
		}

		nameText.setText(order.getMem_name());

		phoneText.setText(order.getMem_mobile());

		if (order.getMem_province() != null && order.getMem_province().length() > 0) {
			// Province, city and area are numeric codes turned into names by getAddressEx; city
			// must then be numeric too, and area defaults to 0 when it is empty.
			int province = Integer.parseInt(order.getMem_province());
			int city = Integer.parseInt(order.getMem_city());

			int xq = 0;
			if (order.getMem_area() != null && order.getMem_area().length() > 0) {
				xq = Integer.parseInt(order.getMem_area());
			}

			String[] address = new MoliWeather().getAddressEx(aty, province,
					city, xq);

			addressText.setText(address[0] + " " + address[1] + " "
					+ address[2] + " " + order.getAddress());
		}

		// The bound number is set for every type, even when its view is hidden.
		serviceNumberText.setText("绑定号码:  " + order.getService_mobile());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// The title set in onStart serves as the analytics page name, so onResume and onPause
		// report the same name.
		MobclickAgent.onPageEnd(titleText.getText().toString());
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(titleText.getText().toString());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A typed array is recycled only once; nulling it also stops later detail replies from
		// binding.
		if (stateIcons != null) {
			stateIcons.recycle();
			stateIcons = null;
		}
	}
}
