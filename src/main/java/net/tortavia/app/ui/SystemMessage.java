/*
 * Shows a paged list of inbox messages fetched as JSON through AppContext, inside a
 * pull-to-refresh list built in code. onCreate sets up data and views and then loads page 1.
 * Pulling down or receiving an "ACTION_SYSMSG" broadcast resets pageIndex to 1 and reloads, while
 * loading more increments it. A reply is applied only if it still matches the current pageIndex:
 * page 1 replaces the list, later pages append entries with unseen ids, and failures step
 * pageIndex back. Tapping an item marks it read on the server and opens either a browser chooser
 * or the details screen. The result from the details screen can move the message to read state 2.
 */
package net.tortavia.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.listener.ItemClickListener;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.adapter.MessageListAdapter;
import net.velsaro.app.bean.InboxMessage;
import net.velsaro.app.bean.MessageManager;
import net.velsaro.app.util.ToastUtils;

public class SystemMessage extends BaseActivity implements ItemClickListener {
	
	private String tag = "SystemMessage";
	/**
	 * Backing list shared with the adapter. It is replaced on page 1, extended on later pages and
	 * pruned by markAllRead, so every change must be followed by notifyDataSetChanged.
	 */
	List<InboxMessage> messages = new ArrayList<InboxMessage>();
	
	private ImageButton backButton;
	private PullToRefreshListView pullRefreshList;
	private ListView listView;
	MessageListAdapter adapter;
	private LinearLayout listLayout;
	AppContext appContext;
	private MessageManager messageManager;
	/**
	 * Produces labels such as "03-07 14:05" for the last-updated text.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MM-dd HH:mm");
	/**
	 * 1-based page currently wanted. Loading more moves it forward, and the reply handlers step it
	 * back when that page fails or comes back empty; they only decrement while it is above 1.
	 */
	int pageIndex = 1;
	/**
	 * Page count from the last successful reply; addMessages compares pageIndex against it to
	 * decide whether more data exists.
	 */
	int totalPages = 0;
	/**
	 * Reloads from the first page when a system-message broadcast arrives, so the list starts
	 * fresh with the newest data.
	 */
	private final BroadcastReceiver sysmsgReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Changing the field before the load also makes any reply still in flight for an older
			// page stale, because onResponse drops replies whose page no longer matches.
			SystemMessage.this.pageIndex = 1;
			loadMessages(pageIndex);
		}
	};
	
	@Override
    protected void onCreate(Bundle bundle){
    	super.onCreate(bundle);
    	setContentView(R.layout.system_message);
    	// initData must run first because it sets appContext, which loadMessages reads. initViews
    	// must run before the load so that the adapter and pull list exist when the reply arrives.
    	initData();
    	initViews();
    	loadMessages(pageIndex);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Both calls undo work done in initData: the manager created and initialised there, and
		// the receiver registered there.
		this.messageManager.release();
		unregisterReceiver(this.sysmsgReceiver);
	}
	
	private void initData() {
		this.appContext = (AppContext)getApplication();
		this.messageManager = new MessageManager(this);
		this.messageManager.init();
		
		this.messageManager.load(this.pageIndex, 20);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("ACTION_SYSMSG");
		// The receiver stays registered until onDestroy, so broadcasts can trigger reloads for the
		// whole life of the screen.
		registerReceiver(this.sysmsgReceiver, filter);
	}
    
    private void initViews() {
    	setTitle("我的消息");

    	this.backButton = (ImageButton)findViewById(R.id.bt_fanhui);
    	this.backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
    	
    	listLayout = (LinearLayout)findViewById(R.id.messagelayoutList);
    	// Created in code and added to the layout container with weight 1. getRefreshableView then
    	// yields the inner ListView that receives the adapter and listeners.
    	pullRefreshList = new PullToRefreshListView(this);
		pullRefreshList.setPullLoadEnabled(false);
		pullRefreshList.setScrollLoadEnabled(true);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT, 1.0f);
		pullRefreshList.setLayoutParams(params);
		listLayout.addView(pullRefreshList);
		listView = pullRefreshList.getRefreshableView();
		// A transparent selector means pressed rows show no highlight.
		listView.setSelector(android.R.color.transparent);
		
		initListView();
    }
    
    private void initListView() {
		// 新建适配器
		adapter = new MessageListAdapter(this, messages, this);
		adapter.setOnAvatarClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}

		});
		listView.setAdapter(adapter);
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 下拉刷新
				SystemMessage.this.pageIndex = 1;
				loadMessages(pageIndex);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// 上拉刷新
				SystemMessage.this.pageIndex ++;
				loadMessages(pageIndex);
			}

		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, 
					View view, int position, long id) {
				// Returning true consumes the long press, so it does not go on to fire the item
				// click.
				return true;
			}
		});
	}
    
    private void updateRefreshTime() {
		String timeStr = formatTime(System.currentTimeMillis());
		pullRefreshList.setLastUpdatedLabel(timeStr);
	}
    
    private String formatTime(long time) {
		// A time of zero gives an empty label.
		return time == 0 ? "" : dateFormat.format(new Date(time));
	}
    
    /**
     * Merges one parsed page into the shared list, then completes both refresh indicators, sets
     * the more-data flag and stamps the update time. Page 1 replaces the list outright. Later
     * pages append only messages whose id is not already present, checked by a linear scan over
     * the whole list for each new entry.
     */
    private void addMessages(List<InboxMessage> messages) {
    	if (this.pageIndex > 1) {
    		// On later pages nothing is appended while the current list is empty.
    		if (this.messages.size() > 0 && messages != null) {
	    		for (InboxMessage newMessage : messages) {
		    		boolean messageExist = false;
		    		Iterator<InboxMessage> it = this.messages.iterator();
			        while(it.hasNext()) {
			        	InboxMessage oldMessage = it.next();
			            // Example: with ids 5, 6 and 7 already shown, a page holding 7 and 8
			            // appends only 8.
			            if (newMessage.getId() == oldMessage.getId()) {
			            	messageExist = true;
			            	break;
			            }
			        }
		        	if (!messageExist) {
		        		this.messages.add(newMessage);
		        	}
				}
    		}
    	}
    	else {
    		if (messages != null) {
    			this.messages.clear();
    			this.messages.addAll(messages);
    		}
    	}

		adapter.notifyDataSetChanged();
		pullRefreshList.onPullDownRefreshComplete();
		pullRefreshList.onPullUpRefreshComplete();
		// Example: on page 2 of 3 more data is reported; on page 3 of 3 it is not.
		pullRefreshList.setHasMoreData(this.pageIndex < this.totalPages);
		updateRefreshTime();
	}
    
    /**
     * The parameter shadows the field and is captured by the callbacks. This lets a reply be
     * compared with the page the screen wants by the time it arrives.
     */
    private void loadMessages(final int pageIndex) {
    	HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getMessageList");
		params.put("userid", "" + this.appContext.getUserId());
		params.put("push_type", "0");
		params.put("pages", "" + pageIndex);

		this.appContext.requestJsonWithErrorListener("http://server.example:8866/act/json_201411/userdata.jsp", params,
			new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					// Example: page 3 is requested, then a pull-down resets the field to 1. The
					// page-3 reply then returns here, leaving the list untouched.
					if (pageIndex != SystemMessage.this.pageIndex) {
						return;
					}
					pullRefreshList.onPullDownRefreshComplete();
					pullRefreshList.onPullUpRefreshComplete();
					
					try {
						JSONObject jsonObject = new JSONObject(response.toString().trim());
        				String errcode = jsonObject.getString("errcode");
        				// errcode is read as a string and compared with "0". Any other value steps
        				// a later page back.
        				if(errcode.equals("0")){
        					int pages = jsonObject.getInt("pages");
        					// totalPages is stored before the list is parsed, so addMessages sees
        					// the new count when it sets the more-data flag.
        					SystemMessage.this.totalPages = pages;
        					
        					JSONArray jsonArray = jsonObject.getJSONArray("msglist");
        		    		int count = jsonArray.length();
        		    		// An empty msglist never reaches addMessages. The current rows stay,
        		    		// and a later page is rolled back so it can be asked for again.
        		    		if (count > 0) {
        		    			List<InboxMessage> messages = new ArrayList<InboxMessage>();
        		    			for(int i=0; i<count; i++) {
        		    				JSONObject json = jsonArray.getJSONObject(i);
        		    				InboxMessage message = new InboxMessage();
        		        			message.setType(json.getInt("Type"));
        		        			// Kind 100 and read state 0 are set locally for every entry,
        		        			// while type, id and the text fields come from the server.
        		        			message.setKind(100);
        		        			message.setId(json.getInt("ID"));
        		        			message.setTitle(json.getString("Title"));
        		        			message.setRead(0);
        		        			message.setContent(json.getString("Content"));
        		        			message.setDate(json.getString("CreateTime"));
        		        			// The Url and productID strings are kept in the two extension
        		        			// slots. loadMemberNo and loadMemberDetail parse the second
        		        			// slot as an int.
        		        			message.setExtension1(json.getString("Url"));
        		        			message.setExtension2(json.getString("productID"));
        		        			messages.add(message);
        		    			}
        		    			addMessages(messages);
        		    		}
        		    		else {
        		    			if (SystemMessage.this.pageIndex > 1) {
        		    				SystemMessage.this.pageIndex --;
        		    			}
        		    		}
        				}
        				else if (SystemMessage.this.pageIndex > 1) {
        					SystemMessage.this.pageIndex --;
        				}
					}
					catch (Exception e) {
						// Any failure while parsing, such as a missing key, is treated like an
						// error reply: a later page steps back by one.
						if (SystemMessage.this.pageIndex > 1) {
							SystemMessage.this.pageIndex --;
						}
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A network error rolls back a later page and stops both refresh indicators,
					// leaving the list as it was.
					if (SystemMessage.this.pageIndex > 1) {
	    				SystemMessage.this.pageIndex --;
					}
					
					pullRefreshList.onPullDownRefreshComplete();
					pullRefreshList.onPullUpRefreshComplete();
				}
			});
	}
    
    public void confirmRead(View view) {
    	markAllRead();
    }
    
    /**
     * Sends updateAllMsgStatus and, on any reply without reading its content, removes every
     * type-100 message from the local list. Errors only show a toast, and only for timeouts or
     * missing connections.
     */
    private void markAllRead() {
    	HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "updateAllMsgStatus");
		params.put("userid", "" + this.appContext.getUserId());
		
		this.appContext.requestJsonWithErrorListener("http://server.example:8866/act/json_201411/userdata.jsp", params,
			new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					if (messages != null) {
						// Removal goes through the iterator because removing inside a for-each
						// loop would throw ConcurrentModificationException.
						Iterator<InboxMessage> it = messages.iterator(); 
						while (it.hasNext()) {  
							if (it.next().getType() == 100) {
								it.remove();
							}
						}
						adapter.notifyDataSetChanged();
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					if (error instanceof TimeoutError || error instanceof NoConnectionError) {
						ToastUtils.showToast(SystemMessage.this, R.string.failed_load);
					}
				}
			});
    }
    
    /**
     * Reports the read flag for one message id. On any reply, the first local message with type
     * 100, read state 1 and that id moves to read state 2. Errors are ignored, so the state set by
     * onItemClick stays as it is.
     */
    final void updateMessageStatus(final int messageId, int marked) {
    	HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "updatexiaoxistatus");
		params.put("userid", "" + this.appContext.getUserId());
		params.put("is_look", "" + marked);
		params.put("mid", "" + messageId);
		
		this.appContext.requestJsonWithErrorListener("http://server.example:8866/act/json_201411/userdata.jsp", params,
			new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					if (messages != null) {
						Iterator<InboxMessage> it = messages.iterator(); 
						while (it.hasNext()) {
						    InboxMessage curMessage = it.next();
						    if (curMessage.getType() == 100 && curMessage.getRead() == 1 && curMessage.getId() == messageId) {
						    	curMessage.setRead(2);
						    	break;
						    }
						}
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
    }
    
    private void loadMemberNo(final InboxMessage message) {
    	HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "memberNO");
		params.put("userid", "" + this.appContext.getUserId());
		// Converting to int and back turns "007" into "7". A non-numeric productID throws
		// NumberFormatException before any request is sent.
		params.put("fs_id", "" + Integer.parseInt(message.getExtension2()));
		params.put("mid", "" + message.getId());

		this.appContext.requestJsonWithErrorListener("http://server.example:8866/act/json/friendster.jsp", params,
			new Response.Listener<JSONObject>(){
				@Override
				public void onResponse(JSONObject response) {
					try {
						JSONObject errorData = new JSONObject(response.toString().trim());
						int err = errorData.getInt("errcode");
						if (err == 0) {
		            		// loadMemberDetail is requested only when the reply's errcode is 0.
		            		// Parse failures are swallowed.
		            		loadMemberDetail(message);
						}
					}
					catch (Exception e) {
						
					}
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
    }

    /**
     * Uses the same parameters as loadMemberNo with action membercon, sent through enqueueRequest
     * with a String listener.
     */
    final void loadMemberDetail(InboxMessage message) {
    	HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "membercon");
		params.put("userid", "" + this.appContext.getUserId());
		params.put("fs_id", "" + Integer.parseInt(message.getExtension2()));
		params.put("mid", "" + message.getId());
		
		this.appContext.enqueueRequest("http://server.example:8866/act/json/friendster.jsp", params,
			new Response.Listener<String>(){
				@Override
				public void onResponse(String response) {
				}
			}, 
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
				}
			});
    }
	
	/**
	 * The message last opened from the list, kept so onActivityResult can update it. It is reset
	 * to null once a result for request 1 arrives.
	 */
	private InboxMessage selectedMessage = null;
	
	@Override
	public void onItemClick(View view, int position, int action) {
		selectedMessage = adapter.getMessage(position);
		
		// A type-100 message reacts only when its read state is exactly 1, and a type-103 message
		// never reacts.
		if (selectedMessage.getType() == 100 && selectedMessage.getRead() != 1) {
			return;
		}
		
		if (selectedMessage.getType() == 103) {
			return;
		}

		if (selectedMessage != null) {
			// Read state 0 becomes 1 locally before the server call. For type-100 messages, that
			// call's reply later moves state 1 to 2.
			if (selectedMessage.getRead() == 0) {
				selectedMessage.setRead(1);
				updateMessageStatus(selectedMessage.getId(), 1);
			}
			adapter.notifyDataSetChanged();
			
			// Type 1000 opens the push page for this message id through a chooser for VIEW
			// intents. Every other type opens the details screen with request code 1.
			if (selectedMessage.getType() == 1000) {
			    Intent intent=new Intent("android.intent.action.VIEW");

			    Uri content_url=Uri.parse("http://server.example:8866/action/ajax/apppush.jsp?id=" + selectedMessage.getId());
			    intent.setData(content_url);
			    startActivity(Intent.createChooser(intent,null)); 
			}
			else {
				Intent intent = new Intent(this, SysmsgDetailsActivity.class);
				// For this putExtra call to compile, InboxMessage must be Parcelable or
				// Serializable.
				intent.putExtra("message", selectedMessage);
				startActivityForResult(intent, 1);
			}
		}
	}

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    	switch (requestCode) {
		case 1:
			// A result code of 1 from the details screen sets read state 2. Any other result
			// leaves the message unchanged, but the selection is cleared either way.
			if (resultCode == 1 && selectedMessage != null) {
				selectedMessage.setRead(2);
			}
			selectedMessage = null;
			break;
		}
	}
}
