/*
 * Displays one inbox message read-only: the InboxMessage arrives serialized in the "message" extra
 * and fills the title, time and a disabled body field. onCreate runs initData, initViews and
 * bindData in that order, since binding needs both the message and the views. A message posted to
 * SysmsgDetailsHandler sets result code 1, so the calling screen gets that code however this
 * screen is closed.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.AppContext;
import net.velsaro.app.bean.InboxMessage;

public class SysmsgDetailsActivity extends BaseActivity {
	TextView titleView;
	TextView timeView;
	EditText bodyView; 

	InboxMessage message = null;
	private int messageType = 0;
	private Handler handler = null;
	private AppContext appContext=null;
	private Intent resultIntent = new Intent();

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen; other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sysmsg_details);

		initData();
		initViews();
		bindData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	private void initData() {
		appContext = (AppContext) getApplication();
		
		Intent intent = getIntent();
		message = (InboxMessage) intent.getSerializableExtra("message");
		// extension2 must be an integer string; otherwise Integer.parseInt throws
		// NumberFormatException out of onCreate.
		messageType = Integer.parseInt( message.getExtension2() );
		
		handler = new SysmsgDetailsHandler(this);
		// Handled after onCreate returns, on the main looper, setting the result while the screen
		// is open.
		handler.sendEmptyMessage(1);
	}

	private void initViews() {
		titleView = (TextView)findViewById(R.id.tv_head_name);
		timeView = (TextView)findViewById(R.id.tvDatetime);
		bodyView = (EditText)findViewById(R.id.editshowdetail);
		// Disabled so the body can be shown in an EditText without being edited.
		bodyView.setEnabled(false);
		
		ImageView imgView = (ImageView) findViewById(R.id.ivLeftMenu);
		imgView.setImageResource(R.drawable.family_back);
		
		ImageView headpicView = (ImageView) findViewById(R.id.iv_headpic);
		headpicView.setVisibility(View.INVISIBLE);
	}

	private void bindData() {
		titleView.setText(message.getTitle());
		timeView.setText(message.getFormatDatatime());
		bodyView.setText(message.getBody());
	}

	/**
	 * The left menu icon acts as back.
	 */
	public void openMenu(View v) {
		finish();
		return;

	}

	/** what 1: 消息已读, 关闭时告诉列表 (结果 1) */
	static class SysmsgDetailsHandler extends Handler {
		final SysmsgDetailsActivity activity;

		SysmsgDetailsHandler(SysmsgDetailsActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// resultIntent has no extras, so the code 1 is the whole result.
				activity.setResult(1, activity.resultIntent);
			}
		}
	}
}
