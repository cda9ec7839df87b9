/*
 * Settings screen that offers cache clearing with a size readout, phone binding, a password reset
 * menu, an about page and sign-out. The cache size is added up once in initData and shown by
 * initWidget. Clearing empties the HTTP and bitmap caches and deletes cached files, then sets the
 * label to 0KB without counting again. Sign-out uploads today's step count before the saved user
 * is cleared, because uploadSteps reads that saved user. A CustomBroadcastReceiver passes
 * bind-phone results into the in-memory user, and onResume uses that user to decide whether the
 * phone row is clickable.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.KJBitmap;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.moli.lib.kjframe.utils.FileUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.calrovia.equipment.PedometerDataManager;
import com.zc.molihealth.calrovia.equipment.bean.MoliPedometer;
import com.zc.molihealth.receiver.CustomBroadcastReceiver;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.StepDataPresenter;
import com.zc.molihealth.ui.view.ProgressCallback;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.utils.AndroidCompatUtils;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.UserUtils;

import java.io.File;

public class MoliMore extends TitleBarActivity implements CustomBroadcastReceiver.OnIndexListener, ProgressCallback {

    @BindView(id = R.id.modify_cleanCookie)
    private TextView cleanCacheText;
    @BindView(id = R.id.tv_state)
    private TextView stateText;

    @BindView(click = true, id = R.id.rl_modify_cleanCookie)
    private RelativeLayout cleanCacheLayout;
    @BindView(click = true, id = R.id.rl_meneabout)
    private RelativeLayout aboutLayout;
    @BindView(click = true, id = R.id.btn_exit)
    private RelativeLayout exitLayout;
    @BindView(click = true, id = R.id.rl_tv_user_phone)
    private RelativeLayout phoneLayout;
    @BindView(click = true, id = R.id.rl_reset_password)
    private RelativeLayout resetPasswordLayout;
    @BindView(id = R.id.iv_icon_left)
    private ImageView leftIcon;
    private User user;
    /**
     * Built with cacheTime 0 in initData. On this screen it is only used to clear its cache.
     */
    private KJHttp http;
    private String cacheSize;
    private File imageCacheDir;
    private CustomDialog.DialogBuilder exitDialog;
    private PopupWindow resetPopup;
    private CustomBroadcastReceiver receiver;
    private StepDataPresenter stepPresenter;
    private TextView resetByPasswordView;
    private TextView resetByYzmView;

    private TextView closeView;
    /**
     * Used only to clear the bitmap cache, both on clearing and on sign-out.
     */
    private final KJBitmap bitmapCache = new KJBitmap();

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_more);
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        titleText.setText("更多");
    }

    @Override
    public void initData() {
        super.initData();
        user = UserUtils.getUser(aty);
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        http = new KJHttp(config);
        cacheSize = getCacheSize();
        // The receiver is created here and unregistered in onDestroy; its callbacks arrive in
        // onIndexSuccess.
        receiver = new CustomBroadcastReceiver(aty, this);
        stepPresenter = new StepDataPresenter(aty, this);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // The reset-password row stays visible only when source is empty or equals 5. A
        // non-numeric source throws NumberFormatException.
        if (!TextUtils.isEmpty(user.getSource())) {
            if (Integer.parseInt(user.getSource()) != 5) {
                resetPasswordLayout.setVisibility(View.GONE);
            }
        }
        // Shows the size computed once in initData. It is not measured again while this screen
        // lives; only the clear action overwrites it with 0KB.
        cleanCacheText.setText("清除缓存(" + cacheSize + ")");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The phone row is clickable only while no mobile number is stored. Otherwise the
        // bound-state text replaces the arrow icon.
        if (user.getMem_mobile() == null || user.getMem_mobile().length() <= 0) {
            phoneLayout.setClickable(true);
            stateText.setVisibility(View.GONE);
            leftIcon.setVisibility(View.VISIBLE);
        } else {
            stateText.setVisibility(View.VISIBLE);
            leftIcon.setVisibility(View.GONE);
            phoneLayout.setClickable(false);
        }
    }


    private String getCacheSize() {
        String strSize = "0KB";
        long fileSize = 0;
        // Stores the image cache folder in imageCacheDir so the clear action can delete its files
        // later. That action therefore depends on getCacheSize having run first.
        imageCacheDir = FileUtils.getSaveFolder("MoliHealth/imageCache");
        fileSize += FileUtils.getDirSize(imageCacheDir);
        fileSize += FileUtils.getDirSize(FileUtils.getSaveFolder("MoliHealth/httpCache"));
        // The external cache directory is counted only on SDK 8 and above.
        if (MoliUtils.isSdkAtLeast(8)) {
            File cacheDir = AndroidCompatUtils.getExternalCacheDirectory(this);
            fileSize += FileUtils.getDirSize(cacheDir);
        }
        // A total of 0 bytes keeps the "0KB" text instead of formatting it; empty folders, for
        // example, give "0KB".
        if (fileSize > 0) {
            strSize = FileUtils.formatFileSize(fileSize);
        }
        return strSize;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.rl_tv_user_phone:
                // The bind screen opens when the stored number is empty or when isElevenDigits
                // rejects it. With a number that passes, the tap does nothing.
                if (user.getMem_mobile() == null || user.getMem_mobile().length() == 0
                        || !MoliUtils.isElevenDigits(user.getMem_mobile())) {
                    openBindPhone();
                }
                break;
            case R.id.rl_reset_password:
                showResetPopup();
                break;
            case R.id.rl_modify_cleanCookie:
                http.cleanCache();
                bitmapCache.cleanCache();
                System.out.println(imageCacheDir);
                // Deletes the files under the image cache folder and a ScreenshotUtil.png at the
                // SD card root. The folders themselves are kept, because deleteFile removes only
                // files.
                deleteFile(imageCacheDir);
                File file = new File(FileUtils.getSDCardPath() + "/ScreenshotUtil.png");
                deleteFile(file);
                ViewInject.toast(aty, "清除缓存成功");
                // The label is set directly rather than counted again, so the httpCache and
                // external cache folders are not measured here.
                cleanCacheText.setText("清除缓存(0KB)");
                break;
            case R.id.rl_meneabout:
                showActivity(aty, MoliAbout.class);
                break;
            case R.id.btn_exit:
                exitApp(v);
                break;
            // These three cases come from views in the reset popup. Their clicks reach this method
            // through setOnClickListener(this).
            case R.id.reset_by_password:
                showActivity(aty, MoliEditPasswordByPw.class);
                break;
            case R.id.reset_by_yzm:
                showActivity(aty, MoliEditPasswordByYzm.class);
                break;
            case R.id.exit:
                resetPopup.dismiss();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Dismissing the popup while the screen is hidden also restores the window alpha that
        // showResetPopup dimmed.
        if (resetPopup != null) {
            resetPopup.dismiss();
            MoliUtils.setWindowAlpha(aty, 1.0f);
        }
    }

    private void openBindPhone() {
        Intent intent = new Intent();
        // The bind screen receives empty id, service_name and service_url extras.
        intent.putExtra("id", "");
        intent.putExtra("service_name", "");
        intent.putExtra("service_url", "");
        intent.setClass(aty, MoliBindPhone.class);
        showActivity(aty, intent);
    }

    private void showResetPopup() {
        LayoutInflater inflater = (LayoutInflater) aty
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.pop_aty_more_reset_password, null);
        resetByPasswordView = (TextView) v.findViewById(R.id.reset_by_password);
        resetByYzmView = (TextView) v.findViewById(R.id.reset_by_yzm);
        closeView = (TextView) v
                .findViewById(R.id.exit);
        resetByPasswordView.setOnClickListener(this);
        resetByYzmView.setOnClickListener(this);
        closeView.setOnClickListener(this);

        // A new view and popup are built on every tap. resetPopup always points at the latest one,
        // which onStop and the close button dismiss.
        resetPopup = new PopupWindow(v, LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        resetPopup.setOutsideTouchable(true);
        // A transparent background drawable is set so that touches outside the popup can dismiss
        // it.
        resetPopup.setBackgroundDrawable(new ColorDrawable(0));
        resetPopup.showAtLocation(resetPasswordLayout, Gravity.BOTTOM, 0, 0);
        MoliUtils.setWindowAlpha(aty, 0.5f);
        resetPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                MoliUtils.setWindowAlpha(aty, 1.0f);

            }
        });

    }

    public void exitApp(View v) {
        exitDialog = new CustomDialog.DialogBuilder(this);
        // The confirm label sits on the negative button and the cancel label on the positive one;
        // only the negative button signs out.
        exitDialog.setTitle("退出").setMessage("退出帐号无法了解家人状况")
                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        http.cleanCache();
                        bitmapCache.cleanCache();
                        //关于设备数据需要上传
                        uploadSteps();
                        // The saved user is cleared before the login screen starts, and the
                        // ACTION_INDEX_SUCCESS action is sent after the dialog closes.
                        UserUtils.saveUser((Context) aty, (User) null);
                        startLogin(aty, MoliStartLogin.class);
                        dialog.dismiss();
                        UserUtils.sendAction(aty, "ACTION_INDEX_SUCCESS");
                    }
                }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        exitDialog.create().show();
    }

    private void startLogin(Activity aty, Class<MoliStartLogin> clazz) {
        Intent intent = new Intent(aty, clazz);
        // flag 0 is passed to the login screen, and this screen finishes so that going back does
        // not return to it.
        intent.putExtra("flag", 0);
        startActivity(intent);
        this.finish();
    }

    /**
     * 上传当天步数 手表数据
     */
    private void uploadSteps() {
        // A source of "1" or a null source uploads nothing, as in the null-checked calls elsewhere.
        // A null saved user throws here.
        if (UserUtils.getUser(aty).getSource() == null || UserUtils.getUser(aty).getSource().equals("1")) {
            return;
        }
        int todaysSteps = 0;
        String deviceId = "android";
        // peekInstance() is dereferenced directly, so a device manager instance must already
        // exist.
        if (CalroviaDeviceManager.peekInstance().isConnected()) {
            //如果设备连接上了，直接获取设备的数据
            deviceId = CalroviaDeviceManager.peekInstance().getDeviceInfo().getDeviceId();
            // With a connected device, its id is reported and today's steps come from the stored
            // record queried with 0 and today's date. No record means 0 steps.
            MoliPedometer pedometer = (MoliPedometer) PedometerDataManager.getExistingInstance().queryRecord(0, DateUtils.getToday());
            if (pedometer != null) {
                todaysSteps = pedometer.getWalkSteps();
            }
        } else {
            //如果没有连接，获取当天已记录的步数
            deviceId = "android";
            // Without a connected device, the id stays "android" and the step total comes from
            // getTodaySteps.
            todaysSteps = PedometerDataManager.getExistingInstance().getTodaySteps();
        }
        // Uploaded with 0 and null as the remaining arguments. Any reply would come through the
        // ProgressCallback methods below, which do nothing.
        stepPresenter.uploadSport(todaysSteps, deviceId, 0, null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (exitDialog != null) {
            exitDialog = null;
        }
        // Unregisters the receiver created in initData.
        receiver.unregister();
    }

    /**
     * Walks folders recursively and deletes only plain files. A null listFiles result is treated
     * as empty, and the method returns true whatever happened.
     */
    public boolean deleteFile(File file) {
        //判断文件或目录存在
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                //取得这个目录下的所有子文件对象
                File files[] = file.listFiles();
                for (File f : files != null ? files : new File[0]) {
                    deleteFile(f);
                }
            }
        }
        return true;
    }


    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void showProcess(boolean process) {

    }

    @Override
    public void onCountChanged(int actionId) {

    }

    @Override
    public void onCountError(int errorCode, String job, String errorInfo) {

    }

    @Override
    public void onIndexSuccess(Intent intent) {
        // Only action 131127 is handled. It copies the bindphone extra into the in-memory user,
        // which the next onResume then shows as bound.
        int action = intent.getIntExtra("action", 0);
        switch (action) {
            case 131127:
                String phone = intent.getStringExtra("bindphone");
                user.setMem_mobile(phone);
                break;

        }
    }

    @Override
    public void onDataLoaded(Object result, int actionId) {

    }
}
