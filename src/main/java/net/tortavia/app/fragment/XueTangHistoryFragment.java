/*
 * Shows a seven-day blood sugar table and opens a report screen for either those days or a date
 * range the user picks. onCreateView binds the header views and the 7×8 cell grid, then forces a
 * "getbgdatalist" request; the reply, or the cached copy on failure, reaches handleResponse and
 * then fillTable. fillTable writes the dates into column 0 and places each reading by matching its
 * date to a row and its timetype to a column, and it keeps the date list and the raw readings JSON
 * for the report. Picking a start or end date switches the fragment into range mode, after which
 * the query button sends the picked range instead of the table data.
 */
package net.tortavia.app.fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import android.widget.DatePicker;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import net.tortavia.app.AppContext;
import net.tortavia.app.ui.HistoryXuetangActivity;
import net.tortavia.app.ui.MyHealthXueTangInfoActivity;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 血糖历史数据
 * <p>
 * 7天的数据统计汇总，并展示
 * </p>
 * 
 */
public class XueTangHistoryFragment extends Fragment implements View.OnClickListener {

	private static final String BLOOD_SUGAR_URI = "http://health.example:8866/act/json_201411/bloodglucose.jsp";

	private View rootView;
	/**
	 * onCreateView casts the host to this class, so the fragment only works inside it; history
	 * also reads the user name and head picture from it.
	 */
	MyHealthXueTangInfoActivity activity;
	private AppContext appContext;

	TextView startText, endText;
	private Button queryButton;

	private ArrayList<String> dateList;
	/**
	 * Indexed [row][column]: rows 0–6 are the days in server order, column 0 holds the date and
	 * columns 1–7 hold readings by timetype 1–7.
	 */
	private TextView cellViews[][] = new TextView[7][8];

	/**
	 * Set to true by either date listener and never set back to false in this class, so once a
	 * date is picked the query button always uses the picked range.
	 */
	boolean rangeMode = false;// 日期范围选择模式
	boolean pickerOpen = false;

	private String userId = "";
	/**
	 * Raw "jsonarray" text from the last fill; it stays empty when fillTable returns early, which
	 * makes history refuse the non-range report.
	 */
	private String dataJson = "";

	/**
	 * Must run before any fill, because fillTable writes every one of the 56 cells; layout id
	 * tv_data_R_C maps to cellViews[R-1][C].
	 */
	private void bindCells() {
		// first column are all dates
		cellViews[0][0] = (TextView) rootView.findViewById(R.id.tv_date1);
		cellViews[1][0] = (TextView) rootView.findViewById(R.id.tv_date2);
		cellViews[2][0] = (TextView) rootView.findViewById(R.id.tv_date3);
		cellViews[3][0] = (TextView) rootView.findViewById(R.id.tv_date4);
		cellViews[4][0] = (TextView) rootView.findViewById(R.id.tv_date5);
		cellViews[5][0] = (TextView) rootView.findViewById(R.id.tv_date6);
		cellViews[6][0] = (TextView) rootView.findViewById(R.id.tv_date7);

		// init day 1
		cellViews[0][1] = (TextView) rootView.findViewById(R.id.tv_data_1_1);
		cellViews[0][2] = (TextView) rootView.findViewById(R.id.tv_data_1_2);
		cellViews[0][3] = (TextView) rootView.findViewById(R.id.tv_data_1_3);
		cellViews[0][4] = (TextView) rootView.findViewById(R.id.tv_data_1_4);
		cellViews[0][5] = (TextView) rootView.findViewById(R.id.tv_data_1_5);
		cellViews[0][6] = (TextView) rootView.findViewById(R.id.tv_data_1_6);
		cellViews[0][7] = (TextView) rootView.findViewById(R.id.tv_data_1_7);

		// init day 2
		cellViews[1][1] = (TextView) rootView.findViewById(R.id.tv_data_2_1);
		cellViews[1][2] = (TextView) rootView.findViewById(R.id.tv_data_2_2);
		cellViews[1][3] = (TextView) rootView.findViewById(R.id.tv_data_2_3);
		cellViews[1][4] = (TextView) rootView.findViewById(R.id.tv_data_2_4);
		cellViews[1][5] = (TextView) rootView.findViewById(R.id.tv_data_2_5);
		cellViews[1][6] = (TextView) rootView.findViewById(R.id.tv_data_2_6);
		cellViews[1][7] = (TextView) rootView.findViewById(R.id.tv_data_2_7);

		// init day 3
		cellViews[2][1] = (TextView) rootView.findViewById(R.id.tv_data_3_1);
		cellViews[2][2] = (TextView) rootView.findViewById(R.id.tv_data_3_2);
		cellViews[2][3] = (TextView) rootView.findViewById(R.id.tv_data_3_3);
		cellViews[2][4] = (TextView) rootView.findViewById(R.id.tv_data_3_4);
		cellViews[2][5] = (TextView) rootView.findViewById(R.id.tv_data_3_5);
		cellViews[2][6] = (TextView) rootView.findViewById(R.id.tv_data_3_6);
		cellViews[2][7] = (TextView) rootView.findViewById(R.id.tv_data_3_7);

		// init day 4
		cellViews[3][1] = (TextView) rootView.findViewById(R.id.tv_data_4_1);
		cellViews[3][2] = (TextView) rootView.findViewById(R.id.tv_data_4_2);
		cellViews[3][3] = (TextView) rootView.findViewById(R.id.tv_data_4_3);
		cellViews[3][4] = (TextView) rootView.findViewById(R.id.tv_data_4_4);
		cellViews[3][5] = (TextView) rootView.findViewById(R.id.tv_data_4_5);
		cellViews[3][6] = (TextView) rootView.findViewById(R.id.tv_data_4_6);
		cellViews[3][7] = (TextView) rootView.findViewById(R.id.tv_data_4_7);

		// init day 5
		cellViews[4][1] = (TextView) rootView.findViewById(R.id.tv_data_5_1);
		cellViews[4][2] = (TextView) rootView.findViewById(R.id.tv_data_5_2);
		cellViews[4][3] = (TextView) rootView.findViewById(R.id.tv_data_5_3);
		cellViews[4][4] = (TextView) rootView.findViewById(R.id.tv_data_5_4);
		cellViews[4][5] = (TextView) rootView.findViewById(R.id.tv_data_5_5);
		cellViews[4][6] = (TextView) rootView.findViewById(R.id.tv_data_5_6);
		cellViews[4][7] = (TextView) rootView.findViewById(R.id.tv_data_5_7);

		// init day 6
		cellViews[5][1] = (TextView) rootView.findViewById(R.id.tv_data_6_1);
		cellViews[5][2] = (TextView) rootView.findViewById(R.id.tv_data_6_2);
		cellViews[5][3] = (TextView) rootView.findViewById(R.id.tv_data_6_3);
		cellViews[5][4] = (TextView) rootView.findViewById(R.id.tv_data_6_4);
		cellViews[5][5] = (TextView) rootView.findViewById(R.id.tv_data_6_5);
		cellViews[5][6] = (TextView) rootView.findViewById(R.id.tv_data_6_6);
		cellViews[5][7] = (TextView) rootView.findViewById(R.id.tv_data_6_7);

		// init day 7
		cellViews[6][1] = (TextView) rootView.findViewById(R.id.tv_data_7_1);
		cellViews[6][2] = (TextView) rootView.findViewById(R.id.tv_data_7_2);
		cellViews[6][3] = (TextView) rootView.findViewById(R.id.tv_data_7_3);
		cellViews[6][4] = (TextView) rootView.findViewById(R.id.tv_data_7_4);
		cellViews[6][5] = (TextView) rootView.findViewById(R.id.tv_data_7_5);
		cellViews[6][6] = (TextView) rootView.findViewById(R.id.tv_data_7_6);
		cellViews[6][7] = (TextView) rootView.findViewById(R.id.tv_data_7_7);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.my_family_bloodsugar_history, null);
		activity = (MyHealthXueTangInfoActivity) getActivity();
		appContext = (AppContext) activity.getApplication();
		// The shown user's id, sent as foruserid and passed on to the report screen.
		userId = activity.getIntent().getStringExtra("key_userid");

		// init cells pointer
		bindViews();

		return rootView;
	}

	private void bindViews() {
		queryButton = (Button) rootView.findViewById(R.id.btn_history);
		startText = (TextView) rootView.findViewById(R.id.tv_time_start);
		endText = (TextView) rootView.findViewById(R.id.tv_time_end);

		queryButton.setOnClickListener(this);
		startText.setOnClickListener(this);
		endText.setOnClickListener(this);

		// just init data
		bindCells();
		// load data.
		loadHistory(true);
	}

	/**
	 * 处理服务器返回的响应值
	 * 
	 * @param resp
	 */
	private void handleResponse(final JSONObject resp) {
		// A null reply only arrives from the error listener when no cached copy existed.
		if (resp == null) {
			ToastUtils.showToast(appContext, "暂时未有信息");
		} else {

			// A missing "type" reads as false and is handled as a server failure, leaving the
			// table unchanged.
			final Boolean status = resp.optBoolean("type");

			if (!status) {// 失败：
				ToastUtils.showToast(appContext,
						resp.optString("msg", "发生未知错误"));
			} else {
				fillTable(resp);
			}
		}
	}

	/**
	 * Sends only the action and the two user ids, with no date.
	 */
	private void loadHistory(boolean force) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "getbgdatalist");
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", userId);

		// Looked up even on a forced load so HistoryErrorListener can fall back to it.
		JSONObject json = appContext.getCachedJson(
				BLOOD_SUGAR_URI, params);
		if (json != null && !force) {
			handleResponse(json);
		} else {
			appContext.requestJsonWithErrorListener(
					BLOOD_SUGAR_URI, params,
					new HistorySuccessListener(this),
					new HistoryErrorListener(this, json));
		}
	}

	private void showDatePicker(String title,
			DatePickerDialog.OnDateSetListener listener) {
		pickerOpen = false;
		// The dialog opens on today's date; setCancelable(false) stops the back key and outside
		// taps from closing it.
		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		DatePickerDialog dialog = new DatePickerDialog(activity, listener,
				year, month, day);
		dialog.setCancelable(false);
		dialog.setTitle(title);
		dialog.show();
	}

	/**
	 * Built when the fragment is created; each holds this fragment and writes straight into its
	 * start and end text views.
	 */
	private DatePickerDialog.OnDateSetListener endListener = new EndDateSetListener(this);
	private DatePickerDialog.OnDateSetListener startListener = new StartDateSetListener(this);

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_time_start:
			// set start time
			showDatePicker("选择起始时间", startListener);
			break;
		case R.id.tv_time_end:
			// set end time
			showDatePicker("选择结束时间", endListener);
			break;
		case R.id.btn_history:
			history(v);
			break;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	final void fillTable(JSONObject result) {
		// A missing starttime or endtime leaves the placeholder "----/--/--", which history checks
		// for in range mode.
		startText.setText(result.optString("starttime", "----/--/--"));
		endText.setText(result.optString("endtime", "----/--/--"));
		// let's reset data:
		for (int i = 0; i < 7; i++) {
			for (int j = 0; j < 8; j++) {
				if (j == 0) {
					cellViews[i][j].setText("--/--");
				} else {
					cellViews[i][j].setText("--");
				}
			}
		}

		JSONObject json = null;
		JSONArray array;
		// get 7 days date;

		array = result.optJSONArray("datejsonarray");
		// Reused across fills and cleared each time, so it always holds only the dates of the
		// latest reply.
		if (dateList == null)
			dateList = new ArrayList<String>();
		else
			dateList.clear();
		if (array != null && array.length() > 0) {
			// Each date element sets both the date list and column 0 of the row with the same
			// index.
			for (int i = 0; i < array.length(); i++) {
				json = array.optJSONObject(i);
				if (json != null) {
					dateList.add(json.optString("bg_measure_time", ""));
					/* ordinate X */
					cellViews[i][0].setText(dateList.get(i));
				}
			}
		}
		// get values
		array = result.optJSONArray("jsonarray");
		dataJson = "";
		// Readings are placed only when exactly seven dates arrived; otherwise dataJson stays
		// empty and the non-range report is refused.
		if (dateList.size() != 7 || array == null || array.length() <= 0) {
			return;
		}

		dataJson = array.toString();

		int size;
		JSONArray glu;
		JSONObject obj;
		int timeType;
		int dayIndex;

		for (int i = 0; i < array.length(); i++) {
			json = array.optJSONObject(i);
			if (json == null)
				continue;
			glu = json.optJSONArray("bloodglucoselist");
			// get index
			dayIndex = dateList.indexOf(json.optString("bg_measure_time", "--"));
			if (dayIndex < 0)
				continue;

			// fill data to cell
			if (glu != null && (size = glu.length()) > 0) {
				for (int k = 0; k < size; k++) {
					obj = glu.optJSONObject(k);
					// timetype chooses the column, so timetype 3 writes cellViews[dayIndex][3]; a
					// missing timetype gives 0 and is skipped because column 0 holds the date, and
					// a later reading with the same timetype overwrites an earlier one.
					timeType = obj.optInt("timetype", 0);
					if (timeType == 0) {
						continue;
					}
					cellViews[dayIndex][timeType].setText(obj.optString(
							"bloodglucose", "--"));
				}
			}
		}
	}

	/**
	 * Range mode sends the two picked dates with hand=true; otherwise it sends the date list and
	 * the raw readings with hand=false.
	 */
	public void history(View v) {
		if (rangeMode) {
			String start = startText.getText().toString();
			String end = endText.getText().toString();
			// If either end still shows the placeholder, for example when only a start date was
			// picked, the tap does nothing and shows no message.
			if (start.equals("----/--/--") || end.equals("----/--/--")) {
				return;
			}
			Intent intent = new Intent(activity, HistoryXuetangActivity.class);
			intent.putExtra("hand", true);
			intent.putExtra("start", start);
			intent.putExtra("end", end);
			intent.putExtra("key_userid", userId);
			intent.putExtra("key_username", activity.getUserName());
			intent.putExtra("key_headpic", activity.getHeadPic());
			startActivity(intent);
		} else {
			// The table mode needs both a date list and readings from the last fill; otherwise a
			// notice is shown.
			if (dateList == null || dateList.size() <= 0
					|| StringUtils.isEmpty(dataJson)) {
				ToastUtils.showNotice(activity, "无数据，无法查看数据报表");
				return;
			}

			Intent intent = new Intent(activity, HistoryXuetangActivity.class);
			intent.putExtra("hand", false);
			// An ArrayList of String is Serializable, so the whole date list travels in the
			// intent.
			intent.putExtra("date_list", dateList);
			intent.putExtra("data", dataJson);
			intent.putExtra("key_userid", userId);
			intent.putExtra("key_username", activity.getUserName());
			intent.putExtra("key_headpic", activity.getHeadPic());
			startActivity(intent);
		}
	}

	static class HistorySuccessListener implements Response.Listener<JSONObject> {
		private final XueTangHistoryFragment fragment;

		HistorySuccessListener(XueTangHistoryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onResponse(JSONObject response) {
			fragment.handleResponse(response);
		}
	}

	/** 请求失败时显示缓存的那一份 */
	static class HistoryErrorListener implements Response.ErrorListener {
		private final XueTangHistoryFragment fragment;
		private final JSONObject cache;

		HistoryErrorListener(XueTangHistoryFragment fragment, JSONObject cache) {
			this.fragment = fragment;
			this.cache = cache;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// cache may be null, which handleResponse reports with its "no information" toast.
			fragment.handleResponse(cache);
		}
	}

	/** 选了起始 (或结束) 日期: 报表按所选的日期范围查看 */
	static class StartDateSetListener implements DatePickerDialog.OnDateSetListener {
		private final XueTangHistoryFragment fragment;

		StartDateSetListener(XueTangHistoryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// The picker's month is zero-based, hence +1 before formatting.
			fragment.startText.setText(ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth));
			fragment.rangeMode = true;
		}
	}

	static class EndDateSetListener implements DatePickerDialog.OnDateSetListener {
		private final XueTangHistoryFragment fragment;

		EndDateSetListener(XueTangHistoryFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			// Same month correction as the start listener; either date alone switches the fragment
			// to range mode.
			fragment.endText.setText(ToastUtils.formatDate(year, monthOfYear + 1, dayOfMonth));
			fragment.rangeMode = true;
		}
	}
}
