/*
 * Scans for Bluetooth health devices of one requested type and lists them for the user, who taps
 * one to pair it. The activity registers itself with the shared CalroviaDeviceManager as the scan
 * listener and gets results through onDeviceFound, onScanComplete and onDeviceListFound. The
 * manager's search starts only through clearDeviceList, either right away when coarse location is
 * already granted or from the permission result callback. When the device reports a user list, two
 * chained dialogs collect a user number and a name and bind them to the selected device's MAC
 * address.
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
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrovia.ble.bean.DeviceUserInfo;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ManagerStatus;
import com.malinskiy.superrecyclerview.SuperRecyclerView;
import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.CalroviaDeviceManager;
import com.zc.molihealth.ui.adapter.ScanDeviceAdapter;
import com.zc.molihealth.ui.callback.BleScanListener;
import com.zc.molihealth.ui.circle.listener.ItemClickCallback;
import com.zc.molihealth.ui.customview.GridSpaceItemDecoration;
import com.zc.molihealth.utils.LoadingAnimator;

import java.util.List;

public class MoliSearchBlutooth extends TitleBarActivity implements
		BleScanListener, ItemClickCallback{
	@BindView(id = R.id.recyclerView)
	private SuperRecyclerView recyclerView;

	private ScanDeviceAdapter adapter;

	private LoadingAnimator progressAnimator;

	private LinearLayoutManager layoutManager;

	/**
	 * Set in onItemClick; the user-name dialog reads its MAC address, so it has to be set before
	 * that dialog binds.
	 */
	private LsDeviceInfo selectedDevice;
	
	private static final int REQUEST_LOCATION_PERMISSION = 12;

	private AlertDialog dialog;
	
	private List<DeviceUserInfo> userList;
	
	private TextView emptyText ;
	
	private ImageView emptyImage  ;
	
	private int deviceType;
	/**
	 * Read only for pedometer searches; 10, 11 and 13 choose which name lists removeBoundDevice
	 * filters out.
	 */
	private int sbFlag=0;
	@Override
	public void setRootView() {
		setContentView(R.layout.aty_circle_personal);
	}

	@Override
	protected void onStart() {
		super.onStart();
		titleText.setText("搜索设备");
		titleText.setVisibility(View.VISIBLE);
		menuImage.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}

	@Override
	public void initData() {
		super.initData();
		// Registers this activity to receive the manager's scan callbacks.
		CalroviaDeviceManager.peekInstance().setScanView(this);
		CalroviaDeviceManager.peekInstance().getSearchDeviceTypes();
		// The extra is compared with DeviceType ordinals. A matching value narrows the manager's
		// search list to that one type; any other value leaves the list unchanged.
		deviceType =getIntent().getIntExtra("device_type", 0);
		if(deviceType == DeviceType.PEDOMETER.ordinal()){
			CalroviaDeviceManager.peekInstance().getDeviceTypes().clear();
			CalroviaDeviceManager.peekInstance().getDeviceTypes().add(DeviceType.PEDOMETER);
			sbFlag =getIntent().getIntExtra("sb_flg", 0);
		}else if(deviceType == DeviceType.SPHYGMOMANOMETER.ordinal()){
			CalroviaDeviceManager.peekInstance().getDeviceTypes().clear();
			CalroviaDeviceManager.peekInstance().getDeviceTypes().add(DeviceType.SPHYGMOMANOMETER);
		}else if(deviceType == DeviceType.WEIGHT_SCALE.ordinal()){
			CalroviaDeviceManager.peekInstance().getDeviceTypes().clear();
			CalroviaDeviceManager.peekInstance().getDeviceTypes().add(DeviceType.WEIGHT_SCALE);
		}

	}

	@Override
	public void initWidget() {
		super.initWidget();

		ImageView pbView = (ImageView) recyclerView.getProgressView()
				.findViewById(R.id.pb_progress);

		progressAnimator = new LoadingAnimator(pbView.getContext(),
				R.drawable.progress_vehicle_animation, pbView);

		layoutManager = new LinearLayoutManager(aty);
		recyclerView.setLayoutManager(layoutManager);
		GridSpaceItemDecoration decor = new GridSpaceItemDecoration(aty,
				layoutManager.getOrientation(), 2.0F,
				getResources().getColor(R.color.line_long_one));
		recyclerView.addItemDecoration(decor);
		// Makes the "load more" progress view span the full width.
		recyclerView.getMoreProgressView().getLayoutParams().width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
		startSearch();
		emptyText = (TextView)recyclerView.getEmptyView()
				.findViewById(R.id.tv_info)  ;
		emptyText .setText("没有搜索到可连接的蓝牙设备！");
		emptyImage = (ImageView) recyclerView.getEmptyView()
				.findViewById(R.id.iv_empty) ;
		// Tapping the empty-state image restarts the scan: it clears results, shows the progress
		// view and runs startSearch again.
		emptyImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				clearDeviceList();
				recyclerView.getProgressView().setVisibility(View.VISIBLE);
				startSearch();
			}
		});

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopSearch();
		// The manager's search is stopped only while the manager reports DEVICE_SEARCH. Data
		// receiving is then turned back on for the manager's current device, if it has one.
		if (ManagerStatus.DEVICE_SEARCH.ordinal() == CalroviaDeviceManager
				.peekInstance().getManagerStatus()) {
			CalroviaDeviceManager.peekInstance().stopSearch();
			LsDeviceInfo ei = CalroviaDeviceManager.peekInstance()
					.getDeviceInfo();
			if (ei != null) {
				CalroviaDeviceManager.peekInstance().setDataReceiving(ei, true);
			}
		}
	}

	/**
	 * Shows the loading animation and then asks for location permission. The scan itself starts
	 * later, in clearDeviceList.
	 */
	private void startSearch() {
		recyclerView.getEmptyView().setVisibility(View.INVISIBLE);
		if (progressAnimator != null && !progressAnimator.isRunning()) {
			progressAnimator.start(new Runnable() {

				@Override
				public void run() {

				}
			}, null);
		}
		 requestLocationPermission();
	}
	

	private void stopSearch() {
		if (progressAnimator != null && progressAnimator.isRunning()) {
			progressAnimator.setRunning(false);
		}

	}

	/**
	 * Starts the manager's search, and empties the listed devices only if that start succeeded and
	 * an adapter exists.
	 */
	private void clearDeviceList() {
		boolean isSucess =CalroviaDeviceManager.peekInstance().startSearch(aty) ;
		if (isSucess&&adapter != null) {
			adapter.getDevices().clear();
		}
	}

	@Override
	public void onItemClick(View view, int position) {
		// Ignores taps when the list is null or empty.
		List<LsDeviceInfo> data = adapter.getDevices();
		if (data != null && data.size() > 0) {
			selectedDevice = data.get(position);
			if(CalroviaDeviceManager.peekInstance().pairDevice(selectedDevice)){
				ViewInject.toast("设备绑定成功");
				startActivity(new Intent(aty,MoliHealthMain.class));
				finish();
			}else {
				ViewInject.toast("设备绑定失败");
			}
		}
	}

	@Override
	public void onStatusChanged(int status) {

	}

	@Override
	public boolean onItemLongClick(int position) {
		return false;
	}

	@Override
	public void onDeviceFound(LsDeviceInfo lsInfo) {
		// The first result stops the loading animation.
		stopSearch();
		Log.e("search", "lsbleSearchSuccess--: ");
		recyclerView.getRecyclerView().setVisibility(View.VISIBLE);
		// The adapter is created on the first result. Each found device is added and then may be
		// removed again by removeBoundDevice.
		if (adapter == null) {
			adapter = new ScanDeviceAdapter(aty, null);
			adapter.setItemClickListener(this);
			adapter.getDevices().add(lsInfo);
			removeBoundDevice(lsInfo);
			recyclerView.setAdapter(adapter);
		} else {
			adapter.getDevices().add(lsInfo);
			removeBoundDevice(lsInfo);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 按sb_flg移除名称属于其他设备类型的搜索结果
	 */
	private void removeBoundDevice(LsDeviceInfo lsInfo){
		if(sbFlag == 10){
			if(CalroviaDeviceManager.peekInstance().containsIgnoreCase(CalroviaDeviceManager.peekInstance().getMamboWatchNames(),lsInfo.getDeviceName())
					||CalroviaDeviceManager.peekInstance().containsIgnoreCase(CalroviaDeviceManager.peekInstance().getScaleNames(),lsInfo.getDeviceName())){
				adapter.getDevices().remove(lsInfo);
			}
		}else if(sbFlag == 11){
			if(CalroviaDeviceManager.peekInstance().containsIgnoreCase(CalroviaDeviceManager.peekInstance().getMamboDeviceNames(),lsInfo.getDeviceName())
					||CalroviaDeviceManager.peekInstance().containsIgnoreCase(CalroviaDeviceManager.peekInstance().getScaleNames(),lsInfo.getDeviceName())){
				adapter.getDevices().remove(lsInfo);
			}
		}else if(sbFlag == 13){
			if(CalroviaDeviceManager.peekInstance().containsIgnoreCase(CalroviaDeviceManager.peekInstance().getMamboDeviceNames(),lsInfo.getDeviceName())
					||CalroviaDeviceManager.peekInstance().containsIgnoreCase(CalroviaDeviceManager.peekInstance().getMamboWatchNames(),lsInfo.getDeviceName())){
				adapter.getDevices().remove(lsInfo);
			}
		}
	}

	@Override
	public void onScanComplete() {

		// Ending the scan switches to the empty view with the no-network image.
		if (recyclerView.getEmptyView() != null) {
			Log.e("search", "lsbleSearchFail: ");
			stopSearch();
			recyclerView.getRecyclerView().setVisibility(View.INVISIBLE);
			emptyImage .setImageResource(R.mipmap.pic_nonetwork);
			recyclerView.getEmptyView().setVisibility(View.VISIBLE);
		}
		// If the progress view is still shown, the results are replaced with a new empty adapter.
		if( recyclerView.getProgressView().isShown()){
		   adapter=new ScanDeviceAdapter(aty,null);
		   adapter.setItemClickListener(this);
		   recyclerView.setAdapter(adapter);
		}
	}

	@Override
	public void onDeviceListFound(List deviceList) {
		// Kept so that Cancel in the name dialog can reopen the selection dialog with the same
		// list.
		userList = deviceList;
		showUserSelectDialog(userList);
		
	}

	private void requestLocationPermission() {
		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Both branches send the same request; the rationale check does not change what is
			// asked.
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					Manifest.permission.ACCESS_COARSE_LOCATION)) {
				ActivityCompat
						.requestPermissions(
								aty,
								new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
								REQUEST_LOCATION_PERMISSION);
			} else {
				ActivityCompat
						.requestPermissions(                                      
								aty,
								new String[] { Manifest.permission.ACCESS_COARSE_LOCATION },
								REQUEST_LOCATION_PERMISSION);
			}
		} else {

			clearDeviceList();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		switch (requestCode) {
		// The scan starts on this result without checking grantResults.
		case REQUEST_LOCATION_PERMISSION: {
			clearDeviceList();
		}
			break;

		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
			break;
		}

	}

	private void showUserSelectDialog(List<DeviceUserInfo> userInfoList) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(aty,
				android.R.style.Theme_Holo_Light);
		// With a null or empty list, the dialog gets two null entries.
		String item[] = new String[2];
		if (userInfoList != null && userInfoList.size() > 0) {
			item = new String[userInfoList.size()];
			for (DeviceUserInfo info : userInfoList) {
				if (info != null) {
					info.getDeviceId();
					// Each row is placed at the index of its entry, with text shaped as "number
					// name" and "unknow" standing in for an empty name.
					int position = userInfoList.indexOf(info);
					if(info.getUserName().isEmpty()){
						item[position] = info.getUserNumber()+"   " + "unknow";
					}else{
						item[position] = info.getUserNumber()+"   " + info.getUserName();
					}
				}
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle("Select User Number");

		builder.setSingleChoiceItems(item, -1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MoliSearchBlutooth.this.dialog.dismiss();
						// which is zero-based, so tapping the third row passes user number 3.
						showUserNameDialog(which + 1);

					}
				});
		dialog = builder.create();
		dialog.show();
	}

	private void showUserNameDialog(final int userNumber) {
		ContextThemeWrapper ctw = new ContextThemeWrapper(aty,
				android.R.style.Theme_Holo_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(ctw);
		builder.setTitle("Enter your user name(Less than 16 characters)");

		// Set up the input
		final EditText input = new EditText(ctw);
		// The text is masked as it is typed.
		input.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		builder.setView(input);

		// Set up the buttons
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String text = input.getText().toString();
				// The name is accepted only below 16 characters, so at most 15; for example, a
				// 16-character name is refused.
				if (text == null||text.length()>=16) {
					dialog.cancel();
					ViewInject.toast("Error,entering invalid...");
				} else {
					CalroviaDeviceManager.peekInstance().bindDeviceUser(
							selectedDevice.getMacAddress(), userNumber,
							input.getText().toString());
				}
			}
		});
		builder.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						// Cancel goes back to the user selection dialog.
						showUserSelectDialog(userList);
					}
				});

		builder.create();
		builder.show();
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Ends the analytics page record that onResume starts, under the same page name.
		MobclickAgent.onPageEnd("搜索设备");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("搜索设备");
		MobclickAgent.onResume(this);
	}

}
