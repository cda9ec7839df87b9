/*
 * Lets the user scan for a blood-pressure monitor through the CalroviaDeviceManager singleton, and
 * connect to or disconnect from listed devices. The scan button cycles scanState between idle,
 * searching and rescan. Starting a search shows a progress dialog and registers this activity as
 * the manager's listener; after that, bond callbacks update deviceList and the shared adapter.
 * When the screen opens with connectState 1, the already bound device is listed at once. Back
 * presses and a successful connection all leave through finishWithResult, which stores the state,
 * opens MoliHealthMain and closes this screen.
 */
package com.zc.molihealth.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.AppContext;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.R;
import com.zc.molihealth.omron.HEM7011T.BondListener;
import com.zc.molihealth.ui.adapter.BlueDeviceAdapter;
import com.zc.molihealth.ui.bean.MoliBlueToothBean;
import com.zc.molihealth.ui.bean.MoliOmronDataBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for and binds a blood-pressure device, with bond events arriving through BondListener. The
 * outcome goes to the main screen through the CalroviaDeviceManager singleton, not an activity
 * result.
 */
public class MoliOmronScanBle extends TitleBarActivity implements BondListener {


    @BindView(id = R.id.rl_nodata)
    private RelativeLayout noDataLayout;
    @BindView(id = R.id.lv_shebeilist)
    private ListView deviceListView;
    @BindView(id = R.id.btnScan, click = true)
    private Button scanButton;

    private ProgressDialog progressDialog;
    private BlueDeviceAdapter deviceAdapter;
    /**
     * deviceAdapter is built over this same list, so entries cleared or added here show in the
     * ListView after notifyDataSetChanged.
     */
    private List<MoliBlueToothBean> deviceList;

    private Context context;

    private AppContext appContext;
    private User user;

    private String boundName;
    private String boundAddress;
    private CustomDialog dialog = null;
    private int scanState = 0;//扫描状态：0->未搜索 1->正在搜索设备 2->重新搜索
    private String redName = "";
    /**
     * 1 while a device is bound. It is read from the intent, set by onBondStarted, reset to 0 by
     * onBondSucceeded and reported as the result by finishWithResult.
     */
    private int connectState = 0;
    /**
     * False only when the screen opened with connectState 1; it is reported as firstenter.
     */
    private boolean firstEnter = true;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_scanble);
    }

    @Override
    public void initData() {
        super.initData();
        appContext = (AppContext) getApplication();
        user = UserUtils.getUser(aty);
        redName = getIntent().getStringExtra("redname");
        // Defaults to 0, meaning nothing bound, when the caller sends no value.
        connectState = getIntent().getIntExtra("connectState", 0);

        deviceList = new ArrayList<MoliBlueToothBean>();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        deviceListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });
        // Opened with a device already bound, so it is listed straight from the manager without
        // scanning.
        if (connectState == 1) {
            loadBoundDevice();
            firstEnter = false;
        } else {
            firstEnter = true;
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        titleText.setText("搜索设备");
        // Checked on every start; widgetClick checks again and starts or stops a scan only when
        // the call returns true.
        CalroviaDeviceManager.peekInstance().ensureBluetoothEnabled(aty);
    }

    @Override
    protected void onBack() {
        super.onBack();
        finishWithResult();
    }

    @Override
    protected void onMenuClick() {
        super.onMenuClick();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.btnScan:
                if (CalroviaDeviceManager.peekInstance().ensureBluetoothEnabled(aty)) {
                    toggleScan();
                }
                break;
        }
    }

    private void updateScanButton() {
        // Labels follow scanState: 0 scan, 1 stop, 2 rescan. Reaching 2 also closes the search
        // progress dialog.
        if (scanState == 0) {
            scanButton.setText(getResources().getText(R.string.scanble_scan));
        }
        if (scanState == 1) {
            scanButton.setText(getResources().getText(R.string.scanble_stopscan));
        }
        if (scanState == 2) {
            if (null != progressDialog) {
                progressDialog.dismiss();
                progressDialog.cancel();
            }
            scanButton.setText(getResources().getText(R.string.scanble_redscan));
        }
    }

    /**
     * States 0 and 2 clear the list and start a new scan, moving to state 1. State 1 stops the
     * search, moves to state 2 and relabels the button.
     */
    private void toggleScan() {
        switch (scanState) {
            case 0:
            case 2:
                // Results of an earlier scan are dropped and the adapter is notified, so the list
                // shows no stale rows.
                if (null != deviceList && deviceList.size() > 0) {
                    deviceList.clear();
                }
                if (null != deviceAdapter) {
                    deviceAdapter.notifyDataSetChanged();
                }
                scanState = 1;
                startScan();
                break;
            case 1:
                // Stopping goes straight to state 2, so the next tap starts a fresh scan.
                scanState = 2;
                //停止搜索
                CalroviaDeviceManager.peekInstance().stopOmronSearch();
                break;
        }
        updateScanButton();
    }

    private void startScan() {
        // Pressing back while this dialog shows calls addOmronObserver(null). Returning false
        // leaves the key to the dialog's own handling.
        progressDialog = MoliUtils.showProgressDialogWithKeyListener(this, "蓝牙搜索连接中...", new DialogInterface.OnKeyListener() {
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (!isFinishing()) {
                        if (null != progressDialog && progressDialog.isShowing()) {
                            //停止搜索
                            CalroviaDeviceManager.peekInstance().addOmronObserver(null);
                        }
                    }
                }
                return false;
            }
        });
        // 注册监听，开始与血压计设备连接
        CalroviaDeviceManager.peekInstance().addOmronDataListener(this);
    }

    /**
     * Linear search on address that returns false for an empty list; it keeps loadBoundDevice from
     * adding the same device twice.
     */
    private boolean containsAddress(String address) {
        boolean result = false;
        int size = deviceList.size();
        for (int i = 0; i < size; i++) {
            if (deviceList.get(i).getAddress().equals(address)) {
                result = true;
                break;
            }
        }
        return result;
    }

    private void loadBoundDevice() {
        // The manager's device name serves as the address and its model name as the label.
        String address = CalroviaDeviceManager.peekInstance().getOmronDeviceName();
        String name = CalroviaDeviceManager.peekInstance().getOmronModelName();

        if (null == deviceList) {
            deviceList = new ArrayList<MoliBlueToothBean>();
        }
        if (!containsAddress(address)) {
            MoliBlueToothBean bean = new MoliBlueToothBean();
            bean.setAddress(address);
            bean.setName(name);
            bean.setIsbind(true);
            deviceList.add(bean);
        }

        // Swaps the no-data placeholder for the list once the list holds an entry.
        if (deviceList.size() > 0) {
            noDataLayout.setVisibility(View.GONE);
            deviceListView.setVisibility(View.VISIBLE);
        }


        // An existing adapter only needs the matching entry marked bound and a redraw. Otherwise
        // an adapter is created over deviceList, and its connect clicks open showConnectDialog.
        if (null != deviceAdapter) {
            for (MoliBlueToothBean bean : deviceList) {
                if (bean.getAddress().equals(address)) {
                    bean.setIsbind(true);
                    break;
                }
            }
            deviceAdapter.notifyDataSetChanged();
        } else {
            deviceAdapter = new BlueDeviceAdapter(deviceListView, deviceList);
            deviceAdapter.setOnConnectListener(new BlueDeviceAdapter.ConnectListener() {
                @Override
                public void onConnectClick(MoliBlueToothBean dataBean, String connectStatus) {
                    showConnectDialog(dataBean, connectStatus);
                }
            });
            deviceListView.setAdapter(deviceAdapter);
        }
    }

    @Override
    public void onBondError(int i, String s) {
        // State 2 makes the button read rescan and closes the progress dialog through
        // updateScanButton.
        scanState = 2;
        updateScanButton();
        if (aty != null) {
            ViewInject.toast(aty, "与蓝牙设备连接失败！");
        }
    }

    @Override
    public void onBondStarted(Object o) {
        loadBoundDevice();
        scanState = 2;
        connectState = 1;
        updateScanButton();
        if (aty != null) {
            ViewInject.toast(aty, "与蓝牙设备连接成功！");
        }
        finishWithResult();
    }

    @Override
    public void onBondSucceeded(Object o) {
        // Handled as a disconnect: the entry with the same address loses its bound flag and
        // connectState returns to 0. Nothing changes before the adapter exists.
        MoliBlueToothBean dataBean = (MoliBlueToothBean) o;
        if (null != dataBean) {
            if (null != deviceAdapter) {
                for (MoliBlueToothBean bean : deviceList) {
                    if (bean.getAddress().equals(dataBean.getAddress())) {
                        bean.setIsbind(false);
                        connectState = 0;
                        break;
                    }
                }
                deviceAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onBondFailed(Object o) {
        // Handled as a failed disconnect; a null argument shows nothing.
        if (null != o) {
            ViewInject.toast(aty, "与蓝牙设备断开连接失败！");
        }
    }

    /**
     * The second argument is the adapter's status text, shown as the message. Yes disconnects a
     * bound device; for an unbound one it shows a progress dialog and registers this activity for
     * bond callbacks.
     */
    private void showConnectDialog(final MoliBlueToothBean bean, final String address) {
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
        builder.setTitle("提示")
                .setMessage(address)
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MoliOmronScanBle.this.dialog.dismiss();
                        if (bean.isbind()) {
                            CalroviaDeviceManager.peekInstance().disconnectDevice(bean);
                        } else {
                            progressDialog = MoliUtils.showProgressDialogWithMessage(aty, "与蓝牙设备连接中...");
                            //注册监听，开始与血压计设备连接
                            CalroviaDeviceManager.peekInstance().addOmronDataListener(MoliOmronScanBle.this);
                        }
                    }
                })
                .setNegativeButton("否", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MoliOmronScanBle.this.dialog.dismiss();
                    }
                });
        // Kept in the dialog field because both button listeners dismiss it through that field. It
        // is assigned before show, so a tap always finds it set.
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back leaves through finishWithResult just as onBack does, so the main screen gets the
        // current state; false is returned for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishWithResult();
        }
        return false;
    }

    /**
     * Only the first entry is reported. Example: list [D] with connectState 1 gives D's name,
     * address and id with result 1. An empty list gives empty strings, id -1 and the current
     * connectState.
     */
    private void finishWithResult() {
        final String name;
        final String address;
        final int id;
        final MoliOmronDataBean moliOmronDataBean;
        if (null != deviceList && deviceList.size() > 0) {
            MoliBlueToothBean bean = deviceList.get(0);
            name = bean.getName();
            address = bean.getAddress();
            id = bean.getId();
        } else {
            name = "";
            address = "";
            id = -1;
        }
        moliOmronDataBean = new MoliOmronDataBean();
        moliOmronDataBean.setResult(connectState);
        moliOmronDataBean.setFirstenter(firstEnter);
        moliOmronDataBean.setBluename(name);
        moliOmronDataBean.setBlueaddress(address);
        moliOmronDataBean.setDeve_id(id);

        //保存omron数据到单例
        CalroviaDeviceManager.peekInstance().setOmronDataBean(moliOmronDataBean);


        // The bean is already stored when MoliHealthMain starts; this screen then closes.
        startActivity(new Intent(aty, MoliHealthMain.class));
        finish();
    }

}
