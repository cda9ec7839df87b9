/*
 * Binds a device to the signed-in user by sending a device id that is either typed into the input
 * field or returned by the scanner activity. Both paths trim and upper-case the id, reject an
 * empty one with a toast, and then call bindDevice. bindDevice puts the id into the shared
 * DataHttp, which already carries the user's sign and userid, and sends it through
 * DataSyncPresenter with type 10. The presenter answers through the BaseCallback methods:
 * showProcess toggles a progress dialog, an error becomes a toast, and a message result opens a
 * hint dialog whose confirm button broadcasts ACTION_ADD_DATA, opens the main screen and closes
 * this one. A touch outside the focused text field also hides the soft keyboard.
 */
package com.zc.molihealth.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.KJBitmap;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.AppContext;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliBlueBPBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.utils.UserUtils;
import com.zbar.lib.CaptureActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MoliBindEquipment extends TitleBarActivity implements BaseCallback {
    /**
     * Request code that pairs the camera permission request with its answer in
     * onRequestPermissionsResult.
     */
    private final int CAMERA_REQUEST_CODE = 124;
    private final int extraRequestCode = 125;
    /**
     * Request code that pairs the scanner launch in openScanner with its result in
     * onActivityResult.
     */
    private static final int SCAN_REQUEST_CODE = 234;
    @BindView(id = R.id.titlebar_text_title)
    private TextView titleText2;
    @BindView(click = true, id = R.id.titlebar_img_back)
    private ImageView backButton;
    @BindView(id = R.id.titlebar_img_menu)
    private ImageView menuButton;
    @BindView(id = R.id.myfamily_editinput)
    private EditText deviceInput;
    @BindView(click = true, id = R.id.scan_device)
    private EditText scanButton;
    @BindView(click = true, id = R.id.myfamily_binddevice)
    private EditText bindButton;
    @BindView(click = true, id = R.id.myfamily_bigimager)
    private ImageView bigImage;
    @BindView(click = true, id = R.id.tv_shopping)
    private ImageView shoppingButton;
    /**
     * Request body shared by every bind attempt. initData sets the user fields once, and
     * bindDevice overwrites only the device id.
     */
    private DataHttp dataHttp;
    private AppContext appContext;
    private KJHttp http;
    private String deviceId;
    private String lastText;
    private User user;
    private MoliBlueBPBean blueBpBean;
    private int counter = 0;
    private CustomDialog.DialogBuilder dialogBuilder;
    private CustomDialog hintDialog;
    private ProgressDialog progressDialog;
    private final KJBitmap bitmapLoader = new KJBitmap();

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_bind_equipment);
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        titleText.setText("绑定设备");
    }

    @Override
    public void initData() {
        super.initData();
        appContext = (AppContext) getApplication();
        user = UserUtils.getUser(aty);
        dataHttp = new DataHttp();
        dataHttp.setSign(user.getSign());
        dataHttp.setUserid(user.getUserid());
        blueBpBean = new MoliBlueBPBean();

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.scan_device:
                requestCameraPermission();
                break;
            case R.id.myfamily_binddevice:
                // Typed input is cleaned the same way as scanned input. The cursor is then moved
                // to an offset equal to the cleaned length, which is always valid because trimming
                // never makes the text longer than the field's own text.
                deviceId = deviceInput.getText().toString().trim().toUpperCase();
                deviceInput.setSelection(deviceId.length());
                if (deviceId.equals("")) {
                    ViewInject.toast(aty, "设备编号不能为空");
                } else {
                    bindDevice();
                }
                break;
            case R.id.titlebar_img_back:
                finish();
                break;
        }
    }

    /**
     * Opens the scanner at once when CAMERA is already granted. Otherwise it asks for the
     * permission, and the scanner opens from onRequestPermissionsResult only if the user grants
     * it.
     */
    private void requestCameraPermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST_CODE);
            } else {
                ActivityCompat.requestPermissions(
                        this,
                        new String[]{Manifest.permission.CAMERA},
                        CAMERA_REQUEST_CODE);
            }
        } else {
            openScanner();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {

            case CAMERA_REQUEST_CODE:

                // An empty grantResults array, which the platform delivers when the request is
                // interrupted, is treated as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openScanner();
                } else {
                    ViewInject.toast(aty, "请开启相册权限");
                }

                break;
            default:
                // Answers to other request codes go to the superclass unchanged.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openScanner() {
        // The field is cleared before scanning, so a cancelled scan, which onActivityResult
        // ignores, leaves it empty instead of showing an earlier id.
        deviceInput.setText("");
        Intent intent = new Intent(aty, CaptureActivity.class);
        intent.putExtra("mem_userid", user.getUserid());
        intent.putExtra("mem_headpic", user.getMem_headpic());
        intent.putExtra("state", 0);
        startActivityForResult(intent, SCAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed scan is ignored.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                case SCAN_REQUEST_CODE:
                    // The scanned text is cleaned like typed input and written back into the
                    // field, so the user sees the id that is sent.
                    deviceId = data.getStringExtra("getmsgresult").trim().toUpperCase();
                    deviceInput.setText(deviceId);
                    if (deviceId.equals("")) {
                        ViewInject.toast(aty, "设备编号不能为空");
                    } else {
                        bindDevice();
                    }

                    break;
                default:
                    break;
            }
        }
    }

    private void bindDevice() {
        dataHttp.setShebei_id(deviceId);
        // Type 10 is passed to the presenter unchanged, and its answer arrives through
        // showProcess, showErrorInfo and onSuccess.
        new DataSyncPresenter(aty, this).sendDataHttp(dataHttp, 10);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the shared device manager to stop its measurement when this screen is destroyed.
        CalroviaDeviceManager.peekInstance().stopOmronMeasurement();
    }

    /**
     * 点击输入框以外区域隐藏键盘
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected. If the focused view is an EditText and the touch lands
        // outside it, the keyboard is hidden, and the event is still dispatched normally so the
        // tap reaches its target. Other actions go to the window first and fall back to
        // onTouchEvent when the window does not consume them, which is the same order the default
        // dispatch uses.
        boolean ret = false;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // The focused view may be null or not an EditText; isTouchOutside returns false in
            // both cases, so getWindowToken is only reached with a non-null EditText.
            View view = getCurrentFocus();
            if (isTouchOutside(view, ev)) {
                InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (getWindow().superDispatchTouchEvent(ev)) {
                ret = true;
            } else {
                ret = onTouchEvent(ev);
            }
        }
        return ret;
    }

    /**
     * Returns true only when the view is a non-null EditText and the touch point lies outside the
     * view's rectangle in window coordinates. The comparisons are strict, so a touch exactly on an
     * edge counts as outside. Example: a field at left 40 and top 200, 300 wide and 50 tall, spans
     * x 40..340 and y 200..250; a touch at (100, 260) returns true, and one at (100, 220) returns
     * false.
     */
    public boolean isTouchOutside(View view, MotionEvent event) {
        boolean ret = false;
        if ((view != null) && (view instanceof EditText)) {
            int[] l = {0, 0};
            view.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + view.getHeight(), right = left + view.getWidth();
            ret = !((event.getX() > left) && (event.getX() < right)
                    && (event.getY() > top) && (event.getY() < bottom));
        }
        return ret;
    }

    @Override
    public void showProcess(boolean show) {
        // Each show(true) creates a new dialog and stores it, and show(false) dismisses the one
        // stored most recently.
        if (show) {
            progressDialog = ProgressDialog.show(aty, "", "绑定设备中...");
        } else {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showErrorInfo(int ret, String msg, String error_code) {
        ViewInject.toast(aty, msg);
    }

    @Override
    public void onSuccess(Object obj) {
        // Both message types feed the same hint dialog, and any other result type is ignored.
        if (obj instanceof HttpRequestMessage) {
            HttpRequestMessage requestMessage = (HttpRequestMessage) obj;
            showHintDialog(requestMessage.getMessage());
        } else if (obj instanceof HttpRequestFlagMessage) {
            HttpRequestFlagMessage requestMessage = (HttpRequestFlagMessage) obj;
            showHintDialog(requestMessage.getMessage());
        }
    }

    /**
     * The message is captured by the content provider and inflated into the dialog body. Touching
     * outside the dialog does not close it, and its confirm button leads to navigateToHome.
     */
    private void showHintDialog(final String message) {
        dialogBuilder = new CustomDialog.DialogBuilder(aty);
        dialogBuilder.setTitle("提示")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        navigateToHome();
                        // hintDialog is assigned by create() below before the dialog is shown, so
                        // it is set by the time this listener can run.
                        hintDialog.dismiss();
                    }
                })
                .setContentProvider(new CustomDialog.DialogContentProvider() {

                    @Override
                    public void provideContent(View parent) {
                        LinearLayout content = (LinearLayout) View.inflate(aty, R.layout.item_change_account_hint, null);
                        TextView hintText = (TextView) content.findViewById(R.id.message1);
                        hintText.setText(message);
                        ((LinearLayout) parent).addView(content, new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
                    }
                });
        hintDialog = dialogBuilder.create();
        dialogBuilder.setPositiveTextColor(aty.getResources().getColor(R.color.my_person_gold));
        hintDialog.setCanceledOnTouchOutside(false);
        hintDialog.show();
    }

    private void navigateToHome() {
        // Broadcasts ACTION_ADD_DATA before opening the main screen, then finishes so this screen
        // does not stay on the back stack.
        UserUtils.sendAction(aty, "ACTION_ADD_DATA");
        showActivity(aty, MoliHealthMain.class);
        finish();
    }

    @SuppressLint("SimpleDateFormat")
    public String getCurrentTime() {
        Date day = new Date();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return df.format(day);
    }
}
