/*
 * Shows the About screen: it reads the installed version name for this package from PackageManager
 * into the version label, then fills the shared header with a back icon and a title and hides the
 * header picture. The header's back control calls openMenu, which closes the screen.
 */
package net.tortavia.app.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

/**
 * 关于页面
 * 
 */
public class About extends BaseActivity {

	private TextView versionText;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		PackageManager manager = this.getPackageManager();
		
		PackageInfo info;
		try {
			// Flag 0 asks only for basic package info, which is enough for versionName. If the
			// lookup throws, the stack trace is printed and the version label keeps its layout
			// text.
			info = manager.getPackageInfo(this.getPackageName(), 0);
			versionText =(TextView) findViewById(R.id.about_version);
			versionText.setText("版本："+info.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			
			e.printStackTrace(System.err);
		}
		
		((ImageView) findViewById(R.id.ivLeftMenu)).setImageResource(R.drawable.family_back);
		((TextView) findViewById(R.id.tv_head_name)).setText("关于茉莉健康");
		((ImageView) findViewById(R.id.iv_headpic)).setVisibility(View.INVISIBLE);
	}

	/**
	 * The header's back icon reaches this method by name, so it finishes the screen instead of
	 * opening a menu.
	 */
	public void openMenu(final View view) {
		
	    finish();
	}
}
