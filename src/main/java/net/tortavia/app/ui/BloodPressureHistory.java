/*
 * Pages through months of blood pressure history, with one BloodPressureFragmentHistory per month.
 * onCreate requests the current month through a HistoryActivityDataLoader thread.
 * BloodPressureHistoryHandler takes the reply, builds the month list with HealthMonths.of,
 * installs a new adapter and jumps to the last page, which holds months[0]. The arrow buttons, the
 * back-to-today button and a month dialog move the pager, and HistoryPageChangeListener keeps
 * currentIndex, currentMonth and the month label in step. Page order is the reverse of the months
 * array, so every lookup flips the index.
 */
package net.tortavia.app.ui;

import android.os.Message;
import android.content.DialogInterface;
import android.content.Intent;
import org.json.JSONArray;

import android.app.AlertDialog;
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

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

public class BloodPressureHistory extends FragmentActivity {

	ViewPager pager;
	PressurePagerAdapter pagerAdapter;
	BloodPressureFragmentHistory[] fragments;
	TextView timeText;
	TextView todayButton;
	net.velsaro.app.widget.PopupMenuWindow popupMenu;

	int currentIndex = 0;

	ProgressBar progressBar;
	Handler handler;
	JSONObject pressureObject;
	AppContext appContext;
	long refreshTime;
	String[] months;
	String currentMonth;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();

		setContentView(R.layout.heath_data_page);

		((TextView) findViewById(R.id.health_tv_title)).setText("血压历史数据");
		findViewById(R.id.health_ib_more).setVisibility(View.GONE);
		pager = (ViewPager) findViewById(R.id.health_vp);
		timeText = (TextView) findViewById(R.id.health_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.health_pb);
		todayButton = (TextView) findViewById(R.id.health_tv_backtoday);

		handler = new BloodPressureHistoryHandler(this);
		long currentTime = new Date().getTime();
		// The yyyy-MM-dd text is cut to its first seven characters, yyyy-MM.
		currentMonth = dateFormat.format(new Date(currentTime)).substring(0, 7);
		loadData(false, currentMonth);
		timeText.setText(currentMonth);

		pager.setOnPageChangeListener(new HistoryPageChangeListener(this));
		popupMenu = new net.velsaro.app.widget.PopupMenuWindow(this,
				R.layout.health_data_popup_menu,
				findViewById(R.id.health_ib_more));
		int[] buttons = new int[] { R.id.popup_ll_record, R.id.popup_ll_history,
				R.id.popup_ll_ranking, R.id.popup_ll_share };
		popupMenu.setItemClickListener(buttons, new HistoryPopupMenuListener(
				this));

	}

	/**
	 * The progress bar is shown only when a loader thread starts; the handler hides it when the
	 * reply arrives.
	 */
	public void loadData(boolean isRefresh, String month) {
		if (IndexActivity.familyMember != null) {
			new Thread(new HistoryActivityDataLoader(this, month, isRefresh))
					.start();
			progressBar.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.health_tv_title:
			finish();
			break;

		case R.id.health_ib_more:
			popupMenu.show();
			break;

		case R.id.health_ib_left:
			// Page 0 is months[length - 1], the far end of the list, so there is nothing further
			// back.
			if (currentIndex > 0) {
				pager.setCurrentItem(currentIndex - 1);
			} else {
				ToastUtils.showResToast(this, R.string.no_more);
			}
			break;
		case R.id.health_tv_backtoday:
			if (months != null) {
				// The last page maps to months[0].
				pager.setCurrentItem(months.length - 1);
			}
			break;
		case R.id.health_rl_time:
			if (months != null && months.length > 0) {
				// The dialog lists months in stored order, and HistoryTimeSelectListener turns the
				// chosen row into a page.
				new AlertDialog.Builder(this).setItems(months,
						new HistoryTimeSelectListener(this)).show();
			}
			break;
		case R.id.health_ib_right:
			// A null months also lands in the toast branch.
			if (months != null && currentIndex < months.length - 1) {
				pager.setCurrentItem(currentIndex + 1);
			} else {
				ToastUtils.showResToast(this, R.string.no_more);
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public class PressurePagerAdapter extends FragmentPagerAdapter {
		public PressurePagerAdapter(FragmentManager fm) {
			super(fm);

			// Sizes the outer fragments cache from months, so months must be set before the
			// adapter is built, as the handler does.
			fragments = new BloodPressureFragmentHistory[months.length];
		}

		@Override
		public int getCount() {
			return months.length;
		}

		// pages run from the oldest month to the newest
		@Override
		public Fragment getItem(int position) {
			// Position p shows months[length - p - 1]: with three months, page 0 gets months[2]
			// and page 2 gets months[0]. Each position's fragment is created once and then reused.
			if (fragments[position] == null) {
				fragments[position] = BloodPressureFragmentHistory
						.newInstance(months[months.length - position - 1]);
			}
			return fragments[position];
		}
	}

	/** 有记录的月份 (由新到旧) 各为一页, 显示最近的一个月 */
	static class BloodPressureHistoryHandler extends Handler {
		private final BloodPressureHistory activity;

		BloodPressureHistoryHandler(BloodPressureHistory activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			BloodPressureHistory a = activity;
			// Hidden before the result check so a failed load does not leave it spinning.
			a.progressBar.setVisibility(View.GONE);
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(a, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			a.pressureObject = json;
			a.months = HealthMonths.of(json, a.currentMonth);
			// A new adapter is built for each reply, since its cache and page count come from the
			// new month list.
			a.pagerAdapter = a.new PressurePagerAdapter(a.getSupportFragmentManager());
			a.pager.setAdapter(a.pagerAdapter);
			// The last page maps to months[length - (length - 1) - 1] = months[0], the same month
			// the label is set to.
			a.currentIndex = a.months.length - 1;
			a.pager.setCurrentItem(a.currentIndex);
			a.timeText.setText(a.months[0]);
		}
	}

	static class HistoryPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		private final BloodPressureHistory activity;

		HistoryPageChangeListener(BloodPressureHistory activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.currentIndex = position;
			// Same reverse mapping as getItem.
			activity.currentMonth = activity.months[activity.months.length - position - 1];
			activity.timeText.setText(activity.currentMonth);
		}
	}

	static class HistoryPopupMenuListener implements View.OnClickListener {
		private final BloodPressureHistory activity;

		HistoryPopupMenuListener(BloodPressureHistory activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only the record item acts, opening the entry screen; the other menu items are
			// ignored.
			if (v.getId() == R.id.popup_ll_record) {
				activity.startActivity(new Intent(activity, BloodPressureRecord.class));
			}
		}
	}

	/** 选的月份 (由新到旧列出) 对应的页 */
	static class HistoryTimeSelectListener implements DialogInterface.OnClickListener {
		private final BloodPressureHistory activity;

		HistoryTimeSelectListener(BloodPressureHistory activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Row which is months[which]; with three months, row 0 goes to page 2.
			activity.pager.setCurrentItem(activity.months.length - which - 1);
		}
	}
}
