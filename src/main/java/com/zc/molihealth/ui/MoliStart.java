/*
 * Runs the launch screen: it fades in a background, asks a presenter for startup data and the
 * address list, and after a delay or a tap on the skip button walks a permission chain that ends
 * by opening the next activity. setRootView reads the device id and channel, initData loads the
 * session user, and initWidget starts the fade, whose end posts skipRunnable four seconds later.
 * checkStoragePermission, checkPhonePermission and jumpToNext run in that order, and
 * onRequestPermissionsResult resumes the chain after each system dialog. onSuccess fills
 * startBean, shows its banner image and copies member data into the stored user; widgetClick reads
 * startBean to open the banner link.
 */
package com.zc.molihealth.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.DensityUtils;
import com.zc.moli.lib.kjframe.utils.DeviceUuidFactory;
import com.zc.moli.lib.kjframe.utils.PreferenceHelper;
import com.zc.molihealth.AppContext;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliStartBean;
import com.zc.molihealth.ui.bean.SelectAddressBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.AppStartupPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

public class MoliStart extends KJActivity implements BaseCallback {

    @BindView(id = R.id.iv_advertis, click = true)
    private ImageView advertisImage;
    @BindView(id = R.id.bt_skip, click = true)
    private Button skipButton;
    @BindView(id = R.id.fl_advertis_bg)
    private FrameLayout advertisBgLayout;

    public static String TAG = "MoliStart";
    private User user;
    /**
     * Startup response saved by onSuccess; it stays null until that arrives, so a banner tap
     * before then does nothing.
     */
    private MoliStartBean startBean;
    private AlphaAnimation fadeAnimation;

    private String deviceUuid;
    private String channel;

    /**
     * Request codes given to requestPermissions and matched in onRequestPermissionsResult to pick
     * the next step of the chain, so the two values must differ.
     */
    private final int storagePermissionRequest = 124;
    private final int phonePermissionRequest =125;

    /**
     * onDestroy sets this to null, which is why every use of it checks for null first.
     */
    Handler handler = new Handler();
    /**
     * Delayed entry into the permission chain, posted when the fade ends; the skip button and
     * onDestroy remove it so it does not fire again after a skip or after the screen is gone.
     */
    Runnable skipRunnable = new Runnable() {
        @Override
        public void run() {
            checkStoragePermission();

            // Drops any other pending post of this same runnable, so one timeout starts the chain
            // only once.
            if (handler != null) {
                handler.removeCallbacks(this);
            }
        }
    };

    @Override
    public void setRootView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.aty_start);
        DeviceUuidFactory factory = new DeviceUuidFactory(MoliStart.this);
        // The device id and channel are sent later by requestStartData; a null channel is replaced
        // with an empty string so the report never receives null.
        deviceUuid = factory.getDeviceUuid().toString();
        channel = MoliUtils.buildBaseParams(MoliStart.this);
        if (channel == null) {
            channel = "";
        }
    }

    @Override
    public void initData() {
        super.initData();

        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;

        // Session user that onSuccess may fill with member data from the startup response.
        user = SessionUtils.getSessionUser(aty, true);
        // Screen height is stored in AppContext.refreshCount and width in AppContext.mainTab,
        // static fields that outlive this activity.
        AppContext.refreshCount = DensityUtils.getScreenH(aty);
        AppContext.mainTab = DensityUtils.getScreenW(aty);

        // Writes an empty value for the "login_activity" key of the "MoliUserLogin" preferences on
        // every launch.
        PreferenceHelper.write(aty, "MoliUserLogin", "login_activity", "");
    }

    @Override
    public void initWidget() {
        super.initWidget();
        advertisBgLayout.setBackgroundResource(R.mipmap.start_app_bg);

        // Fades the background from 30% to full opacity over 1000 ms; skipRunnable is posted for
        // 4000 ms only when the fade ends, so without a tap the chain starts about 5 s after the
        // fade begins.
        fadeAnimation = new AlphaAnimation(0.3f, 1.0f);
        fadeAnimation.setDuration(1000);
        fadeAnimation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                handler.postDelayed(skipRunnable, 4000);
            }
        });
        advertisBgLayout.startAnimation(fadeAnimation);

        // Startup data is requested at once, alongside the fade, so the banner can load while the
        // timer runs.
        requestStartData();
    }

    //当运行Activity时要调用的代码onResume():
    protected void onResume() {
        super.onResume();
        // JPush and Umeng are told about resume here and about pause in onPause; the page name
        // passed to onPageStart must match the one given to onPageEnd.
        JPushInterface.onResume( this );
        //注：此是极光推送的时间统计
        MobclickAgent.onPageStart( "激活APP" );
        MobclickAgent.onResume( this );       //统计时长
    }

    //当制定Activity的代码被执行完，有新的activity转到前台或者如果另外一个唤醒了这个活动的时候，onPause()将被调用

    @Override
    protected void onPause() {
        super.onPause();

        JPushInterface.onPause( this );
        MobclickAgent.onPageEnd("激活APP");
        MobclickAgent.onPause(this);       //统计时长

    }

    /**
     * 请求启动数据
     */
    private void requestStartData() {
        // One presenter issues both requests with this activity as its callback; onSuccess handles
        // MoliStartBean and SelectAddressBean results.
        AppStartupPresenter presenter = new AppStartupPresenter(aty, (BaseCallback) this);
        presenter.reportStatistics(deviceUuid, channel);
        presenter.initAddress();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.iv_advertis:
                // A banner tap opens the page only once a non-empty banner URL has arrived; the
                // URL goes in the "http" extra together with a fixed share link and an empty
                // title.
                if (startBean != null && startBean.getBanner() != null
                        && startBean.getBanner().getBanner_url() != null
                        && startBean.getBanner().getBanner_url().length() > 0) {
                        Intent webIntent = new Intent(aty, MoliPhoneCareService.class);
                        webIntent.putExtra("http", startBean.getBanner().getBanner_url());
                        webIntent.putExtra("shar_http", "http://www.health-app.example/download/index.html");
                        webIntent.putExtra("title", "");
                        showActivity(aty, webIntent);
                }
                break;
            case R.id.bt_skip:
                // Cancels the pending timeout first, so skipRunnable cannot start the chain a
                // second time after the user skips.
                if (handler != null && skipRunnable != null) {
                    handler.removeCallbacks(skipRunnable);
                }
                checkStoragePermission();
                break;
            default:
                break;
        }
    }

    /**
     *
     * 检测存储权限
     */
    private void checkStoragePermission() {
        int storageFlag = ContextCompat.checkSelfPermission(MoliStart.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readFlag = ContextCompat.checkSelfPermission(MoliStart.this, Manifest.permission.READ_EXTERNAL_STORAGE);

        // The dialog is skipped only when both read and write storage are granted; if either is
        // missing, the pair is requested together, and the answer arrives in
        // onRequestPermissionsResult under storagePermissionRequest.
        if (storageFlag != PackageManager.PERMISSION_GRANTED || readFlag != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MoliStart.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(MoliStart.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequest);
            } else {
                ActivityCompat.requestPermissions(MoliStart.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, storagePermissionRequest);
            }
        } else {
            checkPhonePermission();
        }
    }

    /**
     *
     * 检测手机权限
     */
    private void checkPhonePermission(){
        int phoneFlag = ContextCompat.checkSelfPermission(MoliStart.this, Manifest.permission.READ_PHONE_STATE);
        // Same pattern for phone state: once it is granted, or the dialog is answered, jumpToNext
        // runs.
        if (phoneFlag != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(MoliStart.this, Manifest.permission.READ_PHONE_STATE)) {
                ActivityCompat.requestPermissions(MoliStart.this, new String[]{Manifest.permission.READ_PHONE_STATE}, phonePermissionRequest);
            } else {
                ActivityCompat.requestPermissions(MoliStart.this, new String[]{Manifest.permission.READ_PHONE_STATE}, phonePermissionRequest);
            }
        } else {
            jumpToNext();
        }
    }

    /**
     *
     * 跳转到合适页面
     */
    private void jumpToNext() {

        if (aty == null) {
            return;
        }

        // "first_open" defaults to true, so the first launch goes to MoliAdPic and writes false,
        // and every later launch goes to MoliHealthMain.
        boolean isFirstOpen = PreferenceHelper.readBoolean(aty, TAG, "first_open", true);
        Intent mainActivity = new Intent();
        if (!isFirstOpen) {
            // 跳转主页面
            if (aty != null)
                mainActivity.setClass(aty, MoliHealthMain.class);

        } else {
            if (aty != null) {
                PreferenceHelper.write(aty, TAG, "first_open", false);
                mainActivity.setClass(aty, MoliAdPic.class);
            }
        }

        skipActivity(aty, mainActivity);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){

        // grantResults is not inspected: the chain continues whether the user grants or denies, so
        // a refused permission never stops the launch.
        switch (requestCode) {
            case storagePermissionRequest:
                checkPhonePermission();
                break;
            case phonePermissionRequest:
                jumpToNext();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Removes the pending timeout and drops both references, so the timer cannot start permission
     * requests after the activity is destroyed.
     */
    protected void onDestroy() {
        super.onDestroy();

        if (handler != null && skipRunnable != null) {
            handler.removeCallbacks(skipRunnable);
        }
        skipRunnable = null;
        handler = null;
    }

    @Override
    public void showProcess(boolean isProcess) {

    }

    @Override
    public void showErrorInfo(int status, String message, String url) {
        // Any error from the startup requests is shown as a toast with the server message.
        if (aty != null)
            ViewInject.toast(aty, message);
    }

    @Override
    public void onSuccess(Object data) {
        if (data instanceof MoliStartBean) {
            startBean = (MoliStartBean) data;
            // The banner image is loaded with Glide into advertisImage, with a white placeholder
            // until it arrives.
            if (aty != null && startBean != null && startBean.getBanner() != null
                    && startBean.getBanner().getBanner_src().length() > 0) {

                Glide.with(aty).load(startBean.getBanner().getBanner_src())
                        .placeholder(R.color.white).into(advertisImage);
            }

            // Member data is copied only when the response carries a non-empty userid and the
            // local user lacks a sign or a source. For example, userid "57" is parsed to 57,
            // buildSignature(57, "") becomes the sign, and the head picture, name and source are
            // copied before UserUtils.saveUser stores the user. A non-numeric userid makes
            // parseInt throw NumberFormatException.
            if (startBean != null && startBean.getMember() != null && startBean.getMember().getUserid().length() > 0) {
                if (user.getSign() == null || user.getSource().length() == 0) {
                    int userId = Integer.parseInt(startBean.getMember().getUserid());
                    String signStr = MoliUtils.buildSignature(userId, "");

                    user.setMem_headpic(startBean.getMember().getMem_headpic());
                    user.setMem_name(startBean.getMember().getMem_name());
                    user.setSource(startBean.getMember().getSource());
                    user.setUserid(userId);
                    user.setSign(signStr);
                    UserUtils.saveUser(aty, user);
                }
            }

        }else if (data instanceof SelectAddressBean){
            // The address result is kept in the static UserUtils.selectAddress, so it outlives
            // this activity.
            UserUtils.selectAddress = (SelectAddressBean)data;
        }
    }
}
