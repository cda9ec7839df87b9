/*
 * Shows one care task, chosen by the taskId extra, and lets the user claim it. Every server call
 * goes through requestTask, which starts a TaskRequestThread with an action, a handler and a
 * message code. TaskHandler treats codes 1 and 2 as the task detail: it parses it into a TaskBean,
 * draws it with showTask and fills the step list. It treats code 3 as the claim result and reloads
 * the detail afterwards. Links tapped in the step list open in PhoneCareService through
 * onLinkOpen.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.AppContext;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.listener.ActionListener;
import net.tortavia.app.ui.bean.TaskBean;
import net.velsaro.app.api.Doc;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

public class GuanaiTaskDetail extends BaseActivity implements View.OnClickListener, ActionListener{

	private ImageView headImage;
	private TextView introView;
	private ImageButton backButton;
	private TextView titleView;
	private TextView numView;
	private TextView actionButton;
	private TextView tipsView;

	private Context context;
	AppContext appContext;
	String taskId;
	ListView taskListView;
	TaskBean taskBean=null;
	private ImageLoader imageLoader;
	/**
	 * The "task" object from the last detail reply; its "steps" array feeds the list adapter.
	 */
	JSONObject detailJson;
	net.tortavia.app.adapter.GuanaiTaskAdapter taskAdapter=null;

	Handler responseHandler=new ResponseHandler(this);
	public Handler taskHandler = new TaskHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initData must run first so taskId is set before the request is built. bindViews must
		// finish before any reply is drawn into the views.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanaitaskdetail);
		initData();
		bindViews();
		loadTaskDetail();
	}

	/**
	 * Sets the header from the bean and the action button by status. Status 0 makes it a clickable
	 * claim button. Status 1 shows the bean's status text with no listener. Status 2 shows
	 * finished, deselects the button and disables the step list. Any other status leaves the
	 * button as it was.
	 */
	final void showTask(TaskBean taskBean) {
		titleView.setText(taskBean.getTitle());
		introView.setText(taskBean.getIntro());
		numView.setText(String.valueOf(taskBean.getNum()));
		tipsView.setText(taskBean.getTips());

		// 0: not yet taken, 1: in progress, 2: finished
		if(taskBean.getStatus()==0){
			actionButton.setText("领取");
			actionButton.setSelected(true);
			actionButton.setBackgroundResource(R.drawable.pencil_corners_4radius);
			actionButton.setOnClickListener(new ActionClickListener(this));
		}else if(taskBean.getStatus()==1){
			actionButton.setText(taskBean.getStatusText());
			actionButton.setBackgroundResource(android.R.color.transparent);
			actionButton.setTextColor(getResources().getColor(R.color.main));
			actionButton.setOnClickListener(null);
		}
		else if(taskBean.getStatus()==2){
			actionButton.setText("已完成");
			actionButton.setSelected(false);
			actionButton.setOnClickListener(null);
			taskListView.setEnabled(false);
		}

		imageLoader.displayImage(taskBean.getHeadImage()+"", headImage);
	}

	private void loadTaskDetail() {
		// Code 1 marks the first load; TaskHandler handles it the same way as the code 2 reload.
		requestTask("getTaskDetails", 0, taskHandler, 1, 0);
	}

	private void bindViews() {
		titleView=(TextView)findViewById(R.id.taskTitle);
		tipsView = (TextView) findViewById(R.id.taskTips);
		introView=(TextView)findViewById(R.id.taskjieshao);
		numView=(TextView)findViewById(R.id.taskdetailNum);
		actionButton=(TextView)findViewById(R.id.tv_guanai_lingqu);

		headImage=(ImageView)findViewById(R.id.iv_guanaidetail_head);
		backButton=(ImageButton)findViewById(R.id.bt_taskdetail_fanhui);
		taskListView=(ListView)findViewById(R.id.lv_guanai_task);

		backButton.setOnClickListener(this);
	}

	private void initData() {
		context=getApplication();
		appContext=(AppContext) context.getApplicationContext();
		taskId=getIntent().getStringExtra("taskId");
		imageLoader=new ImageLoader( BitmapFactory.decodeResource(context.getResources(), R.drawable.moli_logo));
		taskBean=new TaskBean();
	}

	/**
	 * Each call starts a new thread. The what, page and addOrResume values are passed to
	 * TaskRequestThread unchanged, and TaskHandler tells replies apart by what.
	 */
	final void requestTask(String action,int page,Handler handler,int what,int addOrResume){
		TaskRequestThread thread=new TaskRequestThread(this, what, action, page, addOrResume, handler);
		thread.start();
	}

	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.bt_taskdetail_fanhui:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		// Also runs right after onCreate, so the first showing sends two detail requests and each
		// reply redraws the page. Every later return to this screen reloads the detail.
		requestTask("getTaskDetails", 0, taskHandler, 2, 0);
		super.onResume();
	}

    private void sendAction(Handler handler,String str) {
		SendRequestThread t=new SendRequestThread(this,str,handler);
		t.start();
	}

	@Override
	public void onLinkClick(View v, String url) {

	}

	@Override
	public void onLinkOpen(View v, String url, String shareTilte) {
			// The target activity is named by a string; the link goes in the "http" extra and the
			// title in "title".
			Intent intent=new Intent().setClassName(this,"net.tortavia.app.ui.PhoneCareService");
			intent.putExtra("http", url);
			intent.putExtra("title", shareTilte);
			startActivity(intent);
	}

	/** 任务详情 (what 1, 2) 显示出来; 领取的结果 (what 3) 提示后重新读取详情 */
	static class TaskHandler extends Handler {
		private final GuanaiTaskDetail owner;

		TaskHandler(GuanaiTaskDetail owner) {
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			JSONObject json = (JSONObject) msg.obj;
			// A null reply shows the generic load_failed text, and a reply whose type is not true
			// shows its own msg. In both cases the screen is left unchanged.
			if (json == null || !json.optBoolean("type", false)) {
				ToastUtils.showToast(owner, json == null ? owner.getString(R.string.load_failed) : json.optString("msg"));
				return;
			}
			// The claim branch reads no task data, so the detail is fetched again with code 2 to
			// show the new status.
			if (msg.what == 3) {
				ToastUtils.showToast(owner, json.optString("msg"));
				owner.requestTask("getTaskDetails", 0, owner.taskHandler, 2, 0);
				return;
			}
			owner.detailJson = json.optJSONObject("task");
			// Each detail reply replaces taskBean, redraws the header and rebuilds the adapter
			// from "steps", with this activity as the adapter's link listener.
			owner.taskBean = TaskBean.parse(owner.detailJson);
			owner.showTask(owner.taskBean);
			owner.taskAdapter = new net.tortavia.app.adapter.GuanaiTaskAdapter(owner,
					Doc.list(owner.detailJson.optJSONArray("steps")), owner);
			owner.taskListView.setAdapter(owner.taskAdapter);
		}
	}

	/** 领取任务 */
	static class ActionClickListener implements View.OnClickListener {
		private final GuanaiTaskDetail owner;

		ActionClickListener(GuanaiTaskDetail owner) {
			this.owner = owner;
		}

		@Override
		public void onClick(View v) {
			// Code 3 sends the reply to the claim branch of TaskHandler. addOrResume is 1 here,
			// where detail loads pass 0.
			owner.requestTask("receiveTask", 0, owner.taskHandler, 3, 1);
		}
	}

	/** 发出一个任务动作, 回应交给 handler */
	static class SendRequestThread extends Thread {
		private final TaskRequestThread request;

		SendRequestThread(GuanaiTaskDetail owner, String action, Handler handler) {
			this.request = new TaskRequestThread(owner, 0, action, 0, 0, handler);
		}

		@Override
		public void run() {
			// Calls run() directly, so the request executes on this thread and the wrapped thread
			// object itself is never started.
			request.run();
		}
	}

	/** 任务动作的结果: 提示回应的消息 */
	static class ResponseHandler extends Handler {
		private final GuanaiTaskDetail owner;

		ResponseHandler(GuanaiTaskDetail owner) {
			this.owner = owner;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.obj != null) {
				ToastUtils.showToast(owner, ((JSONObject) msg.obj).optString("msg"));
			}
		}
	}
}

