/*
 * Hosts the app's four main screens as TabHost tabs, each tab running its own activity, and four
 * radio buttons switch between them by tag. onCreate tints the status bar on KitKat and later,
 * builds the tabs (which also starts JPush) and then asks for any missing runtime permissions.
 * dispatchKeyEvent takes over Back: it first hides IndexActivity's comment overlay if it shows.
 * Otherwise a first press shows a toast, and a second press while isChecked is still set exits
 * through AppManager. The activity also passes activity results to UMShareAPI, reports share
 * outcomes as toasts and tells an optional PauseAware when it pauses.
 */
package net.tortavia.app.ui;

import android.Manifest;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.AppManager;
import net.tortavia.app.StatusBarTint;
import net.tortavia.app.callback.PauseAware;
import net.tortavia.app.ui.util.ActivityUtil;
import net.velsaro.app.util.ToastUtils;

@SuppressWarnings("deprecation")
public class MainActivity extends TabActivity implements
		CompoundButton.OnCheckedChangeListener, PopupWindow.OnDismissListener, UMShareListener {
	private TabHost tabHost;
	/**
	 * When true, Back never starts the press-again-to-exit sequence; nothing in this class sets
	 * it.
	 */
	public static boolean suppressBack = false;

	private RadioButton familyButton;
	private RadioButton tweetButton;
	private RadioButton informationButton;
	private RadioButton serviceButton;
	private TabHost.TabSpec tweetTab;
	private TabHost.TabSpec familyTab;
	private TabHost.TabSpec informationTab;
	private TabHost.TabSpec serviceTab;
	public PauseAware aware = null;
	/**
	 * Set by the first Back press; a second qualifying press while it is still true exits the app.
	 */
	boolean isChecked = false;
	private Handler mHandler = new Handler();
	/**
	 * A final int with a constant initializer is a compile-time constant, which lets it serve as a
	 * case label in onRequestPermissionsResult.
	 */
	private final int permissionRequestCode = 124;

	/**
	 * Works on the window's attributes: on ORs the translucent-status bit in and off clears only
	 * that bit, leaving every other flag as it was; setAttributes then applies the change.
	 */
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat (API 19), hence the version check.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			StatusBarTint mTintManager = new StatusBarTint(this);
			mTintManager.setTintEnabled(true);
			mTintManager.setTintAlpha(0.0f);
		}
		setupTabs();
		requestPermissions();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	private void setupTabs() {
		tabHost = this.getTabHost();
		familyButton = (RadioButton) findViewById(R.id.mainhost_rb_family);
		tweetButton = (RadioButton) findViewById(R.id.mainhost_rb_tweet);
		informationButton = (RadioButton) findViewById(R.id.mainhost_rb_information);
		serviceButton = (RadioButton) findViewById(R.id.mainhost_rb_service);
		familyButton.setOnCheckedChangeListener(this);
		tweetButton.setOnCheckedChangeListener(this);
		informationButton.setOnCheckedChangeListener(this);
		serviceButton.setOnCheckedChangeListener(this);
		// These tags must match the ones onCheckedChanged passes to setCurrentTabByTag letter for
		// letter, or that button switches nothing.
		tweetTab = tabHost.newTabSpec("tweet").setIndicator("1");
		familyTab = tabHost.newTabSpec("family").setIndicator("2");
		informationTab = tabHost.newTabSpec("infomation").setIndicator("3");
		serviceTab = tabHost.newTabSpec("service").setIndicator("4");
		tabHost.addTab(tweetTab.setContent(new Intent(this,
				MyFamilyHealthActivity.class)));
		tabHost.addTab(familyTab.setContent(new Intent(this,
				IndexActivity.class)));
		tabHost.addTab(informationTab.setContent(new Intent(this,
				HealthInformationActivity.class)));
		tabHost.addTab(serviceTab.setContent(new Intent(this,
				HealthManagerActivity.class)));
		// Tab 0 is the tweet tab, whose content is MyFamilyHealthActivity.
		tabHost.setCurrentTab(0);
		JPushInterface.init(getApplicationContext());
		JPushInterface.resumePush(getApplicationContext());
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Every Back event, down or up, is reported as handled and never reaches super, so Back
		// never finishes this activity the default way; other keys go to super.
		boolean result = true;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			IndexActivity indexActivity = (IndexActivity) AppManager.getInstance()
					.getActivity(IndexActivity.class);
			if (indexActivity != null) {
				LinearLayout comment_layout = indexActivity
						.getCommentLayout();
				TextView touchView = indexActivity.getTouchView();
				// The layout is set INVISIBLE, which keeps its space, and the touch view GONE.
				if (comment_layout.getVisibility() == View.VISIBLE
						|| touchView.getVisibility() == View.VISIBLE) {
					comment_layout.setVisibility(View.INVISIBLE);
					touchView.setVisibility(View.GONE);
				} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_DOWN
						&& event.getRepeatCount() == 0 && !suppressBack) {
					if (isChecked) {
						AppManager.getInstance().exitApp(this);
					} else {
						ToastUtils.showMessage(getApplicationContext(),
								"再按一次 退出程序");
						isChecked = true;
						// The runnable is posted with this activity to run 1000 ms later.
						mHandler.postDelayed(new IndexBackResetRunnable(this), 1000);
					}
					return true;
				}
			} else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0 && !suppressBack) {
				if (isChecked) {
					AppManager.getInstance().exitApp(this);
				} else {
					ToastUtils.showMessage(getApplicationContext(), "再按一次 退出程序");
					isChecked = true;
					mHandler.postDelayed(new BackResetRunnable(this), 1000);
				}
				return true;
			}
		} else {
			result = super.dispatchKeyEvent(event);
		}
		return result;
	}

	@Override
	public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
		// Only the newly checked button acts; the callback with false is ignored.
		if (arg1) {
			switch (arg0.getId()) {
			case R.id.mainhost_rb_tweet:
				tabHost.setCurrentTabByTag("tweet");
				break;

			case R.id.mainhost_rb_family:
				tabHost.setCurrentTabByTag("family");
				break;

			case R.id.mainhost_rb_information:
				tabHost.setCurrentTabByTag("infomation");
				break;

			case R.id.mainhost_rb_service:
				tabHost.setCurrentTabByTag("service");
				break;

			}
		}

	}

	public void setting(View v) {
		Intent in = new Intent(this, net.tortavia.app.ui.Settings.class);
		startActivity(in);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
		// aware is optional; when it is null nobody is told.
		if (aware != null)
			aware.onHostPause();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDismiss() {
		// Runs when a PopupWindow using this listener closes, and sets the window background alpha
		// back to 1.0 through ActivityUtil.
		ActivityUtil.setBackgroundAlpha(this, 1.0f);
	}

	/**
	 * Each of the six permissions not yet granted goes into one request under code 124, and
	 * nothing is requested when all are granted. reminders only collects labels for the
	 * permissions on which checkPermission returns false.
	 */
	private void requestPermissions() {

		List<String> permissions = new ArrayList<String>();
		List<String> reminders = new ArrayList<String>();

		if (!checkPermission(permissions,
				Manifest.permission.ACCESS_FINE_LOCATION)) {
			reminders.add("GPS");
		}
		if (!checkPermission(permissions, Manifest.permission.READ_CONTACTS)) {
			reminders.add("Read Contacts");
		}

		if (!checkPermission(permissions, Manifest.permission.WRITE_CONTACTS)) {
			reminders.add("Write Contacts");
		}

		if (!checkPermission(permissions, Manifest.permission.GET_ACCOUNTS)) {
			reminders.add("Get Accounts");
		}

		if (!checkPermission(permissions,
				Manifest.permission.READ_EXTERNAL_STORAGE)) {
			reminders.add("Read");
		}

		if (!checkPermission(permissions,
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			reminders.add("Write");
		}

		if (permissions.size() > 0) {
			if (reminders.size() > 0) {
				ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),permissionRequestCode);
			} else {
				ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]),permissionRequestCode);
			}
		}
	}

	/**
	 * Adds the permission to the list when it is not granted. Returns false only when it is
	 * missing and the system says no rationale should be shown, as on a first request and after
	 * "don't ask again". A granted permission, or a missing one that needs a rationale, gives
	 * true.
	 */
	private boolean checkPermission(List<String> permissions, String permission) {
		if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
			permissions.add(permission);

			if (!ActivityCompat.shouldShowRequestPermissionRationale(this,
					permission)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
		case permissionRequestCode: {
			// Each entry starts at 0, the value of PERMISSION_GRANTED, so permissions left out of
			// this request because they were already granted count as granted.
			Map<String, Integer> perm = new HashMap<String, Integer>();
			// Initial
			perm.put(Manifest.permission.ACCESS_FINE_LOCATION, 0);
			perm.put(Manifest.permission.READ_CONTACTS, 0);
			perm.put(Manifest.permission.WRITE_CONTACTS, 0);
			perm.put(Manifest.permission.GET_ACCOUNTS, 0);
			perm.put(Manifest.permission.READ_EXTERNAL_STORAGE, 0);
			perm.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, 0);
			// Fill with results
			for (int i = 0; i < permissions.length; i++)
				perm.put(permissions[i], grantResults[i]);
			if (perm.get(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
					&& perm.get(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
					&& perm.get(Manifest.permission.WRITE_CONTACTS) == PackageManager.PERMISSION_GRANTED
					&& perm.get(Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED
					&& perm.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
					&& perm.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				// All Permissions Granted
			}
		}
		break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result goes to UMShareAPI as well as to the default handling.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 分享完成调用，如果需要在分享完成后有操作写在这里
	 */
	@Override
	public void onResult(SHARE_MEDIA share_media) {
		ToastUtils.showMessage(this, "分享成功");
	}

	@Override
	public void onError(SHARE_MEDIA share_media, Throwable throwable) {
		ToastUtils.showMessage(this, "分享失败");

	}

	@Override
	public void onCancel(SHARE_MEDIA share_media) {

		ToastUtils.showMessage(this, "分享取消");
	}

}
