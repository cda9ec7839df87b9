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
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.MessageListAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.Message2;
import net.velsaro.app.bean.Result;

public class MessageOfSystem extends Fragment implements ItemClickListener {
	
	private String tag = "SystemMessage";
	
	Context context;
	AppContext appContext;	
	PullToRefreshListView refreshListView;
	private ListView listView;
	private LinearLayout layout;
	MessageListAdapter adapter;
	
	List<Message2> messages = new ArrayList<Message2>();
		 
	Handler pageHandler = null;
	private Handler resultHandler = null;
	
	//用来改变最后更新的时间
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	
	int page = 1;
	int offset = 0;

	Message2 selectedMessage = null;
	int selectedPosition = -1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {	
		
		context = inflater.getContext();
        appContext = (AppContext)context.getApplicationContext();		
		View rootView = inflater.inflate(R.layout.messageofsystem, null);

		layout = (LinearLayout) rootView.findViewById(R.id.layoutList);

		refreshListView = new PullToRefreshListView(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		refreshListView.setLayoutParams(params);
		layout.addView(refreshListView);

		listView = refreshListView.getRefreshableView();
		
		initListView();
		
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
				.setOnRefreshListener(new RefreshListener4(this));
		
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
		return 0 == time ? "" : dateFormat.format(new Date(time));
	}
	
    private void fetchMessages(int page, Handler handler, int catalog){
    	
    	new FetchThread(this, catalog, page, handler).start();
    }

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data){
		switch(reqCode){
			case 1:
				if (resultCode == 1 && selectedMessage != null){
					selectedMessage.setRead(2);
				}
				
				selectedMessage = null;	
				break;
		}
	}


	class ReadMessageTask extends AsyncTask<Void, Void, Boolean> {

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
				if(appContext.isNetworkAvailable()){
					res = ApiClient.readSystemMessage(appContext, appContext.getUserId(), selectedMessage.getId());
				}
				
				Message msg = new Message();
				msg.what = 131073;
				msg.obj = res;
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
}
