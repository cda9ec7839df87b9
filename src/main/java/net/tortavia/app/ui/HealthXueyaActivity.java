/*
 * Shows one person's blood pressure in three tabs: the latest reading with that day's report list,
 * a manual input form, and a pull-to-refresh record list. onCreate reads the viewed user from the
 * intent. initState then sets up handlers, sound and the meter broadcast receiver, initViews wires
 * the views, and loadData starts the first day fetch. Each fetch runs on a new thread with a
 * handler, and DayHandler and its subclasses write each JSON reply into shared fields (dataObject,
 * dayArray, recordList) and the views. Meter bytes arrive by broadcast into rxBuffer, parsePacket
 * cuts them into frames, and BleHandler shows live pressure or fills in and submits a finished
 * reading.
 */
package net.tortavia.app.ui;

import android.app.TimePickerDialog;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.TimePicker;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.BleManager;
import net.tortavia.app.adapter.DataListAdapter;
import net.tortavia.app.adapter.ReportListAdapter;
import net.tortavia.app.listener.ActionListener;
import net.tortavia.app.ui.bean.BloodPressureBean;
import net.tortavia.app.ui.util.FamilyUtils;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.api.Doc;
import net.velsaro.app.api.ValueUtils;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.DrawChart;
import net.velsaro.app.widget.InputDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HealthXueyaActivity extends BaseActivity implements View.OnClickListener,
		ActionListener {
	private LinearLayout tab1Layout, tab3Layout, tab2Layout, inputDateLayout;
	private LinearLayout sbpLayout, pulseLayout, dbpLayout;
	private LinearLayout inputTimeLayout;
	private ImageView postImage;
	private ScrollView scrollView;
	PullToRefreshScrollView scrollRefresh;
	ListView reportListView, listView;
	PullToRefreshListView refreshListView, bpListView;
	RadioButton tab1Radio;
	Button saveButton;
	private Button reportButton;
	private Button connectButton;
	TextView dataTimeText, inputDateText,inputTimeText;
	private TextView dateText;
	TextView sbpValueText, dbpValueText, pulseValueText, pulseStatusText, statusText;
	private TextView bpStatusText;
	private TextView glucoseText;
	private TextView glucoseTimeText;
	TextView sbpInputText, dbpInputText, pulseInputText, startTimeText, endTimeText;
	private ImageView leftArrow,rightArrow;//左右箭头
	DrawChart drawChart;
	private String[] dateParts;
	private RadioButton tab2Radio, tab3Radio;
	int sbpValue, dbpValue, pulseValue;// 收缩压,舒张压,脉搏
	String pulseStatus = "";
	String bpStatus = "";
	private int extraValue;
	public Handler dataHandler = null;
	public Handler listHandler = null;
	DataListAdapter recordAdapter;
	ReportListAdapter reportAdapter = null;
	List<BloodPressureBean> recordList;
	Handler uiHandler;
	Handler bleHandler = null;
	SoundPool soundPool;
	int soundId;
	private TextView lastDeviceText, lastAddressText;
	/**
	 * Connection state as this class sets it: 0 after a disconnect or timeout, 1 once a connect
	 * has been started, 2 when the connected broadcast arrives.
	 */
	int connectState = 0;
	int year, month, day, hour, minute;
	long lastTime;
	AlertDialog alertDialog = null;
	NumberPicker numberPicker = null;
	int countA = 0;
	int countB = 0;
	int countC = 0;
	private int pendingCountA = 0;
	private int pendingCountB = 0;
	/**
	 * The last successful day reply. DayArrowClickListener reads its prvdate and nextdate keys to
	 * move between days, and shows its no-more toast while this is null.
	 */
	JSONObject dataObject;
	JSONArray dayArray, listArray;
	/**
	 * Set by selectRecord from the chosen record: pulseString holds the blood-pressure text with a
	 * slash, and statusString holds the pulse. showSelectedRecord splits and shows them.
	 */
	String pulseString, statusString, timeString, pulseStatusString, bpStatusString;
	String bufferText, noteText;
	List<Doc> docsA = new ArrayList<>();
	List<Doc> docsB = new ArrayList<>();
	Doc doc = new Doc();
	AppContext appContext;
	Context context;
	String deviceAddress = "";
	private String deviceName = "";
	boolean flagA = false;
	boolean flagB = false;

	final int requestCode = 101;
	public String measureTime;
	/**
	 * Date of the day on display; replaced by a reply's nowdate, or by the input date after a
	 * save.
	 */
	String userTime = "";
	String userId = "";
	String headPic = "";
	String userName = "";
	private int enterFlag = 0;
	private LinearLayout contentLayout;

	public void back(View view){
		finish();
	}

	/**
	 * Copies the fields filled by parseBpJson into the summary views; the "" + turns the ints into
	 * text and a null measureTime into the word null.
	 */
	final void refreshValues() {
		sbpValueText.setText("" + sbpValue);
		dbpValueText.setText("" + dbpValue);
		pulseValueText.setText("" + pulseValue);
		pulseStatusText.setText("" + pulseStatus);
		statusText.setText("" + bpStatus);
		dataTimeText.setText("" + measureTime);
	}

	/**
	 * Gives the yyyy-MM-dd text that initViews splits into year, month and day, so the month held
	 * in the fields is 1-based.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * initState must run before initViews, because initBle there loads the saved device name and
	 * address that initViews shows. loadData comes last because its reply handler touches the
	 * views.
	 */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_family_xueya);
		Intent intent = getIntent();
		userTime = intent.getStringExtra("key_time");
		userId = intent.getStringExtra("key_userid");
		headPic = intent.getStringExtra("key_headpic");
		userName = intent.getStringExtra("key_username");
		enterFlag = intent.getIntExtra("enterFlag", 0);
		initState();
		initViews();
		loadData();
	}

	/**
	 * The context is the application, cast to AppContext for the user id and JSON fetching; the
	 * sound loaded below is played by BleReceiver when a meter connects.
	 */
	public void initState() {
		context = this.getApplication();
		appContext = (AppContext) context.getApplicationContext();
		// Up to 10 streams on the system volume; the connected sound is loaded once here and
		// released in onDestroy.
		soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 5);
		soundId = soundPool.load(this, R.raw.connected, 0);
		uiHandler = new UiHandler(this);
		dataHandler = new DataHandler(this);
		initListHandler();
		initBle();
	}

	public void initViews() {
		String titleText = headPic;
		String nameText = userName + "的血压";
		if (nameText != null) {
			((ImageView) findViewById(R.id.ivLeftMenu)).setImageResource(R.drawable.icon_back);
			((ImageView) findViewById(R.id.iv_headpic)).setVisibility(View.INVISIBLE);
			TextView tvHeadName = (TextView) findViewById(R.id.tv_head_name);
			tvHeadName.setTextColor(getResources().getColor(R.color.black));
			tvHeadName.setText(nameText);

		}
		// contentLayout is inflated without attaching it to the root. Views inside it must
		// therefore be found through contentLayout.findViewById, and initScrollView later adds it
		// to the scroll view.
		LinearLayout rootLayout = (LinearLayout) findViewById(R.id.ll_root);
		contentLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.my_family_xueya_cout, rootLayout, false);

		startTimeText = (TextView) findViewById(R.id.tv_time_start);
		startTimeText.setOnClickListener(new StartTimeClickListener(this));
		endTimeText = (TextView) findViewById(R.id.tv_time_end);
		endTimeText.setOnClickListener(new EndTimeClickListener(this));
		reportListView = (ListView) contentLayout.findViewById(R.id.lv_xueya_baogao);
		reportButton = (Button) findViewById(R.id.btn_xueya_baobiao);
		reportButton.setOnClickListener(new ReportClickListener(this));
		glucoseText = (TextView) contentLayout.findViewById(R.id.glucose_input_et_glucose);
		sbpValueText = (TextView) contentLayout.findViewById(R.id.tv_xueya_gao_value);
		dbpValueText = (TextView) contentLayout.findViewById(R.id.tv_xueya_di_value);
		pulseValueText = (TextView) contentLayout.findViewById(R.id.tv_xueya_xinlv_value);
		pulseStatusText = (TextView) contentLayout.findViewById(R.id.tv_xueya_xinlv_status);
		statusText = (TextView) contentLayout.findViewById(R.id.tv_xueya_status);
		bpStatusText = (TextView) contentLayout.findViewById(R.id.family_tv_bp_status);
		pulseLayout = (LinearLayout) findViewById(R.id.ll_xueya_cout_pulse);
		pulseLayout.setOnClickListener(new PulseClickListener(this));
		dbpLayout = (LinearLayout) findViewById(R.id.ll_xueya_cout_dbp);
		dbpLayout.setOnClickListener(new DbpClickListener(this));
		sbpLayout = (LinearLayout) findViewById(R.id.ll_xueya_cout_sbp);
		sbpLayout.setOnClickListener(new SbpClickListener(this));
		dataTimeText = (TextView) contentLayout.findViewById(R.id.tvDatatime);
		inputTimeText = (TextView) findViewById(R.id.xueya_input_tv_time2);
		sbpInputText = (TextView) findViewById(R.id.tv_xueya_cout_sbp);
		dbpInputText = (TextView) findViewById(R.id.tv_xueya_cout_dbp);
		pulseInputText = (TextView) findViewById(R.id.tv_xueya_cout_pulse);
		inputTimeLayout = (LinearLayout) findViewById(R.id.xueya_input_ll_time2);
		inputTimeLayout.setOnClickListener(new InputTimeClickListener(this));
		postImage = (ImageView) contentLayout.findViewById(R.id.moment_img_post);
		postImage.setOnClickListener(new PostImageClickListener(this));

		lastDeviceText = (TextView) contentLayout.findViewById(R.id.tvLastDevice);
		lastAddressText = (TextView) contentLayout.findViewById(R.id.tvLastAddress);
		// deviceName and deviceAddress were already loaded from preferences by initBle; an empty
		// value leaves the layout's text as it is.
		if (!deviceName.isEmpty()) {
			lastDeviceText.setText("您上次连接的蓝牙设备:" + deviceName);
		}
		if (!this.deviceAddress.isEmpty()) {
			lastAddressText.setText("设备地址:" + deviceAddress);
		}
		connectButton = (Button) contentLayout.findViewById(R.id.btnConnect);
		connectButton.setOnClickListener(new ConnectClickListener(this));

		glucoseTimeText = (TextView) contentLayout.findViewById(R.id.glucose_input_tv_time);
		leftArrow = (ImageView) contentLayout.findViewById(R.id.iv_xuetang_left);
		rightArrow = (ImageView) contentLayout.findViewById(R.id.iv_xuetang_right);
		leftArrow.setOnClickListener(new LeftArrowClickListener(this));
		rightArrow.setOnClickListener(new RightArrowClickListener(this));

		saveButton = (Button) findViewById(R.id.btn_save_data);
		saveButton.setOnClickListener(new SaveClickListener(this));

		inputDateText = (TextView) findViewById(R.id.xueya_input_tv_date);
		// Splitting yyyy-MM-dd on the dash gives year, month and day; the month stays 1-based,
		// which InputDateClickListener converts for the picker.
		dateParts = dateFormat.format(new Date(new Date().getTime())).split("-");
		year = Integer.parseInt(dateParts[0]);
		month = Integer.parseInt(dateParts[1]);
		day = Integer.parseInt(dateParts[2]);
		Calendar c = Calendar.getInstance();
		hour = c.get(Calendar.HOUR_OF_DAY);
		minute = c.get(Calendar.MINUTE);
		inputDateText.setText(ToastUtils.formatDate(year, month, day));
		inputTimeText.setText(ToastUtils.formatTime(hour, minute));

		dateText = (TextView) contentLayout.findViewById(R.id.glucose_input_tv_date);
		inputDateLayout = (LinearLayout) findViewById(R.id.xueya_input_ll_date);
		inputDateLayout.setOnClickListener(new InputDateClickListener(this));

		tab1Layout = (LinearLayout) contentLayout.findViewById(R.id.tab1);
		tab2Layout = (LinearLayout) findViewById(R.id.tab2);
		tab3Layout = (LinearLayout) findViewById(R.id.tab3);
		tab1Radio = (RadioButton) findViewById(R.id.radio_tab1);
		tab2Radio = (RadioButton) findViewById(R.id.radio_tab2);
		tab3Radio = (RadioButton) findViewById(R.id.radio_tab3);
		// The record tab is shown only when FamilyUtils reports the viewed user as the current
		// one.
		if (!FamilyUtils.isCurrentUser(context, userId)) tab3Radio.setVisibility(View.GONE);
		tab1Radio.setOnClickListener(new Tab1ClickListener(this));
		tab2Radio.setOnClickListener(new Tab2ClickListener(this));
		tab3Radio.setOnClickListener(new Tab3ClickListener(this));
		// Must come before the enterFlag branch, because showTab uses scrollRefresh, which
		// initScrollView assigns. It must also come after postImage is found, since initScrollView
		// may hide it.
		initScrollView();
		// enterFlag 1 from the intent opens straight on the input tab.
		if (enterFlag == 1) {
			tab2Radio.setClickable(true);
			tab2Radio.setChecked(true);
			tab2Radio.isSelected();
			showTab(2);
		}
	}

	/**
	 * Splits pulseString around the slash by length and slash position. 80/60 (5) gives 80 and 60;
	 * 90/110 (6, slash at 2) gives 90 and 110; 120/80 (6) gives 120 and 80; 120/100 (7) gives 120
	 * and 100. It then shows the other stored strings and switches to tab 1.
	 */
	public void showSelectedRecord() {
		if (pulseString.length() == 5) {
			sbpValueText.setText(pulseString.substring(0, 2));
			dbpValueText.setText(pulseString.substring(3, 5));
		} else if (pulseString.length() == 6) {
			if (pulseString.substring(2, 3).equals("/")) {
				sbpValueText.setText(pulseString.substring(0, 2));
				dbpValueText.setText(pulseString.substring(3, 6));
			} else {
				sbpValueText.setText(pulseString.substring(0, 3));
				dbpValueText.setText(pulseString.substring(4, 6));
			}
		} else {
			sbpValueText.setText(pulseString.substring(0, 3));
			dbpValueText.setText(pulseString.substring(4, 7));
		}
		pulseValueText.setText(statusString);
		dataTimeText.setText(timeString);
		statusText.setText(bpStatusString);
		pulseStatusText.setText(pulseStatusString);
		tab1Radio.setClickable(true);
		tab1Radio.setChecked(true);
		tab1Radio.isSelected();
		showTab(1);
	}

	/**
	 * Runs once, the first time tab 3 is opened; afterwards refreshListView is no longer null,
	 * which TabClickListener and DayHandler both test.
	 */
	final void initRefreshList() {
		refreshListView = (PullToRefreshListView) findViewById(R.id.tab4listviewRefresh_xueya);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setPullRefreshEnabled(true);
		refreshListView.setOnRefreshListener(new RecordRefreshListener(this));
		listView = refreshListView.getRefreshableView();
		listView.smoothScrollToPosition(200);
		listView.setDivider(getResources().getDrawable(android.R.color.transparent));
		listView.setSelector(android.R.color.transparent);
		listView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				getResources().getDisplayMetrics()));

		listView.setOnItemClickListener(new RecordItemClickListener(this));
	}

	/**
	 * Starts the day fetch with flag 2 on listHandler; parseDayData then runs at once on the doc
	 * field, not on the fetched reply.
	 */
	private void loadData() {
		fetchBpDay(2, listHandler);
		parseDayData();
	}

	/**
	 * Copies the chosen record's five strings into fields, then posts 156 to uiHandler, which
	 * shows them.
	 */
	public void selectRecord(int index) {
		Message msg = new Message();
		msg.what = 156;
		pulseString = recordList.get(index).getBloodPressure();
		statusString = recordList.get(index).getPulse();
		bpStatusString = recordList.get(index).getStatus();
		timeString = recordList.get(index).getMeasureTime();
		pulseStatusString = recordList.get(index).getPulseStatus();
		uiHandler.sendMessage(msg);
	}

	/**
	 * Hides all three tabs and turns pull refresh off, then shows only the chosen tab. Pull
	 * refresh comes back for tabs 1 and 3, so the input tab cannot be pulled.
	 */
	final void showTab(int flag) {
		tab1Layout.setVisibility(View.GONE);
		tab2Layout.setVisibility(View.GONE);
		tab3Layout.setVisibility(View.GONE);
		scrollRefresh.setPullRefreshEnabled(false);
		if (flag == 1) {
			tab1Layout.setVisibility(View.VISIBLE);
			scrollRefresh.setPullRefreshEnabled(true);
		}
		if (flag == 2) {
			tab2Layout.setVisibility(View.VISIBLE);
		}
		if (flag == 3) {
			tab3Layout.setVisibility(View.VISIBLE);
			scrollRefresh.setPullRefreshEnabled(true);
		}
	}

	/**
	 * When doc holds data, passes am_data to onTabChanged and, if quxian is 1, reads all_data as
	 * comma-separated sbp:dbp pairs.
	 */
	public void parseDayData() {
		ToastUtils.log("changeuser");
		if (!doc.isEmpty()) {
			doc.getInt("am_data");
			if (doc.getInt("target") == 0) {

			}
			onTabChanged(doc.getInt("am_data"));
			ToastUtils.log("quxian" + doc.getInt("quxian"));
			if (doc.getInt("quxian") == 1) {
				String valueStringAll = ValueUtils.toStr(doc.get("all_data"));
				if (!valueStringAll.equals("")) {
					String[] valueSet = valueStringAll.split(",");
					int[] sbpTemp = new int[720];
					int[] dbpTemp = new int[720];
					// The loop reads exactly 720 pairs, so all_data is expected to hold at least
					// 720 entries. For example 120:80 gives 120 and 80, with 0 passed to
					// ValueUtils.toInt as its fallback.
					for (int i = 0; i < 720; ++i) {
						String values[] = valueSet[i].split(":");
						sbpTemp[i] = ValueUtils.toInt(values[0], 0);
						dbpTemp[i] = ValueUtils.toInt(values[1], 0);
					}
				}

			}
		}
	}

	/**
	 * getInt and getString throw on the first missing key, so fields read before it keep the new
	 * values and the rest keep their old ones; the exception is only printed.
	 */
	private void parseBpJson(JSONObject data) {
		try {
			sbpValue = data.getInt("bp_sbp");
			dbpValue = data.getInt("bp_dbp");
			pulseValue = data.getInt("bp_pulse");
			pulseStatus = data.getString("xinlv_zhuangtai");
			bpStatus = data.getString("zhuangtai");
			measureTime = data.getString("bp_measuretime");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Starts a new thread running a task that holds this activity, the handler, the flag and the
	 * date; the day arrows call it with flag 1 and dataHandler.
	 */
	public void loadDayData(final int flag, final Handler handler, final String strDate) {
		new Thread(new LoadDayDataTask(this, handler, flag, strDate)).start();
	}

	public void loadDayDataAsync(int flag, Handler handler, String strDate) {
		new Thread(new LoadDayDataAsyncTask(this, handler, flag, strDate)).start();
	}

	private void initScrollView() {
		scrollRefresh = (PullToRefreshScrollView) findViewById(R.id.my_famil_PullToRefreshScrollView_xueya);
		scrollRefresh.setPullRefreshEnabled(true);
		scrollView = scrollRefresh.getRefreshableView();
		scrollView.addView(contentLayout);
		scrollRefresh.setOnRefreshListener(new ScrollRefreshListener(this));

		// Build.VERSION.SDK is the API level as text. Below 18 postImage is also hidden and a
		// toast says the phone lacks Bluetooth 4.0 transfer; the connect block is hidden in both
		// cases.
		if (Integer.parseInt(Build.VERSION.SDK) < 18) {
			LinearLayout layouConnect = (LinearLayout) contentLayout.findViewById(R.id.layoutConnect);
			layouConnect.setVisibility(View.GONE);
			postImage.setVisibility(View.GONE);
			Toast.makeText(this, "您的手机不支持蓝牙4.0设备的数据传输", Toast.LENGTH_SHORT).show();
		} else {
			LinearLayout layouConnect = (LinearLayout) contentLayout.findViewById(R.id.layoutConnect);
			layouConnect.setVisibility(View.GONE);
		}
	}

	public void onTabChanged(int indexTab) {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	/**
	 * Each fetch method starts a new thread running its task with this activity, the handler and
	 * the flag, keeping the work off the UI thread. In the calls shown, flag 2 loads the day and
	 * flag 3 the record list.
	 */
	public void fetchBpList(final int flag, final Handler handler) {
		new Thread(new FetchBpListTask(this, handler, flag)).start();
	}

	public void fetchBpDay(final int flag, final Handler handler) {
		new Thread(new FetchBpDayTask(this, handler, flag)).start();
	}

	public void fetchBpDayData(final int flag, final Handler handler) {
		new Thread(new FetchBpDayDataTask(this, handler, flag)).start();
	}

	public void fetchBpDayValues(final int flag, final Handler handler) {
		new Thread(new FetchBpDayValuesTask(this, handler, flag)).start();
	}

	/**
	 * Checks the three input fields in order and stops at the first empty one with its own toast;
	 * only presence is tested.
	 */
	public boolean validateInput() {
		String sbp = "" + sbpInputText.getText().toString().trim();
		String dbp = "" + dbpInputText.getText().toString().trim();
		String pulse = "" + pulseInputText.getText().toString().trim();
		if (StringUtils.isEmpty(sbp)) {
			ToastUtils.showToast(this, "请输入收缩压(高压)");
			return false;
		} else if (StringUtils.isEmpty(dbp)) {
			ToastUtils.showToast(this, "请输入舒张压(低压)");
			return false;
		} else if (StringUtils.isEmpty(pulse)) {
			ToastUtils.showToast(this, "请输入心率");
			return false;
		}
		return true;
	}

	/**
	 * The task is built from this activity alone, so the saved values come from the input fields
	 * that AddBpParams reads, not from bpString.
	 */
	public void submitBpData(String bpString) {
		new Thread(new SubmitBpTask(this)).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			// Case 4 reloads the saved meter from preferences, drops any current link, and
			// connects to the stored address if there is one, setting connectState to match.
			case 4:
				SharedPreferences preferences = getSharedPreferences(blePrefName, MODE_PRIVATE);
				deviceName =
						preferences.getString(removeSpaces(devicePrefix) + "_history_BthName", "");
				deviceAddress =
						preferences.getString(removeSpaces(devicePrefix) + "_history_BthAddress", "");
				if (bleManager.isConnected()) {
					bleManager.disconnect();
					connectState = 0;
				}
				if (deviceAddress.length() > 0) {
					bleManager.connect(deviceAddress);
					connectState = 1;
				}
				break;
			// Case 5 reloads the day only when the other screen returned RESULT_OK.
			case 5:
				if (resultCode == RESULT_OK) {
					syncDevice();
				}
				break;
			default:
				break;
		}
	}

	private void syncDevice() {
		new Thread(new SyncDeviceTask(this)).start();
	}

	/**
	 * Builds the getbpdaydata request for the viewed user and returns the JSON from
	 * appContext.fetchJson; any exception passes to the caller.
	 */
	final JSONObject requestBpDayData() throws Exception {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getbpdaydata");
		params.put("userid", "" + this.appContext.getUserId());
		params.put("foruserid", userId);
		// The xapikey is ToastUtils.sign over the apppush endpoint address followed by action, own
		// user id and viewed user id, while the request itself goes to the bloodpressure address.
		String xapikey = ToastUtils.sign("http://health.example:8866/act/json_201411/apppush.jsp"
				+ params.get("action") + params.get("userid") + userId);
		JSONObject json = this.appContext.fetchJson(xapikey,
				"http://health.example:8866/act/json_201411/bloodpressure.jsp", true, params);
		return json;
	}

	/**
	 * For example the devicePrefix SZLSD SPPLE Module becomes SZLSDSPPLEModule, the prefix of the
	 * saved device preference keys.
	 */
	public String removeSpaces(String name) {
		String newName = name.replace(" ", ""); // 去空格
		return newName;
	}

	final void onDataLoaded() {
	}

	private String blePrefName = "BLE_Device";

	/**
	 * Reads one frame from the start of buffer and returns how many bytes to drop. It returns 0 to
	 * wait for more bytes, the frame length when a frame was used, or count to drop everything
	 * when header, checksum or command do not match.
	 */
	private int parsePacket(byte[] buffer, int count) {
		ToastUtils.debug("", "transform 001");
		// At least six bytes are needed before the header and length byte can be judged.
		if (count < 6) return 0;
		ToastUtils.debug("", "transform 002");
		// an invalid header leaves the count unchanged
		if (!(buffer[0] == (byte) 0xD0 && buffer[1] == (byte) 0xC2)) return count;
		ToastUtils.debug("", "transform 003");
		// The length byte counts the bytes after the command, checksum included, so the frame is
		// that value plus 4. For example 4 gives 8 bytes: two header bytes, length, command, three
		// payload bytes and the checksum.
		int nLength = toUnsigned(buffer[2]) + 4;
		if (count < nLength) return 0;
		ToastUtils.debug("", "transform 004");
		// The checksum covers bytes from the command up to the one before the last, and the last
		// byte must equal it.
		byte cheackSum = checksum(buffer, nLength - 1);
		if (cheackSum != buffer[nLength - 1]) return count;// invalid packet
		ToastUtils.debug("", "transform 005");
		// buffer[3] and (byte) 0xCB are both sign-extended to int, so the comparisons below match
		// the command bytes as sent.
		int uCmd = buffer[3];// command type
		if (nLength == 8 && uCmd == (byte) 0xCB) {
			// Live cuff pressure is two bytes, high byte first: 0x00 0x78 gives 120. It goes to
			// bleHandler as what 2, together with the heart byte.
			int nbp = toUnsigned(buffer[4]) * 256 + toUnsigned(buffer[5]);
			int nHeart = toUnsigned(buffer[6]);
			ToastUtils.debug("", "nbp=" + nbp + "   nHeart=" + nHeart);
			Message msg = bleHandler.obtainMessage(2);
			msg.arg1 = nbp;
			msg.arg2 = nHeart;
			bleHandler.sendMessage(msg);
			return nLength;
		} else if (nLength == 9 && uCmd == (byte) 0xCC) {
			// A 9-byte 0xCC frame carries the final sbp, dbp and pulse plus one more byte. These
			// are stored in the fields before bleHandler gets what 3, which reads them.
			sbpValue = toUnsigned(buffer[4]);
			dbpValue = toUnsigned(buffer[5]);
			pulseValue = toUnsigned(buffer[6]);
			extraValue = toUnsigned(buffer[7]);
			Message msg = bleHandler.obtainMessage(3);
			bleHandler.sendMessage(msg);
			return nLength;
		}
		return count;
	}

	/**
	 * Maps a signed byte to 0..255: -1 gives 255, and 127 stays 127.
	 */
	public int toUnsigned(byte value) {
		if (value < 0) {
			return 256 + value;
		}
		return value;
	}

	/**
	 * A bitwise CRC-8 over bytes from index 3 up to maxLength, exclusive. Each byte is XORed in,
	 * then eight times the value shifts right and is XORed with 0x8C when the bit shifted out was
	 * 1. The & 0xFF keeps sign bits from shifting in.
	 */
	private byte checksum(byte[] buffer, int maxLength) {
		byte chSum = 0;
		for (int i = 3; i < maxLength; ++i) {
			chSum = (byte) (chSum ^ buffer[i]);
			for (int j = 0; j < 8; ++j) {
				if ((chSum & 0x01) != 0) {
					chSum = (byte) (((chSum & 0xFF) >>> 1) ^ 0x8C);
				} else {
					chSum = (byte) ((chSum & 0xFF) >>> 1);
				}
			}
		}
		return chSum;
	}

	/**
	 * Unregisters the receiver registered in initBle, releases the sound pool, and disconnects the
	 * meter when a BleManager was created.
	 */
	@Override public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(bleReceiver);
		soundPool.release();
		if (bleManager != null) {
			bleManager.disconnect();
		}
	}

	BleManager bleManager = null;
	boolean operating = false;
	private int connectCount = 0;
	/**
	 * With spaces removed, this forms the prefix of the preference keys that hold the last meter's
	 * name and address.
	 */
	String devicePrefix = "SZLSD SPPLE Module";

	/**
	 * Loads the last meter from the BLE_Device preferences and listens for the five meter
	 * broadcasts. BleManager is created only on API 18 or higher, so bleManager stays null below
	 * that.
	 */
	private void initBle() {
		SharedPreferences preferences = getSharedPreferences(blePrefName, MODE_PRIVATE);
		deviceName =
				preferences.getString(removeSpaces(devicePrefix) + "_history_BthName", "");
		deviceAddress =
				preferences.getString(removeSpaces(devicePrefix) + "_history_BthAddress", "");
		IntentFilter filter = new IntentFilter();
		filter.addAction("BLEBP_ACTION_RECVDATA");
		filter.addAction("BLEBP_ACTION_WRITEOK");
		filter.addAction("BLEBP_ACTION_CONNECTED");
		filter.addAction("BLEBP_ACTION_DISCONNECTED");
		filter.addAction("BLEBP_ACTION_CONNECTTIMEOUT");
		registerReceiver(bleReceiver, filter);
		if (Integer.parseInt(Build.VERSION.SDK) >= 18) {
			bleManager = new BleManager(this);
		}
		bleHandler = new BleHandler(this);
	}

	private void initListHandler() {
		listHandler = new ListHandler(this);
	}

	InputDialog inputDialog = null;

	/**
	 * Builds a date picker preset to today for id 0 (start) or id 1 (end), shows it at once and
	 * returns it; the click listeners call this directly. Calendar.MONTH is already 0-based, as
	 * the picker expects.
	 */
	@Override protected Dialog onCreateDialog(int id) {
		Calendar c = Calendar.getInstance();
		int cyear = c.get(Calendar.YEAR);
		int cmonth = c.get(Calendar.MONTH);
		int cday = c.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = null;
		String title = "";
		switch (id) {
			case 0:
				dialog = new DatePickerDialog(this, mDateSetListener_Start, cyear, cmonth, cday);
				title = "" + "选择起始时间";
				break;
			case 1:
				dialog = new DatePickerDialog(this, mDateSetListener_End, cyear, cmonth, cday);
				title = "" + "选择结束时间";
				break;
		}
		dialog.setCancelable(true);
		dialog.setTitle(title);
		dialog.show();
		return dialog;
	}

	// 起始时间
	private DatePickerDialog.OnDateSetListener mDateSetListener_Start = new StartDateSetListener(this);

	// 结束时间
	private DatePickerDialog.OnDateSetListener mDateSetListener_End = new EndDateSetListener(this);

	InputDialog.Callback inputCallback = new ValueInputCallback(this);

	public void openMenu(View v) {
		finish();
	}

	/**
	 * Opens a tip link by starting PhoneCareService as an activity with the url and a fixed title.
	 */
	@Override public void onLinkClick(View view, String url) {
		Intent intent = new Intent(this, PhoneCareService.class);
		intent.putExtra("http", url);
		intent.putExtra("title", "血压健康贴士");
		startActivity(intent);
	}

	@Override public void onUserAction(View string, String besyId, String ownerUserId) {

	}

	private final BroadcastReceiver bleReceiver = new BleReceiver(this);
	/**
	 * Collects meter bytes across broadcasts until parsePacket finds a whole frame.
	 */
	byte[] rxBuffer = new byte[256];// send and receive buffer
	byte[] txBuffer = new byte[256];// send and receive buffer

	/**
	 * Number of valid bytes at the start of rxBuffer; BleReceiver adds to it and subtracts each
	 * used or dropped prefix.
	 */
	int rxCount = 0;

	/** 显示一天的血压: 最近的一条, 与那天的各条 (报告列表) */
	static class DayHandler extends Handler {
		final HealthXueyaActivity activity;

		DayHandler(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		/**
		 * Every reply first ends both pull refreshes, then must be a JSON object with type true.
		 * Otherwise its msg, or a generic error text, is shown and nothing else changes.
		 */
		@Override
		public void handleMessage(Message msg) {
			HealthXueyaActivity a = activity;
			a.scrollRefresh.onPullDownRefreshComplete();
			if (a.refreshListView != null) {
				a.refreshListView.onPullDownRefreshComplete();
			}
			// An obj that is not a JSONObject counts as a failed reply.
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(a, json != null ? json.optString("msg", "发生未知错误") : "发生未知错误");
				return;
			}
			// what 10 is a save reply: show its message, return to tab 1, take the input date as
			// userTime and reload the day.
			if (msg.what == 10) {
				ToastUtils.showToast(a, json.optString("msg", "保存成功"));
				a.tab1Radio.setChecked(true);
				a.showTab(1);
				a.userTime = a.inputDateText.getText().toString();
				a.fetchBpDay(2, a.listHandler);
				return;
			}
			// what 3 replaces recordList and its adapter from jsonarray; selectRecord later
			// indexes into this same list.
			if (msg.what == 3) {
				a.recordList = beans(json.optJSONArray("jsonarray"));
				a.recordAdapter = new DataListAdapter(a, a.recordList, a, 1);
				a.listView.setAdapter(a.recordAdapter);
				return;
			}
			// Any other what is a day reply. It is kept for the arrows, its first jsonarray item
			// fills the summary when present, and listArry fills the report list.
			a.dataObject = json;
			a.dayArray = json.optJSONArray("jsonarray");
			a.listArray = json.optJSONArray("listArry");
			// userTime keeps its current value when the reply has no nowdate.
			a.userTime = json.optString("nowdate", a.userTime);
			if (a.dayArray != null && a.dayArray.length() > 0) {
				a.parseBpJson(a.dayArray.optJSONObject(0));
				a.refreshValues();
			}
			a.reportAdapter = new ReportListAdapter(a, beans(a.listArray), a);
			a.reportListView.setAdapter(a.reportAdapter);
		}

		/**
		 * Turns each array element into a BloodPressureBean with parseListItem; a null array gives
		 * an empty list.
		 */
		static List<BloodPressureBean> beans(JSONArray array) {
			List<BloodPressureBean> list = new ArrayList<BloodPressureBean>();
			for (int i = 0; array != null && i < array.length(); i++) {
				BloodPressureBean bean = new BloodPressureBean();
				bean.parseListItem(array.optJSONObject(i));
				list.add(bean);
			}
			return list;
		}
	}

	/**
	 * ListHandler and DataHandler add nothing to DayHandler. listHandler serves the first load,
	 * refreshes, saves and the record list, and dataHandler serves the day arrows.
	 */
	static class ListHandler extends DayHandler {
		ListHandler(HealthXueyaActivity activity) {
			super(activity);
		}
	}

	static class DataHandler extends DayHandler {
		DataHandler(HealthXueyaActivity activity) {
			super(activity);
		}
	}

	/** 156: 显示在记录列表里选中的一条 */
	static class UiHandler extends Handler {
		private final HealthXueyaActivity activity;

		UiHandler(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// selectRecord fills the strings before posting 156, so showSelectedRecord sees the
			// chosen record.
			if (msg.what == 156) {
				activity.showSelectedRecord();
			}
		}
	}

	/** 血压计: 2 为测量中的压力, 3 为测得的结果, 填到录入页并保存 */
	static class BleHandler extends Handler {
		private final HealthXueyaActivity activity;

		BleHandler(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			HealthXueyaActivity a = activity;
			// what 2 shows the live cuff pressure in the systolic view and the heart value in the
			// pulse view while measuring.
			if (msg.what == 2) {
				a.sbpValueText.setText("" + msg.arg1);
				a.pulseValueText.setText("" + msg.arg2);
			} else if (msg.what == 3) {
				// The input fields are filled before submitting because AddBpParams reads the
				// values from them.
				a.sbpInputText.setText("" + a.sbpValue);
				a.dbpInputText.setText("" + a.dbpValue);
				a.pulseInputText.setText("" + a.pulseValue);
				a.submitBpData(a.sbpValue + "/" + a.dbpValue);
			}
		}
	}

	/** 血压计的连接与收到的字节 (攒够一帧即解析) */
	static class BleReceiver extends BroadcastReceiver {
		private final HealthXueyaActivity activity;

		BleReceiver(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			HealthXueyaActivity a = activity;
			String action = intent.getAction();
			// A connect broadcast sets state 2 and plays the loaded sound; disconnect and timeout
			// both reset the state to 0.
			if ("BLEBP_ACTION_CONNECTED".equals(action)) {
				a.connectState = 2;
				a.soundPool.play(a.soundId, 1, 1, 0, 0, 1);
			} else if ("BLEBP_ACTION_DISCONNECTED".equals(action) || "BLEBP_ACTION_CONNECTTIMEOUT".equals(action)) {
				a.connectState = 0;
			} else if ("BLEBP_ACTION_RECVDATA".equals(action)) {
				byte[] data = intent.getByteArrayExtra("data");
				// Bytes are appended only while rxBuffer has room, so bytes beyond its 256 slots
				// are dropped from this broadcast.
				for (int i = 0; data != null && i < data.length && a.rxCount < a.rxBuffer.length; i++) {
					a.rxBuffer[a.rxCount++] = data[i];
				}
				int used;
				// Parses while frames can be used, shifting the rest to the front; 12 bytes with a
				// valid 8-byte frame first leave 4. A 0 result stops the loop to wait, and a
				// result equal to rxCount empties the buffer.
				while (a.rxCount > 0 && (used = a.parsePacket(a.rxBuffer, a.rxCount)) > 0) {
					System.arraycopy(a.rxBuffer, used, a.rxBuffer, 0, a.rxCount - used);
					a.rxCount -= used;
				}
			}
		}
	}

	/** 与上次连过的血压计连接 */
	static class ConnectClickListener implements View.OnClickListener {
		private final HealthXueyaActivity activity;

		ConnectClickListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Needs a BleManager and a saved address; otherwise asks the user to pick a meter
			// first.
			if (activity.bleManager != null && activity.deviceAddress.length() > 0) {
				activity.connectState = 1;
				activity.bleManager.connect(activity.deviceAddress);
			} else {
				ToastUtils.showToast(activity, "请先选择血压计");
			}
		}
	}

	/**
	 * Behaves exactly like the connect button, for the image view.
	 */
	static class PostImageClickListener extends ConnectClickListener {
		PostImageClickListener(HealthXueyaActivity activity) {
			super(activity);
		}
	}

	static class StartTimeClickListener implements View.OnClickListener {
		private final HealthXueyaActivity activity;

		StartTimeClickListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// 0 and 1 choose the start and end pickers in onCreateDialog.
			activity.onCreateDialog(0);
		}
	}

	static class EndTimeClickListener implements View.OnClickListener {
		private final HealthXueyaActivity activity;

		EndTimeClickListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.onCreateDialog(1);
		}
	}

	static class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
		private final HealthXueyaActivity activity;

		StartDateSetListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker month is 0-based, so 1 is added before formatting.
			activity.startTimeText.setText(ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth));
		}
	}

	static class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
		private final HealthXueyaActivity activity;

		EndDateSetListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			activity.endTimeText.setText(ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth));
		}
	}

	/** 所选日期范围的血压报表 */
	static class ReportClickListener implements View.OnClickListener {
		private final HealthXueyaActivity activity;

		ReportClickListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			HealthXueyaActivity a = activity;
			// Passes the start and end texts as they stand, plus the viewed user's id, name and
			// picture, to HistoryXueyaActivity.
			a.startActivity(new Intent(a, HistoryXueyaActivity.class).putExtra("hand", true)
					.putExtra("start", a.startTimeText.getText().toString()).putExtra("end", a.endTimeText.getText().toString())
					.putExtra("key_userid", a.userId).putExtra("key_username", a.userName).putExtra("key_headpic", a.headPic));
		}
	}

	/** 点一个数值栏, 输入那个数值 */
	static class ValueClickListener implements View.OnClickListener {
		private final HealthXueyaActivity activity;
		private final String title;
		private final int target;

		ValueClickListener(HealthXueyaActivity activity, String title, int target) {
			this.activity = activity;
			this.title = title;
			this.target = target;
		}

		@Override
		public void onClick(View v) {
			// Creates a new InputDialog on each click, bound to the input view with the given id;
			// inputCallback writes the entered value back into it.
			activity.inputDialog = new InputDialog(activity, title, (TextView) activity.findViewById(target),
					activity.inputCallback);
			activity.inputDialog.show();
		}
	}

	static class SbpClickListener extends ValueClickListener {
		SbpClickListener(HealthXueyaActivity activity) {
			super(activity, "收缩压(高压)", R.id.tv_xueya_cout_sbp);
		}
	}

	static class DbpClickListener extends ValueClickListener {
		DbpClickListener(HealthXueyaActivity activity) {
			super(activity, "舒张压(低压)", R.id.tv_xueya_cout_dbp);
		}
	}

	static class PulseClickListener extends ValueClickListener {
		PulseClickListener(HealthXueyaActivity activity) {
			super(activity, "心率", R.id.tv_xueya_cout_pulse);
		}
	}

	/**
	 * Ignores the activity and writes the entered text into the target view.
	 */
	static class ValueInputCallback implements InputDialog.Callback {
		ValueInputCallback(HealthXueyaActivity activity) {
		}

		@Override
		public void onInput(TextView target, String value) {
			target.setText(value);
		}
	}

	static class InputDateClickListener implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
		private final HealthXueyaActivity activity;

		InputDateClickListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The fields keep a 1-based month, so 1 is subtracted for the picker and added back
			// when a date is set.
			new DatePickerDialog(activity, this, activity.year, activity.month - 1, activity.day).show();
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			activity.year = year;
			activity.month = monthOfYear + 1;
			activity.day = dayOfMonth;
			activity.inputDateText.setText(ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth));
		}
	}

	static class InputTimeClickListener implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {
		private final HealthXueyaActivity activity;

		InputTimeClickListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens on the stored hour and minute in 24-hour form; the chosen time is stored back
			// into them.
			new TimePickerDialog(activity, this, activity.hour, activity.minute, true).show();
		}

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			activity.hour = hourOfDay;
			activity.minute = minute;
			activity.inputTimeText.setText(ToastUtils.formatTime(hourOfDay, minute));
		}
	}

	/** 前一天 (或后一天) 有记录时载入那天 */
	static class DayArrowClickListener implements View.OnClickListener {
		private final HealthXueyaActivity activity;
		private final String key;
		private final int noMore;

		DayArrowClickListener(HealthXueyaActivity activity, String key, int noMore) {
			this.activity = activity;
			this.key = key;
			this.noMore = noMore;
		}

		@Override
		public void onClick(View v) {
			// optString gives an empty string for a missing key, so a missing date, or no day
			// reply yet, shows the noMore text instead of loading.
			String day = activity.dataObject == null ? "" : activity.dataObject.optString(key);
			if (day.length() > 0) {
				activity.loadDayData(1, activity.dataHandler, day);
			} else {
				ToastUtils.showToast(activity, noMore);
			}
		}
	}

	static class LeftArrowClickListener extends DayArrowClickListener {
		LeftArrowClickListener(HealthXueyaActivity activity) {
			super(activity, "prvdate", R.string.history_data);
		}
	}

	static class RightArrowClickListener extends DayArrowClickListener {
		RightArrowClickListener(HealthXueyaActivity activity) {
			super(activity, "nextdate", R.string.update_data);
		}
	}

	static class SaveClickListener implements View.OnClickListener {
		private final HealthXueyaActivity activity;

		SaveClickListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The joined sbp/dbp text is passed, but the task reads the input fields itself.
			if (activity.validateInput()) {
				activity.submitBpData(activity.sbpInputText.getText() + "/" + activity.dbpInputText.getText());
			}
		}
	}

	/** 底部标签: 1 动态, 2 录入, 3 记录 (第一次打开时载入记录) */
	static class TabClickListener implements View.OnClickListener {
		private final HealthXueyaActivity activity;
		private final int tab;

		TabClickListener(HealthXueyaActivity activity, int tab) {
			this.activity = activity;
			this.tab = tab;
		}

		@Override
		public void onClick(View v) {
			activity.showTab(tab);
			// A null refreshListView means tab 3 has not been opened yet, so the list is built and
			// fetched only on the first visit; later visits keep the shown list.
			if (tab == 3 && activity.refreshListView == null) {
				activity.initRefreshList();
				activity.fetchBpList(3, activity.listHandler);
			}
		}
	}

	static class Tab1ClickListener extends TabClickListener {
		Tab1ClickListener(HealthXueyaActivity activity) {
			super(activity, 1);
		}
	}

	static class Tab2ClickListener extends TabClickListener {
		Tab2ClickListener(HealthXueyaActivity activity) {
			super(activity, 2);
		}
	}

	static class Tab3ClickListener extends TabClickListener {
		Tab3ClickListener(HealthXueyaActivity activity) {
			super(activity, 3);
		}
	}

	static class RecordRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		private final HealthXueyaActivity activity;

		RecordRefreshListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pulling the record list fetches it again with flag 3; DayHandler ends the refresh
			// animation.
			activity.fetchBpList(3, activity.listHandler);
		}
	}

	static class ScrollRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		private final HealthXueyaActivity activity;

		ScrollRefreshListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Pulling the summary reloads the day with flag 2 on listHandler.
			activity.fetchBpDay(2, activity.listHandler);
		}
	}

	static class RecordItemClickListener implements AdapterView.OnItemClickListener {
		private final HealthXueyaActivity activity;

		RecordItemClickListener(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The position is used directly as an index into recordList.
			activity.selectRecord(position);
		}
	}

	/** 别的界面改了记录之后: 重新载入显示中的那天 */
	static class SyncDeviceTask implements Runnable {
		private final HealthXueyaActivity activity;

		SyncDeviceTask(HealthXueyaActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs on its own thread only to call fetchBpDay, which starts another thread for the
			// request.
			activity.fetchBpDay(2, activity.listHandler);
		}
	}
}
