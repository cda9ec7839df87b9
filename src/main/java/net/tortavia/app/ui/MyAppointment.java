/*
 * Screen listing the user's health-check appointments in a pull-to-refresh list. loadAppointments
 * runs an AppointmentLoader on a new thread, and AppointmentHandler expects the loaded JSON as
 * msg.obj. The handler ends both refresh animations, hides the progress view, shows a toast when
 * the server flags failure, and replaces the adapter with the list it received. AppointmentAdapter
 * keeps that list as a JSONArray and inflates one row per item, tagging each row with its JSON
 * object. Tapping a row opens TijianIntro with the appointment's id, state and position.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAppointment extends BaseActivity 
		{

	PullToRefreshListView refreshList;
	ListView listView;
	AppointmentAdapter adapter;
	private LinearLayout progressView;

	private LinearLayout refreshView;

	/**
	 * Holds the last response whose "type" was true; failed or non-JSON results leave it
	 * unchanged.
	 */
	JSONObject appointmentData;
	AppContext appContext;
	Handler handler;
	long lastLoadTime;
	/**
	 * Formats the "last updated" label as month-day hour:minute.
	 */
	SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext)getApplication();
		setContentView(R.layout.actionbar_pulltorefreshlist);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("体检预约");
		progressView = (LinearLayout) findViewById(R.id.empty_progress_view);
		refreshView = (LinearLayout) findViewById(R.id.empty_refresh_view);
		refreshList = (PullToRefreshListView) this.findViewById(R.id.listview);
		refreshList.setOnRefreshListener(new RefreshListener(this));
		listView = refreshList.getRefreshableView();
		listView.setDividerHeight(0);

		// The handler is assigned before loadAppointments starts the loader thread, so it already
		// exists when a result arrives.
		handler =new AppointmentHandler(this);
		loadAppointments(false);

		listView.setOnItemClickListener(new AppointmentItemClickListener(this));
	}

	public void loadAppointments(boolean addPage) {
		// Each call starts a new thread, with no guard against a load that is still running;
		// addPage is passed straight to the loader.
		new Thread(new AppointmentLoader(this,addPage)).start();
	}
	/**
	 * json适配器
	 */
	class AppointmentAdapter extends BaseAdapter {

		/**
		 * One ImageLoader, built with the default user drawable, serves every row.
		 */
		private ImageLoader defaultAvatar = new ImageLoader(BitmapFactory.decodeResource(
				getResources(), R.drawable.user));
		private JSONArray items;

		public AppointmentAdapter(String text) {
			// The handler always passes list.toString() from a parsed JSONArray, so the parse
			// succeeds; on a JSONException the error is printed and items stays null.
			try {
				items = new JSONArray(text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public int getCount() {
			return items.length();
		}

		@Override
		public Object getItem(int arg0) {
			return getItemObject(arg0);
		}
		
		public JSONObject getItemObject(int arg0) {
			return items.optJSONObject(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The row id is yuyue_id read as an int, which is 0 when the field is missing.
			return getItemObject(arg0).optInt("yuyue_id");
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			JSONObject item=getItemObject(arg0);
			// A new row view is inflated on every call; the recycled view in arg1 is not reused.
			View contentView = LayoutInflater.from(MyAppointment.this).inflate(
					R.layout.appointment_list_item, null);
			String pic = item.optString("tupian");
			if (!StringUtils.isEmpty(pic)&&pic.startsWith("http://")) {
				ImageView picIamgeView = (ImageView) contentView
						.findViewById(R.id.iv_tijian_pic);
				defaultAvatar.loadImage(pic,
						picIamgeView);
			}
			
			((TextView) contentView
					.findViewById(R.id.tv_tijian_newstitle)).setText(item.optString("taocan"));
			((TextView) contentView.findViewById(R.id.tv_tijian_xiangmu)).setText("体检项目："+item.optString("dizhi"));
			((TextView) contentView.findViewById(R.id.tv_tijian_zhuangtai)).setText(item.optString("zhuangtai"));
			((TextView) contentView.findViewById(R.id.tv_tijian_time)).setText(item.optString("tijian_shijian"));
			// The row keeps its JSON object as its tag.
			contentView.setTag(item);
			return contentView;
		}
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.tv_title:
			finish();
			break;
		case R.id.empty_refresh_view:
			// The empty-state refresh view starts a pull-down refresh from code, so a failed load
			// can be retried without a pull gesture.
			refreshList.doPullRefreshing(true,0);
			break;
		}

	}

	/** 预约列表的回应: 显示列表, 没有数据或出错时显示点击刷新 */
	static class AppointmentHandler extends Handler {
		final MyAppointment activity;

		AppointmentHandler(MyAppointment activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Both refresh animations are ended whichever direction started the load.
			activity.refreshList.onPullDownRefreshComplete();
			activity.refreshList.onPullUpRefreshComplete();
			activity.progressView.setVisibility(View.GONE);
			// Anything other than a JSONObject in msg.obj is treated like a failed load.
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			// The list is taken only when "type" is true; a false type shows the server's msg as a
			// toast.
			JSONArray list = json != null && json.optBoolean("type") ? json.optJSONArray("list") : null;
			if (json != null && !json.optBoolean("type")) {
				ToastUtils.showToast(activity, json.optString("msg"));
			}
			// The refresh view shows for a null list and also for an empty one; for example,
			// "type" true with an empty array shows it and also installs an empty adapter.
			activity.refreshView.setVisibility(list == null || list.length() == 0 ? View.VISIBLE : View.GONE);
			if (list != null) {
				activity.appointmentData = json;
				// The adapter is rebuilt from the list in this message alone, so after a pull-up
				// the view shows only what that load returned.
				activity.adapter = activity.new AppointmentAdapter(list.toString());
				activity.listView.setAdapter(activity.adapter);
				activity.lastLoadTime = System.currentTimeMillis();
				activity.refreshList.setLastUpdatedLabel(activity.dateFormat.format(new Date(activity.lastLoadTime)));
			}
		}
	}

	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final MyAppointment activity;

		RefreshListener(MyAppointment activity) {
			this.activity = activity;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull down calls loadAppointments with false; pull up calls it with true.
			activity.loadAppointments(false);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			activity.loadAppointments(true);
		}
	}

	/** 打开预约详情 (体检预约单的编号与状态) */
	static class AppointmentItemClickListener implements AdapterView.OnItemClickListener {
		final MyAppointment activity;

		AppointmentItemClickListener(MyAppointment activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Rows without a JSONObject item are ignored.
			Object item = parent.getItemAtPosition(position);
			if (item instanceof JSONObject) {
				Intent intent = new Intent(activity, TijianIntro.class);
				// yuyue_id is passed as a String here, while getItemId reads the same field as an
				// int.
				intent.putExtra("yuyueid", ((JSONObject) item).optString("yuyue_id"));
				intent.putExtra("yuyue_state", ((JSONObject) item).optInt("yuyue_state"));
				intent.putExtra("position", position);
				activity.startActivity(intent);
			}
		}
	}
}
