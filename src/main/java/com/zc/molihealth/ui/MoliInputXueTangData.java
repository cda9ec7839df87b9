/*
 * Lets the user record a blood-sugar reading, with a measurement time, a time type chosen from a
 * grid and a share choice, and submit it. initData creates the DataHttp request from the stored
 * user and loads the type labels. It also builds a picker spanning 0.0 to 33.9. initWidget fills
 * the request with defaults: the current time, time type 1 and share flag "1". It then attaches
 * the grid adapter, which marks the cell at selectType. Picks from the grid, the time dialog and
 * the value picker each update both the screen and the request. Save submits it through
 * DataSyncPresenter, and success opens MoliXueTangDynamic.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.DataSyncPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.httpbean.DataHttp;
import com.zc.molihealth.ui.widget.wheelviewset.DatePickerDialog;
import com.zc.molihealth.ui.widget.wheelviewset.NumberPickerDialog;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelView;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;

/*
* 血糖录入界面Activity
* */

public class MoliInputXueTangData extends TitleBarActivity implements
		CompoundButton.OnCheckedChangeListener,BaseCallback {

	public static final String TAG="MoliInputXueTangData";
	/**
	 * Taps on views bound with click = true are handled in widgetClick.
	 */
	@BindView(id = R.id.ll_measure_time, click = true)
	private RelativeLayout rl_measure_time;
	@BindView(id = R.id.ll_xuetang_data, click = true)
	private RelativeLayout ll_xueya_data;
	@BindView(id = R.id.tv_measure_time)
	private TextView tv_measure_time;
	/**
	 * Filled by the value picker and read by isValueEntered.
	 */
	@BindView(id = R.id.tv_xuetang_data)
	private TextView tv_xueya_data;
	@BindView(id = R.id.cb_share)
	private CheckBox cb_share;
	@BindView(id = R.id.gv_type)
	private GridView gv_type;

	private User user;

	/**
	 * Labels for the type grid, loaded in initData; their count is the grid's item count.
	 */
	private String[] xuetangtype;
	/**
	 * Index of the chosen grid cell; it starts at 0, so the first type is selected, and the
	 * request's timetype is always this plus 1.
	 */
	private int selectType;
	private TypeAdapter adapter;
	private DisplayMetrics metric;
	/**
	 * Built once in initData and shown again on each tap of the value row.
	 */
	private NumberPickerDialog bloodPick;
	private ArrayList<Object> childs;

	private DataHttp dataRequest;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_add_xuetang_data);
	}

	@Override
	protected void onBack() {
		super.onBack();
		this.skipActivity(aty, MoliHealthMain.class);
	}

	@Override
	protected void onStart() {
		super.onStart();
		menuImage.setVisibility(View.GONE);
		menuText.setVisibility(View.VISIBLE);
		menuText.setText("保存");
		titleText.setText("记录血糖");
	}
	
	@Override
	public void initData() {
		super.initData();
		user = UserUtils.getUser(aty);
		dataRequest=new DataHttp();
		dataRequest.setSign(user.getSign());
		dataRequest.setUserid(user.getUserid());

		// Must be loaded before the adapter is attached in initWidget, because getCount reads its
		// length.
		xuetangtype = aty.getResources().getStringArray(R.array.xuetangtype);
		
		final ArrayList<String> wholeParts = new ArrayList<String>();
		final ArrayList<String> tenths = new ArrayList<String>();
		final ArrayList<String> point = new ArrayList<String>();

		// Values 0 to 9 go into both lists, so wholeParts ends as 0 to 33 and tenths as 0 to 9.
		for (int i = 0; i <= 33; i++) {
			if (i < 10) {
				wholeParts.add(i + "");
				tenths.add(i + "");
			} else {
				wholeParts.add(i + "");
			}

		}
		point.add(".");
		// Lists go in as whole part, point, tenths, the order used by setCurrentItems and the
		// select callback.
		bloodPick = new NumberPickerDialog(aty, wholeParts, point, tenths,
				getString(R.string.add_xueTang_data));
	}

	@Override
	public void initWidget() {
		super.initWidget();
		
		String time=DateUtils.getCurrentTime();
		// Characters 5 to 15 of the time string go to the label while the full string goes to the
		// request; a string shorter than 16 characters would make substring throw.
		tv_measure_time.setText(time.substring(5, 16));
		dataRequest.setMeasuretime(time);
		
		// With selectType still 0, timetype 1 is sent unless the user taps another cell.
		dataRequest.setTimetype(selectType + 1);
		dataRequest.setShare_flag("1");
		cb_share.setOnCheckedChangeListener(this);


		adapter = new TypeAdapter();
		gv_type.setAdapter(adapter);
		// A transparent selector leaves the highlight to the selected state that getView sets on
		// tv_type.
		gv_type.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_type.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Tapping the third cell gives position 2, so timetype becomes 3.
				selectType = position;
				dataRequest.setTimetype(selectType + 1);
				if (adapter != null) {
					// Redraws the grid so getView moves the selected state to the new cell.
					adapter.notifyDataSetChanged();
				}
			}
		});

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.ll_measure_time:
			ArrayList<ArrayList<String>> data = MoliUtils.getDatePickerData();

			// The window is dimmed to half opacity while the dialog shows.
			MoliUtils.setWindowAlpha(aty, 0.5f);
			DatePickerDialog datadialog = new DatePickerDialog(aty, data.get(0),
					data.get(1), "测量时间");
			datadialog.showAtLocation(rl_measure_time, Gravity.BOTTOM, 0, 0);
			datadialog.setCurrentItems(data.get(2));
			datadialog
					.setOnDateTimeSelectListener(new DatePickerDialog.OnDateTimeSelectListener() {

						@Override
						public void onClick(String year, String month,
								String day, String hour, String minute) {

							// parseInt drops leading zeros from year, month and day, so "09"
							// becomes 9, while hour and minute stay as extracted digit strings.
							int y = Integer.parseInt(MoliUtils
									.extractDigits(year));
							int m = Integer.parseInt(MoliUtils
									.extractDigits(month));
							int d = Integer.parseInt(MoliUtils
									.extractDigits(day));
							String h = MoliUtils.extractDigits(hour);
							String min = MoliUtils.extractDigits(minute);

							tv_measure_time.setText(m + "-" + d + "  " + h
									+ ":" + min);
							// The stored time is year-month-day, then two spaces, then
							// hour:minute.
							dataRequest.setMeasuretime(y
									+ "-" + m + "-"
									+ d + "  " + h + ":" + min);

						}
					});
			break;

		case R.id.ll_xuetang_data:
			MoliUtils.setWindowAlpha(aty, 0.5f);
			bloodPick.setOnPickerLayoutListener(new NumberPickerDialog.OnPickerLayoutListener() {

				@Override
				public void onPickerLayout(LinearLayout linearLayout,
						WheelView leftWheelView, WheelView middleWheelView,
						WheelView rightWheelView) {
					// Each layout of the picker makes the left wheel wrap its content.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					metric = new DisplayMetrics();
					leftWheelView.setLayoutParams(lp);

				}
			});
			bloodPick
					.showAtLocation(ll_xueya_data, Gravity.BOTTOM, 0, 0);
			ArrayList<String> currentNum = new ArrayList<String>();
			// Opens the wheels at 10.5; each string must match an entry in the three lists.
			currentNum.add("10");
			currentNum.add(".");
			currentNum.add("5");
			bloodPick.setCurrentItems(currentNum);
			bloodPick
					.setOnDoubleSelectListener(new NumberPickerDialog.OnDoubleSelectListener() {

						@Override
						public void onClick(String left, String middle,
								String right) {
							// For example "6" + "." + "2" shows "6.2", and that text goes into the
							// request as a string, not as a parsed number.
							tv_xueya_data.setText(left + middle + right);
							dataRequest.setBgvalue(tv_xueya_data.getText()
									.toString().trim());
						}
					});
			break;

		default:
			break;
		}
	}
	
	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		if (isValueEntered()) {
			// Passes 4 to the presenter, where the weight screen passes 2.
			new DataSyncPresenter(aty, this).sendDataHttp(dataRequest, 4);
		} else {
			ViewInject.toast(aty, getString(R.string.add_xueTang_check));
		}
	}
	
	/**
	 * False when the value label is blank or shows "_ _".
	 */
	private boolean isValueEntered() {
		boolean isEntered = true;
		String strXueyaData = tv_xueya_data.getText().toString().trim();

		if (strXueyaData.isEmpty() || "_ _".equals(strXueyaData)) {
			isEntered = false;
		}
		return isEntered;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The state comes from cb_share itself, which matches the argument because this listener
		// is set only on that box.
		if (cb_share.isChecked()) {
			dataRequest.setShare_flag("1");
		} else {
			dataRequest.setShare_flag("0");
		}

	}
	
	@Override
	public void showProcess(boolean isshow) {

	}

	@Override
	public void showErrorInfo(int err_id, String err_msg, String err_obj) {
		// Errors are shown as a toast with the message text.
		ViewInject.toast(aty, err_msg);
	}

	@Override
	public void onSuccess(Object obj) {
		// Only an HttpRequestFlagMessage result shows the message, sends ACTION_ADD_DATA and moves
		// to MoliXueTangDynamic with the task and full measurement time.
		if(obj instanceof HttpRequestFlagMessage){
			MoliTaskBean task=((HttpRequestFlagMessage) obj).getTask();
			ViewInject.toast(aty, ((HttpRequestFlagMessage) obj).getMessage());
			UserUtils.sendAction(aty,"ACTION_ADD_DATA");
			Intent intent=new Intent(aty, MoliXueTangDynamic.class);
			Bundle bundle=new Bundle();
			bundle.putSerializable("task", task);
			intent.putExtras(bundle);
			intent.putExtra("key_time", dataRequest.getMeasuretime());
			startActivity(intent);
			// Finishing keeps the back button from returning to this form.
			finish();
		}
	}

	/**
	 * One grid cell per label; getItem and getItemId return placeholders, since the click handler
	 * uses only the position.
	 */
	class TypeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return xuetangtype.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TypeViewHolder holder;
			// Inflates a cell only when there is no recycled one, and keeps its holder in the view
			// tag.
			if (convertView == null) {
				holder = new TypeViewHolder();
				convertView = View.inflate(MoliInputXueTangData.this.aty,
						R.layout.item_input_xuetang_type, null);
				holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			} else {
				holder = (TypeViewHolder) convertView.getTag();
			}
			// Sets or clears selected on every bind, so a recycled cell never keeps an old
			// highlight.
			if (position == selectType) {
				holder.tv_type.setSelected(true);
			} else {
				holder.tv_type.setSelected(false);
			}
			holder.tv_type.setText(xuetangtype[position]);
			return convertView;
		}
	}

	/**
	 * Cached in the cell's tag so a reused cell skips findViewById.
	 */
	class TypeViewHolder {
		public TextView tv_type;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Ends the page timing that onResume starts with onPageStart.
		MobclickAgent.onPageEnd("血糖记录");
		MobclickAgent.onPause(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("血糖记录");
		MobclickAgent.onResume(this);
	}
}
