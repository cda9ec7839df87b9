/*
 * Day-by-day sports screen. loadData fetches the user's daily summaries on a worker thread, and
 * SportsHandler turns the newest-first array into an oldest-first dates array and a fresh
 * DayAdapter, so the pager shows one SportsFragment per day and opens on the latest. Page changes
 * update currentIndex, the date text and the back-to-today link; the arrows, the date dialog and
 * that link all move the pager. The popup opens SportsRecord for request 4 or SportsHistory, and a
 * RESULT_OK return from request 4 reloads with refresh.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.PopupMenuWindow;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 运动的日页: 登录用户每天的运动汇总一页一个 SportsFragment (其中可设当天的目标), 与血压, 血糖, 睡眠的日页相同.
 * 原版本里放 SportsFragment 的这个界面不在了, 这里按 SportsFragment 与其他日页补上.
 */
public class Sports extends FragmentActivity {

	AppContext appContext;
	ViewPager pager;
	TextView timeText;
	TextView backTodayText;
	ProgressBar progressBar;
	PopupMenuWindow popupMenu;
	Handler handler;
	/**
	 * days keeps the server's newest-first order; dates is its reverse, so dates[i] belongs to
	 * days[days.length() - 1 - i].
	 */
	JSONArray days;
	String[] dates;
	/**
	 * One cached fragment per pager position, replaced with a new empty array whenever new data
	 * arrives.
	 */
	SportsFragment[] fragments;
	/**
	 * Follows the pager position; the arrow buttons read it to decide where to move.
	 */
	int currentIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.sports);
		pager = (ViewPager) findViewById(R.id.sports_vp);
		timeText = (TextView) findViewById(R.id.sports_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.sports_pb);
		backTodayText = (TextView) findViewById(R.id.sports_tv_backtoday);
		handler = new SportsHandler(this);
		loadData(false);
		// The pager has no pages until SportsHandler sets dates and the adapter, so this listener
		// only ever reads dates after it is filled.
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				currentIndex = position;
				timeText.setText(dates[position]);
				// The last index is the newest day, so the link back to today is hidden there.
				backTodayText.setVisibility(position == dates.length - 1 ? View.GONE : View.VISIBLE);
			}
		});
		popupMenu = new PopupMenuWindow(this, R.layout.health_data_popup_menu, findViewById(R.id.sports_ib_more));
		popupMenu.setItemClickListener(new int[] { R.id.popup_ll_record, R.id.popup_ll_history, R.id.popup_ll_ranking,
				R.id.popup_ll_share }, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.popup_ll_record) {
					// Request code 4 is matched in onActivityResult to reload after a record is
					// saved.
					startActivityForResult(new Intent(Sports.this, SportsRecord.class), 4);
				} else if (v.getId() == R.id.popup_ll_history) {
					startActivity(new Intent(Sports.this, SportsHistory.class));
				}
			}
		});
	}

	public void loadData(final boolean isRefresh) {
		progressBar.setVisibility(View.VISIBLE);
		// The anonymous JsonTask only supplies load; handler goes to its constructor, as with the
		// other JsonTask subclasses here.
		new Thread(new JsonTask(handler) {
			@Override
			JSONObject load() throws Exception {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "");
				params.put("userid", "");
				// The first argument contains the user id; isRefresh is passed through, and it is
				// true after a new record has been saved.
				return appContext.fetchJson("sports_" + appContext.getUserId(), LoadSportsThread.URL, isRefresh, params);
			}
		}).start();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sports_tv_title:
			finish();
			break;
		case R.id.sports_ib_more:
			popupMenu.show();
			break;
		case R.id.sports_ib_left:
			// Left moves to an older day; at index 0, the oldest, a no-more toast is shown
			// instead.
			if (currentIndex > 0) {
				pager.setCurrentItem(currentIndex - 1);
			} else {
				ToastUtils.showToast(this, R.string.no_more);
			}
			break;
		case R.id.sports_rl_time:
			// The dialog lists dates oldest first, so the chosen index is also a pager position.
			if (dates != null && dates.length > 0) {
				new AlertDialog.Builder(this).setItems(dates, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pager.setCurrentItem(which);
					}
				}).show();
			}
			break;
		case R.id.sports_tv_backtoday:
			// The last index holds the newest day.
			pager.setCurrentItem(dates.length - 1);
			break;
		case R.id.sports_ib_right:
			// Right moves toward newer days and stops at the last index; the null check covers
			// taps made before any data has loaded.
			if (dates != null && currentIndex < dates.length - 1) {
				pager.setCurrentItem(currentIndex + 1);
			} else {
				ToastUtils.showToast(this, R.string.no_more);
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads with refresh so the entry just saved in SportsRecord shows up.
		if (requestCode == 4 && resultCode == RESULT_OK) {
			loadData(true);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** 每天的汇总 (由新到旧) 一页, 显示最近的一天 */
	static class SportsHandler extends Handler {
		private final Sports activity;

		SportsHandler(Sports activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			Sports a = activity;
			a.progressBar.setVisibility(View.GONE);
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			// A non-JSON obj, or a type that is missing or false, counts as failure; the server's
			// msg is shown when there is one.
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(a, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			JSONArray days = json.optJSONArray("jsonarray");
			// A missing or empty jsonarray keeps the current pages and only shows a no-data toast.
			if (days == null || days.length() == 0) {
				ToastUtils.showToast(a, R.string.no_data);
				return;
			}
			// Old fragments are removed first; otherwise the FragmentManager would give the
			// previous load's fragments back to the new adapter for the same positions, and
			// getItem would not be called.
			RecordPages.drop(a, a.fragments);
			a.days = days;
			a.dates = new String[days.length()];
			for (int i = 0; i < days.length(); i++) {
				// Reversed order: with 3 days, dates[0] comes from days[2], the oldest, and
				// dates[2] from days[0], the newest.
				a.dates[i] = days.optJSONObject(days.length() - 1 - i).optString("uploadtime");
			}
			// A new empty array that getItem fills as pages are first needed.
			a.fragments = new SportsFragment[a.dates.length];
			a.pager.setAdapter(a.new DayAdapter(a.getSupportFragmentManager()));
			// Opens on the newest day, which is why the back-to-today link is hidden below.
			a.currentIndex = a.dates.length - 1;
			a.pager.setCurrentItem(a.currentIndex);
			a.timeText.setText(a.dates[a.currentIndex]);
			a.backTodayText.setVisibility(View.GONE);
		}
	}

	class DayAdapter extends FragmentPagerAdapter {
		DayAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			// Each position creates its fragment once and then reuses it; sports_data holds a
			// one-element array with that day's summary.
			if (fragments[position] == null) {
				Bundle args = new Bundle();
				// Uses the same reversed index as dates: position p maps to days[dates.length - 1
				// - p].
				args.putString("sports_data", new JSONArray().put(days.optJSONObject(dates.length - 1 - position)).toString());
				fragments[position] = new SportsFragment();
				fragments[position].setArguments(args);
			}
			return fragments[position];
		}

		@Override
		public int getCount() {
			return dates.length;
		}
	}
}
