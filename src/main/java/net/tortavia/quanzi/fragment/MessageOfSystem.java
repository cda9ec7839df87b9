/*
 * Fragment listing system notices in a pull-to-refresh list placed inside an inflated layout.
 * Worker threads fetch the notices, mark items read and fetch details, passing each result as a
 * Message to loadHandler or readHandler, which run on the main thread and are the only code that
 * changes messages or redraws the adapter. Only page 1 is fetched from the server; any higher page
 * comes back empty, so the first pull-up ends paging. An ACTION_SYSMSG broadcast reloads page one,
 * and results are applied in the order they arrive.
 */
package net.tortavia.quanzi.fragment;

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
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.listener.ItemClickListener;
import net.tortavia.app.ui.SysmsgDetailsActivity;
import net.tortavia.app.ui.TweetDetailsNew;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.MessageListAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.InboxMessage;
import net.velsaro.app.bean.Result;

public class MessageOfSystem extends Fragment implements ItemClickListener{
	Context context;
	AppContext appContext;
	private ListView listView;
	/**
	 * Receives the pull-to-refresh list built in onCreateView.
	 */
	private LinearLayout listContainer;
	PullToRefreshListView refreshListView;
	MessageListAdapter adapter;
	private String messageType = "SystemMessage";
	/**
	 * Shared with the adapter; only SystemLoadHandler clears or fills it.
	 */
	List<InboxMessage> messages = new ArrayList<InboxMessage>();

	Handler loadHandler = null;
	Handler readHandler = null;
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	/**
	 * Last page asked for, counted from 1; raised before a pull-up and lowered again when that
	 * load fails.
	 */
	int pageIndex = 1;
	int offset = 0;
	InboxMessage selectedMessage = null;
	int selectedPosition = -1;
	
	public static MessageOfSystem newInstance() {
		return new MessageOfSystem();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// context and appContext are set first, since initListView's adapter and every load thread
		// use them.
		context =inflater.getContext();
		appContext = (AppContext)context.getApplicationContext();
		View contentView =inflater.inflate(R.layout.messageofsystem, null);
		listContainer = (LinearLayout)contentView.findViewById(R.id.layoutList);

		refreshListView = new PullToRefreshListView(context);
		// Weight 1 with MATCH_PARENT lets the list fill the space left in the LinearLayout.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f );
		refreshListView.setLayoutParams(params);
		listContainer.addView(refreshListView);
		listView = refreshListView.getRefreshableView();

		initListView();
		registerMessageReceiver();
		initExtra();
		loadInitialData();

		return contentView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration made in onCreateView on this same context.
		context.unregisterReceiver(receiver);
	}

	//注册消息服务接收者
	private void registerMessageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SYSMSG");
		context.registerReceiver(receiver, filter);
	}

	/**
	 * Created with the fragment, so it exists before onCreateView registers it.
	 */
	private final BroadcastReceiver receiver = new SystemReceiver(this); 

	private void initExtra() {

	}

	/**
	 * 加载数据
	 */
	private void loadInitialData() {
		// Both handlers are made on the main thread, so their messages are handled there;
		// listeners read these fields only when events arrive, after this has run.
		readHandler = new SystemReadHandler(this);
		loadHandler = new SystemLoadHandler(this);
		loadMessages(pageIndex, loadHandler, 1);
	}

	private void initListView() {

		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);

		listView.setDividerHeight(0);
		adapter = new MessageListAdapter(
				context, messages, MessageOfSystem.this);
		adapter.setAdapterListener(new SystemAdapterListener(this));
		listView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new SystemRefreshListener(this));
		listView.setOnItemClickListener(new SystemItemClickListener(this));
		listView.setOnItemLongClickListener(new SystemItemLongClickListener(this));

	}

	final  void updateLastUpdateTime() {
		String text = formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatTime(long time) {
		return (0 == time) ? "" : dateFormat.format(new Date(time));
	}


	private void loadMessages(final int pageIndex, Handler handler, int type) {
		new SystemLoadThread(this, type, pageIndex, handler).start();
	}

	@Override
	public void onItemAction(View v, int position, int action_type) {
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
		case 1:
			// Request code 1 is the detail screen opened by SystemReadHandler; result code 1 sets
			// read state 2, which the read update never turns back to 1.
			if (1 == resultCode && null != selectedMessage) {
				selectedMessage.setRead(2);           
			}
			// Cleared on every result so a later result cannot touch an old message.
			selectedMessage = null;
			break;
		default:
			break;
		}
	}

	private void refreshList(int start, int position) {	
		// Reloads page start as a replacement (type 1) and then scrolls to item position.
		new SystemRefreshThread(this, start, position).start();
	}

	class MarkReadTask extends AsyncTask<Void, Integer, Boolean> {
		@Override 
		protected void onPreExecute() {
			super.onPreExecute();
		}     

		@Override
		protected Boolean doInBackground(Void... params) {
			return markRead(params);
		} 

		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
		}

		protected Boolean markRead(Void... params) {
			boolean bResult = false;
			try {
				Result res = new Result();
				// With no network the default Result goes to readHandler unchanged; only an
				// AppException makes the task return false.
				if(appContext.isNetworkAvailable()){
					res = ApiClient.setMessageRead(appContext, appContext.getUserId(), selectedMessage.getId());
				}
				Message msg = new Message();
				msg.what = 131073;
				msg.obj = res;
				readHandler.sendMessage(msg);
				bResult = true;
			} catch (AppException de) {
				de.printStackTrace();
				bResult = false;
			}
			return bResult;
		}
	}

	private void markMessageRead(Handler readHandler, InboxMessage message) {
		// Each call runs its own thread; on a click the read and detail results may reach
		// readHandler in either order.
		new SystemMarkReadThread(this, message, readHandler).start();
	}

	final void loadMessageDetail(Handler readHandler, InboxMessage message) {
		new SystemDetailThread(this, message, readHandler).start();
	}

	/** 加载第 pageIndex 页, 结果以 what 为 type (1 第一页, 2 下一页) 交给 handler, 出错时 what 为 -1 */
	static class SystemLoadThread extends Thread {
		final MessageOfSystem fragment;
		final int type;
		final int pageIndex;
		final Handler handler;

		SystemLoadThread(MessageOfSystem fragment, int type, int pageIndex, Handler handler) {
			this.fragment = fragment;
			this.type = type;
			this.pageIndex = pageIndex;
			this.handler = handler;
		}

		@Override
		public void run() {
			// what starts as type; on failure only what and obj change.
			Message msg = handler.obtainMessage(type);
			try {
				// A page above 1 gets an empty list with no server call; page 1 fetches the whole
				// notice list, which takes no page number.
				msg.obj = pageIndex > 1 ? new ArrayList<InboxMessage>()
						: ApiClient.getNoticeList(fragment.appContext, fragment.appContext.getUserId());
			} catch (AppException e) {
				msg.what = -1;
				msg.obj = e;
			}
			handler.sendMessage(msg);
		}
	}

	static class SystemLoadHandler extends Handler {
		final MessageOfSystem fragment;

		SystemLoadHandler(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Both indicators stop before any check, so a failed load still ends the refresh
			// animation.
			fragment.refreshListView.onPullDownRefreshComplete();
			fragment.refreshListView.onPullUpRefreshComplete();
			if (msg.what == -1) {
				// Undoes the pull-up increment, e.g. a failed page 2 leaves pageIndex at 1; page 1
				// is never lowered.
				if (fragment.pageIndex > 1) {
					fragment.pageIndex--;
				}
				return;
			}
			List<InboxMessage> list = (List<InboxMessage>) msg.obj;
			// what 1 replaces the list, what 2 appends.
			if (msg.what == 1) {
				fragment.messages.clear();
			}
			fragment.messages.addAll(list);
			fragment.adapter.notifyDataSetChanged();
			// After a pull-up the list is empty, so more-data turns off; a page 1 with notices
			// turns it back on.
			fragment.refreshListView.setHasMoreData(!list.isEmpty());
			fragment.updateLastUpdateTime();
		}
	}

	static class SystemRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final MessageOfSystem fragment;

		SystemRefreshListener(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-down starts over from page 1 and replaces the list.
			fragment.pageIndex = 1;
			fragment.loadMessages(1, fragment.loadHandler, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Raised before the load so the thread asks for the next page; the handler rolls it
			// back on failure.
			fragment.pageIndex++;
			fragment.loadMessages(fragment.pageIndex, fragment.loadHandler, 2);
		}
	}

	/** 打开一条消息: 未读的先标为已读 */
	static class SystemItemClickListener implements AdapterView.OnItemClickListener {
		final MessageOfSystem fragment;

		SystemItemClickListener(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// ListView positions include header views, so they are shifted to messages indexes;
			// taps on headers or past the end are ignored.
			int index = position - fragment.listView.getHeaderViewsCount();
			if (index < 0 || index >= fragment.messages.size()) {
				return;
			}
			fragment.selectedPosition = index;
			fragment.selectedMessage = fragment.messages.get(index);
			// Read state 0 means unread; the detail is loaded either way.
			if (fragment.selectedMessage.getRead() == 0) {
				fragment.markMessageRead(fragment.readHandler, fragment.selectedMessage);
			}
			fragment.loadMessageDetail(fragment.readHandler, fragment.selectedMessage);
		}
	}

	/** 长按: 标为已读 */
	static class SystemItemLongClickListener implements AdapterView.OnItemLongClickListener {
		final MessageOfSystem fragment;

		SystemItemLongClickListener(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			int index = position - fragment.listView.getHeaderViewsCount();
			if (index >= 0 && index < fragment.messages.size()) {
				fragment.markMessageRead(fragment.readHandler, fragment.messages.get(index));
			}
			// Returning true consumes the long press, so no item click follows it.
			return true;
		}
	}

	/** 行上的"未读": 标为已读 */
	static class SystemAdapterListener implements MessageListAdapter.OnActionListener {
		final MessageOfSystem fragment;

		SystemAdapterListener(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onAction(View v, int position) {
			// position is used as an index into messages as given, with no header offset.
			fragment.markMessageRead(fragment.readHandler, fragment.messages.get(position));
		}
	}

	/** 在服务器上把消息标为已读, 结果 (what 131073, arg1 为消息 ID) 交给 handler */
	static class SystemMarkReadThread extends Thread {
		final MessageOfSystem fragment;
		final InboxMessage message;
		final Handler handler;

		SystemMarkReadThread(MessageOfSystem fragment, InboxMessage message, Handler handler) {
			this.fragment = fragment;
			this.message = message;
			this.handler = handler;
		}

		@Override
		public void run() {
			// arg1 carries the notice ID so the handler can find it; on failure a new Result is
			// sent in place of the reply.
			Message msg = handler.obtainMessage(131073, message.getId(), 0);
			try {
				msg.obj = ApiClient.setMessageRead(fragment.appContext, fragment.appContext.getUserId(), message.getId());
			} catch (AppException e) {
				msg.obj = new Result();
			}
			handler.sendMessage(msg);
		}
	}

	/**
	 * 消息的详情: 评论、点赞与回复的消息 (类型 0 到 2) 加载所说的文章 (what 2), 其余的直接显示 (what 3)
	 */
	static class SystemDetailThread extends Thread {
		final MessageOfSystem fragment;
		final InboxMessage message;
		final Handler handler;

		SystemDetailThread(MessageOfSystem fragment, InboxMessage message, Handler handler) {
			this.fragment = fragment;
			this.message = message;
			this.handler = handler;
		}

		@Override
		public void run() {
			Message msg = handler.obtainMessage(3, message);
			if (message.getType() >= 0 && message.getType() <= 2) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("action", "getartdetail");
				params.put("userid", fragment.appContext.getUserId());
				params.put("fs_art_id", message.getExtension2());
				try {
					// optJSONObject gives null when the reply has no art object, and the handler
					// ignores a what 2 message whose obj is null.
					msg = handler.obtainMessage(2, ApiClient.postForJSON(fragment.appContext, ApiClient.URL_FRIENDSTER,
							params, null).optJSONObject("art"));
				} catch (AppException e) {
					// SystemReadHandler has no branch for -1, so a failed lookup opens nothing.
					msg = handler.obtainMessage(-1);
				}
			}
			handler.sendMessage(msg);
		}
	}

	/** 已读 (131073)、文章详情 (2) 与消息详情 (3) 的结果 */
	static class SystemReadHandler extends Handler {
		final MessageOfSystem fragment;

		SystemReadHandler(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// Without an activity no screen can be started, so results arriving after the fragment
			// is detached are dropped.
			if (fragment.getActivity() == null) {
				return;
			}
			if (msg.what == 131073 && ((Result) msg.obj).OK()) {
				for (InboxMessage m : fragment.messages) {
					// Only unread (0) becomes 1, so state 2 from the detail screen stays; every
					// entry with this ID is updated.
					if (m.getId() == msg.arg1 && m.getRead() == 0) {
						m.setRead(1);
					}
				}
				fragment.adapter.notifyDataSetChanged();
			} else if (msg.what == 2 && msg.obj != null) {
				fragment.startActivity(new Intent(fragment.getActivity(), TweetDetailsNew.class)
						.putExtra("tweet", msg.obj.toString()));
			} else if (msg.what == 3) {
				fragment.startActivityForResult(new Intent(fragment.getActivity(), SysmsgDetailsActivity.class)
						.putExtra("message", (InboxMessage) msg.obj), 1);
			}
		}
	}

	/** 重新加载第 start 页并回到第 position 项 */
	static class SystemRefreshThread extends Thread {
		final MessageOfSystem fragment;
		final int start;
		final int position;

		SystemRefreshThread(MessageOfSystem fragment, int start, int position) {
			this.fragment = fragment;
			this.start = start;
			this.position = position;
		}

		@Override
		public void run() {
			// run() is called directly, so the load happens on this thread and its Message is sent
			// before the post below, which makes the reloaded page show before the selection is
			// set.
			new SystemLoadThread(fragment, 1, start, fragment.loadHandler).run();
			fragment.listView.post(new Runnable() {
				@Override
				public void run() {
					fragment.listView.setSelection(position);
				}
			});
		}
	}

	/** 有新消息 (ACTION_SYSMSG): 重新加载第一页 */
	static class SystemReceiver extends BroadcastReceiver {
		final MessageOfSystem fragment;

		SystemReceiver(MessageOfSystem fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// A load already running still applies when it finishes; one from a pull-up only
			// appends an empty list and turns more-data off.
			fragment.pageIndex = 1;
			fragment.loadMessages(1, fragment.loadHandler, 1);
		}
	}
}
