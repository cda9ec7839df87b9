/*
 * Shows a list of Doc entries in a pull-to-refresh list built in code. onCreate builds the title
 * and list and then calls loadList. loadList creates a Handler on the main thread, and loadTasks
 * fetches the list on a background thread through appContext.loadRequestList. The result comes
 * back as a Message: what is 0 or -1 for success or failure, obj holds the list and arg1 holds the
 * action. The handler then replaces docs and refreshes the list on the main thread.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.TaskListAdapter;
import net.velsaro.app.api.Doc;
import net.velsaro.app.util.ToastUtils;

public class TasksList extends BaseActivity {

	PullToRefreshListView pullRefreshList;
	private TextView titleView;
	private ListView listView;
	TaskListAdapter adapter;
	private RelativeLayout listLayout;
	AppContext appContext;
	List<Doc> docs = new ArrayList<Doc>();

	/**
	 * Assigned in loadList and must exist before loadTasks posts to it.
	 */
	Handler handler = null;
	int totalPages = 0;
	int currentPage = 1;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tasklist);

		initAppContext();
		initTitle();
		
		loadList();
	}
	
	private void initAppContext() {
		this.appContext = (AppContext)getApplicationContext();
	}
	
	private void initTitle() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		titleView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		listLayout = (RelativeLayout)findViewById(R.id.layoutListview);
		
		initListView();
	}

	private void loadList() {
		// A Handler built without a Looper binds to the calling thread, here the main thread, so
		// handleMessage may touch views.
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// what is 0 when the request returned, even if it returned null. Any non-zero
				// action clears docs; a null list then shows failed_load and leaves the list
				// empty.
				if (msg.what >= 0) {
					List<Doc> newList = (List<Doc>) msg.obj;
					if (msg.arg1 != 0) {
						docs.clear();
						if (newList == null) {
							ToastUtils.showToast(TasksList.this, R.string.failed_load);
						}
						if (newList != null) {
							docs.addAll(newList);
						}
				        adapter.notifyDataSetChanged();
                        pullRefreshList.onPullDownRefreshComplete();
                        pullRefreshList.onPullUpRefreshComplete();
                        updateRefreshTime();
					}
				} else if (msg.what == -1) {
					ToastUtils.showToast(TasksList.this, R.string.no_data);
				}
			}
		};
		
		int firstPage = this.currentPage; 
		// Action 1 marks this as a replacing load, which the handler requires before touching
		// docs.
		loadTasks(firstPage, this.handler, 1);
	}
	
	private void initListView() {
		// 初始化ListView
		pullRefreshList = new PullToRefreshListView(this);
		pullRefreshList.setPullLoadEnabled(false);
		pullRefreshList.setScrollLoadEnabled(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
				pullRefreshList.setLayoutParams(params);
		listLayout.addView(pullRefreshList);
		listView = pullRefreshList.getRefreshableView();

		// The adapter shares the docs list, so clearing and refilling it followed by
		// notifyDataSetChanged updates the rows.
		adapter = new TaskListAdapter(TasksList.this, docs, R.layout.task_list_item);
	    listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Doc doc = (Doc) parent.getItemAtPosition(position);
				if (doc == null) {
					return;
				}
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
					long id) {
				return true;
			}
		});
	}
	
	/**
	 * Runs the blocking request off the main thread and reports through the given handler. The
	 * request map carries only action and userid; pageIndex is not added to it.
	 */
	final void loadTasks(final int pageIndex, final Handler handler, final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				List<Doc> newList = null;
				int what = 0;
				try {
					// The double-brace block creates an anonymous HashMap subclass and fills it in
					// its initializer.
					newList = appContext.loadRequestList(new HashMap<String, Object>() {
						{
							put("action", "sterfamilyindexself");
							put("userid", appContext.getUserId());
						}
					});
				}
				catch (Exception e) {
					what = -1;
				}
				msg.what = what;
				msg.obj = newList;
				msg.arg1 = action;
				// sendMessage delivers the result on the handler's thread, not this worker thread.
				handler.sendMessage(msg);
			}
		}.start();
	}

	final void updateRefreshTime() {
		String timeStr = formatTime(System.currentTimeMillis());
		pullRefreshList.setLastUpdatedLabel(timeStr);
	}

	/**
	 * A time of zero gives an empty label.
	 */
	private String formatTime(long time) {
		return time == 0 ? "" : dateFormat.format(new Date(time));
	}
}
