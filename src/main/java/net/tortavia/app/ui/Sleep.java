/*
 * Shows sleep records one per page in a ViewPager, with a date title, previous and next arrows, a
 * date picker and a link back to the latest record. loadData runs LoadSleepRunnable on a worker
 * thread and shows the progress bar. SleepHandler receives the JSON, builds dateTitles in page
 * order and a new SleepPagerAdapter, and jumps to the last page. Array index 0 appears on the last
 * page, so page p shows record count-1-p. On destroy, saveData merges records from the created
 * fragments back into the array and caches the whole response.
 */
package net.tortavia.app.ui;

import android.os.Message;
import android.content.DialogInterface;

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

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.PopupMenuWindow;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sleep extends FragmentActivity
{

	JSONObject sleepData;
	JSONArray sleepArray;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	AppContext appContext;
	ViewPager pager;
	String[] dateTitles;
	SleepPagerAdapter pagerAdapter;
	SleepFragment[] fragments;
	long lastTime;

	Handler handler;
	ProgressBar progressBar;
	/**
	 * Index of the selected page, kept current by SleepPageListener and used by the arrow buttons.
	 */
	int currentPage = 0;
	TextView timeText;
	TextView backTodayText;
	PopupMenuWindow popupMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.sleep);

		pager = (ViewPager) findViewById(R.id.sleep_vp);
		timeText = (TextView) findViewById(R.id.sleep_tv_time);
		progressBar = (ProgressBar) findViewById(R.id.sleep_pb);
		backTodayText = (TextView) findViewById(R.id.sleep_tv_backtoday);
		handler = new SleepHandler(this);
		loadData(false);
		pager.setOnPageChangeListener(new SleepPageListener(this));
		
		popupMenu = new PopupMenuWindow(this, R.layout.health_data_popup_menu, findViewById(R.id.sleep_ib_more));
		int[] popupMenuIds = {
				R.id.popup_ll_record,
				R.id.popup_ll_history, 
				R.id.popup_ll_ranking, 
				R.id.popup_ll_share };
		popupMenu.setItemClickListener(popupMenuIds, new PopupMenuListener(this));
	}


	/**
	 * Every call starts a new thread. Only SleepHandler hides the progress bar again.
	 */
	public void loadData(boolean refresh)
	{
		new Thread(new LoadSleepRunnable(this,refresh)).start();
		progressBar.setVisibility(View.VISIBLE);
	}

	public void saveData()
	{
		try
		{
			if (pagerAdapter != null)
			{
				// Runs only once an adapter exists. It replaces "jsonarray" with the merged array,
				// so the cached text matches what the pages hold. Both kinds of failure only print
				// a stack trace.
				sleepData.put("jsonarray", pagerAdapter.collectSleepArray());
				appContext.saveCache("", sleepData.toString());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}


	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.sleep_tv_title:
			this.finish();
			break;
		case R.id.sleep_ib_more:
			popupMenu.show();
			break;
		case R.id.sleep_ib_left:
			// The arrows stop at the first and last pages; going past either end shows a "no more"
			// toast instead of moving.
			if (currentPage > 0)
				pager.setCurrentItem(currentPage - 1);
			else
				ToastUtils.showToastRes(this, R.string.no_more);
			break;
		case R.id.sleep_rl_time:
			if (dateTitles != null && dateTitles.length > 0)
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setItems(dateTitles, new TimeSelectListener(this));
				builder.show();
			}
			break;
		case R.id.sleep_tv_backtoday:
			// Jumps to the last index, which is the page of the newest record.
			pager.setCurrentItem(dateTitles.length-1);
			break;
		case R.id.sleep_ib_right:
			if (dateTitles != null && currentPage < dateTitles.length - 1)
				pager.setCurrentItem(currentPage + 1);
			else
				ToastUtils.showToastRes(this, R.string.no_more);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		// Request code 4 matches the record screen launched by PopupMenuListener, and only
		// RESULT_OK triggers a refreshing reload.
		case 4: if (resultCode == RESULT_OK)loadData(true);break;
		
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onDestroy()
	{
		// Saving before super.onDestroy writes back the records held by the current fragments.
		saveData();
		super.onDestroy();

	}

	public class SleepPagerAdapter extends FragmentPagerAdapter
	{

		public SleepPagerAdapter(FragmentManager fm)
		{
			super(fm);
			// The adapter sizes the activity's fragments array from dateTitles, so dateTitles must
			// be set before it is built, as SleepHandler does.
			fragments = new SleepFragment[dateTitles.length];
		}

		@Override
		public Fragment getItem(int position)
		{
			// Fragments are created lazily and cached, with the position reversed: with 5 records,
			// page 4 gets array index 0 and page 0 gets index 4.
			if (fragments[position] == null)
			{
				fragments[position] = SleepFragment.newInstance(sleepArray
						.optJSONObject(getCount() - position - 1).toString());
			}

			return fragments[position];
		}

		public JSONArray collectSleepArray()
		{
			// Merges each created fragment's data back into sleepArray in place. Pages never
			// visited keep their original records.
			for (int i = 0; i < fragments.length; i++)
			{
				if (fragments[i] == null)
					continue;
				updateRecord(fragments[i].getSleepData());
			}
			return sleepArray;
		}

		/**
		 * Linear search comparing the same integer field that updateRecord reads from obj. It
		 * returns -1 when no record matches.
		 */
		public int indexOfRecord(long dt)
		{
			for (int i = 0; i < dateTitles.length; i++)
			{
				JSONObject obj = sleepArray.optJSONObject(i);
				if (obj.optInt("") == dt)
				{
					return i;
				}
			}
			return -1;
		}

		/**
		 * Overwrites the matching record at its index. It returns false when there is no match or
		 * when put fails.
		 */
		public boolean updateRecord(JSONObject obj)
		{
			int i = indexOfRecord(obj.optInt(""));

			if (i != -1)
			{
				try
				{
					sleepArray.put(i, obj);
					return true;
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return false;
		}

		@Override
		public int getCount()
		{
			return dateTitles.length;
		}

	}

	/** 载入结果: 每条睡眠记录一页 (由旧到新), 显示最近的一条 */
	static class SleepHandler extends Handler
	{
		private final Sleep activity;

		SleepHandler(Sleep activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			Sleep a = activity;
			a.progressBar.setVisibility(View.GONE);
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			// The load fails when the payload is not JSON or its "type" flag is false or missing.
			// The server's msg is shown when present.
			if (json == null || !json.optBoolean("type", false))
			{
				ToastUtils.showToast(a, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			JSONArray records = json.optJSONArray("jsonarray");
			if (records == null || records.length() == 0)
			{
				ToastUtils.showToast(a, R.string.no_data);
				return;
			}
			// The old fragments are passed to RecordPages.drop before the fields are replaced,
			// while a.fragments still refers to the previous pages.
			RecordPages.drop(a, a.fragments);
			a.sleepData = json;
			a.sleepArray = records;
			a.dateTitles = new String[records.length()];
			// Titles run in reverse of the array: with 3 records, title 0 is the date of record 2
			// and title 2 is the date of record 0, matching getItem.
			for (int i = 0; i < records.length(); i++)
			{
				a.dateTitles[i] = records.optJSONObject(records.length() - 1 - i).optString("sleepdate");
			}
			a.pagerAdapter = a.new SleepPagerAdapter(a.getSupportFragmentManager());
			a.pager.setAdapter(a.pagerAdapter);
			// Opens on the newest page and hides the back link, since that page is already the
			// latest.
			a.currentPage = a.dateTitles.length - 1;
			a.pager.setCurrentItem(a.currentPage);
			a.timeText.setText(a.dateTitles[a.currentPage]);
			a.backTodayText.setVisibility(View.GONE);
		}
	}

	static class SleepPageListener extends ViewPager.SimpleOnPageChangeListener
	{
		private final Sleep activity;

		SleepPageListener(Sleep activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position)
		{
			activity.currentPage = position;
			activity.timeText.setText(activity.dateTitles[position]);
			// The back link shows only when the selected page is not the last one.
			activity.backTodayText.setVisibility(position == activity.dateTitles.length - 1 ? View.GONE : View.VISIBLE);
		}
	}

	/** "更多" 菜单: 录入, 历史, 分享 */
	static class PopupMenuListener implements View.OnClickListener
	{
		private final Sleep activity;

		PopupMenuListener(Sleep activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.popup_ll_record:
				activity.startActivityForResult(new Intent(activity, SleepRecord.class), 4);
				break;
			case R.id.popup_ll_history:
				activity.startActivity(new Intent(activity, SleepHistory.class));
				break;
			case R.id.popup_ll_share:
				if (activity.sleepArray != null)
				{
					// Index 0 is the newest record, shown on the last page. Its date, start and
					// end times, and effective hours are shared.
					JSONObject last = activity.sleepArray.optJSONObject(0);
					HealthShare.share(activity, "睡眠 " + last.optString("sleepdate") + " " + last.optString("s_sleeptime")
							+ "-" + last.optString("e_sleeptime") + ", 有效睡眠 " + last.optString("sleep_youxiao") + " 小时");
				}
				break;
			default:
				break;
			}
		}
	}

	static class TimeSelectListener implements DialogInterface.OnClickListener
	{
		private final Sleep activity;

		TimeSelectListener(Sleep activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			// The dialog lists dateTitles in page order, so which is already the page index.
			activity.pager.setCurrentItem(which);
		}
	}
}
