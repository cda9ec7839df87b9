/*
 * Shows the user's system inbox in a pull-to-refresh list and marks messages as read. Loading runs
 * on a FetchThread, and its result is posted to LoadHandler on the UI thread. Action 1 replaces
 * the shared messages list, action 2 appends to it, and page is the cursor that the refresh
 * gestures and the ACTION_SYSMSG receiver move. Selecting an unread message starts
 * ReadMessageTask, which reports to ResultHandler with what 131073 so the row can flip to read.
 * The handlers are created by loadMessages at the end of onCreateView, and the receiver registered
 * there is removed in onDestroy.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zc.molihealth.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.listener.ItemClickListener;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.MessageListAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.InboxMessage;
import net.velsaro.app.bean.Result;
import net.velsaro.app.util.StringUtils;

public class MessageOfSystem extends Fragment implements ItemClickListener {
	
	private String tag = "SystemMessage";
	
	Context context;
	AppContext appContext;	
	PullToRefreshListView refreshListView;
	private ListView listView;
	private LinearLayout layout;
	MessageListAdapter adapter;
	
	/**
	 * The same list object is handed to the adapter, so LoadHandler changes it in place and then
	 * calls notifyDataSetChanged instead of replacing it.
	 */
	List<InboxMessage> messages = new ArrayList<InboxMessage>();
		 
	/**
	 * Null until loadMessages runs; the refresh listener and the receiver pass it to every later
	 * fetch.
	 */
	Handler pageHandler = null;
	private Handler resultHandler = null;
	
	//用来改变最后更新的时间
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	/**
	 * Last page requested: set to 1 by pull-down and by the receiver, incremented before a pull-up
	 * fetch, and stepped back by LoadHandler when that fetch fails.
	 */
	int page = 1;
	int offset = 0;

	/**
	 * Message the user last opened, kept so onActivityResult can update it when the detail screen
	 * returns; it is cleared there.
	 */
	InboxMessage selectedMessage = null;
	int selectedPosition = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		
		context = inflater.getContext();
        appContext = (AppContext)context.getApplicationContext();		
		View rootView = inflater.inflate(R.layout.messageofsystem, null);

		layout = (LinearLayout) rootView.findViewById(R.id.layoutList);

		// The list is built in code and added with weight 1 so that it fills layoutList.
		refreshListView = new PullToRefreshListView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		refreshListView.setLayoutParams(params);
		layout.addView(refreshListView);

		// The adapter and item listeners go on the inner ListView, while the refresh callbacks
		// stay on the wrapper.
		listView = refreshListView.getRefreshableView();
		
		initListView();
		
		// Registered before loadMessages creates pageHandler. Both steps run on the UI thread,
		// where this receiver's broadcasts are also delivered, so onReceive cannot see a null
		// handler here.
		registerReceiver();
		
		doNothing();
		
		loadMessages();
		
		return rootView;
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy(){
		super.onDestroy();	
		// Pairs with the registration in onCreateView and uses the same context for both.
		context.unregisterReceiver(receiver);
	}
	
	private void registerReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SYSMSG");
		context.registerReceiver(receiver, filter);
	}
	
	private final BroadcastReceiver receiver = new MessageReceiver(this);
	
	private void doNothing(){
		
	}
	
	private void loadMessages(){
		resultHandler = new ResultHandler(this);
		pageHandler = new LoadHandler(this);
		// The first load uses action 1, so the list is replaced rather than appended to.
		fetchMessages(page, pageHandler, 1);
	}

	private void initListView() {
		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(0);
		
		adapter = new MessageListAdapter(context, messages, this);
		adapter.setListener(new AdapterListener(this));
		listView.setAdapter(adapter);
		
		// 下拉刷新
		refreshListView
				.setOnRefreshListener(new RefreshListener(this));
		
		listView.setOnItemClickListener(new MessageItemClickListener(this));
		listView.setOnItemLongClickListener(new ItemLongClickListener(this));
	}

	/*
	 * 重新设置下拉刷新文本，并更新刷新时间
	 */
	final void updateLastUpdatedLabel() {
		String lastUpdatedText = formatTime(System.currentTimeMillis());
		// 更新下拉刷新文本并刷新时间
		refreshListView.setLastUpdatedLabel(lastUpdatedText);
	}

	/*
	 * 格式化时间
	 */
	private String formatTime(long time) {
		// A zero timestamp yields an empty label; any other value is formatted with the month-day
		// hour:minute pattern above.
		return 0 == time ? "" : dateFormat.format(new Date(time));
	}
	
    private void fetchMessages(int page, Handler handler, int catalog){
    	
    	// Each call starts a new thread. Overlapping fetches are not cancelled, and their results
    	// reach the handler in the order they complete.
    	new FetchThread(this, catalog, page, handler).start();
    }

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data){
		switch(reqCode){
			// Request code 1 comes from opening a non-article message in SysmsgDetailsActivity.
			// Result code 1 sets read state 2, and the selection is dropped whatever the result.
			case 1:
				if (resultCode == 1 && selectedMessage != null){
					selectedMessage.setRead(2);
				}
				
				selectedMessage = null;	
				break;
		}
	}


	class ReadMessageTask extends AsyncTask<Void, Void, Boolean> {

		/**
		 * Captured when the task is constructed, so a later selection cannot change which message
		 * this task marks.
		 */
		final InboxMessage message = selectedMessage;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			handleResult(result);
		}

		protected void handleResult(Boolean success) {
			super.onPostExecute(success);
		}	

		protected Boolean readMessage(Void... params) {
			Result res = null;

			try {
				
				res = new Result();
				// Without a network the request is skipped and a fresh Result is posted, leaving
				// ResultHandler's OK() check to decide.
				if(appContext.isNetworkAvailable()){
					res = ApiClient.readSystemMessage(appContext, appContext.getUserId(), message.getId());
				}
				
				Message msg = new Message();
				// ResultHandler matches on this what value; the array carries the response and the
				// message it refers to.
				msg.what = 131073;
				msg.obj = new Object[] { res, message };
				resultHandler.sendMessage(msg);
				
				return true;
			} catch (AppException e) {
				e.printStackTrace();
			}	
			
			return false;
		}

		@Override
		protected Boolean doInBackground(Void... arg0) {
			return readMessage(arg0);
		}
	}

	@Override
	public void onItemClick(View item, int position, int id) {
		
	}

	/** 加载第 page 页, 结果以 what 为 action (1 第一页, 2 下一页) 交给 handler, 出错时 what 为 -1 */
	static class FetchThread extends Thread {
		final MessageOfSystem fragment;
		final int action;
		final int page;
		final Handler handler;

		FetchThread(MessageOfSystem fragment, int action, int page, Handler handler) {
			this.fragment = fragment;
			this.action = action;
			this.page = page;
			this.handler = handler;
		}

		@Override
		public void run() {
			// Reusing the action as what lets LoadHandler choose between replacing and appending
			// without extra fields.
			Message msg = handler.obtainMessage(action);
			try {
				// Page 1 comes from the server. Any higher page yields an empty list, which
				// LoadHandler reads as no more data.
				msg.obj = page > 1 ? new ArrayList<InboxMessage>()
						: ApiClient.getNoticeList(fragment.appContext, fragment.appContext.getUserId());
			} catch (AppException e) {
				msg.what = -1;
				msg.obj = e;
			}
			handler.sendMessage(msg);
		}
	}

	static class LoadHandler extends Handler {
		final MessageOfSystem fragment;

		LoadHandler(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Both indicators are closed first, so a failed load still stops the spinner.
			fragment.refreshListView.onPullDownRefreshComplete();
			fragment.refreshListView.onPullUpRefreshComplete();
			if (msg.what == -1) {
				// Undoes the increment made by pull-up so that a retry asks for the same page; for
				// example, a failed page 3 leaves page at 2. Page 1 is never lowered.
				if (fragment.page > 1) {
					fragment.page--;
				}
				return;
			}
			List<InboxMessage> list = (List<InboxMessage>) msg.obj;
			if (msg.what == 1) {
				fragment.messages.clear();
			}
			fragment.messages.addAll(list);
			fragment.adapter.notifyDataSetChanged();
			// An empty page turns off further pull-up loading; a non-empty page keeps it on.
			fragment.refreshListView.setHasMoreData(!list.isEmpty());
			fragment.updateLastUpdatedLabel();
		}
	}

	/** 标为已读的结果 (what 131073): 所请求的消息变为已读 */
	static class ResultHandler extends Handler {
		final MessageOfSystem fragment;

		ResultHandler(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// Acts only on a successful mark-read result. The message is taken from the payload
			// rather than from selectedMessage, which may have changed in the meantime.
			if (msg.what == 131073 && ((Result) ((Object[]) msg.obj)[0]).OK()) {
				InboxMessage message = (InboxMessage) ((Object[]) msg.obj)[1];
				// Only unread (0) becomes 1, so a message already set to 2 by the detail screen
				// keeps that state.
				if (message != null && message.getRead() == 0) {
					message.setRead(1);
				}
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

	static class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final MessageOfSystem fragment;

		RefreshListener(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down always restarts from page 1 with action 1, so the list is rebuilt.
			fragment.page = 1;
			fragment.fetchMessages(1, fragment.pageHandler, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page advances before the fetch; LoadHandler steps it back if the fetch fails.
			fragment.page++;
			fragment.fetchMessages(fragment.page, fragment.pageHandler, 2);
		}
	}

	/** 标出选中的消息, 未读的在后台标为已读 */
	static void select(MessageOfSystem fragment, int position) {
		fragment.selectedPosition = position;
		// position must already be an index into messages. The item listeners subtract header rows
		// first, while the adapter listener passes its position unchanged.
		fragment.selectedMessage = fragment.messages.get(position);
		// Only unread messages trigger the server call, so repeated taps on a read message send
		// nothing.
		if (fragment.selectedMessage.getRead() == 0) {
			fragment.new ReadMessageTask().execute();
		}
	}

	/** 打开一条消息: 评论、点赞与回复 (类型 0 到 2) 打开所说的文章, 其余显示消息详情 */
	static class MessageItemClickListener implements AdapterView.OnItemClickListener {
		final MessageOfSystem fragment;

		MessageItemClickListener(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// List positions include header rows. Subtracting them and checking the range keeps
			// header or footer taps from indexing messages.
			int index = position - fragment.listView.getHeaderViewsCount();
			if (index < 0 || index >= fragment.messages.size()) {
				return;
			}
			// select runs first so that selectedMessage is already set when onActivityResult needs
			// it.
			select(fragment, index);
			InboxMessage message = fragment.selectedMessage;
			if (message.getType() >= 0 && message.getType() <= 2) {
				fragment.startActivity(new Intent(fragment.getActivity(), TweetDetailsNew.class)
						.putExtra("tweet", "{\"art_id\":" + StringUtils.toInt(message.getExtension2(), 0) + "}"));
			} else {
				// Request code 1 routes the return into onActivityResult.
				fragment.startActivityForResult(new Intent(fragment.getActivity(), SysmsgDetailsActivity.class)
						.putExtra("message", message), 1);
			}
		}
	}

	/** 长按: 标为已读 */
	static class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
		final MessageOfSystem fragment;

		ItemLongClickListener(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			int index = position - fragment.listView.getHeaderViewsCount();
			if (index >= 0 && index < fragment.messages.size()) {
				select(fragment, index);
			}
			// Returning true consumes the long press, so the click listener does not also open the
			// message.
			return true;
		}
	}

	/** 行上的"未读": 标为已读 */
	static class AdapterListener implements MessageListAdapter.OnActionListener {
		final MessageOfSystem fragment;

		AdapterListener(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onAction(View v, int position) {
			select(fragment, position);
		}
	}

	/** 有新消息 (ACTION_SYSMSG): 重新加载第一页 */
	static class MessageReceiver extends BroadcastReceiver {
		final MessageOfSystem fragment;

		MessageReceiver(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A new-message broadcast behaves like a pull-down: the page is reset and the first
			// page is reloaded.
			fragment.page = 1;
			fragment.fetchMessages(1, fragment.pageHandler, 1);
		}
	}
}
