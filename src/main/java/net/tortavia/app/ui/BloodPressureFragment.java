/*
 * Shows one blood pressure reading in a pull-to-refresh scroll view: status, time, systolic and
 * diastolic pressure and pulse. Below these are three collapsible sections of appraisal tips, diet
 * items and sports items. The reading is the first element of a JSON array that arrives as a
 * string argument and is parsed in onCreate, and onCreateView builds the whole screen from it. A
 * pull-down starts a BloodPressureDataLoader thread, and BloodPressureFragmentHandler, created on
 * the main thread in onCreate, takes the reply and rewrites only the five header fields. The
 * section listeners copy their content and icon views when they are built, so they are created
 * after those views are found.
 */
package net.tortavia.app.ui;

import android.os.Message;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.velsaro.app.util.ToastUtils;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.Date;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.pullrefresh.ui.PullToRefreshScrollView;
import net.velsaro.app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BloodPressureFragment extends Fragment {

	Context context;
	private LayoutInflater inflater;

	TextView statusView;
	TextView timeView;
	TextView sbpView;
	TextView dbpView;
	TextView heartRateView;

	ImageView appraisalIcon;
	ImageView dietIcon;
	ImageView sportsIcon;
	LinearLayout appraisalContent;
	LinearLayout dietContent;
	LinearLayout sportsContent;

	Handler handler;
	/**
	 * Readings shown on screen; element 0 feeds the header. It is replaced by the handler after a
	 * successful refresh that returns a non-empty array, and it stays null if the argument fails
	 * to parse.
	 */
	JSONArray pressureData;
	PullToRefreshScrollView scrollView;
	AppContext appContext;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
	long refreshTime;
	JSONObject currentObject;
	View contentItem;
	ImageLoader imageLoader;

	/**
	 * Keeps the raw JSON string in the arguments bundle under pressure_data, where onCreate parses
	 * it; unlike constructor parameters, arguments survive the system re-creating the fragment.
	 */
	public static BloodPressureFragment newInstance(String data) {
		BloodPressureFragment fragmentFirst = new BloodPressureFragment();
		Bundle args = new Bundle();
		args.putString("pressure_data", data);
		fragmentFirst.setArguments(args);
		return fragmentFirst;
	}

	public JSONArray getPressureData() {
		return pressureData;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// One loader per fragment, shared by every recommendation image built in onCreateView.
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(
				getResources(), R.drawable.moli_logo));
		// Created here on the main thread, so the handler's messages are handled there and it may
		// touch views.
		handler = new BloodPressureFragmentHandler(this);

		try {
			// On a parse error the stack trace is printed and pressureData stays null.
			// onCreateView needs element 0, so the argument must hold a JSON array with at least
			// one object.
			pressureData = new JSONArray(getArguments().getString(
					"pressure_data"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.inflater = inflater;
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();
		getResources();

		// Full width and content height; applied to each tip TextView added to the appraisal
		// section.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);

		FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		FrameLayout container_layout = new FrameLayout(getActivity());
		container_layout.setLayoutParams(containerParams);

		scrollView = new PullToRefreshScrollView(context);
		scrollView.setLayoutParams(containerParams);
		scrollView.setOnRefreshListener(new PressureRefreshListener(this));
		// Inflated straight into the scroll view's inner view, so this layout becomes the
		// scrollable content.
		View view = inflater.inflate(R.layout.blood_pressure_item,
				scrollView.getRefreshableView());

		long now = new Date().getTime();
		// The last-updated label starts as the moment the view was built, in MM-dd HH:mm form.
		scrollView.setLastUpdatedLabel(timeFormat.format(new Date(now)));

		statusView = (TextView) view.findViewById(R.id.pressure_item_tv_status);
		timeView = (TextView) view.findViewById(R.id.pressure_item_tv_time);
		sbpView = (TextView) view.findViewById(R.id.pressure_item_tv_sbp);
		dbpView = (TextView) view.findViewById(R.id.pressure_item_tv_dbp);
		heartRateView = (TextView) view
				.findViewById(R.id.pressure_item_tv_heartrate);

		JSONObject pressureObject = pressureData.optJSONObject(0);
		// A missing status falls back to the default text. Carriage returns and line feeds are
		// stripped so the status stays on one line.
		statusView.setText(pressureObject.optString("zhuangtai", "正常")
				.replace("\n", "").replace("\r", ""));
		// Characters 11 to 15 are the HH:mm part of a measure time laid out as date, space, time.
		// A value shorter than 16 characters throws StringIndexOutOfBoundsException here.
		timeView.setText(pressureObject.optString("bp_measuretime").substring(
				11, 16));
		sbpView.setText(pressureObject.optString("bp_sbp"));
		dbpView.setText(pressureObject.optString("bp_dbp"));
		heartRateView.setText(pressureObject.optString("bp_pulse"));

		appraisalContent = (LinearLayout) view
				.findViewById(R.id.pressure_item_ll_appraisal_content);
		dietContent = (LinearLayout) view
				.findViewById(R.id.pressure_item_ll_diet_content);
		sportsContent = (LinearLayout) view
				.findViewById(R.id.pressure_item_ll_sports_content);
		// Emptied first so the sections hold only what the loops below add, even if the inflated
		// layout had children.
		appraisalContent.removeAllViews();
		dietContent.removeAllViews();
		sportsContent.removeAllViews();

		JSONArray tipArray = pressureObject.optJSONArray("sms_tips");
		JSONObject tipObject = null;
		// A missing sms_tips array skips the loop. Type xueya gives a blood pressure line and
		// xinlv a heart rate line, both in the appraisal section; any other type adds nothing. The
		// text comes from the tips field of a nested sms_tips object.
		for (int i = 0; tipArray != null && i < tipArray.length(); i++) {
			tipObject = tipArray.optJSONObject(i);
			if ("xueya".equals(tipObject.optString("tipstype"))) {
				TextView tv_appraisal = new TextView(context);
				tv_appraisal.setLayoutParams(params);
				tv_appraisal.setText("◆血压评估："
						+ tipObject.optJSONObject("sms_tips").optString("tips"));
				appraisalContent.addView(tv_appraisal);
			} else if ("xinlv".equals(tipObject.optString("tipstype"))) {
				TextView tv_appraisal = new TextView(context);
				tv_appraisal.setLayoutParams(params);
				tv_appraisal.setText("◆心率评估："
						+ tipObject.optJSONObject("sms_tips").optString("tips"));
				appraisalContent.addView(tv_appraisal);
			}
		}

		// type 0 goes to the diet section, type 1 to the sports section
		tipArray = pressureObject.optJSONArray("recommend_content");
		for (int i = 0; tipArray != null && i < tipArray.length(); i++) {
			tipObject = tipArray.optJSONObject(i);
			// A fresh item view is inflated for each entry, without a parent; it is added to at
			// most one section below.
			contentItem = inflater.inflate(R.layout.iv_tv_content, null);

			ImageView iv = (ImageView) contentItem.findViewById(R.id.iv);
			TextView tv = (TextView) contentItem.findViewById(R.id.tv);

			String url = tipObject.optString("image");
			if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
				imageLoader.loadImage(url, iv);
			}
			tv.setText(tipObject.optString("content"));

			// optInt defaults to 0, so an entry without a type lands in diet. A type other than 0
			// or 1 leaves the item unattached.
			if (tipObject.optInt("type", 0) == 0) {
				dietContent.addView(contentItem);
			} else if (tipObject.optInt("type", 0) == 1) {
				sportsContent.addView(contentItem);
			}
		}

		appraisalIcon = (ImageView) view
				.findViewById(R.id.pressure_item_iv_appraisal);
		dietIcon = (ImageView) view.findViewById(R.id.pressure_item_iv_diet);
		sportsIcon = (ImageView) view
				.findViewById(R.id.pressure_item_iv_sports);
		// The listeners are built only after both the content layouts and the icons are assigned,
		// because SectionToggle copies the two references in its constructor.
		view.findViewById(R.id.pressure_item_ll_appraisal)
				.setOnClickListener(new AppraisalClickListener(this));
		view.findViewById(R.id.pressure_item_ll_diet).setOnClickListener(
				new DietClickListener(this));
		view.findViewById(R.id.pressure_item_ll_sports).setOnClickListener(
				new SportsClickListener(this));
		container_layout.addView(scrollView);
		return container_layout;
	}

	/**
	 * Each call starts a new thread running BloodPressureDataLoader, which is handed isRefresh.
	 */
	public void loadData(boolean isRefresh) {

		new Thread(new BloodPressureDataLoader(this, isRefresh)).start();
	}

	/** 重新载入的一天: 显示其第一条记录 */
	static class BloodPressureFragmentHandler extends Handler {
		private final BloodPressureFragment fragment;

		BloodPressureFragmentHandler(BloodPressureFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			BloodPressureFragment f = fragment;
			// A null scroll view means onCreateView has not run, so there are no views to update.
			if (f.scrollView == null) {
				return;
			}
			// The spinner is stopped and the label re-stamped before the result is checked, so a
			// failed load also ends the pull-down.
			f.scrollView.onPullDownRefreshComplete();
			f.scrollView.setLastUpdatedLabel(f.timeFormat.format(new Date()));
			JSONObject json = msg.obj instanceof JSONObject ? (JSONObject) msg.obj : null;
			// A failure is a reply that is not a JSONObject, or one whose type flag is absent or
			// false. The toast shows the reply's msg, or a fallback text when there is no reply or
			// no msg.
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(f.context, json != null ? json.optString("msg", "加载失败") : "加载失败");
				return;
			}
			JSONArray day = json.optJSONArray("jsonarray");
			// An empty or missing array keeps the previous data and views. Otherwise the array
			// replaces pressureData and its first object refills the header the same way
			// onCreateView does, while the tip and recommendation sections stay as built.
			if (day != null && day.length() > 0) {
				f.pressureData = day;
				JSONObject pressure = day.optJSONObject(0);
				f.statusView.setText(pressure.optString("zhuangtai", "正常").replace("\n", "").replace("\r", ""));
				f.timeView.setText(pressure.optString("bp_measuretime").substring(11, 16));
				f.sbpView.setText(pressure.optString("bp_sbp"));
				f.dbpView.setText(pressure.optString("bp_dbp"));
				f.heartRateView.setText(pressure.optString("bp_pulse"));
			}
		}
	}

	static class PressureRefreshListener implements PullToRefreshBase.OnRefreshListener<ScrollView> {
		private final BloodPressureFragment fragment;

		PressureRefreshListener(BloodPressureFragment fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
			// Pull-down reloads with isRefresh true; pull-up does nothing.
			fragment.loadData(true);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
		}
	}

	/** 点标题展开或收起一栏 (评估, 饮食, 运动) */
	static class SectionToggle implements View.OnClickListener {
		private final View content;
		private final View icon;

		SectionToggle(View content, View icon) {
			this.content = content;
			this.icon = icon;
		}

		@Override
		public void onClick(View v) {
			// Any state other than VISIBLE, whether GONE or INVISIBLE, counts as closed. Opening
			// sets VISIBLE and selects the icon; closing sets GONE and deselects it.
			boolean open = content.getVisibility() != View.VISIBLE;
			content.setVisibility(open ? View.VISIBLE : View.GONE);
			icon.setSelected(open);
		}
	}

	static class AppraisalClickListener extends SectionToggle {
		AppraisalClickListener(BloodPressureFragment f) {
			super(f.appraisalContent, f.appraisalIcon);
		}
	}

	static class DietClickListener extends SectionToggle {
		DietClickListener(BloodPressureFragment f) {
			super(f.dietContent, f.dietIcon);
		}
	}

	static class SportsClickListener extends SectionToggle {
		SportsClickListener(BloodPressureFragment f) {
			super(f.sportsContent, f.sportsIcon);
		}
	}
}
