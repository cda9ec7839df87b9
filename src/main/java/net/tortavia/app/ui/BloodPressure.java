package net.tortavia.app.ui;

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
	JSONArray records;
	List<JSONArray> pages = new ArrayList<JSONArray>();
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
		saveRecords();
		super.onDestroy();
	}

	public class PressurePagerAdapter extends FragmentPagerAdapter {

		public PressurePagerAdapter(FragmentManager fm) {
			super(fm);
			fragments = new BloodPressureFragment[pages.size()];
		}

		@Override
		public Fragment getItem(int position) {
			if (fragments[position] == null) {
				fragments[position] = BloodPressureFragment.newInstance(pages.get(pages.size()
						- position - 1).toString());
			}
			return fragments[position];
		}
		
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
}
