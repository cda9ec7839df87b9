/*
 * Shows a paged list of private custom items with pull-down refresh and pull-up paging. Each load
 * is a CustomLoadTask, which fetches one page in the background for the current user and page. Its
 * result then updates the list and empty view on the UI thread. Page 1 swaps in a new list and a
 * new adapter. Later pages are appended, and an empty later page stops further paging. A failed
 * load-more takes back the page increment. The refreshing flag is true during the first load and
 * after each pull-down until a load succeeds, and its negation is passed to the fetch call.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.PrivateCustomAdapter;
import net.velsaro.app.bean.PrivateCustom;
import net.velsaro.app.util.ToastUtils;

public class CareRemind extends Activity implements AdapterView.OnItemClickListener {

	/**
	 * This is static, so each new instance's onCreate overwrites the reference set by any earlier
	 * instance.
	 */
	public static Handler handler;
	private ListView listView;
	private View emptyRefreshView;
	private View emptyProgressView;
	private PrivateCustomAdapter adapter;
	private List<PrivateCustom> customs;
	AppContext appContext;
	/**
	 * The current page starts at 1. Pull-up raises it before loading, and a failed page-2-or-later
	 * load lowers it again.
	 */
	int page = 1;// 记录当前浏览的是第几页
	private boolean refreshing;// 正在刷新

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();
		handler = new CareRemindHandler(this);
		this.setContentView(R.layout.care_remind);

		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;// lp--FrameLayout.LayoutParams 类型

		refreshView = (PullToRefreshListView) findViewById(R.id.care_remind_listview);
		refreshView.setPullRefreshEnabled(true);
		refreshView.setPullLoadEnabled(true);

		refreshView.setOnRefreshListener(new CareRemindRefreshListener(this));
		listView = refreshView.getRefreshableView();
		listView.setScrollingCacheEnabled(false);
		listView.setDividerHeight(0);
		// 没有数据时的视图
		listView.setEmptyView(emptyProgressView = findViewById(R.id.empty_progress_view));
		emptyRefreshView = findViewById(R.id.empty_refresh_view);
		emptyRefreshView.setOnClickListener(new CareRemindRetryClickListener(this));
		customs = new ArrayList<PrivateCustom>();
		listView.setOnItemClickListener(this);
        refreshing = true;
        // refreshing is set before the first task runs because queryCustoms passes its negation to
        // the fetch.
        new CustomLoadTask().execute(appContext.getUserId());
	}

	PullToRefreshListView refreshView;
	
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Only rows with a tag open the detail screen, and the tag is passed on as the
		// PrivateCustom item.
		if(view.getTag() != null) {
			//跳转到私人定制详情
			Intent intent=new Intent().setClassName(this,"net.tortavia.app.ui.PrivatecustomDetail");
			intent.putExtra("privateCustom", (PrivateCustom)view.getTag());
			startActivity(intent);
		}
		
	}

	public void onClick(View source) {
		source.getId();
	}

	/**
	 * 异步加载数据任务
	 * 
	 */
	 class CustomLoadTask extends
			AsyncTask<Integer, Void, Boolean> {
		
		/**
		 * This field holds only the page this task fetched; the activity's full list is reached
		 * through CareRemind.this.customs.
		 */
		private List<PrivateCustom> customs;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		protected Boolean doInBackground(Integer... params) {
			// This runs off the UI thread; the result flag it returns is handled in onPostExecute.
			return queryCustoms(params);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}
		/**
		 * Page 1 builds a new adapter over the activity's list, since queryCustoms replaced that
		 * reference. Later pages are added to the same list here on the UI thread, and the
		 * existing adapter is notified, or created if none exists yet. An empty later page turns
		 * pull-up loading off.
		 */
		protected void handleResult(Boolean result) {
			if (result) {
				refreshing = false; //正在刷新设置为false
				if(page > 1){
					refreshView.onPullUpRefreshComplete();
					// An empty later page turns pull-up loading off, and it stays off until the
					// next pull-down turns it back on.
					if(customs!=null && customs.size()>=1){
						CareRemind.this.customs.addAll(customs);
						if(adapter == null){
							adapter = new PrivateCustomAdapter(getParent(), CareRemind.this.customs);
							listView.setAdapter(adapter);
						}else
							adapter.notifyDataSetChanged();// 通知加入新的列表项
					}
					else{
						refreshView.setPullLoadEnabled(false);		
						
					}
				}else{
					// When page 1 came back empty, queryCustoms left the activity's list as it
					// was, and the new adapter is built over that list.
					adapter = new PrivateCustomAdapter(getParent(), CareRemind.this.customs);
					listView.setAdapter(adapter);
				}
				
			}
			else {
				ToastUtils.showToast(CareRemind.this, "刷新失败");
				if(page > 1){
					// This rolls back the increment made by pull-up. For example, a failed page 3
					// sets the counter back to 2.
					page--;
					refreshView.onPullUpRefreshComplete();
				}
			}
			// Pull-down completion is signalled after every result, success or failure, so its
			// spinner always stops.
			refreshView.onPullDownRefreshComplete();// 隐藏加载进度条
			// 更新最后刷新时间
			Date date = new Date();
			long time = date.getTime();
			// java.sql.Date extends java.util.Date, so SimpleDateFormat formats it like any other
			// date.
			refreshView.setLastUpdatedLabel(dateFormat.format(new java.sql.Date(time)));
			emptyProgressView.setVisibility(View.GONE);
			listView.setEmptyView(emptyRefreshView);
			
			super.onPostExecute(result);

		}

		protected Boolean queryCustoms(Integer... params) {
			try {
				// A null page list is not guarded here and would throw when its size is read. Only
				// AppException is turned into a false result.
				customs = appContext.getPrivateCustomList(
						params[0], page,!refreshing);
				// Only a non-empty first page replaces the activity's list; a non-empty later page
				// is stored only in the task's field, for handleResult to append.
				if ( customs.size() > 0) {
					if(page == 1)
						CareRemind.this.customs = customs;
				}
				return true;
			} catch (AppException e) {
				e.printStackTrace();
				return false;
			}
		}

	}


	/**
	 * 表示最后一次刷新视图的具体时
	 */

	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	static class CareRemindHandler extends Handler {
		CareRemindHandler(CareRemind owner) {
		}
	}

	/** 下拉重新加载第一页, 上拉加载下一页 */
	static class CareRemindRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		private final CareRemind owner;

		CareRemindRefreshListener(CareRemind owner) {
			this.owner = owner;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down restarts from page 1 and turns paging back on, in case an earlier empty
			// page had turned it off.
			owner.page = 1;
			owner.refreshing = true;
			owner.refreshView.setPullLoadEnabled(true);
			owner.new CustomLoadTask().execute(owner.appContext.getUserId());
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is incremented before the task runs. handleResult decrements it again if
			// the load fails.
			owner.page++;
			owner.new CustomLoadTask().execute(owner.appContext.getUserId());
		}
	}

	/** 空列表上的重试: 重新加载第一页 */
	static class CareRemindRetryClickListener implements View.OnClickListener {
		private final CareRemind owner;

		CareRemindRetryClickListener(CareRemind owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			// This asks the refresh view to run a pull-down refresh, with 0 as the delay argument.
			owner.refreshView.doPullRefreshing(true, 0);
		}
	}
}

