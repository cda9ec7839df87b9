/*
 * Shows the user's inbox messages in a pull-to-refresh list built in code, loads them page by page
 * and marks them read. onCreateView builds the list, registers a receiver for ACTION_SYSMSG,
 * creates both handlers and loads page 1. MessageLoadThread fetches a page and posts it to
 * resultHandler with what set to 1 to replace, 2 to append or -1 on error, and arg1 set to the
 * generation it captured. MessageResultHandler drops replies from an older loadGeneration.
 * Selecting a message by tap, long press or the row's action records selectedMessage and, when its
 * read value is 0, runs MessageLoadTask, whose reply through updateHandler marks it read.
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
import android.widget.FrameLayout;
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

public class MessageOfMy extends Fragment implements ItemClickListener {
	private String logTag = "MyMessage";
	AppContext appContext;
	/**
	 * The adapter is built over this list; MessageResultHandler clears or appends to it and then
	 * calls notifyDataSetChanged.
	 */
	List<InboxMessage> messages = new ArrayList<InboxMessage>();

	/**
	 * Null until loadMessages runs. The receiver is registered first, but its onReceive runs on
	 * the main thread after onCreateView returns, by which time this handler exists.
	 */
	Handler resultHandler = null;

	private Handler updateHandler = null;

	/**
	 * 列表下拉刷新
	 */
	PullToRefreshListView refreshListView;

	/**
	 * 数据列表
	 */
	private ListView listView;

	net.velsaro.app.adapter.MessageAdapter adapter;
	Context context;

	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	int page = 1;
	/**
	 * Raised only by the broadcast receiver. Each load thread copies it, and the result handler
	 * ignores any reply carrying an older value; pull-up and pull-down do not raise it.
	 */
	int loadGeneration = 0;
	int lastPage = 0;

	/**
	 * Captured by MessageLoadTask when the task is created, and read by onActivityResult, which
	 * then clears it.
	 */
	InboxMessage selectedMessage = null;
	int requestPosition = -1;

	private final BroadcastReceiver messageReceiver = new SystemMessageReceiver(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		// The same context registers and unregisters the receiver, and the two calls need that.
		context = inflater.getContext();
		appContext = (AppContext) context.getApplicationContext();

		// 外层容器
		FrameLayout layout = new FrameLayout(getActivity());
		// 宽高为填满父容器
		layout.setLayoutParams(layoutParams);

		refreshListView = new PullToRefreshListView(context);
		refreshListView.setLayoutParams(layoutParams);
		listView = refreshListView.getRefreshableView();

		setupList();

		registerMessageReceiver();

		initState();

		loadMessages();

		layout.addView(refreshListView);
		return layout;
	}

	private void initState() {

	}

	private void loadMessages() {
		updateHandler = new MessageUpdateHandler(this);
		resultHandler = new MessageResultHandler(this);
		fetchMessages(page, resultHandler, 1);
	}

	private void setupList() {

		listView.setSelector(R.color.transparent);
		listView.setDividerHeight(0);
		adapter = new net.velsaro.app.adapter.MessageAdapter(context, messages, this);
		adapter.setListener(new MessageAdapterListener(this));
		listView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new MessageRefreshListener(this));
		listView.setOnItemClickListener(new MessageItemClickListener(this));
		listView.setOnItemLongClickListener(new MessageItemLongClickListener(this));
	}

	/**
	 * 更新最后刷新的时间
	 */
	final void updateRefreshTime() {
		String time = formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(time);
	}

	private String formatTime(long l) {
		// 0 gives an empty label; any other time is shown as "MM-dd HH:mm".
		if (0 == l) {
			return "";
		}
		return dateFormat.format(new Date(l));
	}

	private void fetchMessages(int page, Handler handler, int action) {
		// Every call starts a new thread; earlier ones keep running.
		new MessageLoadThread(this, action, page, handler).start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(messageReceiver);
	}

	private void registerMessageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SYSMSG");
		context.registerReceiver(messageReceiver, filter);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			// Request code 1 comes from the details screen opened for non-article messages; result
			// code 1 sets read to 2.
			if (resultCode == 1 && selectedMessage != null) {
				selectedMessage.setRead(2);
			}
			selectedMessage = null;
			break;
		}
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
	public void onItemClick(View v, int position, int id) {
	}
	/**
	 * Sends the read update for the message selected when the task is made and posts the Result
	 * with that message to updateHandler with what 131073.
	 */
	class MessageLoadTask extends AsyncTask {

        /**
         * Copied when the task is created, so a later selection does not change which message is
         * updated.
         */
        final InboxMessage message = selectedMessage;

        @Override
        protected Object doInBackground(Object[] futures) {
            return loadInBackground();
        }


        @Override
        protected void onPostExecute(Object result) {
            // The Boolean from loadInBackground goes to AsyncTask's own onPostExecute, which does
            // nothing; the real outcome travels through updateHandler.
            handleResult((Boolean) result);
        }


        void handleResult(Boolean res) {
            super.onPostExecute(res);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected Boolean loadInBackground(Void... arg0) {
            try {
				Result noticeResult;

                // Offline, a fresh Result is posted instead of calling the server; the update
                // handler marks the message read only if OK() holds for it.
                if(appContext.isNetworkAvailable())
                {
                    noticeResult = ApiClient.updateMessage(appContext, appContext.getUserId(),message.getId());
                } else
                {
                	noticeResult = new Result();
                }
                Message msg = new Message();
                msg.what = 131073;
                msg.obj = new Object[] { noticeResult, message };
                // updateHandler was created on the main thread in loadMessages, so the reply is
                // handled there, not on this worker thread.
                updateHandler.sendMessage(msg);
                return true;
            }
            catch(AppException e) {
                
                    e.printStackTrace();
            }
            // On AppException nothing is posted, so the message keeps its read value.
            return false;
        }

    
}

	/** 加载第 page 页, 结果以 what 为 action (1 第一页, 2 下一页) 交给 handler, 出错时 what 为 -1 */
	static class MessageLoadThread extends Thread {
		final MessageOfMy fragment;
		final int action;
		final int page;
		final Handler handler;
		final int generation;

		MessageLoadThread(MessageOfMy fragment, int action, int page, Handler handler) {
			this.fragment = fragment;
			this.action = action;
			this.page = page;
			this.handler = handler;
			// Copied on the calling thread when the thread object is made, not when it runs.
			this.generation = fragment.loadGeneration;
		}

		@Override
		public void run() {
			// obtainMessage(what, arg1, arg2) puts the action in what and the generation in arg1.
			Message msg = handler.obtainMessage(action, generation, 0);
			try {
				msg.obj = ApiClient.getMessageList(fragment.appContext, fragment.appContext.getUserId(), page);
			} catch (AppException e) {
				// An error replaces what with -1, so the handler cannot tell which kind of load
				// failed.
				msg.what = -1;
				msg.obj = e;
			}
			handler.sendMessage(msg);
		}
	}

	static class MessageResultHandler extends Handler {
		final MessageOfMy fragment;

		MessageResultHandler(MessageOfMy fragment) {
			this.fragment = fragment;
		}

		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			// Completion is signalled before the generation check, so even a stale reply ends the
			// loading state.
			fragment.refreshListView.onPullDownRefreshComplete();
			fragment.refreshListView.onPullUpRefreshComplete();
			if (msg.arg1 != fragment.loadGeneration) {
				return;
			}
			if (msg.what == -1) {
				// Example: a pull-up raises page from 2 to 3 and fails; page returns to 2, so the
				// next pull-up asks for 3 again.
				if (fragment.page > 1) {
					fragment.page--;
				}
				return;
			}
			List<InboxMessage> list = (List<InboxMessage>) msg.obj;
			// What 1 clears the list first, so page 1 replaces the rows; what 2 appends.
			if (msg.what == 1) {
				fragment.messages.clear();
			}
			fragment.messages.addAll(list);
			fragment.adapter.notifyDataSetChanged();
			// An empty page, including an empty first page, turns load-more off.
			fragment.refreshListView.setHasMoreData(!list.isEmpty());
			fragment.updateRefreshTime();
		}
	}

	/** 标为已读的结果 (what 131073): 所请求的消息变为已读 */
	static class MessageUpdateHandler extends Handler {
		final MessageOfMy fragment;

		MessageUpdateHandler(MessageOfMy fragment) {
			this.fragment = fragment;
		}

		@Override
		public void handleMessage(Message msg) {
			// obj holds a Result and an InboxMessage. Only read 0 becomes 1, so a message already
			// at 2 keeps that value; the list is redrawn even when the message is null.
			if (msg.what == 131073 && ((Result) ((Object[]) msg.obj)[0]).OK()) {
				InboxMessage message = (InboxMessage) ((Object[]) msg.obj)[1];
				if (message != null && message.getRead() == 0) {
					message.setRead(1);
				}
				fragment.adapter.notifyDataSetChanged();
			}
		}
	}

	static class MessageRefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		final MessageOfMy fragment;

		MessageRefreshListener(MessageOfMy fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			// Pull-down does not raise loadGeneration, so an older pull-up reply arriving after it
			// still appends.
			fragment.page = 1;
			fragment.fetchMessages(1, fragment.resultHandler, 1);
		}

		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			fragment.page++;
			fragment.fetchMessages(fragment.page, fragment.resultHandler, 2);
		}
	}

	/** 标出选中的消息, 未读的在后台标为已读 */
	static void select(MessageOfMy fragment, int position) {
		// position is an index into messages, not a list position. The click listeners subtract
		// the header count first, while the adapter listener passes its position unchanged.
		fragment.requestPosition = position;
		fragment.selectedMessage = fragment.messages.get(position);
		if (fragment.selectedMessage.getRead() == 0) {
			// MessageLoadTask is an inner class, so it is made through the fragment instance;
			// execute starts it with no arguments.
			fragment.new MessageLoadTask().execute();
		}
	}

	/** 打开一条消息: 评论、点赞与回复 (类型 0 到 2) 打开所说的文章, 其余显示消息详情 */
	static class MessageItemClickListener implements AdapterView.OnItemClickListener {
		final MessageOfMy fragment;

		MessageItemClickListener(MessageOfMy fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps on headers, or on rows after the last message, fall outside 0 to size minus one
			// and are ignored.
			int index = position - fragment.listView.getHeaderViewsCount();
			if (index < 0 || index >= fragment.messages.size()) {
				return;
			}
			select(fragment, index);
			InboxMessage message = fragment.selectedMessage;
			// Types 0 to 2 open the article whose id comes from getExtension2: "57" gives
			// {"art_id":57}, and a non-number gives 0. Other types open the details screen with
			// request code 1, which onActivityResult reads.
			if (message.getType() >= 0 && message.getType() <= 2) {
				fragment.startActivity(new Intent(fragment.getActivity(), TweetDetailsNew.class)
						.putExtra("tweet", "{\"art_id\":" + StringUtils.toInt(message.getExtension2(), 0) + "}"));
			} else {
				fragment.startActivityForResult(new Intent(fragment.getActivity(), SysmsgDetailsActivity.class)
						.putExtra("message", message), 1);
			}
		}
	}

	/** 长按: 标为已读 */
	static class MessageItemLongClickListener implements AdapterView.OnItemLongClickListener {
		final MessageOfMy fragment;

		MessageItemLongClickListener(MessageOfMy fragment) {
			this.fragment = fragment;
		}

		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			int index = position - fragment.listView.getHeaderViewsCount();
			if (index >= 0 && index < fragment.messages.size()) {
				select(fragment, index);
			}
			// Returning true consumes the long press, so no tap is delivered as well.
			return true;
		}
	}

	/** 行上的"未读": 标为已读 */
	static class MessageAdapterListener implements MessageListAdapter.OnActionListener {
		final MessageOfMy fragment;

		MessageAdapterListener(MessageOfMy fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onAction(View v, int position) {
			select(fragment, position);
		}
	}

	/** 有新消息 (ACTION_SYSMSG): 重新加载第一页 */
	static class SystemMessageReceiver extends BroadcastReceiver {
		final MessageOfMy fragment;

		SystemMessageReceiver(MessageOfMy fragment) {
			this.fragment = fragment;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Raised first so that replies from every earlier load are dropped, and then page 1 is
			// loaded again.
			fragment.loadGeneration++;
			fragment.page = 1;
			fragment.fetchMessages(1, fragment.resultHandler, 1);
		}
	}
}
