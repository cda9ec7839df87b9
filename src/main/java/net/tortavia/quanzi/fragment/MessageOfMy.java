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
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.MessageListAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Message2;
import net.velsaro.app.bean.Result;

/**
 * Fragment listing the user's messages. Loading, marking read and fetching detail run on worker
 * threads that report back through loadHandler and readHandler.
 */
public class MessageOfMy extends Fragment implements ItemClickListener{
	Context context;
	AppContext appContext;
	private ListView listView;
	PullToRefreshListView refreshListView;
	MessageListAdapter adapter;
	private String messageType = "MyMessage";
	List<Message2> messages = new ArrayList<Message2>();

	Handler loadHandler = null;
	Handler readHandler = null;
	/**
	 * Shows month-day hour:minute, with no year or seconds.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");

	int pageIndex = 1;
	int offset = 0;
	Message2 selectedMessage = null;
	int selectedPosition = -1;
	
	public static MessageOfMy newInstance() {
		return new MessageOfMy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup.LayoutParams mLayoutParams =
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT);
		// Both the receiver registration and the unregister in onDestroy use this context.
		// onDestroy therefore assumes onCreateView has run.
		context =inflater.getContext();
		appContext = (AppContext)context.getApplicationContext();
		ViewGroup mFrameLayout = new FrameLayout(getActivity());
		mFrameLayout.setLayoutParams(mLayoutParams);

		refreshListView = new PullToRefreshListView(context);
		refreshListView.setLayoutParams(mLayoutParams);
		listView = (ListView)refreshListView.getRefreshableView();

		initListView();
		// This is paired with unregisterReceiver in onDestroy.
		registerMessageReceiver();
		initExtra();
		// This must run after initListView, because the load results feed the adapter built there.
		loadInitialData();

		mFrameLayout.addView(refreshListView);

		return mFrameLayout;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		context.unregisterReceiver(receiver);
	}

	//注册消息服务接收者
	private void registerMessageReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SYSMSG");
		context.registerReceiver(receiver, filter);
	}

	private final BroadcastReceiver receiver = new MyMessageReceiver(this);

	private void initExtra() {

	}

	/**
	 * 加载数据
	 */
	private void loadInitialData() {
		readHandler = new MyMessageReadHandler(this);
		// Both handlers are created before the first load starts, so the thread always has a
		// target.
		loadHandler = new MyMessageLoadHandler(this);
		loadMessages(pageIndex, loadHandler, 1);
	}

	private void initListView() {

		listView.setSelector(R.color.transparent);
		listView.setCacheColorHint(0);

		listView.setDividerHeight(0);
		adapter = new MessageListAdapter(
				context, messages, MessageOfMy.this);
		adapter.setAdapterListener(new MyMessageAdapterListener(this));
		listView.setAdapter(adapter);
		refreshListView.setOnRefreshListener(new MyMessageRefreshListener(this));
		listView.setOnItemClickListener(new MyMessageItemClickListener(this));
		listView.setOnItemLongClickListener(new MyMessageItemLongClickListener(this));

	}

	final  void updateLastUpdateTime() {
		String text = formatTime(System.currentTimeMillis());
		refreshListView.setLastUpdatedLabel(text);
	}

	private String formatTime(long time) {
		// A time of 0 gives an empty label rather than a formatted date.
		return (0 == time) ? "" : dateFormat.format(new Date(time));
	}


	private void loadMessages(final int pageIndex, Handler handler, int type) {
		new MyMessageLoadThread(this, type, pageIndex, handler).start();
	}

	@Override
	public void onItemAction(View v, int position, int action_type) {
	}



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		switch(requestCode) {
		case 1:
			// Only request 1 with result 1 sets read to 2. selectedMessage is cleared either way,
			// so a later result cannot change a stale item.
			if (1 == resultCode && null != selectedMessage) {
				selectedMessage.setRead(2);           
			}
			selectedMessage = null;
			break;
		default:
			break;
		}
	}

	private void refreshList(int start, int position) {	
		new MyMessageRefreshThread(this, start, position).start();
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
				// With no network, res stays an empty Result, but it is still posted, so
				// readHandler runs in both cases.
				if(appContext.isNetworkAvailable()){
					// selectedMessage is read when the task runs and must be non-null then.
					res = ApiClient.setMessageRead(appContext, appContext.getUserId(), selectedMessage.getId());
				}
				Message msg = new Message();
				msg.what = 131073;
				msg.obj = res;
				readHandler.sendMessage(msg);
				// True means the message was posted, not that the server accepted it.
				bResult = true;
			} catch (AppException de) {
				de.printStackTrace();
				bResult = false;
			}
			return bResult;
		}
	}

	private void markMessageRead(Handler readHandler, Message2 message) {
		new MyMessageMarkReadThread(this, message, readHandler).start();
	}

	final void loadMessageDetail(Handler readHandler, Message2 message) {
		new MyMessageDetailThread(this, message, readHandler).start();
	}

}
