/*
 * Shows blood glucose records one day per page in a ViewPager. loadData starts LoadGlucoseThread
 * and shows the progress bar. GlucoseHandler takes the JSON reply, splits jsonarray into day pages
 * with RecordPages on bg_measure_time, builds a new GlucosePagerAdapter and jumps to the last
 * page. Page position p shows arrayList entry dateTimes.length - p - 1, so arrayList[0] belongs to
 * the last page. Page changes update currentIndex, the date label and the back-to-today link.
 * onDestroy calls saveData, which merges records from the created fragments back into glucoseArray
 * and caches the full JSON.
 */
package net.tortavia.app.ui;

import android.os.Message;
import android.content.DialogInterface;

import android.app.Activity;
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

/**
 * 血糖
 * 
 */
public class BloodGlucose extends FragmentActivity
{
	AppContext appContext;
	Handler handler;
	TextView timeView;
	TextView todayView;
	JSONObject glucoseJson;
	JSONArray glucoseArray;

	ViewPager viewPager;
	ProgressBar progressBar;
	GlucosePagerAdapter pagerAdapter;
	long lastTime;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.blood_glucose);

		viewPager = (ViewPager) findViewById(R.id.glucose_vp);
		progressBar = (ProgressBar) findViewById(R.id.glucose_pb);
		timeView = (TextView) findViewById(R.id.glucose_tv_time);
		todayView = (TextView) findViewById(R.id.glucose_tv_backtoday);
		handler = new GlucoseHandler(this);
		loadData(false);
		viewPager.setOnPageChangeListener(new GlucosePageChangeListener(this));
		popupMenu = new PopupMenuWindow(this, R.layout.health_data_popup_menu, findViewById(R.id.glucose_ib_more));
		int[] ids = new int[] { R.id.popup_ll_record, R.id.popup_ll_history, R.id.popup_ll_ranking, R.id.popup_ll_share };
		popupMenu.setItemClickListener(ids, new MenuItemClickListener(this));
	}

	/**
	 * Stays null until the first successful load. getCount, the page listener and the share item
	 * all read it.
	 */
	String[] dateTimes;
	List<JSONArray> arrayList = new ArrayList<JSONArray>();
	/**
	 * The adapter constructor sizes this array to dateTimes.length, and getItem fills it lazily.
	 */
	private BloodGlucoseFragment[] fragments;
	int currentIndex = 0;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	public void loadData(boolean isRefresh)
	{
		// The handler hides the progress bar again, whether the load succeeds or fails.
		new Thread(new LoadGlucoseThread(this, isRefresh)).start();
		progressBar.setVisibility(View.VISIBLE);
	}

	PopupMenuWindow popupMenu;

	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.glucose_tv_title:
			finish();
			break;
		case R.id.glucose_ib_more:
			popupMenu.show();
			break;
		case R.id.glucose_ib_left:
			// On the first page the button only shows no_more.
			if (currentIndex > 0)
			{
				viewPager.setCurrentItem(currentIndex - 1);
			} else
				ToastUtils.showToastRes(this, R.string.no_more);
			break;
		case R.id.glucose_rl_time:
			if (dateTimes != null && dateTimes.length > 0)
			{
				// The dialog lists the dates in page order, so the chosen index is used directly
				// as the page position.
				new AlertDialog.Builder(this).setItems(dateTimes, new TimeSelectListener(this)).show();
			}
			break;
		case R.id.glucose_tv_backtoday:
			viewPager.setCurrentItem(dateTimes.length - 1);
			break;
		case R.id.glucose_ib_right:
			if (dateTimes != null && currentIndex < dateTimes.length - 1)
			{
				viewPager.setCurrentItem(currentIndex + 1);
			} else
				ToastUtils.showToastRes(BloodGlucose.this, R.string.no_more);
			break;
		}
	}

	/**
	 * Runs only once an adapter exists. collectData writes edited records into glucoseArray, which
	 * then replaces jsonarray in glucoseJson before the whole object is cached.
	 */
	public void saveData()
	{
		try
		{
			if (pagerAdapter != null)
			{
				glucoseJson.put("jsonarray", pagerAdapter.collectData());
				appContext.saveCache("", glucoseJson.toString());
			}
		} catch (JSONException e)
		{
			e.printStackTrace();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public class GlucosePagerAdapter extends FragmentPagerAdapter
	{
		public GlucosePagerAdapter(FragmentManager fm)
		{
			super(fm);
			// Replaces the activity's shared fragments array, so a new adapter starts with no
			// fragments created.
			fragments = new BloodGlucoseFragment[dateTimes.length];
		}

		@Override
		public Fragment getItem(int position)
		{
			if (fragments[position] == null)
			{
				// With 3 days, position 2 maps to arrayList index 0 and position 0 to index 2.
				fragments[position] = BloodGlucoseFragment.newInstance(arrayList.get(dateTimes.length - position - 1).toString());
			}
			return fragments[position];
		}

		public JSONArray collectData()
		{
			// Only fragments that were created are walked. Each record replaces the stored one
			// with the same time, and a record with no match is dropped because putData returns
			// false.
			for (int i = 0; i < fragments.length; i++)
			{
				if (fragments[i] != null)
				{
					JSONArray tempArray = fragments[i].getGlucoseArray();
					for (int j = 0; j < tempArray.length(); j++)
					{
						putData(tempArray.optJSONObject(j));
					}
				}
			}
			return glucoseArray;
		}

		public boolean putData(JSONObject jsonObject)
		{
			// A missing time reads as 0 and can then match any stored record whose time is also
			// missing.
			int time = jsonObject.optInt("");
			int index = indexOfTime(time);
			if (index != -1)
			{
				try
				{
					// put at an existing index replaces the entry in place, so the array length
					// does not change.
					glucoseArray.put(index, jsonObject);
					return true;
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
			return false;
		}

		public int indexOfTime(long time)
		{
			// A linear scan where the first match wins. With duplicate times, only the first entry
			// is ever replaced.
			for (int i = 0; i < glucoseArray.length(); i++)
			{
				JSONObject json = glucoseArray.optJSONObject(i);
				long tempTime = json.optInt("");
				if (tempTime == time)
				{
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getCount()
		{
			return dateTimes.length;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		switch (requestCode)
		{
		case 4: // 更新数据
			if (resultCode == Activity.RESULT_OK)
			{
				// Code 4 matches the record screen opened from the menu. Only RESULT_OK triggers a
				// reload, with isRefresh true.
				loadData(true);
			}
			break;

		default:
			break;
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy()
	{
		// Saved before super.onDestroy, while the fragments still hold their data.
		saveData();
		super.onDestroy();
	}

	/** 载入结果: 记录按天分页, 显示最近的一天 */
	static class GlucoseHandler extends Handler
	{
		private final BloodGlucose activity;

		GlucoseHandler(BloodGlucose activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg)
		{
			BloodGlucose a = activity;
			a.progressBar.setVisibility(View.GONE);
			// A payload that is not a JSONObject is treated as a failed load.
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			if (json == null || !json.optBoolean("type", false))
			{
				ToastUtils.showToast(a, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			a.glucoseJson = json;
			a.glucoseArray = json.optJSONArray("jsonarray");
			RecordPages days = new RecordPages(a.glucoseArray, "bg_measure_time");
			// When there are no days, only no_data is shown and the previous pages stay in place.
			if (days.dates.length == 0)
			{
				ToastUtils.showToast(a, R.string.no_data);
				return;
			}
			// The old fragments go to RecordPages.drop first, because the new adapter's
			// constructor replaces the fragments array.
			RecordPages.drop(a, a.fragments);
			a.arrayList = days.pages;
			a.dateTimes = days.dates;
			a.pagerAdapter = a.new GlucosePagerAdapter(a.getSupportFragmentManager());
			a.viewPager.setAdapter(a.pagerAdapter);
			// The last page is selected, and the back-to-today link is hidden because the view is
			// already there.
			a.currentIndex = a.dateTimes.length - 1;
			a.viewPager.setCurrentItem(a.currentIndex);
			a.timeView.setText(a.dateTimes[a.currentIndex]);
			a.todayView.setVisibility(View.GONE);
		}
	}

	static class GlucosePageChangeListener extends ViewPager.SimpleOnPageChangeListener
	{
		private final BloodGlucose activity;

		GlucosePageChangeListener(BloodGlucose activity)
		{
			this.activity = activity;
		}

		@Override
		public void onPageSelected(int position)
		{
			activity.currentIndex = position;
			activity.timeView.setText(activity.dateTimes[position]);
			// The link is shown on every page except the last.
			activity.todayView.setVisibility(position == activity.dateTimes.length - 1 ? View.GONE : View.VISIBLE);
		}
	}

	/** "更多" 菜单: 录入, 历史, 分享 */
	static class MenuItemClickListener implements View.OnClickListener
	{
		private final BloodGlucose activity;

		MenuItemClickListener(BloodGlucose activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			switch (v.getId())
			{
			case R.id.popup_ll_record:
				activity.startActivityForResult(new Intent(activity, BloodGlucoseRecord.class), 4);
				break;
			case R.id.popup_ll_history:
				activity.startActivity(new Intent(activity, BloodGlucoseHistory.class));
				break;
			case R.id.popup_ll_share:
				// Only works after a load. The first record of arrayList[0], the last page's data,
				// is shared.
				if (activity.dateTimes != null)
				{
					JSONObject last = activity.arrayList.get(0).optJSONObject(0);
					HealthShare.share(activity, "血糖 " + last.optString("bloodglucose") + " mmol/L ("
							+ last.optString("bg_measure_time") + ")");
				}
				break;
			default:
				break;
			}
		}
	}

	static class TimeSelectListener implements DialogInterface.OnClickListener
	{
		private final BloodGlucose activity;

		TimeSelectListener(BloodGlucose activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			activity.viewPager.setCurrentItem(which);
		}
	}
}
