/*
 * Shows a ranking list that is loaded by one of two paths, chosen by mode. Mode 1 finds a phone
 * number (the SIM line number, otherwise the login account) and sends a mobile order request. Any
 * other mode waits for a network location and then sends a location order request. Both requests
 * carry page and post their JSON to RefreshHandler, which rebuilds docs on page 1 and appends to
 * it on later pages, then refreshes the adapter and the last-updated label. Location results pass
 * through LocationHandler, so the request always starts from there. Pull-down restarts the chosen
 * path at page 1, pull-up asks for the next page, a tap opens a member's home page and a long
 * press opens the dialer.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.RankListAdapter;
import net.velsaro.app.api.Doc;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.LoadingView;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rank_Fragment extends Fragment {
	private Context context;
	AppContext appContext;
	RankListAdapter adapter;
	PullToRefreshListView refreshListView;
	private ListView listView;
	LoadingView loadingView;
	/**
	 * Shared with RankListAdapter: RefreshHandler changes it and then calls notifyDataSetChanged,
	 * and both click listeners index it by list position.
	 */
	List<Doc> docs = new ArrayList<Doc>();
	Handler refreshHandler = null;
	Handler handler = null;
	int offset = 0;
	/**
	 * The current page, starting at 1. It is reset to 1 before every first-page request and
	 * increased before every pull-up request, and RefreshHandler clears docs only while it equals
	 * 1.
	 */
	int page = 1;
	/**
	 * Set by RankLoadThread before it sends the mobile order request, and read from here when that
	 * request's parameters are built.
	 */
	String mobile = "";
	String orderType = "";
	String sortType = "";
	/** 网络位置监听 */
	private final LocationListener locationListener = new RankLocationListener(this);
	/**
	 * Written by handleLocation before it posts message 2, and read from here by
	 * LocationOrderParams.
	 */
	double longitude;
	double latitude;
	Location location;
	/**
	 * Formats the last-updated label as month-day and hours:minutes.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * A value of 1 selects the phone-number ranking. Any other value, including the 0 left by the
	 * no-argument constructor, selects the location ranking.
	 */
	int mode;

	public Rank_Fragment() {
	};

	public Rank_Fragment(int mode) {
		this.mode = mode;
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	/**
	 * Stops the updates that requestLocation registered, so the listener no longer calls into this
	 * fragment once it is destroyed.
	 */
	public void onDestroy() {
		((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE))
				.removeUpdates(locationListener);
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context is taken from the inflater before the list and loading views are built with it.
		context = inflater.getContext();

		initAppContext();

		LinearLayout continent = new LinearLayout(getActivity());

		loadingView = new LoadingView(context);

		refreshListView = new PullToRefreshListView(context);
		refreshListView.setPullLoadEnabled(false);
		refreshListView.setScrollLoadEnabled(false);
		LinearLayout.LayoutParams WcWc = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);

		refreshListView.setLayoutParams(WcWc);
		continent.addView(refreshListView);

		listView = refreshListView.getRefreshableView();

		// The adapter has to exist before initHandlers can start a load, because RefreshHandler
		// calls notifyDataSetChanged on it.
		initList();

		initHandlers();

		return continent;
	}

	private void initAppContext() {
		appContext = (AppContext) getActivity().getApplicationContext();
	}

	/**
	 * 初始化处理器
	 */
	private void initHandlers() {
		// Both handlers are created before any load starts: handleLocation may post to handler
		// right away when a last known location exists, and the load threads post to
		// refreshHandler.
		handler = new LocationHandler(this);
		refreshHandler = new RefreshHandler(this);
		if (mode == 1) {
			loadNearby();
		} else {
			requestLocation();
		}
	}

	/**
	 * 请求当前位置，仅使用网络定位
	 */
	private void requestLocation() {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(
				Context.LOCATION_SERVICE);

		Criteria criteria = new Criteria();

		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_LOW);

		String provider = LocationManager.NETWORK_PROVIDER;

		if (provider == null) {
			location = locationManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			locationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 2000, 10, locationListener);
		} else {
			// A last known fix, if there is one, is used at once. The listener then delivers later
			// fixes at most every 2000 ms and only after 10 m of movement.
			location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 2000, 10, locationListener);
		}
		if (location != null) {
			handleLocation(location);
		}
	}
	
	/**
	 * 处理当前位置
	 */
	private void handleLocation(Location location) {
		// The coordinates are stored before message 2 is posted, because the request that
		// LocationHandler starts reads them from the fragment's fields. A null location posts 3
		// instead.
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
			Message msg = handler.obtainMessage(2);
			handler.sendMessage(msg);
		} else {
			Message msg = handler.obtainMessage(3);
			handler.sendMessage(msg);
		}
	}

	/**
	 * 创建列表
	 */
	private void initList() {
		// The adapter is built over the docs list itself, so changes to docs show up after
		// notifyDataSetChanged without building a new adapter.
		adapter = new RankListAdapter(getActivity(), docs,
				R.layout.rank_list_item);
		listView.setAdapter(adapter);

		refreshListView.setOnRefreshListener(new RankRefreshListener(this));
		listView.setOnItemClickListener(new RankItemClickListener(this));
		listView.setOnItemLongClickListener(new RankItemLongClickListener(this));
	}

	private void loadNearby() {
		// Starts the phone-number ranking (mode 1) on a background thread; RankLoadThread resets
		// page and sends the first request.
		new RankLoadThread(this).start();
	}

	/**
	 * 按手机号请求排序数据
	 */
	final void sendMobileOrder(int type, Handler callback, int page) {
		// This fragment passes type 1 and refreshHandler here. The thread is handed this fragment,
		// and its parameter map reads mobile and the user id from it.
		new MobileOrderThread(this, page, type, callback).start();
	}

	/**
	 * 按位置请求排序数据
	 */
	final void sendLocationOrder(int type, Handler callback, int page) {
		// This fragment passes type 2 and refreshHandler here; the coordinates are read from
		// longitude and latitude when the request is built.
		new LocationOrderThread(this, page, type, callback).start();
	}

	final void updateRefreshTime() {
		// Called by RefreshHandler only after a page has loaded, so the label shows the time of
		// the last successful load.
		String refreshTime = formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(refreshTime);
	}

	private String formatTime(long time) {
		// A time of zero gives an empty label instead of a formatted value.
		if (0 == time)
			return "";
		else
			return dateFormat.format(new Date(time));
	}

	/**
	 * 检查SIM卡状态
	 */
	public boolean isSimReady() {
		boolean simReady = false;
		// Any exception while getting the service or reading the SIM state leaves the result
		// false, so RankLoadThread falls back to the login account.
		try {
			TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			simReady = (TelephonyManager.SIM_STATE_READY == tm.getSimState());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return simReady;
	}

	/** 好友排行: 以本机 (或登录帐号) 的手机号加载第一页 */
	static class RankLoadThread extends Thread {
		final Rank_Fragment fragment;

		RankLoadThread(Rank_Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void run() {
			String mobile = null;
			// The line number is read only when the SIM is ready. A SecurityException, a null
			// value or an empty string all lead to the login account's name being used as mobile.
			if (fragment.isSimReady()) {
				TelephonyManager tm = (TelephonyManager) fragment.appContext.getSystemService(Context.TELEPHONY_SERVICE);
				try {
					mobile = tm.getLine1Number();
				} catch (SecurityException e) {
					mobile = null;
				}
			}
			fragment.mobile = mobile == null || mobile.length() == 0 ? fragment.appContext.getLoginUser().getAccount()
					: mobile;
			// page goes back to 1 before the request, so RefreshHandler replaces the list instead
			// of appending to it.
			fragment.page = 1;
			fragment.sendMobileOrder(1, fragment.refreshHandler, fragment.page);
		}
	}

	/** 定位结果: 2 已定位 (加载附近排行), 3 无法定位 */
	static class LocationHandler extends Handler {
		final Rank_Fragment fragment;

		LocationHandler(Rank_Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// Only message 2 starts a request, from page 1. Any other value, including 3, just
			// ends the pull-down indicator and shows a toast, and only while the fragment is still
			// attached to an activity.
			if (msg.what == 2) {
				fragment.page = 1;
				fragment.sendLocationOrder(2, fragment.refreshHandler, fragment.page);
			} else if (fragment.getActivity() != null) {
				fragment.refreshListView.onPullDownRefreshComplete();
				ToastUtils.showToast(fragment.getActivity(), "无法获取位置");
			}
		}
	}

	/** 排行的一页: 第一页换掉列表, 之后的加在后面 */
	static class RefreshHandler extends Handler {
		final Rank_Fragment fragment;

		RefreshHandler(Rank_Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// Both indicators are closed first so that a failed load does not leave the list
			// spinning. A reply that is not a JSONObject (null or an exception) only shows a
			// toast, and docs keep their rows.
			fragment.refreshListView.onPullDownRefreshComplete();
			fragment.refreshListView.onPullUpRefreshComplete();
			if (!(msg.obj instanceof JSONObject)) {
				if (fragment.getActivity() != null) {
					ToastUtils.showToast(fragment.getActivity(), R.string.failed_load);
				}
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			// page is read when the reply is handled, not when the request was sent. For example,
			// at page 1 docs is cleared and the reply replaces the list, while at page 3 the
			// earlier rows stay and the new ones are added after them.
			if (fragment.page == 1) {
				fragment.docs.clear();
			}
			JSONArray list = json.optJSONArray("list");
			for (int i = 0; list != null && i < list.length(); i++) {
				JSONObject item = list.optJSONObject(i);
				Doc doc = new Doc();
				// Every key of each item is copied as-is into a Doc, so the adapter and the click
				// listeners see the server's own field names, such as mem_userid and mem_mobile.
				for (Iterator<String> keys = item.keys(); keys.hasNext();) {
					String key = keys.next();
					doc.put(key, item.opt(key));
				}
				fragment.docs.add(doc);
			}
			fragment.adapter.notifyDataSetChanged();
			fragment.updateRefreshTime();
		}
	}

	/** 下拉重新加载本页的排行 */
	static class RankRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final Rank_Fragment fragment;

		RankRefreshListener(Rank_Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down repeats the path the first load used. In location mode the request goes
			// out only once a location is available, through handleLocation and LocationHandler.
			if (fragment.mode == 1) {
				fragment.loadNearby();
			} else {
				fragment.requestLocation();
			}
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// page is increased before the request is sent, so RefreshHandler appends the reply.
			// Type 1 or 2 follows the same mode split as the first load.
			fragment.page++;
			if (fragment.mode == 1) {
				fragment.sendMobileOrder(1, fragment.refreshHandler, fragment.page);
			} else {
				fragment.sendLocationOrder(2, fragment.refreshHandler, fragment.page);
			}
		}
	}

	/** 打开排行中一人的个人主页 */
	static class RankItemClickListener implements AdapterView.OnItemClickListener {
		final Rank_Fragment fragment;

		RankItemClickListener(Rank_Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The tapped position is used directly as an index into docs.
			Doc doc = fragment.docs.get(position);
			// mem_userid is converted with StringUtils.toInt, with 0 passed as the default.
			fragment.startActivity(new Intent(fragment.getActivity(), PersonalHomepage.class)
					.putExtra("userID", StringUtils.toInt(doc.get("mem_userid"), 0)));
		}
	}

	/** 长按: 给排行中的好友打电话 */
	static class RankItemLongClickListener implements AdapterView.OnItemLongClickListener {
		final Rank_Fragment fragment;

		RankItemLongClickListener(Rank_Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			// A row with no number returns false, so the long press is left unhandled. ACTION_DIAL
			// only opens the dialer with the number filled in; it does not place the call.
			String mobile = fragment.docs.get(position).get("mem_mobile");
			if (mobile == null || mobile.length() == 0) {
				return false;
			}
			fragment.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile)));
			return true;
		}
	}

	/** 位置更新: 交给 handleLocation */
	static class RankLocationListener implements LocationListener {
		final Rank_Fragment fragment;

		RankLocationListener(Rank_Fragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onLocationChanged(Location location) {
			// Every update, not only the first, goes through handleLocation and so starts another
			// first-page location request.
			fragment.location = location;
			fragment.handleLocation(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	}
}
