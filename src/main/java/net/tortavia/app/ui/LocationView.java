/*
 * An Android screen that shows where a chosen family member was on a given day, as markers on an
 * AMap map, together with the device's own position and hospital or drugstore searches around the
 * map centre. Each location request goes through Volley, and its response reaches
 * handleLocationResult, which stores that day's records and the previous and next dates on the
 * member at index, then calls showDay. showDay clears the old markers, and buildBounds adds one
 * marker per record and starts a reverse-geocode lookup for each; onRegeocodeSearched later writes
 * each address into the matching marker's snippet. The markers list is shared with HistoryAdapter,
 * and index selects the member for every date and refresh action. When a request fails, the cached
 * response read before sending is replayed instead.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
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
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.adapter.FamilyAdapter;
import net.tortavia.app.adapter.HistoryAdapter;
import net.tortavia.app.ui.bean.FamilyMember;
import net.tortavia.app.ui.bean.LocationRecord;
import net.tortavia.app.ui.util.LocationHelper;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, radio changes, location fixes, camera moves, map
 * events, geocoding and POI search, so all callbacks run on this one instance and share its
 * fields.
 */
public class LocationView extends Activity implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AMapLocationListener, AMap.OnCameraChangeListener,
		AMap.OnMapClickListener, AMap.OnMapLoadedListener, AMap.OnMarkerClickListener,
		LocationSource,
		GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
	/**
	 * The marker whose info window was opened last, by a marker tap or a history row tap; a map
	 * click hides it.
	 */
	Marker selectedMarker;
	/**
	 * Position in families of the member being shown. The family list click sets it, and
	 * handleLocationResult, previousDay, nextDay and loadLocationsForDate read it.
	 */
	int index = 0;
	private LocationHelper locationHelper;
	private GeocodeSearch geocodeSearch;
	/**
	 * Last position reported by onCameraChangeFinish. It stays null until the first camera move
	 * finishes, so searchPoi falls back to the map's current position.
	 */
	private CameraPosition cameraPosition;
	private PoiSearch poiSearch;
	private PoiOverlay poiOverlay;
	private PoiResult poiResult; // poi返回的结果
	/**
	 * Latest POI query. onPoiSearched ignores results whose query differs, so a slower older
	 * search cannot overwrite the overlay of a newer one.
	 */
	PoiSearch.Query query;
	AMap aMap;

	/**
	 * Created in activate and destroyed and nulled in deactivate; null means no location updates
	 * are requested.
	 */
	private LocationManagerProxy locationManager;
	/**
	 * The map's blue-dot callback. It is null after deactivate, which makes onLocationChanged
	 * ignore fixes.
	 */
	private LocationSource.OnLocationChangedListener locationListener;
	/**
	 * Latest fix. clearMarkers keeps any on-screen marker at exactly these coordinates.
	 */
	private AMapLocation lastLocation;
	private ArrayList<PoiItem> poiItems;
	private RadioGroup categoryGroup;
	private MapView mapView;
	ListView familyList;

	private RotateAnimation refreshAnimation;
	private LayoutAnimationController popOutLayoutAnimation;
	private LayoutAnimationController popInLayoutAnimation;
	private Animation popOutAnimation;
	private Animation popInAnimation;

	private ImageButton refreshButton;
	private ImageButton spreadButton;
	ProgressBar progressBar;
	LinearLayout bottomLayout;
	private ListView historyList;
	/**
	 * Set only in onMapLoaded; clearMarkers sweeps the map's screen markers only after it is true.
	 */
	private boolean mapLoaded;
	private TextView dateText;
	ImageView pullImage;
	/**
	 * Today's date as yyyy-MM-dd, fixed in onCreate. Selecting a family member resets the shown
	 * date to it.
	 */
	String currentDate;
	private EditText searchEdit;
	ImageButton searchButton;
	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired or
	 * unregister throws.
	 */
	private BroadcastReceiver profileReceiver;
	private ImageLoader imageLoader;
	private Animation slideInUpAnimation;
	Animation slideOutDownAnimation;
	/**
	 * Created on the first updateHistory call and then reused. It holds the markers list, so its
	 * rows follow marker order.
	 */
	private HistoryAdapter historyAdapter;
	private static final Interpolator interpolator = new LinearInterpolator();
	private int familyId;
	/**
	 * Read from the intent extra "key_userid" and sent only by loadFamilies as foruserid;
	 * loadLocations has a parameter of the same name that hides it.
	 */
	private String userId = "";
	/**
	 * Markers for the shown member's records, in record order. History rows use the same
	 * positions, so HistoryItemClickListener indexes this list by row.
	 */
	List<Marker> markers;
	AppContext appContext;
	FamilyAdapter familyAdapter;
	/**
	 * Null or the current member list. Most actions call families.get(index) without a check, so
	 * they need a non-empty list.
	 */
	List<FamilyMember> families;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		// The signed-in user's id; the add-member screen receives it as "fsid" when there are no
		// family members.
		familyId = appContext.getUserId();
		setContentView(R.layout.location_view);
		userId = getIntent().getStringExtra("key_userid");
		mapLoaded = false;
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(
				appContext.getResources(), R.drawable.user));
		markers = new ArrayList<Marker>();
		progressBar = ((ProgressBar) findViewById(R.id.location_progress));
		familyList = ((ListView) findViewById(R.id.location_lv_family));
		spreadButton = ((ImageButton) findViewById(R.id.location_ib_spread));
		bottomLayout = ((LinearLayout) findViewById(R.id.location_ll_bottom));
		categoryGroup = ((RadioGroup) findViewById(R.id.location_rg));
		searchEdit = ((EditText) findViewById(R.id.location_et_search));
		searchButton = ((ImageButton) findViewById(R.id.location_ib_search));
		pullImage = ((ImageView) findViewById(R.id.location_pull));
		historyList = ((ListView) findViewById(R.id.location_history));
		dateText = ((TextView) findViewById(R.id.date_history));
		dateText.setOnClickListener(this);
		pullImage.setOnClickListener(this);
		mapView = (MapView) findViewById(R.id.location_map);
		// MapView needs the activity lifecycle forwarded to it; onCreate is passed on before
		// initMap asks the view for its map.
		mapView.onCreate(savedInstanceState);
		initMap();
		searchEdit.setOnClickListener(new SearchClickListener(LocationView.this));
		familyList.setOnItemClickListener(new FamilyItemClickListener(
				LocationView.this));
		slideOutDownAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_down);
		slideInUpAnimation = AnimationUtils.loadAnimation(this,
				R.anim.slide_in_up);
		popOutAnimation = AnimationUtils.loadAnimation(this,
				R.anim.pop_out_to_top);
		popOutAnimation.setAnimationListener(new PopAnimationListener(
				LocationView.this));
		// Pivot type 1 is Animation.RELATIVE_TO_SELF, so the icon turns two full circles (0 to 720
		// degrees) about its centre every 1200 ms. A repeat count of -1 means infinite, so it
		// spins until a result handler cancels it.
		refreshAnimation = new RotateAnimation(0.0F, 720.0F, 1, 0.5F, 1, 0.5F);
		refreshAnimation.setFillAfter(true);
		refreshAnimation.setInterpolator(interpolator);
		refreshAnimation.setDuration(1200L);
		refreshAnimation.setRepeatCount(-1);
		refreshAnimation.setRepeatMode(Animation.RESTART);
		refreshButton = ((ImageButton) findViewById(R.id.location_ib_refresh));
		// Order 0 animates the list rows first to last and order 1 last to first; each delay is
		// the fraction of the animation's length between one row's start and the next.
		popOutLayoutAnimation = new LayoutAnimationController(popOutAnimation);
		popOutLayoutAnimation.setOrder(0);
		popOutLayoutAnimation.setDelay(0.1f);
		popInAnimation = AnimationUtils
				.loadAnimation(this, R.anim.pop_in_from_top);
		popInLayoutAnimation = new LayoutAnimationController(popInAnimation);
		popInLayoutAnimation.setOrder(1);
		popInLayoutAnimation.setDelay(0.01f);
		// Every broadcast of this action makes ProfileReceiver call loadFamilies.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.zc.molihealth.PROFILE");
		profileReceiver = new ProfileReceiver(LocationView.this);
		registerReceiver(profileReceiver, filter);
		// Same yyyy-MM-dd pattern that LocationDateSetListener builds, so both kinds of date can
		// be sent as "nowdate".
		currentDate = new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date());
		// Members come from IndexActivity's in-memory list. When there is at least one, the first
		// member's records for today are requested right away.
		families = loadFamilyList();
		if (families != null && families.size() > 0) {
			familyAdapter = new FamilyAdapter(appContext, families);
			familyList.setAdapter(familyAdapter);
			spreadButton.setImageResource(R.drawable.ic_spread_selector);
			dateText.setText(currentDate);
			loadLocations(families.get(index).getUserId(), currentDate);
		}
		// Flips the bottom panel according to whether it is shown now.
		toggleBottomPanel();
	}

	/**
	 * The hospital and drugstore buttons start a keyword search with page size 16 in a 1000 m
	 * circle around the camera target. Any other id, including the -1 that clearCheck reports,
	 * does nothing.
	 */
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		int cateId = checkedId;
		int type = 16;
		int rep = 1000;
		String target = null;
		String search = null;
		switch (cateId) {
		case R.id.location_rb_hospital:
			search = "医院";
			searchPoi(search, target, "全国", type, rep);
			break;
		case R.id.location_rb_drugstore:
			search = "药房";
			searchPoi(search, target, "全国", type, rep);
			break;
		default:
			break;
		}
	}

	/**
	 * Dispatches on the clicked view's id.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.location_ib_back:
			finish();
			break;
		case R.id.location_ib_search:
			// Text is trimmed, and blank input does nothing. A text search uses page size 64 and a
			// 20000 m radius.
			String search = searchEdit.getText().toString().trim();
			if (!StringUtils.isEmpty(search)) {
				String target = null;
				String city = "全国";
				int type = 64;
				int rep = 20000;
				searchPoi(search, target, city, type, rep);
				// The button and progress bar swap back in onPoiSearched; after the swap the soft
				// keyboard is hidden.
				searchButton.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				((InputMethodManager) getSystemService("input_method"))
						.hideSoftInputFromWindow(view.getWindowToken(), 2);
			}
			break;
		case R.id.date_history:
			showDatePicker(dateText);
			break;
		case R.id.pre_history:
			previousDay();
			break;
		case R.id.next_history:
			nextDay();
			break;
		case R.id.location_ib_spread:
			// With members, the family list plays the pop-in or pop-out animation and the spread
			// icon changes; with none, the add-member screen opens.
			if (!(families == null || families.size() <= 0)) {
				if (familyList.isShown()) {
					familyList.setLayoutAnimation(popOutLayoutAnimation);
					familyList.startLayoutAnimation();
					spreadButton.setImageResource(R.drawable.ic_pack_up_selector);
				} else {
					familyList.setLayoutAnimation(popInLayoutAnimation);
					familyList.startLayoutAnimation();
					familyList.setVisibility(View.VISIBLE);
					spreadButton.setImageResource(R.drawable.ic_spread_selector);
				}
			} else {
				Intent intent = new Intent(this, AddFamilyMember.class);
				intent.putExtra("fsid", familyId);
				startActivity(intent);
				ToastUtils.showMessage(this, "没有家庭成员，快去添加家庭成员吧");
			}
			break;
		case R.id.location_pull:
			toggleBottomPanel();
			break;
		case R.id.location_ib_refresh:
			// The spin stops when handleFamilyResult or handleLocationResult runs. The date
			// reloaded is whatever dateText shows.
			refreshButton.startAnimation(refreshAnimation);
			loadLocationsForDate(dateText.getText().toString());
			break;
		}
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// Only the first call fetches the map and wires its listeners; later calls do nothing.
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMap();
		}
	}

	/**
	 * 设置一些amap的属性
	 */
	private void setupMap() {
		// Registering this as location source makes the map call activate and deactivate on it.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		locationHelper = new LocationHelper(
				LocationView.this, aMap);
		locationHelper.setEnabled(true);
		// One GeocodeSearch serves every reverse lookup started by buildBounds, and all results
		// arrive in onRegeocodeSearched.
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMapLoadedListener(this);
		categoryGroup.setOnCheckedChangeListener(this);
	}

	/**
	 * 定位成功后回调函数
	 */
	public void onLocationChanged(AMapLocation amapLocation) {
		// Fixes are dropped while deactivated. The first accepted fix also reveals the category
		// buttons.
		if (locationListener != null && amapLocation != null) {
			lastLocation = amapLocation;
			locationListener.onLocationChanged(amapLocation);// 显示系统小蓝点
			categoryGroup.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 激活定位
	 */
	public void activate(LocationSource.OnLocationChangedListener listener) {
		// The listener is replaced on every call, but updates are requested only while no manager
		// exists: provider "lbs", at most every 5000 ms or 10 m.
		locationListener = listener;
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(this);
			locationManager.requestLocationUpdates(
					"lbs", 5000, 10, this);
		}
	}

	/**
	 * 销毁定位
	 */
	@Override
	public void deactivate() {
		// Called by the map and by onPause. The manager is nulled so the next activate requests
		// updates anew.
		locationListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			locationManager.destory();
		}
		locationManager = null;
	}

	/**
	 * 地图移动但缩放级别不变时，清除分类选择
	 */
	@Override
	public void onCameraChange(CameraPosition cameraPosition) {
		// A pan at unchanged zoom clears the category choice. clearCheck reports -1, which
		// onCheckedChanged ignores, so the current POI overlay remains.
		if ((this.cameraPosition != null)
				&& (cameraPosition.zoom == this.cameraPosition.zoom))
			categoryGroup.clearCheck();
	}

	public void onCameraChangeFinish(CameraPosition cameraPosition) {
		if ((this.cameraPosition != null)
				&& (cameraPosition.zoom != this.cameraPosition.zoom));
		// Stored as the zoom reference for onCameraChange and as the centre for searchPoi.
		this.cameraPosition = cameraPosition;
	}

	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
	}

	/**
	 * The fourth argument becomes the page size and the fifth the radius in metres of a circle
	 * around the camera target. For example, hospital gives 16 results within 1000 m. The query
	 * field is replaced here, which marks any pending search as stale.
	 */
	public void searchPoi(String target, String search, String city, int type,
			int rep) {
		query = new PoiSearch.Query(target, search, city);
		query.setPageSize(type);// 设置每页最多返回多少条poiitem
		poiSearch = new PoiSearch(this, query);

		CameraPosition position = cameraPosition != null ? cameraPosition
				: aMap.getCameraPosition();
		poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
				position.target.latitude,
				position.target.longitude), rep));
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.searchPOIAsyn();
	}

	/**
	 * 逆地理编码回调
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// rCode 0 is success; the other codes map to the network, key or generic error strings.
		if (rCode == 0) {
			if (result != null && result.getRegeocodeAddress() != null
					&& result.getRegeocodeAddress().getFormatAddress() != null) {
				LatLng loc = new LatLng(result.getRegeocodeQuery().getPoint()
						.getLatitude(), result.getRegeocodeQuery().getPoint()
						.getLongitude());
				String address = result.getRegeocodeAddress().getFormatAddress();
				// Markers are matched by exact double equality with the point in the query, which
				// buildBounds copied from the marker's own position. Two records at one point both
				// get the same address.
				for (Marker marker : markers) {
					if (marker.getPosition().latitude == loc.latitude
							&& marker.getPosition().longitude == loc.longitude) {
						marker.setSnippet(address);
						// Rows are refreshed as each address arrives, so addresses appear one by
						// one.
						if (historyAdapter != null) {
							historyAdapter.notifyDataSetChanged();
						}
					}
				}
			} else {
				ToastUtils.showRes(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtils.showRes(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtils.showRes(this, R.string.error_key);
		} else {
			ToastUtils.showText(this, getString(R.string.error_other) + rCode);
		}
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		if (rCode == 0) {
			if (result != null && result.getQuery() != null)// 搜索poi的结果
			{
				// Only the most recent query's results are used.
				if (result.getQuery().equals(query))// 是否是同样的查询结果
				{
					poiResult = result;
					poiItems = poiResult.getPois();// 取得第一页的poiitem数据，页数从数字0开始
					List<SuggestionCity> suggestionCities = poiResult
							.getSearchSuggestionCitys();// 当搜索不到poiitem数据时，会返回含有搜索关键字的城市信息

					// At most one overlay is on the map: the previous one is removed before the
					// new one is added.
					if (poiItems != null && poiItems.size() > 0) {
						if (poiOverlay != null) {
							poiOverlay.removeFromMap();
						}
						poiOverlay = new PoiMarkerOverlay(this, aMap, poiItems);
						poiOverlay.addToMap();
					} else if (suggestionCities != null
							&& suggestionCities.size() > 0) {
						for (int i = 0; i < suggestionCities.size(); i++) {
							ToastUtils.log("LocationView", suggestionCities.get(i).toString());
						}
					} else {
						ToastUtils.showRes(this, R.string.no_result);
					}
				}
			} else {
				ToastUtils.showRes(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtils.showRes(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtils.showRes(this, R.string.error_key);
		} else {
			ToastUtils.showText(this,
					getString(R.string.error_other) + rCode);
		}
		// Runs after every outcome, undoing the swap made when a text search started.
		if (!searchButton.isShown()) {
			progressBar.setVisibility(View.GONE);
			searchButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail result, int rCode) {
		// Detail results are not shown; only failures and empty results produce a toast.
		if (rCode == 0) {
			if (result == null) {
				ToastUtils.showRes(this, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtils.showRes(this, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtils.showRes(this, R.string.error_key);
		} else {
			ToastUtils.showText(this,
					getString(R.string.error_other) + rCode);
		}
	}

	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	protected void onPause() {
		super.onPause();
		mapView.onPause();
		// Location updates stop whenever the activity pauses.
		deactivate();
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	protected void onDestroy() {
		super.onDestroy();
		// Without this unregister the receiver would stay registered after the activity is gone.
		unregisterReceiver(profileReceiver);
		mapView.onDestroy();
		locationHelper = null;
	}

	/**
	 * The cached response is read before sending and handed to the error listener, so a failure
	 * replays it. If there is no cache, handleFamilyResult reports a load failure.
	 */
	final void loadFamilies() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "GetFamWeizhi");
		params.put("userid", ""
				+ appContext.getUserId());
		params.put("foruserid", userId);
		params.put("pages", "1");
		String url = "http://server.example:8866/act/json_201411/userdata.jsp";
		JSONObject cachedItemsJsonObject = appContext.getCachedJson(
				url, params);
		appContext.requestJsonWithErrorListener(url, params,
				new FamilyRequestSuccessListener(LocationView.this),
				new FamilyRequestErrorListener(LocationView.this,
						cachedItemsJsonObject));
	}

	/**
	 * userId here is the member's id, not the field. The same cache-then-request scheme as
	 * loadFamilies applies, with failures replayed through handleLocationResult.
	 */
	final void loadLocations(String userId, String date) {
		HashMap<String, String> query = new HashMap<String, String>();
		query.put("action", "getMemberLocation");
		query.put("userid", "" + appContext.getUserId());
		query.put("foruserid", "" + userId);
		query.put("nowdate", date);
		String url = "http://server.example:8866/act/json_201411/userdata.jsp";
		JSONObject cachedItemsJsonObject = appContext.getCachedJson(
				url, query);
		appContext.requestJsonWithErrorListener(url, query,
				new LocationRequestSuccessListener(LocationView.this),
				new LocationRequestErrorListener(LocationView.this,
						cachedItemsJsonObject));
	}

	/**
	 * Required by the location listener interface; fixes arrive through the AMapLocation overload.
	 */
	@Override
	public void onLocationChanged(Location arg0) {
	}

	@Override
	public void onProviderDisabled(String arg0) {
	}

	@Override
	public void onProviderEnabled(String arg0) {
	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
	}

	/**
	 * A response counts as success only when "type" is true. The member list is rebuilt with fresh
	 * icons, and member 0 is drawn without index being reset. The spinner and search button are
	 * restored on every outcome.
	 */
	private void handleFamilyResult(JSONObject result) {
		if (result != null) {
			if (result.optBoolean("type", false)) {
				families = new FamilyMember().parseList(result);
				addMarkers(families);
				if (families != null && families.size() > 0){
					showDay(0);
					familyAdapter = new FamilyAdapter(appContext, families);
					familyList.setAdapter(familyAdapter);
					spreadButton.setImageResource(R.drawable.ic_spread_selector);
				}
			} else {
				ToastUtils.showMessage(appContext, result.optString(
						"msg",
						getString(R.string.unknow_error)));
			}
		} else {
			ToastUtils.showTextRes(appContext, R.string.load_failed);
		}
		
		// Stops the infinite spin started by the refresh button.
		if (refreshAnimation.hasStarted()) {
			refreshAnimation.cancel();
		}
		progressBar.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);
	
	}


	/**
	 * The response is applied to the member at index when it arrives, not when it was requested.
	 */
	private void handleLocationResult(JSONObject result) {
		if (result != null) {
			if (result.optBoolean("type", false)) {
				FamilyMember member = families.get(index);
				LocationRecord location = new LocationRecord();
				JSONArray locationArray = result.optJSONArray("gpsarr");
				String previousDate, nextDate;
				try {
					// getString throws when a key is missing. For example, if "prvdate" is present
					// but "nextdate" is missing, only prevDate is stored, and the records and
					// redraw are skipped.
					previousDate = result.getString("prvdate").toString();
					member.setPrevDate(previousDate);
					nextDate = result.getString("nextdate").toString();
					member.setNextDate(nextDate);
					List<LocationRecord> betterLocation = location.parseList(locationArray);
					member.setLocations(betterLocation);
					showDay(index);
				} catch (JSONException e) {
					e.printStackTrace();
				}					
			} else {
				ToastUtils.showMessage(appContext, result.optString(
						"msg",
						getString(R.string.unknow_error)));
			}
		} else {
			ToastUtils.showTextRes(appContext, R.string.load_failed);
		}
		
		if (refreshAnimation.hasStarted()) {
			refreshAnimation.cancel();
		}
		progressBar.setVisibility(View.GONE);
		searchButton.setVisibility(View.VISIBLE);
	
	}

	/**
	 * Clears only the list. The old markers were removed from the map by clearMarkers, which
	 * showDay calls first. Returns null only when the member is null.
	 */
	private LatLngBounds.Builder buildBounds(int index) {
		FamilyMember member = families.get(index);
		Marker marker;
		markers.clear();
		LatLngBounds.Builder builder = null;
		if (member != null) {
			builder = new LatLngBounds.Builder();
			BitmapDescriptor locationIcon = member.getIcon();
			List<LocationRecord> locations = member.getLocations();
			for (int i = 0; i < locations.size(); i++) {
				LocationRecord locationRecord = locations.get(i);
				LatLng loc = new LatLng(locationRecord
						.getLatitude(), locationRecord.getLongitude());
				builder.include(loc);
				// An anchor of (0.5, 0.91) places the point at the icon's horizontal centre, 91%
				// of the way down.
				marker = aMap.addMarker(new MarkerOptions()
						.anchor(0.5F, 0.91F).position(loc)
						.icon(locationIcon).title(locationRecord.getTitle())
						.perspective(true).visible(true));
				markers.add(marker);
				// Each marker starts its own reverse lookup with a 200 m radius; the answer is
				// written into the snippet later.
				RegeocodeQuery regeocodeQuery = new RegeocodeQuery(new LatLonPoint(
						loc.latitude, loc.longitude), 200.0F,
						GeocodeSearch.AMAP);
				geocodeSearch.getFromLocationAsyn(regeocodeQuery);
			}
		}
		return builder;
	}

	/**
	 * The first call creates the adapter and attaches the row click listener; later calls pass in
	 * the list and redraw.
	 */
	private void updateHistory() {
		if (historyAdapter == null) {
			historyList.setOnItemClickListener(new HistoryItemClickListener(
					LocationView.this));
			historyAdapter = new HistoryAdapter(appContext, markers);
			historyList.setAdapter(historyAdapter);
		} else {
			historyAdapter.setMarkers(markers);
			historyAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Visibility is decided by isShown, so one call always reverses the current state.
	 */
	private void toggleBottomPanel() {
		if (bottomLayout.isShown()) {
			bottomLayout.startAnimation(slideOutDownAnimation);
			bottomLayout.setVisibility(View.GONE);
			pullImage.setBackgroundResource(R.drawable.location_pull);
		} else {
			bottomLayout.startAnimation(slideInUpAnimation);
			bottomLayout.setVisibility(View.VISIBLE);
			pullImage.setBackgroundResource(R.drawable.location_shrink);
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		if (aMap != null) {
			selectedMarker = marker;
			selectedMarker.showInfoWindow();
		}
		return true;
	}

	public void onMapClick(LatLng latLng) {
		if (selectedMarker != null) {
			selectedMarker.hideInfoWindow();
		}
	}

	/**
	 * For example, a member with 3 records gets 3 markers, the camera moves to the first, and the
	 * history shows 3 rows. With 0 records the history is emptied and a toast says there is no
	 * data for that day.
	 */
	private void showDay(int index) {
		clearMarkers(0);
		LatLngBounds.Builder bounds = buildBounds(index);
		if (bounds != null && markers.size() > 0) {
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(markers.get(0)
					.getPosition()));
			updateHistory();
		} else {
			if (historyAdapter != null) {
				historyAdapter.setMarkers(markers);
				historyAdapter.notifyDataSetChanged();
			}
			ToastUtils.showMessage(appContext,
					"TA还没有当天的位置数据！");
		}
	}

	// 清除屏幕上除当前定位点以外的标记
	private void clearMarkers(int type) {
		if (aMap != null && type != 1) {
			for (Marker marker : markers) {
				marker.remove();
			}
		}
		if (aMap != null && type != 1 && mapLoaded)
			for (Marker marker : aMap.getMapScreenMarkers()) {
				if (lastLocation == null
						|| ((marker.getPosition().latitude != lastLocation
								.getLatitude())
						|| (marker.getPosition().longitude != lastLocation
								.getLongitude())))
					marker.remove();
			}
	}

	/**
	 * The dialog opens on today's date, whatever date is currently shown.
	 */
	private void showDatePicker(TextView view) {
		Calendar calendar = Calendar.getInstance();
		DatePickerDialog datePickerDialog = new DatePickerDialog(this,
				new LocationDateSetListener(LocationView.this, view),
				calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
	}

	/**
	 * Entries that are null or have a missing or empty "key_userid" are skipped. The method
	 * returns null when the shared list is null, and an empty list when every entry is skipped.
	 */
	private List<FamilyMember> loadFamilyList() {
		List<FamilyMember> families = null;
		if (IndexActivity.familyList != null) {
			families = new ArrayList<FamilyMember>();
			for (HashMap<String, String> item : IndexActivity.familyList) {
				if (item == null || item.get("key_userid") == null ||
						item.get("key_userid").toString().length() <= 0) {
					continue;
				}
				FamilyMember member = new FamilyMember();
				member.setUserId(item.get("key_userid"));
				member.setName(item.get("key_name"));
				member.setHeadPic(item.get("key_headpic"));
				families.add(member);
			}
			addMarkers(families);
		}
		return families ;
	}


	/**
	 * Sets an icon on each member; no map markers are added here.
	 */
	private void addMarkers(List<FamilyMember> members) {
		if (members == null || members.size() <= 0)
			return;
		for (int i = 0; i < members.size(); i++) {
			FamilyMember member = members.get(i);
			member.setIcon(BitmapDescriptorFactory
					.fromBitmap(createMarkerBitmap(member)));
		}
	}

	/**
	 * The inflated layout is measured with no size limit, laid out at its natural size and
	 * snapshotted from its drawing cache, scaled to 80 by 97 px. The photo is whatever the loader
	 * has put in the view at that moment.
	 */
	private Bitmap createMarkerBitmap(FamilyMember member) {
		View view = LayoutInflater.from(this).inflate(
				R.layout.position_marker, null);
		ImageView photo = (ImageView) view.findViewById(R.id.marker_img_photos);
		imageLoader.loadImage(member.getHeadPic(), photo);
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = Bitmap.createScaledBitmap(
				view.getDrawingCache(), 80, 97, true);
		view.destroyDrawingCache();
		return bitmap;
	}

	/**
	 * Uses the previous date stored by the last handleLocationResult. The label changes before the
	 * response arrives, and an empty date only shows a toast.
	 */
	private void previousDay() {
		FamilyMember member = families.get(index);
		String date = member.getPrevDate();
		String userId = member.getUserId();
		if (date != null && date.length() > 0) {
			loadLocations(userId, date);
			dateText.setText(date);
		} else {
			ToastUtils.showText(appContext, "未有更多历史记录");
		}
	}

	/**
	 * Same as previousDay but with the stored next date.
	 */
	private void nextDay() {
		FamilyMember member = families.get(index);
		String date = member.getNextDate();
		String userId = member.getUserId();
		if (date != null && date.length() > 0) {
			loadLocations(userId, date);
			dateText.setText(date);
		} else {
			ToastUtils.showText(appContext, "未有更多最新记录");
		}
	}

	/**
	 * A null or empty date sends nothing.
	 */
	private void loadLocationsForDate(String date) {
		FamilyMember member = families.get(index);
		String userId = member.getUserId();
		if (date != null && date.length() > 0) {
			loadLocations(userId, date);
		}
	}

	@Override
	public void onMapLoaded() {
		mapLoaded = true;
	}

	/** 点搜索框: 收起家人列表 */
	static class SearchClickListener implements View.OnClickListener {
		private final LocationView view;

		SearchClickListener(LocationView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The family list is hidden at once, with no animation.
			view.familyList.setVisibility(View.GONE);
		}
	}

	/** 选一位家人: 显示他当天的位置 */
	static class FamilyItemClickListener implements AdapterView.OnItemClickListener {
		private final LocationView view;

		FamilyItemClickListener(LocationView view) {
			this.view = view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
			// index is set before the request, so the response is stored on this member; the date
			// resets to today.
			view.index = position;
			view.dateText.setText(view.currentDate);
			view.loadLocations(view.families.get(position).getUserId(), view.currentDate);
		}
	}

	static class PopAnimationListener implements Animation.AnimationListener {
		PopAnimationListener(LocationView view) {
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

	/** 资料变了: 重新取家人 */
	static class ProfileReceiver extends BroadcastReceiver {
		private final LocationView view;

		ProfileReceiver(LocationView view) {
			this.view = view;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			view.loadFamilies();
		}
	}

	static class FamilyRequestSuccessListener implements Response.Listener<JSONObject> {
		private final LocationView view;

		FamilyRequestSuccessListener(LocationView view) {
			this.view = view;
		}

		@Override
		public void onResponse(JSONObject response) {
			view.handleFamilyResult(response);
		}
	}

	/** 取不到时用上次缓存的回应 */
	static class FamilyRequestErrorListener implements Response.ErrorListener {
		private final LocationView view;
		private final JSONObject cached;

		FamilyRequestErrorListener(LocationView view, JSONObject cached) {
			this.view = view;
			this.cached = cached;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// cached was captured when the request was built and may be null, which
			// handleFamilyResult reports as a load failure.
			view.handleFamilyResult(cached);
		}
	}

	static class LocationRequestSuccessListener implements Response.Listener<JSONObject> {
		private final LocationView view;

		LocationRequestSuccessListener(LocationView view) {
			this.view = view;
		}

		@Override
		public void onResponse(JSONObject response) {
			view.handleLocationResult(response);
		}
	}

	static class LocationRequestErrorListener implements Response.ErrorListener {
		private final LocationView view;
		private final JSONObject cached;

		LocationRequestErrorListener(LocationView view, JSONObject cached) {
			this.view = view;
			this.cached = cached;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// Replays the cached location response, or null, through the normal handler.
			view.handleLocationResult(cached);
		}
	}

	/** 医院、药房等搜索结果的标注 */
	static class PoiMarkerOverlay extends PoiOverlay {
		PoiMarkerOverlay(Context context, AMap map, List<PoiItem> pois) {
			super(map, pois);
		}
	}

	/** 点一条历史: 移到那个位置并显示它 */
	static class HistoryItemClickListener implements AdapterView.OnItemClickListener {
		private final LocationView view;

		HistoryItemClickListener(LocationView view) {
			this.view = view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
			// The row position indexes markers directly, which holds while the adapter shows that
			// same list.
			Marker marker = view.markers.get(position);
			view.aMap.moveCamera(CameraUpdateFactory.changeLatLng(marker.getPosition()));
			view.selectedMarker = marker;
			marker.showInfoWindow();
		}
	}

	/** 选了日期: 取那天的位置 */
	static class LocationDateSetListener implements DatePickerDialog.OnDateSetListener {
		private final LocationView view;
		private final TextView dateView;

		LocationDateSetListener(LocationView view, TextView dateView) {
			this.view = view;
			this.dateView = dateView;
		}

		@Override
		public void onDateSet(DatePicker picker, int year, int month, int day) {
			// DatePicker months start at 0, so 1 is added. For example, month 0 and day 5 become
			// "-01-05", with %02d supplying the zero padding.
			String date = String.format("%04d-%02d-%02d", year, month + 1, day);
			dateView.setText(date);
			view.loadLocationsForDate(date);
		}
	}
}

