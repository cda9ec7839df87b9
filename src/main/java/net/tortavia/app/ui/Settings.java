/*
 * Settings screen that shows the total size of the app's file and cache directories, hides
 * feedback and logout for signed-out users, and routes row taps to sub-screens, cache clearing,
 * version checks and logout. How a version check starts depends on the network type: one type
 * checks at once, and two others ask first in a prompt dialog whose listeners take over.
 * checkVersion sends a JSON request whose listeners decide what follows, and showUpdateDialog
 * presents a given Update. Leaving the account is confirmed through another dialog.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zc.molihealth.R;

import java.io.File;
import java.util.HashMap;

import net.tortavia.app.AppAdPic;
import net.tortavia.app.AppContext;
import net.tortavia.app.ui.util.FileUtils;
import net.tortavia.app.ui.util.StorageUtils;
import net.tortavia.custom.dialog.PromptDialog;
import net.velsaro.app.bean.Update;
import net.velsaro.app.util.ToastUtils;

public class Settings extends BaseActivity
{
	private TextView cacheSizeText;
	private TextView logoutView;

	/**
	 * One builder field is reused, so each new dialog replaces the previous reference.
	 */
	private PromptDialog.Builder dialog;

	AppContext appContext;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		appContext = (AppContext) getApplication();
		setContentView(R.layout.settings);
		
		File filesDir = getFilesDir();
		File cacheDir = getCacheDir();

		// Adds up the internal files and cache directories, and also the external cache directory
		// when the SDK level is at least 8. On older devices the external cache is not counted.
		long cacheSize = 0L;
		cacheSize += FileUtils.getDirSize(filesDir);
		cacheSize += FileUtils.getDirSize(cacheDir);
		if (AppContext.isSdkVersionAtLeast(8)) {
			cacheDir = StorageUtils.getExternalCacheDir(this);
			cacheSize += FileUtils.getDirSize(cacheDir);
		}

		String cacheSizeFormat = "";
		// A total of zero leaves the prefix empty instead of formatting a size.
		if (cacheSize > 0) {
			cacheSizeFormat = FileUtils.formatFileSize(cacheSize);
		}
		cacheSizeText = (TextView) findViewById(R.id.modify_cleanCookie);
		cacheSizeText.setText(cacheSizeFormat + ")");
		
		logoutView = (TextView) findViewById(R.id.btn_exit);
		// Signed-out users get no feedback row, and the logout view is hidden and made
		// non-clickable.
		if (!appContext.isLoggedIn()) {
			((View)findViewById(R.id.feedback)).setVisibility(View.GONE);
			logoutView.setBackgroundResource(R.color.register_disable_bg);
			logoutView.setVisibility(View.GONE);
			logoutView.setClickable(false);
		}
		((ImageView)findViewById(R.id.ivLeftMenu)).setImageResource(R.drawable.family_back);
		((TextView) findViewById(R.id.tv_head_name)).setText("");
		((ImageView)findViewById(R.id.iv_headpic)).setVisibility(View.INVISIBLE);
		((Button)findViewById(R.id.btn_exit)).setOnClickListener(new ExitClickListener(this));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_setting_msg:
			startActivity(new Intent(this, SettingsMsg.class));
			break;
		case R.id.feedback:
			startActivity(new Intent(this, FeedBack.class));
			break;
		case R.id.onlinehelp:
			ToastUtils.showToast(this, "");
			break;
		// Cookies, app cache and user data are cleared together. The size label is then blanked
		// rather than recomputed.
		case R.id.modify_cleanCookie:
			appContext.clearCookie();
			appContext.clearAppCache();
			appContext.clearUserData();
			Toast.makeText(this, "清除缓存成功", Toast.LENGTH_SHORT).show();
			cacheSizeText.setText("");
			break;
		case R.id.version_update:
			// Network type codes 0 to 3 each have a branch: 0 only shows a toast, 1 checks at
			// once, and 2 and 3 show the same prompt with different listener pairs. Any other
			// value does nothing.
			switch (appContext.getNetworkType()) {
			case 0:
				ToastUtils.showToast(this, "");
				break;
			case 1:
				checkVersion();
				break;
			case 2:
				dialog = new PromptDialog.Builder(this);
				dialog.setTitle("");
				dialog.setMessage("现在是处于非wifi情况,是否下载?");
				dialog.setPositiveButton("", new DownloadConfirmListener(this)).setNegativeButton("",new DownloadCancelListener(this));
				dialog.create().show();
				break;
			case 3:
				dialog = new PromptDialog.Builder(this);
				dialog.setTitle("");
				dialog.setMessage("现在是处于非wifi情况,是否下载?");
				dialog.setPositiveButton("", new UpdateConfirmListener(this)).setNegativeButton("",new UpdateCancelListener(this));
				dialog.create().show();
				break;
			}
			break;
		case R.id.engine:
			Intent bg = new Intent(this, AppAdPic.class);
			startActivity(bg);
			break;
		case R.id.meneabout:
			startActivity(new Intent(this, About.class));
			break;
		}
	}

	public void openMenu(View view) {
		finish();
	}

	final void checkVersion() {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put("action", "getAppNewVersion");
		m.put("userid", ""+appContext.getUserId());
		String url = "http://health.app.example:8866/act/json_201411/app_update.jsp";
		// The reply is handled later, on success by VersionListener and on error by
		// VersionErrorListener.
		appContext.requestJsonWithErrorListener(url, m, 
				new VersionListener(this),  new VersionErrorListener(this));
	}

	/**
	 * Fills the versioninfo string resource with the version name, app size and update log, in
	 * that order, so the resource needs three matching placeholders.
	 */
	final void showUpdateDialog(Update update) {
        String content = getResources().getString(R.string.versioninfo);
        String updateLog = update.getUpdateLog();
        String body = String.format(content, update.getVersionName(),update.getApp_size(),updateLog);
		dialog = new PromptDialog.Builder(this);
		dialog.setTitle("")
				.setMessage(body)
				.setPositiveButton("", new VersionConfirmListener(this,update))
				.setNegativeButton("", new VersionCancelListener(this));
		dialog.create().show();
	}
	/**
	 * Only opens the confirmation dialog. What happens next is up to ExitConfirmListener and
	 * ExitCancelListener.
	 */
	public void exitApp(View v)
	{
		dialog = new PromptDialog.Builder(this);
		dialog.setTitle("")
				.setMessage("退出帐号无法了解家人状况")
				.setNegativeButton("",new ExitCancelListener(this))
				.setPositiveButton("", new ExitConfirmListener(this));
		dialog.create().show();
	}
}
