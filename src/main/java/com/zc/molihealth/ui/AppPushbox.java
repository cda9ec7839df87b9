/*
 * Shows a pushed message as a full-screen popup that appears over the lock screen. It fills two
 * text views from the "title" and "notify" extras. Tapping either the close icon or the message
 * text finishes the activity.
 */
package com.zc.molihealth.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

public class AppPushbox extends Activity {

	private TextView titleView = null;
	private TextView notifyView = null;
	private ImageView closeView = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These flags let the popup show while locked, wake the screen, dismiss the keyguard and
		// keep the screen on while it is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.aty_pushbox);
		// Both extras are read once in onCreate; new intents do not refresh them.
		String title = getIntent().getStringExtra("title");
		String notify = getIntent().getStringExtra("notify");
		titleView = (TextView) findViewById(R.id.push_title);
		notifyView = (TextView) findViewById(R.id.push_notify);
		closeView = (ImageView) findViewById(R.id.push_close);
		
		titleView.setText(title);
		notifyView.setText(notify);
		
		closeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppPushbox.this.finish();
			}
		});
		notifyView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AppPushbox.this.finish();
			}
		});
	}
	
	protected void onPause() {
		super.onPause();
	}
	
	protected void onResume() {
		super.onResume();
	}

}
