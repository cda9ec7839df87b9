/*
 * Shows a family member's oxygen or temperature page with two fragment tabs. The enterFlag extra
 * picks the title and first tab label, and key_headpic and key_username fill the header. The
 * behaviour fragment is added at creation, or reused by tag after recreation. The history fragment
 * is added on first use of the second tab, and tab changes hide both and show the selected one.
 * DataCallback updates arrive through onDataUpdated, which returns to the first tab and passes the
 * record to the behaviour fragment.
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

import net.tortavia.app.callback.DataCallback;
import net.tortavia.app.fragment.OxygenBehaviourFragment;
import net.tortavia.app.fragment.OxygenHistoryFragment;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.bean.OxygenRecord;
import net.velsaro.app.widget.BaseFragmentActivity;

/**
 * 我家人（健康）血氧界面
 * 
 * 
 */
public class MyFamilyOxygenActivity extends BaseFragmentActivity implements DataCallback {

	private RadioGroup radioGroup;
	FragmentManager fragmentManager;

	OxygenBehaviourFragment behaviourFragment;
	OxygenHistoryFragment historyFragment;

	/**
	 * 0 为血氧，否则为体温
	 */
	public int enterFlag = 0;
	/**
	 * The defaults are replaced in initViews by the extras, which are null if absent.
	 */
	private String headPic = "", username = "", userTag = "";
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_family_oxygen_activity);
		context = getApplication();
		// Read before initViews, which uses it for the title and tab label.
		enterFlag = getIntent().getIntExtra("enterFlag", 0);
		initViews();
	}

	/** 返回 **/
	public void back(View view) {

		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * 初始化变量
	 */
	private void initViews() {

		Intent intent = getIntent();
		headPic = intent.getStringExtra("key_headpic");
		username = intent.getStringExtra("key_username");
		String myTitle = username;
		String headPicUrl = headPic;

		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		RadioButton rbFirst = (RadioButton) radioGroup.getChildAt(0);
		String str = "";
		// With username "Ann", flag 0 gives "Ann的血氧" and tab "血氧动态"; any non-zero flag gives the
		// temperature text instead.
		if (enterFlag == 0) {
			str = myTitle + "的血氧";
			rbFirst.setText("血氧动态");
		} else {
			str = myTitle + "的体温";
			rbFirst.setText("体温动态");

		}
		if (str != null) {
			TextView tvName = (TextView) findViewById(R.id.tvMyname);
			tvName.setText(str);
		}
		// The picture loads only when the extra was supplied; otherwise the layout's default image
		// stays.
		if (headPicUrl != null) {
			ImageView ivHeadPic = (ImageView) findViewById(R.id.iv_headpic);
			ImageLoader imageLoader = new ImageLoader(BitmapFactory.decodeResource(
					getResources(), R.drawable.user));
			imageLoader.loadImage(headPicUrl, ivHeadPic);
		}
		fragmentManager = getSupportFragmentManager();
		// Fragments kept by the FragmentManager across recreation are found by tag, so the
		// behaviour fragment is added only when none exists.
		behaviourFragment = (OxygenBehaviourFragment) fragmentManager.findFragmentByTag("behaviour");
		historyFragment = (OxygenHistoryFragment) fragmentManager.findFragmentByTag("history");
		if (behaviourFragment == null) {
			behaviourFragment = new OxygenBehaviourFragment();
			fragmentManager.beginTransaction()
					.add(R.id.fragment, behaviourFragment, "behaviour").commit();
		}

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Both are hidden first, then only the chosen one is shown. The null-safe helpers
				// allow history to be missing before first use.
				MyFamilyOxygenActivity.this.hideFragment(historyFragment);
				MyFamilyOxygenActivity.this.hideFragment(behaviourFragment);
				switch (checkedId) {
				case R.id.radio_tab1:
					MyFamilyOxygenActivity.this.showFragment(behaviourFragment);
					break;
				case R.id.radio_tab2:
					if (historyFragment == null) {
						// A newly added fragment is visible, so no show call is needed on this
						// first visit.
						historyFragment = new OxygenHistoryFragment();
						MyFamilyOxygenActivity.this.fragmentManager.beginTransaction()
								.add(R.id.fragment, historyFragment, "history").commit();
					} else {
						MyFamilyOxygenActivity.this.showFragment(historyFragment);
					}
					break;
				}
			}
		});

	}

	/**
	 * Each show or hide is its own committed transaction.
	 */
	private void showFragment(Fragment fragment) {
		if (null != fragment) {
			fragmentManager.beginTransaction().show(fragment).commit();
		}
	}

	private void hideFragment(Fragment fragment) {
		if (null != fragment) {
			fragmentManager.beginTransaction().hide(fragment).commit();
		}
	}

	/**
	 * 更新当前获得的数据
	 */
	@Override
	public void onDataUpdated(Object object) {
		// Checking tab 1 fires the tab listener, which brings the behaviour fragment to the front
		// before it gets the record. If that fragment is missing, a new one replaces the container
		// with empty arguments and a back-stack entry, and the record is not passed to it.
		if (object != null) {
			RadioButton radio = (RadioButton) findViewById(R.id.radio_tab1);
			radio.setChecked(true);
			if (behaviourFragment != null) {

				// 更新数据
				behaviourFragment.updateData((OxygenRecord) object);
			} else {
				behaviourFragment = new OxygenBehaviourFragment();
				Bundle bundle = new Bundle();

				behaviourFragment.setArguments(bundle);
				FragmentTransaction transaction = getSupportFragmentManager()
						.beginTransaction();
				transaction.replace(R.id.fragment, behaviourFragment);
				transaction.addToBackStack(null);
				transaction.commit();
			}
		}
	}

	@Override
	public void onDataReceived(Object object) {

	}

	@Override
	public void onJsonReceived(String jsonString) {

	}

	/**
	 * Exposes the header extras to the hosted fragments or other callers.
	 */
	public String getHeadPic() {
		return headPic;
	}

	public String getUsername() {
		return username;
	}

	public String getUserTag() {
		return userTag;
	}

}
