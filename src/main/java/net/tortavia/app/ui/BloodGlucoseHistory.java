/*
 * Month-by-month glucose history screen: a ViewPager with one BloodGlucoseFragmentHistory page per
 * month. onCreate works out the current month as yyyy-MM and starts HistoryActivityLoader on a
 * background thread. HistoryActivityHandler turns the reply into the dates list, builds the
 * adapter and opens the last page. Pages run in the opposite order to dates, so every
 * page-to-month lookup mirrors the index as dates.length - 1 - position. currentIndex follows the
 * selected page for the arrow buttons and is updated by HistoryPageChangeListener.
 */
package net.tortavia.app.ui;

import android.os.Message;
import android.content.DialogInterface;
import android.content.Intent;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.PopupMenuWindow;

import org.json.JSONObject;

public class BloodGlucoseHistory extends FragmentActivity {

	AppContext appContext;
	ViewPager viewPager;
	PressurePagerAdapter pagerAdapter;
	BloodGlucoseFragmentHistory[] fragments;
	TextView timeView;
	TextView backTodayView;
	ProgressBar progressBar;
	PopupMenuWindow popupMenu;
	Handler handler;
	JSONObject jsonObject;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	long timestamp;
	/**
	 * The yyyy-MM month on screen: set from today in onCreate, then from the selected page.
	 */
	String currentMonth;
	/**
	 * Null until the first successful reply; dates[0] belongs to the last page.
	 */
	String[] dates;
	int currentIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.heath_data_page);

		((TextView) findViewById(R.id.health_tv_title)).setText("");
		findViewById(R.id.health_ib_more)
				.setVisibility(View.GONE);
		viewPager = (ViewPager) findViewById(R.id.health_vp);
		timeView = (TextView) findViewById(R.id.health_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.health_pb);
		backTodayView = (TextView) findViewById(R.id.health_tv_backtoday);
		handler = new HistoryActivityHandler(this);
		Date curDate = new Date();
		long curTime = curDate.getTime();
		// The first seven characters of a yyyy-MM-dd string are its yyyy-MM prefix, which is the
		// form sent as the month.
		currentMonth = dateFormat.format(new Date(curTime)).substring(0,7);
		loadData(false,currentMonth);
		timeView.setText(currentMonth);
		viewPager.setOnPageChangeListener(new HistoryPageChangeListener(
				this));
		popupMenu = new PopupMenuWindow(this, R.layout.health_data_popup_menu,
				findViewById(R.id.health_ib_more));
		int[] menuItems = new int[] { R.id.popup_ll_record,
				R.id.popup_ll_history, R.id.popup_ll_ranking,
				R.id.popup_ll_share };
		popupMenu.setItemClickListener(menuItems,
						new HistoryPopupMenuListener(this));
	}

	public void loadData(boolean isRefresh,String month) {
		// ActivityMonthParams takes the user id from familyMember. Without it no request is made
		// and the progress bar stays hidden.
		if(IndexActivity.familyMember!=null){
			new Thread(new HistoryActivityLoader(this,month,isRefresh)).start();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The arrows move one page within 0..dates.length - 1 and show no_more at either end. The
	 * right arrow also shows it before any months have loaded.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.health_tv_title:
			finish();
			break;
		case R.id.health_ib_more:
			popupMenu.show();
			break;
		case R.id.health_ib_left:
			if (currentIndex > 0) {
				viewPager.setCurrentItem(currentIndex - 1);
			} else {
				ToastUtils.showToast(this, R.string.no_more);
			}
			break;
		// The dialog lists dates in array order; HistoryTimeItemListener maps the chosen row back
		// to a page.
		case R.id.health_rl_time:
			if (dates != null && dates.length > 0) {
				new AlertDialog.Builder(this)
						.setItems(dates,
								new HistoryTimeItemListener(this))
						.show();
			}
			break;
		case R.id.health_tv_backtoday:
			// The last page holds dates[0].
			if (dates != null) {
				viewPager.setCurrentItem(dates.length - 1);
			}
			break;
		case R.id.health_ib_right:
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	/**
	 * The constructor replaces the activity's fragments array with one sized to dates. dates must
	 * therefore be set first, and pages cached earlier are forgotten.
	 */
	public class PressurePagerAdapter extends FragmentPagerAdapter {

		public PressurePagerAdapter(FragmentManager fm) {
			super(fm);
			fragments = new BloodGlucoseFragmentHistory[dates.length];
		}

		@Override
		public android.support.v4.app.Fragment getItem(int position) {
			// Pages are created on first request and cached. With three dates, position 0 gets
			// dates[2] and position 2 gets dates[0].
			if (fragments[position] == null) {
				fragments[position] = BloodGlucoseFragmentHistory.newInstance(dates[dates.length
						- position - 1]);
			}
			return fragments[position];
		}

		@Override
		public int getCount() {
			return dates.length;
		}
	}

	/** 有记录的月份 (由新到旧) 各为一页, 显示最近的一个月 */
	static class HistoryActivityHandler extends Handler {
		private final BloodGlucoseHistory activity;

		HistoryActivityHandler(BloodGlucoseHistory activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			BloodGlucoseHistory a = activity;
			// Progress is hidden before the success check, so a failed load does not leave it
			// showing.
			a.progressBar.setVisibility(View.GONE);
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(a, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			a.jsonObject = json;
			// dates comes from HealthMonths.of, given the reply and the month that was requested.
			a.dates = HealthMonths.of(json, a.currentMonth);
			// The adapter is built only after dates is set, because its constructor sizes
			// fragments from dates.
			a.pagerAdapter = a.new PressurePagerAdapter(a.getSupportFragmentManager());
			a.viewPager.setAdapter(a.pagerAdapter);
			// Opening on the last page shows dates[0], the month the label is set to, so the
			// back-to-today link is hidden.
			a.currentIndex = a.dates.length - 1;
			a.viewPager.setCurrentItem(a.currentIndex);
			a.timeView.setText(a.dates[0]);
			a.backTodayView.setVisibility(View.GONE);
		}
	}

	static class HistoryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final BloodGlucoseHistory activity;

		HistoryPageChangeListener(BloodGlucoseHistory activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.currentIndex = position;
			// Page to month: with five months, position 1 shows dates[5 - 1 - 1] = dates[3].
			activity.currentMonth = activity.dates[activity.dates.length - position - 1];
			activity.timeView.setText(activity.currentMonth);
			// The link shows only when the selected page is not the last one.
			activity.backTodayView.setVisibility(position == activity.dates.length - 1 ? View.GONE : View.VISIBLE);
		}
	}

	static class HistoryPopupMenuListener implements View.OnClickListener {
		private final BloodGlucoseHistory activity;

		HistoryPopupMenuListener(BloodGlucoseHistory activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Of the four menu ids registered in onCreate, only the record item is acted on here.
			if (v.getId() == R.id.popup_ll_record) {
				activity.startActivity(new Intent(activity, BloodGlucoseRecord.class));
			}
		}
	}

	/** 选的月份 (由新到旧列出) 对应的页 */
	static class HistoryTimeItemListener implements DialogInterface.OnClickListener {
		private final BloodGlucoseHistory activity;

		HistoryTimeItemListener(BloodGlucoseHistory activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Inverse of the page mapping: with four months, choosing row 0 (dates[0]) selects
			// page 3.
			activity.viewPager.setCurrentItem(activity.dates.length - which - 1);
		}
	}
}
