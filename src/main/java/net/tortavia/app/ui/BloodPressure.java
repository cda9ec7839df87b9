/*
 * Blood pressure screen that pages through records, one day per page. loadData runs PressureLoader
 * on a new thread. PressureHandler keeps the reply in jsonObject and records, derives pages and
 * dates from them with RecordPages, and rebuilds the pager on its last page. Each page is a
 * BloodPressureFragment created from its day's JSON. On destroy, saveRecords merges each created
 * fragment's data back into records and writes the whole reply to the app cache. A record entered
 * from the popup menu comes back under request code 4, which triggers a reload.
 */
package net.tortavia.app.ui;


import android.os.Message;
import android.content.DialogInterface;
import android.widget.Toast;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.PopupMenuWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressure extends FragmentActivity {

	AppContext appContext;
	ViewPager viewPager;
	PressurePagerAdapter pagerAdapter;
	/**
	 * Every record from the last reply; collectRecords overwrites entries in place.
	 */
	JSONArray records;
	/**
	 * Per-day record arrays from RecordPages, read in reverse order by the adapter.
	 */
	List<JSONArray> pages = new ArrayList<JSONArray>();
	/**
	 * Page fragments indexed by position; replaced whenever a new adapter is built.
	 */
	BloodPressureFragment[] fragments;
	TextView timeView;
	TextView backTodayView;
	ProgressBar progressBar;
	PopupMenuWindow popupMenu;
	Handler handler;
	JSONObject jsonObject;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	long timestamp;
	String[] dates;
	int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.blood_pressure);

		viewPager = (ViewPager) findViewById(R.id.pressure_vp);
		timeView = (TextView) findViewById(R.id.pressure_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.pressure_pb);
		backTodayView = (TextView) findViewById(R.id.pressure_tv_backtoday);
		handler = new PressureHandler(this);

		loadData(false);
		viewPager.setOnPageChangeListener(new PressurePageChangeListener(
				this));
		popupMenu = new PopupMenuWindow(this, R.layout.health_data_popup_menu,
				findViewById(R.id.pressure_ib_more));
		int[] menuItems = new int[] { R.id.popup_ll_record,
				R.id.popup_ll_history, R.id.popup_ll_ranking,
				R.id.popup_ll_share };
		popupMenu.setItemClickListener(menuItems,
				new PressurePopupMenuListener(this));
	}

	/**
	 * There is no familyMember check here. Progress shows until PressureHandler hides it.
	 */
	public void loadData(boolean isRefresh) {
		new Thread(new PressureLoader(this, isRefresh)).start();
		progressBar.setVisibility(View.VISIBLE);
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.pressure_tv_title:
			finish();
			break;
		case R.id.pressure_ib_more:
			popupMenu.show();
			break;
		case R.id.pressure_ib_left:
			if (currentIndex > 0) {
				viewPager.setCurrentItem(currentIndex - 1);
			} else {
				ToastUtils.showToast(this, R.string.no_more);
			}
			break;
		case R.id.pressure_rl_time:
			if (dates != null && dates.length > 0) {
				new AlertDialog.Builder(this)
						.setItems(dates,
								new PressureTimeItemListener(this))
						.show();
			}
			break;
		case R.id.pressure_tv_backtoday:
			viewPager.setCurrentItem(dates.length - 1);
			break;
		case R.id.pressure_ib_right:
			if (dates != null && currentIndex < dates.length - 1) {
				viewPager.setCurrentItem(currentIndex + 1);
			} else {
				ToastUtils.showToast(this, R.string.no_more);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * pagerAdapter is set only in PressureHandler after a successful reply, which also sets
	 * jsonObject, so both exist inside the guard. JSON or cache-write failures are printed and
	 * otherwise ignored.
	 */
	public void saveRecords() {
		try {
			if (pagerAdapter != null) {
				jsonObject.put("jsonarray", pagerAdapter.collectRecords());
				appContext.saveCache("",
						jsonObject.toString());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// 4 is the request code the popup menu uses to open BloodPressureRecord.
		case 4:
			if (resultCode == RESULT_OK) {
				// 刷新血压记录
				loadData(true);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Runs on every destroy; if no reply was ever applied, the pagerAdapter check skips the
		// write.
		saveRecords();
		super.onDestroy();
	}

	public class PressurePagerAdapter extends FragmentPagerAdapter {

		/**
		 * Sizes fragments from pages, so pages must already hold the new days when this runs.
		 */
		public PressurePagerAdapter(FragmentManager fm) {
			super(fm);
			fragments = new BloodPressureFragment[pages.size()];
		}

		@Override
		public Fragment getItem(int position) {
			// Position p shows pages[size - 1 - p]: with three days, position 0 gets pages[2].
			if (fragments[position] == null) {
				fragments[position] = BloodPressureFragment.newInstance(pages.get(pages.size()
						- position - 1).toString());
			}
			return fragments[position];
		}
		
		/**
		 * Walks only the fragments that were actually created. Each of their records replaces the
		 * entry in records with the same id, and the mutated records array itself is returned.
		 */
		public JSONArray collectRecords(){
			for(int i=0;i<fragments.length;i++){
				if(fragments[i]!=null){
					JSONArray jsonArray = fragments[i].getPressureData();
					for(int j=0;j<jsonArray.length();j++){
						addRecord(jsonArray.optJSONObject(j));
					}
				}
			}
			return records;
		}
		
		/**
		 * Returns true when the record replaced an existing entry. A record whose id is not in
		 * records is not appended, and the method returns false.
		 */
		public boolean addRecord(JSONObject record){
			int recordIndex = findRecordIndex(record.optInt(""));
			if(recordIndex!=-1){
				try {
					records.put(recordIndex, record);
					
					return true;
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
		
		/**
		 * Linear scan that returns the first match, or -1 if there is none. If ids are duplicated,
		 * only the first entry is ever updated.
		 */
		public int findRecordIndex(long id){
			for(int i=0;i<records.length();i++){
				if(records.optJSONObject(i).optInt("")==id){
					return i;
				}
			}
			return -1;
		} 

		@Override
		public int getCount() {
			return pages.size();
		}
	}

	/** 载入结果: 记录按天分页, 显示最近的一天 */
	static class PressureHandler extends Handler {
		private final BloodPressure activity;

		PressureHandler(BloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			BloodPressure a = activity;
			// Progress is hidden before the success check, so failures also clear it.
			a.progressBar.setVisibility(View.GONE);
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(a, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			a.jsonObject = json;
			a.records = json.optJSONArray("jsonarray");
			RecordPages days = new RecordPages(a.records, "bp_measuretime");
			// With no days, the toast shows and the previous pages, dates and adapter stay as they
			// were.
			if (days.dates.length == 0) {
				ToastUtils.showToast(a, R.string.no_data);
				return;
			}
			// The old fragments are given to RecordPages.drop before the new adapter replaces the
			// array.
			RecordPages.drop(a, a.fragments);
			// pages and dates must both be set before the adapter is constructed.
			a.pages = days.pages;
			a.dates = days.dates;
			a.pagerAdapter = a.new PressurePagerAdapter(a.getSupportFragmentManager());
			a.viewPager.setAdapter(a.pagerAdapter);
			// The pager opens on the last page, where the back-to-today link is hidden.
			a.currentIndex = a.dates.length - 1;
			a.viewPager.setCurrentItem(a.currentIndex);
			a.timeView.setText(a.dates[a.currentIndex]);
			a.backTodayView.setVisibility(View.GONE);
		}
	}

	static class PressurePageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final BloodPressure activity;

		PressurePageChangeListener(BloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.currentIndex = position;
			// Unlike the adapter, this indexes dates by page position with no reversal.
			activity.timeView.setText(activity.dates[position]);
			activity.backTodayView.setVisibility(position == activity.dates.length - 1 ? View.GONE : View.VISIBLE);
		}
	}

	/** "更多" 菜单: 录入, 历史, 分享 */
	static class PressurePopupMenuListener implements View.OnClickListener {
		private final BloodPressure activity;

		PressurePopupMenuListener(BloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.popup_ll_record:
				// Request code 4 is matched in onActivityResult.
				activity.startActivityForResult(new Intent(activity, BloodPressureRecord.class), 4);
				break;
			case R.id.popup_ll_history:
				activity.startActivity(new Intent(activity, BloodPressureHistory.class));
				break;
			case R.id.popup_ll_share:
				// A non-null dates means a reply with days was applied. The bp_sbp, bp_dbp,
				// bp_pulse and bp_measuretime fields of the first record in pages' first entry
				// make up the shared text.
				if (activity.dates != null) {
					JSONObject last = activity.pages.get(0).optJSONObject(0);
					HealthShare.share(activity, "血压 " + last.optString("bp_sbp") + "/" + last.optString("bp_dbp")
							+ " mmHg, 心率 " + last.optString("bp_pulse") + " (" + last.optString("bp_measuretime") + ")");
				}
				break;
			default:
				break;
			}
		}
	}

	static class PressureTimeItemListener implements DialogInterface.OnClickListener {
		private final BloodPressure activity;

		PressureTimeItemListener(BloodPressure activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The chosen row is used directly as the page position, matching the dates[position]
			// lookup in the page listener.
			activity.viewPager.setCurrentItem(which);
		}
	}
}
