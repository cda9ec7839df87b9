/*
 * Shows family members' recorded locations on a map and lets the user search for nearby places
 * around the map's centre. onCreate sets up the map first, then a background loader fetches family
 * locations, whose JSON reaches loadLocations through the handler. buildMarkers places one marker
 * per location record, shows only the first member's markers, and sends one reverse-geocode
 * request per marker; the reply fills that marker's snippet. The head-picture strip built by
 * refreshHeadpics keeps tabViews in the same order as familyMembers, so a tab's index tells
 * showMemberMarkers whose markers to reveal. Place searches from the filter buttons, the search
 * box and the info-window tools all go through searchPoi and come back in onPoiSearched, while
 * location updates run only between activate and deactivate.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMap.InfoWindowAdapter;
import com.amap.api.maps.AMap.OnCameraChangeListener;
import com.amap.api.maps.AMap.OnInfoWindowClickListener;
import com.amap.api.maps.AMap.OnMapClickListener;
import com.amap.api.maps.AMap.OnMarkerClickListener;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.LocationSource.OnLocationChangedListener;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.overlay.PoiOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.SuggestionCity;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.GeocodeSearch.OnGeocodeSearchListener;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.amap.api.services.poisearch.PoiSearch.SearchBound;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.adapter.HistoryAdapter;
import net.tortavia.app.map.LocationOverlay;
import net.tortavia.app.ui.bean.FamilyMember;
import net.tortavia.app.ui.bean.LocationRecord;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

/**
 * 家人位置模块
 * 
 */
public class CircleLocationView extends Activity implements OnCheckedChangeListener, AMapLocationListener, InfoWindowAdapter, OnCameraChangeListener,
		OnInfoWindowClickListener, OnMapClickListener, OnMarkerClickListener, LocationSource, OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {

	private static final Interpolator linearInterpolator = new LinearInterpolator();

	private AMap aMap;
	private Animation popInAnimation;
	private Animation popOutAnimation;
	private LayoutAnimationController hideAnimationController;
	private LayoutAnimationController showAnimationController;
	/**
	 * Last marker the user tapped; detail results are written into it and a map tap hides its
	 * window.
	 */
	private Marker selectedMarker;
	/**
	 * Non-null only between activate and deactivate; activate treats null as "updates not
	 * requested yet".
	 */
	private LocationManagerProxy locationManager;
	private LocationOverlay locationOverlay;
	AppContext appContext;
	private MapView mapView;
	/**
	 * The map's callback for drawing the my-location dot; deactivate clears it, and
	 * onLocationChanged then drops late fixes.
	 */
	private OnLocationChangedListener locationChangedListener;
	private CameraPosition cameraPosition;
	private RadioGroup filterGroup;
	private EditText searchEdit;
	private ImageButton searchButton;
	private ImageButton refreshButton;
	private RotateAnimation refreshAnimation;
	private GeocodeSearch geocodeSearch;
	private ProgressBar progressBar;
	int userId;

	private LinearLayout headpicContainer;
	private ArrayList<TextView> tabViews = new ArrayList<TextView>();
	/**
	 * Pixel width of the spacer placed before each head picture, computed once in onCreate.
	 */
	private int headpicWidth;
	private float avatarSize;
	private float tabSize;
	HorizontalScrollView familyScrollView;
	private ImageLoader imageLoader;

	private HistoryAdapter historyAdapter;
	/**
	 * Every family marker on the map, for all members; buildMarkers empties and refills it, and
	 * reverse-geocode replies and tab selection search it by position.
	 */
	private List<Marker> allMarkers;
	/**
	 * Markers currently shown for the selected member; an empty list means that member has no
	 * location records.
	 */
	private List<Marker> familyMarkers;
	/**
	 * Parsed members in response order; entry i matches tab i in tabViews.
	 */
	private List<FamilyMember> familyMembers;
	private BroadcastReceiver profileReceiver;
	/**
	 * The handler is created while the activity is constructed on the main thread, so
	 * loadLocations runs on the main thread even though the data is fetched on a background
	 * thread.
	 */
	Handler handler = new FamilyLocationHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();
		userId = appContext.getUserId();

		setContentView(R.layout.circlelocation_view);

		imageLoader = new ImageLoader(BitmapFactory.decodeResource(appContext.getResources(), R.drawable.user));
		// 家人头像容器
		avatarSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, getResources().getDisplayMetrics());
		tabSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
		// 最多容纳5个
		final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Five 60dp avatars plus one 40dp tab are fitted across the screen, and the width left
		// over is split into four gaps. For example, a 1080 px screen at density 3 gives 180*5+120
		// = 1020 px, so each gap is (1080-1020)/4 = 15 px.
		headpicWidth = (screenWidth - (int) (avatarSize * 5 + tabSize)) / 4;

		progressBar = (ProgressBar) findViewById(R.id.location_progress);
		familyScrollView = (HorizontalScrollView) findViewById(R.id.location_lv_family);// 初始化控件
		filterGroup = (RadioGroup) findViewById(R.id.location_rg);
		searchEdit = (EditText) findViewById(R.id.location_et_search);
		searchButton = (ImageButton) findViewById(R.id.location_ib_search);
		refreshButton = (ImageButton) findViewById(R.id.location_ib_refresh);
		headpicContainer = (LinearLayout) findViewById(R.id.ll_family_headpic);
		mapView = (MapView) findViewById(R.id.location_map);
		mapView.onCreate(savedInstanceState);// 此方法须覆写，虚拟机需要在很多情况下保存地图绘制的当前状态。
		// The map and geocoder must exist before any loaded data is turned into markers, and
		// loadFamilyLocations also needs searchButton and progressBar, which are both found above.
		initMap();
		loadFamilyLocations();

		// loadLocations reads refreshAnimation. The handler cannot deliver before onCreate
		// returns, because both run on the main thread, so creating it here is early enough.
		initAnimations();

		// Registered here and unregistered in onDestroy; while registered, each profile broadcast
		// reloads all family locations.
		registerProfileReceiver();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// clearCheck from onCameraChange arrives here with -1, which matches no case, so clearing
		// the selection starts no search.
		switch (checkedId) {
		case R.id.location_rb_hospital:
			searchPoi("医院", null, "全国", 16, 1000);
			break;
		case R.id.location_rb_drugstore:
			searchPoi("药房", null, "全国", 16, 1000);
			break;
		}

	}

	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.location_ib_back:
			this.finish();
			break;
		case R.id.location_ib_search:
			// The key is trimmed, so whitespace-only input counts as empty and starts nothing.
			String key = searchEdit.getText().toString().trim();
			if (!StringUtils.isEmpty(key)) {
				searchPoi(key, null, "全国", 64, 20000);
				// The search button is swapped for the progress bar; onPoiSearched swaps them back
				// when the result arrives.
				searchButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				// 隐藏输入法
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
			break;
		case R.id.location_ib_refresh:
			// The spin repeats until loadLocations cancels it when the reload finishes.
			refreshButton.startAnimation(refreshAnimation);
			loadFamilyLocations();
			break;
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The null check makes this run once, so listeners are registered on the map a single
		// time.
		if (aMap == null) {
			aMap = mapView.getMap();// 初始化地图
			setupMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setupMap() {
		// The activity is the map's location source, so the map calls activate and deactivate to
		// start and stop updates.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		locationOverlay = new LocationOverlay(this, aMap);
		locationOverlay.setEnabled(true);

		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);

		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);// 对marker标注点点击响应事件
		aMap.setOnMapClickListener(this);
		aMap.setOnInfoWindowClickListener(this);// 对marker弹出的infoWindow的点击事件

		aMap.setInfoWindowAdapter(this);// 设置自定义弹出层
		// The filter group is wired here, which relies on it having been found in onCreate before
		// initMap.
		filterGroup.setOnCheckedChangeListener(this);
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		// Fixes that arrive after deactivate, when the listener is null, are ignored.
		if (locationChangedListener != null && aLocation != null) {
			locationChangedListener.onLocationChanged(aLocation);// 显示系统小蓝点
			// 更新UI
			filterGroup.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onLocationChanged(Location location) {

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

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The listener is replaced even when updates are already running, so fixes always go to
		// the newest one.
		locationChangedListener = listener;
		// The null check stops a second update request while one is running; deactivate resets the
		// field so that the next activate requests again.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			// 参数依次为定位provider、时间间隔（毫秒）、距离间隔（米）、定位监听者
			locationManager.requestLocationUpdates("lbs", 5000, 10, this);
		}
	}

	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationManager != null) {
			// Updates are stopped before the proxy is released, and the field is nulled afterwards
			// so that activate fetches a new instance.
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	@Override
	public void onCameraChange(CameraPosition position) {
		// A camera change at the same zoom as the last settled position, that is a pan, clears the
		// filter selection, while zooming keeps it. Before the first move settles there is nothing
		// to compare, so nothing is cleared.
		if (cameraPosition != null && position.zoom == cameraPosition.zoom) {
			filterGroup.clearCheck();
		}
	}

	@Override
	public void onCameraChangeFinish(CameraPosition position) {
		if (cameraPosition != null && position.zoom != cameraPosition.zoom) {
		}
		// cameraPosition is set only here, after the first camera move finishes. searchPoi reads
		// cameraPosition.target, and uses the map's current camera until one has finished.
		cameraPosition = position;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {

	}

	private PoiOverlay poiOverlay;// poi图层
	private ArrayList<PoiItem> poiItems;// poi数据
	private PoiResult poiResult; // poi返回的结果
	private PoiSearch poiSearch;

	/**
	 * The latest query. onPoiSearched compares each result against it and drops results from
	 * earlier searches.
	 */
	PoiSearch.Query poiQuery;

	/**
	 * 开始进行poi搜索
	 */
	public void searchPoi(String keyWord, String type, String city, int pageSize, int radius) {
		poiQuery = new PoiSearch.Query(keyWord, type, city);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
		poiQuery.setPageSize(pageSize);// 设置一页检索的poi数量
		poiSearch = new PoiSearch(this, poiQuery);
		// The search circle is centred on the last settled camera target (or the current one if
		// none has settled yet), with a radius in metres.
		// Filter buttons use 1000m and 16 results; a typed keyword uses 20000m and 64 results.
		CameraPosition center = cameraPosition != null ? cameraPosition : aMap.getCameraPosition();
		poiSearch.setBound(new SearchBound(new LatLonPoint(center.target.latitude, center.target.longitude), radius));

		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();// 异步搜索

	}

	/**
	 * A detail lookup reuses the last PoiSearch, so nothing happens before the first search or for
	 * a null id. The answer arrives in onPoiItemDetailSearched.
	 */
	public void searchPoiDetail(String poiid) {
		if (poiSearch != null && poiid != null) {
			poiSearch.searchPOIDetailAsyn(poiid);// 异步搜索
		}
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// 0 means success. For other codes, 27 shows the network error, 32 the key error, and any
		// other code is appended to a generic message.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				// The position comes from the query that was sent rather than from the returned
				// address, so it holds the same coordinates that buildMarkers gave the marker.
				LatLng position = new LatLng(result.getRegeocodeQuery().getPoint().getLatitude(), result.getRegeocodeQuery().getPoint().getLongitude());
				String address = result.getRegeocodeAddress().getFormatAddress();
				for (Marker marker : allMarkers) {
				
					// Exact double equality works because both sides come from the same
					// coordinates; every marker at that point, even one belonging to another
					// member, gets the same address.
					if (marker.getPosition().latitude == position.latitude && marker.getPosition().longitude == position.longitude) {
						marker.setSnippet(address);
						if (historyAdapter != null) {
							historyAdapter.notifyDataSetChanged();
						}
					}
					
				}
			} else {
				ToastUtils.showToast(this, R.string.no_result);
			}
		} else {
			if (rCode == 27) {
				ToastUtils.showToast(this, R.string.error_network);
			} else if (rCode == 32) {
				ToastUtils.showToast(this, R.string.error_key);
			} else {
				ToastUtils.showMessage(this, getString(R.string.error_other) + rCode);
			}
		}
	}

	/**
	 * POI信息查询回调方法
	 */
	@Override
	public void onPoiSearched(PoiResult result, int rCode) {// 返回poi的信息
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {// 搜索poi的结果
				// Each searchPoi call replaces poiQuery, so a slower reply to an older search
				// fails this check and is ignored.
				if (result.getQuery().equals(poiQuery)) {// 是否是同一条
					poiResult = result;
					poiItems = poiResult.getPois();// 取得poiitem数据
					List<SuggestionCity> suggestionCities = poiResult.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会有一些搜索建议
					if (poiItems != null && poiItems.size() > 0) {
						// The previous overlay is removed before the new one is added, so only the
						// latest results are on the map.
						if (poiOverlay != null) {
							poiOverlay.removeFromMap();
						}
						poiOverlay = new LocationPoiOverlay(this, aMap, poiItems);
						poiOverlay.addToMap();
					} else if (suggestionCities != null && suggestionCities.size() > 0) {
						for (int i = 0; i < suggestionCities.size(); i++) {
							ToastUtils.showMessage("LocationView", suggestionCities.get(i).toString());
						}
					} else {
						ToastUtils.showToast(this, R.string.no_result);
					}
				}
			} else {
				ToastUtils.showToast(this, R.string.no_result);
			}
		} else {
			if (rCode == 27) {
				ToastUtils.showToast(this, R.string.error_network);
			} else if (rCode == 32) {
				ToastUtils.showToast(this, R.string.error_key);
			} else {
				ToastUtils.showMessage(this, getString(R.string.error_other) + rCode);
			}
		}
		// Only a keyword search hides the search button, so this restores it after any outcome,
		// including errors and ignored stale results. Filter-button searches leave the button as
		// it is.
		if (!searchButton.isShown()) {
			progressBar.setVisibility(View.GONE);
			searchButton.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * POI详细信息查询回调方法
	 */
	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
		if (rCode == 0) {
			if (result != null) {
				Log.v("LocationView", "=============>返回详细信息");
				// Details apply to the last tapped marker; with no marker tapped, the result is
				// discarded.
				if (selectedMarker != null) {
					StringBuffer sb = new StringBuffer(result.getSnippet());
					// When group-buy or discount data exists, the snippet is the place's own
					// snippet plus the first entry of each. Otherwise it is replaced by a
					// four-line block of name, address, phone and type.
					if ((result.getGroupbuys() != null && result.getGroupbuys().size() > 0)
							|| (result.getDiscounts() != null && result.getDiscounts().size() > 0)) {
						if (result.getGroupbuys() != null && result.getGroupbuys().size() > 0) {
							sb.append("\n团购：" + result.getGroupbuys().get(0).getDetail());
						}
						if (result.getDiscounts() != null && result.getDiscounts().size() > 0) {
							sb.append("\n优惠：" + result.getDiscounts().get(0).getDetail());
						}
					} else {
						sb = new StringBuffer("名称：" + result.getTitle() + "\n地址：" + result.getSnippet() + "\n电话：" + result.getTel() + "\n类型："
								+ result.getTypeDes());
					}
					// Both branches set the same text; a missing deep type only adds a toast.
					if (result.getDeepType() != null) {
						selectedMarker.setSnippet(sb.toString());
					} else {
						selectedMarker.setSnippet(sb.toString());
						ToastUtils.showMessage(this, "此Poi点没有深度信息");
					}
					selectedMarker.showInfoWindow();
				}
			} else {
				ToastUtils.showToast(this, R.string.no_result);
			}
		} else {
			if (rCode == 27) {
				ToastUtils.showToast(this, R.string.error_network);
			} else if (rCode == 32) {
				ToastUtils.showToast(this, R.string.error_key);
			} else {
				ToastUtils.showMessage(this, getString(R.string.error_other) + rCode);
			}
		}
	}

	private void initAnimations() {
		popInAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_in_from_top);
		popOutAnimation = AnimationUtils.loadAnimation(this, R.anim.pop_out_to_top);
		popOutAnimation.setAnimationListener(new PopOutAnimationListener(this));
		// Two full turns about the icon's centre every 1200 ms, repeated until loadLocations
		// cancels it.
		refreshAnimation = new RotateAnimation(0, 720, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		refreshAnimation.setFillAfter(true);// 使其停留在动画结束时的状态
		refreshAnimation.setInterpolator(linearInterpolator);// 使用线性插补器，匀速旋转
		refreshAnimation.setDuration(1200);// 设置动画时长
		refreshAnimation.setRepeatCount(Animation.INFINITE);// 设置循环
		refreshAnimation.setRepeatMode(Animation.RESTART);
		// When hiding, children pop out first to last, each delayed by a tenth of the animation
		// length; showing runs the pop-in in reverse order with a much shorter stagger.
		hideAnimationController = new LayoutAnimationController(popOutAnimation);
		hideAnimationController.setOrder(LayoutAnimationController.ORDER_NORMAL);
		hideAnimationController.setDelay(0.1f);
		showAnimationController = new LayoutAnimationController(popInAnimation);
		showAnimationController.setOrder(LayoutAnimationController.ORDER_REVERSE);
		showAnimationController.setDelay(0.01f);
	}

	/**
	 * 根据家人头像生成标注图片
	 * 
	 * @param member
	 *            家人
	 * @return 标注图片
	 */
	private Bitmap createMarkerBitmap(FamilyMember member) {
		// The view is inflated without a parent, so it has no size until measured and laid out;
		// without the next steps its drawing cache would hold nothing.
		View view = LayoutInflater.from(this).inflate(R.layout.position_marker, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.marker_img_photos);
		// The icon shows whatever the image view holds when the snapshot below is taken.
		imageLoader.loadImage(member.getPhotoUrl(), imageView);
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		// The snapshot is scaled to a fixed 80 by 97 pixel icon, whatever size the layout
		// measured.
		Bitmap bitmap = Bitmap.createScaledBitmap(view.getDrawingCache(), 80, 97, true);
		view.destroyDrawingCache();
		return bitmap;
	}

	/**
	 * 创建marker的icon
	 * 
	 * @param members
	 */
	private void createMarkerIcons(List<FamilyMember> members) {
		// Each icon is stored on its member, so buildMarkers can reuse it for every location
		// record of that member.
		if (members != null && members.size() > 0) {
			FamilyMember member;
			for (int i = 0; i < members.size(); i++) {
				member = members.get(i);
				BitmapDescriptor markerIcon = BitmapDescriptorFactory.fromBitmap(createMarkerBitmap(member));
				member.setMarkerIcon(markerIcon);
			}
		}
	}

	private void loadLocations(JSONObject json) {
		if (json != null) {
			// The response's "type" flag marks success. When it is false or missing, the
			// response's "msg" is shown, or a generic error when "msg" is absent too.
			if (json.optBoolean("type", false)) {
				familyMembers = new FamilyMember().parseList(json);
				createMarkerIcons(familyMembers);
				// A null or empty member list leaves the markers and head pictures untouched.
				if (familyMembers != null && familyMembers.size() > 0) {
					LatLngBounds.Builder builder = buildMarkers(familyMembers);
					// familyMarkers holds only the first member's markers, so it is empty when
					// that member has no records; the camera then stays put and a tip is shown.
					// Otherwise the camera fits that member's points, with padding equal to the
					// count of all markers, so 6 markers give 6 px.
					if (familyMarkers != null && familyMarkers.size() > 0) {
						CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(builder.build(), allMarkers.size());
						aMap.animateCamera(cu);
					} else {
						ToastUtils.showTip(appContext, "TA还没有位置数据，快去给TA绑定设备吧");
					}
					refreshHeadpics();
				}
			} else {
				ToastUtils.showTip(appContext, json.optString("msg", getString(R.string.unknow_error)));
			}
		} else {
			ToastUtils.showMessage(appContext, R.string.load_failed);
		}

		// This runs after every outcome, so the refresh spin stops and the search button returns
		// even on failure.
		if (refreshAnimation.hasStarted()) {
			refreshAnimation.cancel();
		}
		progressBar.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);
	}

	/**
	 * 创建所有家人标注
	 * 
	 * @param members
	 * @return
	 */
	private LatLngBounds.Builder buildMarkers(List<FamilyMember> members) {
		// 地图上所有的标注
		if (allMarkers == null) {
			allMarkers = new ArrayList<Marker>();
		} else {
			// Markers from the previous load are removed from the map before the list is cleared,
			// so a reload does not stack duplicates.
			for (Marker oldMarker : allMarkers) {
				oldMarker.remove();
			}
			allMarkers.clear();
		}
		// 第一个人的标注
		if (familyMarkers == null) {
			familyMarkers = new ArrayList<Marker>();
		} else {
			familyMarkers.clear();
		}

		LatLng latlng;
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		FamilyMember member;
		BitmapDescriptor markerIcon;
		for (int j = 0; j < members.size(); j++) {
			Marker marker;
			member = members.get(j);
			markerIcon = member.getMarkerIcon();
			List<LocationRecord> locations = member.getLocations();
			for (int i = 0; i < locations.size(); i++) {
				LocationRecord location = locations.get(i);
				latlng = new LatLng(location.getLatitude(), location.getLongitude());

				// 第一个人的位置默认可见
				if (j == 0) {
					// Only the first member's points go into the bounds, so the camera frames that
					// member rather than the whole family.
					builder.include(latlng);
					// The anchor sits 91% of the way down the icon, so the bottom of the pin marks
					// the point.
					marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.91f).position(latlng).icon(markerIcon).title(location.getTitle())
							.perspective(true).visible(true));
					// 保存第一个人的标注
					familyMarkers.add(marker);
				} else {
					marker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.91f).position(latlng).icon(markerIcon).title(location.getTitle())
							.perspective(true).visible(false));
				}
				// 保存所有标注
				allMarkers.add(marker);
				// One reverse-geocode request is sent per record, searching within 200 m.
				// onRegeocodeSearched matches each reply to markers by position and sets their
				// snippet.
				RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(latlng.latitude, latlng.longitude), 200, "autonavi");
				geocodeSearch.getFromLocationAsyn(regeocodeQuery);
			}
		}
		return builder;
	}

	/**
	 * 更新家人头像
	 */
	private void refreshHeadpics() {
		headpicContainer.removeAllViews();
		tabViews.clear();
		// With one member or fewer, a single add tile replaces the member tabs. loadLocations
		// calls this only with at least one member, so this covers a family of one.
		if (familyMembers != null && familyMembers.size() <= 1) {
			RelativeLayout childLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_location_headpic_item, null);
			ImageView headpic = (ImageView) childLayout.findViewById(R.id.iv_my_family_headpic);
			TextView redPoint = (TextView) childLayout.findViewById(R.id.tv_red_point);
			TextView thisTabView = (TextView) childLayout.findViewById(R.id.tv_background);
			redPoint.setVisibility(View.GONE);
			headpic.setImageResource(R.drawable.add_big);
			thisTabView.setVisibility(View.INVISIBLE);
			OnClickListener listener = new AddFamilyClickListener(this);
			childLayout.setOnClickListener(listener);
			headpicContainer.addView(childLayout);
		} else {
			FamilyMember member;
			// One tile is built per member, and its background view goes into tabViews in member
			// order, which selectFamilyTab relies on to map a tab to its member index.
			for (int i = 0; i < familyMembers.size(); i++) {
				member = familyMembers.get(i);
				RelativeLayout childLayout = (RelativeLayout) getLayoutInflater().inflate(R.layout.my_location_headpic_item, null);
				TextView thisTabMargin = (TextView) childLayout.findViewById(R.id.tv_margin);
				thisTabMargin.getLayoutParams().width = headpicWidth;
				TextView thisTabView = (TextView) childLayout.findViewById(R.id.tv_background);
				if (!tabViews.contains(thisTabView)) {
					tabViews.add(thisTabView);
				}
				ImageView headpic = (ImageView) childLayout.findViewById(R.id.iv_my_family_headpic);
				TextView redPoint = (TextView) childLayout.findViewById(R.id.tv_red_point);
				TextView thisnameView = (TextView) childLayout.findViewById(R.id.tv_background);
				TextView username = (TextView) childLayout.findViewById(R.id.username);
				if (i == familyMembers.size() - 0) {
					redPoint.setVisibility(View.GONE);
					headpic.setImageResource(R.drawable.add_big);
					thisnameView.setVisibility(View.INVISIBLE);
					childLayout.setOnClickListener(new AddFamilyTabClickListener(this));
				} else {
					if (i == familyMembers.size()) {
						headpic.setImageResource(R.drawable.add_big);
						thisnameView.setVisibility(View.INVISIBLE);
						redPoint.setVisibility(View.GONE);
					} else {
						// The red dot is shown only when the member's unread count is non-zero.
						if (member.getUnreadCount() == 0) {
							redPoint.setVisibility(View.GONE);
						} else {
							redPoint.setVisibility(View.VISIBLE);
						}
						imageLoader.loadImage(member.getPhotoUrl(), headpic);
						username.setText(member.getName());
					}
					// A tap passes this tile's background view, which selectFamilyTab looks up in
					// tabViews to find its position.
					childLayout.setOnClickListener(new FamilyTabClickListener(this, thisTabView));
				}
				headpicContainer.addView(childLayout);

			}
			// The first tab is selected to match buildMarkers, which leaves only the first
			// member's markers visible.
			tabViews.get(0).setSelected(true);
		}
	}

	/**
	 * 更新选中家人
	 * 
	 * @param thisTab
	 */
	private void selectFamilyTab(TextView thisTab) {
		// num stays -1 when the tab is not in tabViews, for example one from an earlier refresh,
		// and the markers are then left unchanged.
		int num = -1;
		int i = 0;
		for (TextView view : tabViews) {
			if (view == thisTab) {
				view.setSelected(true);
				num = i;
			} else {
				view.setSelected(false);
			}
			i++;
		}
		if (num != -1) {
			showMemberMarkers(num);
		}
	}

	/**
	 * 设置选中家人的标注
	 * 
	 * @param num
	 */
	private void showMemberMarkers(int num) {
		if (familyMembers != null && familyMembers.size() > 0) {
			if (familyMarkers == null) {
				familyMarkers = new ArrayList<Marker>();
			} else {
				familyMarkers.clear();
			}

			// num comes from the tabViews order, which matches familyMembers.
			FamilyMember member = familyMembers.get(num);

			// Each marker is hidden, then shown again only if its exact position equals one of
			// this member's records. Another member's marker at identical coordinates shows too,
			// and a member with no records leaves every marker hidden.
			for (Marker marker : allMarkers) {
				List<LocationRecord> locations = member.getLocations();
				marker.setVisible(false);
				for (int i = 0; i < locations.size(); i++) {
					LocationRecord location = locations.get(i);
					if (marker.getPosition().latitude == location.getLatitude() && marker.getPosition().longitude == location.getLongitude()) {
						marker.setVisible(true);
						familyMarkers.add(marker);
						break;
					} else {
						marker.setVisible(false);
					}
				}
			}
			if (familyMarkers.size() < 1) {
				ToastUtils.showTip(this, "TA还没有位置数据，快去给TA绑定设备吧");
			}
		}
	}

	private void registerProfileReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zc.molihealth.PROFILE");
		profileReceiver = new ProfileReceiver(this);
		registerReceiver(profileReceiver, filter);
	}

	/**
	 * Called from onCreate, the refresh button and the profile broadcast; each call starts a new
	 * thread. loadLocations later hides the progress bar and brings the search button back.
	 */
	final void loadFamilyLocations() {
		// 在后台线程中加载家人位置
		new Thread(new FamilyLocationLoader(this)).start();
		searchButton.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);

	}

	@Override
	public View getInfoWindow(Marker marker) {
		final double lat = marker.getPosition().latitude;
		final double lon = marker.getPosition().longitude;
		final View view = getLayoutInflater().inflate(R.layout.activity_marker_info, null);
		// A new view is inflated for every call, and because a whole window is returned here,
		// getInfoContents returns null.
		fillInfoWindow(marker, view);

		return view;
	}

	private void fillInfoWindow(Marker marker, View view) {
		TextView textView = (TextView) view.findViewById(R.id.username);
		TextView textInfo = (TextView) view.findViewById(R.id.location_info);
		TextView textAdress = (TextView) view.findViewById(R.id.location_address);

		ImageView popImageView = (ImageView) view.findViewById(R.id.tools1);
		ImageView popImageView2 = (ImageView) view.findViewById(R.id.tools2);
		ImageView popImageView3 = (ImageView) view.findViewById(R.id.tools3);

		String title = marker.getTitle();
		if (title.isEmpty()) {
		}
		String address = marker.getSnippet();
		// An empty snippet is replaced by a placeholder, so the address line is never blank.
		if (address.isEmpty()) {
			address = "no snippet";
		}

		textView.setText("张三");
		textInfo.setText("（50米精度， 5分钟前上传）");
		textAdress.setText(address);

		// The three tools open the dialer, search for hospitals and search for drugstores; both
		// searches go through the filter group.
		popImageView.setOnClickListener(new FirstToolClickListener(this));
		popImageView2.setOnClickListener(new SecondToolClickListener(this));
		popImageView3.setOnClickListener(new ThirdToolClickListener(this));

	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	@Override
	public void onInfoWindowClick(Marker marker) {

	}

	@Override
	public void onMapClick(LatLng position) {
		// Tapping empty map closes the window of the last tapped marker.
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}

	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		if (aMap != null) {
			selectedMarker = marker;
			// 只有POI标注才查询详细信息
			int index = poiOverlay != null ? poiOverlay.getPoiIndex(marker) : -1;
			if (poiItems != null && index >= 0 && index < poiItems.size()) {
				searchPoiDetail(poiItems.get(index).getPoiId());
			}
		}
		// Returning true consumes the tap, so the map skips its default marker handling; place
		// windows are opened by onPoiItemDetailSearched instead.
		return true;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();// 当activity执行onResume时执行mapView.onResume(),重新绘制加载地图
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();// 当activity执行onPause时执行mapView.onPause(),暂停地图的绘制
		// Location updates stop whenever the screen goes into the background.
		deactivate();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);// 保存地图当前的状态
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerProfileReceiver, which is called in onCreate.
		unregisterReceiver(profileReceiver);
		mapView.onDestroy();
		locationOverlay = null;
	}

	/** 家人们的位置到了 */
	static class FamilyLocationHandler extends Handler {
		private final CircleLocationView activity;

		FamilyLocationHandler(CircleLocationView activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// msg.obj carries the loaded JSON; when it is null, loadLocations reports a load
			// failure.
			activity.loadLocations((JSONObject) msg.obj);
		}
	}

	/** 医院、药房等搜索结果的标注 */
	static class LocationPoiOverlay extends PoiOverlay {
		LocationPoiOverlay(Context context, AMap map, List<PoiItem> pois) {
			super(map, pois);
		}
	}

	static class PopOutAnimationListener implements Animation.AnimationListener {
		PopOutAnimationListener(CircleLocationView activity) {
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	}

	/** 家人不多时的加号: 去邀请家人 */
	static class AddFamilyClickListener implements OnClickListener {
		private final CircleLocationView activity;

		AddFamilyClickListener(CircleLocationView activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the AddFamilyMember screen on top of this one.
			activity.startActivity(new android.content.Intent(activity, AddFamilyMember.class));
		}
	}

	static class AddFamilyTabClickListener extends AddFamilyClickListener {
		AddFamilyTabClickListener(CircleLocationView activity) {
			super(activity);
		}
	}

	/** 点家人的头像: 只显示他的位置 */
	static class FamilyTabClickListener implements OnClickListener {
		private final CircleLocationView activity;
		private final TextView tab;

		FamilyTabClickListener(CircleLocationView activity, TextView tab) {
			this.activity = activity;
			this.tab = tab;
		}

		@Override
		public void onClick(View v) {
			activity.selectFamilyTab(tab);
		}
	}

	/** 资料变了: 重新取位置 */
	static class ProfileReceiver extends BroadcastReceiver {
		private final CircleLocationView activity;

		ProfileReceiver(CircleLocationView activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, android.content.Intent intent) {
			// Any broadcast with the profile action reloads every family location.
			activity.loadFamilyLocations();
		}
	}

	/** 信息窗的工具: 打电话给家人 */
	static class FirstToolClickListener implements OnClickListener {
		private final CircleLocationView activity;

		FirstToolClickListener(CircleLocationView activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Opens the dialer with no number filled in.
			activity.startActivity(new android.content.Intent(android.content.Intent.ACTION_DIAL));
		}
	}

	/** 信息窗的工具: 该处附近的医院 */
	static class SecondToolClickListener implements OnClickListener {
		private final CircleLocationView activity;

		SecondToolClickListener(CircleLocationView activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Checking the radio button fires onCheckedChanged, which runs the hospital search
			// around the camera target.
			activity.filterGroup.check(R.id.location_rb_hospital);
		}
	}

	/** 信息窗的工具: 该处附近的药房 */
	static class ThirdToolClickListener implements OnClickListener {
		private final CircleLocationView activity;

		ThirdToolClickListener(CircleLocationView activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Checking the radio button fires onCheckedChanged, which runs the drugstore search
			// around the camera target.
			activity.filterGroup.check(R.id.location_rb_drugstore);
		}
	}
}

