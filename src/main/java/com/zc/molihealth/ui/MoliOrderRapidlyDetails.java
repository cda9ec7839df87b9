/*
 * Shows one service order's details and lets the user place the service phone call. The details
 * are the member's name, phone, remarks, expiry and a product web page. The data comes from the
 * "orderBean" intent extra. When that extra is absent, orderPresenter.loadShopList fetches it and
 * the result reaches onSuccess. Either path ends in fillVipInfo, which fills the views, starts a
 * PageLoader on the product detail URL and builds callInfo. Pressing the call button opens the
 * call dialog. In "tel_doctor" mode with no real name on record, a popup first collects the name
 * and posts purchase request 17. Only a successful reply to that request opens the dialog.
 */
package com.zc.molihealth.ui;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliVipServerInfo;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.callback.IndexCallback;
import com.zc.molihealth.ui.presenter.OrderServiceCallback;
import com.zc.molihealth.ui.presenter.OrderServicePresenter;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.utils.MoliJavascriptInterface;
import com.zc.molihealth.utils.PageLoader;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * As the BaseCallback for both presenters, every network result lands in onSuccess, which picks a
 * branch by the runtime type of the result.
 */
public class MoliOrderRapidlyDetails extends TitleBarActivity implements BaseCallback{
    /**
     * Built once in initPopup. Opening it dims the window and disables the call button, and its
     * dismiss listener undoes both.
     */
    private PopupWindow callPopup;
    /**
     * Defaults to 3 when the intent has no "product_type". It is used only for the loadShopList
     * fallback.
     */
    private int productType;
    /**
     * Defaults to 3 when absent. It is sent with each recorded call click in showCallDialog.
     */
    private int productServerId;
    @BindView(id = R.id.tv_vip_name)
    private TextView vipNameView;
    @BindView(id = R.id.tv_vip_phone)
    private TextView vipPhoneView;
    @BindView(id = R.id.tv_vip_remarks)
    private TextView vipRemarksView;
    @BindView(id = R.id.tv_produce_info)
    private TextView produceInfoView;
    @BindView(id = R.id.tv_expire_time)
    private TextView expireTimeView;
    @BindView(id = R.id.tv_member_title)
    private TextView memberTitleView;
    @BindView(id = R.id.btn_call,click = true)
    private Button callButton;
    @BindView(id = R.id.wv_newsinfo)
    private WebView newsWebView;
    private PageLoader htmlLoader;
    /**
     * Filled with htmlLoader.getImageLocalUrls() when the handler receives message 1, then handed
     * to jsInterface.
     */
    private List<String> phoneNumbers;
    private Handler messageHandler;
    private String requestTag = "";
    private OrderServiceCallback orderPresenter;
    private MoliVipServerInfo serverInfo = null;
    private MoliJavascriptInterface jsInterface;
    /**
     * Null until fillVipInfo runs. It is both the call button text and the dialog message.
     */
    private String callInfo;
    private CustomDialog dialog;
    private EditText nameInput;
    private ShopPresenter buyRequest;
    private ShopHttp shopRequest;
    private User user;
    /**
     * Only the value "tel_doctor" enables the real-name check. The extra may be missing (null),
     * which the literal-first equals call tolerates.
     */
    private String flagType = "";

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_order_rapidly_details);
    }
    @Override
    public void initData() {
        super.initData();
        user = UserUtils.getUser(aty);
        shopRequest = new ShopHttp();
        // shopRequest keeps the user's sign and userid. The popup's purchase request later adds
        // only the real name to it.
        shopRequest.setSign(user.getSign());
        shopRequest.setUserid(user.getUserid());
        productType = getIntent().getIntExtra("product_type",3);
        productServerId = getIntent().getIntExtra("product_serverId",3);
        flagType = getIntent().getStringExtra("flag_type");
        // Assumes the intent carries extras. A null "orderBean" is what triggers the network load
        // in initWidget.
        serverInfo = (MoliVipServerInfo) this.getIntent().getExtras().getSerializable("orderBean");
        orderPresenter = new OrderServicePresenter(aty,this,requestTag);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // initPopup reads the user set in initData, so initData has to run before this.
        initPopup();
        // The WebView has to be set up before fillVipInfo, which reuses newsWebView and
        // messageHandler.
        initWebView();
        if(serverInfo == null){
            orderPresenter.loadShopList(productType);
        }else{
            fillVipInfo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The title is chosen from serverInfo at each onStart. When the info arrives later through
        // onSuccess, the first title stays until the next onStart.
        titleText.setText("急速就医");
        if(serverInfo != null){
            titleText.setText("电话医生");
        }
        menuImage.setVisibility(View.INVISIBLE);
    }

    private void initWebView(){
        jsInterface = new MoliJavascriptInterface(aty);
        newsWebView.setHorizontalScrollBarEnabled(false);
        newsWebView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = newsWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBlockNetworkImage(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDefaultTextEncodingName("UTF-8");
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // Registers the interface under PageLoader's shared name so page scripts can reach the
        // same jsInterface that later receives the image list.
        newsWebView.addJavascriptInterface(jsInterface, PageLoader.jsInterfaceName);
        // This first loader is replaced by a new one in fillVipInfo. Both share messageHandler.
        htmlLoader = new PageLoader(newsWebView,aty,new IndexCallback() {
            @Override
            public void onIndexChanged(int index) {
            }
        },1);
        messageHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 1 is handled. It reads the htmlLoader field at that moment, so it
                // always uses the most recently created loader.
                if(msg.what == 1){
                    phoneNumbers = htmlLoader.getImageLocalUrls();
                    jsInterface.setImageUrls(phoneNumbers);
                }
            }
        };
        htmlLoader.setHandler(messageHandler);
    }
    @Override
    public void widgetClick(View v) {
        switch (v.getId()){
            case R.id.titlebar_img_back:
                finish();
                break;
            case R.id.btn_call:
                if("tel_doctor".equals(flagType)){
                    //为手机医生
                    if(serverInfo == null){
                        // Does nothing until the order info has loaded, because both branches
                        // below read serverInfo.
                        break;
                    }
                    if(serverInfo.getReal_name() == null || serverInfo.getReal_name().length() <=0){
                        // Disabling the button stops a second tap from reopening the popup while
                        // it is shown. The dismiss listener re-enables it.
                        callButton.setClickable(false);
                        callPopup.showAtLocation(callButton, Gravity.BOTTOM, 0, 0);
                        MoliUtils.setWindowAlpha(aty,0.5f);
                    }else{
                        // A name is already on record, so the user goes straight to the call
                        // dialog without a purchase step.
                        showCallDialog();
                    }
                }else{
                    showCallDialog();
                }
                break;
            case R.id.tv_verify_buy:
                // The trimmed name must be non-empty and pass StringUtils.isName. Otherwise only a
                // toast is shown and no request is sent.
                if (nameInput.getText().toString().trim().length() > 0 && StringUtils.isName(nameInput.getText().toString().trim())) {
                    shopRequest.setReal_name(nameInput.getText().toString().trim());
                    //然后再发起购买服务请求
                    if (buyRequest == null)
                        buyRequest = new ShopPresenter(aty, this);
                    // Request type 17. Its HttpRequestMessage reply closes the popup and opens the
                    // call dialog in onSuccess.
                    buyRequest.postShopRequest(shopRequest,17);
                } else {
                    ViewInject.toast(aty, "请输入真实姓名");
                }
                break;
        }
    }

    private void initPopup(){
        // 一个自定义的布局，作为显示的内容
        LayoutInflater inflater = (LayoutInflater) aty.getSystemService(LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(
                R.layout.pop_countersign_buy, null);
        LinearLayout llSoftThing = (LinearLayout) contentView.findViewById(R.id.ll_soft_thing);
        RelativeLayout rlRealThing = (RelativeLayout) contentView.findViewById(R.id.rl_real_thing);
        RelativeLayout rlStoreInfo = (RelativeLayout) contentView.findViewById(R.id.rl_store_info);
        Button btnBuy = (Button)contentView.findViewById(R.id.tv_verify_buy);
        // The shared purchase layout is reduced to its name/phone section. The item and store
        // sections are hidden.
        rlRealThing.setVisibility(View.INVISIBLE);
        llSoftThing.setVisibility(View.VISIBLE);
        rlStoreInfo.setVisibility(View.GONE);
        nameInput = (EditText)contentView.findViewById(R.id.et_name) ;//姓名编辑框
        EditText etNumber = (EditText)contentView.findViewById(R.id.ed_phonenumber);
        // The phone field is prefilled with the member's mobile and shown in a grey text color.
        etNumber.setText(user.getMem_mobile());
        etNumber.setTextColor(aty.getResources().getColor(R.color.black_9));
        callPopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        callPopup.setOutsideTouchable(true);
        // A background drawable is set so that touches outside the popup dismiss it. Being
        // focusable lets the name EditText take input.
        callPopup.setBackgroundDrawable(new ColorDrawable(0));
        callPopup.update();
        callPopup.setFocusable(true);
        // The tv_verify_buy case in widgetClick handles this click.
        btnBuy.setOnClickListener(this);
        btnBuy.setText("确认呼叫");

        setPopupDismissListener();
    }
    private void setPopupDismissListener(){
        callPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // 设置添加屏幕的背景透明度
                MoliUtils.setWindowAlpha(aty,1f);
                callButton.setClickable(true);
            }
        });
    }
    @Override
    public void showProcess(boolean shouldShow) {

    }

    /**
     * Progress and error reports from both presenters are ignored on this screen.
     */
    @Override
    public void showErrorInfo(int errorType, String errorCode, String errorInfo) {

    }

    @Override
    public void onSuccess(Object obj) {
        if(obj instanceof MoliVipServerInfo){
            this.serverInfo = (MoliVipServerInfo)obj;
            fillVipInfo();
        }else if(obj instanceof String){
            String saveOrder = (String)obj;
            ViewInject.toast(aty,saveOrder);
        }else if(obj instanceof HttpRequestMessage){
            // Dismissing fires the dismiss listener, which restores the window alpha and the call
            // button before the dialog opens.
            callPopup.dismiss();
            showCallDialog();
        }
    }

    private void fillVipInfo(){
        vipNameView.setText(serverInfo.getReal_name());
        vipPhoneView.setText(serverInfo.getMem_mobile());
        vipRemarksView.setText(serverInfo.getRemark());
        // A fresh loader is created for each fill, with the shared handler attached, before the
        // detail URL is loaded.
        htmlLoader = new PageLoader(newsWebView,aty,null, 1);
        htmlLoader.setHandler(messageHandler);
        String detailUrl = UserUtils.getFullUrl(serverInfo.getProduct_detail());
        htmlLoader.setUrl(detailUrl);
        htmlLoader.execute();
        // Keeps only the first 11 characters of the formatted time. A formatted string shorter
        // than 11 characters would make substring throw.
        String expire = String.format(getResources().getString(R.string.str_expiretime), DateUtils.formatDateTime(serverInfo.getAead_time()).substring(0,11));
        expireTimeView.setText(expire);
        // Inserts serverInfo.getCall() into the string resource. The same text labels the button
        // and becomes the dialog message.
        callInfo = String.format(getResources().getString(R.string.str_callinfo),serverInfo.getCall());
        callButton.setText(callInfo);
    }

    private void showCallDialog(){
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
        // The dialog field is assigned before show(), so both button handlers can dismiss it.
        // "Call" records the click for productServerId and then dials serverInfo.getCall().
        builder.setTitle("提示").setMessage(callInfo).setPositiveButton("呼叫", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MoliOrderRapidlyDetails.this.dialog.dismiss();
                orderPresenter.recordServiceClick(productServerId);
                MoliUtils.dialPhone(aty,serverInfo.getCall());
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MoliOrderRapidlyDetails.this.dialog.dismiss();
            }
        });
        dialog = builder.create();
        // Only the two buttons close the dialog. Touching outside it does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(newsWebView != null){
            newsWebView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Analytics page names come from the title text, so onPageStart and onPageEnd match as
        // long as the title does not change in between.
        MobclickAgent.onPageEnd(titleText.getText().toString());
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(titleText.getText().toString());
        MobclickAgent.onResume(this);
    }
}
