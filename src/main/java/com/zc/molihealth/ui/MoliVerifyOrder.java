/*
 * Runs the order confirmation screen: it reads the order bean and an optional address bean from
 * the launching intent, shows a one-item goods list, the gold-coin discount text, the payable and
 * total prices, and lets the user pick an address, a payment route and whether to spend gold.
 * Tapping the confirm button fills the shared ShopHttp request and posts it through ShopPresenter.
 * A returned MoliPlayKeyBean either closes a zero-total order at once or feeds pay(), which hands
 * off to OrderPresenter for WeChat, Alipay or SMS-code payment. Results return through
 * onPayResult, onPayInfo, onOrderFailed and showErrorInfo, and most paths end on the order detail
 * screen. ShopHttp's total price is written only by showTotalPrice, so the displayed total and the
 * submitted total stay the same.
 */
package com.zc.molihealth.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.alipay.sdk.pay.AlipayPayResult;
import com.zc.molihealth.receiver.CustomBroadcastReceiver;
import com.zc.molihealth.ui.adapter.VerifyOrderAdapter;
import com.zc.molihealth.ui.bean.MoliAddressBean;
import com.zc.molihealth.ui.bean.MoliOrderInfoBean;
import com.zc.molihealth.ui.bean.MoliPlayKeyBean;
import com.zc.molihealth.ui.bean.MoliProductBean;
import com.zc.molihealth.ui.bean.MoliVerifyOrderBean;
import com.zc.molihealth.ui.bean.MoliVerifyOrderItemBean;
import com.zc.molihealth.ui.bean.MoliWeather;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.OrderPresenter;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.view.OrderCallback;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 订单确认界面
 */
public class MoliVerifyOrder extends TitleBarActivity implements TextWatcher, CustomBroadcastReceiver.OnIndexListener, BaseCallback, OrderCallback {

    private static final String TAG = "MoliVerifyOrder";

    /**
     * Clicks on this row reach widgetClick under R.id.rl_select_address, which opens the address
     * picker.
     */
    @BindView(id = R.id.rl_select_address, click = true)
    private RelativeLayout rlSelectAddress;

    @BindView(id = R.id.ll_default_address)
    private RelativeLayout defaultAddressLayout;

    @BindView(id = R.id.tv_null_address)
    private TextView tvNullAddress;

    // 支付宝支付
    @BindView(id = R.id.rl_alipay, click = true)
    private RelativeLayout rlAlipay;
    @BindView(id = R.id.rl_postage)
    private RelativeLayout rlPostage;

    @BindView(id = R.id.rl_wechat, click = true)
    private RelativeLayout rlWechat;

    @BindView(id = R.id.rl_isuse_gold, click = true)
    private RelativeLayout rlUseGold;
    @BindView(id = R.id.tv_verify_buy, click = true)
    private Button btVerifyBuy;

    @BindView(id = R.id.goods_listview)
    private ListView lvGoods;
    @BindView(id = R.id.scrollview)
    private ScrollView scrollView;
    @BindView(id = R.id.tv_goods_price)
    private TextView tvGoodsPrice;
    @BindView(id = R.id.tv_gold_cion_info)
    private TextView tvGoldInfo;
    @BindView(id = R.id.tv_total_price)
    private TextView tvTotalPrice;

    // 是否使用金币的按钮
    @BindView(id = R.id.im_isuse_gold, click = true)
    private ImageView imUseGold;

    /**
     * Created on the first initOrderView call and cleared on later calls; it always holds the
     * single item built from orderBean, and its size sets the list height in showOrderDetails.
     */
    private List<MoliVerifyOrderItemBean> orderItems = null;// 订单列表项 集合
    private VerifyOrderAdapter adapter;
    /**
     * Request code that onActivityResult matches to read the address chosen in
     * MoliOrderSelectAddress.
     */
    private static final int REQUEST_SELECT_ADDRESS = 1;
    private MoliVerifyOrderBean orderBean; // 订单详情项
    /**
     * Parsed from orderBean in showOrderDetails; 1 needs a delivery address before submitting, 2
     * allows the verification-code check, and 1 to 3 select the serviceName in the success
     * broadcast.
     */
    private int productType; // 判定产品类型，吧具体的产品信息项分类
    /**
     * Scratch text reused for the gold label, the payable label and the total label in turn.
     */
    private String priceText;
    // paytype
    private int payType = 1;
    private MoliProductBean product;
    /**
     * Drives the 60-second lockout on the get-code button after an SMS code is requested.
     */
    private CodeCountDownTimer countDownTimer;
    /**
     * Reused for every WeChat launch; launchWxPay overwrites all of its fields each time.
     */
    private PayReq payReq;
    private OrderPresenter orderPresenter;
    private String verifyCode;
    private User user;
    /**
     * Amount handed to pay() as the unit price; it starts as total_price, which is used while gold
     * is on, and the gold toggle switches it between price and total_price.
     */
    private String payAmount; // 支付金额数量
    /**
     * Request body built up in stages: sign and user id in initData, total price in
     * showTotalPrice, and order, contact and address fields in submitOrder; onSuccess reads the
     * total back to decide whether payment is needed.
     */
    private ShopHttp shopHttp;

    /**
     * Null until an address arrives from the intent or the picker; the confirm button refuses a
     * hardware order while it is null.
     */
    private MoliAddressBean selectedAddress = null;
    // 地址Id
    private int addressId;

    /**
     * Listens for index broadcasts that are delivered to onIndexSuccess; it is unregistered in
     * onDestroy.
     */
    private CustomBroadcastReceiver broadcastReceiver;
    private InputMethodManager inputMethodManager;
    // 收货人信息
    @BindView(id=R.id.tv_name)
    private TextView tvName;
    @BindView(id=R.id.tv_phone_number)
    private TextView tvPhone;

    @BindView(id=R.id.tv_address)
    private TextView tvAddress;
    // 商品数量
    @BindView(id=R.id.tv_shopping_goods_num)
    private TextView tvGoodsNum;

    // 支付方式面板
    @BindView(id=R.id.rl_play_type)
    private LinearLayout playTypeLayout;
    /**
     * Region ids of the shown address, left at 0 until showAddress parses them; areaId keeps its
     * earlier value when an address has an empty area.
     */
    private int cityId = 0;
    private int provinceId = 0;
    private int areaId = 0;
    @BindView(id=R.id.ll_yzm_type)
    private LinearLayout codeLayout;

    @BindView(id=R.id.rb_alipay)
    private ImageView ivAlipay;
    @BindView(id=R.id.rb_wechat)
    private ImageView ivWechat;

    @BindView(id=R.id.et_play_yzm)
    private EditText etCode;

    @BindView(id=R.id.bt_play_yzm,click = true)
    private Button btGetCode;

    @BindView(id=R.id.ll_agreement,click = true)
    private LinearLayout llAgreement;

    /**
     * Created with this activity as context when the instance is built, before any lifecycle
     * callback runs.
     */
    private final IWXAPI wxApi = WXAPIFactory.createWXAPI(this, null);
    /**
     * Cleared in onDestroy so that timer callbacks still queued after the screen closes do not
     * touch the button.
     */
    boolean isActive = true;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_verify_order);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every return to the foreground, so the confirm button is re-enabled even if
        // afterTextChanged had disabled it.
        menuText.setVisibility(View.GONE);
        titleText.setText("确认订单");
        menuImage.setVisibility(View.GONE);

        btVerifyBuy.setEnabled(true);

    }

    @Override
    public void initData() {
        super.initData();

        // The stored user's sign and user id authenticate every ShopHttp request sent from this
        // screen.
        user = UserUtils.getUser(aty);

        shopHttp = new ShopHttp();
        shopHttp.setSign(user.getSign());
        shopHttp.setUserid(user.getUserid());

        product = new MoliProductBean();
        // 60 000 ms in steps of 1 000 ms, so the button counts down from about 59s to 0s.
        countDownTimer = new CodeCountDownTimer(60 * 1000, 1000);
        // The intent must carry extras holding a MoliVerifyOrderBean under "orderBean"; initWidget
        // and every price method depend on it.
        orderBean = (MoliVerifyOrderBean) getIntent().getExtras().getSerializable("orderBean");
        // An address is optional here; null leaves the "no address" prompt showing for hardware
        // orders.
        selectedAddress = (MoliAddressBean) getIntent().getExtras().getSerializable("addressBean");
        payReq = new PayReq();
        orderPresenter = new OrderPresenter(aty, this);

        // 订单底部确认页面中的地址id
        if(selectedAddress !=null) {
            // The id is read with getAddress_id here, while a picker result supplies it through
            // getId in onActivityResult.
            addressId = selectedAddress.getAddress_id();
        }

        // 广播初始化
        broadcastReceiver = new CustomBroadcastReceiver(aty, this);
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // Alipay is pre-selected to match the default payType of 1.
        ivAlipay.setSelected(true);
        etCode.addTextChangedListener(this);
        // Only product id 1 with product type 2 takes the SMS-code route: the payment methods and
        // gold panel are hidden, the code field is shown and payType becomes 2; a non-numeric
        // product type throws NumberFormatException here.
        if(orderBean.getProduct_id() == 1 && Integer.parseInt(orderBean.getProduct_type()) == 2){
            playTypeLayout.setVisibility(View.GONE);
            rlUseGold.setVisibility(View.GONE);
            codeLayout.setVisibility(View.VISIBLE);
            payType = 2; // 一对一支付
            // With gold off, the total shown in showOrderDetails uses price instead of
            // total_price.
            imUseGold.setSelected(false);
        }else{
            playTypeLayout.setVisibility(View.VISIBLE);
            rlUseGold.setVisibility(View.VISIBLE);
            codeLayout.setVisibility(View.GONE);
            imUseGold.setSelected(true);
        }

        // Must run after the gold selector state is set, because showOrderDetails picks the total
        // from imUseGold.
        initOrderView();
    }

    /**
     * 初始化订单商品列表及支付信息
     */
    private void initOrderView() {

        if (orderItems == null) {
            orderItems = new ArrayList<>();
        } else {
            orderItems.clear();
        }

        // The single list item copies only image, name and id from the order.
        MoliVerifyOrderItemBean var_bean = new MoliVerifyOrderItemBean();
        var_bean.setImage(orderBean.getImage());
        var_bean.setProduct_name(orderBean.getProduct_name());
        var_bean.setProduct_id(orderBean.getProduct_id());
        orderItems.add(var_bean);

        // The adapter is made once; later calls only notify it, and the first bind scrolls the
        // page back to the top.
        if (adapter == null) {
            adapter = new VerifyOrderAdapter(aty, lvGoods, orderItems);
            lvGoods.setAdapter(adapter);
            scrollView.smoothScrollTo(0, 0);
        } else {
            adapter.notifyDataSetChanged();
        }

        // 支付相关信息
        payAmount = orderBean.getTotal_price();
        // product gathers the payment fields that pay() later completes with unit price and keys.
        product.setAlipay(orderBean.getAlipay());
        product.setWeixin(orderBean.getWeixin());
        product.setOrderNo(orderBean.getOrderid());// 商品订单
        product.setBusiness_introduce(orderBean.getProduct_detail()); // 产品详情
        product.setPackage_name(orderBean.getProduct_name());
        product.setService_content(orderBean.getProduct_detail());
        showOrderDetails();

    }

    /**
     * 获取并显示订单信息详情
     */
    private void showOrderDetails() {

        if (orderBean != null){
            // productType is set only here, so the address check and the success broadcast depend
            // on this method having run.
            productType = Integer.parseInt(orderBean.getProduct_type());
            if (productType == 1){//硬件商品,使用收货地址模块
                rlPostage.setVisibility(View.VISIBLE);
                if(selectedAddress==null){
                    tvNullAddress.setVisibility(View.VISIBLE);
                    defaultAddressLayout.setVisibility(View.GONE);
                }else {
                    showAddress(selectedAddress);
                }
            }else{
                rlPostage.setVisibility(View.GONE);
                rlSelectAddress.setVisibility(View.GONE);
            }
        }

        // Example: gold_total 500, gold 300 and gold_available "3" give "您共有500金币,可用300金币抵扣3.0元",
        // because Float.parseFloat prints "3" as "3.0"; the colour span starts just after "抵扣" and
        // covers "3.0元".
        priceText = "您共有" + orderBean.getGold_total() + "金币,可用" + orderBean.getGold() + "金币抵扣" + Float.parseFloat(orderBean.getGold_available())
                + "元";

        int firstIndex = priceText.indexOf("抵扣");
        int lastIndex = priceText.length();

        SpannableStringBuilder var_ssb = new SpannableStringBuilder(priceText);
        var_ssb.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.my_person_gold)), firstIndex + 2,
                lastIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvGoldInfo.setText(var_ssb);

        // Example: price "99.00" gives "应付金额￥99.00元", and the span from just after "￥" colours
        // "99.00元".
        priceText = "应付金额￥" + orderBean.getPrice() + "元";
        SpannableStringBuilder var_nssb = new SpannableStringBuilder(priceText);
        int nfirstIndex = priceText.indexOf("￥");
        int nlastIndex = priceText.length();
        var_nssb.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.my_person_gold)), nfirstIndex + 1,
                nlastIndex, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvGoodsPrice.setText(var_nssb);

        // 判断是否使用金币
        if (imUseGold.isSelected()) {

            priceText = "总价￥" + orderBean.getTotal_price() + "元";

        } else {

            priceText = "总价￥" + orderBean.getPrice() + "元";
        }

        showTotalPrice(priceText);
        // 商品数量
        tvGoodsNum.setText("共计" + orderBean.getNumber() + "件");

        // 商品列表项的分割线和列表配置的属性
        lvGoods.setSelector(android.R.color.transparent);
        lvGoods.setDivider(getResources().getDrawable(R.color.line_long_one));
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        ViewGroup.LayoutParams params = lvGoods.getLayoutParams();
        // Each row is given 80dp, plus 1dp for each of the size-1 dividers; with one item at
        // density 2.0 that is 160 px plus 0 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metrics);
        height = height * orderItems.size();
        params.height = height + (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, orderItems.size() - 1, metrics);

    }

    /**
     * 显示地址
     */
    private void showAddress(MoliAddressBean _address) {
        tvNullAddress.setVisibility (View.GONE);
        defaultAddressLayout.setVisibility(View.VISIBLE);
        tvName.setText(_address.getMem_name());
        tvPhone.setText(_address.getMem_mobile());


        // Province and city must be numeric strings or parseInt throws; the area is parsed only
        // when present.
        provinceId = Integer.parseInt(_address.getMem_province());
        cityId = Integer.parseInt(_address.getMem_city());
       if(_address.getMem_area()!=null&&_address.getMem_area().length()>0){
            areaId = Integer.parseInt(_address.getMem_area());
        }

        //此处获取地址相关参数，然后再传入
        MoliWeather weather = new MoliWeather();

        // The three leading entries of the returned array are joined with the street address, so
        // the array needs at least three elements.
        String[] addressLabel = weather.getAddressEx(aty,provinceId,cityId,areaId);
        tvAddress.setText(addressLabel[0]+" "+addressLabel[1]+" "+addressLabel[2]+" "+_address.getAddress());
    }

    /**
     * 设置总价格和字体大小
     */
    private void showTotalPrice(String p) {
        // Expects the form "…￥amount元". Example "总价￥88.50元": firstIndex is 2 and length is 9, so
        // substring(3, 8) sends "88.50" to shopHttp, and both spans cover exactly those digits.
        SpannableStringBuilder cost_ssb = new SpannableStringBuilder(p);
        int firstIndex = p.indexOf("￥");
        int lastIndex = p.length();
        // 总价 金额传参数
        shopHttp.setTotal_price(p.substring(firstIndex + 1, lastIndex - 1));

        cost_ssb.setSpan(new ForegroundColorSpan(aty.getResources().getColor(R.color.my_person_gold)), firstIndex + 1,
                lastIndex - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        // The amount is enlarged to the base20dp size, while the surrounding text keeps the view's
        // own size.
        cost_ssb.setSpan(new AbsoluteSizeSpan((int) aty.getResources().getDimension(R.dimen.base20dp)), firstIndex + 1,
                lastIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTotalPrice.setText(cost_ssb);

    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    /**
     * 打开地址选择器
     */
    private void openAddressPicker() {
        Intent intent = new Intent(aty, MoliOrderSelectAddress.class);
        startActivityForResult(intent, REQUEST_SELECT_ADDRESS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_SELECT_ADDRESS:
                // A cancelled picker returns no data; the previous address and addressId are kept.
                if (data == null || data.getExtras() == null) {
                    break;
                }
                MoliAddressBean address = (MoliAddressBean) data.getExtras().getSerializable("address");

                if(address!=null) {
                    addressId = address.getId();
                    selectedAddress = address;
                    showAddress(address);
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {

            case R.id.ll_agreement:

                // Tapping the agreement row only hides the soft keyboard.
                inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(llAgreement.getWindowToken(), 0);
                break;

            case R.id.rl_select_address:

                openAddressPicker();
                break;

            // 使用金币
            case R.id.rl_isuse_gold:

                // Each branch updates the selector, payAmount and the shown total together, and
                // showTotalPrice keeps shopHttp's total in step with the screen.
                if (imUseGold.isSelected()) {
                    imUseGold.setSelected(false);
                    payAmount = orderBean.getPrice();
                    priceText = "总价￥" + orderBean.getPrice() + "元";
                    showTotalPrice(priceText);
                } else {
                    imUseGold.setSelected(true);
                    payAmount = orderBean.getTotal_price();
                    priceText = "总价￥" + orderBean.getTotal_price() + "元";
                    showTotalPrice(priceText);
                }
                break;

            case R.id.rl_alipay:

                // Pay type codes follow pay(): 0 is WeChat, 1 is Alipay, 2 is the code-based
                // one-to-one route.
                btVerifyBuy.setEnabled(true);
                payType = 1;
                if (!ivAlipay.isSelected()) {
                    ivAlipay.setSelected(true);
                    ivWechat.setSelected(false);
                }

                break;

            case R.id.rl_wechat:

                payType = 0;
                btVerifyBuy.setEnabled(true);
                if (!ivWechat.isSelected()) {
                    ivWechat.setSelected(true);
                    ivAlipay.setSelected(false);
                }

                break;

            case R.id.bt_play_yzm://获取验证码
                // Asking for a code forces payType 2 and starts the lockout countdown before the
                // SMS request is sent.
                payType = 2;
                countDownTimer.start();
                orderPresenter.sendSmsCode();
                break;

            // 确认交易按钮
            case R.id.tv_verify_buy:

                // Hardware orders need an address, and type-2 orders on the code route need a
                // non-blank code; only when both checks pass is the order submitted. The keyboard
                // is hidden in every outcome.
                if(productType == 1&&selectedAddress == null){
                    //此处添加地址判空
                    ViewInject.toast(aty, "请选择收货地址");
                }else if(productType==2 && payType == 2&& etCode.getText().toString().trim().length() == 0){
                	
                	ViewInject.toast(aty, "验证码不能为空");
                }else{
                	
                	submitOrder();
                } 
                
                inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(btVerifyBuy.getWindowToken(), 0);
                break;
            default:
                break;
        }
    }

    /**
     * 结账请求
     */
    private void submitOrder() {
        // A new presenter is made for each submit, with this activity as callback, so the answer
        // arrives in onSuccess or showErrorInfo; 3 is the request type passed through.
        ShopPresenter p = new ShopPresenter(aty, this);
        shopHttp.setOrderid(orderBean.getOrderid());

        // Contact name and phone are taken from the displayed address views, not from
        // selectedAddress.
        shopHttp.setMem_name(tvName.getText().toString());
        shopHttp.setMem_mobile(tvPhone.getText().toString());
        shopHttp.setMem_province(provinceId);
        shopHttp.setMem_city(cityId);

        shopHttp.setAddress_id(addressId);
        p.postShopRequest(shopHttp, 3);

    }

    /**
     * 支付宝支付与微信支付入口
     *
     * @param type
     *            支付类型 0:微信,1:支付宝,2一对一支付
     */
    private void pay(int type, String code, MoliPlayKeyBean keyBean) {

        // 传入实际支付金额
        MoliProductBean productBean = product;
        // productBean is the same object as product, so the unit price and keys are written onto
        // the shared product that launchWxPay later reads.
        productBean.setUnit_price(payAmount);

        // 更新相关的付款信息，key 值
        product.setWeixin_key(keyBean.getPk_weixin());
        product.setAli_key(keyBean.getPk_alipay_android());

        // Any type other than 0, 1 or 2 leaves pay() with no action.
        if (type == 0) {// 微信
            orderPresenter.startWechatPrepay(productBean);
        } else if (type == 1) {// 支付宝

            orderPresenter.payWithAlipay(productBean);
        } else if (type == 2) {// 一对一支付

            // The code route sends the order number with the entered code; no payment SDK is
            // involved.
            if (code.length() != 0 && code != null) {
                orderPresenter.submitVerificationCode(productBean.getOrderNo(), code);
            } else {
                ViewInject.toast(aty, "验证码不能为空");
            }
        }

    }

    @Override
    public void showProcess(boolean flag) {

    }

    @Override
    public void showErrorInfo(int type, String errString, String json) {
        // Server errors are shown and the user is taken to the order detail screen; this screen
        // stays on the back stack.
        ViewInject.toast(aty, errString);
        openOrderDetail();

    }

    @Override
    public void onSuccess(Object obj) {

        // Only a MoliPlayKeyBean is acted on. A total such as "0" or "0.00" parses to 0.0, so the
        // order is treated as bought without any payment call.
        if (obj instanceof MoliPlayKeyBean) {
        	if(Double.parseDouble(shopHttp.getTotal_price()) == 0) {
        		
        		 ViewInject.toast(aty, "购买成功!");
                 sendPaySuccessBroadcast();
                 openOrderDetail();
        	} else {
        		
        		 MoliPlayKeyBean bean = (MoliPlayKeyBean) obj;
                 // The code is read again here, so edits made after submitting are the ones sent.
                 verifyCode = etCode.getText().toString().trim();
                 pay(payType, verifyCode, bean);
        	}
           
        }

    }

    private void openOrderDetail() {

        Intent shoppingIntent = new Intent(aty, MoliProductOrderDetails.class);
        // The order id is passed as a string extra; this activity is not finished.
        shoppingIntent.putExtra("orderid", "" + orderBean.getOrderid());
        aty.startActivity(shoppingIntent);

    }

    @Override
    public void onOrderCreated(MoliOrderInfoBean order) {

    }

    /*
     * 微信预支付结果
     */
    @Override
    public void onPayResult(Map<String, String> result) {

        // A "FAIL" result_code from the WeChat prepay map shows err_code_des in a dialog; any
        // other value starts the WeChat client.
        if (result.get("result_code").equals("FAIL")) {
            showErrorDialog(result.get("err_code_des"));
        } else {
            launchWxPay(result);
        }

    }

    @Override
    public void onPayInfo(AlipayPayResult result) {

        String resultInfo = result.getResult();

        String resultStatus = result.getResultStatus();

        // Only status "9000" sends the success broadcast; "8000" and every other status are
        // reported without it, and all three outcomes open the order detail screen.
        if (TextUtils.equals(resultStatus, "9000")) {
            ViewInject.toast(aty, "支付成功");

            sendPaySuccessBroadcast();

        } else {
            // “8000”代表支付结果还在等待确认
            if (TextUtils.equals(resultStatus, "8000")) {
                ViewInject.toast(aty, "支付结果确认中");

            } else {
                // 其他值判断为支付失败
                ViewInject.toast(aty, "支付失败");

            }
        }

        openOrderDetail();

    }

    private void sendPaySuccessBroadcast() {

        // Receivers match on the action string and the fixed action and play_state extras;
        // serviceName stays empty for product types other than 1, 2 and 3.
        Intent intent = new Intent();
        intent.setAction("ACTION_INDEX_SUCCESS");
        intent.putExtra("action", 131126);
        intent.putExtra("play_state", 2);

        String serviceName = "";
        if (productType == 1) {
            serviceName = "硬件商品";
        } else if (productType == 2) {
            serviceName = "电话医生";
        } else if (productType == 3) {
            serviceName = "急速就医";
        }
        intent.putExtra("serviceName", serviceName);
        sendBroadcast(intent);


    }

    @Override
    public void onOrderFailed(String msg) {
        ViewInject.toast(aty, msg);
        openOrderDetail();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    // 根据验证码输入状态设置确认按钮
    @Override
    public void afterTextChanged(Editable s) {
        // Runs after every edit of the code field, so clearing the field disables the confirm
        // button until a non-blank code is typed.
        if (isCodeFilled()) {

            btVerifyBuy.setEnabled(true);

        } else {

            btVerifyBuy.setEnabled(false);

        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is cleared before the timer is cancelled, so any tick already queued does not
        // change the button.
        isActive = false;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        broadcastReceiver.unregister();

    }

    private void launchWxPay(Map<String, String> result) {
        // The nonce reuses the order number and the timestamp is in seconds; the signature uses
        // the WeChat key stored on product in pay(), so this method relies on pay() having run
        // first.
        payReq.appId = "YOUR_WX_APP_ID";
        payReq.partnerId = "YOUR_WX_PARTNER_ID";
        payReq.prepayId = result.get("prepay_id");
        payReq.packageValue = "Sign=WXPay";
        payReq.nonceStr = product.getOrderNo();
        payReq.timeStamp = String.valueOf(MoliUtils.currentTimeSeconds());

        payReq.sign = MoliUtils.signParams(MoliUtils.buildPayParams(payReq), product.getWeixin_key());

        wxApi.registerApp("YOUR_WX_APP_ID");
        wxApi.sendReq(payReq);

        // After the request is sent, the order number and product type are saved into the stored
        // user.
        user.setOrderNo(orderBean.getOrderid());
        user.setProduct_type(Integer.parseInt(orderBean.getProduct_type()));
        UserUtils.saveUser(aty, user);

    }

    private void showErrorDialog(String errstr) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_alert);
        builder.setMessage(errstr);
        builder.show();
    }

    @Override
    public void onIndexSuccess(Intent data) {
        // Only action 131127 is handled; it updates the in-memory user's mobile number without
        // saving it.
        switch (data.getIntExtra("action", 0)) {

            case 131127:
                String bindphone = data.getStringExtra("bindphone");
                user.setMem_mobile(bindphone);

                break;

            default:
                break;
        }
    }

    public boolean isCodeFilled() {
        String s = etCode.getText().toString().trim();

        return (s.length() != 0 && !s.isEmpty());

    }

    /**
     * Inner class, so its callbacks reach the outer btGetCode, aty and isActive directly.
     */
    class CodeCountDownTimer extends CountDownTimer {
        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {

            // When the countdown ends, the button is restored to its clickable normal state.
            if (isActive) {
                btGetCode.setText("获取手机验证");
                btGetCode.setTextColor(aty.getResources().getColor(R.color.white));
                btGetCode.setClickable(true);
                btGetCode.setBackgroundResource(R.drawable.login_button_normal);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {

            if (isActive) {
                // Example: 59 000 ms remaining shows "59s后重新获取"; the button stays unclickable with
                // the pressed style until onFinish.
                btGetCode.setText((millisUntilFinished / 1000) + "s后重新获取");
                btGetCode.setClickable(false);
                btGetCode.setTextColor(aty.getResources().getColor(R.color.black_9));
                btGetCode.setBackgroundResource(R.drawable.login_button_press);

            }

        }

    }

}
