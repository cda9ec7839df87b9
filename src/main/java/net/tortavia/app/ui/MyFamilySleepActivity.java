/*
 * Shows a family member's sleep screen with three tab fragments sharing one container. The
 * behaviour fragment is added at start, or recovered by its tag; the record and history fragments
 * are created on first selection. A tab switch hides the other two fragments and shows the chosen
 * one, each step in its own transaction. The member id, head picture and name come from Intent
 * extras and are also returned by the getters. The second tab button is hidden unless
 * FamilyUtils.isCurrentUser accepts the member id. DataCallback results switch back to the first
 * tab and pass the SleepRecord to the behaviour fragment.
 */
package net.tortavia.app.ui;

import android.content.Context;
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

import net.tortavia.app.fragment.SleepBehaviourFragment;
import net.tortavia.app.fragment.SleepHistoryFragment;
import net.tortavia.app.fragment.SleepRecordFragment;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.listener.DataCallback;
import net.tortavia.app.ui.bean.SleepRecord;
import net.tortavia.app.ui.util.FamilyUtils;
import net.velsaro.app.widget.BaseFragmentActivity;

/**
 * 
 * @description：家人睡眠界面
 */
public class MyFamilySleepActivity extends BaseFragmentActivity implements DataCallback{
	SleepBehaviourFragment behaviourFragment;
	SleepRecordFragment recordFragment ;
	SleepHistoryFragment historyFragment;
	FragmentManager fragmentManager ;
	private Context context ;
	private RadioGroup tabGroup;
	/**
	 * These start as empty strings but become null when the matching extra is absent.
	 */
	private String headPic = "";
	private String userName = "";
	private String userId = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.my_family_sleep_activity);
		context = getApplication();
		initViews();
	}

	
	public void back(View view){
		this.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * 界面初始化
	 */
	private void initViews() {
		Intent intent = this.getIntent();
		userId = intent.getStringExtra("key_userid");
		headPic = intent.getStringExtra("key_headpic");
		userName = intent.getStringExtra("key_username");
		String name = headPic;
		// Concatenation never yields null, so the title is always set. A missing key_username
		// shows the text null in front of the suffix.
		String text = userName+"的睡眠";
		if (text != null) {
			TextView textView = (TextView)findViewById(R.id.tvMyname);
			textView.setText(text);
		}
		
		// Skips the image load when key_headpic is missing.
		if (name != null) {
			ImageView imageView = (ImageView)findViewById(R.id.iv_headpic);
			ImageLoader bitmapUtils = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.user));
			bitmapUtils.display(name, imageView);
		}	
		fragmentManager = getSupportFragmentManager();
		// Looks up the fragment by tag first, so one restored by the FragmentManager after
		// recreation is reused instead of being added a second time.
		behaviourFragment = (SleepBehaviourFragment) fragmentManager.findFragmentByTag("behaviour");
		if (behaviourFragment == null) {
			behaviourFragment = new SleepBehaviourFragment();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.add(R.id.fragment,behaviourFragment,"behaviour").commit();
		}
		tabGroup = (RadioGroup)findViewById(R.id.radiogroup);
		if(!FamilyUtils.isCurrentUser(context, userId)) {
			// Hides the group's second child when the member id does not belong to the current
			// user.
			RadioButton button2 = (RadioButton) tabGroup.getChildAt(1);
			button2.setVisibility(View.GONE);
		}
		//tab切换事件
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// This transaction is committed only when a new fragment has to be added. Showing
				// and hiding run in separate transactions of their own.
				FragmentTransaction transaction = fragmentManager.beginTransaction();
				switch (checkedId) {
				case R.id.radio_tab1://睡眠行为
					// hideFragment and showFragment ignore null, so tabs that were never opened
					// are skipped.
					hideFragment(recordFragment);
					hideFragment(historyFragment);
					showFragment(behaviourFragment);
					break;
				
				case R.id.radio_tab2://睡眠记录
					// Created once. Later selections reuse the same instance, so its state
					// survives tab switches.
					if(recordFragment == null){  
					recordFragment = new SleepRecordFragment(); 
					transaction.add(R.id.fragment,recordFragment);
					transaction.commit();
		            } 
					hideFragment(behaviourFragment);
					hideFragment(historyFragment);
					showFragment(recordFragment);
					break;
				case R.id.radio_tab3://睡眠历史
					if(historyFragment == null){  
					historyFragment = new SleepHistoryFragment();
					transaction.add(R.id.fragment,historyFragment);
					transaction.commit();
		            }
					hideFragment(behaviourFragment);
					hideFragment(recordFragment);
					showFragment(historyFragment);
					break;
				
				}
			}
		});
	}

	/**
	 * Each call commits its own transaction, so one tab switch can make up to three separate
	 * commits.
	 */
	private void showFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.show(fragment).commit();
		}
		
	}
	
	private void hideFragment(Fragment fragment) {
		if (fragment != null) {
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			transaction.hide(fragment).commit();
		}
		
	}

	@Override
	public void onDataLoaded(Object obj) {
		// If radio_tab1 was not already checked, checking it fires the tab listener, which shows
		// the behaviour fragment and hides the others.
		if (obj != null) {
			 ((RadioButton) findViewById(R.id.radio_tab1)).setChecked(true);
			if (behaviourFragment != null) {
				behaviourFragment.setSleepRecord((SleepRecord)obj);
			} else {
				// Reached only when behaviourFragment is null. The new fragment, with empty
				// arguments, replaces whatever the container holds, and the change is pushed onto
				// the back stack.
				behaviourFragment = new SleepBehaviourFragment();
				Bundle bundle = new Bundle();       
				behaviourFragment.setArguments(bundle);
				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.replace(R.id.fragment, behaviourFragment);
				transaction.addToBackStack(null);
				transaction.commit();	
			}
		}
	}
	
	@Override
	public void onDataSelected(Object obj) {
		if (obj != null) {
			 ((RadioButton) findViewById(R.id.radio_tab1)).setChecked(true);
			
			SleepRecord r = (SleepRecord)obj;
			// Depends on behaviourFragment already being set, which initViews does by finding or
			// creating it.
			behaviourFragment.setSleepRecord(r);
			behaviourFragment.showSleepData(r.getSleepData());
		}
		
	}
	
	@Override
	public void onUserSelected(String userId) {
		
	}
	
	public String getHeadPic() {
		return headPic;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public String getMemberUserId() {
		return userId;
	}
}
