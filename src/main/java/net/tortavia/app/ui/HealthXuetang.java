/*
 * Shows the latest blood-glucose reading of the family member chosen in IndexActivity and drives a
 * Bluetooth LE meter that reports new readings. Readings load on a new thread through fetchBgData
 * and return to the main thread as messages to handler, which fills the chart and texts. For the
 * meter, the activity scans for a device whose name contains deviceKey, saves its name and address
 * in the BLE_Device preferences and connects through GlucoseBleManager. Frames then arrive as
 * broadcasts, and parseFrame turns them into status messages for bleHandler. connectState (0 none,
 * 1 connecting, 2 connected) and bleState drive the status text and keep scans from overlapping.
 */
package net.tortavia.app.ui;

import android.bluetooth.BluetoothDevice;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import org.json.JSONArray;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.HashMap;
import java.util.Map;

import net.tortavia.app.AppContext;
import net.tortavia.app.GlucoseBleManager;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.DrawChart;

import org.json.JSONObject;

public class HealthXuetang extends Activity implements View.OnClickListener {
	private TextView timeText;
	TextView statusText;
	private TextView connectText;
	private Button testButton;
	private ImageView postImage;
	private DrawChart chart;
	TextView deviceStatusText;
	int measuredValue = 0;// 血糖值

	/**
	 * Static, so the last loaded response outlives this activity and is shared by every instance.
	 */
	public static JSONObject lastData;
	private JSONObject bloodGlucoseData;
	AppContext appContext;

	String deviceKey = "BF4030";
	private String deviceAddress = "";// 蓝牙地址
	private String deviceName = "";// 蓝牙名称
	/**
	 * Indexed by the server's color field minus one, clamped to 0..3.
	 */
	private int[] progressColors = { R.color.base_light_30, R.color.base_yellow, R.color.gold, R.color.red };

	Handler bleHandler;
	long startTime;
	int connectState = 0;
	BluetoothAdapter bluetoothAdapter;
	GlucoseBleManager bleManager = null;
	boolean pending = false;
	/**
	 * Becomes 2 when toggleScan(false) stops a scan.
	 */
	int bleState = 0;// 0初始状态，扫描1
	final int requestCode = 101;
	SoundPool soundPool;
	int connectedSoundId;
	LinearLayout contentLayout;
	PullToRefreshScrollView refreshView;
	ScrollView scrollView;
	/**
	 * Gets what 100 from FetchDataThread; BleMessageHandler treats what 101 as a finished upload.
	 */
	public Handler handler = new BleMessageHandler(this);

	/**
	 * Also serves as the token for the scan-timeout posting, so toggleScan can cancel just that
	 * runnable.
	 */
	BluetoothAdapter.LeScanCallback scanCallback = new BleScanCallback(this);
	private final BroadcastReceiver bleReceiver = new BleReceiver(this);

	public void back(View v) {
		finish();

	}

	/**
	 * A pull-down calls loadData; BleMessageHandler stops the refresh indicator whenever any
	 * result message arrives.
	 */
	private void initRefreshView() {
		refreshView = (PullToRefreshScrollView) findViewById(R.id.my_famil_PullToRefreshScrollView);
		refreshView.setPullRefreshEnabled(true);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		scrollView = refreshView.getRefreshableView();
		contentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.my_family_xt_cout, null);
		scrollView.addView(contentLayout);

		refreshView.setOnRefreshListener(new RefreshListener(this));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_family_xt);

		appContext = (AppContext) getApplication();

		// initBle registers bleReceiver and creates bleManager and soundPool, all of which
		// onDestroy later releases.
		initBle();
		initRefreshView();

		Map<String, String> familyMember = IndexActivity.familyMember;
		String headPic = familyMember.get("key_headpic");
		String name = familyMember.get("key_name");
		if (name != null) {
			TextView myName = (TextView) findViewById(R.id.tvMyname);
			myName.setText(name);
		}
		if (headPic != null) {
			ImageView imgView = (ImageView) findViewById(R.id.iv_headpic);
			ImageLoader bitmapUtils = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.loading_image_def));
			bitmapUtils.display(headPic, imgView);
		}

		postImage = (ImageView) findViewById(R.id.moment_img_post);
		postImage.setOnClickListener(new PostClickListener(this));
		connectText = (TextView) findViewById(R.id.tvTestTime);
		deviceStatusText = (TextView) findViewById(R.id.family_tv_xt_devicestatus);
		testButton = (Button) findViewById(R.id.btnTest);
		testButton.setOnClickListener(new TestClickListener(this));

		timeText = (TextView) findViewById(R.id.family_tv_bp_time);
		timeText.requestFocus();
		statusText = (TextView) findViewById(R.id.family_tv_bp_status);
		chart = (DrawChart) findViewById(R.id.family_bp_drawchart);

		Resources resource = getResources();
		// 设置报表颜色
		chart.setBkgndArcColor(resource.getColor(R.color.light10));
		chart.setProgressColor(resource.getColor(R.color.transparent));

		if (bloodGlucoseData != null && (bloodGlucoseData.optInt("code", -1) == 0)) {
			// Color 1..4 selects progressColors[0..3]; a missing color defaults to 1, and e.g. 6
			// gives 5, which is clamped to 3.
			int colorIndex = bloodGlucoseData.optInt("color", 1) - 1;
			if (colorIndex < 0) {
				colorIndex = 0;
			}
			if (colorIndex > 3) {
				colorIndex = 3;
			}
			timeText.setText(bloodGlucoseData.optString("time"));
			statusText.setText(bloodGlucoseData.optString("status", "正常"));
			// 设置报表颜色状态
			chart.setProgressColor(resource.getColor(progressColors[colorIndex]));
			chart.setPos(359);
			/* 添加动画效果 */
			chart.animateProgress(800);

		}

		// Loading starts last, after every view that showData writes to has been found.
		loadData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bleReceiver);
		bleManager.disconnect();
		soundPool.release();
	}

	private void initBle() {
		// Up to 10 streams at once; the connected sound is played from BleReceiver.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		connectedSoundId = soundPool.load(this, R.raw.connected, 0);

		SharedPreferences sharedPreferences = getSharedPreferences("BLE_Device", Context.MODE_PRIVATE);
		// Empty strings when no device was saved, which makes a test click scan instead of
		// connect.
		deviceName = sharedPreferences.getString(deviceKey + "_history_BthName", "");
		deviceAddress = sharedPreferences.getString(deviceKey + "_history_BthAddress", "");
		IntentFilter filter = new IntentFilter();
		// WRITEOK has no branch of its own in BleReceiver and only refreshes the connection text.
		filter.addAction("BLEXT_ACTION_RECVDATA");
		filter.addAction("BLEXT_ACTION_WRITEOK");
		filter.addAction("BLEXT_ACTION_CONNECTED");
		filter.addAction("BLEXT_ACTION_DISCONNECTED");
		filter.addAction("BLEXT_ACTION_CONNECTTIMEOUT");
		registerReceiver(bleReceiver, filter);
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();
		bleHandler = new BleHandler(this);

		bleManager = new GlucoseBleManager(this);
	}

	private void showData(JSONObject data) {
		if (data != null) {
			timeText.setText(data.optString("bg_measure_time"));
			statusText.setText(data.optString("status", "正常"));
			// A missing value shows as "--" before the unit.
			deviceStatusText.setText(data.optString("bloodglucose", "--") + "mmol/L");
			// 设置报表颜色状态 (载入的数据才有, 打开时还没有)
			int colorIndex = Math.max(0, Math.min(3, data.optInt("color", 1) - 1));
			chart.setProgressColor(getResources().getColor(progressColors[colorIndex]));
			chart.setPos(359);
			/* 添加动画效果 */
			chart.animateProgress(800);
		}
	}

	/**
	 * Starting cancels any earlier timeout, then posts ScanTimeoutTask to stop the scan 10000 ms
	 * later unless a matching device stops it first. bleState is set to 1 before startLeScan so
	 * BleScanCallback does not ignore the first results.
	 */
	private void toggleScan(boolean enable) {
		if (enable) {
			bleHandler.removeCallbacksAndMessages(scanCallback);
			bleHandler.postAtTime(new ScanTimeoutTask(this), scanCallback, SystemClock.uptimeMillis() + 10000);
			bleState = 1;
			bluetoothAdapter.startLeScan(scanCallback);
		} else {
			bleHandler.removeCallbacksAndMessages(scanCallback);
			bluetoothAdapter.stopLeScan(scanCallback);
			bleState = 2;
			updateConnectText();
		}
	}

	/**
	 * connectState values other than 0, 1 and 2 leave the text unchanged.
	 */
	final void updateConnectText() {
		if (connectState == 0) {
			connectText.setText("未连接设备");
		} else // 连接中
		if (connectState == 1) {
			connectText.setText("正在连接设备");
		} else // 已连接
		if (connectState == 2) {
			connectText.setText("已连接设备");
		}
	}

	/*
	 * 解析血糖仪上报的数据帧：以 0x67 0x6c 开头，第 2~4 字节为状态码
	 */
	final boolean parseFrame(byte[] buffer, int readlen) {
		ToastUtils.log("<<<<<transform()");
		boolean result = false;
		// State stays 2 for a recognized frame whose branch sets no state; 0 marks an unknown code
		// and suppresses the message.
		int state = 2;
		String msg = "";
		// Returns true only when a recognized frame was posted to bleHandler, with the text in
		// obj, the state in arg1 and measuredValue in arg2. A frame needs at least 6 bytes and
		// both header bytes, and bytes 2 to 4 select the status.
		if (readlen >= 6 && buffer[0] == 0x67 && buffer[1] == 0x6c) {
			// 血糖仪初始化完成
			if (buffer[2] == 0x6d && buffer[3] == 0x6c && buffer[4] == 0x6b) {
				msg = "血糖仪已准备就绪";
				state = 1;
			} else if (buffer[2] == 0x69 && buffer[3] == 0x61 && buffer[4] == 0x70) {// 已插入试纸
				msg = "试纸已插入";
			} else if (buffer[2] == 0x73 && buffer[3] == 0x61 && buffer[4] == 0x69) {// 请取血测量
				msg = "请取血测量";
				state = 0x03;
			} else if (buffer[2] == 0x77 && buffer[3] == 0x73 && buffer[4] == 0x62) {// 正在分析
				msg = "正在分析,请稍候...";
				state = 0x04;
			} else if (buffer[2] == 0x73 && buffer[3] == 0x6c && buffer[4] == 0x70) {// 睡熟状态
				msg = "血糖仪已进入休眠";
				state = 0x05;
			} else if (buffer[2] == 0x65 && buffer[3] == 0x73 && buffer[4] == 0x62) {// 电极损坏
				msg = "电极损坏或提前进样";
				state = 0x06;
			} else if (buffer[2] == 0x6c && buffer[3] == 0x6e && buffer[4] == 0x65) {// 电量不足
				msg = "电量不足";
				state = 0x07;
			} else if (buffer[2] == 0x65 && buffer[3] == 0x72 && buffer[4] == 0x72) {// 检测出错
				msg = "检测出错";
				state = 0x08;
			} else if (buffer[2] == 0x62 && buffer[3] == 0x68 && buffer[4] == 0x75) {// 测量值高出上限
				msg = "测量值高出上限";
				state = 0x09;
			} else if (buffer[2] == 0x62 && buffer[3] == 0x75 && buffer[4] == 0x6c) {// 测量值低于下限
				msg = "测量值低于下限";
				state = 0x0a;
			} else if (buffer[2] == 0x6e) {// 测量值
				state = 0x0a;
				msg = "检测成功";
				// Bytes 3 and 4 form a big-endian unsigned value, e.g. 0x01 and (byte) 0x96 give 1
				// * 256 + 150 = 406, which UploadMeasureParams scales by 0.1 to 40.6.
				measuredValue = toUnsigned(buffer[3]) * 256 + toUnsigned(buffer[4]);
				// The upload starts on its own thread before the status message is sent.
				uploadMeasure(true);
			} else {
				state = 0;
			}

			if (state > 0) {
				Message message = bleHandler.obtainMessage(1);
				message.obj = msg;
				message.arg1 = state;
				// Frames other than a value frame still carry the previous reading here, since
				// measuredValue is kept between frames.
				message.arg2 = measuredValue;
				bleHandler.sendMessage(message);
				result = true;
			}
		}
		return result;
	}

	/*
	 * 向血糖仪发送同步指令
	 */
	final void sendSync() {

		ToastUtils.log("<<<<<bleSyn()");
		// A 20-byte command: five leading bytes, then zero padding.
		final byte[] value = { 0x67, 0x6c, 0x70, 0x6c, 0x6b, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
		bleManager.sendBytes(value);
	}

	/**
	 * Maps -128..-1 to 128..255, e.g. -106 becomes 150; this gives the same result as b & 0xFF.
	 */
	public int toUnsigned(byte b) {
		if (b < 0) {
			return 256 + b;
		} else {
			return b;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.family_ll_bp_input:
				Intent addIntent = new Intent(this, BloodGlucoseRecord.class);
				// Request code 5 makes onActivityResult reload the readings when the record screen
				// returns RESULT_OK.
				startActivityForResult(addIntent, 5);
				break;
			case R.id.family_ll_bp_history:
				Intent recordIntent = new Intent(this, BloodGlucoseHistory.class);
				startActivity(recordIntent);
				break;
			case R.id.family_ll_xt_report:
				Intent reportIntent = new Intent(this, PhoneCareService.class);
				// The report page receives the viewed member's user id.
				reportIntent.putExtra("http", "http://hm.health-app.example:8866/html/report/xuetangRport.html?userid=" + IndexActivity.familyMember.get("key_userid"));
				reportIntent.putExtra("title", "血糖健康贴士");
				startActivity(reportIntent);
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The requestCode parameter hides the field of the same name, so only the code passed in
		// is tested here.
		switch (requestCode) {
		case 4:
			// 重新选择设备
			SharedPreferences sharedPreferences = getSharedPreferences("BLE_Device", Context.MODE_PRIVATE);
			// stripSpaces leaves deviceKey unchanged because it contains no spaces, so these are
			// the same keys initBle reads.
			deviceName = sharedPreferences.getString(stripSpaces(deviceKey) + "_history_BthName", "");
			deviceAddress = sharedPreferences.getString(stripSpaces(deviceKey) + "_history_BthAddress", "");
			// An existing link is dropped before connecting to the newly chosen address.
			if (bleManager.isConnected()) {
				bleManager.disconnect();
				connectState = 0;
			}
			if (deviceAddress.length() > 0) {
				ToastUtils.saveValue("mstrSelBLEAddress", deviceAddress);
				bleManager.connect(deviceAddress);
			}
			connectState = 1;
			break;
		case 5:
			if (resultCode == RESULT_OK) {
				// 重新加载数据
				loadData();
			}
			break;
		}
	}

	/**
	 * Removes only the space character, not tabs or other whitespace.
	 */
	public String stripSpaces(String string) {
		return string.replace(" ", "");
	}

	/**
	 * Each call starts a new thread, so repeated pulls can run fetches side by side; each result
	 * arrives on handler.
	 */
	final void loadData() {
		new Thread(new FetchDataThread(this)).start();
	}

	final JSONObject fetchBgData() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getbgdaydata");
		params.put("userid", appContext.getUserId() + "");
		params.put("foruserid", IndexActivity.familyMember.get("key_userid"));
		// The signature input joins a fixed URL string with action, userid and foruserid in that
		// order, so any change to these parameters must be made here as well.
		String sign = ToastUtils
				.sign("http://hm.health-app.example:8866/act/json_201411/apppush.jsp" + params.get("action") + params.get("userid") + IndexActivity.familyMember.get("key_userid"));
		JSONObject jsonObject = appContext.fetchJson(sign, "http://hm.health-app.example:8866/act/json_201411/bloodglucose.jsp", true, params);
		return jsonObject;
	}

	final void uploadMeasure(boolean isMeasured) {
		new Thread(new UploadMeasureTask(this, isMeasured)).start();
	}

	/** 100: 载入的那天, 显示最近的一条; 101: 量得的血糖已上传 */
	static class BleMessageHandler extends Handler {
		private final HealthXuetang activity;

		BleMessageHandler(HealthXuetang activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			HealthXuetang a = activity;
			a.refreshView.onPullDownRefreshComplete();
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			// A non-JSON obj, such as the exception FetchDataThread stores, or a response whose
			// type flag is false ends in a toast showing the server's msg or a default text.
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(a, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			// After an upload the data is reloaded so the new reading appears; that reload comes
			// back as what 100.
			if (msg.what == 101) {
				ToastUtils.showToast(a, json.optString("msg", "上传成功"));
				a.loadData();
				return;
			}
			lastData = json;
			JSONArray day = json.optJSONArray("jsonarray");
			// Only the first element of jsonarray is shown; an empty or missing array leaves the
			// screen unchanged.
			if (day != null && day.length() > 0) {
				a.bloodGlucoseData = day.optJSONObject(0);
				a.showData(a.bloodGlucoseData);
			}
		}
	}

	/** 载入正在查看的家庭成员最近一天的血糖 */
	static class FetchDataThread implements Runnable {
		private final HealthXuetang activity;

		FetchDataThread(HealthXuetang activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			Message msg = activity.handler.obtainMessage(100);
			try {
				msg.obj = activity.fetchBgData();
			} catch (Exception e) {
				// The exception takes the result's place, so a message is sent even on failure and
				// the refresh indicator stops.
				msg.obj = e;
			}
			activity.handler.sendMessage(msg);
		}
	}

	/** 血糖仪的状态 (msg.obj 为提示文字) */
	static class BleHandler extends Handler {
		private final HealthXuetang activity;

		BleHandler(HealthXuetang activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.deviceStatusText.setText((String) msg.obj);
			// State 1 means the meter reported ready, and it is answered with the sync command.
			if (msg.arg1 == 1) {
				activity.sendSync();
			}
		}
	}

	/** 血糖仪的连接与收到的数据帧 */
	static class BleReceiver extends BroadcastReceiver {
		private final HealthXuetang activity;

		BleReceiver(HealthXuetang activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			HealthXuetang a = activity;
			String action = intent.getAction();
			if ("BLEXT_ACTION_CONNECTED".equals(action)) {
				a.connectState = 2;
				// Plays the connected sound once at full volume on both channels, without looping.
				a.soundPool.play(a.connectedSoundId, 1, 1, 0, 0, 1);
			} else if ("BLEXT_ACTION_DISCONNECTED".equals(action) || "BLEXT_ACTION_CONNECTTIMEOUT".equals(action)) {
				a.connectState = 0;
			} else if ("BLEXT_ACTION_RECVDATA".equals(action)) {
				byte[] data = intent.getByteArrayExtra("data");
				if (data != null) {
					a.parseFrame(data, data.length);
				}
			}
			// Every received action, WRITEOK included, refreshes the connection text.
			a.updateConnectText();
		}
	}

	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		private final HealthXuetang activity;

		RefreshListener(HealthXuetang activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			activity.loadData();
		}
	}

	/** 找血糖仪: 扫描名字含 deviceKey 的设备 */
	static class PostClickListener implements View.OnClickListener {
		private final HealthXuetang activity;

		PostClickListener(HealthXuetang activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A tap while scanning is ignored, so the running scan's timeout is not reset.
			if (activity.bleState != 1) {
				activity.toggleScan(true);
			}
		}
	}

	/** 开始测量: 已连上则同步血糖仪, 否则连上次的设备, 没有则扫描 */
	static class TestClickListener implements View.OnClickListener {
		private final HealthXuetang activity;

		TestClickListener(HealthXuetang activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			HealthXuetang a = activity;
			if (a.bleManager.isConnected()) {
				a.sendSync();
			} else if (a.deviceAddress.length() > 0) {
				// State 1 is shown before connect starts; BleReceiver later moves it to 2 or 0.
				a.connectState = 1;
				a.updateConnectText();
				a.bleManager.connect(a.deviceAddress);
			} else {
				a.toggleScan(true);
			}
		}
	}

	static class ScanTimeoutTask implements Runnable {
		private final HealthXuetang activity;

		ScanTimeoutTask(HealthXuetang activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// BleScanCallback may already have stopped the scan, in which case nothing happens.
			if (activity.bleState == 1) {
				activity.toggleScan(false);
			}
		}
	}

	/** 扫到血糖仪: 记下它, 连接 */
	static class BleScanCallback implements BluetoothAdapter.LeScanCallback {
		private final HealthXuetang activity;

		BleScanCallback(HealthXuetang activity) {
			this.activity = activity;
		}

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			HealthXuetang a = activity;
			// Results that arrive after the scan stopped, unnamed devices and names without
			// deviceKey are ignored; only the first match gets past this check, because
			// toggleScan(false) sets bleState to 2.
			if (a.bleState != 1 || device.getName() == null || !device.getName().contains(a.deviceKey)) {
				return;
			}
			a.toggleScan(false);
			a.deviceName = device.getName();
			a.deviceAddress = device.getAddress();
			// Saved under the same keys initBle reads, so the next test click connects directly
			// without scanning.
			a.getSharedPreferences("BLE_Device", Context.MODE_PRIVATE).edit()
					.putString(a.deviceKey + "_history_BthName", a.deviceName)
					.putString(a.deviceKey + "_history_BthAddress", a.deviceAddress).apply();
			a.connectState = 1;
			a.updateConnectText();
			a.bleManager.connect(a.deviceAddress);
		}
	}
}
