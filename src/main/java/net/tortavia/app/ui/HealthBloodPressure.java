/*
 * Shows the selected family member's latest blood pressure and takes new readings from a Bluetooth
 * LE monitor. Day data is requested on a DayDataThread with dayDataHandler, which draws the latest
 * record into the text views and the coloured dial. To measure, the screen scans for a device
 * named moduleName, stores it in the BLE_Device preferences and connects through BleManager.
 * BleStateReceiver handles connection broadcasts and buffers received bytes, and parseFrame cuts
 * those bytes into frames. BleHandler then shows the live pressure, or shows the final result and
 * starts a MeasureUploadThread. MeasureHandler reloads the day data when an upload reply reports
 * success.
 */
package net.tortavia.app.ui;

import android.bluetooth.BluetoothDevice;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import java.text.SimpleDateFormat;
import java.util.Date;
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

import net.tortavia.app.AppContext;
import net.tortavia.app.BleManager;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.DrawChart;

import org.json.JSONObject;

public class HealthBloodPressure extends Activity implements View.OnClickListener{

	AppContext appContext;

	/**
	 * Static, so the last successful day-data reply outlives this activity instance and is shared
	 * by all instances.
	 */
	public static JSONObject cachedJson=null;
	private JSONObject resultJson;

	//this device mac address
	String deviceAddress = "";

	private String deviceName = "";
	/**
	 * A scan result is used only if its device name equals this exactly, and this also prefixes
	 * the preference keys that remember the device.
	 */
	String moduleName = "SZLSD SPPLE Module";

	/**
	 * Dial colours, indexed 0 to 3 by the server's 1-based color level minus one.
	 */
	private int[] statusColors = { R.color.base_light_30, R.color.base_yellow, R.color.gold, R.color.red };


	//0:dis-connected 1, in connecting 2: connected
	int connectionState=0;

	//0:stopped, 1:scanning, 2:scanning stopped
	int scanState=0;

	BluetoothAdapter bluetoothAdapter;
	BleManager bleManager=null;

	boolean m_bConnected=false;
	/**
	 * The final systolic, diastolic, heart and pulse values from the last 0xcc frame; BleHandler
	 * and MeasureUploadParams both read them.
	 */
	int m_nSys=0;
	int m_nDia=0;
	int m_nHeart=0;
	int m_nPulse=0;

	private int m_nPending=0;

	/**
	 * RxBuffer holds received bytes until parseFrame can cut a whole frame. m_RxCount is the
	 * number of valid bytes at its front.
	 */
	byte[]RxBuffer=new byte[256];
	byte[]TxBuffer=new byte[256];
	int m_RxCount=0;

	/**
	 * Created in initBluetooth. Besides frame messages, it carries the scan timeout, posted with
	 * scanCallback as its token.
	 */
	Handler bleHandler;

	SoundPool  soundPool;
	int soundID;
	long lastTime;

	public BpData m_BpData=new BpData();

	public Handler m_Handler=new MeasureHandler(this);
	public Handler dayDataHandler=new DayDataHandler(this);

	PullToRefreshScrollView refreshScrollView;
    ScrollView scrollView;
    LinearLayout contentLayout;
	private ImageView postImage;

	private TextView testTimeView;
	private Button testButton;
	private TextView timeView;
	private DrawChart chart;
	TextView sbpView;
	TextView dbpView;
	TextView pulseView;
	TextView statusView;


	final void updateViews(){
		sbpView.setText(m_BpData.sbp + "");
		dbpView.setText(m_BpData.dbp + "");
		pulseView.setText(m_BpData.pulse + "");
		statusView.setText(m_BpData.status);
		timeView.setText(m_BpData.time);
	}

    public void back(View v){
    	finish();
    }

	@Override
	public void onCreate(Bundle savedInstanceState){
		// initViews runs first because it inflates the content layout into the scroll view. The
		// findViewById calls below only find views inside that layout after this step.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_family_bp);
		appContext=(AppContext)getApplication();

		initViews();
		initBluetooth();
	    String headpic=IndexActivity.familyMember.get("key_headpic");
	    String reportname=IndexActivity.familyMember.get("key_name");

	    TextView textView;
	    if(reportname!=null){
	    	 textView = (TextView)findViewById(R.id.tvMyname);
	    	 textView.setText(reportname);
	    }

	    ImageView headImage;
	    if(headpic!=null){
	    	 headImage=(ImageView)findViewById(R.id.iv_headpic);
	    	 ImageLoader imageLoader=new ImageLoader( BitmapFactory.decodeResource(getResources(), R.drawable.loading_image_def));
	    	 imageLoader.displayImage(headpic,headImage);
	    }

		postImage = (ImageView)findViewById(R.id.moment_img_post);
		postImage.setOnClickListener(new ImageClickListener(this));
		testTimeView = (TextView)findViewById(R.id.tvTestTime);
		testButton = (Button)findViewById(R.id.btnTest);
		testButton.setOnClickListener(new TestClickListener(this));
		timeView = (TextView)findViewById(R.id.family_tv_bp_time);
		sbpView = (TextView)findViewById(R.id.family_tv_bp_sbp_xx);
		dbpView = (TextView)findViewById(R.id.family_tv_bp_dbp);
		pulseView = (TextView)findViewById(R.id.family_tv_bp_hr);
		statusView = (TextView)findViewById(R.id.family_tv_bp_status);
		chart=(DrawChart)findViewById(R.id.family_bp_drawchart);
		Resources r = getResources();
		chart.setBkgndArcColor(r.getColor(R.color.light10));
		chart.setProgressColor(r.getColor(R.color.transparent));

	   if(resultJson==null||resultJson.optInt("code", -1)!=0)
	    {
	    }
	    else
	    {
			// The server color level is 1-based, so one is subtracted and the result is clamped to
			// 0..3. For example, 0 gives -1 and becomes 0, and 6 gives 5 and becomes 3.
			int nColor = resultJson.optInt("color", 1);
			--nColor;
			if(nColor<0)
				nColor=0;
			if(nColor>3) nColor = 3;

	    	sbpView.setText(resultJson.optString("bp_sbp"));
			dbpView.setText(resultJson.optString("bp_dbp"));
			pulseView.setText(resultJson.optString("bp_pulse"));
			timeView.setText(resultJson.optString("time"));
			statusView.setText(resultJson.optString("status", "正常"));
			chart.setProgressColor(r.getColor(statusColors[nColor]));
			chart.setPos(359);
			chart.animateProgress(800);
	    }

		// Starts the day-data load with a count of 2, using dayDataHandler for the reply.
		requestDayData(2, dayDataHandler);
	}

	private void initViews(){
		// contentLayout is inflated without a parent and added as the scroll view's only child. A
		// pull-down calls RefreshListener, which reloads the day data.
		refreshScrollView=(net.tortavia.pullrefresh.ui.PullToRefreshScrollView)findViewById(R.id.my_famil_PullToRefreshScrollView);
        refreshScrollView.setPullRefreshEnabled(true);
        LinearLayout.LayoutParams llp=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        scrollView = refreshScrollView.getRefreshableView();
        contentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.my_family_bp_cout, null);
        scrollView.addView(contentLayout);

        refreshScrollView.setOnRefreshListener(new RefreshListener(this));
	}

	@Override
	public void onDestroy(){
		// Undoes initBluetooth: unregisters the receiver, stops an active scan, disconnects and
		// frees the sound pool. Passing null to removeCallbacksAndMessages clears every pending
		// message, including the scan timeout.
		super.onDestroy();
		unregisterReceiver(bleReceiver);
		if(scanState==1)
		{
			bluetoothAdapter.stopLeScan(scanCallback);
			scanState=2;
		}
		bleHandler.removeCallbacksAndMessages(null);
		bleManager.disconnect();
		soundPool.release();
	}

	private void initBluetooth(){
		// Loads the sound played on connect. The stored name and address are read from the same
		// moduleName-prefixed keys that BleScanCallback writes.
		soundPool=new SoundPool(10,AudioManager.STREAM_SYSTEM,5);
		soundID=soundPool.load(this, R.raw.connected, 0);

		SharedPreferences myPrefer = getSharedPreferences("BLE_Device", Context.MODE_PRIVATE);
		String storeName="";
		storeName=moduleName+"_history_BthName";
		deviceName = myPrefer.getString(storeName, "");
		storeName=moduleName+"_history_BthAddress";
		deviceAddress = myPrefer.getString(storeName, "");

		//register BLE receiver
		IntentFilter filter=new IntentFilter();
		// BleStateReceiver only receives these five action strings.
		filter.addAction("BLEBP_ACTION_RECVDATA");
		filter.addAction("BLEBP_ACTION_WRITEOK");
		filter.addAction("BLEBP_ACTION_CONNECTED");
		filter.addAction("BLEBP_ACTION_DISCONNECTED");
		filter.addAction("BLEBP_ACTION_CONNECTTIMEOUT");
		this.registerReceiver(bleReceiver,filter);

		BluetoothManager bluetoothManager = (BluetoothManager) this.getSystemService(Context.BLUETOOTH_SERVICE);
		bluetoothAdapter = bluetoothManager.getAdapter();

		bleHandler=new BleHandler(this);
		bleManager=new BleManager(this);
	}

	private void uploadMeasurement(boolean bSave){
		Thread t=new Thread(new MeasureUploadThread(this, bSave));
		t.start();
	}


 	private final BroadcastReceiver bleReceiver=new BleStateReceiver(this);

	/**
	 * Starting clears any earlier timeout, posts ScanTimeoutTask 10 seconds ahead and starts the
	 * LE scan. Because the timeout carries the scanCallback token, the stop path can cancel it
	 * without touching queued frame messages.
	 */
	final void setScanning(boolean bStart){
		if(bStart)
		{
			//scanning is time-out protected
			bleHandler.removeCallbacksAndMessages(scanCallback);
			bleHandler.postAtTime(new ScanTimeoutTask(this), scanCallback, SystemClock.uptimeMillis() + 10000);

			scanState=1;
			//start BLE device scanning
			bluetoothAdapter.startLeScan(scanCallback);

		}else
		{
			bleHandler.removeCallbacksAndMessages(scanCallback);
			bluetoothAdapter.stopLeScan(scanCallback);
			scanState=2;
			updateConnectionState();
		}
	}

	/**
	 * States 0, 1 and 2 map to not connected, connecting and connected texts; any other value
	 * leaves the text unchanged.
	 */
	final void updateConnectionState(){
		if(connectionState==0)
		{
			testTimeView.setText("未连接设备");

		}
		else if(connectionState==1)
		{
			testTimeView.setText("正在连接设备");
		}
		else if(connectionState==2)
		{
			testTimeView.setText("已连接设备");
		}
	}

	// Parses one frame from the received bytes and returns the number of bytes consumed (0 when incomplete)
	private int parseFrame(byte[]data,int dataLen){
		final int HEADER_LEN=3;
		ToastUtils.debug("","transform 001");
		// Fewer than six bytes is too short to check, so 0 tells the receiver to wait.
		if(dataLen<6)
		{
			return 0;
		}
		ToastUtils.debug("","transform 002");

		// When the two start bytes do not match, the data cannot be aligned, so the whole buffer
		// is reported as used and discarded.
		if(!(data[0]==(byte)0xd0&&data[1]==(byte)0xc2 ))
		{
			return dataLen;
		}
		ToastUtils.debug("","transform 003");

		// Frame length is 3 header bytes, plus the count in byte 2, plus one checksum byte; a
		// count of 5 gives 9.
		int nFrameLen=HEADER_LEN+1;
		nFrameLen+=toUnsigned(data[2]);
		// A frame longer than the buffer can never complete, so the buffer is dropped.
		if(nFrameLen>data.length)
		{
			return dataLen;
		}
		// Returning 0 keeps the partial frame in the buffer until more bytes arrive.
		if(dataLen<nFrameLen)
		{
			return 0;
		}

		ToastUtils.debug("", "transform 004");

		// check sum
		byte byteCheckSum = checksum(data,nFrameLen-1);
		if(!(byteCheckSum==data[nFrameLen-1]))
		{
			return dataLen;
		}
		ToastUtils.debug("", "transform 005");

		// Only two frame kinds are accepted: 8 bytes with type 0xcb, and 9 bytes with type 0xcc.
		// Anything else discards the buffer.
		if(!(nFrameLen==8 && data[3]==(byte)0xcb) )
		{
			if(!(nFrameLen==9 && data[3]==(byte)0xcc) )
			{
				return dataLen;
			}
			else
			{
				// Result frame: systolic, diastolic, heart and pulse are each one unsigned byte at
				// indices 4 to 7. Message 2 then tells BleHandler to show and upload them.
				m_nSys=toUnsigned(data[4]);
				m_nDia=toUnsigned(data[5]);
				m_nHeart=toUnsigned(data[6]);
				m_nPulse =toUnsigned(data[7]);

				Message msg=bleHandler.obtainMessage(2);
				bleHandler.sendMessage(msg);
				return nFrameLen;
			}
		}

		// Live frame: the pressure is big-endian over bytes 4 and 5, so 0x01 0x2C gives 300. The
		// heart value is byte 6, and both travel in the message arguments.
		int nNbp = toUnsigned(data[4])*256 + toUnsigned(data[5]);
		int nHeart = toUnsigned(data[6]);
		ToastUtils.debug("", "nbp="+nNbp+"   nHeart="+nHeart);

		Message msg=bleHandler.obtainMessage(1);
		msg.arg1=nNbp;
		msg.arg2=nHeart;
		bleHandler.sendMessage(msg);

		return nFrameLen;
	}

	/**
	 * Java bytes are signed, so adding 256 to a negative value maps -1 to 255 and -128 to 128,
	 * giving the range 0 to 255.
	 */
	public int toUnsigned(byte b){
		int ret = b;

		if (ret < 0) {
			ret += 256;
		}

		return ret;
	}

	/**
	 * Each byte from index 3 to len-1 is XORed in, then the sum is shifted right eight times,
	 * XORing 0x8C whenever the low bit was set. Masking with 0xFF before each shift keeps sign
	 * bits out. A len of 3 or less returns 0.
	 */
	private byte checksum(byte[]data,int len){
		byte byteCheckSum=0;
		for (int i = 3; i < len; i++) {
			byteCheckSum ^= data[i];

			for (int j = 0; j < 8; j++) {
				if ((byteCheckSum & 0x01) != 0) {
					byteCheckSum = (byte) ((((byteCheckSum & 0xFF) >>> 1)) ^ 0x8C);
				} else {
					byteCheckSum = (byte) ((byteCheckSum & 0xFF) >>> 1);
				}
			}
		}


		return byteCheckSum;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.family_ll_bp_report:
		{
			Intent intent=new Intent(this,PhoneCareService.class);
			intent.putExtra("http", "http://report.example:8866/html/report/xueyaRport.html?userid="+IndexActivity.familyMember.get("key_userid"));
			intent.putExtra("title", "血压健康贴士");
			startActivity(intent);


		}
			break;
		case R.id.family_ll_bp_input:
            startActivityForResult(new Intent(this, BloodPressureRecord.class), 5);
			break;
		case R.id.family_ll_bp_history:
			startActivity(new Intent(this, BloodPressureHistory.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult (int requestCode, int resultCode, Intent data){  
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode)
		{ 
		case 4:
			SharedPreferences myPrefer = getSharedPreferences("BLE_Device", Context.MODE_PRIVATE);
			String storeName="";
			storeName=stripSpaces(moduleName)+"_history_BthName";
			deviceName = myPrefer.getString(storeName, "");
			storeName=stripSpaces(moduleName)+"_history_BthAddress";
			deviceAddress = myPrefer.getString(storeName, "");
			
			//Connect to device
	        if (bleManager.isConnected())
	        {
	      	  bleManager.disconnect();
	      	  connectionState = 0;
	        }

			if(deviceAddress.length()>0)
			{
	        	bleManager.connect(deviceAddress);
	    		connectionState = 1;
			}
			updateConnectionState();
			break;
	    case 5:
	    	if(resultCode==Activity.RESULT_OK)
	    	{
	    		requestDayData(2,dayDataHandler);
	    	}
			break;
		}
	} 
	
	/**
	 * The reading on screen, kept as text and filled either from the server by DayDataHandler or
	 * from a device result by BleHandler.
	 */
	public class BpData{
	    public String recordId;
		public String time;
		public String sbp;
		public String dbp;
		public String pulse;
		public String status;	
		public String remark;
	}

	
    public void requestDayData(int dataCount,Handler handler){
        Thread dayDataThread=new Thread(new DayDataThread(this, handler, dataCount));
        dayDataThread.start();
    }

    public String stripSpaces(String str){
    	return str.replace(" ", "");
    }

	/**
	 * This one instance starts and stops the scan and is also the handler token for the scan
	 * timeout, so the same object must be used everywhere.
	 */
	BluetoothAdapter.LeScanCallback scanCallback=new BleScanCallback(this);

	/** 最近一天的血压: 显示最近的一条, 圆环按等级着色 */
	static class DayDataHandler extends Handler {
		private final HealthBloodPressure activity;

		DayDataHandler(HealthBloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			HealthBloodPressure a = activity;
			// Completing the refresh first ends the pull-down state even when the reply fails.
			a.refreshScrollView.onPullDownRefreshComplete();
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(a, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			// Only successful replies are cached. The cache is set before the records are checked,
			// so an empty day still replaces it.
			cachedJson = json;
			JSONArray day = json.optJSONArray("jsonarray");
			// Element 0 is taken as the latest record; an empty or missing array leaves the screen
			// as it was.
			JSONObject last = day == null ? null : day.optJSONObject(0);
			if (last == null) {
				return;
			}
			a.resultJson = last;
			a.m_BpData.recordId = last.optString("id");
			a.m_BpData.time = last.optString("bp_measuretime");
			a.m_BpData.sbp = last.optString("bp_sbp");
			a.m_BpData.dbp = last.optString("bp_dbp");
			a.m_BpData.pulse = last.optString("bp_pulse");
			a.m_BpData.status = last.optString("zhuangtai");
			a.updateViews();
			// Same clamp as in onCreate: level 1 picks index 0, and level 4 or higher picks index
			// 3.
			int color = Math.max(0, Math.min(3, last.optInt("color", 1) - 1));
			a.chart.setProgressColor(a.getResources().getColor(a.statusColors[color]));
			a.chart.setPos(359);
			a.chart.animateProgress(800);
		}
	}

	/** 上传的结果: 成功则重新载入那天 */
	static class MeasureHandler extends Handler {
		private final HealthBloodPressure activity;

		MeasureHandler(HealthBloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			// The reply's msg is shown whether or not the upload succeeded; only a type of true
			// triggers the reload.
			ToastUtils.showToast(activity, json != null ? json.optString("msg", "上传失败") : "上传失败");
			if (json != null && json.optBoolean("type", false)) {
				activity.requestDayData(2, activity.dayDataHandler);
			}
		}
	}

	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		private final HealthBloodPressure activity;

		RefreshListener(HealthBloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			activity.requestDayData(2, activity.dayDataHandler);
		}
	}

	/** 找血压计: 扫描名为 moduleName 的设备 */
	static class ImageClickListener implements View.OnClickListener {
		private final HealthBloodPressure activity;

		ImageClickListener(HealthBloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Skips the call while a scan runs, so the scan and its timeout are not restarted.
			if (activity.scanState != 1) {
				activity.setScanning(true);
			}
		}
	}

	/** 开始测量: 已连上则在血压计上测, 否则连上次的设备, 没有则扫描 */
	static class TestClickListener implements View.OnClickListener {
		private final HealthBloodPressure activity;

		TestClickListener(HealthBloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			HealthBloodPressure a = activity;
			if (a.bleManager.isConnected()) {
				ToastUtils.showToast(a, "请在血压计上开始测量");
			} else if (a.deviceAddress.length() > 0) {
				// State 1 is shown before the connect starts; BleStateReceiver later moves it to 2
				// or back to 0.
				a.connectionState = 1;
				a.updateConnectionState();
				a.bleManager.connect(a.deviceAddress);
			} else {
				a.setScanning(true);
			}
		}
	}

	static class ScanTimeoutTask implements Runnable {
		private final HealthBloodPressure activity;

		ScanTimeoutTask(HealthBloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			if (activity.scanState == 1) {
				activity.setScanning(false);
			}
		}
	}

	/** 扫到血压计: 记下它, 连接 */
	static class BleScanCallback implements BluetoothAdapter.LeScanCallback {
		private final HealthBloodPressure activity;

		BleScanCallback(HealthBloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			HealthBloodPressure a = activity;
			// Ignores results once scanning has stopped, and any device with another name; a null
			// name also fails equals.
			if (a.scanState != 1 || !a.moduleName.equals(device.getName())) {
				return;
			}
			// Stopping first sets scanState to 2, so later callbacks for the same device return
			// early.
			a.setScanning(false);
			a.deviceName = device.getName();
			a.deviceAddress = device.getAddress();
			a.getSharedPreferences("BLE_Device", Context.MODE_PRIVATE).edit()
					.putString(a.moduleName + "_history_BthName", a.deviceName)
					.putString(a.moduleName + "_history_BthAddress", a.deviceAddress).apply();
			a.connectionState = 1;
			a.updateConnectionState();
			a.bleManager.connect(a.deviceAddress);
		}
	}

	/** 血压计的连接与收到的字节 (攒够一帧即解析) */
	static class BleStateReceiver extends BroadcastReceiver {
		private final HealthBloodPressure activity;

		BleStateReceiver(HealthBloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			HealthBloodPressure a = activity;
			String action = intent.getAction();
			if ("BLEBP_ACTION_CONNECTED".equals(action)) {
				a.connectionState = 2;
				a.m_bConnected = true;
				a.soundPool.play(a.soundID, 1, 1, 0, 0, 1);
			} else if ("BLEBP_ACTION_DISCONNECTED".equals(action) || "BLEBP_ACTION_CONNECTTIMEOUT".equals(action)) {
				a.connectionState = 0;
				a.m_bConnected = false;
			} else if ("BLEBP_ACTION_RECVDATA".equals(action)) {
				byte[] data = intent.getByteArrayExtra("data");
				// Appends as many bytes as fit, and bytes beyond the 256-byte buffer are dropped.
				for (int i = 0; data != null && i < data.length && a.m_RxCount < a.RxBuffer.length; i++) {
					a.RxBuffer[a.m_RxCount++] = data[i];
				}
				int used;
				// Parses in a loop because one broadcast may hold several frames, shifting the
				// remaining bytes to the front after each one. A result of 0 waits for the next
				// broadcast, and a whole-buffer discard sets the count to 0 and ends the loop.
				while (a.m_RxCount > 0 && (used = a.parseFrame(a.RxBuffer, a.m_RxCount)) > 0) {
					System.arraycopy(a.RxBuffer, used, a.RxBuffer, 0, a.m_RxCount - used);
					a.m_RxCount -= used;
				}
			}
			a.updateConnectionState();
		}
	}

	/** 1: 测量中的压力; 2: 测得的结果, 显示并上传 */
	static class BleHandler extends Handler {
		private final HealthBloodPressure activity;

		BleHandler(HealthBloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			HealthBloodPressure a = activity;
			if (msg.what == 1) {
				// While measuring, the live pressure goes into the systolic view and the heart
				// value into the pulse view.
				a.sbpView.setText("" + msg.arg1);
				a.pulseView.setText("" + msg.arg2);
			} else if (msg.what == 2) {
				// The values come from the fields parseFrame set just before sending message 2.
				// The time is stamped on the phone, not taken from the device.
				a.m_BpData.sbp = "" + a.m_nSys;
				a.m_BpData.dbp = "" + a.m_nDia;
				a.m_BpData.pulse = "" + a.m_nHeart;
				a.m_BpData.status = "";
				a.m_BpData.time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
				a.updateViews();
				a.uploadMeasurement(true);
			}
		}
	}
}
