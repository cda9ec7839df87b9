/*
 * Shows a pushed title and message in a small window that can appear over the lock screen and
 * turns the screen on. Both strings come from the title and notify extras. A tap on the close icon
 * or on the message body finishes the activity.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

// 轻量级消息框
public class AppPushbox extends Activity {

	// 自定义布局中的对象
	private TextView titleText = null;			// 标题
	private TextView notifyText = null;			// 消息正文
	private ImageView closeIcon = null;			// 关闭按钮
	
	// 其它对象
	private Intent intent = null;				// 启动当前Activity时传入的intent
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState) ;
		
		// 注: 由于消息框必须不受锁屏等限制强制显示，所以，先对窗口属性进行设置之后，再设置相应的布局等
		getWindow().addFlags(	// [锁屏等]
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |			// 【解除锁屏】
				WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |			// 【点亮屏幕】
				WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |			// 【锁屏时显示】
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON		// 【保持屏幕常开】
		) ;
		setContentView(R.layout.activity_pushbox) ;
		
		// 获取启动Intent，读取数据等内容
		intent = getIntent() ;
		// A missing extra gives null, which TextView shows as empty text.
		String title = intent.getStringExtra("title") ;
		String notify = intent.getStringExtra("notify") ;
		
		// 获取布局中的对象，并将数据绑定到对象上
		titleText = (TextView)findViewById(R.id.push_title) ;
		notifyText = (TextView)findViewById(R.id.push_notify) ;
		closeIcon = (ImageView)findViewById(R.id.push_close) ;
		// 绑定数据
		(titleText).setText(title) ;
		(notifyText).setText(notify) ;
		
		// 绑定关闭按钮
		closeIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 1. 结束当前Activity
				AppPushbox.this.finish() ;
			}
		});
		
		// 绑定正文区域事件
		notifyText.setOnClickListener(new View.OnClickListener() {
			// A tap on the text only closes the box, the same as the close icon.
			@Override
			public void onClick(View v) {
				// 1. 结束当前Activity
				AppPushbox.this.finish() ;
			}
		});
		
	}
	
	@Override
	protected void onPause() {
		super.onPause() ;
		
	}
	
	@Override
	protected void onResume() {
		super.onResume() ;
		
	}
}
