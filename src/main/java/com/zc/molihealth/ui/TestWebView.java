/*
 * Runs a device screen that finds Calrovia devices, pairs and binds a user on one, saves the
 * packets it then sends, and shows today's saved steps, heart rate and sleep when the three test
 * buttons are pressed. The start is gated by permissions: initWidget checks storage, and the
 * storage answer reaches initDevices, which either lists the devices already paired or, through
 * the location check, starts a search. Search results reach onDeviceFound and onScanComplete and
 * fill the adapter. A click pairs the chosen device, and a user list from the device opens a
 * number dialog and then a name dialog that binds the user. Packets go through onPacketReceived to
 * PedometerDataManager.
 */
package com.zc.molihealth.ui;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.text.InputType;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.ble.bean.DeviceUserInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.PedometerHeartRateData;
import com.calrovia.ble.bean.PedometerHeartRateStatisticsData;
import com.calrovia.ble.bean.PedometerInfo;
import com.calrovia.ble.bean.PedometerOxygen;
import com.calrovia.ble.bean.PedometerRunningCalorieData;
import com.calrovia.ble.bean.PedometerRunningStatus;
import com.calrovia.ble.bean.PedometerSleepData;
import com.calrovia.ble.bean.SwimmingData;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.R;
import com.zc.molihealth.calrovia.equipment.DeviceBindChecker;
import com.zc.molihealth.calrovia.equipment.PedometerDataManager;
import com.zc.molihealth.calrovia.equipment.bean.MoliHeartRate;
import com.zc.molihealth.calrovia.equipment.bean.MoliPedometer;
import com.zc.molihealth.calrovia.equipment.bean.MoliSleepAnalyzeResult;
import com.zc.molihealth.calrovia.equipment.bean.PairedDeviceInfo;
import com.zc.molihealth.ui.adapter.ScanDeviceAdapter;
import com.zc.molihealth.ui.callback.BleDataListener;
import com.zc.molihealth.ui.callback.BleScanListener;
import com.zc.molihealth.ui.circle.listener.ItemClickCallback;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.LoadingAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Scans for Calrovia devices, pairs and binds a user, stores incoming packets, and shows today's
 * stored steps, heart rate and sleep through the three test buttons.
 */
public class TestWebView extends TitleBarActivity implements BleScanListener, BleDataListener, ItemClickCallback {
    @BindView(id = R.id.recyclerView)
    private SuperRecyclerView recyclerView;
    /**
     * Animates the pb_progress image inside the list's progress view; startScan starts it and
     * stopProgress halts it.
     */
    private LoadingAnimator progressAnimator;
    private LinearLayoutManager layoutManager;
    private TextView emptyText;
    private boolean scanning = false;
    private ScanDeviceAdapter deviceAdapter;
    /**
     * Set by selectDevice on a click or by initDevices to the first paired device; the name dialog
     * reads its MAC address when binding, so it must be set before that dialog's OK is pressed.
     */
    private LsDeviceInfo selectedDevice;
    private static final int REQUEST_PERMISSION_CODE = 0x0c;
    private static final int REQUEST_SCAN_CODE = 0x0d;
    /**
     * Devices read from stored pairing info in initData; stays null when nothing was stored, which
     * makes initDevices scan instead.
     */
    private List<LsDeviceInfo> pairedDevices;
    /**
     * 测试代码
     **/
    @BindView(click = true, id = R.id.bt_test1)
    private Button testButton1;
    @BindView(click = true, id = R.id.bt_test2)
    private Button testButton2;
    @BindView(click = true, id = R.id.bt_test3)
    private Button testButton3;

    @BindView(id = R.id.tv_test1)
    private TextView stepsText;
    @BindView(id = R.id.tv_test2)
    private TextView heartRateText;
    @BindView(id = R.id.tv_test3)
    private TextView sleepText;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_test);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Set in onStart, not once at creation, so the title is applied again each time the screen
        // becomes visible.
        titleText.setText("搜索设备");
        titleText.setVisibility(View.VISIBLE);
        menuImage.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onBack() {
        super.onBack();
        // TitleBarActivity.widgetClick calls onBack when the back image is tapped, so the back
        // arrow closes this screen.
        finish();
    }

    @Override
    public void initData() {
        super.initData();
        // 设置扫描数据的视图
        CalroviaDeviceManager.peekInstance().setScanView((BleScanListener) this);
        // 设置当前对象为 数据/状态回调的监听器
        CalroviaDeviceManager.peekInstance().setDataView((BleDataListener) this);
        //测试，此处已配对的则直接显示
        pairedDevices = loadPairedDevices();
    }

    @Override
    public void initWidget() {
        super.initWidget();

        // The progress view is supplied by SuperRecyclerView; its pb_progress image becomes the
        // frame target of the loading animation.
        ImageView progress = (ImageView) recyclerView.getProgressView().findViewById(R.id.pb_progress);
        progressAnimator = new LoadingAnimator(progress.getContext(), R.drawable.progress_vehicle_animation, progress);
        layoutManager = new LinearLayoutManager(aty);
        recyclerView.setLayoutManager(layoutManager);
        // Divider of 10.0F between rows, oriented like the layout manager (vertical here) and
        // coloured with line_long_one.
        GridSpaceItemDecoration dividerItemDecoration = new GridSpaceItemDecoration(aty, layoutManager.getOrientation(), 10.0F, getResources().getColor(R.color.line_long_one));

        recyclerView.addItemDecoration(dividerItemDecoration);

        recyclerView.getMoreProgressView().getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Everything that follows starts here: storage permission leads to initDevices, either now
        // or after the user answers the request.
        checkStoragePermission();
    }

    @Override
    public void widgetClick(View view) {
        super.widgetClick(view);
        switch (view.getId()) {
            case R.id.bt_test1:
                String todayStr = DateUtils.currentDate();
                // Record type 0 is queried with today's date string and cast to MoliPedometer; a
                // null result leaves the text unchanged.
                MoliPedometer pedometer = (MoliPedometer) PedometerDataManager.getExistingInstance().queryRecord(0, todayStr);
                if (pedometer != null) {
                    stepsText.setText(pedometer.getWalkSteps() + "");
                }
                break;
            case R.id.bt_test2:
                String todayStr2 = DateUtils.currentDate();
                MoliHeartRate heartRate = (MoliHeartRate) PedometerDataManager.getExistingInstance().queryRecord(1, todayStr2);
                if (heartRate != null) {
                    // Heart rates are held as one underscore-joined string and only the last value
                    // is shown, e.g. "72_75_80" splits into three parts and shows "80"; an empty
                    // string splits into one empty part, so the text becomes blank.
                    String[] heartRateValues = heartRate.getHeartRates().split("_");
                    int l = heartRateValues.length;
                    heartRateText.setText(heartRateValues[l - 1]);
                }
                break;
            case R.id.bt_test3:
                String todayStr3 = DateUtils.currentDate();
                // Record type 2 comes back as a list of sleep results; only the first is shown,
                // and a null or empty list leaves the text unchanged.
                ArrayList moliSleepAnalyzeResults = (ArrayList) PedometerDataManager.getExistingInstance().queryRecord(2, todayStr3);
                if (moliSleepAnalyzeResults != null && moliSleepAnalyzeResults.size() > 0) {
                    MoliSleepAnalyzeResult sleepResult = (MoliSleepAnalyzeResult) moliSleepAnalyzeResults.get(0);
                    sleepText.setText("入睡:" + sleepResult.getSleepTimeStr() + " " + "起床:" + sleepResult.getGetupTimeStr() + " " + "清醒:" + sleepResult.getAwakeSleepTime() + " " + "浅睡:" + sleepResult.getLightSleepTime() + " " + "深睡:" + sleepResult.getDeepSleepTime());
                }

                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 终止进度条
        stopProgress();
        //  关闭扫描
        CalroviaDeviceManager.peekInstance().stopSearch();
        // 释放资源
        CalroviaDeviceManager.peekInstance().release();
    }

    private void startScan() {
        // Starts the animation only if it is not already running, so repeated scans do not restart
        // it; the completion Runnable does nothing.
        if (progressAnimator != null && !progressAnimator.isRunning()) {
            progressAnimator.start(new Runnable() {
                @Override
                public void run() {

                }
            }, null);
        }
        // The search itself starts only after the location check passes, either at once or from
        // onRequestPermissionsResult.
        checkLocationPermission();
    }

    private void stopProgress() {
        if (progressAnimator != null && progressAnimator.isRunning()) {
            progressAnimator.setRunning(false);
        }
    }

    private void clearDevices() {
        // 触发SDK 的搜索函数，则回调  BleScanListener 的onDeviceFound或者 onScanComplete
        boolean check = CalroviaDeviceManager.peekInstance().startSearch(aty);
        if (check) {
            // The adapter is null until the first device is found or a paired list is shown, so a
            // first search has nothing to clear; later searches empty the old list before new
            // results arrive.
            if (deviceAdapter != null && deviceAdapter != null) {
                deviceAdapter.getDevices().clear();
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onItemClick(View view, int i) {
        selectDevice(i);
    }

    @Override
    public void onItemLongPress(int i) {
    }

    @Override
    public boolean onItemTouch(int i) {
        return false;
    }


    private void selectDevice(int position) {
        // The position comes from an adapter row click, so it is expected to lie within the
        // adapter's list.
        List<LsDeviceInfo> devices = deviceAdapter.getDevices();
        if (devices != null && devices.size() > 0) {
            selectedDevice = devices.get(position);
            System.err.println("select device info :" + selectedDevice.toString());
            // Pairing starts on the chosen device; its replies arrive through the listener
            // callbacks, where onDeviceListFound opens the user number dialog.
            CalroviaDeviceManager.peekInstance().pairDevice(selectedDevice);

        }
    }

    /**
     * User list from the last onDeviceListFound; kept so Cancel in the name dialog can reopen the
     * number dialog with the same list.
     */
    private List<DeviceUserInfo> userInfos;

    /**
     * Held as a field so the item click listener can dismiss the dialog it was built for.
     */
    private AlertDialog dialog;

    // 选择用户用户编号
    private void showUserNumberDialog(List<DeviceUserInfo> userInfos) {
        ContextThemeWrapper cw = new ContextThemeWrapper(aty, android.R.style.Theme_Holo_Light);
        final String[] items;
        if (userInfos != null && userInfos.size() > 0) {
            items = new String[userInfos.size()];
            for (DeviceUserInfo userInfo : userInfos) {
                if (userInfo != null) {
                    userInfo.getDeviceId();
                    // The slot is found with indexOf, which returns the first equal element, so
                    // equal entries share one slot and leave later slots null; null entries also
                    // leave their slot null.
                    int index = userInfos.indexOf(userInfo);
                    // A user with an empty name is labelled "unknow", e.g. user number 2 becomes
                    // "2   unknow".
                    if (userInfo.getUserName().isEmpty()) {
                        items[index] = userInfo.getUserNumber() + "   unknow";
                    } else {
                        items[index] = userInfo.getUserNumber() + "   " + userInfo.getUserName();
                    }

                }
            }
        } else {
            items = new String[0];
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);

        builder.setTitle("Select User Number");
        builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialog.dismiss();
                // The user number is taken from the row position, not from the listed
                // DeviceUserInfo: tapping the first row passes 1, the third row passes 3.
                showUserNameDialog(i + 1);
            }
        });

        dialog = builder.create();
        dialog.show();
    }

    private void showUserNameDialog(final int userNumber) {
        ContextThemeWrapper cw = new ContextThemeWrapper(aty, android.R.style.Theme_Holo_Light);
        AlertDialog.Builder builder = new AlertDialog.Builder(cw);
        builder.setTitle("Enter your user name(Less than 16 characters)");
        // Set up the input
        final EditText input = new EditText(cw);
        // The name is entered as masked text.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        builder.setView(input);
        // Set up the buttons

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String name = input.getText().toString();
                // Names of 0 to 15 characters are accepted, so an empty name is also sent; 16 or
                // more closes the dialog with a toast and does not bind.
                if (name != null && name.length() < 16) {
                    CalroviaDeviceManager.peekInstance().bindDeviceUser(selectedDevice.getMacAddress(), userNumber, input.getText().toString());
                } else {
                    dialog.cancel();
                    ViewInject.toast("Error,entering invalid...");
                }
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                // Cancelling returns to the number dialog built from the same stored list, so the
                // user can pick another number.
                showUserNumberDialog(userInfos);

            }
        });
        builder.create();
        builder.show();
    }

    @Override
    public void onDeviceFound(LsDeviceInfo deviceInfo) {
        // The first found device ends the loading animation; later calls find it already stopped.
        stopProgress();
        recyclerView.getRecyclerView().setVisibility(View.VISIBLE);
        // The adapter is created on the first result and set on the list; later results are
        // appended and the list refreshed, with no check for a device already listed.
        if (deviceAdapter == null) {
            deviceAdapter = new ScanDeviceAdapter(aty, null);
            deviceAdapter.setItemClickListener(this);
            deviceAdapter.getDevices().add(deviceInfo);
            recyclerView.setAdapter(deviceAdapter);
        } else {
            deviceAdapter.getDevices().add(deviceInfo);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onScanComplete() {

        // The empty view is shown and the list hidden on completion whether or not devices were
        // found; tapping its image calls clearDevices to search again.
        if (recyclerView.getEmptyView() != null) {
            ImageView empty = (ImageView) recyclerView.getEmptyView().findViewById(R.id.iv_empty);
            recyclerView.getRecyclerView().setVisibility(View.INVISIBLE);
            empty.setImageResource(R.mipmap.pic_nonetwork);
            emptyText = (TextView) recyclerView.getEmptyView().findViewById(R.id.tv_info);
            emptyText.setText("没有搜索到可连接的蓝牙设备！");
            recyclerView.getEmptyView().setVisibility(View.VISIBLE);
            empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clearDevices();
                }
            });
        }
        // If the progress view is still showing, a new empty adapter replaces any existing one, so
        // devices listed earlier are no longer shown.
        if (recyclerView.getProgressView().isShown()) {
            deviceAdapter = new ScanDeviceAdapter(aty, null);
            deviceAdapter.setItemClickListener(this);
            recyclerView.setAdapter(deviceAdapter);
        }
    }

    @Override
    public void onDeviceListFound(List userListData) {
        // Stored before the dialog opens so the name dialog's Cancel can rebuild the same list.
        userInfos = userListData;
        showUserNumberDialog(userInfos);
    }

    @Override
    public void onStateChanged(String state, String address, boolean success) {
        ViewInject.toast(state);
    }

    @Override
    public void onPacketReceived(Object obj, PacketProfile type, String code) {
        // 获取设备上返回的数据
        // obj 是 各种类型的数据对象
        // type 返回来的包的类型
        // 开始处理接收到的数据
        switch (type) {
            // 计步器数据
            case PEDOMETER_DEVIE_INFO:
                // The class of obj depends on the packet type, so each cast must match its
                // PacketProfile case or a ClassCastException is thrown; types not listed fall
                // through the switch with no effect.
                PedometerInfo info = (PedometerInfo) obj;
                PedometerDataManager.getExistingInstance().savePedometerInfo(info);
                break;
            // 每日总计
            case DAILY_MEASUREMENT_DATA:
            // Daily totals and hourly data both arrive as a List and are saved by the same call.
            case PER_HOUR_MEASUREMENT_DATA: {
                List list1 = (List) obj;
                PedometerDataManager.getExistingInstance().savePedometerData(list1);
                break;
            }
            case HEART_RATE_DATA: {
                PedometerHeartRateData heartRateData = (PedometerHeartRateData) obj;
                PedometerDataManager.getExistingInstance().saveHeartRateData(heartRateData);
                break;
            }
            case SLEEP_DATA: {
                PedometerSleepData pedometerSleepData = (PedometerSleepData) obj;
                PedometerDataManager.getExistingInstance().saveSleepData(pedometerSleepData);
                break;
            }
            case SWIMMING_LAPS: {
                SwimmingData data = (SwimmingData) obj;
                break;
            }
            case BLOOD_OXYGEN_DATA: {
                PedometerOxygen data = (PedometerOxygen) obj;
                break;
            }
            case RUNNING_HEART_RATE_DATA: {
                PedometerHeartRateData data = (PedometerHeartRateData) obj;

                break;
            }
            case RUNNING_STATUS_DATA: {
                PedometerRunningStatus data = (PedometerRunningStatus) obj;

                break;
            }
            case RUNNING_CALORIE_DATA: {
                PedometerRunningCalorieData data = (PedometerRunningCalorieData) obj;

                break;
            }
            case HEART_RATE_STATISTICS: {
                PedometerHeartRateStatisticsData data = (PedometerHeartRateStatisticsData) obj;

                break;
            }

        }
    }

    private List<LsDeviceInfo> loadPairedDevices() {
        List<LsDeviceInfo> devices = null;
        // Stored pairing info is looked up under PairedDeviceInfo's full class name as its key.
        String prefsKey = PairedDeviceInfo.class.getName();
        PairedDeviceInfo deviceInfo = DeviceBindChecker.loadPairedDeviceInfo(aty, prefsKey);
        // Returns null, not an empty list, when nothing is stored or the map is null; null map
        // values are skipped, and the order follows the map's iteration.
        if (deviceInfo != null && deviceInfo.getPairedDeviceMap() != null) {
            devices = new ArrayList<>();
            for (Map.Entry<String, LsDeviceInfo> maps : deviceInfo.getPairedDeviceMap().entrySet()) {
                LsDeviceInfo pairedDevice = maps.getValue();
                if (pairedDevice != null) {
                    devices.add(pairedDevice);
                }
            }
        }
        return devices;
    }

    private void initDevices() {
        // Saved health data is cleared each time this runs, before either listing paired devices
        // or scanning.
        PedometerDataManager.getExistingInstance().clearHealthData();

        if (pairedDevices != null && pairedDevices.size() > 0) {
            recyclerView.getRecyclerView().setVisibility(View.VISIBLE);

            deviceAdapter = new ScanDeviceAdapter(aty, null);

            deviceAdapter.setItemClickListener(this);
            deviceAdapter.setData(pairedDevices);
            recyclerView.setAdapter(deviceAdapter);

            // With paired devices, the first one is selected and data receiving turned on for it,
            // and no search is started.
            selectedDevice = pairedDevices.get(0);
            CalroviaDeviceManager.peekInstance().setDataReceiving(selectedDevice, true);
        } else {
            startScan();
        }
    }

    private void checkStoragePermission() {
        int writeStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStoragePermission = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        // Both storage permissions must already be granted to go straight to initDevices;
        // otherwise both are requested, and onRequestPermissionsResult calls initDevices after any
        // answer.
        if (writeStoragePermission == PackageManager.PERMISSION_GRANTED && readStoragePermission == PackageManager.PERMISSION_GRANTED) {
            initDevices();

        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_CODE);

            } else {
                ActivityCompat.requestPermissions(aty,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_CODE);
            }
        }
    }

    private void checkLocationPermission() {
        int locationPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION);

        // Only coarse location is checked; when granted, clearDevices starts the search at once.
        if (locationPermission == PackageManager.PERMISSION_GRANTED) {
            clearDevices();

        } else {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.ACCESS_COARSE_LOCATION)) {
                ActivityCompat.requestPermissions(aty,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_PERMISSION_CODE);

            } else {
                ActivityCompat.requestPermissions(aty,
                        new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                        REQUEST_PERMISSION_CODE);
            }
        }
    }

    /**
     * The storage and the location requests both report under REQUEST_PERMISSION_CODE. A granted
     * location request starts a new search, and the storage answer leads to initDevices.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PERMISSION_CODE:
                // The two requests share a code, so they are told apart by the first permission
                // name: location starts a search only if all were granted, while any storage
                // answer, granted or denied, goes on to initDevices.
                if (permissions.length > 0 && Manifest.permission.ACCESS_COARSE_LOCATION.equals(permissions[0])) {
                    if (allGranted(grantResults)) {
                        clearDevices();
                    }
                } else if (permissions.length > 0) {
                    initDevices();
                }
                break;
            case REQUEST_SCAN_CODE:

                initDevices();
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private boolean allGranted(int[] grantResults) {
        // A null or empty result array, which a cancelled request can produce, counts as not
        // granted.
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showBindDetails(LsDeviceInfo info, int type) {
        Intent intent = new Intent();
        // Type 0 gives entflag 0, product_id 0 and 手环; type 1 gives entflag 1, product_id 1 and
        // 手表; any other type gives entflag 2 with product_id 0 and 手环.
        if (type == 0) {
            intent.putExtra("entflag", type);
        } else if (type == 1) {
            intent.putExtra("entflag", type);
        } else {
            intent.putExtra("entflag", 2);
        }
        if (type == 0) {
            intent.putExtra("product_id", type);
            intent.putExtra("product_name", "手环");
        } else if (type == 1) {
            intent.putExtra("product_id", type);
            intent.putExtra("product_name", "手表");

        } else {
            intent.putExtra("product_id", 0);
            intent.putExtra("product_name", "手环");

        }
        intent.setClass(aty, MoliBlueBindDetails.class);
        showActivity(aty, intent);
    }
}
