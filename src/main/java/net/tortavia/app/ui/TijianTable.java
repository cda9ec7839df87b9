/*
 * Shows a paged list of Doc items that loads more when scrolled. onCreate sets the layout, reads
 * the logged-in user, builds the adapter in initViews and then requests page 1 in loadDocs. Each
 * request runs on a LoadDocsThread, and its results come back through the handler, which appends
 * them to the list shared with the adapter. Scrolling to the end asks for the next page with the
 * same handler; pull-down does nothing.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.User;
import net.velsaro.app.common.UIHelper;
import net.velsaro.app.widget.LoadingDialog;

public class TijianTable extends BaseActivity {
	AppContext appContext;
	private ListView listView;
	PullToRefreshListView pullListView;
	DocAdapter adapter;
	/**
	 * The same list object is handed to DocAdapter, so appending through adapter.docs also grows
	 * this list.
	 */
	List<Doc> docs = new ArrayList<Doc>();
	User user;
	Context context = this;
	Handler handler;
	/**
	 * Last requested page; it starts at 1 and is raised before each further request.
	 */
	int pageIndex = 1;
	int pageOffset = 0;
	LoadingDialog loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext=(AppContext) getApplication();
		setContentView(R.layout.tijian_table);
		user = appContext.getLoginUser();
		initViews();
		loadDocs();
	}

	/**
	 * 翻页初始化
	 */
	public void initViews() {
		findViewById(R.id.tv_title).setOnClickListener(UIHelper.finish(this));
		adapter = new DocAdapter(this, docs,
				R.layout.tijian_table_item);
		pullListView = (PullToRefreshListView) findViewById(R.id.listview);
		pullListView.setPullLoadEnabled(false);
		pullListView.setScrollLoadEnabled(true);
		listView = pullListView.getRefreshableView();
		listView.setAdapter(adapter);
		pullListView.setOnRefreshListener(new OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {}
			/**
			 * 上拉加载更多
			 * */
			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Because of the pre-increment, the first load-more asks for page 2 after loadDocs
				// has asked for page 1. The handler field is read only when this callback fires,
				// and loadDocs has already set it by then.
				fetchDocs(pageOffset, handler, ++pageIndex);
			}
		});
	}

	/**
	 * 加载第一页列表
	 */
	private void loadDocs() {
		// 初始化一个Handler
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// msg.obj must be a non-null List<Doc>; the cast is unchecked, and a null obj
				// makes addAll throw.
				List<Doc> reset =  (List<Doc>) msg.obj;
				adapter.docs.addAll(reset);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				// Ends the load-more state that the scroll started, once this page's results are
				// in.
				pullListView.onPullUpRefreshComplete();
			}
		};
		// Resets paging so that later load-more requests count on from page 1.
		pageIndex = 1;
		pageOffset = 0;
		// 获取信息列表方法
		fetchDocs(0, handler, 1);
	}

	final void fetchDocs(final int pageOffset, final Handler handler,
			final int pageIndex) {
		// Each call starts a separate thread, so two quick requests can finish in either order.
		new LoadDocsThread(this, pageIndex, pageOffset, handler).start();
	}

	/**
	 * 内部类Doc适配器
	 */
	public class DocAdapter extends BaseAdapter {
		private Context context;
		private List<Doc> docs;
		private LayoutInflater inflater;
		private int layoutId;
		private String keyword = "";

		/**
		 * Stores the list by reference, so getCount follows whatever the activity's docs list
		 * holds.
		 */
		public DocAdapter(Context context, List<Doc> docs, int layoutId) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.layoutId = layoutId;
			this.docs = docs;
		}
		@Override
		public int getCount() {
			return docs.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			@SuppressWarnings("unused")
			final Doc doc = docs.get(position);
			LayoutInflater inflater = LayoutInflater.from(TijianTable.this.context);
			 View view = inflater.inflate(R.layout.tijian_table_item, null);

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return view;
		}
	}
	
	
	
	// 返回按钮
		 @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
				// Back finishes the activity directly, without the default back handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
		           finish();
		         }
				// Back is consumed here; other keys go to the default handling.
				return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
		 }
}
