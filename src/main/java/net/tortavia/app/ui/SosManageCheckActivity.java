/*
 * Screen for an SOS entry, with two tabs that share one container: a position page and a record
 * page. initView reads the name and picture extras and shows them when IndexActivity.instance is
 * set. It also stores the enter_state extra in a static field, which onDestroy resets to 0, and
 * adds the position page once. The tab listener toggles the two pages by hiding and showing them,
 * and creates the record page the first time its tab is chosen. onDataReceived selects the first
 * tab and passes the SosRecord to the position page.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.fragment.SosDistoryRecordActivity;
import net.tortavia.app.fragment.SosHealthPosition;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.bean.SosRecord;
import net.velsaro.app.widget.BaseFragmentActivity;

/**
 * 处理SOS点击之后的界面，Fragment
 */

public class SosManageCheckActivity extends BaseFragmentActivity implements DataCallback {

	private Intent intent;
	public FragmentManager fragmentManager;
	public SosHealthPosition healthPositionFragment;
	public SosDistoryRecordActivity distoryRecordFragment;

	private RadioGroup tabGroup;
	/*** 用户头像 */
	private String headPic = "";
	/*** 用户姓名 */
	private String userName = "";
	
	/** 进入页面时传入的状态值，页面销毁时重置为0 */
	public static int enterState = 0;

	/**
	 * Tags let initView find pages the fragment manager restored, instead of adding duplicates.
	 */
	private static final String TAG_POSITION = "sos_position";
	private static final String TAG_RECORD = "sos_record";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sosshowtab);
		
		initView();
	}

	private void initView() {
		
		intent = getIntent();
		// Either extra may be absent; a null name or picture skips that view.
		headPic = intent.getStringExtra("key_headpic");
		userName = intent.getStringExtra("key_username");
		tabGroup = (RadioGroup) findViewById(R.id.sos_radiogroup);
		
		// 显示用户的头像和用户姓名
		if (IndexActivity.instance != null) {
			
			String name = userName;
			if (name != null) {
				//设置名字
				TextView tvName = (TextView) findViewById(R.id.tvMyname);
				tvName.setText(name + "\u7684SOS");
			}
			// 显示用户的头像
			if (headPic != null) {
				ImageView iv_headPic = (ImageView) findViewById(R.id.iv_headpic);
				ImageLoader imageLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.user));
				imageLoader.loadImage(headPic, iv_headPic);
			}
		}
		
		// 设置当前的进入状态值
		enterState = intent.getIntExtra("enter_state", 0);

		// 获取fragmentManager
		fragmentManager = getSupportFragmentManager();

		// The first page is added once here into R.id.sos_fragment, unless the fragment manager
		// restored it. showFragment and hideFragment only toggle fragments that have already been added.
		healthPositionFragment = (SosHealthPosition) fragmentManager.findFragmentByTag(TAG_POSITION);
		distoryRecordFragment = (SosDistoryRecordActivity) fragmentManager.findFragmentByTag(TAG_RECORD);
		if (healthPositionFragment == null) {
			healthPositionFragment = new SosHealthPosition();
			fragmentManager.beginTransaction().add(R.id.sos_fragment, healthPositionFragment, TAG_POSITION).commit();
		}

		// 设置监听事件
		tabGroup.setOnCheckedChangeListener(new SosCheckedChangeListener(SosManageCheckActivity.this));
	}

	/**
	 * 关闭当前SOS记录的详情页面
	 * @param v 关闭按钮
	 */
	public void back(View v) {
		finish();
	}
	
	/** 显示Fragment页面 */
	public void showFragment(Fragment fragment) {
		// Null is ignored, for example when hiding the record page before it exists.
		if (fragment != null) {
			fragmentManager.beginTransaction().show(fragment).commit();
		}
	}
	
	/** 隐藏Fragment页面 */
	public void hideFragment(Fragment fragment) {
		if (fragment != null) {
			fragmentManager.beginTransaction().hide(fragment).commit();
		}
	}

	/** SOS的处理页面销毁了 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		enterState = 0;
	}

	@Override
	public void onDataReceived(Object data) {
		// Null data is ignored. Checking the first tab fires the tab listener if the tab was not
		// already checked, so the position page is shown before it receives the record.
		if (data != null) {
			((RadioButton) findViewById(R.id.sos_radio_tab1)).setChecked(true);
			if (healthPositionFragment != null) {
				// Any data that is not a SosRecord throws ClassCastException here.
				healthPositionFragment.showSosRecord((SosRecord)data);
			} else {
				// With no position page, a new one with empty arguments replaces the content of
				// R.id.fragment and goes on the back stack; the received record is not passed to
				// it.
				healthPositionFragment = new SosHealthPosition();
				Bundle arguments = new Bundle();
				healthPositionFragment.setArguments(arguments);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment, healthPositionFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	}

	@Override
	public void onDataFailed(Object error) {
	
	}

	@Override
	public void onMessage(String message) {
	
	}

	/** 两个页签: 求救位置与求救记录 (第一次切到记录时建立) */
	static class SosCheckedChangeListener implements RadioGroup.OnCheckedChangeListener {
		private final SosManageCheckActivity activity;

		SosCheckedChangeListener(SosManageCheckActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// The first tab hides the record page and shows the position page; any other id does
			// the reverse.
			if (checkedId == R.id.sos_radio_tab1) {
				activity.hideFragment(activity.distoryRecordFragment);
				activity.showFragment(activity.healthPositionFragment);
			} else {
				// Created on first use and added under its tag once; after that it is only shown
				// or hidden.
				if (activity.distoryRecordFragment == null) {
					activity.distoryRecordFragment = new SosDistoryRecordActivity();
					activity.fragmentManager.beginTransaction().add(R.id.sos_fragment, activity.distoryRecordFragment, TAG_RECORD).commit();
				}
				activity.hideFragment(activity.healthPositionFragment);
				activity.showFragment(activity.distoryRecordFragment);
			}
		}
	}
}

