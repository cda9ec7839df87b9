/*
 * Lets the user search for and bond with a blood pressure monitor through the shared omronManager
 * held by XueYaDynamicFragment, and lists the bonded device. The scan button and a confirmed
 * reconnect both go through startConnect, which opens a progress dialog and starts bonding with
 * this activity as the BondListener. The bond callbacks then update the device list, the scanState
 * that drives the button label, and connectState. Tapping a listed device opens a confirmation
 * dialog whose positive button starts bonding again. Leaving by the back key or openMenu sends
 * connectState, firstEnter and the first listed device's name and address back to the caller.
 */
package net.tortavia.app;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.molihealth.R;
import com.zc.molihealth.omron.HEM7011T.BondListener;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.fragment.XueYaDynamicFragment;
import net.tortavia.app.ui.BaseActivity;
import net.tortavia.app.ui.bean.BleDevice;
import net.tortavia.app.ui.util.ActivityUtil;
import net.tortavia.custom.dialog.PromptDialog;
import net.velsaro.app.util.ToastUtils;

/**
 * 搜索血压计
 */
public class ScanBleActivity extends BaseActivity implements BondListener{

    // 扫描蓝牙按钮
	private Button scanButton;
	// 按钮的状态，0 --- 未搜索， 1 --- 正在搜索， 2 --- 可重新搜索
	private int scanState = 0;
	
	// 上下文
	private Context context;
	// 应用程序对象
	private AppContext appContext;
	
	// 返回按钮
	private ImageView backButton;
	// 蓝牙设备列表
	private ListView deviceListView;	
	// 没有蓝牙设备显示
	private RelativeLayout noDataLayout;		
	// 蓝牙设备列表数据集
	private List<BleDevice> deviceList; 
	// 连接过程进度对话框
	ProgressDialog progressDialog;
	// 确定消息的对话框
	PromptDialog alertDialog = null; 
	// 蓝牙设备列表适配器
	private DeviceListAdapter deviceAdapter;   
	
	// 传过来的redname参数
	private String redName = "";
	// 传过来的（设备绑定到户）连接状态
	private int connectState = 0;
	// 是否以未连接状态首次进入
	private boolean firstEnter = true;

	/**
	 * initData must run before initViews, because initViews reads connectState and
	 * refreshDeviceList uses the context and deviceList set there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scanble);
		// 初始化数据
		initData();
		// 初始化控件
		initViews();
	}
	
	/**
	 * connectState defaults to 0 when the caller passes no extra, and redName becomes null when
	 * the redname extra is missing.
	 */
	private void initData(){
		Intent intent = getIntent();
		redName = intent.getStringExtra("redname");
		connectState = intent.getIntExtra("connectState", 0);
		context = this;
		appContext = (AppContext) getApplication();
		deviceList = new ArrayList<BleDevice>();
	}
	
	/**
	 * Sets up the header, scan button and list; when the caller reports connectState 1, the bonded
	 * device is listed right away and firstEnter is cleared.
	 */
	private void initViews(){
		ScanButtonClickListener buttonClickListener = new ScanButtonClickListener();
		backButton = (ImageView) findViewById(R.id.ivLeftMenu);
		backButton.setImageResource(R.drawable.family_back);
		ImageView ivHeadPic = (ImageView)findViewById(R.id.iv_headpic);
		ivHeadPic.setVisibility(View.INVISIBLE);
		TextView tvHeadText = (TextView)findViewById(R.id.tv_head_name);
		tvHeadText.setTextColor(getResources().getColor(R.color.white));
		tvHeadText.setText("搜索设备");
		
		scanButton = (Button) findViewById(R.id.btnScan);
		scanButton.setOnClickListener(buttonClickListener);
		
		// 设置监听显示不同的界面
		noDataLayout = (RelativeLayout) findViewById(R.id.rl_nodata);

		
		deviceListView = (ListView) findViewById(R.id.lv_shebeilist);
		deviceListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {
				// deviceAdapter is only assigned in refreshDeviceList, so taps are ignored until a
				// device has been listed; the bounds check skips positions outside deviceList.
				if (deviceAdapter != null) {
					if (position < deviceList.size() && position >= 0) {
						final BleDevice device = deviceList
								.get(position);
						// A connected device gets the disconnect prompt from showConfirmDialog;
						// otherwise a reconnect prompt is built here with the device name put in
						// place of the {_varible_} placeholder.
						if (device.isConnected()) {
							String expression = getResources().getString(
									R.string.alert_disconnecttip_expression);
							expression = expression.replace("{_varible_}",
									device.getName());
							showConfirmDialog(device, expression);
						} else {
							PromptDialog.Builder builder = new PromptDialog.Builder(
									context);
							String expression = getResources()
									.getString(
											R.string.alert_reconnectpeerconfirm_expression);
							expression = expression.replace("{_varible_}",
									device.getName());
							builder.setMessage(expression);
							builder.setNegativeButton(
									getString(R.string.alert_reconnectpeer_nagive_btn_title),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int witch) {
											dialog.dismiss();
										}
									});
							builder.setPositiveButton(
									getString(R.string.alert_reconnectpeer_positive_btn_title),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int witch) {
											dialog.dismiss();
											// Confirming starts a fresh bonding attempt with its
											// progress dialog, the same path the scan button
											// takes.
											startConnect();
										}
									});
							builder.setTitle("提示");
							builder.create().show();
						}
					}
				}
			}
		});
		
		// 如果一进来就是绑定到户并且已连接的，列表上显示连接状态
		if (connectState == 1) {
			// 加载蓝牙设备状态
			refreshDeviceList();
			// firstEnter goes back to the caller in finishWithResult, telling it whether this
			// screen opened without an existing connection.
			firstEnter = false;
		} else {
			firstEnter = true;
		}
		
	}
	
	/**
	 * One handler for both buttons; it compares the clicked view with scanButton and backButton to
	 * choose the action.
	 */
	class ScanButtonClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			if (v == scanButton) {
				// When omronManager.isBluetoothOn() returns false, the system Bluetooth enable request is
				// shown instead of scanning, with request code 3 as in onStart.
				if (!XueYaDynamicFragment.omronManager.isBluetoothOn()) {
					Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(enableBtIntent, 3);
				} else {
					// 搜索蓝牙
					toggleScan();
				}
			} else if (v == backButton) {
				finish();
			}	
		}		
	}
	
	 /**
	  * Runs every time the activity becomes visible, so the enable-Bluetooth request comes back on
	  * each return while Bluetooth is still off.
	  */
	 @Override
	 public void onStart() {
	   super.onStart();
	   if (!XueYaDynamicFragment.omronManager.isBluetoothOn()) {
		   Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);	    
		   startActivityForResult(enableIntent, 3);
	   }
	 }
	 
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 更新搜索蓝牙按钮的状态
	 */
	private void updateScanButton(){
		if (scanState == 0) {
			scanButton.setText(getResources().getText(R.string.scanble_scan));
		} 
		if (scanState == 1) {
			scanButton.setText(getResources().getText(R.string.scanble_stopscan));
		}
		// State 2 is reached from onBondError, onBondStarted and a stop press in toggleScan, so
		// this is where the progress dialog opened by startConnect is closed.
		if (scanState == 2) {
			if (progressDialog != null) {
				progressDialog.dismiss();
				progressDialog.cancel();
			}
			scanButton.setText(getResources().getText(R.string.scanble_redscan));
		}
	}
	
	/**
	 * 触发状态发生变化
	 */
	private void toggleScan(){
		// From state 0 or 2, old results are cleared and the empty list redrawn before bonding;
		// e.g. state 2 with one listed device becomes state 1 with an empty list and a progress
		// dialog. From state 1, a press only moves to state 2.
		if (scanState == 0 || scanState == 2) {
			if (deviceList != null && deviceList.size() > 0) {
				deviceList.clear();
			}
			if (deviceAdapter != null) {
				deviceAdapter.notifyDataSetChanged();
			}
			// 设置为正在搜索
			scanState = 1;
			startConnect();
		} else if (scanState == 1) {
			// 停止搜索
			scanState = 2;
		}
		// Runs after either branch so the label matches the new state.
		updateScanButton();
	}
	/**
	 * The dialog is kept in progressDialog so updateScanButton can close it once scanState reaches
	 * 2.
	 */
	private void startConnect(){
		progressDialog = ActivityUtil.showProgressDialog(this, "蓝牙搜索连接中...");
		// The outcome comes back to this activity through onBondError on failure and onBondStarted
		// on success.
		XueYaDynamicFragment.omronManager.startBonding(this);
	}
	
	/**
	 * 检查设备列表是否包含当前地址的设备
	 * @param address 蓝牙设备唯一码
	 * @return 是否已包含
	 */
	private boolean containsDevice(String address) {
		// Linear search comparing addresses with equals; a null argument never matches.
		int count = deviceList.size();
		for (int i = 0; i < count; i++) {
			if (deviceList.get(i).getAddress().equals(address)) {
				return true;
			}
		}
		return false;
	}
	
	private void refreshDeviceList(){
		// 蓝牙地址
		String bluestate = XueYaDynamicFragment.omronManager.getBondedAddress("HEM-7081-IT");
		if (deviceList == null) {
			deviceList = new ArrayList<BleDevice>();
		}
		// Adds the bonded device at most once, marked connected; a later call with the same
		// address finds it and only re-marks it, so repeated bonds do not duplicate rows.
		if (!containsDevice(bluestate)) {
			BleDevice device = new BleDevice();
			device.setAddress(bluestate);
			device.setName("HEM-7081-IT");
			device.setConnected(true);
			deviceList.add(device);
		}
		// Once a device is listed, the empty-state layout is hidden and the list shown.
		if (deviceList.size() > 0) {
			noDataLayout.setVisibility(View.GONE);
			deviceListView.setVisibility(View.VISIBLE);
		}

		// The adapter is created on the first refresh and holds deviceList itself, so later
		// changes only need notifyDataSetChanged.
		if (deviceAdapter != null) {
			for (BleDevice dev : deviceList) {
					if (dev.getAddress().equals(bluestate)) {
						dev.setConnected(true);
					break;
				}
			}		
		} else {
			deviceAdapter = new DeviceListAdapter(context, deviceList,
					R.layout.listview_shebei_item);
			deviceListView.setAdapter(deviceAdapter);
		}
		deviceAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Holds a row's child views in the row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {	
		public TextView nameView;

		public TextView stateView;

		public ImageView icon;
	}
	/**
	 * Shows each BleDevice as an icon, its name and a connected or not-connected label, reading
	 * the list passed in, which is the activity's deviceList.
	 */
	public class DeviceListAdapter extends BaseAdapter {
		private Context context;

		private List<BleDevice> devices;

		private LayoutInflater inflater;

		private int layoutResId;

		public DeviceListAdapter(Context context, List<BleDevice> devices,
				int layoutResId) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.layoutResId = layoutResId;
			this.devices = devices;
		}

		public int getCount() {
			return devices.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Reuses convertView with the holder from its tag when one is given; otherwise it inflates
		 * the row layout and stores a new holder on it.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(layoutResId, null);
				holder = new ViewHolder();
				holder.icon = (ImageView) convertView.findViewById(R.id.iv_blue_icon);
				holder.nameView = (TextView) convertView
						.findViewById(R.id.blue_name);
				holder.stateView = (TextView) convertView
						.findViewById(R.id.blue_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final BleDevice thsDevice = devices.get(position);
			if (thsDevice != null) {
				holder.icon.setBackgroundResource(R.drawable.blue_icon_pressure);
				holder.nameView.setText(thsDevice.getName());
				
				if (thsDevice.isConnected()) {
					holder.stateView.setText("已连接");
				} else {
					holder.stateView.setText("未连接");
				}
				// Each bind gives the state label its own click handler: a connected device opens
				// the disconnect prompt, any other device a reconnect prompt.
				holder.stateView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (thsDevice.isConnected()) {
							String expression = getResources()
									.getString(
											R.string.alert_disconnecttip_expression);
							expression = expression.replace("{_varible_}",
									thsDevice.getName());
							showConfirmDialog(thsDevice, expression); // 是否需要断开连接
						} else {
							PromptDialog.Builder builder = new PromptDialog.Builder(
									context);
							String expression = getResources()
									.getString(R.string.alert_reconnectpeerconfirm_expression);
							expression = expression.replace("{_varible_}",
									thsDevice.getName());
							builder.setMessage(expression);
							builder.setNegativeButton(
									getString(R.string.alert_reconnectpeer_nagive_btn_title),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int witch) {
											dialog.dismiss();
										}
									});
							builder.setPositiveButton(
									getString(R.string.alert_reconnectpeer_positive_btn_title),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int witch) {
											dialog.dismiss();
										}
									});
							builder.setTitle("提示");
							builder.create().show();
						}
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * A failed bond moves to the rescan state, which also closes the progress dialog, and leaves
	 * the list as it was.
	 */
	@Override
	public void onBondError(int errorCode, String errorMessage) {
		Log.v("ScanBleActivity", "蓝牙连接失败errorCode = " + errorCode);
		// 设置为可以搜索
		scanState = 2;
		updateScanButton();
		ToastUtils.showToast(this, "与蓝牙设备连接失败！");
	}

	/**
	 * On a successful bond the device is added or re-marked connected before scanState goes to 2,
	 * and connectState 1 is what finishWithResult reports.
	 */
	@Override
	public void onBondStarted(Object result) {
		Log.v("ScanBleActivity", "蓝牙连接成功");
		// 连接成功之后，将连接列表中的设备信息置为已连接
		refreshDeviceList();
		scanState = 2;
		connectState = 1;
		updateScanButton();
		ToastUtils.showToast(this, "与蓝牙设备连接成功！");
	}

	/**
	 * The result is cast to BleDevice and matched by address; the match is marked not connected
	 * and connectState returns to 0. Before any adapter exists, only the toast appears.
	 */
	@Override
	public void onBondSucceeded(Object result) {
		if (result != null) {
			BleDevice extDevice = (BleDevice) result;
			if (deviceAdapter != null) {
				for (BleDevice device : deviceList) {
					if (device.getAddress().equals(extDevice.getAddress())) {
						device.setConnected(false);
						connectState = 0;
						break;
					}
				}
				deviceAdapter.notifyDataSetChanged();
			}
			ToastUtils.showToast(this, "与蓝牙设备断开连接成功！");
		}
	}

	/**
	 * Only shows a toast; the list and connectState stay as they are.
	 */
	@Override
	public void onBondFailed(Object result) {
		if (result != null) {
			ToastUtils.showToast(this, "与蓝牙设备断开连接失败！");
		}
	}
	
	/**
	 * 确认是否要断开连接
	 * 
	 * @param peer 设备
	 * @param msg 提示内容
	 */
	private void showConfirmDialog(final BleDevice peer,
			String msg) {
		// Confirming calls startBonding directly, without the progress dialog or scanState change
		// that startConnect and toggleScan make, so the outcome shows only through the bond
		// callbacks.
		PromptDialog.Builder builder = new PromptDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg)
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
						XueYaDynamicFragment.omronManager.startBonding(ScanBleActivity.this);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});
		alertDialog = builder.create();
		// Touching outside does not close the dialog, so the user has to answer yes or no.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}

	/**
	 * 响应返回按键
	 * 
	 * @param v
	 */
	public void openMenu(View v) {
		// Leaves with the same result as the back key.
		finishWithResult();
	}
	
	/**
	 * The back key is caught so the caller always gets the result extras; other keys are not
	 * handled here.
	 */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event)
	{
		// 拦截返回键，带结果关闭页面
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finishWithResult();
		}
		return false;
	}
	
	private void finishWithResult() {
		String name = "";
		String address = "";
		// Only the first listed device is reported; with an empty list, name and address go back
		// as empty strings.
		if (deviceList != null && deviceList.size() > 0) {
			BleDevice device = this.deviceList.get(0);
			name = device.getName();
			address = device.getAddress();
		}
		Intent intent = new Intent();
		intent.putExtra("result", this.connectState);
		intent.putExtra("firstenter", this.firstEnter);
		intent.putExtra("bluename", name);
		intent.putExtra("blueaddress", address);
		// The result code is RESULT_CANCELED even after a successful bond, so the caller reads
		// connectState from the result extra.
		this.setResult(Activity.RESULT_CANCELED, intent);
		finish();
	}

	
}
