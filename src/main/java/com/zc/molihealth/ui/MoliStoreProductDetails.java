/*
 * Shows one store product and drives its purchase. loadProductInfo posts a request with argument
 * 1; a MoliStoreProductDetailBean arriving in onSuccess sets shopBean, builds the banner and fills
 * the price, stock and detail views. Tapping buy checks login, then by product type opens phone
 * binding, posts an order request with argument 2 directly, or opens a bottom popup for quantity
 * or name and phone entry. A List arriving in onSuccess carries the order and optional address
 * beans and opens MoliVerifyOrder. shopBean, productType, buyCount and remainStock are shared
 * between the response handler, click handling, the popup and its dismiss listener.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.CBViewHolderCreator;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.callback.IndexCallback;
import com.zc.molihealth.ui.callback.OnItemClickListener;
import com.zc.molihealth.ui.bean.ImageSize;
import com.zc.molihealth.ui.bean.MoliAddressBean;
import com.zc.molihealth.ui.bean.MoliStoreProductDetailBean;
import com.zc.molihealth.ui.bean.MoliVerifyOrderBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.customview.HtmlImageGetter;
import com.zc.molihealth.ui.customview.HtmlTagHandler;
import com.zc.molihealth.ui.customview.BannerClickHolder;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.utils.MoliJavascriptInterface;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.PageLoader;
import com.zc.molihealth.utils.UserUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the banner's holder factory and item-click target, the image getter's download callback
 * and the presenter's result callback.
 */
public class MoliStoreProductDetails extends TitleBarActivity implements CBViewHolderCreator,OnItemClickListener,HtmlImageGetter.ImageDownloadCallback,BaseCallback{
    private static final String TAG = "MoliStoreProductDetails";
    @BindView(id = R.id.tv_button_buy, click = true)
    private Button buyButton;
    @BindView(id = R.id.tv_info)
    private TextView infoText;
    @BindView(id = R.id.tv_price_detail)
    private TextView priceDetailText;
    @BindView(id = R.id.tv_gold)
    private TextView goldText;
    @BindView(id = R.id.convenientBanner,click = true)
    private ConvenientBanner convenientBanner;
    @BindView(id = R.id.tv_newsinfo)
    private TextView newsInfoText;
    @BindView(id = R.id.tv_num)
    private TextView numText;
    @BindView(id = R.id.tv_like)
    private TextView likeText;
    @BindView(id = R.id.wv_newsinfo)
    private WebView detailWebView;

    private List<String> bannerImages;
    public static final int REQUEST_PRODUCT = 1;
    /**
     * Compared with the parsed product_type. Type 1 shows stock and the quantity controls. Types 2
     * and 3 hide the popularity label and need a bound eleven-digit phone before buying.
     */
    private static final int TYPE_REAL = 1;
    private static final int TYPE_SOFT = 2;
    private static final int TYPE_COUNTERSIGN = 3;
    private ShopHttp shopHttp;
    private ShopPresenter buyHttp;
    private ImageView addGoodsButton;
    private ImageView cutGoodsButton;
    private PageLoader productWebLoader;
    private TextView remainText;
    private TextView priceText;
    private TextView goodsNumText;
    private PopupWindow buyPopup;
    /**
     * Quantity sent with the order. It is reset to 1 when the popup is dismissed.
     */
    private int buyCount = 1;
    /**
     * Placeholder until showBuyPopup parses the stock. It then moves one step opposite to buyCount
     * on each add or cut tap.
     */
    private int remainStock = 999;
    private Button verifyBuyButton;
    private int productType;
    private EditText nameEdit;
    private EditText phoneEdit;
    private InputMethodManager inputMethodManager;
    private SpannableStringBuilder priceSpannable;
    private User user;
    private List<String> detailImages;
    private HtmlImageGetter imageGetter;
    private HtmlTagHandler tagHandler;
    /**
     * Stays empty until the product response arrives, so the initBanner call in initWidget adds no
     * pages.
     */
    private String imageDetail = "";
    /**
     * Null until the first successful product response. fillProductInfo checks it, but the popup
     * code reads it directly.
     */
    private MoliStoreProductDetailBean.ShopBean shopBean = null;
    private int productId;
    private Handler webHandler;
    private MoliJavascriptInterface javascriptInterface;
    private MoliVerifyOrderBean verifyOrderBean;
    private MoliAddressBean addressBean;


    /**
     * The banner calls this for its pages. Each call returns a new BannerClickHolder.
     */
    @Override
    public Object createHolder() {
        return createPresenter();
    }

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_store_product_detail);

    }

    @Override
    protected void onStart() {
        super.onStart();
        titleText.setText("健康商城");
        menuImage.setVisibility(View.GONE);
        menuText.setVisibility(View.GONE);
    }

    /**
     * shopHttp is built once with the logged-in user's sign and id and reused for both the product
     * request and the order request.
     */
    @Override
    public void initData() {
        super.initData();
        user = UserUtils.getUser(aty);
        shopHttp = new ShopHttp();
        shopHttp.setSign(user.getSign());
        shopHttp.setUserid(user.getUserid());
        // Falls back to product id 3 when the launching intent carries no "product_id".
        productId = getIntent().getIntExtra("product_id",3);
        imageGetter = new HtmlImageGetter(aty,this);
        tagHandler = new HtmlTagHandler(aty);
    }

    /**
     * The web view is set up first so that webHandler exists before a product response can reach
     * fillProductInfo.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        newsInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        initWebView();
        loadProductInfo();
        initBanner(imageDetail);
    }

    private void initWebView() {
        javascriptInterface = new MoliJavascriptInterface(aty);
        newsInfoText.setMovementMethod(LinkMovementMethod.getInstance());
        detailWebView.setHorizontalScrollBarEnabled(false);
        detailWebView.setVerticalScrollBarEnabled(false);
        //支持javascript
        WebSettings settings = detailWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setBlockNetworkImage(true);
        // 不支持缩放
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        //设置编码格式
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        // Pages loaded in the WebView reach javascriptInterface under PageLoader.jsInterfaceName.
        // webHandler later hands it the local image paths.
        detailWebView.addJavascriptInterface(javascriptInterface,PageLoader.jsInterfaceName);

        // This first loader gets an empty index callback. fillProductInfo replaces it with a new
        // loader once product data is known.
        productWebLoader = new PageLoader(detailWebView,aty,new IndexCallback() {
            @Override
            public void onIndexChanged(int index) {

            }
        },1);
        // Message 1 reads the local image paths from whichever loader productWebLoader holds at
        // that moment and passes them to the JavaScript interface.
        webHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                if(msg.what == 1){
                    detailImages = productWebLoader.getImageLocalUrls();
                    javascriptInterface.setImageUrls(detailImages);
                }
            }
        };
        productWebLoader.setHandler(webHandler);
    }

    /**
     * The presenter is created here and kept for the later order request. The result of this
     * request returns through onSuccess or showErrorInfo.
     */
    private void loadProductInfo() {
        buyHttp = new ShopPresenter(aty,this);
        shopHttp.setProduct_id("" + productId);
        buyHttp.postShopRequest(shopHttp,1);
    }


    /**
     * Fills the views only after a response has set shopBean. Integer.parseInt throws if
     * product_type is not a plain integer.
     */
    private void fillProductInfo(){
        if(shopBean != null){
            infoText.setText(shopBean.getProduct_name());
            likeText.setText("人气:" + shopBean.getPopularity());
            // For a price of 128 the text is "RMB:128元", and buildPriceSpan colours and enlarges
            // "128".
            priceSpannable = buildPriceSpan("RMB:"+shopBean.getProduct_price()+"元",true);
            priceDetailText.setText(priceSpannable);
            priceSpannable =  buildPriceSpan("金币最高可抵扣:"+shopBean.getGold_available()+"元",false);
            goldText.setText(priceSpannable);
            productType = Integer.parseInt(shopBean.getProduct_type());
            // Types other than real goods hide the popularity label. numText then shows popularity
            // in place of stock.
            if(productType != TYPE_REAL){
                likeText.setVisibility(View.GONE);
            }
            if(productType != TYPE_REAL) {
                numText.setText("人气:" + shopBean.getPopularity());
            }else{
                numText.setText("库存:"+shopBean.getStock());
            }
            // A fresh loader is built on the same WebView and handler. It loads the URL that
            // UserUtils builds from product_detail.
            productWebLoader = new PageLoader(detailWebView,aty,null,1);
            productWebLoader.setHandler(webHandler);
            String url = UserUtils.buildDetailUrl(shopBean.getProduct_detail());
            productWebLoader.setUrl(url);
            productWebLoader.execute();
        }
    }


    /**
     * Does nothing for a null or empty string. "a.jpg,b.jpg" gives two pages. "," splits to an
     * empty array, so one page with an empty URL is added. A list that already exists is cleared
     * and reused.
     */
    private void initBanner(String bannerUrls) {
        if(bannerUrls != null && bannerUrls.length() > 0) {
            if(bannerImages == null){
                bannerImages = new ArrayList<String>();
            }else{
                bannerImages.clear();
            }
            String[] imageUrls = bannerUrls.split(",");
            if(imageUrls.length>0){
                for(int i = 0;i<imageUrls.length;i++){
                    bannerImages.add(imageUrls[i]);
                }

            }else{
                bannerImages.add("");
            }
            // Pages come from createHolder. The banner turns automatically every 5000 ms.
            convenientBanner.setPages(this, bannerImages)
                    //设置点
                    .setPageIndicator(new int[]{R.mipmap.icon_point, R.mipmap.icon_point_pre})
                            //设置翻页的效果
                    .setPageTransformer(ConvenientBanner.Transformer.DefaultTransformer);
            //开始自动翻页
            convenientBanner.startTurning(5000L);
        }

    }


    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()){
            case R.id.tv_button_buy:
                // Hides the keyboard before any buy path runs. The field is also used later by the
                // popup's confirm button.
                inputMethodManager = (InputMethodManager)getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(buyButton.getWindowToken(), 0);
                // Every buy path runs only when UserUtils.checkLogin passes.
                if(UserUtils.checkLogin(MoliStartLogin.class, aty, user)) {
                    // Soft goods with an eleven-digit mobile skip the popup and post the order at
                    // once. A missing or malformed mobile opens phone binding. Countersign goods
                    // use the same check but then open the popup. Every other type opens the
                    // popup.
                    if(productType ==TYPE_SOFT){
                        if(user.getMem_mobile() ==  null|| user.getMem_mobile().length() == 0){
                            openBindPhone();
                        }else{
                            if(MoliUtils.isElevenDigits(user.getMem_mobile())){
                                buyHttp.postShopRequest(shopHttp,2);
                            }else{
                                openBindPhone();
                            }
                        }
                    }else if(productType == TYPE_COUNTERSIGN){
                        if(user.getMem_mobile() ==  null|| user.getMem_mobile().length() == 0 || !MoliUtils.isElevenDigits(user.getMem_mobile())){
                            openBindPhone();
                        }else{
                            showBuyPopup();
                        }
                    }else {
                        showBuyPopup();
                    }
                }
                break;
            case R.id.iv_add_goods:
                // The stock is parsed again on each tap. With a stock of 3, taps raise the count
                // from 1 to 2 to 3, and the next tap only disables the add button.
                if(buyCount < Integer.parseInt(shopBean.getStock())) {
                    buyCount++;
                    remainStock--;
                    goodsNumText.setText("" + buyCount);
                    remainText.setText("库存:" + remainStock);
                    addGoodsButton.setEnabled(true);
                    cutGoodsButton.setEnabled(true);
                }else{
                    addGoodsButton.setEnabled(false);
                }
                break;
            case R.id.iv_cut_goods:
                // The count never goes below 1. A tap at 1 only disables the cut button.
                if(buyCount > 1) {
                    buyCount--;
                    remainStock++;
                    goodsNumText.setText("" + buyCount);
                    cutGoodsButton.setEnabled(true);
                    addGoodsButton.setEnabled(true);
                    remainText.setText("库存:"+remainStock);
                }else{
                    cutGoodsButton.setEnabled(false);
                }

                break;
        }
    }


    /**
     * Opens MoliBindPhone with empty id, service name and service URL extras.
     */
    private void openBindPhone() {
        Intent intentHandBite = new Intent();
        intentHandBite.putExtra("id","");
        intentHandBite.putExtra("service_name","");
        intentHandBite.putExtra("service_url","");
        intentHandBite.setClass(aty,MoliBindPhone.class);
        showActivity(aty,intentHandBite);
    }


    /**
     * Inflates a new popup view on each call and rebinds the popup fields to it. The buy button
     * stays unclickable until the dismiss listener re-enables it.
     */
    private void showBuyPopup() {
        buyButton.setClickable(false);
        LayoutInflater inflater = (LayoutInflater) aty.getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.pop_countersign_buy,null);
        addGoodsButton = (ImageView)popView.findViewById(R.id.iv_add_goods);
        priceText = (TextView)popView.findViewById(R.id.tv_price);
        cutGoodsButton = (ImageView)popView.findViewById(R.id.iv_cut_goods);
        goodsNumText = (TextView)popView.findViewById(R.id.tv_goods_num);
        verifyBuyButton = (Button)popView.findViewById(R.id.tv_verify_buy);
        remainText = (TextView)popView.findViewById(R.id.tv_remain);
        LinearLayout softLinear = (LinearLayout) popView.findViewById(R.id.ll_soft_thing);
        RelativeLayout realRelative = (RelativeLayout)popView.findViewById(R.id.rl_real_thing);
        nameEdit = (EditText)popView.findViewById(R.id.et_name);
        phoneEdit = (EditText)popView.findViewById(R.id.ed_phonenumber);
        // The phone field is prefilled with the user's mobile, which checkBuyInfo later reads
        // back.
        phoneEdit.setText(user.getMem_mobile());

        phoneEdit.setTextColor(aty.getResources().getColor(R.color.black_9));
        remainText.setText("库存"+shopBean.getStock());
        priceSpannable = buildPriceSpan("RMB:"+shopBean.getProduct_price()+"元",true);
        priceText.setText(priceSpannable);
        // remainStock keeps its previous value when the stock string is empty.
        if(shopBean.getStock().length() > 0) {
            remainStock = Integer.parseInt(shopBean.getStock());
        }
        cutGoodsButton.setEnabled(false);
        addGoodsButton.setEnabled(true);
        // Real goods show the quantity section and stock. Other types show the name and phone
        // section and hide the stock.
        if(productType == TYPE_REAL){
            softLinear.setVisibility(View.INVISIBLE);
            realRelative.setVisibility(View.VISIBLE);
            remainText.setVisibility(View.VISIBLE);
        }else{
            realRelative.setVisibility(View.INVISIBLE);
            softLinear.setVisibility(View.VISIBLE);
            remainText.setVisibility(View.INVISIBLE);
        }
        // The activity is the click listener here. widgetClick handles the iv_add_goods and
        // iv_cut_goods ids.
        cutGoodsButton.setOnClickListener(this);
        addGoodsButton.setOnClickListener(this);
        buyPopup = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        buyPopup.setOutsideTouchable(true);
        // A transparent background drawable lets outside touches dismiss the popup.
        buyPopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        buyPopup.update();
        buyPopup.setFocusable(true);
        buyPopup.showAtLocation(buyButton, Gravity.BOTTOM, 0, 0);
        setupBuyButton();
        // The window is dimmed to 0.5 alpha while the popup is open. The dismiss listener restores
        // it to 1.
        MoliUtils.setWindowAlpha(aty,0.5f);
        setPopupDismissListener();
    }

    /**
     * Confirming sends buyCount with the order. Real goods need a displayed count above 0. Other
     * types must pass checkBuyInfo. Both paths post with argument 2, and the result comes back to
     * onSuccess as a List.
     */
    private void setupBuyButton() {
        verifyBuyButton.setClickable(true);
        verifyBuyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputMethodManager.hideSoftInputFromWindow(verifyBuyButton.getWindowToken(), 0);
                shopHttp.setNumber(buyCount);
                if(productType == TYPE_REAL){
                    if(Integer.parseInt(goodsNumText.getText().toString()) > 0) {
                        buyHttp.postShopRequest(shopHttp,2);
                    }else{
                        ViewInject.toast(aty,"购买数量 >= 1");
                    }
                }else {
                    if(checkBuyInfo()){
                        buyHttp.postShopRequest(shopHttp,2);
                    }

                }
            }
        });
    }

    /**
     * addressBean keeps any earlier value, or null, when the latest order response held only one
     * bean.
     */
    private void goVerifyOrder() {
        Intent intentVerify = new Intent(aty,MoliVerifyOrder.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("orderBean",verifyOrderBean);
        bundle.putSerializable("addressBean",addressBean);
        intentVerify.putExtras(bundle);
        startActivity(intentVerify);
    }

    /**
     * Returns true only when the name and phone are both non-empty, the phone has eleven digits
     * and StringUtils.isName accepts the name. The mobile is stored on shopHttp before the name
     * check, so a rejected name still leaves it set.
     */
    public boolean checkBuyInfo(){
        boolean hasInfo = false;
        String phoneNumString = phoneEdit.getText().toString().trim();
        if(nameEdit.getText().toString().trim().length() > 0 && phoneNumString.length() >0){
            if(MoliUtils.isElevenDigits(phoneNumString)){
                shopHttp.setMem_mobile(phoneNumString);
            }else{
                ViewInject.toast(aty,"请填写正确电话号码");
                return hasInfo;
            }
            if(StringUtils.isName(nameEdit.getText().toString().trim())){
                shopHttp.setReal_name(nameEdit.getText().toString().trim());
                hasInfo = true;
            }else{
                ViewInject.toast(aty,"请填写真实姓名");
            }

        }else{
            ViewInject.toast(aty,"姓名不能为空,请正确填写");
        }
        return hasInfo;
    }

    /**
     * Styles the text between the first colon and the last character. For "RMB:128元" the colon is
     * at index 3 and the length is 8, so indexes 4 to 7 cover "128" and leave "元" unstyled.
     * Without a colon, styling starts at index 0.
     */
    @NonNull
    private SpannableStringBuilder buildPriceSpan(String originString,boolean needBigger) {
        int colonIndex = originString.indexOf(":");
        int endIndex = originString.length();
        SpannableStringBuilder builder = new SpannableStringBuilder(originString);
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(aty.getResources().getColor(R.color.my_person_gold));
        builder.setSpan(greenSpan, colonIndex + 1, endIndex - 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        if(needBigger) {
            AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan((int) aty.getResources().getDimension(R.dimen.base20dp));
            builder.setSpan(sizeSpan, colonIndex + 1, endIndex - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * On dismiss the window alpha is restored, the buy button becomes clickable again and buyCount
     * returns to 1.
     */
    private void setPopupDismissListener(){

        buyPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MoliUtils.setWindowAlpha(aty,1f);
                buyButton.setClickable(true);
                buyCount = 1;
            }
        });
    }


    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }


    /**
     * Dismisses an open popup when the screen stops. The dismiss listener then restores the alpha
     * and the buy button.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if(buyPopup != null){
            buyPopup.dismiss();
            setPopupDismissListener();
        }
    }

    /**
     * Each call builds a new BannerClickHolder with this activity as its owner.
     */
    public BannerClickHolder createPresenter(){
        return new BannerClickHolder(this);
    }
        @Override
        public void onItemTextClick(View view, String text) {

    }

    /**
     * Opens the image pager at the tapped banner index, using the tapped view's measured size.
     */
    @Override
    public void onItemClick(View v, int potion) {
        ImageSize imageSize = new ImageSize(v.getMeasuredWidth(), v.getMeasuredHeight());
        ImagePager.start(aty, bannerImages, potion, imageSize);
    }


    /**
     * Runs once the image getter has images ready. It renders product_detail and product_content
     * as HTML, separated by two line breaks.
     */
    @Override
    public void onImageDownloaded() {
        newsInfoText.setText(Html.fromHtml(shopBean.getProduct_detail()+"<br/><br/>"+shopBean.getProduct_content(),imageGetter,tagHandler));
    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void showErrorInfo(int errCode, String message, String url) {
        ViewInject.toast(aty,message);
    }

    /**
     * A detail bean without a shop leaves the screen unchanged. For a List, index 0 is the order
     * bean and index 1, if present, is the address. The confirm screen opens and an analytics
     * event is logged.
     */
    @Override
    public void onSuccess(Object object) {
        if(object instanceof MoliStoreProductDetailBean){
            MoliStoreProductDetailBean response = (MoliStoreProductDetailBean)object;
            if(response.getShop() != null) {
                shopBean = response.getShop();
                imageDetail = shopBean.getImage_detail();
                initBanner(imageDetail);
                fillProductInfo();
            }
        }else if(object instanceof List){
            List<Serializable> beanList = (List<Serializable>)object;
            if(beanList.size() > 1){
                addressBean = (MoliAddressBean) beanList.get(1);
            }
            verifyOrderBean = (MoliVerifyOrderBean) beanList.get(0);
            goVerifyOrder();
            MobclickAgent.onEvent(aty, "订购点击次数");
        }

    }

    /**
     * The WebView is destroyed after the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(detailWebView != null){
            detailWebView.destroy();
        }
    }

    /**
     * The onPageEnd and onPause calls pair with the onPageStart and onResume calls for the same
     * analytics page name.
     */
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("订购支付");
        MobclickAgent.onPause(this);
    }
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("订购支付");
        MobclickAgent.onResume(this);
    }
}
