/*
 * Hosts a two-page ViewPager fed by SystemMessageFragmentAdapter, with a RadioGroup acting as its
 * tab bar. The two stay in sync in both directions: checking rb_message or rb_notice moves the
 * pager to page 0 or 1, and selecting a page checks the matching button. Before the views are
 * built, onCreate sets ViewConfiguration's permanent-menu-key field to false by reflection.
 */
package net.tortavia.app.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.RadioGroup;

import com.zc.molihealth.R;

import java.lang.reflect.Field;

import net.velsaro.app.adapter.SystemMessageFragmentAdapter;

public class SystemMessage2 extends FragmentActivity
{

	RadioGroup tabGroup;
	ViewPager viewPager;
	private ImageButton backButton;
	private SystemMessageFragmentAdapter pagerAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sysmessage2);
		
		disableMenuKey();
		
		initViews();
	}
	
	/**
	 * Writes false into the hidden sHasPermanentMenuKey field of this ViewConfiguration. If the
	 * field cannot be found or set, the stack trace is printed and startup continues unchanged.
	 */
	private void disableMenuKey() {
    	try {
			ViewConfiguration config = ViewConfiguration.get(this);
	        Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
	        menuKeyField.setAccessible(true);
	        menuKeyField.setBoolean(config, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
    }

	private void initViews() {
		tabGroup = (RadioGroup) findViewById(R.id.message_rg_host);
		
		this.backButton = (ImageButton)findViewById(R.id.bt_fanhui);
    	this.backButton.setOnClickListener(createBackListener(1));
		
		pagerAdapter = new SystemMessageFragmentAdapter(getSupportFragmentManager(), this);
		
		viewPager = (ViewPager)findViewById(R.id.pager);
		viewPager.setAdapter(pagerAdapter);
		
		tabGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkId) {
				switch (checkId) {
				// Only these two button ids move the pager; any other checked id is ignored.
				case R.id.rb_message:
					viewPager.setCurrentItem(0);
					break;
				case R.id.rb_notice:
					viewPager.setCurrentItem(1);
					break;
				}
			}
		});

		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position) {
				// Positions other than 0 and 1 leave the tabs unchanged.
				switch (position) {
				case 0:
					tabGroup.check(R.id.rb_message);
					break;
				case 1:
					tabGroup.check(R.id.rb_notice);
					break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
		});
	}
	
	/**
	 * The type only selects a branch in ClickListener. Every value, including the 1 passed for the
	 * back button, finishes the activity.
	 */
	private View.OnClickListener createBackListener(int type) {
		return new ClickListener(type);
	}

	private class ClickListener implements View.OnClickListener
	{
		int type = 0;
		
		public ClickListener(int type)
		{
			super();
			this.type = type;
		}

		@Override
		public void onClick(View view) {
			switch (this.type) {
			case 1:
				finish();
				break;
			default:
				finish();
				break;
			}
		}

	}
}
