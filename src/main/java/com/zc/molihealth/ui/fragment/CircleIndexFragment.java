/*
 * Hosts the community feed screen: a two-page ViewPager (page 0 CircleSubIndexFragment, page 1
 * CircleSubFollowFragment) under custom tabs, plus a title bar that leads to search, a posting
 * popup and a push-setting popup. Posting flows through picPaths: album or camera results fill it,
 * openReleaseEditor hands it to MoliReleaseDynamic, and that editor's OK result reloads the
 * visible page and clears the list. PushSettingsPresenter answers through onSuccess with an
 * HttpRequestMessage (share link), an Integer (push flag) or a String (message), and the last two
 * also reload the page at currentPage. initWidget depends on currentUser and circlePresenter
 * already being set by initData, and must build the fragments and popups before the presenter
 * loads, because onSuccess reads both.
 */
package com.zc.molihealth.ui.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.FileUtils;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.receiver.LoginBroadcastReceiver;
import com.zc.molihealth.ui.MoliCircleSearch;
import com.zc.molihealth.ui.MoliHealthMain;
import com.zc.molihealth.ui.MoliPhoneCareService;
import com.zc.molihealth.ui.MoliReleaseDynamic;
import com.zc.molihealth.ui.MoliStartLogin;
import com.zc.molihealth.ui.MultiplePhoto;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.circle.widgets.dialog.CircleInputDialog;
import com.zc.molihealth.ui.presenter.PushSettingsCallback;
import com.zc.molihealth.ui.presenter.PushSettingsPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;
import com.zc.molihealth.viewpage.FragmentListPagerAdapter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 朋友圈主页
 *
 */
public class CircleIndexFragment extends VTitleBarFragment implements OnCheckedChangeListener, LoginBroadcastReceiver.LoginListener, BaseCallback {

    /**
     * Request code for the camera permission, matched in onRequestPermissionsResult; it must
     * differ from REQUEST_STORAGE_PERMISSION (127).
     */
    private final int REQUEST_CAMERA_PERMISSION = 124;

    /**
     * Set by a cast in inflaterView, so hosting this fragment in any other activity type throws
     * ClassCastException there.
     */
    private MoliHealthMain mainActivity;
    private String title;
    /**
     * Index order matters: onLoginSuccess casts element 0 to CircleSubIndexFragment and element 1
     * to CircleSubFollowFragment.
     */
    private ArrayList<Fragment> fragments;
    @BindView(id = R.id.vPager)
    private ViewPager viewPager;

    @BindView(id = R.id.tv_circle_full, click = true)
    private TextView fullTab;

    @BindView(id = R.id.tv_circle_follow, click = true)
    private TextView followTab;

    @BindView(id = R.id.iv_icon_wjnew, click = true)
    private ImageView newIcon;

    @BindView(id = R.id.v_circle_full)
    private View fullIndicator;

    @BindView(id = R.id.v_circle_follow)
    private View followIndicator;

    @BindView(id = R.id.titlebar_tv_menu_fabu)
    private TextView releaseMenu;

    private PopupWindow releasePopup;
    private TextView releasePhotoText, releaseAlbumText, releaseWordsText, releaseExitText;

    private String[] storagePermissions;
    private static final int REQUEST_STORAGE_PERMISSION = 127;
    /**
     * Image paths for the next post: replaced by an album result, appended to by a camera result,
     * and cleared once the release editor returns OK.
     */
    private ArrayList<String> picPaths = null;
    /**
     * openAlbum puts these paths ahead of picPaths in the preselected list.
     */
    private ArrayList<File> picFiles = null;
    private User currentUser;
    /**
     * File Uri the camera writes into; onActivityResult reads its path back for request code 1.
     */
    private Uri imageUri;
    /**
     * Kept in step with the pager by PageChangeListener; it picks which child reloads after a
     * presenter result or a finished post.
     */
    private int currentPage = 0;
    private LoginBroadcastReceiver loginReceiver;
    private CircleInputDialog loadingDialog;
    private PushSettingsCallback circlePresenter;
    private ToggleButton messageSwitch;
    private PopupWindow messagePopup;
    /**
     * Last confirmed push state. onCheckedChanged compares against it, so a programmatic
     * setChecked to the same value sends no save request.
     */
    private boolean messageSwitchOn;
    /**
     * Push flag as exchanged with the presenter: 0 means on (switch checked), 1 means off.
     */
    private int messageSetting = 0;
    /**
     * Stays empty until the presenter returns an HttpRequestMessage; until then newIcon clicks do
     * nothing.
     */
    private String shareUrl = "";

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mainActivity = (MoliHealthMain) getActivity();
        // Inflating with a null root means the layout root's own layout params are not applied.
        return inflater.inflate(R.layout.fragment_circle_index, null);
    }

    @Override
    public void initData() {
        super.initData();
        // Read once here and refreshed only in onLoginSuccess; every login check in this class
        // uses this copy.
        currentUser = UserUtils.getUser(mainActivity);
        picPaths = new ArrayList<String>();
        picFiles = new ArrayList<File>();
        // The presenter reports back through this fragment's BaseCallback methods: showErrorInfo
        // and onSuccess.
        circlePresenter = new PushSettingsPresenter(mainActivity, this, 1);
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        // Fragments and popups are built before the presenter loads, because onSuccess indexes
        // fragments and calls messageSwitch.setChecked.
        initFragments();
        initReleasePopup(); //初始化发布提示框
        initMessagePopup();
        loadingDialog = new CircleInputDialog(getContext());
        circlePresenter.loadPushSettings();
        // Paired with loginReceiver.unregister() in onDestroyView; login events arrive in
        // onLoginSuccess.
        loginReceiver = new LoginBroadcastReceiver(mainActivity, this);
        // Its result is expected back in onSuccess as an HttpRequestMessage, whose URL becomes
        // shareUrl.
        circlePresenter.loadCircleNews(currentUser.getMem_mobile());
        releaseMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup opens only when checkLogin returns true for currentUser.
                if (UserUtils.checkLogin(MoliStartLogin.class, mainActivity, currentUser)) {
                    showReleasePopup();
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // initReleasePopup registers this fragment as click listener on the popup's four
            // TextViews, so their clicks arrive in this switch alongside the bound views.
            case R.id.tv_release_exit:
                releasePopup.dismiss();
                // Restores full window alpha; the popup's dismiss listener does the same, so doing
                // it twice is harmless.
                MoliUtils.setWindowAlpha(mainActivity, (float) 1);
                break;
            case R.id.iv_icon_wjnew:
                // Opens the share page only after shareUrl has been loaded.
                if (!StringUtils.isEmpty(shareUrl)) {
                    Intent intent = new Intent(mainActivity, MoliPhoneCareService.class);
                    intent.putExtra("http", shareUrl);
                    intent.putExtra("shar_http", "http://www.healthapp.example/download/index.html");
                    intent.putExtra("title", "健康资讯");
                    mainActivity.startActivity(intent);
                }
                break;
            case R.id.tv_circle_full:
                // Tab clicks only move the pager; indicators, bold text and colours are updated in
                // PageChangeListener.onPageSelected.
                viewPager.setCurrentItem(0);
                break;
            case R.id.tv_circle_follow: //关注
                viewPager.setCurrentItem(1);
                break;
            case R.id.tv_release_photo:
                takePhoto();
                break;
            case R.id.tv_release_album:
                // With storage permission the album opens at once; otherwise the request uses code
                // 127 and continues in onRequestPermissionsResult.
                if (ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else {
                    //申请WRITE_EXTERNAL_STORAGE权限
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_STORAGE_PERMISSION);
                }
                break;
            case R.id.tv_release_words:
                // enterState 0 opens the editor for a text post; image flows from onActivityResult
                // pass 1.
                openReleaseEditor(0);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackClick() {
        super.onBackClick();
        // The title bar's back action opens the push-setting popup for logged-in users instead of
        // leaving the screen.
        if (UserUtils.checkLogin(MoliStartLogin.class, mainActivity, currentUser)) {
            showMessagePopup();
        }
    }

    @Override
    public void onMenuClick() {
        super.onMenuClick();
    }

    @Override
    public void onMenuOneClick() {
        super.onMenuOneClick();
        if (UserUtils.checkLogin(MoliStartLogin.class, mainActivity, currentUser)) {
            // The search screen also requires a logged-in user.
            mainActivity.showActivity(mainActivity, MoliCircleSearch.class);
        }
    }

    @SuppressLint("NewApi")
    @Override
    public void onStart() {
        // Reconfigures the inherited title-bar views each time the fragment starts; of the menu
        // items, only the release text and the search icon stay visible.
        super.onStart();
        titleText.setVisibility(View.GONE);
        backText.setVisibility(View.GONE);
        menuText.setVisibility(View.GONE);
        shareText.setVisibility(View.GONE);
        backIcon.setVisibility(View.GONE);
        backIcon.setImageResource(R.mipmap.icon_btn_plan_setting);
        menuIcon.setVisibility(View.GONE);
        menuIcon.setImageResource(R.mipmap.icon_btn_circle_release);
        menuIcon1.setVisibility(View.VISIBLE);
        menuIcon1.setImageResource(R.mipmap.icon_btn_circle_search);
        releaseMenu.setVisibility(View.VISIBLE);
        releaseMenu.setTextColor(getResources().getColor(R.color.black_6));
        titleBarLayout.setVisibility(View.VISIBLE);
        titleBarContainer.setVisibility(View.VISIBLE);
        titleBarContainer.setBackground(getResources().getDrawable(R.color.white)); //设置标题背景颜色
        titleTextContainer.setVisibility(View.VISIBLE);
        // clausesText is shown only on API 19 (KitKat) and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            clausesText.setVisibility(View.VISIBLE);
        } else {
            clausesText.setVisibility(View.GONE);
        }
        circleFullText.setTextColor(getResources().getColor(R.color.black_3));
        circleFullText.getPaint().setFakeBoldText(true);
        titleBarLayout.setBackground(getResources().getDrawable(R.color.white));
    }

    //友盟数据计数
    @Override
    public void onPause() {
        super.onPause();
        // Ends the analytics page timing started in onResume under the same page name.
        MobclickAgent.onPageEnd("圈子");
    }

    //友盟数据计数
    @Override
    public void onResume() {
        super.onResume();
        // Page name must match the one in onPause so the start and end pair up.
        MobclickAgent.onPageStart("圈子");
    }

    @Override
    public void showProcess(boolean isShow) {
    }

    @Override
    public void showErrorInfo(int errorCode, String msg, String content) {
        ViewInject.toast(mainActivity, msg);
    }

    @Override
    public void onSuccess(Object object) {
        // An HttpRequestMessage only sets shareUrl; every other result, null included, falls to
        // the else branch and reloads the current page.
        if (object != null && object instanceof HttpRequestMessage) {
            shareUrl = ((HttpRequestMessage)object).getUrl();
        } else {
            if (object instanceof Integer) {
                // Example: 0 yields messageSwitchOn true and a checked switch; 1 yields false.
                // messageSwitchOn is set before setChecked, so onCheckedChanged sees no difference
                // and sends no save.
                messageSetting = (int) object;
                messageSwitchOn = messageSetting == 0 ? true : false;
                messageSwitch.setChecked(messageSwitchOn);
            } else if (object instanceof String) {
                // A String result re-syncs the switch to messageSetting, which onCheckedChanged
                // already changed. Example: switch on, user unchecks, messageSetting becomes 1,
                // and then the String reply sets messageSwitchOn false and leaves the switch off
                // while the text is toasted.
                messageSwitchOn = messageSetting == 0 ? true : false;
                messageSwitch.setChecked(messageSwitchOn);
                ViewInject.toast(mainActivity, (String) object);
            }
            // Reloads whichever child currentPage points at; anything not a CircleSubIndexFragment
            // is cast to CircleSubFollowFragment.
            if (fragments.get(currentPage) instanceof CircleSubIndexFragment) {
                ((CircleSubIndexFragment) fragments.get(currentPage)).reloadFirstPage();
            } else {
                ((CircleSubFollowFragment) fragments.get(currentPage)).reloadFirstPage();
            }
        }
    }

    // 朋友圈的监听
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a real change from the confirmed state is saved. Example: unchecking while
        // messageSwitchOn is true sends savePushFlag(1).
        if (isChecked != messageSwitchOn) {
            messageSetting = isChecked ? 0 : 1;
            circlePresenter.savePushFlag(messageSetting);
        }
    }

    @Override
    public void onLoginSuccess() {
        // Both pages reload so that both show data for the newly logged-in user.
        currentUser = UserUtils.getUser(mainActivity);
        ((CircleSubIndexFragment) fragments.get(0)).reloadFirstPage();
        ((CircleSubFollowFragment) fragments.get(1)).reloadFirstPage();
    }

    /**
     * Builds exactly two pages; each gets the same "text" argument and an "id" equal to its index
     * (0 or 1).
     */
    public void initFragments() {
        fragments = new ArrayList<Fragment>();
        for (int i = 0; i < 2; i++) {
            Bundle bundle = new Bundle();
            bundle.putString("text", "全部");
            bundle.putInt("id", i);
            SupportFragment fragment = null;
            if (i == 0) {
                fragment = new CircleSubIndexFragment();
            } else {
                fragment = new CircleSubFollowFragment();
            }
            fragment.setArguments(bundle);
            fragments.add(fragment);
        }
        // The child fragment manager ties the pages' lifecycle to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new FragmentListPagerAdapter(getChildFragmentManager(), fragments));
        viewPager.setCurrentItem(0);
        // Tab styling and currentPage follow every page change, whether from a swipe or a tab
        // click.
        viewPager.setOnPageChangeListener(new PageChangeListener());
    }

    private void initReleasePopup() {
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_release, null);
        releasePhotoText = (TextView) view.findViewById(R.id.tv_release_photo);
        releaseAlbumText = (TextView) view.findViewById(R.id.tv_release_album);
        releaseWordsText = (TextView) view.findViewById(R.id.tv_release_words);
        releaseExitText = (TextView) view.findViewById(R.id.tv_release_exit);
        releasePhotoText.setOnClickListener(this);
        releaseAlbumText.setOnClickListener(this);
        releaseWordsText.setOnClickListener(this);
        releaseExitText.setOnClickListener(this);
        // Full width, content height; showReleasePopup places it at the bottom of the window.
        releasePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        //点击popup之外的地方，隐藏popup
        releasePopup.setOutsideTouchable(true);
        // A background drawable lets touches outside the popup dismiss it; the fully transparent
        // colour keeps the popup layout's own look.
        releasePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
        releasePopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() { //点击windows消失之后时候显示
                MoliUtils.setWindowAlpha(mainActivity, (float) 1);
            }
        });
    }

    //弹出附件选择框  显示popup
    private void showReleasePopup() {
        releasePopup.showAtLocation(titleBarLayout, Gravity.BOTTOM, 0, 0);
        // Dims the activity window to half alpha while the popup is open.
        MoliUtils.setWindowAlpha(mainActivity, (float) 0.5);
    }

    private void initMessagePopup() {
        LayoutInflater inflater = (LayoutInflater) mainActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.pop_message_switch, null);
        messageSwitch = (ToggleButton) view.findViewById(R.id.tb_message_switch);
        TextView textView = (TextView) view.findViewById(R.id.tv_setmessage_name);
        textView.setText(getResources().getText(R.string.str_setmsg_circle));
        messageSwitch.setOnCheckedChangeListener(this);
        // The height is fixed to the base60dp dimension instead of wrapping content.
        messagePopup = new PopupWindow(view, LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.base60dp));
        //点击popup之外的地方，隐藏popup
        messagePopup.setOutsideTouchable(true);
        messagePopup.setBackgroundDrawable(new ColorDrawable(0x00000000));
    }

    private void showMessagePopup() {
        // Drops the popup just below the title bar.
        messagePopup.showAsDropDown(titleBarLayout);
        MoliUtils.setWindowAlpha(mainActivity, (float) 0.5);
        // The dismiss listener is set again on every show and brings window alpha back to 1.
        messagePopup.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                MoliUtils.setWindowAlpha(mainActivity, (float) 1);
            }
        });
    }


    private void takePhoto() {
        // With CAMERA already granted the camera starts immediately; otherwise the permission is
        // requested with REQUEST_CAMERA_PERMISSION.
        int cameraPermission = ContextCompat.checkSelfPermission(mainActivity, Manifest.permission.CAMERA);
        if (cameraPermission == PackageManager.PERMISSION_GRANTED) {
            //拥有该权限
            launchCamera();
        } else {
            //没有权限，动态申请权限
            if (!ActivityCompat.shouldShowRequestPermissionRationale(mainActivity, Manifest.permission.CAMERA)) {
                //请求权限
                ActivityCompat.requestPermissions(mainActivity,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
            } else {
                //请求权限
                ActivityCompat.requestPermissions(mainActivity,
                        new String[]{Manifest.permission.CAMERA},
                        REQUEST_CAMERA_PERMISSION);
            }
        }
    }

    private void launchCamera() {
        Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // If external storage is not mounted, nothing happens: no camera starts and no message is
        // shown.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            String storePath = "MoliHealth/imageCache";
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss"); //用来显示照片的时间
            // The name is 14 timestamp digits plus ".jpg", so two shots in the same second get the
            // same file name.
            String newFileName = simpleDateFormat.format(new Date()) + ".jpg"; //新建图片文件的名称 用系统时间命名
            imageUri = Uri.fromFile(FileUtils.getSaveFile(storePath, newFileName)); //调用FileUtils下的getSaveFile方法来创建文件路径
            openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri); //这行代码很重要,通过它拍出来的图片就是上面生成路径的图片
            // Request code 1. Because EXTRA_OUTPUT is set, the result is read from imageUri rather
            // than from the returned Intent.
            startActivityForResult(openCameraIntent, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {

        // The codes 124 and 127 match the requests made in this class; any other code goes to
        // super.
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                //回调中判断权限申请结果
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //允许了权限，进行相关操作
                    launchCamera();
                }
                break;
            case REQUEST_STORAGE_PERMISSION:
                //回调中判断权限申请结果
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //允许了权限，进行相关操作
                    openAlbum();
                } else {
                    //没有获取到权限
                    ViewInject.toast(mainActivity, "请开启相册权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    private void openAlbum() {
        // The preselected list is picFiles paths followed by picPaths, so the picker opens with
        // the current choices marked.
        ArrayList<String> paths = new ArrayList<>();
        for (File file : picFiles) {
            paths.add(file.getPath());
        }
        paths.addAll(picPaths);
        Intent intent = new Intent(mainActivity, MultiplePhoto.class);
        // Allows at most 6 pictures. Paths from picFiles and picPaths are passed as the current selection.
        intent.putExtra("picnum", 6);
        intent.putStringArrayListExtra("selectpic", paths);
        // Request code 0 is handled in onActivityResult, where the returned list replaces
        // picPaths.
        startActivityForResult(intent, 0);
    }

    private void openReleaseEditor(int enterState) {
        // The popup is dismissed here because every editor entry, text or image, passes through
        // this method.
        releasePopup.dismiss(); //此时需要dismiss
        MoliUtils.setWindowAlpha(mainActivity, (float) 1);
        Intent intent = new Intent(mainActivity, MoliReleaseDynamic.class);
        // picPaths may be empty, as in a text-only post.
        intent.putStringArrayListExtra("picpathlists", picPaths);
        intent.putExtra("enterState", enterState); //进入编辑页面的方式
        // Request code 7 marks a finished post in onActivityResult.
        startActivityForResult(intent, 7);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled or failed results are ignored entirely, including the call to super.
        if (mainActivity.RESULT_OK == resultCode) {
            switch (requestCode) {
                case 0:
                    if (data != null) {
                        // The album result replaces picPaths, and the editor opens only if at
                        // least one path came back.
                        picPaths = data.getStringArrayListExtra("picpathlists");
                        if (picPaths.size() > 0) {
                            openReleaseEditor(1);
                        }
                    }
                    break;
                case 1:
                    String cameraPath = imageUri.getPath(); //获取拍摄的临时照片
                    // The photo is appended, so paths already in picPaths stay part of the post.
                    picPaths.add(cameraPath);
                    openReleaseEditor(1);
                    break;
                case 7:
                    // After a post completes, the visible page reloads and picPaths is cleared so
                    // the next post starts empty.
                    if (fragments.get(currentPage) instanceof CircleSubIndexFragment) {
                        ((CircleSubIndexFragment) fragments.get(currentPage)).reloadFirstPage();
                    } else {
                        ((CircleSubFollowFragment) fragments.get(currentPage)).reloadFirstPage();
                    }
                    picPaths.clear();
                    break;
                default:
                    break;
            }
            // Reached only for RESULT_OK, after this fragment has handled the request.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Keeps currentPage, the indicators and the tab text styles in step with the selected page;
     * scroll callbacks are not used.
     */
    class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Example: position 1 shows followIndicator, hides fullIndicator, bolds
            // circleFollowText, and colours followTab black_3 and fullTab black_6.
            currentPage = position;
            if (position == 0) {
                fullIndicator.setVisibility(View.VISIBLE);
                followIndicator.setVisibility(View.GONE);
                circleFullText.getPaint().setFakeBoldText(true);
                circleFollowText.getPaint().setFakeBoldText(false);
                fullTab.setTextColor(getResources().getColor(R.color.black_3));
                followTab.setTextColor(getResources().getColor(R.color.black_6));
            } else {
                fullIndicator.setVisibility(View.GONE);
                followIndicator.setVisibility(View.VISIBLE);
                circleFollowText.getPaint().setFakeBoldText(true);
                circleFullText.getPaint().setFakeBoldText(false);
                fullTab.setTextColor(getResources().getColor(R.color.black_6));
                followTab.setTextColor(getResources().getColor(R.color.black_3));
            }
        }
    }

    /**
     * fragment销毁时注销广播接收者
     */
    @Override
    public void onDestroyView() {
        // Unregisters the receiver created in initWidget, after the superclass has torn down the
        // view.
        super.onDestroyView();
        loginReceiver.unregister();
    }
}
