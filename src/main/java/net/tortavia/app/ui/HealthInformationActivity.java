/*
 * Shows a paged health-news list whose first-page top items also feed an auto-rotating banner.
 * onCreate wires the views, then loadNews requests a page and routes either the fresh response or
 * a cached copy into onNewsLoaded. onNewsLoaded lets parseNews fill the shared news and topNews
 * lists, refreshes the adapter, restores the scroll position and ends the pull-to-refresh state.
 * Pull-down reloads page 1 and pull-up appends the next page while pageIndex stays below pageSize.
 * Banner and list clicks both resolve a news id and open BrowseNewsInfo with it.
 */
package net.tortavia.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.StatusBarTint;
import net.tortavia.app.adapter.NewsAdapter;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.bean.NewsInfo;
import net.tortavia.app.ui.util.ActivityUtil;
import net.tortavia.custom.dialog.PromptDialog;
import net.tortavia.custom.view.CustomIndicator;
import net.tortavia.cycleviewpager.lib.CycleViewPager;
import net.tortavia.cycleviewpager.lib.ViewFactory;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class HealthInformationActivity extends BaseActivity implements AdapterView.OnItemClickListener, CycleViewPager.ImageCycleViewListener, PullToRefreshBase.OnRefreshListener<ListView> {

	/**
	 * Created in onCreate before the first loadNews, because onNewsLoaded dismisses it on every
	 * path.
	 */
	private ProgressDialog progressDialog;

	private ImageView leftMenuView;
	private TextView titleView;
	private ImageView headPicView;
	private ListView listView;
	private PullToRefreshListView refreshListView;
	private View headView;
	private CycleViewPager cycleViewPager;
	CustomIndicator indicator;
	private ImageLoader defaultBanner;
	private List<ImageView> pageViews = new ArrayList<ImageView>();
	private PromptDialog alertDialog = null;
	AppContext appContext;
	private User user;

	/**
	 * Holds list rows only; on a first-page load the items copied into topNews are removed from
	 * it.
	 */
	private List<NewsInfo> news = new ArrayList<NewsInfo>();
	private List<NewsInfo> topNews;
	private NewsAdapter adapter;

	private int totalCount = 0;
	/**
	 * Taken from the response's "pagesize" value and used by onPullUpToRefresh as the upper bound
	 * for pageIndex.
	 */
	private int pageSize = 0;
	private int pageIndex = 1; // 分页页号

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Sets or clears only the translucent-status bit, leaving the other window flags untouched,
	 * then applies the changed attributes.
	 */
	private void setTranslucentStatus(boolean checked) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (checked) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	/**
	 * Must run before loadNews, which reads appContext for the user id and the cache.
	 */
	private void initAppData() {
		appContext = (AppContext) getApplicationContext();
		user = appContext.getLoginUser();
		// 设置图片
		defaultBanner = new ImageLoader(BitmapFactory.decodeResource(
				getResources(), R.drawable.banner_jiankang));
	}

	/**
	 * Builds a wrap-around page list: a copy of the last item, every item, then a copy of the
	 * first. For three items a, b, c the pager gets five views, c a b c a. The pager then cycles
	 * and turns automatically every 5000 ms. An empty or null list leaves the previous pages as
	 * they were.
	 */
	private void showBanner(List<NewsInfo> ad) {
		if (ad != null && ad.size() > 0) {
			if (pageViews != null) {
				if (pageViews.size() > 0) {
					pageViews.clear();
				}
				// 添加最后一张图片作为viewpager的第一项
				pageViews.add(ViewFactory.createImageView(HealthInformationActivity.this, defaultBanner,
						ad.get(ad.size() - 1).getImageUrl()));
				for (int i = 0; i < ad.size(); i++) {
					pageViews.add(ViewFactory.createImageView(HealthInformationActivity.this,
							defaultBanner, ad.get(i).getImageUrl()));
				}
				// 添加第一张图显示在viewpager最后
				pageViews.add(ViewFactory.createImageView(HealthInformationActivity.this, defaultBanner,
						ad.get(0).getImageUrl()));

				if (cycleViewPager != null) {
					cycleViewPager.setCycle(true);
					cycleViewPager.setData(pageViews, ad,
							HealthInformationActivity.this);
					cycleViewPager.setWheel(true);
					cycleViewPager.setTime(5000);
					cycleViewPager.setIndicatorCenter();
				}
			}
		}
	}

	/**
	 * Also looks up the banner fragment, so the header must be set up before showBanner can reach
	 * cycleViewPager.
	 */
	private void initListView() {
		headView = getLayoutInflater().inflate(
				R.layout.aty_health_news_head, null);
		cycleViewPager = (CycleViewPager) getFragmentManager()
				.findFragmentById(R.id.fragment_cycle_viewpager_content);
		indicator = (CustomIndicator) findViewById(R.id.indicator);
		refreshListView = (PullToRefreshListView) findViewById(R.id.refreshListView);
		listView = refreshListView.getRefreshableView();
		// Footer height is 50 dp converted to pixels for the current screen density.
		refreshListView.getFooterLoadingLayout().getLayoutParams().height = (int) TypedValue
				.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50,
						getResources().getDisplayMetrics());// 设置上拉加载高度
		refreshListView.getFooterLoadingLayout().setBackgroundResource(
				R.color.black_f2);// 设置上拉加载背景色
		refreshListView.setOnRefreshListener(this);
		refreshListView.setPullLoadEnabled(true);
		refreshListView.setPullRefreshEnabled(true);
		listView.setVerticalScrollBarEnabled(false);// 滚动条不显示
		listView.setOverScrollMode(ListView.OVER_SCROLL_NEVER);// 解决滑动到头部和底部的阴影
		listView.setDivider(getResources().getDrawable(
				R.color.black_d));
		listView.setSelector(android.R.color.transparent);
		listView.setDividerHeight((int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 1, getResources()
						.getDisplayMetrics()));
		// The count check keeps the banner header from being added a second time if this runs
		// again.
		if (listView.getHeaderViewsCount() < 1) {
			listView.addHeaderView(headView);
		}
		listView.setOnItemClickListener(this);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_health_information);
		// On KitKat and later the status bar is made translucent with a fully transparent tint, so
		// the layout draws beneath it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			StatusBarTint tp = new StatusBarTint(this);
			tp.setStatusBarTintEnabled(true);
			tp.setStatusBarAlpha(0f);
		}
		initAppData();
		initHeadViews();
		progressDialog = ActivityUtil.createProgressDialog(this);
		// Flag 0 marks a first-page load, which replaces the list and rebuilds the banner.
		loadNews(pageIndex, 0); // 先启动一次异步刷新
	}

	private void initHeadViews() {
		leftMenuView = (ImageView) findViewById(R.id.ivLeftMenu);
		titleView = (TextView) findViewById(R.id.tv_head_name);
		headPicView = (ImageView) findViewById(R.id.iv_headpic);
		headPicView.setImageResource(R.drawable.family_back);
		leftMenuView.setImageResource(R.drawable.family_back);
		headPicView.setVisibility(View.INVISIBLE);
		leftMenuView.setVisibility(View.INVISIBLE);
		titleView.setText("健康资讯");
		initListView();
	}

	public void back(View v) {
		finish();
	};

	/**
	 * The counts are overwritten on every call. The list changes only when "jsonarray" holds
	 * items. Flag 0 rebuilds the list and the banner; any other flag appends the new items. For
	 * ten first-page items the first three go to the banner and the other seven stay in the list.
	 */
	private void parseNews(JSONObject jsonObject, int flag) {
		totalCount = jsonObject.optInt("counts");
		pageSize = jsonObject.optInt("pagesize");
		JSONArray data = jsonObject.optJSONArray("jsonarray");
		if (data != null && data.length() > 0) {
			if (news == null) {
				news = new ArrayList<NewsInfo>();
			}
			if (flag == 0) {// 页号为首页
				news.clear();
				for (int i = 0; i < data.length(); i++) {
					NewsInfo com = new NewsInfo();
					com.parseJson(data.optJSONObject(i));
					news.add(com);
				}
				// 解析轮播图（topnews）
				if (topNews == null) {
					topNews = new ArrayList<NewsInfo>();
				} else {
					topNews.clear();
				}
				int temp;
				// Caps the banner at three items, or fewer when the page is shorter.
				if (news != null && news.size() < 3) {
					temp = news.size();
				} else {
					temp = 3;
				}
				for (int i = 0; i < temp; i++) {
					topNews.add(news.get(i));
				}
				// List.remove(Object) drops the first element equal to each banner item, so a
				// banner item does not also appear as a row.
				for (int i = 0; i < topNews.size(); i++) {
					news.remove(topNews.get(i));
				}

				// 设置轮播图
				showBanner(topNews);
			} else {
				for (int i = 0; i < data.length(); i++) {
					NewsInfo com = new NewsInfo();
					com.parseJson(data.optJSONObject(i));
					news.add(com);
				}
			}
		}
	}

	public void openMenu(View view) {
		finish();
	}

	public void publish(View view) {
	}

	/**
	 * Reads the first visible position and its top offset before the adapter changes, so the view
	 * can be put back in place afterwards. A null result, such as an error with no cached copy, or
	 * a "type" that is not true only shows the server's "msg" or a default toast. Both refresh
	 * indicators are reset and the progress dialog is dismissed whatever the outcome.
	 */
	final void onNewsLoaded(JSONObject result, int flag) {
		int fistVisibalePosition = listView.getFirstVisiblePosition();
		Point initialOrigin = new Point();
		int top = 0;
		if (listView.getChildCount() > 0) {
			View firstVisibleChild = listView.getChildAt(0);
			if (firstVisibleChild != null) {
				final Rect visibleRect = new Rect();
				listView.getChildVisibleRect(firstVisibleChild, visibleRect,
						initialOrigin);
				top = initialOrigin.y;
			}
		}
		if (result != null && result.optBoolean("type", false)) {
			parseNews(result, flag);
			// The adapter is created once over the shared news list, so later loads only need
			// notifyDataSetChanged.
			if (adapter == null) {
				adapter = new NewsAdapter(HealthInformationActivity.this, news);
				listView.setAdapter(adapter);
			} else {
				adapter.notifyDataSetChanged();
			}

			JSONArray data = result.optJSONArray("jsonarray");
			// An empty page jumps to the end of the list. Otherwise the earlier offset is
			// reapplied one position higher.
			if (data == null || data.length() == 0) {
				listView.setSelection(news.size());
			} else {
				listView.setSelectionFromTop(fistVisibalePosition - 1, top);
			}
			// The label uses the long stored under this key when it is present, else the current
			// time.
			refreshListView.setLastUpdatedLabel(result.optLong("刷新成功",
					System.currentTimeMillis()));
		} else {
			ToastUtils.show(appContext, result != null
					? result.optString("msg", "请求数据失败！")
					: "请求数据失败！");
		}
		refreshListView.onPullDownRefreshComplete();
		refreshListView.onPullUpRefreshComplete();
		progressDialog.dismiss();
	}

	/**
	 * The cached copy is read before the request is sent. The error listener reuses that snapshot,
	 * so a failed request still shows the last stored data, or a toast when nothing is cached.
	 * Both callbacks pass the same flag on to onNewsLoaded.
	 */
	private void loadNews(int pageIndex, final int flag) {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "list");
		param.put("userid", appContext.getUserId() + "");
		param.put("pages", pageIndex + "");
		String url = "http://api.healthapp.example:8866/act/json_201411/information.jsp";
		final JSONObject response = appContext.getCachedJson(url, param);

		appContext.requestJsonWithErrorListener(url, param, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				onNewsLoaded(response, flag);
			}
		}
		//错误监听器，使用缓存数据
		, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				onNewsLoaded(response, flag);
			}
		});
	}

	// 以下为点击方法
	private void openNewsDetail(Class<?> toClass, int position, int listType) {
		String newsid = "";
		if (listType == 0) {
			if (topNews != null && topNews.size() > 0) {
				newsid = topNews.get(position).getNewsId();
			}
		} else {
			if (news != null && news.size() > 0) {
				newsid = news.get(position).getNewsId();
			}
		}
		Intent intent = new Intent(); // 创建Intent对象
		intent.putExtra("newsid", newsid);
		intent.setClass(HealthInformationActivity.this, toClass);
		startActivity(intent);
	}

	@Override
	public void onImageClick(int position, View imageView) {
		// The pager position is taken as one past the topNews index, so position 1 opens
		// topNews[0].
		if (cycleViewPager.isCycle()) {
			openNewsDetail(BrowseNewsInfo.class, position - 1, 0);
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Resets paging so later pull-ups count again from page 1.
		pageIndex = 1;
		loadNews(pageIndex, 0); // 重新加载首页
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With pagesize 3, pull-ups load pages 2 and 3. After that the pull-up is simply closed
		// without a request.
		if (pageIndex < pageSize) {
			pageIndex++;
			loadNews(pageIndex, 1); // 加载下一页
		} else {
			refreshListView.onPullUpRefreshComplete();
		}
	}

	/**
	 * listview的点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Taps on header rows, including the banner, are ignored. With one header, row position 1
		// opens news[0].
		if (position < listView.getHeaderViewsCount()) {
			return;
		}
		openNewsDetail(BrowseNewsInfo.class, position - 1, 1);
	}

}
