/*
 * Builds the service screen: a grid of menu entries built from three parallel resource arrays, and
 * a weather panel for the signed-in user's area. A tap on a grid cell goes through
 * MenuItemClickListener to onMenuItemClick. That call either opens a web page in PhoneCareService
 * with the user's account added as a token, or starts another activity. loadWeather picks a city
 * code, then WeatherTask fetches weather off the main thread into the shared weatherData field,
 * which showWeather and findCityIndex read afterwards. onCreate must call loadMenu before it
 * builds the adapter, because the adapter is handed the items list that loadMenu fills.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.adapter.MenuAdapter;
import net.tortavia.app.ui.bean.WeatherItem;
import net.tortavia.jeremyfeinstein.slidingmenu.SlidingMenu;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.User;
import net.velsaro.app.bean.WeatherData;
import net.velsaro.app.util.ToastUtils;

public class HealthService extends BaseActivity {

	private SlidingMenu slidingMenu;
	private GridView menuGrid;

	/**
	 * One map per grid entry, with keys title, info and img; img holds the icon's resource id as a
	 * decimal string.
	 */
	private List<HashMap<String, String>> items;
	private String[] itemTitles;
	private ImageLoader imageLoader;

	private TextView headName;
	private ImageView headPic;

	private TextView temperatureText;
	private TextView weatherText;
	private TextView windText;
	private TextView cityText;
	private ImageView weatherIcon;
	/**
	 * Written by WeatherTask on its background thread and read on the main thread in
	 * onPostExecute; it stays null until a fetch returns.
	 */
	private WeatherData weatherData;

	private String cityName = null;
	/**
	 * Latitude and longitude both zero means there is no location fix, so WeatherTask queries by
	 * city name instead of coordinates.
	 */
	private double latitude = 0;
	private double longitude = 0;
	private int cityCode;
	private AppContext appContext;
	private User user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.health_service);

		appContext = (AppContext) getApplication();
		user = appContext.getLoginUser();

		loadMenu();
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.user));
		headName = (TextView) findViewById(R.id.tv_head_name);
		headPic = (ImageView) findViewById(R.id.iv_headpic);

		headName.setText(R.string.service);
		headPic.setImageResource(R.drawable.my_health_ico);
		headPic.setVisibility(View.INVISIBLE);

		menuGrid = (GridView) findViewById(R.id.service_menu);
		MenuAdapter menuAdapter = new MenuAdapter(this, items);
		menuGrid.setAdapter(menuAdapter);
		menuGrid.setOnItemClickListener(new MenuItemClickListener(this));

		temperatureText = (TextView) findViewById(R.id.family_tv_temperature);
		weatherText = (TextView) findViewById(R.id.family_tv_weather);
		windText = (TextView) findViewById(R.id.family_tv_wind);
		cityText = (TextView) findViewById(R.id.family_tv_city);
		weatherIcon = (ImageView) findViewById(R.id.family_iv_weather);

		loadWeather();
	}

	/**
	 * Does nothing when no user is signed in. The token is joined with '&', so httpurl must
	 * already carry a query string, as every URL passed from onMenuItemClick does.
	 */
	private void openWebPage(String httpurl, String title) {
		if(user != null){
			String userid = user.getAccount();
			Intent intent = new Intent(this, PhoneCareService.class);
			intent.putExtra("http", httpurl+"&token="+userid);
			intent.putExtra("shar_http", "http://www.health-app.example/download/index.html");
			intent.putExtra("title", title);
			startActivity(intent);
		}
	}
	
	/**
	 * Positions follow the order of the health_service_itemdata array, and itemTitles[position]
	 * becomes the page title. Position 0 and any position above 7 do nothing.
	 */
	public void onMenuItemClick( int position)
	{
		switch (position) {
		case 0:
			break;
		case 1:
			openWebPage("http://moli.wy.guahao.com/moli/tokenredirect?target=/fastorder/hospital",itemTitles[position]);
			break;
		case 2:
			openWebPage("http://moli.wy.guahao.com/moli/tokenredirect?target=/guide/body",itemTitles[position]);
			break;
		case 3:
			openWebPage("http://moli.wy.guahao.com/moli/tokenredirect?target=/consult/more",itemTitles[position]);
			break;
		case 4:
			openWebPage("http://moli.wy.guahao.com/moli/tokenredirect?target=/my/bconsult/ask",itemTitles[position]);
			break;
			
		case 5:
			openWebPage("http://moli.wy.guahao.com/moli/tokenredirect?target=/found/donline",itemTitles[position]);
			break;
			
		case 6:
			startActivity(new Intent(this, Guanai.class));
			break;
		case 7:
			Intent intent = new Intent(this, HealthManagerActivity.class);
			intent.putExtra("type","index");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Index i of the title, info and icon arrays describes the same entry, so infos must be at
	 * least as long as itemTitles. A missing icon gives resource id 0. The TypedArray is recycled
	 * only after every id has been read.
	 */
	private void loadMenu() {
		itemTitles = getResources().getStringArray(R.array.health_service_itemdata);
		String infos[] = getResources().getStringArray(R.array.health_service_infodata);
		TypedArray icons = getResources().obtainTypedArray(R.array.health_service_itempicture);
		if (itemTitles != null) {
			items = new ArrayList<HashMap<String, String>>();
			for (int i = 0; i < itemTitles.length; i++) {
				int icon = icons.getResourceId(i, 0);
				HashMap<String, String> item = new HashMap<String, String>();
				item.put("title", itemTitles[i]);
				item.put("info", infos[i]);
				item.put("img", String.valueOf(icon));
				items.add(item);
			}
		}
		icons.recycle();
	}

	public void openMenu(View view) {
		slidingMenu.toggle();
	}
	
	public void publish(View view) {
		Intent intent = new Intent(this, HealthManagerActivity.class);
		intent.putExtra("type","index");
		startActivity(intent);
	}

	private void loadWeather() {
		// Packs province, city and area into one code, e.g. province 11, city 1 and area 5 give
		// 110000 + 100 + 5 = 110105. When WeatherData knows no name for that code, a fixed default
		// code is used instead.
		cityCode = user.getProvinceCode() * 10000 + user.getCityCode() * 100 + user.getAreaCode();
		cityName = WeatherData.getCityName(cityCode);
		if (cityName == null) {
			cityCode = 101010100;
			cityName = WeatherData.getCityName(cityCode);
		}
		new WeatherTask().execute(cityCode);
	}

	/**
	 * Returns -1 when divider does not occur. Otherwise it looks up the text before the first
	 * divider, and if that is unknown, the text after it; e.g. "A" + divider + "B" tries A, then
	 * B.
	 */
	private int findCityIndex(String weather, String divider) {
		int index = -1;
		if (weather.indexOf(divider) != -1) {
			String[] cities = weather.split(divider);
			String city = cities[0];
			index = weatherData.findIndex(city);
			if (index == -1) {
				city = cities[1];
				index = weatherData.findIndex(city);
			}
		}
		return index;
	}

	private class WeatherTask extends AsyncTask<Integer, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Integer... params) {
			try {
				// The location is read from the parent MainActivity, so this screen has to be
				// hosted inside it.
				longitude = ((MainActivity)getParent()).aware.getLongitude();
				latitude = ((MainActivity)getParent()).aware.getLatitude();

				String loaction;
				// Without a fix the query is the URL-encoded city name; with one it is
				// "latitude,longitude".
				if(latitude == 0 && longitude == 0) {
					loaction = URLEncoder.encode(cityName);
				} else {
					loaction = String.valueOf(latitude) + "," + String.valueOf(longitude);
				}
				weatherData = ApiClient.fetchWeatherData(appContext, loaction);
				return true;
			} catch (AppException e) {
				e.printStackTrace();
			}

			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			showWeather(result);
			super.onPostExecute(result);
		}

		protected void showWeather(Boolean result) {
			if(result && weatherData.getWeather() != null && !weatherData.hasError()) {
				List<WeatherItem> items = weatherData.getWeather().getItems();
				if(items != null) {
					WeatherItem item = items.get(0);
					if(item != null) {
						int weatherIndex = -1;
						String weather = item.getWeather();

						// A description that holds a divider is looked up part by part, splitting
						// first on the first divider string and then on the second; if neither
						// finds a match, the whole description is looked up.
						weatherIndex = findCityIndex(weather, "转");
						if(weatherIndex == -1) {
							weatherIndex = findCityIndex(weather, "到");
							if(weatherIndex == -1) {
								weatherIndex = weatherData.findIndex(weather);
							}
						}

						cityText.setText(weatherData.getWeather().getCity());
						temperatureText.setText(item.getTemperature());
						weatherText.setText(item.getWeather());
						windText.setText(item.getWind());

						// A nonzero index is used directly as an image resource id; an index of
						// zero instead loads the item's own icon through imageLoader.
						if(weatherIndex != 0) {
							weatherIcon.setImageResource(weatherIndex);
						} else {
							imageLoader.displayIcon(item.getIcon(), weatherIcon);
						}
					}
				}
			} else {
				ToastUtils.showToast(HealthService.this, "天气加载失败");
			}
		}
	}

	static class MenuItemClickListener implements AdapterView.OnItemClickListener {
		final HealthService activity;

		MenuItemClickListener(HealthService activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			activity.onMenuItemClick(position);
		}
	}
}
