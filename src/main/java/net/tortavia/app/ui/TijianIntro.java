/*
 * Shows the details of one booking, identified by the "yuyueid" extra, as a list of notes drawn
 * with three row layouts. onCreate reads the extras and builds the views; yuyue_state decides
 * whether the bottom button shows and which label it has. loadData then creates two main-thread
 * Handlers, and requestDetail fetches the detail Doc on a background thread for the first of them.
 * That handler stores the Doc and, when "success" is non-zero, replaces the rows with its "notes"
 * list. Confirming a cancel shows a loading dialog and sends quxiaoYuyue on a background thread;
 * refreshHandler then closes the dialog.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.pullrefresh.ui.PullToRefreshBase;
import net.tortavia.pullrefresh.ui.PullToRefreshListView;
import net.velsaro.app.api.Doc;
import net.velsaro.app.api.DocUtils;
import net.velsaro.app.bean.User;
import net.velsaro.app.util.ClickUtils;
import net.velsaro.app.util.ToastUtils;
import net.velsaro.app.widget.LoadingDialog;

public class TijianIntro extends BaseActivity implements View.OnClickListener {

	/**
	 * Refers to the activity itself; it is used for the dialog builder and for starting
	 * TijianTable.
	 */
	Context context = TijianIntro.this;
	Handler refreshHandler = null;
	
	List<Doc> docs = new ArrayList<Doc>();
	
	Handler handler;
	private Doc currentDoc = new Doc();
	
	AppContext appContext;
	User user;
	
	int pageIndex = 1;
	int pageCount = 0;
	String text = "";
	
	LoadingDialog loadingDialog;
	TextView titleView;
	TextView titleView2;
	Button cancelButton;
	// 网络请求所需参数
	String tijianId;
	/**
	 * Read from yuyue_state with a default of 0. Only 0 and 2 show the button row, each with its
	 * own label.
	 */
	int tijianState;
	Intent intent;
	// 刷新列表项所需参数
	int position;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// appContext must be set before the login user is read from it on the next lines.
		appContext = (AppContext) this.getApplication();
		setContentView(R.layout.tijian_intro);
		user = appContext.getLoginUser();// 当前登陆用户
		intent = getIntent();
		tijianId = intent.getStringExtra("yuyueid");
		tijianState = intent.getIntExtra("yuyue_state", 0);
		position = intent.getIntExtra("position", 0);
		init();
		initViews();
		loadData();
	}

	/** 初始化 内部控件*/
	PullToRefreshListView pullRefreshList;
	private ListView listView;
	IntroAdapter introAdapter;
	private RelativeLayout introLayout;
	private LinearLayout buttonLayout;
	public void initViews() {
		titleView = (TextView) findViewById(R.id.tv_title);
		titleView2 = (TextView) findViewById(R.id.tv_title2);
		titleView.setOnClickListener(ClickUtils.getBackListener(TijianIntro.this));

		cancelButton = (Button) findViewById(R.id.btn_cancel);
		introLayout = (RelativeLayout)findViewById(R.id.rl_intro);
		
		cancelButton.setOnClickListener(this);
		buttonLayout = (LinearLayout) findViewById(R.id.ll_btn);
		// Any state other than 0 or 2 hides the button row entirely.
		if(tijianState == 0 || tijianState == 2){
			buttonLayout.setVisibility(View.VISIBLE);
			if(tijianState==0)cancelButton.setText("取消预约");
			else if(tijianState ==2) cancelButton.setText("我要再次服务");
		}else{
			buttonLayout.setVisibility(View.GONE);
		}
		introAdapter = new IntroAdapter(TijianIntro.this, docs);

		// The list comes from the inflated layout here, not one created in code, and shares docs
		// through the adapter.
		pullRefreshList = (PullToRefreshListView) findViewById(R.id.listview);
		pullRefreshList.setPullLoadEnabled(false);
		pullRefreshList.setScrollLoadEnabled(true);
		listView = pullRefreshList.getRefreshableView();
		listView.setAdapter(introAdapter);
		
		pullRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				
			}
		});
	}

	public void init() {
	}
	
	
	private void loadData(){
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			public void handleMessage(Message msg) {
				// what is 0 when the request returned, even if it returned null. With a non-zero
				// action, a null Doc shows failed_load and closes any loading dialog.
				if (msg.what >= 0) {
					Doc doc = (Doc) msg.obj;// 接收
					if (msg.arg1 != 0) {
						if (doc == null) {
							ToastUtils.showToast(TijianIntro.this, R.string.failed_load);
							if (null != loadingDialog) {
								loadingDialog.cancel();
							}
						}
						if (doc != null) {
							currentDoc = doc;
						}
					}
					// 刷新布局
					if (doc != null && doc.getInt("success") != 0) {
						docs.clear();// 必须先清空 再加入内容
						docs.addAll(doc.getList("notes"));
						introAdapter.notifyDataSetChanged();// 通知改变
					}
				}
				else if (null != loadingDialog) {
					loadingDialog.cancel();
				}
			}
		};
		// Sends pageIndex 0 and action 1; the request map does not include the page.
		requestDetail(0, handler, 1);
		// 刷新的handler
		refreshHandler = new Handler(){
			// Every message closes the loading dialog; neither what nor the reply string is
			// inspected.
			public void handleMessage(Message msg){//刷新或者其他操作完成后 都在这里把刷新的dialog取消
				if(null!=loadingDialog){
					loadingDialog.cancel();
				}
			}
		};
	}
	/** 请求 体检预约单对应 的详情信息*/
	final void requestDetail(final int pageIndex, final Handler handler,
			final int action) {
		new Thread() {
			public void run() {
				Message msg = new Message();
				Object obj = null;
				int what = 0;
				// If getLoginUser returned null, the exception thrown while building the map is
				// caught here as well, producing what -1.
				try {
					obj = appContext
							.loadRequestDoc(new HashMap<String, Object>() {
								{
									put("action", "getYuyueDetail");
									put("yuyue_id",tijianId);
									put("userid", user.getUid());
								}
							});
				} catch (Exception e) {
					what = -1;
				}

				msg.what = what;
				msg.obj = obj;
				msg.arg1 = action;
				
				handler.sendMessage(msg);
			}
		}.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_cancel:
			//是已预约状态   可以取消申请
			if(tijianState==0){
				// Only the dialog's negative button enables it again. After confirming, it stays
				// disabled.
				cancelButton.setEnabled(false);// 放置重复点击
				showCancelDialog(context);
			}else if(tijianState==2){
				
			}
			break;
		case R.id.rl_intro:
			context.startActivity(new Intent(context,TijianTable.class));
			break;
		default:
			break;
		}
	}

	/** 取消 申请信息 */
	public void cancelYuyue(){
		new Thread() {
	        public void run() {
				try {
					String jsonString = appContext.loadRequestString(new HashMap<String, Object>(){{
				         put("action","quxiaoYuyue");
				         put("userid", appContext.getUserId());
				         put("yuyue_id", tijianId);
				    }});
					Message msg = new Message();
					msg.obj = jsonString;
					// -3 is sent both on success and from the catch block, so the loading dialog
					// closes whichever way the request ends.
					msg.what = -3;
					refreshHandler.sendMessage(msg);// 刷新从这里开始
				} catch (Exception e) {
					refreshHandler.sendEmptyMessage(-3);
				}
	        }
	    }.start();
	}

	/** 取消预约前的确认对话框 */
	public void showCancelDialog(Context cxt) {
		  AlertDialog.Builder builder = new AlertDialog.Builder(cxt);
		  builder.setIcon(android.R.drawable.ic_dialog_info);
		  builder.setTitle(R.string.app_menu_surecanal);//定义标题
		  builder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener(){
			  @Override
			  public void onClick(DialogInterface dialog, int whichButton)
			  {
			    // Created only here; both handlers cancel it and check for null first, because no
			    // dialog exists before a cancel is confirmed.
			    loadingDialog = new LoadingDialog(TijianIntro.this, "释放网络....");
				loadingDialog.show();
				cancelYuyue();
			  }
			});
		  builder.setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener(){
			  @Override
			  public void onClick(DialogInterface dialog, int whichButton)
			  {
				  cancelButton.setEnabled(true);
			  }
			});
		  
		  builder.show();// 显示
	 }
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		default:
			super.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}
	/** 监听手机的 返回键 实现 事件处理*/
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Returning true consumes the back key after finishing, so the default back handling
			// does not run as well.
			TijianIntro.this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/** 预约详情列表的适配器 */
	public class IntroAdapter extends BaseAdapter {

		private List<Doc> docs;
		private ImageLoader imageCache;
		private Context context;// 上下文对象
		private LayoutInflater inflater;
		private int[] layoutIds;
		private String text = "";
		/**
		 * Holds the activity's docs list itself, so refills done in the handler show up after
		 * notifyDataSetChanged. The ImageLoader is built with the pic1 drawable decoded as its
		 * bitmap.
		 */
		public IntroAdapter(Context context, List<Doc> docs) {
			this.context = context;
			this.inflater = LayoutInflater.from(context);
			this.docs = docs;
			//图片加载
			imageCache = new ImageLoader(BitmapFactory.decodeResource(context.getResources(),R.drawable.pic1));
			// Row layouts indexed by each note's "user" value, from 0 to 2.
			layoutIds = new int[] { R.layout.tijian_intro_item_wo, R.layout.tijian_intro_item_jigou, R.layout.tijian_intro_item_table };
		}

		@Override
		public int getCount() {
			return docs.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns an index counted from the end, not a Doc. Example: with 5 notes, position 0
			// gives 4. getView itself reads docs in forward order.
			return docs.size() - position - 1;// 反序排列
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		/**
		 * Inflates a fresh row on every call without reusing convertView. A "user" value outside 0
		 * to 2 makes it return null.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Doc doc = null;
			doc = docs.get(position);
			View view = null;
			int type = doc.getInt("user");// 对应数据中的标志位
			if (type >= 0 && type < layoutIds.length) {
				view = inflater.inflate(layoutIds[type], null);
			} else {
				return null;
			}
			switch (type) {
			case 0:
				((TextView)view.findViewById(R.id.tv_sendtime)).setText(DocUtils.getText(doc.get("datatime")));
				((TextView)view.findViewById(R.id.tv_title)).setText(DocUtils.getText(doc.get("title")));
				((TextView)view.findViewById(R.id.tv_content)).setText(DocUtils.getText(doc.get("content")));
				break;
			case 1:
				((TextView)view.findViewById(R.id.tv_sendtime)).setText(DocUtils.getText(doc.get("datatime")));
				((TextView)view.findViewById(R.id.tv_jigou)).setText(DocUtils.getText(doc.get("jigou")));
				((TextView)view.findViewById(R.id.tv_content)).setText(DocUtils.getText(doc.get("content")));
				break;
			case 2:
				// Table rows show the note's content on a button that opens TijianTable.
				Button btnTableContent = (Button)view.findViewById(R.id.btn_table);
				btnTableContent.setText(DocUtils.getText(doc.get("content")));
				btnTableContent.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						context.startActivity(new Intent(context,TijianTable.class));
					}
				});
				break;
			default:break;
			}
			return view;
		}
	}
}
