/*
 * Shows the signed-in user's uploaded checklists as a paged SuperRecyclerView list. If the server
 * returns no rows but a check_card address, a WebView page is shown instead. initData builds the
 * shared requestUser and the row list, initWidget wires the list and starts the first load, and
 * results come back through the BaseCallback methods onSuccess and showErrorInfo. Paging state
 * (currentPage, totalPages) is shared by onMoreAsked, onSuccess, showErrorInfo and onRefresh. A
 * bottom popup gathers photos from the album or camera, passes them to MoliReleaseDynamic, and
 * refreshes the list when that screen returns OK.
 */
package com.zc.molihealth.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.malinskiy.superrecyclerview.OnMoreListener;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.FileUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.UploadCheckRecyclerAdapter;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliUploadCheckBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.callback.IndexCallback;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.circle.widgets.DividerDecoration;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.widget.slide.DividerItemDecoration;
import com.zc.molihealth.utils.MoliJavascriptInterface;
import com.zc.molihealth.utils.PageLoader;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.LoadingAnimator;
import com.zc.molihealth.utils.UserUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 上传检验单
 */
public class MoliUploadingChecklist extends TitleBarActivity implements SwipeRefreshLayout.OnRefreshListener
        , OnMoreListener , BaseCallback {
    /**
     * Request code for the album's storage permission, routed in onRequestPermissionsResult; it
     * differs from the camera's 124 so both results can be told apart.
     */
    private static final int STORAGE_PERMISSION_REQUEST_CODE = 127;
    /**
     * Reused for every page request; only the pages field changes between calls, while sign and
     * userid are set once in initData.
     */
    private BaseUser requestUser;
    private CalroviaUserPresenter checklistPresenter;
    private LinearLayoutManager layoutManager;
    /**
     * The same instance is given to the adapter, so addAll followed by notifyDataSetChanged shows
     * new rows; onRefresh clears it.
     */
    private List<MoliUploadCheckBean.DatalistBean> checklistItems;
    private UploadCheckRecyclerAdapter adapter;
    private LoadingAnimator progressAnimator;
    private MoliJavascriptInterface jsInterface;
    /**
     * Receives PageLoader messages; on what == 1 it copies the loaded image paths into
     * jsInterface.
     */
    private Handler webHandler; //web Handler
    /**
     * Replaced by a new PageLoader in onSuccess, and the handler reads whichever instance is
     * current when a message arrives.
     */
    private PageLoader htmlLoadTask; //WebView加载异步任务
    private List<String> webImagePaths;
    private TextView takePhotoText;
    private TextView albumText;//相册相簿
    private TextView wordsText;
    private TextView exitText;//退出

    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;

    @BindView(id = R.id.tv_info)
    private TextView infoText;

    @BindView(id = R.id.wv_newsinfo)
    private WebView webView;

    @BindView(id = R.id.scrollView)
    private ScrollView scrollView;

    @BindView(id = R.id.terms_of_service)
    private TextView termsText;

    private PopupWindow releasePopup; //弹出框
    private Uri imageUri;
    /**
     * Same value as cameraPermissionCode; the capture intent itself is started with request code
     * 1, not this one.
     */
    private final int cameraRequestCode = 124;
    /**
     * Filled by the album result (replaced wholesale) or by one camera photo (appended), then sent
     * to MoliReleaseDynamic; cleared each time the popup opens.
     */
    private ArrayList<String> selectedPicPaths = null; //从相册选择得到的图片路径
    /**
     * openAlbum turns these files into path strings for the picker's preselection extra.
     */
    private ArrayList<File> selectedPicFiles = null;
    private int state = 0;
    private final int cameraPermissionCode = 124; //相机权限请求码
    /**
     * One-based page index: raised in onMoreAsked, stepped back on error, reset to 1 by onRefresh.
     */
    private int currentPage = 1;
    /**
     * Taken from the server's pagesize; it stays 0 until the first success, so onMoreAsked fetches
     * nothing before then.
     */
    private int totalPages = 0;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_uploading_checklist);
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
        titleText.setText("检验单管理");
        titleText.setVisibility(View.VISIBLE);
    }

    @Override
    public void initData() {
        super.initData();
        selectedPicPaths = new ArrayList<>();
        selectedPicFiles = new ArrayList<>();
        // The stored user's sign and userid authenticate every list request made through
        // requestUser.
        User user = UserUtils.getUser(aty);
        requestUser = new BaseUser();
        requestUser.setPages(currentPage);
        requestUser.setSign(user.getSign());
        requestUser.setUserid(user.getUserid());
        // Runs here so webHandler and jsInterface exist before any onSuccess can build a
        // PageLoader that uses them.
        initWebView();
        // Must be created before initWidget, which hands this list to the adapter.
        checklistItems = new ArrayList<>();


    }

    @Override
    public void initWidget() {
        super.initWidget();
        initReleasePopup();
        setupTermsLink();
        //加载动画
        ImageView pbMyTask = (ImageView) recyclerView
                .getProgressView().findViewById(R.id.pb_progress);
        // Animates the image inside the list's own progress view; showLoadingAnimation and
        // hideLoadingAnimation drive it.
        progressAnimator = new LoadingAnimator(pbMyTask.getContext(),
                R.drawable.progress_vehicle_animation, pbMyTask);

        layoutManager = new LinearLayoutManager(aty);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        recyclerView.setVerticalScrollBarEnabled(false);
        recyclerView
                .addItemDecoration(new DividerItemDecoration(
                        aty.getResources().getColor(R.color.line_long_one)));
        //设置更多进度条加载的样式
        recyclerView.getMoreProgressView().getLayoutParams().width =
                ViewGroup.LayoutParams.MATCH_PARENT;
        recyclerView.addItemDecoration(new DividerDecoration((int) aty.getResources().getDimension(R.dimen.base1dp), true));
        recyclerView.setRefreshListener(this);
        // Glide image loading is paused while the list is dragged or flinging and resumed once
        // scrolling is idle, so scrolling is not slowed by loads.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE)
                    Glide.with(aty).resumeRequests();
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    Glide.with(aty).pauseRequests();
                } else {
                    Glide.with(aty).resumeRequests();
                }
            }
        });
        adapter = new UploadCheckRecyclerAdapter(aty, checklistItems);
        recyclerView.setAdapter(adapter);
        infoText.setText("亲,您还没有上传报告单");
        // The first load shows the animation; later loads from refresh pass false.
        loadChecklist(true);
    }

    /**
     * 设置条款文本
     */
    private void setupTermsLink() {
        // The text has seven characters, so the span from index 4 to 7 makes only its last three
        // characters clickable.
        int end = "我要上传检验单".length();
        SpannableString ss = new SpannableString("我要上传检验单");
        ss.setSpan(new UploadLinkSpan(), 4, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // A transparent highlight keeps the pressed link from flashing a background colour.
        termsText.setHighlightColor(Color.TRANSPARENT);
        termsText.append(ss);
        // LinkMovementMethod is what routes taps to UploadLinkSpan.onClick.
        termsText.setMovementMethod(LinkMovementMethod.getInstance());
        // setText replaces what append added, so the view ends up holding a single copy of the
        // spanned text.
        termsText.setText(ss);
    }

    //显示loding动画
    private void showLoadingAnimation() {
        // The isRunning check stops a second start while a load is already animating.
        if (progressAnimator != null && !progressAnimator.isRunning()) {
            progressAnimator.start(new Runnable() {
                @Override
                public void run() {

                }
            }, null);
        }
    }

    //隐藏loding动画
    private void hideLoadingAnimation() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.stop(false);
        }
    }

    /**
     * Opens the same upload popup as the title-bar menu, and draws its text underlined in the
     * terms colour at the base18dp size.
     */
    private class UploadLinkSpan extends ClickableSpan {
        @Override
        public void onClick(View widget) {
            showReleasePopup();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(aty.getResources().getColor(R.color.terms_of_service));
            ds.setTextSize(aty.getResources().getDimension(R.dimen.base18dp));    //设置该项字体的大小
            ds.setUnderlineText(true);
        }

    }

    private void loadChecklist(boolean showPregressBar) {
        if (showPregressBar)
            showLoadingAnimation();
        // The listener is set again on every load, including after a refresh.
        recyclerView.setupMoreListener(this, 1);
        // A new presenter is made per load, and onMoreAsked uses whichever one was stored last.
        checklistPresenter = new CalroviaUserPresenter(aty, this);
        checklistPresenter.fetchData(requestUser, 20);

    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
        showReleasePopup();
    }

    private void showReleasePopup() {
        // Clearing here keeps an earlier, abandoned selection from being sent with the next
        // upload.
        selectedPicPaths.clear();
        selectedPicFiles.clear();
        releasePopup.showAtLocation(titleBar, Gravity.BOTTOM, 0, 0);
        // Dims the screen behind the popup; the dismiss listener restores full alpha.
        MoliUtils.setBackgroundAlpha(aty, 0.5f);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.tv_release_exit:
                releasePopup.dismiss();
                MoliUtils.setBackgroundAlpha(aty, 1.0f);
                break;
            case R.id.tv_release_album://从相册中选择图片
                // The album needs write storage permission; without it the request result arrives
                // later in onRequestPermissionsResult, which opens the album on success.
                if (ContextCompat.checkSelfPermission(aty, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    openAlbum();
                } else { //请求用户授权
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, STORAGE_PERMISSION_REQUEST_CODE);
                }
                break;
            case R.id.tv_release_words://用相机拍照
                checkCameraPermission();   //检查相机权限并拍照
                break;
            default:
                break;
        }

    }

    private void initReleasePopup() {
        @SuppressLint("InflateParams") View customView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_release, null);
        takePhotoText = (TextView) customView.findViewById(R.id.tv_release_photo);
        albumText = (TextView) customView.findViewById(R.id.tv_release_album);
        wordsText = (TextView) customView.findViewById(R.id.tv_release_words);
        exitText = (TextView) customView.findViewById(R.id.tv_release_exit);
        takePhotoText.setText("选择上传方式");
        wordsText.setText("拍照");
        // tv_release_photo only acts as a heading with no listener, so widgetClick sees album,
        // camera and exit taps.
        albumText.setOnClickListener(this);
        wordsText.setOnClickListener(this);
        exitText.setOnClickListener(this);
        releasePopup = new PopupWindow(customView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        releasePopup.setOutsideTouchable(true);
        // A background drawable is set alongside setOutsideTouchable so touches outside the popup
        // can dismiss it.
        releasePopup.setBackgroundDrawable(new ColorDrawable(0x000000));
        // Restores alpha whichever path dismisses the popup, including outside touches.
        releasePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MoliUtils.setBackgroundAlpha(aty, 1.0f);
            }
        });
    }

    /**
     * 检查拍照权限
     */
    private void checkCameraPermission() {
        if (ContextCompat.checkSelfPermission(aty, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) { //权限未允许
            // Both branches make the same request, so the rationale answer changes nothing here.
            if (ActivityCompat.shouldShowRequestPermissionRationale(aty,
                    Manifest.permission.CAMERA)) {  //请求系统授权窗口后没有获得授权
                ActivityCompat.requestPermissions(aty, new String[]{Manifest.permission.CAMERA}, cameraPermissionCode);
            } else { //没有被授予权限且未弹出系统窗口
                ActivityCompat.requestPermissions(aty, new String[]{Manifest.permission.CAMERA}, cameraPermissionCode);
            }
        } else { //权限已经获取到
            captureImage();
        }
    }

    /**
     * 拍照
     */
    private void captureImage() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // With no mounted external storage the method returns without starting the camera or
        // telling the user.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            // The file name is a yyyyMMddHHmmss timestamp, a 14-digit name plus .jpg, so two
            // photos taken in the same second share a name.
            imageUri = Uri.fromFile(FileUtils.getSaveFile("MoliHealth/imageCache",
                    new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg"));
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            // Request code 1 matches the camera case in onActivityResult, which reads back
            // imageUri.
            startActivityForResult(intent, 1);
        }

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case cameraPermissionCode:
                // grantResults can be empty if the request was interrupted, so the length is
                // checked first; a camera denial shows no message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //获得了相机权限
                    captureImage();
                }
                break;
            case STORAGE_PERMISSION_REQUEST_CODE: //如果是从相册中选择图片
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) { //授权成功
                    openAlbum();
                } else { //授权失败
                    ViewInject.toast(aty, "请开启相册权限");
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Activity aty = this.aty;
        // Results other than RESULT_OK are ignored entirely, including the call to super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 0://相册
                    if (data != null) {
                        // The picker's "picpathlists" extra replaces the whole selection rather
                        // than adding to it.
                        selectedPicPaths = data.getStringArrayListExtra("picpathlists");
                        if (selectedPicPaths.size() > 0)
                            openReleasePage(1);
                    }
                    break;
                case 1: //拍照
                    // Relies on imageUri set in captureImage before the camera started; a file
                    // Uri's path is the saved photo's location.
                    String filePath = imageUri.getPath();
                    selectedPicPaths.add(filePath);
                    openReleasePage(1);
                    break;
                case 7://发表结束，刷新页面
                    // Code 7 comes from openReleasePage, so a finished upload reloads the list
                    // from page 1.
                    onRefresh();
                    break;
            }
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    //跳转到发表动态页面
    private void openReleasePage(int state) {
        // Closes the popup and restores alpha before leaving, since the dismiss listener alone
        // would run after navigation begins.
        releasePopup.dismiss();
        MoliUtils.setBackgroundAlpha(aty, 1.0f);
        Intent intent = new Intent(aty, MoliReleaseDynamic.class);
        intent.putStringArrayListExtra("picpathlists", selectedPicPaths);
        intent.putExtra("enterState", state);
        intent.putExtra("data_type", 1);
        startActivityForResult(intent, 7);
    }

    // 打开手机相册
    private void openAlbum() {
        // Converts earlier picked files into path strings for the "selectpic" extra; 6 is sent as
        // "picnum".
        ArrayList<String> paths = new ArrayList<>();
        for (File file : selectedPicFiles) {
            paths.add(file.getPath());
        }
        Intent intent = new Intent(aty, MultiplePhoto.class);
        intent.putExtra("picnum", 6);
        intent.putStringArrayListExtra("selectpic", paths);
        startActivityForResult(intent, 0);
    }

    @Override
    public void onMoreAsked(int number, int numberBeforeMore, int currentItemPos) {
        // After a 2-second delay it fetches the next page only while pages remain; otherwise
        // onSuccess has already hidden the more progress.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (currentPage < totalPages) {
                    currentPage++;
                    requestUser.setPages(currentPage);
                    checklistPresenter.fetchData(requestUser, 20);
                }
            }
        }, 2000);
    }

    @Override
    public void showProcess(boolean show) {
        
    }

    @Override
    public void showErrorInfo(int errorCode, String msg, String method) {
        // Stepping the page back lets the next onMoreAsked retry the same page: a failure at page
        // 3 returns to 2, and the retry raises it to 3 again. Page 1 is never lowered.
        hideLoadingAnimation();
        recyclerView.hideMoreProgress();
        if (currentPage > 1)
            currentPage--;
        ViewInject.toast(aty, msg);
    }

    @Override
    public void onSuccess(Object obj) {
        // Other result types are ignored, so the loading animation keeps running for them.
        if (obj instanceof MoliUploadCheckBean) {
            hideLoadingAnimation();
            MoliUploadCheckBean postBean = (MoliUploadCheckBean) obj;
            totalPages = postBean.getPagesize();
            if (postBean != null) {
                List<MoliUploadCheckBean.DatalistBean> tempList = postBean.getDatalist();
                // A non-empty page is appended. An empty page with a check_card address swaps the
                // list for the web page; with neither, nothing changes.
                if (tempList != null && tempList.size() > 0) {
                    checklistItems.addAll(tempList);
                    adapter.setData(checklistItems);
                    adapter.notifyDataSetChanged();
                } else if (postBean.getCheck_card() != null && postBean.getCheck_card().length() > 0) {
                    recyclerView.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                    scrollView.setVisibility(View.VISIBLE);
                    // The new loader gets the same webHandler, so image paths still reach
                    // jsInterface; its index callback is null.
                    htmlLoadTask = new PageLoader(webView, aty, null, 1);
                    htmlLoadTask.setHandler(webHandler);
                    htmlLoadTask.setUrl(UserUtils.formatUrl(postBean.getCheck_card()));
                    htmlLoadTask.execute();

                }
            }
            // For example, with totalPages 3 and currentPage 3 the more progress is hidden because
            // no further page exists.
            if (currentPage >= totalPages)
                recyclerView.hideMoreProgress();
        }
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // After a 2-second delay it returns to list view, resets to page 1, empties the rows and
        // reloads without the animation.
        new android.os.Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                recyclerView.setVisibility(View.VISIBLE);
                webView.setVisibility(View.INVISIBLE);
                scrollView.setVisibility(View.INVISIBLE);
                currentPage = 1;
                requestUser.setPages(currentPage);
                checklistItems.clear();
                // Notifying right after clear keeps the adapter from showing stale rows while the
                // reload is pending.
                adapter.notifyDataSetChanged();
                loadChecklist(false);
                recyclerView.setRefreshing(false);
            }
        }, 2000);
    }

    /**
     * 初始化webview
     */
    private void initWebView() {
        jsInterface = new MoliJavascriptInterface(aty);
        webView.setHorizontalScrollBarEnabled(false);

        webView.setVerticalScrollBarEnabled(false);

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // The WebView does not fetch network images itself; image paths are obtained through
        // PageLoader and passed to jsInterface.
        settings.setBlockNetworkImage(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Exposes jsInterface to page scripts under PageLoader's shared interface name, which must
        // match what the loaded HTML calls.
        webView.addJavascriptInterface(jsInterface, PageLoader.jsInterfaceName);
        htmlLoadTask = new PageLoader(webView, aty, new IndexCallback() {
            @Override
            public void onIndexChanged(int position) {
                //这里不需要写代码
            }
        }, 1);
        webHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Only message 1 is handled; it signals that the loader's local image paths are
                // ready.
                if (msg.what == 1) {
                    webImagePaths = htmlLoadTask.getImageLocalUrls();
                    jsInterface.setImageUrls(webImagePaths);
                }
            }
        };

        htmlLoadTask.setHandler(webHandler);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            // Destroying the WebView frees its resources once the screen is gone.
            webView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The page name matches onResume, so analytics pairs each start with its end.
        MobclickAgent.onPageEnd("检验单管理");
        MobclickAgent.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("检验单管理");
        MobclickAgent.onResume(this);
    }
}
