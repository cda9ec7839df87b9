/*
 * Shows a service screen with a paging banner of ad images that advances every five seconds and a
 * list of circle names below it. onCreate starts two background loads through ServiceRunnable, and
 * their results arrive on UpdateHandler keyed by request type, which fills the banner or the list.
 * A Timer created in onResume and cancelled in onPause drives AdSwitchTask, which posts each page
 * flip back onto the handler's thread. A receiver registered in onCreate and unregistered in
 * onDestroy reloads the circle list whenever its action is broadcast.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.cycleviewpager.lib.ViewFactory;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class Service extends BaseActivity
{
	/**
	 * These fields are package-private so the nested static classes and ServiceRunnable can read
	 * and write them.
	 */
	int pageIndex;
	AppContext appContext;
	private ViewPager adPager;
	ImageView[]indicators;
	private LinearLayout indicatorLayout;
	LinearLayout containerLayout;
	/**
	 * adInfo and containerInfo hold the last successful JSON response of the ad request and the
	 * circle request.
	 */
	JSONObject adInfo;
	JSONObject containerInfo;
	long lastSwitchTime;
	Handler handler;
	@Override
	protected void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		appContext=(AppContext)getApplication();
		setContentView(R.layout.service);
		
		adPager=(ViewPager)findViewById(R.id.service_vp_ad);
		indicatorLayout=(LinearLayout) findViewById(R.id.service_ll_indicator);
		containerLayout=(LinearLayout) findViewById(R.id.service_ll_container);
		// The handler is created before the loads start, so results posted from the worker threads
		// find it in place.
		handler=new UpdateHandler(this);
		adPager.setOnPageChangeListener(new PageChangeListener(this));
		// The type code selects the request and comes back as msg.what to choose the branch in
		// UpdateHandler. The boolean is passed through to ServiceRunnable unchanged.
		loadData(131097, false);
		loadData(131108,true);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zc.molihealth.STER");
	    netReceiver = new NetReceiver(this);
		registerReceiver(netReceiver, filter);
	}
	private Timer timer;
	/**
	 * Each call spawns a new thread, so repeated reloads can run at the same time and finish in
	 * any order. Whichever message is handled last wins.
	 */
	final void loadData(int type,boolean isForAPP){
	
		new Thread(new ServiceRunnable(this,type,isForAPP)).start();
	}

	@Override
	protected void onPause()
	{
		// A cancelled Timer cannot be rescheduled, so it is also set to null here. onResume then
		// sees null and builds a fresh one, and the banner stops rotating while the screen is
		// hidden.
		if (timer != null)
			timer.cancel();
		timer = null;
		super.onPause();
	}
	@Override
	protected void onResume()
	{
		if (timer == null)
		{
			timer = new Timer();
			// The first flip comes 5000 ms after resuming, then one every 5000 ms.
			timer.schedule(new AdSwitchTask(this), 5000, 5000);
		}
		super.onResume();
	}
	@Override
	protected void onDestroy()
	{
		// Pairs with registerReceiver in onCreate.
		unregisterReceiver(netReceiver);
		super.onDestroy();
		
	}
	private SimpleDateFormat dateFormat=new SimpleDateFormat("");
	
	/**
	 * The layout binds this method. Both service tiles open PhoneCareService with a page address
	 * that carries the current user id, plus a title. The add tile opens the circle search.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.service_v_care:
			Intent intent=new Intent(Service.this,PhoneCareService.class);
			intent.putExtra("http", "http://health.app.example:8866/html/conncern/guanai_index.html?userid="+appContext.getUserId());
			intent.putExtra("title", "一键关爱服务");
			startActivity(intent);
			break;
		case R.id.service_v_medical_examination:
			Intent intent2=new Intent(Service.this,PhoneCareService.class);
			intent2.putExtra("http", "http://health.app.example:8866/html/conncern/tijian_index.html?userid="+appContext.getUserId());
			intent2.putExtra("title", "");
			startActivity(intent2);
			break;
		case R.id.service_v_add:
			startActivity(new Intent(Service.this,SearchCircle.class));
			break;
	}
	}

	private BroadcastReceiver netReceiver;

	/** 广告图片 (131097) 放进翻页, 圈子 (131108) 列在下方 */
	static class UpdateHandler extends Handler {
		final Service service;

		UpdateHandler(Service service) {
			this.service = service;
		}

		@Override
		public void handleMessage(Message msg) {
			// A payload that is not JSON, or that has no "list" array, counts as a failure and
			// only shows a toast. The previous banner and list stay as they were.
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			JSONArray list = json == null ? null : json.optJSONArray("list");
			if (list == null) {
				ToastUtils.showToast(service, R.string.failed_load);
			} else if (msg.what == 131097) {
				service.adInfo = json;
				showAds(list);
			} else {
				service.containerInfo = json;
				// Clearing first makes a reload replace the rows instead of adding to them. Each
				// entry becomes a padded text row showing its fs_name.
				service.containerLayout.removeAllViews();
				for (int i = 0; i < list.length(); i++) {
					TextView item = new TextView(service);
					item.setPadding(20, 20, 20, 20);
					item.setText(list.optJSONObject(i).optString("fs_name"));
					service.containerLayout.addView(item);
				}
			}
		}

		private void showAds(JSONArray list) {
			final List<ImageView> pages = new ArrayList<ImageView>();
			// The decoded banner drawable is handed to the image loader shared by every page view
			// that ViewFactory builds from an entry's img address.
			ImageLoader loader = new ImageLoader(BitmapFactory.decodeResource(service.getResources(), R.drawable.banner_jiankang));
			service.indicatorLayout.removeAllViews();
			// The dots are rebuilt on every load, one per ad, and only the first starts selected.
			service.indicators = new ImageView[list.length()];
			for (int i = 0; i < list.length(); i++) {
				pages.add(ViewFactory.createImageView(service, loader, list.optJSONObject(i).optString("img")));
				service.indicators[i] = new ImageView(service);
				service.indicators[i].setImageResource(R.drawable.cycle_dot);
				service.indicators[i].setSelected(i == 0);
				service.indicatorLayout.addView(service.indicators[i]);
			}
			service.adPager.setAdapter(new PagerAdapter() {
				@Override
				public int getCount() {
					return pages.size();
				}

				@Override
				public boolean isViewFromObject(View view, Object object) {
					// Each page object is its own view. instantiateItem attaches the view and
					// returns it, and destroyItem detaches it, while the list keeps every view for
					// as long as the adapter lives.
					return view == object;
				}

				@Override
				public Object instantiateItem(ViewGroup container, int position) {
					container.addView(pages.get(position));
					return pages.get(position);
				}

				@Override
				public void destroyItem(ViewGroup container, int position, Object object) {
					container.removeView((View) object);
				}
			});
			service.lastSwitchTime = System.currentTimeMillis();
		}
	}

	/** 定时翻到下一张广告 */
	static class AdSwitchTask extends TimerTask {
		final Service service;

		AdSwitchTask(Service service) {
			this.service = service;
		}

		@Override
		public void run() {
			service.handler.post(new Runnable() {
				@Override
				public void run() {
					// This runs on the handler's thread, because views cannot be changed from the
					// Timer thread. With no adapter yet, or zero ads, nothing happens. Otherwise
					// the modulo wraps around: with 3 ads, page 2 goes to page 0.
					int count = service.adPager.getAdapter() == null ? 0 : service.adPager.getAdapter().getCount();
					if (count > 0) {
						service.adPager.setCurrentItem((service.adPager.getCurrentItem() + 1) % count);
						service.lastSwitchTime = System.currentTimeMillis();
					}
				}
			});
		}
	}

	/** 圈子有变化 (com.zc.molihealth.STER) 时重新加载圈子 */
	static class NetReceiver extends BroadcastReceiver {
		final Service service;

		NetReceiver(Service service) {
			this.service = service;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			service.loadData(131108, true);
		}
	}
}
