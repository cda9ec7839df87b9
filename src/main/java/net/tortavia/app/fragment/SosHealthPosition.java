/*
 * Shows one SOS record on an AMap map: the caller's marker and geocoded address, contact numbers,
 * the distance from this device and a downloadable voice recording. Once the map loads, data comes
 * from IndexActivity.familyMember when SosManageCheckActivity.enterState is 1, and otherwise from
 * a background SosInfoFetcher; SosHandler's what 1 passes a JSON response to handleSosResponse,
 * which places a marker and starts a reverse geocode. The first geocode result either posts
 * SOS_HANDLED_RESET for status 3 or starts VoiceDownloader, whose what 2 message sets the player
 * source and starts SosFlagUpdater. Network locations from activate are stored in lastLocation,
 * and each one with a non-empty address posts SOS_UPDATE, which refreshes distance and address and
 * frames the camera. SosHandler runs on the UI thread and drops every message once the fragment is
 * no longer added.
 */
package net.tortavia.app.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.zc.molihealth.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.ui.IndexActivity;
import net.tortavia.app.ui.SosManageCheckActivity;
import net.tortavia.app.ui.bean.SosRecord;
import net.tortavia.app.ui.util.AudioPlayer;
import net.tortavia.app.ui.util.EcgDownloader;
import net.tortavia.app.ui.util.LocationHelper;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The fragment is its own listener for clicks, map events, geocoding, POI search and location;
 * setupMap wires the map and views to it, and because it is the map's LocationSource the map calls
 * activate and deactivate on it.
 */
public class SosHealthPosition extends Fragment implements View.OnClickListener,
		RadioGroup.OnCheckedChangeListener, AMapLocationListener,
		AMap.OnCameraChangeListener, AMap.OnMapClickListener, AMap.OnMapLoadedListener,
		AMap.OnMarkerClickListener, LocationSource,
		GeocodeSearch.OnGeocodeSearchListener, PoiSearch.OnPoiSearchListener {
	
	
	

	private AMap aMap;
	private MapView mapView;
	private LatLng sosLatLng;
	private PoiSearch poiSearch;
	private PoiSearch.Query poiQuery;
	private CameraPosition cameraPosition;
	/**
	 * Holds at most the one marker added by showSosMarker, which clears the list before each add;
	 * refreshDistance measures from its first entry.
	 */
	private List<Marker> sosMarkers; 
	private Marker selectedMarker;
	private GeocodeSearch geocodeSearch;
	/**
	 * Latest network location; refreshDistance, and removeStaleMarkers with flag 0, need it set
	 * before they run.
	 */
	private AMapLocation lastLocation;
	/**
	 * Same single marker, searched by onRegeocodeSearched to attach a geocoded address to the
	 * marker at the queried coordinates.
	 */
	private List<Marker> allMarkers;
	AppContext appContext;
	
	/**
	 * Distance thresholds in metres, ascending; adjustCamera picks the first entry that reaches
	 * the distance and derives the zoom from its index.
	 */
	public static final int[] scaleLevels = new int[] {
		1,
		200,
		500,
		1000,
		2000,
		5000,
		10000,
		20000, 
		50000, 
		100000, 
		200000, 
		250000, 
		500000,
		1000000, 
		2000000, 
		5000000
	};
	
	
	/**
	 * Set after adjustCamera moves the camera; it blocks further automatic framing until
	 * onCameraChangeFinish sees an unchanged zoom or a new SOS is shown.
	 */
	private boolean cameraAdjusting;

	private View rootView;
	private Activity activity;
	private BroadcastReceiver profileReceiver;
	private List<SosRecord> sosList;
	private JSONArray sosArray;
	private ImageView audioImage;
	private TextView parentPhoneText, mobileText, positionText,
			linkmanText, accuracyText;
	TextView updateTimeText, audioTimeText;
	private RotateAnimation rotate_anim;
	// 动画
	private static final Interpolator linearInterpolator = new LinearInterpolator();
	private Animation animIn;
	private Animation animOut;
	private LayoutAnimationController ctrlIn;
	private LayoutAnimationController ctrlOut;
	private LinearLayout voiceLayout;
	private LocationHelper mapHelper;
	/**
	 * Lets onRegeocodeSearched store the address and start the status or voice step only once per
	 * view; onDestroyView clears it.
	 */
	private boolean isResolvedAddress = false;



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.soslocationviewshow, null);
		activity = getActivity();
		appContext = (AppContext) activity.getApplication();
		// Sent as "foruserid" by SosInfoParams.
		forUserId = activity.getIntent().getStringExtra("key_userid");
		voicePlayer= new AudioPlayer();
		cameraAdjusting= false;
		
		// initViews needs rootView, activity and appContext set above, and it registers the
		// receiver that onDestroyView unregisters.
		initViews(savedInstanceState);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
        if(voicePlayer!=null) voicePlayer.stop();
        isResolvedAddress = false;
        // Pairs with registerReceiver in initViews; each view creation registers a new receiver,
        // so this has to run once per view.
        activity.unregisterReceiver(profileReceiver);
		// Stops location updates before the map is destroyed, so no new location reaches a dead
		// view.
		deactivate();
		if (mapView != null)
			mapView.onDestroy();
		mapHelper=null;
		// Resetting aMap lets initMap take the new view's map and rerun setupMap on the next
		// onCreateView.
		aMap = null;
	}

	private void initViews(Bundle savedInstanceState) {
		audioTimeText = ((TextView) rootView.findViewById(R.id.sos_showaudiotime));
		positionText = ((TextView) rootView.findViewById(R.id.txt_sospositon));
		updateTimeText = ((TextView) rootView.findViewById(R.id.txt_sosupdatetime));
		mobileText = ((TextView) rootView.findViewById(R.id.txt_sosmobile));
		parentPhoneText = ((TextView) rootView.findViewById(R.id.txt_sosparentphone));
		linkmanText = ((TextView) rootView.findViewById(R.id.txt_soslianxiren));
		audioImage = ((ImageView) rootView.findViewById(R.id.sos_imgaudio));
		accuracyText = ((TextView) rootView.findViewById(R.id.txt_sospositon_jidu));
		voiceLayout = ((LinearLayout) rootView.findViewById(R.id.sos_voice_layout));
		

		// 动画
		this.animOut = AnimationUtils.loadAnimation(activity, R.anim.pop_out_to_top);
		this.animOut.setAnimationListener(new PopOutListener(this));

		// Spins 720 degrees about the view's own centre every 1200 ms, repeating without end (-1)
		// and restarting each cycle; showSosMarker cancels it if it has started.
		this.rotate_anim = new RotateAnimation(0.0F, 720.0F, 1, 0.5F, 1, 0.5F);
		rotate_anim.setFillAfter(true);
		rotate_anim.setInterpolator(linearInterpolator);
		rotate_anim.setDuration(1200L);
		rotate_anim.setRepeatCount(-1);
		rotate_anim.setRepeatMode(1);
		// ctrlOut staggers children by 0.1 of the animation length in normal order; ctrlIn uses
		// reverse order with a 0.01 stagger.
		ctrlOut = new LayoutAnimationController(animOut);
		ctrlOut.setOrder(0);
		ctrlOut.setDelay(0.1F);

		this.animIn = AnimationUtils.loadAnimation(activity, R.anim.pop_in_from_top);
		this.ctrlIn = new LayoutAnimationController(animIn);
		ctrlIn.setOrder(1);
		ctrlIn.setDelay(0.01F);

		IntentFilter profileFilter = new IntentFilter();
		// A broadcast with this action makes ProfileReceiver fetch the SOS info again.
		profileFilter.addAction("com.zc.molihealth.PROFILE");
		this.profileReceiver = new ProfileReceiver(this);
		activity.registerReceiver(profileReceiver, profileFilter);
		
		mapView = (MapView) rootView.findViewById(R.id.location_map);
		// The MapView has to receive the lifecycle calls forwarded here and in onResume, onPause,
		// onSaveInstanceState and onDestroyView.
		mapView.onCreate(savedInstanceState);
		initMap();
	}

	/**
	 * 初始化AMap对象
	 */
	private void initMap() {
		// The guard limits setupMap to one run per map instance.
		if (aMap == null) {
			aMap = mapView.getMap();
			setupMap();
		}

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (mapView != null) {
			mapView.onResume();
		}

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (mapView != null) {
			mapView.onPause();
		}

	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mapView != null) {
			mapView.onSaveInstanceState(outState);
		}
	}
	

	@Override
    public void onDestroy() {
		// Removes only queued SOS_UPDATE messages; other codes still arrive and are ignored once
		// the fragment is not added.
		handler.removeMessages(SOS_UPDATE);
        super.onDestroy();
    }
	
	/**
	 * 获取SOS消息
	 */
	final void loadSosInfo() {
		 // Each call starts a new thread, so repeated profile broadcasts start fetches in
		 // parallel.
		 new Thread(new SosInfoFetcher(this)).start();
	}
	
	/**
	 * 上传SOS标记
	 */
	final void uploadSosFlag(String sosAddress, String sosId, String voiceTime) {
		// SosFlagUpdater receives this fragment, the address and the voice time; SosFlagParams
		// takes the SOS id from currentSos.
		new SosFlagUpdater(this, sosAddress, voiceTime).start();
	}
	
	
	/**
	 * 设置一些amap的属性
	 */
	private void setupMap() {
		// As the LocationSource, this fragment has activate called when my-location is enabled on
		// the next lines.
		aMap.setLocationSource(this);
		aMap.getUiSettings().setMyLocationButtonEnabled(true);
		aMap.setMyLocationEnabled(true);
		aMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
		// Starting view at zoom 17 on fixed coordinates, kept until adjustCamera frames the SOS
		// point.
		CameraUpdate cameraupdate = CameraUpdateFactory.newLatLngZoom(new LatLng(25.156320, 113.121552), 17);
		aMap.moveCamera(cameraupdate);
		mapHelper = new LocationHelper(activity, aMap);
		mapHelper.setEnabled(true);
		
		geocodeSearch = new GeocodeSearch(activity);
		geocodeSearch.setOnGeocodeSearchListener(this);
		aMap.setOnCameraChangeListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnMapClickListener(this);
		aMap.setOnMapLoadedListener(this);
		// The two phone texts and the audio icon are clickable; onClick dispatches on the view id.
		parentPhoneText.setOnClickListener(this);
		mobileText.setOnClickListener(this);
		audioImage.setOnClickListener(this);
		
	}

	/**
	 * ACTION_CALL dials at once instead of opening the dialer and needs the CALL_PHONE permission;
	 * the number is the text shown in the tapped view.
	 */
	public void callPhone(String number) {
		Intent intent = new Intent("android.intent.action.CALL",
				Uri.parse("tel:" + number));
		startActivity(intent);
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(Location location) {

		// Only forwards the location to the map's blue dot; unlike the AMapLocation overload it
		// posts nothing.
		if (locationChangedListener != null) {
			locationChangedListener.onLocationChanged(location);// 显示系统小蓝点
		}

	}

	/**
	 * 提供者被禁用时触发
	 */
	@Override
	public void onProviderDisabled(String provider) {

	}

	/**
	 * 提供者启用的时候触发此函数，比如GPS被打开
	 */
	@Override
	public void onProviderEnabled(String provider) {

	}

	/**
	 * 提供者所提供的服务状态发生变化时回调此函数
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		switch (status) {
		// GPS状态为可见时
		case LocationProvider.AVAILABLE:
			// 当前GPS状态为可见状态
			ToastUtils.logInfo("SosHealthPosition", "当前GPS状态为可见状态");
			break;
		// GPS状态为服务区外时
		case LocationProvider.OUT_OF_SERVICE:
			// 当前GPS状态为服务区外状态
			ToastUtils.logInfo("SosHealthPosition", "当前GPS状态为服务区外状态");
			break;
		// GPS状态为停止服务时
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			// 当前GPS状态为暂停服务状态
			ToastUtils.logInfo("SosHealthPosition", "当前GPS状态为暂停服务状态");
			break;
		}

	}

	

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		Log.v("SosHealthPosition","=============> onLocationChanged() <============");
		// Locations are ignored before the map activates this source and after deactivate.
		if (locationChangedListener != null) {
			if(amapLocation != null) {
				lastLocation = amapLocation;
				String address = lastLocation.getAddress();
				if(address != null) {
					// Only locations with a non-empty address post SOS_UPDATE, so refreshDistance
					// runs on the UI thread with lastLocation already set.
					if (!address.equals("")) {
						Message msg = handler.obtainMessage(SOS_UPDATE);
						handler.sendMessage(msg);
					}
				}
			}
		}

	}

	private LocationSource.OnLocationChangedListener locationChangedListener;
	private LocationManagerProxy locationManager;
	
	/**
	 * Folder under external storage where VoiceDownloader saves recordings and then opens them.
	 */
	static String voiceTmpName = "sosVoiceTmp";
	
	
	AudioPlayer voicePlayer = null;
	String forUserId;
	SosRecord currentSos;
	/**
	 * Local path of the downloaded recording, not the remote URL; it is set only when a what 2
	 * message carries a file, and onClick plays audio only then.
	 */
	String voiceUrl = null;

	/**
	 * 检索POI任意位置搜索
	 */
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.location_rb_hospital:
			// Null keyword and type with a nationwide city scope, so the 1000 m bound around the
			// camera target is the only limit on the search.
			poiQuery = new PoiSearch.Query(null, null, "全国");
			poiQuery.setPageSize(16);

			poiSearch = new PoiSearch(activity, poiQuery);
			
			// cameraPosition is set only in onCameraChangeFinish, so a camera move has to finish
			// before this search runs.
			poiSearch.setBound(new PoiSearch.SearchBound(new LatLonPoint(
					this.cameraPosition.target.latitude,
					this.cameraPosition.target.longitude), 1000));

			poiSearch.setOnPoiSearchListener(this);
			// Results go to onPoiSearched, which only logs them.
			poiSearch.searchPOIAsyn();
			break;

		default:
			break;
		}

	}

	
	
	/**
	 * 地图上的监听回调函数
	 */
	@Override
	public void onCameraChange(CameraPosition cp) {
	}
	
	/**
	 *地图上的监听回调函数 
	 */
	@Override
	public void onCameraChangeFinish(CameraPosition cp) {
		// The first call, with no earlier position, and any move that keeps the zoom clear the
		// lock; a finish that changed the zoom, as adjustCamera's does, keeps it set.
		if(cameraPosition == null || cp.zoom == cameraPosition.zoom) {
			cameraAdjusting = false;
		}
		this.cameraPosition = cp;
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail p, int rCode) {
		// rCode 0 is success; 27 and 32 get their own tips and any other code is appended to the
		// generic error text.
		if (rCode == 0) {
			if (p == null) {
				ToastUtils.showTip(activity, R.string.no_result);
			}
		} else if (rCode == 27) {
			ToastUtils.showTip(activity, R.string.error_network);
		} else if (rCode == 32) {
			ToastUtils.showTip(activity, R.string.error_key);
		} else {
			ToastUtils.showToast(activity,
					getString(R.string.error_other) + rCode);
		}
	}



	@Override
	public void onPoiSearched(PoiResult poiResult, int rCode) {
		ToastUtils.logDebug("SosHealthPosition","========onPoiSearched=======>");
	}

	@Override
	public void onMapClick(LatLng point) {
		if(this.selectedMarker != null) {
			this.selectedMarker.hideInfoWindow();
		}
	}
	

	/**
	 * 返回geocoding 的地址转坐标结果
	 */
	@Override
	public void onGeocodeSearched(GeocodeResult geocodeResult, int rCode) {
		ToastUtils.logDebug("SosHealthPosition","========onGeocodeSearched=======>");

	}


	/**
	 * 
	 * 逆向地理编码，显示地理位置的信息
	 * 
	 */
	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		 if (rCode == 0) {
	            if (result != null && //
	            		result.getRegeocodeAddress() != null && //
	            		result.getRegeocodeAddress()
	                    .getFormatAddress() != null) {
	            	// The point comes from the query that showSosMarker built from sosLatLng, so
	            	// the exact double comparison below finds that marker.
	            	LatLng latLng = new LatLng(result.getRegeocodeQuery().getPoint()
	                        .getLatitude(), result.getRegeocodeQuery().getPoint()
	                        .getLongitude());
	            		String address = result.getRegeocodeAddress()
	                    .getFormatAddress();
	            		if (allMarkers!=null &&allMarkers.size() > 0) {
	            			for (Marker m : allMarkers) {
	            				if (m.getPosition().latitude == latLng.latitude && m.getPosition().longitude == latLng.longitude) {
	            					// The snippet is what refreshDistance shows as the SOS
	            					// address.
	            					m.setSnippet(address);
	            				}
	            			}
	            			// In the intent path the address is already on screen, so only the
	            			// camera lock is released.
	            			if (SosManageCheckActivity.enterState==1) {
	            				this.cameraAdjusting=false;
	            				Log.v("SosHealthPosition","=========> onRegeocodeSearched() <==========");
	            			}else if (!this.isResolvedAddress) {
	            				this.currentSos.setSosAddress(address);
		            			this.isResolvedAddress=true;
		            			if(currentSos.getStatus() == 3) {
		        					Message msg = handler.obtainMessage(SOS_HANDLED_RESET);
		        					handler.sendMessage(msg);
		        				} else {
		        					voiceLayout.setVisibility(View.VISIBLE);
		        					// The voice URL has to be non-null because downloadVoice
		        					// splits it; an empty URL still leads to a what 2 message with
		        					// no file.
		        					downloadVoice(currentSos.getVoiceUrl());
		        				}
							}
						}
	            } else {
	            	// A null result or a missing formatted address counts as no result.
	            	ToastUtils.showTip(activity, R.string.no_result);
	            }
	        } else if (rCode == 27) {
	        	ToastUtils.showTip(activity, R.string.error_network);
	        } else if (rCode == 32) {
	        	ToastUtils.showTip(activity, R.string.error_key);
	        } else {
	        	ToastUtils.showToast(activity, getString(R.string.error_other) + rCode);
	        }

	}

	@Override
	public void activate(LocationSource.OnLocationChangedListener listener) {
		locationChangedListener = listener;
		// Created once per activation; deactivate resets it, so the next activate requests updates
		// again.
		if (locationManager == null) {
			locationManager = LocationManagerProxy.getInstance(activity);
			/*
			 * 第一个参数是定位provider，第二个参数时间最短是5000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
			 */
			locationManager.requestLocationUpdates(
					LocationProviderProxy.AMapNetwork, 5000, 10, this);
		}
	}

	/**
	 * 地图加载完成后回调函数
	 */
	@Override
	public void onMapLoaded() {
		// Frames both points only when an SOS and a location already exist; otherwise
		// refreshDistance does it later.
		if(this.sosLatLng != null && lastLocation != null) {
			adjustCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), this.sosLatLng);
		}
		// enterState 1 shows the SOS held in IndexActivity.familyMember without a fetch; any other
		// value blanks the address line and calls loadSosInfo.
		if(SosManageCheckActivity.enterState==1){
			showSosFromIntent();
		}else{
			String a = String.format(getResources().getString(R.string.sos_address),
					"");
			this.positionText.setText(a);
			loadSosInfo();
		}

	}

	@Override
	public void deactivate() {
		locationChangedListener = null;
		if (locationManager != null) {
			locationManager.removeUpdates(this);
			// The proxy is released and reset so that activate builds a new one.
			locationManager.destory();
		}
		locationManager = null;

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.location_ib_back:
			activity.finish();
			break;
		case R.id.txt_sosmobile:
			callPhone(mobileText.getText().toString());
			break;
		case R.id.txt_sosparentphone:
			callPhone(parentPhoneText.getText().toString());
			break;
		case R.id.sos_imgaudio:
			
			// The player source was set in the what 2 handler, so playback is possible only after
			// a download succeeded.
			if(voiceUrl != null) {
				this.voicePlayer.play();
			} else {
				ToastUtils.showMessage(activity, "未有求救声音！");
			}
			break;
		}
	}

	
	@Override
	public boolean onMarkerClick(Marker marker) {
		if(this.aMap != null) {
			this.selectedMarker = marker;
			this.selectedMarker.showInfoWindow();
		}
		// Returning true marks the click as handled, so the map skips its default marker behaviour
		// and the info window shown here is used instead.
		return true;
	}


	
	// 解析json并赋值
	private void handleSosResponse(JSONObject jsonParser) {
		if (jsonParser != null) {
			// Only a response with type true is read, and only its first SOS record fills the
			// marker and contact fields.
			if (jsonParser.optBoolean("type", false) == true) {
				this.sosArray = jsonParser.optJSONArray("sos");
				// A missing or empty sos array ends here with no toast.
				if (sosArray != null && sosArray.length() > 0) {
					this.sosList = new SosRecord().parseList(sosArray);
					if (sosList != null && sosList.size() > 0) {
						this.currentSos = sosList.get(0);
						if (currentSos != null) {
							
							// Flag 0 clears the other on-screen markers; the stored address
							// becomes only the marker title, and the geocoded address is later set
							// as its snippet.
							showSosMarker(currentSos.getLatitude(), currentSos.getLongitude(), currentSos.getSosAddress(), 0);
							parentPhoneText.setText(currentSos.getPhone());
							linkmanText.setText(currentSos.getLinkman());
							mobileText.setText(currentSos.getMobile());
							showContactIcons();
						}
					} else {
						ToastUtils.showToast(activity, R.string.load_failed);
					}
				}
			} else {
				String msg = jsonParser.optString("msg",
						getString(R.string.unknow_error));
				ToastUtils.showMessage(activity, msg);
			}
		} else {
			ToastUtils.showToast(activity, R.string.load_failed);
		}
	}

	// 显示SOS信息
	final void refreshDistance() {
		String distance = "";
		String address = "";
		int meters = 0;
		String distanceFormat = getResources().getString(R.string.sos_distance);
		if (this.sosMarkers != null && this.sosMarkers.size() > 0) {
			// Distance runs from the last location to the first SOS marker.
			Marker sosMarker = this.sosMarkers.get(0);
			LatLng sosLatLng = sosMarker.getPosition();
			meters = (int) AMapUtils.calculateLineDistance(
					new LatLng(lastLocation.getLatitude(),lastLocation.getLongitude()),
					sosLatLng);
			DecimalFormat df = new DecimalFormat("0.0");
			// Above 1000 m the value is shown in kilometres with one decimal, e.g. 1500 gives 1.5;
			// exactly 1000 stays in metres.
			distance =(meters > 1000) ? df.format(meters / 1000.0) + "公里"
					: String.valueOf(meters) + "米";
			// 更新距离
			accuracyText.setText(String.format(distanceFormat, distance));

			address = sosMarker.getSnippet();
			// Only the fetched path (enterState 0) sets the time here; the intent path sets it in
			// showSosFromIntent.
			if(SosManageCheckActivity.enterState == 0) {
				//求救时间
				String a = String.format(getResources().getString(R.string.sos_time),
						currentSos.getTime());
				updateTimeText.setText(a);
			}
		} else {
			// With no marker the distance shows as 0 metres and the device's own address is used.
			meters = 0;
			distance = String.valueOf(0) + "" + "米";
			// 更新距离
			address = lastLocation.getAddress();
			accuracyText.setText(String.format(distanceFormat, distance));
		}
		
		// 求助地址
		if(SosManageCheckActivity.enterState != 1){
			String a = getResources().getString(R.string.sos_address);
			// While sosMarkers is null no SOS has been shown, so the address slot is left blank.
			if(this.sosMarkers != null){
				a = String.format(a, address);
				positionText.setText(a);
			}else{
				a = String.format(a, "");
				positionText.setText(a);
			}
		}
		
		// Reframes the camera, subject to adjustCamera's lock and attempt limit, then gives the
		// location to the map's blue dot, which the AMapLocation callback does not do itself.
		if(this.sosLatLng != null && lastLocation != null) {
			adjustCamera(new LatLng(lastLocation.getLatitude(), lastLocation.getLongitude()), this.sosLatLng);
			locationChangedListener.onLocationChanged(lastLocation);//显示系统小蓝点
		}
	}
	
	
	private void showSosMarker(double latitude, double longitude, String title, int flag) {
		// Both lists are emptied so each call leaves exactly one marker in them.
		if (allMarkers == null) {
			allMarkers = new ArrayList<Marker>();
		} else {
			allMarkers.clear();
		}
		if (sosMarkers == null) {
			sosMarkers = new ArrayList<Marker>();
		} else {
			sosMarkers.clear();
		}
		this.sosLatLng = new LatLng(latitude, longitude);
		// Runs after sosLatLng is set but before the new marker is added, so the new marker is
		// never removed here.
		this.removeStaleMarkers(flag);
		// Anchor 0.5, 0.91 puts the icon's horizontal centre near its bottom edge on the point, so
		// the icon stands above the location.
		Marker marker = this.aMap.addMarker(new MarkerOptions().anchor(0.5F,
				0.91F).position(this.sosLatLng)
				.icon(BitmapDescriptorFactory
						.fromResource(R.drawable.ic_person_orange))
				.title(title)
				.perspective(true).visible(true));
		this.sosMarkers.add(marker);
		this.allMarkers.add(marker);
		GeocodeSearch geocoderSearch = this.geocodeSearch;
		// 200 m search radius with AMAP coordinates; the answer arrives in onRegeocodeSearched.
		RegeocodeQuery query = new RegeocodeQuery(new LatLonPoint(sosLatLng.latitude, sosLatLng.longitude), 200.0F, GeocodeSearch.AMAP);
		geocoderSearch.getFromLocationAsyn(query);
		if (this.rotate_anim.hasStarted()) {
			this.rotate_anim.cancel();
		}
		
	}

	private void downloadVoice(String url) {
		EcgDownloader eDownloader = new EcgDownloader();
		// The file name is the last path segment, e.g. .../voice/abc.amr gives abc.amr; split
		// drops trailing empty parts, so .../p/ gives p.
		String[] as = url.split("/");
		final String savePath = as[as.length - 1];
		new Thread(new VoiceDownloader(this, eDownloader,url,savePath)).start();
		
	}


	private void showSosFromIntent() {
		// Reads static entries from IndexActivity.familyMember; key_time fills the SOS time line.
		String jsonString = IndexActivity.familyMember.get("key_time");
		String address = IndexActivity.familyMember.get("sos_address");
		String linkman = IndexActivity.familyMember.get("sos_linkman");
		String phone = IndexActivity.familyMember.get("sos_phone");
		String mobile = IndexActivity.familyMember.get("sos_mobile");
		String lat = IndexActivity.familyMember.get("lat");
		String lng = IndexActivity.familyMember.get("lng");
		
		String a = String.format(
				getResources().getString(R.string.sos_time), jsonString);
		updateTimeText.setText(a);
		a = String.format(getResources().getString(R.string.sos_address),
				address);
		positionText.setText(a);
		mobileText.setText(mobile);
		parentPhoneText.setText(phone);
		linkmanText.setText(linkman);
		// -1 marks a missing coordinate, and a marker is placed only when both values exist;
		// parseDouble throws on non-numeric text.
		double latitude = -1;
		if(lat!=null && lat.length()>0){
			latitude = Double.parseDouble(lat);
		}
		double longitude = -1;
		if(lng!=null && lng.length()>0){
			longitude = Double.parseDouble(lng);
		}
		if(latitude != -1 && longitude != -1) {
			this.cameraAdjusting = false;
			// Flag 1 leaves the existing on-screen markers in place.
			this.showSosMarker(latitude, longitude, "", 0x1);
		}
		showContactIcons();
	}
	
	
	/**
	 * Shows a given record with the same fields as the intent path, but flag 0 clears other
	 * markers, so lastLocation must already be set.
	 */
	public void showSosRecord(SosRecord sosRecord) {
		if (null != sosRecord) {
				
			String jsonString = sosRecord.getTime();
			String address = sosRecord.getAddress();
			String linkman = sosRecord.getLinkman();
			String phone = sosRecord.getPhone();
			String mobile = sosRecord.getMobile();
			double latitude  = sosRecord.getLatitude();
			double longitude = sosRecord.getLongitude();
			
			String a = String.format(
					getResources().getString(R.string.sos_time), jsonString);
			updateTimeText.setText(a);
			a = String.format(getResources().getString(R.string.sos_address),
					address);
			positionText.setText(a);
			mobileText.setText(mobile);
			parentPhoneText.setText(phone);
			linkmanText.setText(linkman);
			// -1 again means no coordinate.
			if(latitude != -1 && longitude != -1) {
				this.cameraAdjusting = false;
				this.showSosMarker(latitude, longitude, "", 0x0);
			}
			showContactIcons();
			
		}
		
	}

		

	/**
	 * The call icons appear only once contact data has been filled in.
	 */
	private void showContactIcons() {
		rootView.findViewById(R.id.mobile_ico).setVisibility(View.VISIBLE);
		rootView.findViewById(R.id.phone_ico).setVisibility(View.VISIBLE);
	}

	private int zoomAttempts = 0;
	private void adjustCamera(LatLng current, LatLng target) {
		// Returns while an earlier move is still locked or after three moves; zoomAttempts is
		// never reset, so each fragment instance reframes automatically at most three times.
		if(this.cameraAdjusting || zoomAttempts >= 3) return;
		float zoomTo = 4.0f;
		int distance = (int) AMapUtils.calculateLineDistance(current, target);
		//计算缩放级别
		for(int i=0; i<scaleLevels.length; i++) {
			// Integer division makes the ratio positive once a threshold reaches the distance:
			// 3000 m fails through 2000 and breaks at 5000 (index 5), giving zoom 16 - 5 + 2 = 13,
			// while 0 m divides by 1 and breaks at index 0 for zoom 18.
			float percentage = scaleLevels[i] / Math.max(distance, 1);
			if(percentage > 0) {
				zoomTo = scaleLevels.length - i + 2;
				Log.v("SosHealthPosition","=========> j = "+i +"  SCALE[j] ="+ scaleLevels[i]);
				break;
			}
		}
		
		// Distances past the last threshold keep the default 4, and index 15 yields 3, so both end
		// at 4; the largest possible result is 18, so the upper clamp is never reached.
		if(zoomTo < 4d) {
			zoomTo = 4.0f;
		} else if(zoomTo > 20d) {
			zoomTo = 20.0f;
		}
		Log.v("SosHealthPosition","=========> zoom = "+zoomTo +"  distance ="+distance);
		// Centres on the SOS point rather than the midpoint and then zooms; the lock set
		// afterwards stops later location refreshes from moving the camera until the change
		// finishes.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(target));
		aMap.moveCamera(CameraUpdateFactory.zoomTo(zoomTo));
		cameraAdjusting = true;
		zoomAttempts++;
		
	}
	
	//删除之前添加到地图上的marker
	private void removeStaleMarkers(int flag) {
		// Flag 1 (the intent path) and a null map skip removal.
		if(this.aMap == null || flag == 0x1) return;
		List<Marker> markers = this.aMap.getMapScreenMarkers();
		for(Marker m : markers) {
			// A marker is removed only when both its latitude and its longitude differ from the
			// last location.
			if(m.getPosition().latitude != lastLocation.getLatitude() && m.getPosition().longitude != lastLocation.getLongitude()) {
				m.remove();
			}
		}
	}

	/**
	 * These differ from the worker codes 1, 2 and 3 handled in the same switch.
	 */
	private static final int SOS_UPDATE = 131089;
	private static final int SOS_HANDLED_RESET = 131124;
	
	/**
	 * Bound to the looper of the thread that creates the fragment; VoiceDownloader posts to it
	 * from its own thread.
	 */
	Handler handler = new SosHandler(this);

	/** 最近的 SOS (what 1), 录音已下载 (what 2: obj 为文件, arg1 为秒数), 已标为处理 (what 3), 位置更新, 已处理过 */
	static class SosHandler extends Handler {
		private final SosHealthPosition fragment;

		SosHandler(SosHealthPosition fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages arriving after the fragment is detached are dropped, so late worker results
			// never touch its views.
			if (!fragment.isAdded()) {
				return;
			}
			switch (msg.what) {
			case 1:
				fragment.handleSosResponse((JSONObject) msg.obj);
				break;
			case 2:
				// Seconds followed by a double-quote mark, e.g. 7 shows 7"; with a failed download
				// this shows 0.
				fragment.audioTimeText.setText(msg.arg1 + "\"");
				if (msg.obj != null) {
					fragment.voiceUrl = ((File) msg.obj).getPath();
					fragment.voicePlayer.setSource(fragment.voiceUrl);
				}
				// Runs after every download attempt, successful or not, and needs currentSos set.
				fragment.uploadSosFlag(fragment.currentSos.getSosAddress(), "" + fragment.currentSos.getId(), "" + msg.arg1);
				break;
			case 3:
				JSONObject json = (JSONObject) msg.obj;
				ToastUtils.showToast(fragment.activity, json == null ? fragment.getString(R.string.load_failed) : json.optString("msg"));
				break;
			case SOS_UPDATE:
				fragment.refreshDistance();
				break;
			case SOS_HANDLED_RESET:
				fragment.voiceLayout.setVisibility(View.GONE);
				ToastUtils.showToast(fragment.activity, "该求救已处理");
				break;
			}
		}
	}

	/** 下载求救录音到 sosVoiceTmp, 交给 handler (what 2) */
	static class VoiceDownloader implements Runnable {
		private final SosHealthPosition fragment;
		private final EcgDownloader downloader;
		private final String url;
		private final String savePath;

		VoiceDownloader(SosHealthPosition fragment, EcgDownloader downloader, String url, String savePath) {
			this.fragment = fragment;
			this.downloader = downloader;
			this.url = url;
			this.savePath = savePath;
		}

		@Override
		public void run() {
			// An empty URL or a download() result of 0 or less gives no file; otherwise the file
			// is opened from external storage under sosVoiceTmp/savePath.
			File file = url.length() > 0 && downloader.download(url, voiceTmpName, savePath) > 0
					? new File(Environment.getExternalStorageDirectory(), voiceTmpName + "/" + savePath) : null;
			int seconds = 0;
			if (file != null) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				try {
					retriever.setDataSource(file.getPath());
					// Duration metadata is in milliseconds and is cut to whole seconds, e.g. 7850
					// gives 7; missing or unreadable metadata leaves 0.
					seconds = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) / 1000;
				} catch (Exception e) {
					seconds = 0;
				} finally {
					try {
						// Release errors are swallowed so the message below is still sent.
						retriever.release();
					} catch (Exception e) {
					}
				}
			}
			// Always posts what 2, with arg1 the seconds and obj the file or null, so the flag
			// upload follows even when no recording was fetched.
			fragment.handler.obtainMessage(2, seconds, 0, file).sendToTarget();
		}
	}

	static class PopOutListener implements Animation.AnimationListener {
		PopOutListener(SosHealthPosition fragment) {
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

	/** 资料变了: 重新取 SOS */
	static class ProfileReceiver extends BroadcastReceiver {
		private final SosHealthPosition fragment;

		ProfileReceiver(SosHealthPosition fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each matching broadcast starts a new fetch thread; the receiver stays registered
			// from initViews until onDestroyView.
			fragment.loadSosInfo();
		}
	}
}

