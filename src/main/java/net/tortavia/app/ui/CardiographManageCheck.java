/*
 * Shows a user's name and avatar from the launching intent and switches one container between two
 * fragments, a health-state page and a history page, through a radio group. The health fragment is
 * added at startup unless the fragment manager already holds one under its tag. The history
 * fragment is created only the first time its tab is picked. After that, the tab listener hides
 * one fragment and shows the other, and both fragments stay attached to the container.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.image.ImageLoader;
import net.velsaro.app.widget.BaseFragmentActivity;

public class CardiographManageCheck extends BaseFragmentActivity {
	
	CardioHealthState healthState;
	CardioDistory cardioDistory;
	private Intent intent;
	private String headPic = "";
	private String userName = "";
    private RadioGroup radioGroup;
    FragmentManager fragmentManager;
	private static final String TAG_HEALTH = "cardio_health";
	private static final String TAG_HISTORY = "cardio_history";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cardiograph);
		init();
	}
	
	private void init() {
		intent = getIntent();
		// Either extra may be missing, in which case getStringExtra returns null and the
		// empty-string defaults are replaced by null; the null checks below then skip that view.
		headPic = intent.getStringExtra("key_headpic");
		userName = intent.getStringExtra("key_username");
		radioGroup = (RadioGroup)findViewById(R.id.cardio_radiogroup);		
		
		if(userName != null){
			((TextView)findViewById(R.id.tvMyname)).setText(userName);
		}
		if(headPic != null){
			ImageView img = (ImageView)findViewById(R.id.iv_headpic);
			// The decoded user drawable is handed to ImageLoader before the remote headPic is
			// loaded into the view.
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.user);
			ImageLoader imageLoader = new ImageLoader(bitmap);
			imageLoader.loadImage(headPic, img);
		}
		fragmentManager = getSupportFragmentManager();
		// Fragments are looked up by tag first, so fragments the manager restores when the
		// activity is recreated are reused rather than added a second time.
		healthState = (CardioHealthState) fragmentManager.findFragmentByTag(TAG_HEALTH);
		cardioDistory = (CardioDistory) fragmentManager.findFragmentByTag(TAG_HISTORY);
		if (healthState == null) {
			healthState = new CardioHealthState();
			fragmentManager.beginTransaction().add(R.id.cardio_fragment, healthState, TAG_HEALTH).commit();//添加健康状态页面
		}
		// The listener keeps a reference to this activity and reads and writes its fragment fields
		// directly.
		radioGroup.setOnCheckedChangeListener(new CardioTabChangeListener(this));
	}

	public void back(View view){
		finish();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
 
    /**
     * A null fragment is ignored, which matters because the history fragment does not exist until
     * its tab is first chosen.
     */
    private void showFragment(Fragment fragment) {
        if (fragment != null) {
			fragmentManager.beginTransaction().show(fragment).commit();
        }
    }
    
    final void hideFragment(Fragment fragment) {
        if (fragment != null) {
			fragmentManager.beginTransaction().hide(fragment).commit();
        }
    }

	/** 标签: 健康状态, 心电记录 */
	static class CardioTabChangeListener implements RadioGroup.OnCheckedChangeListener {
		private final CardiographManageCheck activity;

		CardioTabChangeListener(CardiographManageCheck activity) {
			this.activity = activity;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			CardiographManageCheck a = activity;
			// Any checked id other than the history button, including the health tab, falls to the
			// else branch and shows the health page.
			if (checkedId == R.id.cardio_rb_history) {
				a.hideFragment(a.healthState);
				// The history fragment is added to the same container under its tag only once;
				// later selections just show the existing instance.
				if (a.cardioDistory == null) {
					a.cardioDistory = new CardioDistory();
					a.fragmentManager.beginTransaction().add(R.id.cardio_fragment, a.cardioDistory, TAG_HISTORY).commit();
				}
				a.showFragment(a.cardioDistory);
			} else {
				a.hideFragment(a.cardioDistory);
				a.showFragment(a.healthState);
			}
		}
	}
}
