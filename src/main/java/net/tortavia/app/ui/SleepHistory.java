/*
 * Pages through sleep history in a ViewPager, with one page per month. onCreate requests the
 * current month through SleepHistoryLoadTask. SleepHistoryActivityHandler then builds monthList
 * from the reply, attaches a fresh PressurePagerAdapter and jumps to the last page. Pages are
 * numbered in the reverse of monthList, so page p shows monthList[length - p - 1]; the adapter,
 * the page listener and the month dialog all use that mapping. onClick moves between pages, opens
 * the month picker or returns to the last page.
 */
package net.tortavia.app.ui;

import android.os.Message;
import android.content.Intent;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import net.velsaro.app.widget.MorePopupMenu;

import org.json.JSONObject;

/**
 * 睡眠的历史记录显示类
 */
public class SleepHistory extends FragmentActivity {
	
	AppContext appContext;
	
	ViewPager viewPager;
	int currentIndex = 0;					// 当前滑动的Fragment页
	
	ProgressBar progressBar;
	TextView timeText;						// 最上面时间显示的TextView
	JSONObject data;
	/**
	 * Null until the first successful reply; index 0 belongs to the last page.
	 */
	String[] monthList;
	TextView todayText;						// 显示"回到今天"的Button
	
	Handler handler;						// 用于更新的Handler
	long timestamp;
	
	String currentMonth;					// 当前月份的历史记录
	
	/**
	 * Formats a full date, but only the first seven characters, yyyy-MM, are used.
	 */
	private SimpleDateFormat monthFormat = new SimpleDateFormat("yyyy-MM-dd");
	
	PressurePagerAdapter pagerAdapter;
	/**
	 * Pages already created, indexed by page position; the adapter constructor sizes this array.
	 */
	SleepFragmentHistory[] fragments;
	
	/* 右上角弹出的菜单 */
	MorePopupMenu popupMenu;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.heath_data_page);
		
		TextView titleText = (TextView) findViewById(R.id.health_tv_title);
		titleText.setText("\u7761\u7720\u5386\u53f2\u6570\u636e");
		findViewById(R.id.health_ib_more).setVisibility(View.GONE);
		
		viewPager = (ViewPager) findViewById(R.id.health_vp);
		timeText = (TextView) findViewById(R.id.health_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.health_pb);
		todayText = (TextView) findViewById(R.id.health_tv_backtoday);
		handler = new SleepHistoryActivityHandler(SleepHistory.this);
		
		// 设置当前月份的数据
		long curentTime = new Date().getTime();
		// The yyyy-MM part of today's date is both requested and shown as the label.
		currentMonth = monthFormat.format(new Date(curentTime)).substring(0, 7);
		// This call comes after progressBar is looked up, because loadData shows it.
		loadData(false, currentMonth);
		timeText.setText(currentMonth);
		viewPager.setOnPageChangeListener(new SleepHistoryPageListener(SleepHistory.this));
		
		/* 初始化下拉菜单 */
		popupMenu = new MorePopupMenu(SleepHistory.this, R.layout.health_data_popup_menu, findViewById(R.id.health_ib_more));
		// 设置下拉菜单的四个按钮的点击事件
		int[] ids = new int[]{R.id.popup_ll_record, R.id.popup_ll_history, R.id.popup_ll_ranking, R.id.popup_ll_share};
		popupMenu.setItemClickListener(ids, new SleepHistoryMenuListener(SleepHistory.this));
	}
	
	/**
	 * 从服务器端加载数据，或者刷新数据
	 */
	public void loadData(boolean isRefresh, String month) {
		// The bar stays visible until the handler hides it on any reply.
		new Thread(new SleepHistoryLoadTask(SleepHistory.this, month, isRefresh)).start();
		progressBar.setVisibility(View.VISIBLE);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击左上角的标题，关闭当前页面
		case R.id.health_tv_title:
			finish();
			break;
			
		/* 点击右上角的更多图标，弹出更多菜单的选项 */
		case R.id.health_ib_more:
			popupMenu.show();
			break;
			
		// 点击左侧的按钮往前翻页
		case R.id.health_ib_left:
			// Page 0 is the first page; tapping left there only shows a toast.
			if (currentIndex > 0) {
				viewPager.setCurrentItem(currentIndex - 1);
			} else {
				ToastUtils.toastResource(SleepHistory.this, R.string.no_more);
			}
			break;
			
		// 点击时间，跳出弹出框，选择日期
		case R.id.health_rl_time:
			// Before the month list arrives, tapping the time does nothing.
			if (monthList != null && monthList.length > 0) {
				DialogInterface.OnClickListener listener = new SleepHistoryMonthListener(SleepHistory.this);
				new AlertDialog.Builder(SleepHistory.this).setItems(monthList, listener).show();
			}
			break;
			
		// 回到当天，显示最新的Page
		case R.id.health_tv_backtoday:
			// The last page maps to monthList[0].
			viewPager.setCurrentItem(monthList.length - 1);
			break;
			
		// 点击右侧的按钮往后翻页
		case R.id.health_ib_right:
			if (monthList != null && currentIndex < monthList.length - 1) {
				viewPager.setCurrentItem(currentIndex + 1);
			} else {
				ToastUtils.toastResource(SleepHistory.this, R.string.no_more);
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
	 * 设置Fragment的Adapter，用于显示内容
	 */
	public class PressurePagerAdapter extends FragmentPagerAdapter {
		
		public PressurePagerAdapter(FragmentManager fm) {
            super(fm);
            // A new adapter, and so a new cache sized to the current monthList, is built for each
            // successful reply.
            fragments = new SleepFragmentHistory[monthList.length];
        }
		
        @Override
        public Fragment getItem(int position) {
        	// Each page is created once per adapter and then served from the cache; with three
        	// months, page 0 gets monthList[2].
        	if (fragments[position] == null) {
        		fragments[position] = SleepFragmentHistory.newInstance(monthList[monthList.length - position - 1]);
        	}
            return fragments[position];
        }

        @Override
        public int getCount() {
            return monthList.length;
        }
    }

	/** 有记录的月份 (由新到旧) 各为一页, 显示最近的一个月 */
	static class SleepHistoryActivityHandler extends Handler {
		private final SleepHistory activity;

		SleepHistoryActivityHandler(SleepHistory activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			SleepHistory a = activity;
			a.progressBar.setVisibility(View.GONE);
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(a, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			a.data = json;
			// The month list is derived from the reply together with the month that was requested.
			a.monthList = HealthMonths.of(json, a.currentMonth);
			a.pagerAdapter = a.new PressurePagerAdapter(a.getSupportFragmentManager());
			a.viewPager.setAdapter(a.pagerAdapter);
			// Starting on the last page means monthList[0] is shown, so the title uses it and
			// todayText is hidden.
			a.currentIndex = a.monthList.length - 1;
			a.viewPager.setCurrentItem(a.currentIndex);
			a.timeText.setText(a.monthList[0]);
			a.todayText.setVisibility(View.GONE);
		}
	}

	static class SleepHistoryPageListener extends ViewPager.SimpleOnPageChangeListener {
		private final SleepHistory activity;

		SleepHistoryPageListener(SleepHistory activity) {
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position) {
			activity.currentIndex = position;
			activity.currentMonth = activity.monthList[activity.monthList.length - position - 1];
			activity.timeText.setText(activity.currentMonth);
			activity.todayText.setVisibility(position == activity.monthList.length - 1 ? View.GONE : View.VISIBLE);
		}
	}

	static class SleepHistoryMenuListener implements View.OnClickListener {
		private final SleepHistory activity;

		SleepHistoryMenuListener(SleepHistory activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only the record entry is handled here; other menu items do nothing.
			if (v.getId() == R.id.popup_ll_record) {
				activity.startActivity(new Intent(activity, SleepRecord.class));
			}
		}
	}

	/** 选的月份 (由新到旧列出) 对应的页 */
	static class SleepHistoryMonthListener implements DialogInterface.OnClickListener {
		private final SleepHistory activity;

		SleepHistoryMonthListener(SleepHistory activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			activity.viewPager.setCurrentItem(activity.monthList.length - which - 1);
		}
	}
}
