package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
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

import org.json.JSONObject;

/**
 * Task detail screen. Replies to its background requests come back through taskHandler.
 */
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
	JSONObject detailJson;
	net.tortavia.app.adapter.GuanaiTaskAdapter taskAdapter=null;

	Handler responseHandler=new ResponseHandler(this);
	public Handler taskHandler = new TaskHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guanaitaskdetail);
		// initData must run first, because request threads read appContext and taskId when
		// building their parameters. Views are bound before the first request so they exist when a
		// reply arrives.
		initData();
		bindViews();
		loadTaskDetail();
	}

	/**
	 * A status other than 0, 1 or 2 leaves the action button as it was. Only status 0 gets a click
	 * listener.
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
		}
		else if(taskBean.getStatus()==2){
			actionButton.setText("已完成");
			actionButton.setSelected(false);
			taskListView.setEnabled(false);
		}

		// Concatenating with "" hands the loader the text "null" instead of a null reference when
		// no image is set.
		imageLoader.displayImage(taskBean.getHeadImage()+"", headImage);
	}

	private void loadTaskDetail() {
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
	 * Starts a new thread on every call. The value of what lets the handler tell replies apart.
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
		// onResume also runs right after onCreate, so the first visit sends two detail requests,
		// one with what 1 and one with what 2.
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
			Intent intent=new Intent(this,PhoneCareService.class);
			intent.putExtra("http", url);
			intent.putExtra("title", shareTilte);
			startActivity(intent);
	}
}
