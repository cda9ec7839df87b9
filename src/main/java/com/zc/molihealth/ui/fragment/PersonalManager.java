/*
 * Shows the signed-in user's personal page: a profile header filled from a server fetch, plus a
 * set of entries that open other screens. initData reads the stored user into user and baseUser.
 * initWidget and onResume ask CalroviaUserPresenter for the profile with baseUser, and onSuccess
 * binds the returned MoliPersonIndexBean into the header. widgetClick turns each tapped view into
 * a 1-based page number, which openPage looks up in pageClasses; most pages require a login. Login
 * and network receivers are created in initData and unregistered in onDestroy, and they reload the
 * user or the profile.
 */
package com.zc.molihealth.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.AppContext;
import com.zc.molihealth.R;
import com.zc.molihealth.receiver.LoginBroadcastReceiver;
import com.zc.molihealth.receiver.NetworkBroadcastReceiver;
import com.zc.molihealth.ui.MoliCirclePersonal;
import com.zc.molihealth.ui.MoliDeviceDetails;
import com.zc.molihealth.ui.MoliEditPersonInformation;
import com.zc.molihealth.ui.MoliFeedBack;
import com.zc.molihealth.ui.MoliHealthMain;
import com.zc.molihealth.ui.MoliMore;
import com.zc.molihealth.ui.MoliMyInsurance;
import com.zc.molihealth.ui.MoliPersonAttention;
import com.zc.molihealth.ui.MoliPersonGoldCoin;
import com.zc.molihealth.ui.MoliPersonMessage;
import com.zc.molihealth.ui.MoliPersonOrderCollects;
import com.zc.molihealth.ui.MoliPersonTask;
import com.zc.molihealth.ui.MoliReportSelect;
import com.zc.molihealth.ui.MoliShoppingStore;
import com.zc.molihealth.ui.MoliStartLogin;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliPersonIndexBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.circle.transform.CircleImageTransformation;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.ShareDialog;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

/**
 * 我的
 */
public class PersonalManager extends VTitleBarFragment implements PopupWindow.OnDismissListener, UMShareListener, LoginBroadcastReceiver.LoginListener, NetworkBroadcastReceiver.NetworkListener, BaseCallback {
    public static final String TAG = "PersonalManager";
    /**
     * The permission result goes to the host activity's onRequestPermissionsResult, because the
     * request is made through ActivityCompat on mainActivity. Nothing in this class reacts to the
     * grant.
     */
    private static final int PERMISSION_REQUEST_CODE = 127;
    @BindView(id = R.id.ll_personmanager)
    private LinearLayout personLayout;
    @BindView(id = R.id.titlebar)
    private RelativeLayout titleBarLayout2;

    @BindView(click = true, id = R.id.tv_moli_znsb)
    private TextView deviceText;
    @BindView(click = true, id = R.id.tv_moli_jkbg)
    private TextView healthReportText;
    @BindView(click = true, id = R.id.tv_moli_shopping)
    private TextView shoppingText;

    @BindView(click = true, id = R.id.tv_day_task)
    private TextView dayTaskText;
    @BindView(click = true, id = R.id.rl_my_article)
    private RelativeLayout articleLayout;// 我的帖子
    @BindView(click = true, id = R.id.rl_person_protect)
    private RelativeLayout protectLayout;
    @BindView(click = true, id = R.id.rl_my_order)
    private RelativeLayout orderLayout;
    @BindView(click = true, id = R.id.rl_fans)
    private RelativeLayout fansLayout;
    @BindView(click = true, id = R.id.rl_attention)
    private RelativeLayout attentionLayout;
    @BindView(click = true, id = R.id.rl_about_wo)
    private RelativeLayout aboutLayout;
    @BindView(click = true, id = R.id.rl_person_yjfk)
    private RelativeLayout feedbackLayout;
    @BindView(click = true, id = R.id.rl_recommend_friends)
    private RelativeLayout recommendLayout;// 推荐朋友

    @BindView(click = true, id = R.id.iv_head_icon)
    private ImageView headIcon;
    @BindView(click = true, id = R.id.titlebar_tv_menu)
    private TextView menuText4;

    @BindView(id = R.id.tv_personal_username)
    private TextView usernameText;
    @BindView(id = R.id.tv_attention_num)
    private TextView attentionNumText;
    @BindView(id = R.id.tv_fans_num)
    private TextView fansNumText;

    private User user;
    /**
     * Carries only userid and sign copied from user and is the request body for every profile
     * fetch; loadUser replaces user and baseUser together.
     */
    private BaseUser baseUser;
    /**
     * Null until the first successful fetch; bindPersonInfo reads it only after onSuccess has set
     * it.
     */
    private MoliPersonIndexBean personIndex;

    private ShareDialog shareDialog;
    private LoginBroadcastReceiver loginReceiver;
    private NetworkBroadcastReceiver networkReceiver;
    private MoliHealthMain mainActivity;
    /**
     * openPage indexes this array as type - 1, so page numbers run from 1 to 13: openPage(1) opens
     * pageClasses[0] and openPage(13) opens pageClasses[12]. MoliPersonAttention sits at numbers 8
     * and 9, and the target can tell fans from follows only by the data_type extra that openPage
     * adds. A number outside 1..13 throws ArrayIndexOutOfBoundsException.
     */
    private Class<?>[] pageClasses = new Class[]{MoliEditPersonInformation.class, MoliPersonGoldCoin.class, MoliShoppingStore.class,// 商城
            MoliPersonOrderCollects.class,// 订单
            MoliDeviceDetails.class, //智能设备
            MoliMore.class,//更多
            MoliPersonMessage.class,//我的消息
            MoliPersonAttention.class,//我的粉丝
            MoliPersonAttention.class,//我的关注
            MoliCirclePersonal.class, //我的帖子
            MoliMyInsurance.class,//我的保险
            MoliReportSelect.class, //健康报告
            MoliPersonTask.class}; //每日任务

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Caches the host for every later request, dialog, receiver and page launch; a host that
        // is not MoliHealthMain fails here with ClassCastException.
        mainActivity = (MoliHealthMain) getActivity();
        return View.inflate(mainActivity, R.layout.aty_personal_manager, null);
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        super.onStart();
        // Reapplied on every start: a white bar, a hidden back arrow, and the menu text shown as
        // the message entry with its icon. A badge left visible is hidden each time.
        titleText.setText(getString(R.string.moli_service));
        titleText.setTextColor(getResources().getColor(R.color.black_3));
        titleBarContainer.setBackground(getResources().getDrawable(R.color.white));
        backIcon.setVisibility(View.GONE);
        menuIcon.setVisibility(View.VISIBLE);
        menuText.setVisibility(View.GONE);
        menuText.setTextColor(getResources().getColor(R.color.black_3));
        menuText.setVisibility(View.VISIBLE);
        menuText.setText("消息");
        if (badgeView != null && badgeView.isShown()) {
            badgeView.hide();
        }
        titleBarLayout2.setBackground(getResources().getDrawable(R.color.white));

        // setCompoundDrawables draws with whatever bounds the drawable already has, unlike
        // setCompoundDrawablesWithIntrinsicBounds, so the bounds are set to the minimum size
        // first.
        Drawable drawable = getResources().getDrawable(R.mipmap.icon_message);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());//必须设置图片的大小，否则不显示
        menuText.setCompoundDrawables(drawable, null, null, null);

    }


    @Override
    public void onBackClick() {
        super.onBackClick();
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
        // Page 7 is pageClasses[6], the message screen; openPage does the login check.
        openPage(7);
    }

    @Override
    protected void initData() {
        super.initData();
        // loadUser has to run before any profile fetch, because loadPersonIndex sends baseUser.
        // The receivers call back into onLoginSuccess and onNetworkChanged.
        loadUser();
        loginReceiver = new LoginBroadcastReceiver(mainActivity, this);
        networkReceiver = new NetworkBroadcastReceiver(mainActivity, this);
    }

    private void loadUser() {
        // user is dereferenced at once, so a null from UserUtils.getUser throws
        // NullPointerException here.
        user = UserUtils.getUser(mainActivity);
        baseUser = new BaseUser();
        baseUser.setUserid(user.getUserid());
        baseUser.setSign(user.getSign());
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // The dialog reports share results to this fragment and its dismissal to onDismiss, which
        // undoes the dimming applied in showShareDialog.
        shareDialog = new ShareDialog(mainActivity);
        shareDialog.setShareListener(this);
        shareDialog.setOnDismissListener(this);
        // First profile fetch; onResume fetches again, so the header refreshes each time the
        // fragment returns to the foreground.
        loadPersonIndex();
    }

    private void bindPersonInfo() {
        // 设置用户信息
        Glide.with(mainActivity).load(personIndex.getMem_headpic()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.user).transform(new BitmapTransformation[]{new CircleImageTransformation(mainActivity)}).into(headIcon);
        // Keeps the in-memory user's head picture in step with the fetched one; the name shown
        // below comes from the stored user, not from personIndex.
        user.setMem_headpic(personIndex.getMem_headpic());
        usernameText.setText(user.getMem_name());
        attentionNumText.setText(personIndex.getConcern());
        fansNumText.setText(personIndex.getFans());
    }

    @Override
    public void onResume() {
        super.onResume();
        loadPersonIndex();
    }

    @Override
    public void widgetClick(View v) {
        // super.widgetClick is not called, so the base class's dispatch of title-bar clicks to
        // onBackClick and onMenuClick does not run here. The message text is handled directly
        // below, and other title-bar ids fall through to default.
        switch (v.getId()) {
            case R.id.titlebar_tv_menu:// 消息
                openPage(7);
                break;
            case R.id.iv_head_icon:// 用户头像
                // Login is checked here and again inside openPage; page 1 is pageClasses[0], the
                // profile editor.
                if (UserUtils.checkLogin(MoliStartLogin.class, mainActivity, user))// 跳转编辑个人信息
                    openPage(1);
                break;
            case R.id.tv_moli_znsb://智能设备
                openPage(5);
                break;
            case R.id.tv_moli_jkbg://健康报告
                openPage(12);
                break;
            case R.id.tv_moli_shopping:// 商城
                // Page 3, the store, is the only page openPage opens without a login.
                openPage(3);
                break;
            case R.id.tv_day_task://每日任务
                openPage(13);
                break;

            case R.id.rl_attention:// 关注
                // Follows (9) and fans (8) both open MoliPersonAttention, and only the data_type
                // value differs.
                openPage(9);
                break;
            case R.id.rl_fans:// 粉丝
                openPage(8);
                break;
            case R.id.rl_my_article:// 我的文章
                // Page 10 is the post list, for which openPage adds extra extras.
                openPage(10);
                break;
            case R.id.rl_person_protect:// 我的保险
                openPage(11);
                break;
            case R.id.rl_my_order:// 订单/收藏
                openPage(4);
                break;
            case R.id.rl_person_yjfk:// 意见反馈
                // Feedback opens without a login check and without the user extras.
                mainActivity.showActivity(mainActivity, MoliFeedBack.class);
                break;
            case R.id.rl_recommend_friends:// 推荐朋友
                if (UserUtils.checkLogin(MoliStartLogin.class, mainActivity, user))// 分享
                    showShareDialog();
                break;
            case R.id.rl_about_wo:// 更多
                // Only page 6 needs write access to external storage. When that permission is
                // missing, the request goes through the host activity and the page is not opened
                // on this tap, so it opens only on a later tap once the permission is granted.
                if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    // 已有权限
                    openPage(6);
                } else {
                    String[] permissionString = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(mainActivity, permissionString, PERMISSION_REQUEST_CODE);
                    // 申请权限，第二个参数是一个字符串数组，放你需要申请的权限，第三个参数是一个requestcode,当你有多个权限要申请的时候，用来标识你的权限
                }

                break;
            default:
                break;
        }
    }

    private void showShareDialog() {
        shareDialog.prepareShare(null, 0);
        shareDialog.showGrid(2);
        // Anchors the popup at the bottom centre of the title bar's window and dims the host
        // window to half alpha until onDismiss sets it back to 1.0.
        shareDialog.showAtLocation(titleBarLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        MoliUtils.setWindowAlpha(mainActivity, 0.5f);
    }

    private void openPage(int type) {
        // Every page except 3 needs checkLogin to pass; otherwise nothing opens. Each intent
        // carries the user id, the sign and the page number as data_type, so one target class can
        // serve several numbers.
        if (UserUtils.checkLogin(MoliStartLogin.class, mainActivity, user) || type == 3) {
            Intent intent = new Intent();
            intent.putExtra("key_userid", user.getUserid());
            intent.putExtra("key_sign", user.getSign());
            intent.putExtra("data_type", type);
            // Example: openPage(10) opens pageClasses[9], MoliCirclePersonal, with userId as a
            // string, skip_flag "person", isBlack 0 and the title.
            if (type == 10) {
                intent.putExtra("userId", "" + user.getUserid());
                intent.putExtra("skip_flag", "person");
                intent.putExtra("isBlack", 0);
                intent.putExtra("title", "我的帖子");
            }
            intent.setClass(mainActivity, pageClasses[type - 1]);
            mainActivity.showActivity(mainActivity, intent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the two receivers created in initData.
        loginReceiver.unregister();
        networkReceiver.unregister();
    }

    private void loadPersonIndex() {
        // A new presenter is built on each call; request code 11 reports back to this fragment
        // through onSuccess or showErrorInfo.
        CalroviaUserPresenter presenter = new CalroviaUserPresenter(mainActivity, this);
        presenter.fetchData(baseUser, 11);
    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void showErrorInfo(int errorType, final String info, String url) {
        // An error only shows a toast; the header keeps its previous values.
        ViewInject.toast(mainActivity, info);
    }

    @Override
    public void onSuccess(Object obj) {
        // Results of any other type are ignored.
        if (obj instanceof MoliPersonIndexBean) {
            personIndex = (MoliPersonIndexBean) obj;
            bindPersonInfo();
        }
    }

    @Override
    public void onLoginSuccess() {
        // Refreshes user and baseUser after a login; the profile itself is fetched again on the
        // next onResume or network change, not here.
        loadUser();
    }

    @Override
    public void onNetworkChanged(String TAG) {
        // Reloads only when AppContext.currentTab is exactly 4; for any other value the network
        // change is ignored.
        if (AppContext.currentTab == 4) {
            loadPersonIndex();
        }
    }

    @Override
    public void onResult(SHARE_MEDIA share_media) {

    }

    @Override
    public void onError(SHARE_MEDIA share_media, Throwable throwable) {

    }

    @Override
    public void onCancel(SHARE_MEDIA share_media) {

    }

    @Override
    public void onDismiss() {
        // Undoes the 0.5 dimming set in showShareDialog.
        MoliUtils.setWindowAlpha(mainActivity, 1.0f);
    }

}
